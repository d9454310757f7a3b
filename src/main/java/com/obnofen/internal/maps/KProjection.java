/*
 * A singleton that converts between screen pixels and map coordinates through MapTool. It flips
 * the y axis against the stored size, so that top-down screen coordinates line up with MapTool's
 * plane coordinates.
 */
package com.obnofen.internal.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.obnofen.internal.driver.base.MapTool;
import com.obnofen.internal.maps.model.KLatLng;

/**
 * 此类用于对地理经纬度坐标和屏幕坐标进行转换。
 */
public class KProjection {

	private PointF size = new PointF();

	private static final KProjection INSTANCE = new KProjection();

	private KProjection() {

	}

	/**
	 * Writes through INSTANCE, so every caller shares one size. The size must hold the view height
	 * before any conversion; until then it is (0,0) and y flips around 0.
	 */
	public void setSize(PointF pointSize) {
		INSTANCE.size = pointSize;
	}

	public PointF getSize() {
		return INSTANCE.size;
	}

	public static KProjection getInstance() {
		return INSTANCE;
	}

	/**
	 * 将屏幕坐标转换为地理坐标。
	 * 
	 * @param point
	 *            需要转换的屏幕坐标系下的点
	 * @return 返回值的是经纬度坐标系中的点
	 */
	public KLatLng fromScreenLocation(Point point) {

		// With a height of 800, screen y 100 becomes plane y 700; the int cast truncates a
		// fractional height.
		Point p_screen = new Point(point.x, (int) size.y - point.y);
		
		return MapTool.pointToLatlon(p_screen);

	}

	/**
	 * 将地理坐标转换为屏幕坐标
	 * 
	 * @param latlng
	 *            需要转换的经纬度
	 * @return 返回值经纬度坐标对应的屏幕坐标
	 */
	public Point toScreenLocation(KLatLng latlng) {
		Point p_plane = MapTool.latlonToPoint(latlng);
		return new Point(p_plane.x, (int) (size.y - p_plane.y));
	}

	public KVisibleRegion getVisibleRegion() {
		// Returns null regardless of the map state.
		return null;
	}
}
