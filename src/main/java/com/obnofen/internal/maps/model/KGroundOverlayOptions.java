package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.api.maps.model.GroundOverlayOptions;
import com.obnofen.api.maps.model.LatLngBounds;

/**
 * @cn 定义图片覆盖物的属性.
 * 
 */
public class KGroundOverlayOptions {

	/**
	 * Anchor defaults to the image centre, (0.5, 0.5), on the scale where (0, 0) is the upper-left
	 * and (1, 1) the lower-right corner.
	 */
	private float m_anchorU = 0.5f;

	private float m_anchorV = 0.5f;
	// 水平旋转角度
	private float m_bearing = 0.0f;
	// 图片范围
	private LatLngBounds m_bounds = null;
	// 图片
	private BitmapDescriptor m_descriptor = null;
	// 锚点位置
	private KLatLng m_location = null;

	/**
	 * Width and height matter only in location mode. The copy constructor carries them over only
	 * then, so a copy of a bounds-placed overlay keeps these defaults of 100.
	 */
	private float m_width = 100;

	private float m_height = 100;
	// 是否可见
	private boolean m_visible = true;
	// 透明度
	private float m_transparent = 0.0f;

	private boolean m_draggable = false;
	// Z轴值
	private float m_z_index = 0.0f;

	/**
	 * @en Construct a KGroundOverlayOptions object by exist
	 *     KGroundOverlayOptions object.
	 * @cn 使用已存在的KGroundOverlayOptions对象来构造一个KGroundOverlayOptions对象.
	 * @param options
	 *            The exist KGroundOverlayOptions object. 已存在的KGroundOverlayOptions对象
	 */
	public KGroundOverlayOptions(KGroundOverlayOptions options) {
		// Scalar fields are copied one by one. The descriptor reference is shared with the source,
		// not duplicated.
		m_anchorU = options.m_anchorU;
		m_anchorV = options.m_anchorV;
		m_z_index = options.m_z_index;
		m_visible = options.m_visible;
		m_bearing = options.m_bearing;
		m_transparent = options.m_transparent;
		m_descriptor = options.m_descriptor;
		m_draggable = options.m_draggable;

		// Bounds and location are exclusive. Bounds win when present and are shared by reference.
		// Otherwise the location is copied into a new KLatLng, together with width and height.
		if (options.getBounds() != null) {
			m_bounds = options.getBounds();
			m_location = null;
		} else {
			m_bounds = null;
			m_location = new KLatLng(options.getLocation());
			m_width = options.m_width;
			m_height = options.m_height;
		}
	}

	/**
	 * @en Construct a KGroundOverlayOptions object by exist GroundOverlayOptions
	 *     object.
	 * @cn 使用已存在的GroundOverlayOptions对象来构造一个KGroundOverlayOptions对象.
	 * @param options
	 *            The exist GroundOverlayOptions object. 已存在的GroundOverlayOptions对象
	 * @hide
	 */
	public KGroundOverlayOptions(GroundOverlayOptions options) {
		// Only z-index, visibility, transparency, image, bounds and draggability are taken.
		// Anchor, bearing, location and size keep their field defaults.
		m_z_index = options.getZIndex();
		m_visible = options.isVisible();
		m_transparent = options.getTransparency();
		m_descriptor = options.getImage();
		m_bounds = options.getBounds();
		m_draggable = options.isDraggable();
	}

	/**
	 * @en Construct a public KGroundOverlayOptions object.
	 * @cn 构造一个公有的KGroundOverlayOptions对象.
	 */
	public KGroundOverlayOptions() {
	}

	/**
	 * @en Define the X and Y coordinates of a specific point on the overlay at
	 *     which to anchor the image to the position, relative to the upper-left
	 *     corner of the image (0.0,0.0) and the lower-right corner (1.0,1.0).
	 * @cn 定义覆盖物上的特定点的X和Y坐标，覆盖物图片锚点位置相对于
	 *     图片的左上角(0.0,0.0) 右下角(1.0,1.0).
	 * @param u
	 *            The X coordinate of the anchorage. 锚点X坐标
	 * @param v
	 *            The Y coordinate of the anchorage. 锚点Y坐标
	 * @return KGroundOverlayOptions - Overlay object. 覆盖物对象
	 */
	public KGroundOverlayOptions anchor(float u, float v) {
		// Unlike KMarkerOptions.anchor, the values are stored without clamping to [0, 1].
		m_anchorU = u;
		m_anchorV = v;
		return this;
	}

