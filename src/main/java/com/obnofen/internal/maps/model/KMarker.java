package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * @cn 标记（Marker）覆盖物的管理类.
 * 
 */
public class KMarker extends KInfoOverlay {
	/**
	 * 控件本身
	 */
	private Marker parent = null;

	/**
	 * 当前Marker所使用的Marker选项
	 */
	private KMarkerOptions markerOptions = null;
	// 数据对象
	private Object dataObject = null;

	/**
	 * Info window state is tracked locally. Show and hide notify the base class only when this
	 * flag actually flips.
	 */
	private boolean bInfowindowVisible = false;

	/**
	 * Index into the icon list of the frame currently shown. It is advanced by changeIndex.
	 */
	private int bitmapIndex = 0;

	/**
	 * @en Set the KMarkerOptions of this KMarker from a copy of the given instance.
	 * @cn 使用指定的 KMarkerOptions 的副本设置当前 KMarker 的选项.
	 * @param option
	 *            The specified KMarkerOptions instance. 指定的 KMarkerOptions 实例
	 */
	public void setMarkerOptions(KMarkerOptions option) {
		// A copy is stored, so later edits to the caller's options do not reach this marker.
		// Visibility and z-index then go through the overriding setters, so the base overlay state
		// and KOverlayManager match the options.
		markerOptions = new KMarkerOptions(option);
		setVisible(option.isVisible());
		setZIndex(option.getZIndex());
	}
	
	/**
	 * @en Get the index of bitmapArray to which this marker set.
	 * @cn 获得当前标记的图标已设置的索引值.
	 * @return int - The index of bitmapArray to which this marker set. 当前活动索引值.
	 */
	public int getBitmapIndex(){
		return bitmapIndex;
	}
	
	/**
	 * @en Determine which bitmap to show.
	 * @cn 决定当前时刻需要显示的图标.
	 */
	public void changeIndex() {
		// Cycles through the icons. For example, with 3 icons starting at 0 the index goes 1, 2,
		// 0, 1. An empty icon list makes the integer modulo throw ArithmeticException.
		bitmapIndex = (bitmapIndex + 1) % markerOptions.getIcons().size();
		firePropertyChange(UPDATE_ALL);
	}

	/**
	 * @en Get the reference of KMarkerOptions instance of the current KMarker
	 *     instance.
	 * @cn 获得当前 KMarker 对象使用的 KMarkerOptions 对象的引用.
	 * @return KMakerOptions - The option instance of the current KMarker
	 *         instance. 当前 KMarker 对象使用的 KMarkerOptions 对象引用
	 */
	public KMarkerOptions getMarkerOptions(){
		return markerOptions;
	}

	/**
	 * @en Construct an instance of KMarker class.
	 * @cn 构造一个 KMarker 类的实例.
	 */
	public KMarker() {
		super();
		// equals and hashCode both rely on this id.
		setOverlayId(assignedId());
		bitmapIndex = 0;
		// Starts from default options, which hold the manager's default marker icon.
		markerOptions = new KMarkerOptions();
	}

	/**
	 * @en Release the current KMarker object.
	 * @cn 销毁当前 KMarker 对象.
	 */
	public void destroy() {
		remove();
	}

	/**
	 * @en Determine whether the specified KMarker object is equal with this 
	 *     KMarker instance.
	 * @cn 判断指定的 KMarker 对象与当前 KMarker 是否相同.
	 * @param obj
	 *            The specified KMarker object. 指定的 KMarker 对象
	 * @return boolean - The result of whether the specified KMarker object is
	 *         equal with the current KMarker object. 指定的 KMarker 对象与当前
	 *         KMarker 对象是否相同的判断结果
	 *         <p>
	 *         true: The specified KMarker object is equal with the current
	 *         KMarker object. 相同
	 *         <p>
	 *         false: The specified KMarker object is not equal with the
	 *         current KMarker object. 不同
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;

		// Markers are equal when their overlay ids match, regardless of options or data object.
		if (!(obj instanceof KMarker))
			return false;
		else if (getOverlayId() == ((KMarker) obj).getOverlayId())
			return true;

		return false;
	}

	/**
	 * @en Get all icons for a marker.
	 * @cn 获取Marker的一个或所有图标，以BitmapArray的形式返回.
	 *     if there is only one image for a marker, get the image for the marker
	 * @return BitmapArray - The icons of the current KMarker object. 当前 KMarker
	 *         对象的所有图标
	 */
	public ArrayList<BitmapDescriptor> getIcons() {
		// This is the options' own list, not a copy. remove clears it through recycleIcon.
		ArrayList<BitmapDescriptor> result = markerOptions.getIcons();
		if (result == null) {
			// Reached only when no list exists. The wrapper then holds whatever getIcon returns.
			result = new ArrayList<BitmapDescriptor>(1);
			result.add(markerOptions.getIcon());
		}
		return result;
	}

