package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.LatLng;
import com.obnofen.api.maps.model.NavigateArrowOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @cn 绘制导航箭头的覆盖物的属性集合.
 * 
 */
public class KNavigateArrowOptions {

	// 当定位点位于路线的左边时绘制的颜色
	private int sideColor = 0xff000000;
	// 当定位点位于路线的右边时绘制的颜色
	private int topColor = 0xff000000;
	// 箭头宽度
	private float width = 10;
	// 箭头的点集合
	private List<KLatLng> points = new ArrayList<KLatLng>();
	private float zindex = 0f;
	private boolean bVisible = true;

	/**
	 * @en Construct a KNavigateArrowOptions instance by an exist
	 *     KNavigateArrowOptions instance.
	 * @cn 使用已存在的KNavigateArrowOptions对象来构造一个KNavigateArrowOptions对象.
	 * @param options
	 *            The exist KNavigateArrowOptions instance. 已存在的KNavigateArrowOptions对象
	 */
	public KNavigateArrowOptions(KNavigateArrowOptions options) {
		// Scalars are copied directly. Each point is duplicated below, so later edits to either
		// object's points do not affect the other.
		sideColor = options.sideColor;
		topColor = options.topColor;
		width = options.width;
		zindex = options.zindex;
		bVisible = options.bVisible;

		for (int i = 0; i < options.points.size(); ++i) {
			points.add(new KLatLng(options.points.get(i)));
		}
	}

	/**
	 * @en Construct a KNavigateArrowOptions instance by an exist
	 *     NavigateArrowOptions instance.
	 * @cn 使用已存在的NavigateArrowOptions对象来构造一个KNavigateArrowOptions对象.
	 * @param options
	 *            The exist NavigateArrowOptions instance. 已存在的NavigateArrowOptions对象
	 * @hide
	 */
	public KNavigateArrowOptions(NavigateArrowOptions options) {
		// The public options carry one color, which is used for both the side and top colors.
		sideColor = options.getColor();
		topColor = options.getColor();
		width = options.getWidth();
		zindex = options.getZIndex();
		bVisible = options.isVisible();

		// Each point is converted into a new KLatLng. A null entry in the source list throws
		// NullPointerException.
		for (LatLng point : options.getPoints()) {
			points.add(new KLatLng(point.latitude, point.longitude));
		}
	}

	/**
	 * @en Construct a KNavigateArrowOptions instance.
	 * @cn 构造一个公有的KNavigateArrowOptions对象.
	 */
	public KNavigateArrowOptions() {
	}

	/**
	 * @en Get the color when the gps point is the on the left of the direction.
	 * @cn 获得当定位点位于路线的左边时绘制的颜色.
	 * @return int - The color. 颜色
	 */
	public int getSideColor() {
		return sideColor;
	}

	/**
	 * @en Get the color when the gps point is the on the right of the
	 *     direction.
	 * @cn 获得当定位点位于路线的右边时绘制的颜色.
	 * @return int - The color. 颜色
	 */
	public int getTopColor() {
		return topColor;
	}

	/**
	 * @en Get the line width of the navigate arrow.
	 * @cn 获得箭头宽度.
	 * @return float - The line width. 箭头宽度
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * @en Get the Z value at which the overlay should be drawn relative to
	 *     other overlays.
	 * @cn 获取覆盖物在Z轴的值.
	 * @return float - The Z value at which the overlay should be drawn. Z轴的值
	 */
	public float getZIndex() {
		return zindex;
	}

	/**
	 * @en Get if the overlay is drawn by default. For KNavigateArrow overlay,
	 *     true by default.
	 * @cn 获取覆盖物是否可见.
	 * @return boolean - If the overlay is visible.
	 */
	public boolean isVisible() {
		return bVisible;
	}

	/**
	 * @en Add several points of the navigate arrow.
	 * @cn 添加多个箭头的点.
	 * @param points
	 *            The points of the navigate arrow. 箭头的点
	 * @return KNavigateArrowOptions - This KNavigateArrowOptions object. 当前的选项对象
	 */
	public KNavigateArrowOptions add(KLatLng... points) {
		// Points are stored by reference, not copied.
		for (int i = 0; i < points.length; ++i) {
			this.points.add(points[i]);
		}
		return this;
	}
	
