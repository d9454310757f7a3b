/*
 * Common part of a map overlay shape: visibility, z-index, id, kind, update mask and location,
 * written into a byte buffer through ByteUlit.
 */
package com.obnofen.internal.mapcore;

public class MapOverLayShape {

    public boolean m_b_visible;
    public float m_i_zindex;
    public int m_i_shapid;
    public KGEOCOORD m_location = null;

    /**
     * Starts at -1, which has every bit set.
     */
    public int m_updateMask = -1;

    public void setUpdateMask(int updateMask) {
        m_updateMask = updateMask;
    }

    public enum NE_MapOverLayShape_Type {
        MapOverLay_Shape_Circle(0),
        MapOverLay_Shape_PolyLine(1),
        MapOverLay_Shape_Polygon(2),
        MapOverLay_Shape_Arc(3),
        MapOverLay_Shape_Ground(4),
        MapOverLay_Shape_Arrow(5),
        MapOverLay_Shape_Marker(6),
        MapOverlay_Shape_Tile(7),
        MapOverlay_Shpae_Points(8);

        private int _value;

        private NE_MapOverLayShape_Type(int value) {
            this._value = value;
        }

        public int value() {
            return this._value;
        }
    }

    NE_MapOverLayShape_Type m_shape_type;

    /**
     * 29 bytes in total: 1 for the visibility flag, 8 for the z-index in ByteUlit's float form,
     * and 4 each for id, kind, mask, longitude and latitude.
     */
    public int getSizeBase() {

        return 29;
    }

    /**
     * m_shape_type has no default, so it must be set before this call. A missing location is
     * written as two zeros, which keeps the size at 29.
     */
    public byte[] SerializeBase(byte[] pBuf, KInt iIndex) {

        ByteUlit.putboolean(pBuf, m_b_visible, iIndex);
        ByteUlit.putFloat(pBuf, m_i_zindex, iIndex);
        ByteUlit.putLong4(pBuf, m_i_shapid, iIndex);
        ByteUlit.putLong4(pBuf, m_shape_type.value(), iIndex);
        ByteUlit.putLong4(pBuf, m_updateMask, iIndex);

        if (m_location != null) {
            ByteUlit.putLong4(pBuf, m_location.lLongitude, iIndex);
            ByteUlit.putLong4(pBuf, m_location.lLatitude, iIndex);
        } else {
            ByteUlit.putLong4(pBuf, 0, iIndex);
            ByteUlit.putLong4(pBuf, 0, iIndex);
        }
        return pBuf;
    }
}