	/**
	 * @en Get the id of this marker as a string.
	 * @cn 获取当前 KMarker 的ID字符串.
	 * @return String - The overlay id. 覆盖物ID
	 */
	public String getId() {
		return String.valueOf(getOverlayId());
	}

	/**
	 * @en Get the data object set on this Marker.
	 * @cn 获取 this Marker 中放入的数据对象.
	 * @return Object - The data object set on this Marker. 放入 Marker 中的数据对象
	 */
	public Object getObject() {
		return dataObject;
	}

	/**
	 * @en Get the switch frequency of image of the marker.
	 * @cn 获得marker覆盖物的图标切换过程图片的帧间隔.
	 * @return int - The switch frequency of image of the marker. marker覆盖物的图标切换过程图片的帧间隔
	 */
	public int getPeriod() {
		return markerOptions.getPeriod();
	}

	/**
	 * @en Returns the marker覆盖物的位置.
	 * @cn 获得当前Marker覆盖物的在地图上的位置.
	 * @return KLatLng - The marker覆盖物的位置. 当前 KMarker 覆盖物的在地图上的位置
	 */
	public KLatLng getPosition() {
		return markerOptions.getPosition();
	}

	/**
	 * @en Gets the rotate angle of an marker about its anchor point.
	 * @cn 获取 KMarker 覆盖物进行自转的角度 .
	 * @return float - The rotate angle of an marker about its anchor point. KMarker
	 *         覆盖物自转的角度
	 */
	public float getRotateAngle() {
		return markerOptions.getRotateAngle();
	}

	/**
	 * @en Get the text to be displayed in the infoWindow.
	 * @cn Gets the text of the infoWindow.
	 * @return String - The text to be displayed in the infoWindow. infoWindow
	 *         中显示的文本
	 */
	public String getSnippet() {
		return markerOptions.getSnippet();
	}

	/**
	 * @en Get the text displayed in the infoWindow by click on the mark.
	 * @cn 获取点击覆盖物后，infoWindow中显示的文本.
	 * @return String - The text. 文本
	 */
	public String getTitle() {
		return markerOptions.getTitle();
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which also compares overlay ids only.
		return getOverlayId();
	}

	/**
	 * @en Hide the infoWindow for the Marker.
	 * @cn 隐藏infoWindow.
	 */
	public void hideInfoWindow() {
		// Does nothing while the marker is hidden, so callers that hide the marker must call this
		// first.
		if (isVisible() && bInfowindowVisible) {
			bInfowindowVisible = false;
			super.infoWindowShowStatusChanged();
		}
	}

	/**
	 * @en Set the Z axis value of the Z coordinate.
	 * @cn 设置当前 KMarker 覆盖物的 Z 坐标轴的值.
	 * @param zIndex
	 *            The Z axis value of the Z coordinate. KMarker 覆盖物 Z 坐标轴的值
	 */
	@Override
	public void setZIndex(float zIndex) {
		super.setZIndex(zIndex);
		// Every z change is also passed to KOverlayManager, including the one made by setToTop.
		KOverlayManager.getInstance().updateTopIndex(zIndex);
	}

	/**
	 * @en Returns the draggable of this Marker.
	 * @cn 获取当前Marker的是否可以拖动的状态.
	 * @return boolean true: The Marker can be drag. KMarker 覆盖物可以进行拖动
	 *         <p>
	 *         false: The Marker can't be drag. KMarker 覆盖物不可以进行拖动
	 */
	public boolean isDraggable() {
		return markerOptions.isDraggable();
	}

