/*
 * Wraps polyline options and writes them into a byte buffer through ByteUlit with a shared KInt
 * cursor. The order is header, width, color, texture id, the point count and points, then the
 * dotted, geodesic and texture flags. Points are converted from degrees to 1/1024 arc seconds as
 * they are written.
 */
package com.obnofen.internal.mapcore;

import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KPolylineOptions;

import java.util.List;

public class MapOverLayShapePolyLine extends MapOverLayShape {
    public KPolylineOptions m_options;

    public MapOverLayShapePolyLine() {
        m_shape_type = NE_MapOverLayShape_Type.MapOverLay_Shape_PolyLine;
    }

    /**
     * Returns 40 plus 8 per point from the options, so ten points give 120.
     */
    int getSize() {
        return 40 + m_options.getPoints().size() * 8;
    }

    byte[] Serialize(byte[] pBuf, KInt iIndex) {
        ByteUlit.putboolean(pBuf, m_b_visible, iIndex);
        ByteUlit.putFloat(pBuf, m_i_zindex, iIndex);
        ByteUlit.putLong4(pBuf, m_i_shapid, iIndex);
        ByteUlit.putLong4(pBuf, m_shape_type.value(), iIndex);
        ByteUlit.putFloat(pBuf, m_options.getWidth(), iIndex);
        ByteUlit.putLong4(pBuf, m_options.getColor(), iIndex);
        // -1 marks no custom texture; otherwise the texture's describeContents value is written.
        int tex_id = -1;
        if (m_options.getCustomTexture() != null) {
            tex_id = m_options.getCustomTexture().describeContents();
        }
        ByteUlit.putLong4(pBuf, tex_id, iIndex);
        List<KLatLng> points = m_options.getPoints();
        int point_size = points.size();
        ByteUlit.putLong4(pBuf, point_size, iIndex);
        for (int i = 0; i < point_size; ++i) {
            KLatLng point = points.get(i);
            // Longitude 1.0 gives 3686400, and the int cast drops any fraction.
            double x = (point.longitude * 3600.0 * 1024.0);
            double y = (point.latitude * 3600.0 * 1024.0);
            ByteUlit.putLong4(pBuf, (int) x, iIndex);
            ByteUlit.putLong4(pBuf, (int) y, iIndex);
        }
        ByteUlit.putboolean(pBuf, m_options.isDottedLine(), iIndex);
        ByteUlit.putboolean(pBuf, m_options.isGeodesic(), iIndex);
        ByteUlit.putboolean(pBuf, m_options.isUseTexture(), iIndex);
        return pBuf;
    }

    MapOverLayShapePolyLine Derialize(byte[] pBuf, KInt iIndex) {
        m_shape_type = NE_MapOverLayShape_Type.MapOverLay_Shape_PolyLine;

        return this;
    }
}
