/*
 * Integer codes for logo and zoom-control placement; the two groups use separate values, 0–2 and
 * 3–4.
 */
package com.obnofen.api.maps;

public class MapOptions {
    // logo位置定义
    public static final int LOGO_POSITION_BOTTOM_CENTER = 0;

    public static final int LOGO_POSITION_BOTTOM_LEFT = 1;

    public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;

    // zoom控制栏位置
    public static final int ZOOM_POSITION_RIGHT_CENTER = 3;

    public static final int ZOOM_POSITION_RIGHT_BOTTOM = 4;
}
