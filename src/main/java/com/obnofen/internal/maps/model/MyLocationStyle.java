/*
 * Style of the location layer whose fields are only ever read in this class. The colours and
 * stroke width therefore stay zero and the icon stays null, while the anchor stays at the icon's
 * centre, 0.5 by 0.5.
 */
package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.BitmapDescriptor;

/**
 * 定位图层的样式：精度圈的填充色、边框色、边框宽度，以及定位图标和锚点
 */
public class MyLocationStyle {

    private int radiusFillColor;
    private int strokeColor;
    private float strokeWidth;
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private BitmapDescriptor myLocationIcon;

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }
}
