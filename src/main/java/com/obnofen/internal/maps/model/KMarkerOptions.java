package com.obnofen.internal.maps.model;

import android.graphics.Point;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.api.maps.model.MarkerOptions;
import com.obnofen.internal.driver.base.MapTool;
import com.obnofen.internal.maps.KProjection;

import java.util.ArrayList;
import java.util.List;

/**
 * @cn 标记（Marker）覆盖物的属性集合.
 * 
 */

public class KMarkerOptions {

	/**
	 * Default anchor values. anchor() keeps both within [0, 1].
	 */
	private float anchorX = 0.5f;
	private float anchorY = 1.0f;

	/**
	 * 是否可以拖动标记
	 */
	private boolean bDragable = false;

	/**
	 * marker覆盖物的图标列表
	 */
	private ArrayList<BitmapDescriptor> m_bitmapDescriptors;

	/**
	 * 判断是否平贴
	 */
	private boolean m_is_flat = false;

	/**
	 * 设置是否启动Marker坠落效果
	 */
	private boolean m_is_animatesDrop = false;

	/**
	 * 设置是否为传入的GPS坐标
	 */
	private boolean m_is_gps = false;

	/**
	 * 设置是否透视
	 */
	private boolean m_is_perspective = false;

	/**
	 * 是否可见
	 */
	private boolean m_is_visible = true;

	/**
	 * 图标切换的帧间隔
	 */
	private int period = 50;

	// Marker的显示坐标
	private int m_x = 0;
	/**
	 * m_x and m_y depend on m_is_gps. When it is true, they hold longitude and latitude encoded by
	 * MapTool.doubleToLong and cast to int. Otherwise they hold screen pixel coordinates, and
	 * getPosition decodes by the same flag.
	 */
	private int m_y = 0;

	/**
	 * infoWindow的oppsetX和oppsetY
	 */
	private int windowOffsetX = 0;
	private int windowOffsetY = 0;

	// infoWindow的内容
	private String snippet = null;
	private String title = null;

	/**
	 * Marker的Z坐标
	 */
	private float zIndex = 0f;

	/**
	 * Marker的旋转角度
	 */
	private float rotateAngle = 0f;

	/**
	 * @en Construct a public KMarkerOptions instance by using the system default
	 *     Marker icon.
	 * @cn 构造一个公有的 KMarkerOptions 对象，Marker 图标使用系统的默认图标.
	 */
	public KMarkerOptions() {
		// Only this constructor starts from the default icon. If the manager returns null, the
		// list stays null, because icon() ignores null.
		icon(KOverlayManager.getInstance().getDefaultMarkerIcon());
	}

	/**
	 * @en Construct a KMarkerOptions instance by an exist KMarkerOptions
	 *     instance.
	 * @cn 使用已存在的 KMarkerOptions 对象来构造一个 KMarkerOptions 对象.
	 * @param options
	 *            The exist KMarkerOptions instance. 已存在的 KMarkerOptions
	 *            实例
	 */
	public KMarkerOptions(KMarkerOptions options) {
		// anchor() and period() are used instead of plain assignment, so the same clamping and
		// validation apply.
		anchor(options.anchorX, options.anchorY);
		bDragable = options.bDragable;
		m_is_flat = options.m_is_flat;
		m_is_animatesDrop = options.m_is_animatesDrop;
		m_is_gps = options.m_is_gps;
		m_is_perspective = options.m_is_perspective;
		m_is_visible = options.m_is_visible;
		period(options.period);
		m_x = options.m_x;
		m_y = options.m_y;
		windowOffsetX = options.windowOffsetX;
		windowOffsetY = options.windowOffsetY;
		snippet = options.snippet;
		title = options.title;
		zIndex = options.zIndex;

		// A null source list takes the default icon. An empty non-null list, as left by
		// recycleIcon, is ignored by icons(), so this list stays null.
		if (options.m_bitmapDescriptors == null) {
			icon(KOverlayManager.getInstance().getDefaultMarkerIcon());
		} else {
			// icons() copies the entries into a new list, so the lists are not shared. The
			// descriptors themselves are shared.
			icons(options.getIcons());
		}
		rotateAngle = options.rotateAngle;
	}

