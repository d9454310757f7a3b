/*
 * Static helpers that measure the distance between two coordinates through the native core and
 * approximate a rectangle's area from two opposite corners.
 */
package com.obnofen.internal.maps;

import com.obnofen.internal.mapcore.KFloat;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.maps.model.KLatLng;

public class KMapUtils {
	/**
	 * Area is the left edge length times the top edge length, each measured by
	 * calculateLineDistance. For example, sides of 2000 and 3000 give 6,000,000 in squared
	 * distance units.
	 */
	public static float calculateArea(KLatLng leftTopLatlng,
			KLatLng rightBottomLatlng) {
		KLatLng otherLeftBottomLatlng = new KLatLng(
				rightBottomLatlng.latitude, leftTopLatlng.longitude);
		KLatLng otherRightTopLatlng = new KLatLng(
				leftTopLatlng.latitude, rightBottomLatlng.longitude);
		float leftsideLegth = calculateLineDistance(leftTopLatlng,
				otherLeftBottomLatlng);
		float topsideLegth = calculateLineDistance(leftTopLatlng,
				otherRightTopLatlng);
		return leftsideLegth * topsideLegth;
	}
	
	/**
	 * 计算两点间距离
	 */
	public static float calculateLineDistance(KLatLng startLatlng,
			KLatLng endLatlng) {
		// MapCore writes the result into this out-parameter; 0 remains if it writes nothing.
		KFloat dist =  new KFloat(0.0f);
		MapCore.calcDistance(startLatlng, endLatlng, dist);
		return dist.FloatVal();
	}
}
