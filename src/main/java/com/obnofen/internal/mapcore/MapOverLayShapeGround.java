/*
 * Holds a ground overlay, a bitmap placed on the map with size, bearing, anchor, bounds and
 * transparency. It writes the overlay into a byte buffer through ByteUlit with one shared KInt
 * cursor. There is no read counterpart. Serialize writes the shared header, then location,
 * bearing, width, height, bitmap id, anchors, bounds and transparency.
 */
package com.obnofen.internal.mapcore;

import com.obnofen.api.maps.model.BitmapDescriptor;

public class MapOverLayShapeGround extends MapOverLayShape {

    public float m_width;
    public float m_height;
    public float m_transparent;
    public BitmapDescriptor m_bitmap;
    public float m_bearing;
    public float m_anchor_u;
    public float m_anchor_v;
    public KRect m_bounds;

    public MapOverLayShapeGround(final BitmapDescriptor bitmap) {
        m_shape_type = NE_MapOverLayShape_Type.MapOverLay_Shape_Ground;
        m_bitmap = bitmap;
    }

    /**
     * Returns 0 when no bitmap is set, otherwise a fixed 93 bytes.
     */
    int getSize() {
        if (m_bitmap == null) return 0;

        return (23 * 4 + 1);
    }

    byte[] Serialize(byte[] pBuf, KInt iIndex) {
        ByteUlit.putboolean(pBuf, m_b_visible, iIndex);
        ByteUlit.putFloat(pBuf, m_i_zindex, iIndex);
        ByteUlit.putLong4(pBuf, m_i_shapid, iIndex);
        ByteUlit.putLong4(pBuf, m_shape_type.value(), iIndex);
        // A missing location is written as 0, 0, so the layout keeps the same length.
        if (m_location != null) {
            ByteUlit.putLong4(pBuf, m_location.lLongitude, iIndex);
            ByteUlit.putLong4(pBuf, m_location.lLatitude, iIndex);
        } else {
            ByteUlit.putLong4(pBuf, 0, iIndex);
            ByteUlit.putLong4(pBuf, 0, iIndex);
        }

        ByteUlit.putFloat(pBuf, m_bearing, iIndex);

        ByteUlit.putFloat(pBuf, m_width, iIndex);

        ByteUlit.putFloat(pBuf, m_height, iIndex);

        // -1 stands for no bitmap; otherwise the value from describeContents is written.
        if (m_bitmap == null) {
            ByteUlit.putLong4(pBuf, -1L, iIndex);
        } else {
            ByteUlit.putLong4(pBuf, m_bitmap.describeContents(), iIndex);
        }

        ByteUlit.putFloat(pBuf, m_anchor_u, iIndex);

        ByteUlit.putFloat(pBuf, m_anchor_v, iIndex);
        //ground overlay m_bounds内的坐标已经是秒
        if (m_bounds != null) {
            // The order is left, right, top, bottom, each cast to int. With no bounds, four zeros
            // keep the layout fixed.
            ByteUlit.putLong4(pBuf, (int) m_bounds.iLeft, iIndex);
            ByteUlit.putLong4(pBuf, (int) m_bounds.iRight, iIndex);
            ByteUlit.putLong4(pBuf, (int) m_bounds.iTop, iIndex);
            ByteUlit.putLong4(pBuf, (int) m_bounds.iBottom, iIndex);

        } else {
            ByteUlit.putLong4(pBuf, 0, iIndex);
            ByteUlit.putLong4(pBuf, 0, iIndex);
            ByteUlit.putLong4(pBuf, 0, iIndex);
            ByteUlit.putLong4(pBuf, 0, iIndex);

        }
        ByteUlit.putFloat(pBuf, m_transparent, iIndex);
        return pBuf;
    }

}
