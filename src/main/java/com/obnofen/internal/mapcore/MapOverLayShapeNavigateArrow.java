/*
 * Holds a navigation arrow overlay, a point path with a width, a top color and a side color, and
 * moves it to and from a byte buffer. Serialize writes the shared header, the point count and
 * coordinates, the width, then the top color before the side color. Derialize reads in that same
 * order, so swapping the two color blocks in only one method would exchange the colors. A single
 * KInt cursor, advanced by each ByteUlit call, ties the steps together.
 */
package com.obnofen.internal.mapcore;

import java.util.Vector;

public class MapOverLayShapeNavigateArrow extends MapOverLayShape {
    public float m_f_width;
    public KRECOLOR m_sideColor;
    public KRECOLOR m_topColor;
    public Vector<KGEOCOORD> m_v_points;

    public MapOverLayShapeNavigateArrow() {
        m_shape_type = NE_MapOverLayShape_Type.MapOverLay_Shape_Arrow;
    }

    /**
     * Returns a fixed 61 plus 8 per point, so four points give 93.
     */
    int getSize() {
        return 61 + (m_v_points.size() * 8);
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
        ByteUlit.putLong4(pBuf, m_topColor.r, iIndex);
        ByteUlit.putLong4(pBuf, m_topColor.g, iIndex);
        ByteUlit.putLong4(pBuf, m_topColor.b, iIndex);
        ByteUlit.putLong4(pBuf, m_topColor.a, iIndex);
        ByteUlit.putLong4(pBuf, m_sideColor.r, iIndex);
        ByteUlit.putLong4(pBuf, m_sideColor.g, iIndex);
        ByteUlit.putLong4(pBuf, m_sideColor.b, iIndex);
        ByteUlit.putLong4(pBuf, m_sideColor.a, iIndex);
        return pBuf;
    }

    MapOverLayShapeNavigateArrow Derialize(byte[] pBuf, KInt iIndex) {
        m_b_visible = ByteUlit.getboolean(pBuf, iIndex);
        m_i_zindex = ByteUlit.getFloat(pBuf, iIndex);
        m_i_shapid = (int) ByteUlit.getLong4(pBuf, iIndex);
        // Discards the stored type code, which keeps the cursor aligned, and fixes the type to
        // arrow.
        ByteUlit.getLong4(pBuf, iIndex);
        m_shape_type = NE_MapOverLayShape_Type.MapOverLay_Shape_Arrow;
        // A fresh vector replaces any old points, so a reused instance does not accumulate them.
        m_v_points = new Vector();
        int iPontSize = (int) ByteUlit.getLong4(pBuf, iIndex);
        for (int i = 0; i < iPontSize; i++) {
            KGEOCOORD p = new KGEOCOORD();
            p.lLongitude = ByteUlit.getLong4(pBuf, iIndex);
            p.lLatitude = ByteUlit.getLong4(pBuf, iIndex);
            m_v_points.add(p);
        }
        m_f_width = ByteUlit.getFloat(pBuf, iIndex);
        // Fills the existing color objects, so both must be non-null before the call.
        m_topColor.r = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_topColor.g = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_topColor.b = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_topColor.a = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_sideColor.r = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_sideColor.g = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_sideColor.b = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_sideColor.a = (int) ByteUlit.getLong4(pBuf, iIndex);
        return this;
    }
}