	/**
	 * @en Set the orientation of the ground overlay as degrees clockwise from
	 *     due north.
	 * @cn 设置覆盖物的方向，旋转角度为正北方向且顺时针旋转.
	 * @param bearing
	 *            The rotation angle of overlay. 覆盖物旋转角度
	 * @return KGroundOverlayOptions - Overlay object. 覆盖物对象
	 */
	public KGroundOverlayOptions bearing(float bearing) {
		m_bearing = bearing;
		return this;
	}

	/**
	 * @en Get the X coordinate of the anchorage.
	 * @cn 获取锚点X坐标.
	 * @return float - The X coordinate of the anchorage. 锚点X坐标
	 */
	public float getAnchorU() {
		return m_anchorU;
	}

	/**
	 * @en Get the Y coordinate of the anchorage.
	 * @cn 获取锚点Y坐标.
	 * @return float - The Y coordinate of the anchorage. 锚点Y坐标
	 */
	public float getAnchorV() {
		return m_anchorV;
	}

	/**
	 * @en Get the rotation angle of overlay.
	 * @cn 获取覆盖物旋转角度.
	 * @return float - The rotation angle of overlay. 覆盖物旋转角度
	 */
	public float getBearing() {
		return m_bearing;
	}

	/**
	 * @en Get the bound of the GroundOverlay.
	 * @cn 获取覆盖物图片边界.
	 * @return LatLngBounds - The bound of the GroundOverlay. 覆盖物图片边界
	 */
	public LatLngBounds getBounds() {
		return m_bounds;
	}

	/**
	 * @en Get the width of overlay.
	 * @cn 获取覆盖物宽度.
	 * @return float - The width of overlay. 覆盖物宽度
	 */
	public float getWidth() {
		return m_width;
	}

	/**
	 * @en Get the height of overlay.
	 * @cn 获取覆盖物高度.
	 * @return float - The height of overlay. 覆盖物高度
	 */
	public float getHeight() {
		return m_height;
	}

	/**
	 * @en Get the image of overlay.
	 * @cn 获取覆盖物图片.
	 * @return BitmapDescriptor - The image of overlay. 覆盖物图片
	 */
	public BitmapDescriptor getImage() {
		return m_descriptor;
	}

	/**
	 * @en Get the location of anchorage.
	 * @cn 获取锚点位置.
	 * @return KLatLng - The location of anchorage. 锚点位置
	 */
	public KLatLng getLocation() {
		return m_location;
	}

	/**
	 * @en Get the transparency of overlay.
	 * @cn 获取覆盖物透明度.
	 * @return float - The transparency of overlay. 覆盖物透明度
	 */
	public float getTransparency() {
		return m_transparent;
	}

	/**
	 * @en Get whether drag the GroundOverlay.
	 * @cn 获取覆盖物是否可拖动.
	 * @return boolean true: The GroundOverlay can be drag. 覆盖物可以拖动.
	 *         <p>
	 *         false: The GroundOverlay can't be drag. 覆盖物不能拖动.
	 */
	public boolean isDraggable() {
		return m_draggable;
	}

	/**
	 * @en Set whether the GroundOverlay can be drag.
	 * @cn 设置覆盖物是否可拖动.
	 * @param enable
	 *            The config of whether can drag. 是否可拖动开关
	 *            <p>
	 *            true: The GroundOverlay can drag. 覆盖物可以拖动.
	 *            <p>
	 *            false: The GroundOverlay can't drag. 覆盖物不可以拖动.
	 * @return KGroundOverlayOptions - Overlay object. 覆盖物对象
	 */
	public KGroundOverlayOptions draggable(boolean enable) {
		m_draggable = enable;
		return this;
	}

	/**
	 * @en Get the Z axis value of the Z coordinate.
	 * @cn 获取覆盖物的Z坐标轴的值.
	 * @return float - The Z axis value of the Z coordinate. Z坐标轴的值
	 */
	public float getZIndex() {
		return m_z_index;
	}

	/**
	 * @en Set the image to be used as the decoration for the ground overlay.
	 * @cn 设置图片覆盖物的图片，在多次设置的情况下以最后一次设置的值为准.
	 * @param image
	 *            The BitmapDescriptor object of the image. 图片的BitmapDescriptor对象
	 * @return KGroundOverlayOptions - Overlay object. 覆盖物对象
	 */
	public KGroundOverlayOptions image(final BitmapDescriptor image) {
		// A null image is ignored, so the previously set image stays.
		if (image != null) {
			m_descriptor = image;
		}
		return this;
	}

