/*
 * Hosts a KMapView inside a FrameLayout and forwards the host activity's lifecycle calls to it.
 * Each constructor calls init, which builds the KMapView and wraps its map in the Map that getMap
 * returns, so both exist before any lifecycle call. The inner view is added as a child only when
 * this view is attached to a window.
 */
package com.obnofen.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obnofen.internal.maps.KMapView;

public class MapView extends FrameLayout {
    private KMapView mMapView;
    private Map mMap = null;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 返回一个Map对象
     *
     * @return 获取一个Map对象
     */
    public Map getMap() {
        return mMap;
    }

    /**
     * 必须重写以下Activity的方法来管理MapView的生命周期
     *
     * @param bundle
     */
    public final void onCreate(Bundle bundle) {
        mMapView.onCreate(bundle);
    }

    /**
     * 当activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
     */
    public final void onResume() {
        mMapView.onResume();
    }

    /**
     * 当activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
     */
    public final void onPause() {
        mMapView.onPause();
    }

    /**
     * 当activity执行onDestroy时执行mMapView.onDestroy ()，实现地图生命周期管理
     */
    public final void onDestroy() {
        // The map's contents are cleared before the inner view is destroyed.
        mMap.clear();
        mMapView.onDestroy();
    }

    /**
     * 当activity执行onSaveInstanceState时执行mMapView. onSaveInstanceState (outState)，实现地图生命周期管理
     *
     * @param bundle
     */
    public final void onSaveInstanceState(Bundle bundle) {
        mMapView.onSaveInstanceState(bundle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A repeated attach finds the inner view already holding a parent; removing all children
        // first keeps addView from being given a view that still has one.
        if (mMapView != null && mMapView.getParent() != null) {
            removeAllViews();
    	}
        addView(mMapView);
    }

    private void init(Context context) {
        mMapView = new KMapView(context);
        mMap = new Map(mMapView.getMap());
    }
}