	/**
	 * @en Construct a KMarkerOptions instance by an exist MarkerOptions
	 *     instance.
	 * @cn 使用已存在MarkerOptions对象来构造一个KMarkerOptions对象.
	 * @param options
	 *            The exist MarkerOptions instance. 已存在的MarkerOptions
	 *            实例
	 * @hide
	 */
	public KMarkerOptions(MarkerOptions options) {
		anchor(options.getAnchorU(), options.getAnchorV());
		bDragable = options.isDraggable();
		m_is_flat = options.isFlat();
		m_is_animatesDrop = options.isAnimatesDrop();
		// The source position is geographic, so GPS mode is set; position() sets it again. The
		// source must have a non-null position.
		m_is_gps = true;// true: KMarkerOptions.position();
		// false: KMarkerOptions.setX(); KMarkerOptions.setY();
		position(new KLatLng(options.getPosition().latitude,
				options.getPosition().longitude));
		m_is_visible = options.isVisible();
		period(options.getPeriod());
		windowOffsetX = options.getInfoWindowOffsetX();
		windowOffsetY = options.getInfoWindowOffsetY();
		snippet = options.getSnippet();
		title = options.getTitle();
		zIndex = options.getZIndex();
		// A null or empty icon list falls back to the default icon.
		if (options.getIcons() != null && options.getIcons().size() > 0) {
			icons(options.getIcons());
		} else {
			icon(KOverlayManager.getInstance().getDefaultMarkerIcon());
		}

		rotateAngle = options.getRotateAngle();
	}

	/**
	 * @en Set the horizontal and vertical anchorage of the marker, each
	 *     clamped to the range [0, 1].
	 * @cn 设置覆盖物在水平方向和垂直方向的停靠位置，取值限制在[0, 1]之间.
	 * @param u
	 *            The horizontal anchorage where the position of the maker
	 *            marker placed. 覆盖物展示在地图上的位置在水平方向上的停靠位置
	 * @param v
	 *            The vertical anchorage where the position of the maker marker
	 *            placed. 覆盖物展示在地图上的位置在垂直方向上的停靠位置
	 * @return KMarkerOptions - The option object. 选项对象
	 */
	public KMarkerOptions anchor(float u, float v) {
		// Clamped to [0, 1]. For example, anchor(-0.2, 1.5) stores (0, 1).
		if (u < 0) {
			anchorX = 0;
		} else if (u > 1) {
			anchorX = 1;
		} else {
			anchorX = u;
		}

		if (v < 0) {
			anchorY = 0;
		} else if (v > 1) {
			anchorY = 1;
		} else {
			anchorY = v;
		}

		return this;
	}

	/**
	 * @en Get a rotate angle about its anchor point for the KMarker to be drawn.
	 * @cn 被绘制的 KMarker 覆盖物进行自转的角度.
	 * @return float - The rotate angle about its anchor point for the KMarker to
	 *         be drawn. 被绘制的 KMarker 覆盖物进行自转的角度
	 */
	public float getRotateAngle() {
		return rotateAngle;
	}

	/**
	 * @en Set a rotate angle about its anchor point for the KMarker to be drawn.
	 * @cn 设置被绘制的 KMarker 覆盖物进行自转的角度.
	 * @param rotate
	 *            The rotate angle about its anchor point for the KMarker to be
	 *            drawn. 被绘制的 KMarker 覆盖物进行自转的角度
	 * @return KMarkerOptions - The option object. 选项对象
	 */
	public KMarkerOptions rotateAngle(float rotate) {
		rotateAngle = rotate;
		return this;
	}

	/**
	 * @en Set the drag status of the maker marker.
	 * @cn 设置覆盖物是否可拖动的状态.
	 * @param draggable
	 *            The status of the drag. 是否可拖动的状态 
	 *            <p>
	 *            true: The overlay can dragged .
	 *            <p>
	 *            false: The overlay can't be dragged.
	 * @return KMarkerOptions - The option object. 选项对象
	 */
	public KMarkerOptions draggable(boolean draggable) {
		bDragable = draggable;
		return this;
	}

	/**
	 * @en Get the U coordinate of the anchorage.
	 * @cn 获取覆盖物锚点位置的U坐标.
	 * @return float - The U coordinate of the anchorage. 锚点U坐标
	 */
	public float getAnchorU() {
		return anchorX;
	}

	/**
	 * @en Get the V coordinate of the anchorage.
	 * @cn 获取覆盖物锚点位置的V坐标.
	 * @return float - The V coordinate of the anchorage. 锚点V坐标
	 */
	public float getAnchorV() {
		return anchorY;
	}