	/**
	 * @en Add a single point of the navigate arrow.
	 * @cn 添加单个箭头的点.
	 * @param point
	 *            The point of the navigate arrow. 箭头的点
	 * @return KNavigateArrowOptions - This KNavigateArrowOptions object. 当前的选项对象
	 */
	public KNavigateArrowOptions add(KLatLng point) {
		points.add(point);
		return this;
	}

	/**
	 * @en Replace the points of the navigate arrow with the given points.
	 * @cn 用给定的点替换箭头的全部点.
	 * @param points
	 *            The points of all navigate arrows.所有箭头的点集合
	 * @return KNavigateArrowOptions - This KNavigateArrowOptions object. 当前的选项对象
	 */
	public KNavigateArrowOptions addAll(Iterable<KLatLng> points) {
		// This object's own list from getPoints already holds the points, so it is kept as it is.
		// A null argument throws NullPointerException after the clear.
		if (points == this.points)
			return this;
		this.points.clear();

		Iterator<KLatLng> iter = points.iterator();
		while (iter.hasNext()) {
			KLatLng point = iter.next();
			this.points.add(point);
		}
		return this;
	}

	/**
	 * @en Get the set of points of the navigate arrow.
	 * @cn 获得箭头的点集合.
	 * @return List<KLatLng> - The set of points. 箭头的点集合
	 */
	public List<KLatLng> getPoints() {
		// This is the live list. Changes to it change the arrow.
		return points;
	}

	/**
	 * @en Set the color when the gps point is the on the left of the direction.
	 * @cn 设置当定位点位于路线的左边时绘制的颜色.
	 * @param color
	 *            The color. 颜色
	 * @return KNavigateArrowOptions - This KNavigateArrowOptions object. 当前的选项对象
	 */
	public KNavigateArrowOptions sideColor(int color) {
		sideColor = color;
		return this;
	}

	/**
	 * @en Set the color when the gps point is the on the right of the direction.
	 * @cn 设置当定位点位于路线的右边时绘制的颜色.
	 * @param color
	 *            The color. 颜色
	 * @return KNavigateArrowOptions - This KNavigateArrowOptions object. 当前的选项对象
	 */
	public KNavigateArrowOptions topColor(int color) {
		topColor = color;
		return this;
	}

	/**
	 * @en Set the line width of the navigate arrow.
	 * @cn 设置箭头宽度.
	 * @param width
	 *            The line width. 箭头宽度
	 * @return KNavigateArrowOptions - This KNavigateArrowOptions object. 当前的选项对象
	 */
	public KNavigateArrowOptions width(float width) {
		this.width = width;
		return this;
	}
	
	
	/**
	 * @en Unused; always returns 0.
	 * @cn 未使用，始终返回0.
	 * @return int - Always 0.
	 */
	public int getColor() {
		return 0;
	}

	/**
	 * @en Unused; the color is ignored and null is returned.
	 * @cn 未使用，忽略颜色并返回null.
	 * @param color
	 *            The color. 颜色
	 * @return KNavigateArrowOptions - Always null.
	 */
	public KNavigateArrowOptions color(int color) {
		return null;
	}

	/**
	 * @en Set whether the overlay is visible and can be shown..
	 * @cn 设置覆盖物是否可见并可以显示，默认可见(true).
	 * @param visible
	 *            The config of whether the overlay can be shown. 是否显示覆盖物开关
	 *            <p>
	 *            true: The overlay is visible. 可见
	 *            <p>
	 *            false: The overlay isn't visible. 不可见
	 * @return KNavigateArrowOptions - This KNavigateArrowOptions object. 当前的选项对象
	 */
	public KNavigateArrowOptions visible(boolean visible) {
		bVisible = visible;
		return this;
	}

	/**
	 * @en Set the Z value at which the overlay should be drawn relative to
	 *     other overlays.
	 * @cn 设置覆盖物在Z轴的值.
	 * @param zIndex
	 *            The Z value at which the overlay should be drawn. Z轴的值
	 * @return KNavigateArrowOptions - This KNavigateArrowOptions object. 当前的选项对象
	 */
	public KNavigateArrowOptions zIndex(float zIndex) {
		this.zindex = zIndex;
		return this;
	}

	/**
	 * @en Release the resource of the KNavigateArrowOptions object.
	 * @cn 释放当前的资源.
	 */
	void releaseResource() {
		// The list is emptied and then dropped. Any later method that touches points throws
		// NullPointerException.
		points.clear();
		points = null;
	}
	
}
