package com.obnofen.internal.maps.model;

import java.util.List;

/**
 * @cn 绘制导航箭头的覆盖物管理类.
 * 
 */
public class KNavigateArrow extends KShapeOverlay {
	/**
	 * Null until setNavigateArrowOptions runs. The getters and setters below dereference it, so
	 * that call must come first.
	 */
	private KNavigateArrowOptions navigateArrowOptions = null;

	/**
	 * @en Set a navigate arrow option instance.
	 * @cn 设置箭头的相关属性.
	 * @param option
	 *            The navigate arrow option instance. 箭头的属性
	 */
	public void setNavigateArrowOptions(KNavigateArrowOptions option) {
		// A copy with its own point objects is stored. Visibility and z-index are then applied to
		// the base overlay.
		navigateArrowOptions = new KNavigateArrowOptions(option);
		setVisible(option.isVisible());
		setZIndex(option.getZIndex());
	}

	/**
	 * @en Construct a KNavigateArrow instance for NavigateArrow usage.
	 * @cn 构造一个箭头类对象.
	 */
	public KNavigateArrow() {
		super();
		setOverlayId(assignedId());
	}

	public String getId() {
		return String.valueOf(getOverlayId());
	}

	/**
	 * @en Get the color when the gps point is the on the left of the direction.
	 * @cn 获得当定位点位于路线的左边时绘制的颜色.
	 * @return int - The color. 颜色
	 */
	public int getSideColor() {
		return navigateArrowOptions.getSideColor();
	}

	/**
	 * @en Get the color when the gps point is the on the right of the
	 *     direction.
	 * @cn 获得当定位点位于路线的右边时绘制的颜色.
	 * @return int - The color. 颜色
	 */
	public int getTopColor() {
		return navigateArrowOptions.getTopColor();
	}

	/**
	 * @en Get the line width of the navigate arrow.
	 * @cn 获得箭头宽度.
	 * @return float - The line width. 箭头宽度
	 */
	public float getWidth() {
		return navigateArrowOptions.getWidth();
	}

	/**
	 * @en Set the color when the gps point is the on the left of the direction.
	 * @cn 设置当定位点位于路线的左边时绘制的颜色.
	 * @param color
	 *            The color for side. 路线的左边颜色
	 */
	public void setSideColor(int color) {
		navigateArrowOptions.sideColor(color);
		firePropertyChange(UPDATE_ALL);
	}

	/**
	 * @en Set the color when the gps point is the on the right of the
	 *     direction.
	 * @cn 设置当定位点位于路线的右边时绘制的颜色.
	 * @param color
	 *            The color for top. 路线的右边颜色
	 */
	public void setTopColor(int color) {
		navigateArrowOptions.topColor(color);
		firePropertyChange(UPDATE_ALL);
	}

	/**
	 * @en Set the line width of the navigate arrow.
	 * @cn 设置箭头宽度.
	 * @param width
	 *            The line width. 箭头宽度
	 */
	public void setWidth(float width) {
		navigateArrowOptions.width(width);
		firePropertyChange(UPDATE_ALL);
	}

	/**
	 * @en Get the set of points of the navigate arrow.
	 * @cn 获得箭头的点集合.
	 * @return List<KLatLng> - The set of points of the navigate arrow. 箭头的点集合 
	 */
	public List<KLatLng> getPoints() {
		return navigateArrowOptions.getPoints();
	}

	/**
	 * @en Set the set of points of the navigate arrow.
	 * @cn 设置箭头的点集合.
     * @param points
     *            The set of points of the navigate arrow. 箭头的点集合
     */
    public void setPoints(List<KLatLng> points) {
        // addAll replaces the points rather than appending. The KLatLng objects are kept as given,
        // not copied.
        navigateArrowOptions.addAll(points);
		firePropertyChange(UPDATE_ALL);
	}
	
	/**
	 * @en Remove the current navigate arrow object.
	 * @cn 删除当前的箭头对象.
	 */
	@Override
	public void remove() {
		// releaseResource sets the options' point list to null. After this, every getter throws
		// NullPointerException.
		if(navigateArrowOptions != null) {
			navigateArrowOptions.releaseResource();
			navigateArrowOptions = null;
		}
		
		super.remove();
	}

}