	/**
	 * @en Get whether the Marker is flat or not.
	 * @cn 获取当前Marker是否平贴地图.
	 * @return boolean true: The Marker is flat. KMarker 覆盖物已经平贴地图
	 *         <p>
	 *         false: The Marker isn't flat. KMarker 覆盖物没有平贴地图
	 */
	public boolean isFlat() {
		return markerOptions.isFlat();
	}

	/**
	 * @en Returns if the infoWindow is showed on the Marker.
	 * @cn 当前 KMarker 上的 infoWindow 是否已经显示.
	 * @return boolean true: The infoWindow on the KMarker is showed. 当前 KMarker 上的
	 *         infoWindow 已经显示
	 *         <p>
	 *         false: The infoWindow on the KMarker isn't showed. 当前 KMarker
	 *         上的 infoWindow 没有显示
	 */
	public boolean isInfoWindowShown() {
		return bInfowindowVisible;
	}

	/**
	 * @en Get if the overlay is perspective painting.
	 * @cn 获取Marker覆盖物是否近大远小.
	 * @return boolean true: The overlay is perspective painting. 当前覆盖物近大远小
	 *         <p>
	 *         false: The overlay isn't perspective painting. 当前覆盖物不是近大远小
	 */
	public boolean isPerspective() {
		return markerOptions.isPerspective();
	}

	/**
	 * @en Remove the KMarker object.
	 * @cn 删除 KMarker 覆盖物.
	 */
	@Override
	public void remove() {
		// Hidden first, because hideInfoWindow acts only while the marker is still visible.
		this.hideInfoWindow();

		if (markerOptions != null) {
			markerOptions.recycleIcon();
			// From here on, every method that reads markerOptions throws NullPointerException.
			markerOptions = null;
		}
		super.remove();
		dataObject = null;
		setParent(null);
	}

	/**
	 * @en Set the anchor for the rotation position of the KMarker object and the
	 *     horizontal and vertical position where the position of the KMarker
	 *     object placed on the map.
	 * @cn 设置 KMarker 覆盖物的旋转位置和展示在地图上的位置在水平和垂直方向上的停靠位置.
	 * @param anchorU
	 *            The horizontal position where the position of the KMarker
	 *            object placed. KMarker 覆盖物展示在地图上的位置在水平方向上的停靠位置
	 * @param anchorV
	 *            The vertical position where the position of the KMarker
	 *            object placed. KMarker 覆盖物展示在地图上的位置在垂直方向上的停靠位置
	 */
	public void setAnchor(float anchorU, float anchorV) {
		// KMarkerOptions.anchor clamps to [0, 1], so this compares against the clamped stored
		// values. A change event fires only when they differ.
		if (anchorU != markerOptions.getAnchorU()
				|| anchorV != markerOptions.getAnchorV()) {
			markerOptions.anchor(anchorU, anchorV);
			firePropertyChange(UPDATE_ALL);
		}
	}

	/**
	 * @en Get the anchorU of the Marker.
	 * @cn 获取当前Marker的锚点值U.
	 * @return float - The anchorU of the Marker. 当前Marker的锚点值U
	 */
	public float getAnchorU() {
		return markerOptions.getAnchorU();
	}

	/**
	 * @en Get the anchorV of the Marker.
	 * @cn 获取当前Marker的锚点值V.
	 * @return float - The anchorV of the Marker. 当前Marker的锚点值V
	 */
	public float getAnchorV() {
		return markerOptions.getAnchorV();
	}


	/**
	 * @en Set the drag status of this Marker.
	 * @cn 设置 this Marker 是否可以拖动的状态.
	 * @param enable
	 *            The status of drag. 是否可以拖动的状态
	 *            <p>
	 *            true: The Marker can be drag. KMarker 覆盖物可以进行拖动
	 *            <p>
	 *            false: The Marker can't be drag. KMarker 覆盖物不可以进行拖动
	 */
	public void setDraggable(boolean enable) {
		// Only the options change; no property change is fired.
		markerOptions.draggable(enable);
	}

