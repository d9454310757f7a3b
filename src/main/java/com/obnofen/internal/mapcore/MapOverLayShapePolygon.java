/*
 * Holds a filled polygon, a point list with a fill color, a border width and a border color, and
 * moves it to and from a byte buffer. Serialize writes the shared header, fill color, point count
 * and coordinates, border width and border color. Derialize reads them back in the same order.
 * Each ByteUlit call advances the one KInt cursor, so any field added to one method must be added
 * at the same place in the other.
 */
package com.obnofen.internal.mapcore;

import java.util.Vector;

public class MapOverLayShapePolygon extends MapOverLayShape {
    public KRECOLOR m_borderColor;
    public float m_borderWidth;
    public KRECOLOR m_color;
    public Vector<KGEOCOORD> m_v_points;

    public MapOverLayShapePolygon() {
        m_shape_type = NE_MapOverLayShape_Type.MapOverLay_Shape_Polygon;
    }

    /**
     * Returns a fixed 61 plus 8 per point, so a triangle gives 85.
     */
    int getSize() {
        return 61 + (m_v_points.size() * 8);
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
        ByteUlit.putLong4(pBuf, m_v_points.size(), iIndex);
        for (int i = 0; i < m_v_points.size(); i++) {
            KGEOCOORD p = m_v_points.get(i);
            ByteUlit.putLong4(pBuf, p.lLongitude, iIndex);
            ByteUlit.putLong4(pBuf, p.lLatitude, iIndex);
        }
        ByteUlit.putFloat(pBuf, m_borderWidth, iIndex);
        ByteUlit.putLong4(pBuf, m_borderColor.r, iIndex);
        ByteUlit.putLong4(pBuf, m_borderColor.g, iIndex);
        ByteUlit.putLong4(pBuf, m_borderColor.b, iIndex);
        ByteUlit.putLong4(pBuf, m_borderColor.a, iIndex);
        return pBuf;
    }

    MapOverLayShapePolygon Derialize(byte[] pBuf, KInt iIndex) {
        m_b_visible = ByteUlit.getboolean(pBuf, iIndex);
        m_i_zindex = ByteUlit.getFloat(pBuf, iIndex);
        m_i_shapid = (int) ByteUlit.getLong4(pBuf, iIndex);
        // Skips the stored type code to keep the cursor aligned; the type is fixed to polygon.
        ByteUlit.getLong4(pBuf, iIndex);
        m_shape_type = NE_MapOverLayShape_Type.MapOverLay_Shape_Polygon;
        // Writes into the existing m_color and, further down, m_borderColor, so both must be
        // non-null before the call. The points go into a new vector.
        m_color.r = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_color.g = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_color.b = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_color.a = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_v_points = new Vector<>();
        int iPontSize = (int) ByteUlit.getLong4(pBuf, iIndex);
        for (int i = 0; i < iPontSize; i++) {
            KGEOCOORD p = new KGEOCOORD();
            p.lLongitude = ByteUlit.getLong4(pBuf, iIndex);
            p.lLatitude = ByteUlit.getLong4(pBuf, iIndex);
            m_v_points.add(p);
        }
        m_borderWidth = ByteUlit.getFloat(pBuf, iIndex);
        m_borderColor.r = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_borderColor.g = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_borderColor.b = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_borderColor.a = (int) ByteUlit.getLong4(pBuf, iIndex);
        return this;
    }
}
