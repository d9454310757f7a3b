/*
 * Holds a circle overlay and moves it to and from a byte buffer. The circle has a fill color, a
 * center, a radius, a border width and color, and a dotted-line flag. Serialize and Derialize walk
 * the same field order: shared header, fill color, center longitude and latitude, radius, border
 * width, border color, then the flag. Both share one KInt cursor that each ByteUlit call advances,
 * so a new field must be added at the same position in both methods.
 */
package com.obnofen.internal.mapcore;

public class MapOverLayShapeCircle extends MapOverLayShape {
    public KRECOLOR m_color;
    public KRECOLOR m_border_color;
    public float m_radius;
    public float m_border_width;

    /**
     * Serialized last, after the border color; the constructor starts it false.
     */
    public boolean m_is_dot_line;

    public MapOverLayShapeCircle() {
        m_shape_type = NE_MapOverLayShape_Type.MapOverLay_Shape_Circle;
        m_is_dot_line = false;
    }

    /**
     * Returns a fixed 74 bytes whatever the field values, since the circle has no variable-length
     * part.
     */
    int getSize() {
        return (18 * 4 + 2);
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
        ByteUlit.putLong4(pBuf, m_location.lLongitude, iIndex);
        ByteUlit.putLong4(pBuf, m_location.lLatitude, iIndex);
        ByteUlit.putFloat(pBuf, m_radius, iIndex);
        ByteUlit.putFloat(pBuf, m_border_width, iIndex);
        ByteUlit.putLong4(pBuf, m_border_color.r, iIndex);
        ByteUlit.putLong4(pBuf, m_border_color.g, iIndex);
        ByteUlit.putLong4(pBuf, m_border_color.b, iIndex);
        ByteUlit.putLong4(pBuf, m_border_color.a, iIndex);
        ByteUlit.putboolean(pBuf, m_is_dot_line, iIndex);

        return pBuf;
    }

    MapOverLayShapeCircle Derialize(byte[] pBuf, KInt iIndex) {
        m_b_visible = ByteUlit.getboolean(pBuf, iIndex);
        m_i_zindex = ByteUlit.getFloat(pBuf, iIndex);
        m_i_shapid = (int) ByteUlit.getLong4(pBuf, iIndex);
        ByteUlit.getLong4(pBuf, iIndex);//shape_type, no use
        m_shape_type = NE_MapOverLayShape_Type.MapOverLay_Shape_Circle;
        // Writes into the existing m_color, m_location and m_border_color objects, so all three
        // must be non-null before the call.
        m_color.r = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_color.g = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_color.b = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_color.a = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_location.lLongitude = ByteUlit.getLong4(pBuf, iIndex);
        m_location.lLatitude = ByteUlit.getLong4(pBuf, iIndex);
        m_radius = ByteUlit.getFloat(pBuf, iIndex);
        m_border_width = ByteUlit.getFloat(pBuf, iIndex);
        m_border_color.r = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_border_color.g = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_border_color.b = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_border_color.a = (int) ByteUlit.getLong4(pBuf, iIndex);
        m_is_dot_line = ByteUlit.getboolean(pBuf, iIndex);

        return this;
    }
}