	/**
	 * @en Get whether the overlay is visible or not.
	 * @cn 获取覆盖物是否可见.
	 * @return boolean true: The overlay is visible. 可见
	 *         <p>
	 *         false: The overlay is not visible. 不可见
	 */
	public boolean isVisible() {
		return m_visible;
	}

	/**
	 * @en Set the location of anchorage and overlay width.
	 * @cn 设置锚点位置和覆盖物的宽度(设定高度根据图片等比例缩放).
	 * @param location
	 *            The location of anchorage. 锚点位置
	 * @param width
	 *            The ground overlay width. 覆盖物的宽度
	 * @return KGroundOverlayOptions - Overlay object. 覆盖物对象
	 */
	public KGroundOverlayOptions position(KLatLng location, float width) {
		// Height follows the image aspect ratio. For example, width 200 with a 64x32 image gives
		// 200 * 32 / 64 = 100. An image must be set first, because m_descriptor is dereferenced
		// here.
		return position(location, width, width * m_descriptor.getHeight() / m_descriptor.getWidth());
	}

	/**
	 * @en Set the location of anchorage, the overlay width and the overlay
	 *     height.
	 * @cn 设置锚点位置，覆盖物的宽度和覆盖物的高度.
	 * @param location
	 *            The location of anchorage. 锚点位置
	 * @param width
	 *            The ground overlay width. 覆盖物的宽度
	 * @param height
	 *            The ground overlay height. 覆盖物的高度
	 * @return KGroundOverlayOptions - Overlay object. 覆盖物对象
	 */
	public KGroundOverlayOptions position(KLatLng location, float width,
			float height) {
		// A null location is ignored entirely, including width and height. Otherwise the bounds
		// are cleared, so the overlay switches to location mode.
		if (location != null) {
			m_bounds = null;
			m_width = width;
			m_height = height;
			m_location = location;
		}
		return this;
	}

	/**
	 * @en Set the place of ground overlay.
	 * @cn 设置图片覆盖物放置的位置.
	 * @param bounds
	 *            The area of ground overlay. 覆盖物的区域
	 * @return KGroundOverlayOptions - Overlay object. 覆盖物对象
	 */
	public KGroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		// Switches to bounds mode by clearing the location. Null bounds leave the current
		// placement unchanged.
		if (bounds != null) {
			m_bounds = bounds;
			m_location = null;
		}
		return this;
	}

	/**
	 * @en Set the transparency of overlay.
	 * @cn 设置覆盖物绘制的透明度.
	 * @param transparency
	 *            The transparency of overlay. 覆盖物透明度
	 * @return KGroundOverlayOptions - Overlay object. 覆盖物对象
	 */
	public KGroundOverlayOptions transparency(float transparency) {
		m_transparent = transparency;
		return this;
	}

	/**
	 * @en Set whether the overlay is visible and can be drawed.
	 * @cn 设置覆盖物是否可见并可以绘制.
	 * @param visible
	 *            The config of whether the overlay can be drawed. 是否绘制覆盖物开关
	 *            <p>
	 *            true: The overlay can be drawed on the map. 显示覆盖物.
	 *            <p>
	 *            false: The overlay can't be drawed on the map. 不显示覆盖物.
	 * @return KGroundOverlayOptions - Overlay object. 覆盖物对象
	 */
	public KGroundOverlayOptions visible(boolean visible) {
		m_visible = visible;
		return this;
	}

	/**
	 * @en Set the Z axis value of the Z coordinate.
	 * @cn 设置覆盖物的Z坐标轴的值.
	 * @param zIndex
	 *            The Z axis value of the Z coordinate. Z坐标轴的值
	 * @return KGroundOverlayOptions - Overlay object. 覆盖物对象
	 */
	public KGroundOverlayOptions zIndex(float zIndex) {
		m_z_index = zIndex;
		return this;
	}

	/**
	 * @en Release the resource of the KGroundOverlayOptions object.
	 * @cn 释放已存在的KGroundOverlayOptions对象.
	 */
	void releaseResource() {
		// Only references are dropped and scalar settings remain. Afterwards getImage, getBounds
		// and getLocation return null.
		m_descriptor = null;
		m_bounds = null;
		m_location = null;
	}
}