	/**
	 * @en Set whether the Marker is flat the map.
	 * @cn 设置 KMarker 覆盖物是否平贴地图，在多次设定情况下以最后一次设定为准.
	 * @param isFlat
	 *            Whether the Marker is flat the map. KMarker 覆盖物是否平贴地图
	 *            <p>
	 *            true: The Marker is flat the map. KMarker 覆盖物已经平贴地图
	 *            <p>
	 *            false: The Marker isn't flat the map. KMarker 覆盖物没有平贴地图
	 */
	public void setFlat(boolean isFlat) {
		if(markerOptions.isFlat() != isFlat) {
			markerOptions.setFlat(isFlat);
			firePropertyChange(UPDATE_ALL);
		}
	}

	/**
	 * @en Set the icon to be used as the decoration for the Marker, that is,
	 *     only one image is retained icon. Only either bitmapArray or icon can
	 *     be set.
	 * @cn 设置Marker的图标，即只保留一个图标icon，只能设置 icons 和 icon 中
	 *     的一个.
	 * @param icon
	 *            Overlay icon. 覆盖物的图标
	 */
	public void setIcon(final BitmapDescriptor icon) {

		// The image swap is bracketed by the remove and change notifications. A null icon is
		// ignored by the options, but both notifications still fire. The frames start again from
		// the first.
		super.overlayImageRemove();
		markerOptions.icon(icon);
		bitmapIndex = 0;
		super.overlayImageChange();
	}

	/**
	 * @en Set one ore more icons used as the decoration for the Marker, that is,
	 *     only one image is retained icon, if image number is greater than 1, switch between images at regular intervals.
	 * @cn 设置Marker的图标(列表),只能设置 icons 和 icon 中的一个.
	 * @param icons
	 *            List of overlay icons. 覆盖物图标列表
	 */
	public void setIcons(List<BitmapDescriptor> icons) {

		super.overlayImageRemove();
		// A null or empty list is ignored by the options and the current icons stay. Both
		// notifications still fire. The frames start again from the first.
		markerOptions.icons(icons);
		bitmapIndex = 0;
		super.overlayImageChange();
	}

	/**
	 * @en Set the data object to be used as the Marker.
	 * @cn 设置当前的 this Marker 需要使用的数据对象.
	 * @param object
	 *            The data object to be used as the Marker. 当前 this Marker 需要使用的数据对象
	 */
	public void setObject(Object object) {
		this.dataObject = object;
	}

	/**
	 * @en Set the switch frequency of image of the marker.
	 * @cn 设置marker覆盖物的图标切换过程图片的帧间隔.
	 * @param period
	 *            The switch frequency of image of the marker. marker覆盖物的图标切换过程图片的帧间隔
	 */
	public void setPeriod(int period) {
		// The options ignore periods of 0 or less. For example, setPeriod(0) with a period of 50
		// keeps 50 but still signals an image change.
		if (markerOptions.getPeriod() != period) {
			markerOptions.period(period);
			super.overlayImageChange();
		}
	}

	/**
	 * @en Set if the overlay is perspective painting.
	 * @cn 设置Marker覆盖物是否近大远小，在多次设定的情况下以最后一次设定为准.
	 * @param isPerspective
	 *            True: The overlay is perspective painting. 当前覆盖物设为近大远小
	 *            <p>
	 *            False: The overlay isn't perspective painting. 当前覆盖物不是近大远小
	 */
	public void setPerspective(boolean isPerspective) {
		markerOptions.perspective(isPerspective);
		// Unlike setFlat, this fires even when the value is unchanged.
		firePropertyChange(UPDATE_ALL);
	}

	/**
	 * @en Set the position of the KMarker which is to be drawn.
	 * @cn 设置 KMarker 覆盖物在地图上显示的位置.
	 * @param latlng
	 *            The position of the KMarker. KMarker 覆盖物在地图上显示的位置
	 */
	public void setPosition(final KLatLng latlng) {
        // GPS mode is set before the comparison, so getPosition decodes m_x and m_y as encoded
        // coordinates rather than screen pixels.
        markerOptions.setGps(true);
		if (markerOptions.getPosition().equals(latlng)) {
			return;
		}

		markerOptions.position(latlng);
		super.positionChanged();
	}
	
