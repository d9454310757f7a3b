/*
 * Holds a map marker built from a copy of marker options plus an active icon index and a rotation.
 * It writes the marker into a byte buffer with ByteUlit and a shared KInt cursor. The icon list
 * goes out as a count followed by one value per icon, and the active index and rotation follow it.
 */
package com.obnofen.internal.mapcore;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.internal.maps.model.KMarkerOptions;

import java.util.ArrayList;

public class MapOverLayShapeMarker extends MapOverLayShape {

    public KMarkerOptions m_opt = null;
    public float m_rotate;
    public int m_bitmap_index;

    /**
     * Stores 360 minus the given rotation, so 90 becomes 270. The options are copied through the
     * KMarkerOptions constructor.
     */
    public MapOverLayShapeMarker(int id, final KMarkerOptions opt, int active_index, float rotate) {
        m_shape_type = NE_MapOverLayShape_Type.MapOverLay_Shape_Marker;
        m_i_shapid = id;
        m_opt = new KMarkerOptions(opt);
        m_bitmap_index = active_index;
        m_rotate = 360 - rotate;
    }

    /**
     * Zero when there are no options; otherwise 59 plus 4 per icon, so two icons give 67.
     */
    int getSize() {
        if (m_opt == null) return 0;
        return (14 * 4 + 3) + (m_opt.getIcons().size() * 4);
    }

    byte[] Serialize(byte[] pBuf, KInt iIndex) {
        ByteUlit.putboolean(pBuf, m_b_visible, iIndex);
        ByteUlit.putFloat(pBuf, m_i_zindex, iIndex);
        ByteUlit.putLong4(pBuf, m_i_shapid, iIndex);
        ByteUlit.putLong4(pBuf, m_shape_type.value(), iIndex);
        ByteUlit.putboolean(pBuf, m_opt.isGps(), iIndex);
        ByteUlit.putboolean(pBuf, m_opt.isFlat(), iIndex);
        ByteUlit.putLong4(pBuf, m_opt.getX(), iIndex);
        ByteUlit.putLong4(pBuf, m_opt.getY(), iIndex);
        ByteUlit.putFloat(pBuf, m_opt.getAnchorU(), iIndex);
        ByteUlit.putFloat(pBuf, m_opt.getAnchorV(), iIndex);
        ArrayList<BitmapDescriptor> icons = m_opt.getIcons();
        int bitmap_count = icons.size();
        ByteUlit.putLong4(pBuf, bitmap_count, iIndex);
        for (int i = 0; i < bitmap_count; ++i) {
            ByteUlit.putLong4(pBuf, icons.get(i).describeContents(), iIndex);
        }
        ByteUlit.putLong4(pBuf, m_bitmap_index, iIndex);
        ByteUlit.putFloat(pBuf, m_rotate, iIndex);
        return pBuf;
    }
}