	/**
	 * @en Get the first icon of the maker marker, or null if there is none.
	 * @cn 获取覆盖物的第一个图标，没有图标时返回null.
	 * @return BitmapDescriptor - The icon of the maker marker. 该覆盖物图标
	 */
	public BitmapDescriptor getIcon() {
		// Returns the first frame. Returns null when no list exists or when the list has been
		// cleared.
		if (m_bitmapDescriptors != null && m_bitmapDescriptors.size() > 0) {
			return m_bitmapDescriptors.get(0);
		}
		return null;
	}

	/**
	 * @en Get the icons of the maker marker.
	 * @cn 获取覆盖物的图标列表.
	 * @return ArrayList<BitmapDescriptor> - The icons of the maker marker		
	 */
	public ArrayList<BitmapDescriptor> getIcons() {
		// This is the live list, not a copy. Callers that change it change the marker's icons.
		return m_bitmapDescriptors;
	}

	/**
	 * @en Get the switch frequency of image of the marker.
	 * @cn 获得marker覆盖物的图标切换过程图片的帧间隔.
	 * @return int - The switch frequency of image of the marker.
	 */
	public int getPeriod() {
		return period;
	}

	/**
	 * @en Get the location of the anchorage.
	 * @cn 获取锚点位置.
	 * @return KLatLng - The location of the anchorage. 锚点位置
	 */
	public KLatLng getPosition() {
		// GPS mode decodes latitude from m_y and longitude from m_x. Pixel mode converts through
		// KProjection, so the result depends on that projection's current state.
		if (m_is_gps) {
			return new KLatLng(MapTool.longToDouble(m_y),
					MapTool.longToDouble(m_x));
		} else {
			return KProjection.getInstance().fromScreenLocation(
					new Point(m_x, m_y));
		}
	}

	/**
	 * @en Get the text to be displayed in the infoWindow.
	 * @cn Gets the text of the infoWindow.
	 * @return String - The text to be displayed in the infoWindow. infoWindow
	 *         中显示的文本
	 */
	public String getSnippet() {
		return snippet;
	}

	/**
	 * @en Get the text displayed in the infoWindow by click on the mark.
	 * @cn 获取点击覆盖物后，infoWindow中显示的文本.
	 * @return String - The text. 文本
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @en Get the Z axis value of the Z coordinate.
	 * @cn 获取Marker的Z坐标轴的值.
	 * @return float - The Z axis value of the Z coordinate.
	 */
	public float getZIndex() {
		return zIndex;
	}

	/**
	 * @en Set the icon to be used as the decoration for the Marker, that is,
	 *     only one image is retained icon. Only either bitmapArray or icon can
	 *     be set.
	 * @cn 设置Marker的图标，即只保留一个图标icon，只能设置 icons 和 icon 中
	 *     的一个.
	 * @param icon
	 *            Overlay icon. 覆盖物的图标
	 * @return KMarkerOptions - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions icon(BitmapDescriptor icon) {
		// A null icon is ignored. Otherwise the existing list is cleared and reused, so a list
		// obtained earlier from getIcons sees the single new icon.
		if (icon != null) {
			if (m_bitmapDescriptors == null) {
				m_bitmapDescriptors = new ArrayList<BitmapDescriptor>();
			} else {
				m_bitmapDescriptors.clear();
			}
			m_bitmapDescriptors.add(icon);
		}
		return this;
	}

	/**
	 * @en Set the icons to be used as the decorations for the Marker.
	 * @cn 设置Marker的图标，只能设置 icons 和 icon 中的一个.
	 * @param icons
	 *            List of overlay icons. 覆盖物的图标
	 * @return KMarkerOptions - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions icons(List<BitmapDescriptor> icons) {
		// A null or empty list is ignored, and so is this object's own list from getIcons, which
		// already holds the icons. Otherwise the existing entries are replaced by copying the
		// elements in; the caller's list itself is not kept.
		if (icons != null && icons.size() >= 1 && icons != m_bitmapDescriptors) {
			if (m_bitmapDescriptors == null) {
				m_bitmapDescriptors = new ArrayList<BitmapDescriptor>();
			} else {
				m_bitmapDescriptors.clear();
			}
			m_bitmapDescriptors.addAll(icons);
		}
		return this;
	}

	/**
	 * @en Release the resource of the KMarkerOptions object.
	 * @cn 释放当前对象的资源.
	 */
	void recycleIcon() {
		// The list is emptied but kept. Afterwards getIcon returns null and getIcons returns an
		// empty list.
		if (m_bitmapDescriptors != null) {
			m_bitmapDescriptors.clear();
		}
	}