	/**
	 * @en Set the position of the KMarker which is to be drawn.
	 * @cn 设置 KMarker 覆盖物在地图上显示的位置.
	 * @param x
	 *            The x coordinate of the KMarker. KMarker 覆盖物在地图上显示的位置
	 * @param y
	 *            The y coordinate of the KMarker. KMarker 覆盖物在地图上显示的位置
	 */
	public void setPositionByPixels(final int x, final int y) {
        // The same integers mean different things in GPS and pixel modes. Leaving GPS mode
        // therefore always counts as a change, even when x and y are equal.
        if(markerOptions.isGps() ||
           markerOptions.getX() != x || markerOptions.getY() != y) {
            markerOptions.setGps(false);
            markerOptions.setX(x);
            markerOptions.setY(y);
            super.positionChanged();
        }
	}

	/**
	 * @en Set a rotate angle about its anchor point for the KMarker to be drawn.
	 * @cn 设置被绘制的 KMarker 覆盖物进行自转的角度.
	 * @param rotate
	 *            The rotate angle about its anchor point for the KMarker to be
	 *            drawn. 被绘制的 KMarker 覆盖物进行自转的角度
	 */
	public void setRotateAngle(float rotate) {
		// Changes under one degree are ignored. For example, 10 to 10.5 is dropped, while 10 to 11
		// is applied and stored exactly as 11.
		if (Math.abs(rotate - markerOptions.getRotateAngle()) >= 1) {
			markerOptions.rotateAngle(rotate);
			super.markerRotateAngleChanged();
		}
	}

	/**
	 * @en Set the display text in the infoWindow.
	 * @cn 设置要显示在infoWindow中的文本.
	 * @param text
	 *            The display text in the infoWindow. 要显示在infoWindow中的文本
	 */
	public void setSnippet(String text) {
		markerOptions.snippet(text);
		super.infoWindowContentChanged();
	}

	/**
	 * @en Set the display text in the infoWindow by clicking on the mark.
	 * @cn 设置点击覆盖物后，要显示在infoWindow中的文本.
	 * @param text
	 *            The display text in the infoWindow. 要显示在infoWindow中的文本
	 */
	public void setTitle(String text) {
		markerOptions.title(text);
		super.infoWindowContentChanged();
	}

	/**
	 * @en Set the current Marker to the top.
	 * @cn 将当前覆盖物放到覆盖物的最顶层.
	 */
	public void setToTop() {
		// Goes through the overriding setZIndex, so KOverlayManager is told the new value too.
		setZIndex(KOverlayManager.getInstance().generateTopZIndex());
	}

	
	@Override
	public void setVisible(boolean visible) {
		// The info window must be hidden before the base class hides the marker, because
		// hideInfoWindow checks isVisible().
		if (!visible && isInfoWindowShown()) {
			hideInfoWindow();
		}
		// The base setter is called only on an actual change.
		if (isVisible() != visible) {
			super.setVisible(visible);
		}		
	}
	
	/**
	 * @en Turn on the display on this Marker.
	 * @cn 显示 this Marker 上的 infoWindow.
	 */
	public void showInfoWindow() {
		// Shows only on a visible marker. A repeated call while the window is shown does nothing.
		if (isVisible() && !bInfowindowVisible) {
			bInfowindowVisible = true;
			super.infoWindowShowStatusChanged();
		}
	}

	/**
	 * @en Set the control instance for the KMarker.
	 * @cn 设置通过该覆盖物生成的控制器.
	 * @param mark
	 *            The control instance. 控制器
	 */
	public void setParent(Marker mark) {
		parent = mark;
	}

	/**
	 * @en Get the control of KMarker.
	 * @cn 获取通过 KMarker 覆盖物生成的控制器.
	 * @return Marker - The control instance. KMarker 的控制器
	 */
	public Marker getParent() {
		return parent;
	}

	/**
	 * @en Stop animation of image of the marker overlay for inner call only.
	 * @cn 停止图标动画操作,供内部调用.
	 */
	public void stopAnimates() {
		// Only markers with the drop animation enabled notify the base class.
		if (markerOptions.isAnimatesDrop()) {
			super.stopMarkerAnimates();
		}
	}
}
