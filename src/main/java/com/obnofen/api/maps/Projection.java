/*
 * Converts between screen pixel points and latitude/longitude by translating the public LatLng
 * type to and from KLatLng around a KProjection, which package code supplies through the
 * constructor.
 */
package com.obnofen.api.maps;

import android.graphics.Point;

import com.obnofen.api.maps.model.LatLng;
import com.obnofen.internal.maps.KProjection;
import com.obnofen.internal.maps.model.KLatLng;

public class Projection {

    KProjection mKProjection;

	/**
	 * This constructor leaves the projection null, so only instances built with a KProjection can
	 * convert.
	 */
	Projection(){
	}

	Projection(KProjection kProjection){
		mKProjection = kProjection;
	}

    /**
     * 将屏幕像素坐标转换成地图上对应的经纬度
     *
     * @param  location 屏幕上一点的像素坐标
     * @return  该点对应的经纬度坐标
     */
    public LatLng fromScreenLocation(Point location) {
    	KLatLng latlng = mKProjection.fromScreenLocation(location);
    	return latlng.toLatLng();
    }

    /**
     * 将LatLng的地理经纬度转换成地图上对应的屏幕像素
     *
     * @param  location 地图上的经纬度
     * @return  经LatLng的地理经纬度转换成地图上对应的屏幕像素
     */
    public Point toScreenLocation(LatLng location) {
    	KLatLng klatLng = new KLatLng(location);
    	return mKProjection.toScreenLocation(klatLng);
    }
        
}
