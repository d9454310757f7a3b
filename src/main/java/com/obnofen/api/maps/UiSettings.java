package com.obnofen.api.maps;

import com.obnofen.internal.maps.KUiSettings;

/**
 * Every getter and setter forwards to the KUiSettings. Nothing is stored or checked here, so a
 * value outside the MapOptions constants reaches it unchanged.
 */
public final class UiSettings {
	/**
	 * The no-argument constructor keeps this fresh default instance. The other constructor
	 * replaces it with the instance passed in.
	 */
	private KUiSettings mKUiSettings = new KUiSettings();

	UiSettings() {
	}

	UiSettings(KUiSettings kUiSettings) {
		mKUiSettings = kUiSettings;
	}

	/**
	 * 获取 logo 位置
	 * 
	 * @return 
	 *            MapOptions.LOGO_POSITION_BOTTOM_CENTER;
	 *            MapOptions.LOGO_POSITION_BOTTOM_LEFT;
	 *            MapOptions.LOGO_POSITION_BOTTOM_RIGHT
	 */
	public int getLogoPosition() {
		return mKUiSettings.getLogoPosition();
	}

	/**
	 * 设置 logo显示位置
	 * 提供底部居中bottom_center、bottom_left、bottom_right三个位置
	 * 
	 * @param position :
	 *            MapOptions.LOGO_POSITION_BOTTOM_CENTER;
	 *            MapOptions.LOGO_POSITION_BOTTOM_LEFT;
	 *            MapOptions.LOGO_POSITION_BOTTOM_RIGHT
	 */
	public void setLogoPosition(int position) {
		// Expects one of the MapOptions.LOGO_POSITION_* values, 0 to 2.
		mKUiSettings.setLogoPosition(position);
	}

	/**
	 * 获取缩放控制栏位置
	 * 
	 * @return 
	 *            3 : ZOOM_POSITION_RIGHT_CENTER
	 *            4 : ZOOM_POSITION_RIGHT_BOTTOM
	 */
	public int getZoomPosition() {
		return mKUiSettings.getZoomPosition();
	}


	/**
	 * 设置缩放控制栏位置
	 * 
	 * @param position : ZOOM_POSITION_RIGHT_CENTER
	 *            ZOOM_POSITION_RIGHT_BOTTOM
	 */
	public void setZoomPosition(int position) {
		// Expects MapOptions.ZOOM_POSITION_RIGHT_CENTER (3) or ZOOM_POSITION_RIGHT_BOTTOM (4). The
		// logo values 0-2 are not zoom positions.
		mKUiSettings.setZoomPosition(position);
	}
	
	/**
	 * 判断缩放按钮是否可用
	 * 
	 * @return
	 *            true：可用
	 *            false：不可用
	 */
	public boolean isZoomControlsEnabled() {
		return mKUiSettings.isZoomControlsEnabled();
	}

	/**
	 * 设置 zoomControlsEnabled缩放按钮是否可用
	 * 
	 * @param enabled :true 缩放按钮可用
	 *            false 缩放按钮不可用
	 */
	public void setZoomControlsEnabled(boolean enabled) {
		// This governs the on-screen zoom buttons only. Pinch zooming is set separately by
		// setZoomGesturesEnabled.
		mKUiSettings.setZoomControlsEnabled(enabled);
	}

	/**
	 * 判断指南针是否可用
	 * 
	 * @return
	 *            true：可用
	 *            false：不可用
	 */
	public boolean isCompassEnabled() {
		return mKUiSettings.isCompassEnabled();
	}

	/**
	 * 设置指南针是否可用
	 * 
	 * @param enabled :true 指南针可用
	 *            false 指南针不可用
	 */
	public void setCompassEnabled(boolean enabled) {
		mKUiSettings.setCompassEnabled(enabled);
	}

	/**
	 * 判断是否显示缩放比例尺
	 * 
	 * @return
	 *            true：显示
	 *            false：不显示
	 */
	public boolean isScaleControlsEnabled() {
		return mKUiSettings.isScaleControlsEnabled();
	}

	/**
	 * 设置 ScaleControlsEnabled是否显示缩放比例尺
	 * 
	 * @param enabled :true 显示缩放比例尺
	 *            false 不显示缩放比例尺
	 */
	public void setScaleControlsEnabled(boolean enabled) {
		mKUiSettings.setScaleControlsEnabled(enabled);
	}

	/**
	 * 判断 zoomGesturesEnabled缩放手势是否可用
	 * 
	 * @return
	 *            true：可用
	 *            false：不可用
	 */
	public boolean isZoomGesturesEnabled() {
		return mKUiSettings.isZoomGesturesEnabled();
	}

	/**
	 * 设置手势 zoomGesturesEnabled缩放手势是否可用
	 * 
	 * @param enabled :true 缩放手势可用
	 *            false 缩放手势不可用
	 */
	public void setZoomGesturesEnabled(boolean enabled) {
		// This governs the zoom gesture only. The zoom buttons are set separately by
		// setZoomControlsEnabled.
		mKUiSettings.setZoomGesturesEnabled(enabled);
	}


	/**
	 * 判断 RotateGesturesEnabled旋转手势是否可用
	 * 
	 * @return
	 *            true：可用
	 *            false：不可用
	 */
	public boolean isRotateGesturesEnabled() {
		return mKUiSettings.isRotateGesturesEnabled();
	}

	/**
	 * 设置 RotateGesturesEnabled旋转手势是否可用
	 * 
	 * @param enabled :true 可旋转
	 *            false 不可旋转
	 */
	public void setRotateGesturesEnabled(boolean enabled) {
		mKUiSettings.setRotateGesturesEnabled(enabled);
	}

	/**
	 * 3D地图，可以倾斜，tiltGesturesEnabled 手势是否可用
	 * 
	 * @return
	 *            true：可倾斜
	 *            false：不可倾斜
	 */
	public boolean isTiltGesturesEnabled() {
		return mKUiSettings.isTiltGesturesEnabled();
	}

	/**
	 * 3D地图，可以倾斜，tiltGesturesEnabled 手势是否可用
	 * 
	 * @param enabled :true 可倾斜
	 *            false 不可倾斜
	 */
	public void setTiltGesturesEnabled(boolean enabled) {
		mKUiSettings.setTiltGesturesEnabled(enabled);
	}

	/**
	 * 是否支持拖动
	 * 
	 * @return
	 *            true：可拖动
	 *            false：不可拖动
	 */
	public boolean isScrollGesturesEnabled() {
		return mKUiSettings.isScrollGesturesEnabled();
	}

	/**
	 * 设置 ScrollGesturesEnabled是否支持拖动
	 * 
	 * @param enabled :true 可拖动
	 *            false 不可拖动
	 */
	public void setScrollGesturesEnabled(boolean enabled) {
		mKUiSettings.setScrollGesturesEnabled(enabled);
	}

}