	/**
	 * @en Get the drag status of the overlay.
	 * @cn 获取覆盖物是否可拖动的状态.
	 * @return boolean true: The overlay can be dragged. 覆盖物可以拖动
	 *         <p>
	 *         false: The overlay can't be dragged. 覆盖物不能拖动
	 */
	public boolean isDraggable() {
		return bDragable;
	}

	/**
	 * @en Get whether the overlay is flat with map.
	 * @cn 获取覆盖物与地面是否平行.
	 * @return boolean true: The overlay is flat with map. 覆盖物与地面平行
	 *         <p>
	 *         false: The overlay isn't flat with map. 覆盖物与地面不平行
	 */
	public boolean isFlat() {
		return m_is_flat;
	}

	/**
	 * @en Get the overlay is based on WGS84 coordinate system or map coordinate
	 *     system.
	 * @cn 获取覆盖物Maker是否根据WGS84进行布局.
	 * @return boolean true: The overlay is layout based on WGS84 coordinate
	 *         system. 能够根据WGS84进行布局
	 *         <p>
	 *         false: The overlay is layout based on map coordinate system.
	 *         不能根据WGS84进行布局
	 */
	public boolean isGps() {
		return m_is_gps;
	}

	/**
	 * @en Get if the overlay is perspective painting.
	 * @cn 获取Marker覆盖物是否近大远小.
	 * @return boolean true: The overlay is perspective painting. 当前覆盖物近大远小
	 *         <p>
	 *         false: The overlay isn't perspective painting. 当前覆盖物不是近大远小
	 */
	public boolean isPerspective() {
		return m_is_perspective;
	}

	/**
	 * @en Get whether the overlay is visible or not.
	 * @cn 获取覆盖物是否可见.
	 * @return boolean true: The overlay is visible. 覆盖物可见
	 *         <p>
	 *         false: The overlay isn't visible. 覆盖物不可见
	 */
	public boolean isVisible() {
		return m_is_visible;
	}

	/**
	 * @en Set the switch frequency of image of the marker; values not greater
	 *     than 0 are ignored.
	 * @cn 设置Marker图标切换的时间间隔，小于等于0的值将被忽略.
	 * @param period
	 *            The switch frequency of image of the marker. marker覆盖物的图标切换过程图片的帧间隔
	 * @return KMarkerOptions - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions period(int period) {
		// Values of 0 or less are ignored, keeping the previous period (50 by default).
		if (period > 0) {
			this.period = period;
		}
		return this;
	}

	/**
	 * @en Set if the overlay is perspective painting.
	 * @cn 设置Marker覆盖物是否近大远小，在多次设定的情况下以最后一次设定为准.
	 * @param perspective
	 *            True: The overlay is perspective painting. 当前覆盖物设为近大远小
	 *            <p>
	 *            False: The overlay isn't perspective painting. 当前覆盖物不是近大远小
	 * @return KMarkerOptions - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions perspective(boolean perspective) {
		this.m_is_perspective = perspective;
		return this;
	}

	/**
	 * @en Set the location of the anchorage.
	 * @cn 设置锚点位置，以经纬度的形式表现.
	 * @param position
	 *            The location of the anchorage. 锚点位置
	 * @return KMarkerOptions - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions position(KLatLng position) {
        // Longitude goes to m_x and latitude to m_y, matching the decoding in getPosition. A null
        // position throws NullPointerException.
        setGps(true);
		m_x = (int) MapTool.doubleToLong(position.longitude);
		m_y = (int) MapTool.doubleToLong(position.latitude);
		m_is_gps = true;
		return this;
	}
	
	/**
	 * @en Set the x coordinate of marker.
	 * @cn 设置Marker中的x坐标.
	 * @param x
	 *            The x coordinate of marker. Marker中的x坐标
	 * @return KMarkerOptions - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions setX(int x) {
		// Each pixel setter switches to pixel mode on its own. Set both x and y, or the other
		// field keeps a value encoded in GPS mode.
		m_x = x;
		m_is_gps = false;
		return this;
	}
	
	/**
	 * @en Set the y coordinate of marker.
	 * @cn 设置Marker中的y坐标.
	 * @param y
	 *            The y coordinate of marker. Marker中的y坐标
	 * @return KMarkerOptions - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions setY(int y) {
		m_y = y;
		m_is_gps = false;
		return this;
	}
	
	/**
	 * @en Get the x coordinate of marker.
	 * @cn 得到Marker中的x坐标.
	 * @return int - The x coordinate of marker. Marker中的x坐标
	 */
	public int getX() {
		return m_x;
	}
	
