package com.obnofen.internal.driver.view;

import android.graphics.PointF;

import com.obnofen.internal.maps.KMapOptions;

/**
 * 一个地图视图的渲染器、手势、KMap和信息窗图层共享的状态，也用作它们之间的锁
 */
public class ViewContext {

    private final KMapOptions mapOptions;
    private MapParams mapParams = new MapParams();
    private final PointF viewport = new PointF();

    public ViewContext(KMapOptions options) {
        mapOptions = options;
    }

    public KMapOptions getMapOptions() {
        return mapOptions;
    }

    public MapParams getMapParams() {
        return mapParams;
    }

    public void setMapParams(MapParams mapParams) {
        this.mapParams = mapParams;
    }

    /**
     * 视图宽高（像素）
     */
    public PointF getViewport() {
        return viewport;
    }
}
