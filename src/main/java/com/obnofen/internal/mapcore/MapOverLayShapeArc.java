/*
 * Holds an arc overlay, a point list with a stroke width and stroke color, and moves it to and
 * from a byte buffer. Serialize writes the shared header, then the point count, then each point's
 * longitude and latitude, then the width and the four color channels. Derialize reads these back
 * in the same order, so the two methods must change together. Every ByteUlit call gets the same
 * KInt cursor, which it advances past each value.
 */
package com.obnofen.internal.mapcore;

import java.util.Vector;

public class MapOverLayShapeArc extends MapOverLayShape {
    public float m_f_width;
    public KRECOLOR m_strokeColor;
    public Vector<KGEOCOORD> m_v_points;

    public MapOverLayShapeArc() {
        m_shape_type = NE_MapOverLayShape_Type.MapOverLay_Shape_Arc;
    }

    /**
     * Returns a fixed 45 plus 8 per point, for the two coordinates written per point, so three
     * points give 69.
     */
    int getSize() {
        return 45 + (m_v_points.size() * 8);
    }

    byte[] Serialize(byte[] pBuf, KInt iIndex) {
        ByteUlit.putboolean(pBuf, m_b_visible, iIndex);
        ByteUlit.putFloat(pBuf, m_i_zindex, iIndex);
        ByteUlit.putLong4(pBuf, m_i_shapid, iIndex);
        ByteUlit.putLong4(pBuf, m_shape_type.value(), iIndex);
        ByteUlit.putLong4(pBuf, m_v_points.size(), iIndex);
        for (int i = 0; i < m_v_points.size(); i++) {
            KGEOCOORD p = m_v_points.get(i);
            ByteUlit.putLong4(pBuf, p.lLongitude, iIndex);
            ByteUlit.putLong4(pBuf, p.lLatitude, iIndex);
        }
        ByteUlit.putFloat(pBuf, m_f_width, iIndex);
        ByteUlit.putLong4(pBuf, m_strokeColor.r, iIndex);
        ByteUlit.putLong4(pBuf, m_strokeColor.g, iIndex);
        ByteUlit.putLong4(pBuf, m_strokeColor.b, iIndex);
        ByteUlit.putLong4(pBuf, m_strokeColor.a, iIndex);
        return pBuf;
    }

    MapOverLayShapeArc Derialize(byte[] pBuf, KInt iIndex) {
        m_b_visible = ByteUlit.getboolean(pBuf, iIndex);
        m_i_zindex = ByteUlit.getFloat(pBuf, iIndex);
        m_i_shapid = (int) ByteUlit.getLong4(pBuf, iIndex);
        // The type code is read only to advance the cursor, and the type is then fixed to arc.
        ByteUlit.getLong4(pBuf, iIndex);
        m_shape_type = NE_MapOverLayShape_Type.MapOverLay_Shape_Arc;
        m_v_points = new Vector();
        int iPontSize = (int) ByteUlit.getLong4(pBuf, iIndex);
        for (int i = 0; i < iPontSize; i++) {
            KGEOCOORD p = new KGEOCOORD();
            p.lLongitude = ByteUlit.getLong4(pBuf, iIndex);
            p.lLatitude = ByteUlit.getLong4(pBuf, iIndex);
            m_v_points.add(p);
        }
        m_f_width = ByteUlit.getFloat(pBuf, iIndex);
        // Fills the existing m_strokeColor, so it must be set before this method is called.
        m_strokeColor.r = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_strokeColor.g = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_strokeColor.b = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_strokeColor.a = (int) ByteUlit.getLong4(pBuf, iIndex);
        return this;
    }
}
