/*
 * Holds a set of points that share one color and radius. It writes them into a byte buffer through
 * ByteUlit with a shared KInt cursor, in this order: header, color, point count, points, then
 * radius.
 */
package com.obnofen.internal.mapcore;

import com.obnofen.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapOverLayShapePoints extends MapOverLayShape {

    public List<LatLng> m_locations = new ArrayList<LatLng>();
    public KRECOLOR m_color;
    public float m_radius;

    public MapOverLayShapePoints() {
        m_shape_type = NE_MapOverLayShape_Type.MapOverlay_Shpae_Points;
    }

    /**
     * Returns 45 plus 8 per location, matching the two coordinates written for each.
     */
    int getSize() {
        return 45 + m_locations.size() * 8;
    }

    byte[] Serialize(byte[] pBuf, KInt iIndex) {
        ByteUlit.putboolean(pBuf, m_b_visible, iIndex);
        ByteUlit.putFloat(pBuf, m_i_zindex, iIndex);
        ByteUlit.putLong4(pBuf, m_i_shapid, iIndex);
        ByteUlit.putLong4(pBuf, m_shape_type.value(), iIndex);
        ByteUlit.putLong4(pBuf, m_color.r, iIndex);
        ByteUlit.putLong4(pBuf, m_color.g, iIndex);
        ByteUlit.putLong4(pBuf, m_color.b, iIndex);
        ByteUlit.putLong4(pBuf, m_color.a, iIndex);
        ByteUlit.putLong4(pBuf, m_locations.size(), iIndex);
        // The conversion multiplies by 3686400 and truncates toward zero, so 116.5 degrees becomes
        // 429465600.
        for (int i = 0; i < m_locations.size(); i++) {
            // degrees to 1/1024 arc seconds
            ByteUlit.putLong4(pBuf, (int) (m_locations.get(i).longitude * 3600.0 * 1024.0), iIndex);
            ByteUlit.putLong4(pBuf, (int) (m_locations.get(i).latitude * 3600.0 * 1024.0), iIndex);
        }
        ByteUlit.putFloat(pBuf, m_radius, iIndex);
        return pBuf;
    }
}
