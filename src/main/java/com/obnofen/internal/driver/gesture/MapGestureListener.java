/*
 * Callbacks a map view invokes for touch, click, long press, gesture start and end, map parameter
 * changes, and info-layer refreshes.
 */
package com.obnofen.internal.driver.gesture;

import android.graphics.Point;
import android.view.MotionEvent;

import com.obnofen.internal.driver.view.MapParams;
import com.obnofen.internal.maps.model.KLatLng;

public interface MapGestureListener {
	void onGestureStart();
	
	void onGestureEnd();
	
	void onMapClick(Point point);
	
	void onMapLongClick(KLatLng latlng);
	
	void onMapChanged(MapParams oldMapParams);
	
	void onMapTouch(MotionEvent event);
	
	void onRefreshInfoLayer();
}