	/**
	 * @en Get the y coordinate of marker.
	 * @cn 得到Marker中的y坐标.
	 * @return int - The y coordinate of marker. Marker中的y坐标
	 */
	public int getY() {
		return m_y;
	}

	/**
	 * @en Set whether the overlay is flat with map.
	 * @cn 设置覆盖物与地面平行.
	 * @param flat
	 *            Whether the overlay is flat with map. 覆盖物与地面平行
	 * @return KMarkerOptions - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions setFlat(boolean flat) {
		m_is_flat = flat;
		return this;
	}

	/**
	 * @en Set whether the overlay is draw on WGS84 coordinate system.
	 * @cn 设置覆盖物是否根据WGS84进行布局.
	 * @param gps
	 *            Whether the overlay is draw on WGS84 coordinate system.
	 *            覆盖物是否根据WGS84进行布局
	 * @return KMarkerOptions - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions setGps(boolean gps) {
		// Changes only how m_x and m_y are read. The stored numbers are not converted.
		m_is_gps = gps;
		return this;
	}

	/**
	 * @en Set the absolute positive increment offset from the overlay location
	 *     at which to position the info window anchor.
	 * @cn 设置在覆盖物点击之后弹出infoWindow与覆盖物之间的横纵坐标距离，默认为（0,0）.
	 * @param x
	 *            The horizontal positive increment offset from the overlay location
	 *            at which to position the info window anchor. 在收到覆盖物点击事件之后，infoWindow依据覆盖物位置出现的
	 *            横坐标差值
	 * @param y
	 *            The vertical positive increment offset from the overlay location at
	 *            which to position the info window anchor. 在收到覆盖物点击事件之后，infoWindow依据覆盖物位置出现的
	 *            纵坐标差值
	 * @return KMarkerOptions - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions setInfoWindowOffset(int x, int y) {
		windowOffsetX = x;
		windowOffsetY = y;
		return this;
	}

	/**
	 * @en Set the text to be displayed in the infoWindow.
	 * @cn 设置要显示在infoWindow中的文本.
	 * @param snippet
	 *            The text to be displayed in the infoWindow. 要显示在infoWindow中的文本
	 * @return KMarkerOptions - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/**
	 * @en Get in the horizontal positive increment offset from the overlay
	 *     location to put the info window anchor.
	 * @cn 获取在覆盖物位置横坐标差值.
	 * @return int - The horizontal positive offset value. 横坐标差值
	 */
	public int getInfoWindowOffsetX() {
		return windowOffsetX;
	}

	/**
	 * @en Get in the vertical positive increment offset from the overlay
	 *     location to put the info window anchor.
	 * @cn 获取在覆盖物位置纵坐标差值.
	 * @return int - The vertical positive offset value. 纵坐标差值
	 */
	public int getInfoWindowOffsetY() {
		return windowOffsetY;
	}

	/**
	 * @en Set the text displayed in the infoWindow by click on the mark; the
	 *     default is null.
	 * @cn 设置点击覆盖物后，要显示在infoWindow中的文本，默认为 null.
	 * @param title
	 *            The display text in the infoWindow. 要显示在infoWindow中的文本
	 * @return KMarkerOptions  - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions title(String title) {
		this.title = title;
		return this;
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
	 * @return KMarkerOptions - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions visible(boolean visible) {
		this.m_is_visible = visible;
		return this;
	}

	/**
	 * @en Set the Z axis value of the Z coordinate, the default is 0.
	 * @cn 设置Marker的Z坐标轴的值.
	 * @param zIndex
	 *            The Z axis value of the Z coordinate. Z坐标轴的值
	 * @return KMarkerOptions - Overlay object. 覆盖物对象
	 */
	public KMarkerOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	/**
	 * Checked by KMarker.stopAnimates before it signals the base class.
	 */
	public boolean isAnimatesDrop() {
		return m_is_animatesDrop;
	}

	public KMarkerOptions setAnimatesDrop(boolean animatesDrop) {
		m_is_animatesDrop = animatesDrop;
		return this;
	}
}
