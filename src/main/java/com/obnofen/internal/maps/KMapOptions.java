/*
 * Builder-style map options. Gesture and control setters forward to a KUiSettings supplied later
 * through setUiSettings and return this for chaining. Map type is read and written straight
 * through MapCore's configuration. setUiSettings must run before any method that touches
 * uiSettings, or that method throws NullPointerException; KMapView does this during its init.
 */
package com.obnofen.internal.maps;

import com.obnofen.internal.mapcore.KFloat;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.maps.model.KCameraPosition;

public class KMapOptions {

	public KMapOptions() {

	}

	/**
	 * 设置缩放手势是否可用
	 * 
	 * @param enabled
	 *            true——可用；false——不可用
	 */
	public KMapOptions zoomGesturesEnabled(boolean enabled) {
		// Changes go to the KUiSettings object directly; this class keeps no copy of any flag.
		uiSettings.setZoomGesturesEnabled(enabled);
		return this;
	}

	/**
	 * 设置滑动手势是否可用
	 * 
	 * @param enabled
	 *            true——可用；false——不可用
	 */
	public KMapOptions scrollGesturesEnabled(boolean enabled) {
		uiSettings.setScrollGesturesEnabled(enabled);
		return this;
	}

	/**
	 * 返回所有的手势是否可用
	 * 
	 * @return true——手势操作打开； false——手势操作禁止
	 */
	public boolean getAllGesturesEnabled() {
		return uiSettings.getAllGesturesEnabled();
	}

	/**
	 * 设置俯仰手势是否可用
	 * 
	 * @param enabled
	 *            true——可用；false——不可用
	 */
	public KMapOptions tiltGesturesEnabled(boolean enabled) {
		uiSettings.setTiltGesturesEnabled(enabled);
		return this;
	}

	/**
	 * 设置旋转手势是否可用
	 * 
	 * @param enabled
	 *            true——可用；false——不可用
	 */
	public KMapOptions rotateGesturesEnabled(boolean enabled) {
		uiSettings.setRotateGesturesEnabled(enabled);
		return this;
	}

	/**
	 * 设置是否显示缩放控件，建议使用相应的手势代替
	 * 
	 * @param enabled
	 *            true——打开；false——不打开
	 */
	public KMapOptions zoomControlsEnabled(boolean enabled) {
		uiSettings.setZoomControlsEnabled(enabled);
		return this;
	}

	/**
	 * 设置是否显示比例尺。
	 * 
	 * @param enabled
	 *            true——打开；false——不打开
	 */
	public KMapOptions scaleControlsEnabled(boolean enabled) {
		uiSettings.setScaleControlsEnabled(enabled);
		return this;
	}

	/**
	 * 设置是否支持指南针
	 * 
	 */
	public KMapOptions compassEnabled(boolean enabled) {
		uiSettings.setCompassEnabled(enabled);
		return this;
	}

	/**
	 * 返回是否支持指南针
	 * 
	 * @return true——支持；false——不支持
	 */
	public boolean getCompassEnabled() {
		return uiSettings.isCompassEnabled();
	}

	/**
	 * Accepts the flag and ignores it; getZOrderOnTop returns false whatever was passed.
	 */
	public KMapOptions zOrderOnTop(boolean zOrderOnTop) {
		
		return this;
	}

	public boolean getZOrderOnTop() {
		return false;
	}

	/**
	 * The camera is not stored; getCamera returns null regardless of what was passed in.
	 */
	public KMapOptions camera(KCameraPosition camera) {
		return this;
	};

	public KCameraPosition getCamera() {
		return null;
	}

	/**
	 * 
	 * 设置地图的显示类型
	 * 
	 * @param mapType
	 *            地图显示类型
	 */
	public KMapOptions mapType(int mapType) {
		// The theme is written into MapCore's configuration by a static call, not into this
		// object, so any reader of NE_Map_Theme sees the new value.
		MapCore.SetConfiguration(MapCore.NE_MapParam_Object.NE_Map_Theme,mapType);
		return this;
	};
	
	public int getMapType(){
		// The engine returns the theme as a float through the KFloat out-parameter, and the cast
		// truncates it, so 2.0 gives 2. The starting value 0 is returned if GetConfiguration
		// leaves it unchanged.
		KFloat ki_theme = new KFloat(0);
		MapCore.GetConfiguration(MapCore.NE_MapParam_Object.NE_Map_Theme.value(),ki_theme);
		return (int) ki_theme.FloatVal();
	}

	/**
	 * 
	 * 设置logo位置
	 * 
	 * @param position
	 *            logo位置
	 */
	public KMapOptions logoPosition(int position) {
		uiSettings.setLogoPosition(position);
		return this;
	};
	/**
	 * 返回是否显示比例尺。
	 * 
	 * @return true——打开；false——不打开
	 */
	public boolean getScaleControlsEnabled() {
		return uiSettings.isScaleControlsEnabled();
	}
	
	/**
	 * 返回是否显示缩放控件
	 * 
	 * @return true——打开；false——不打开
	 */
	public boolean getZoomControlsEnabled() {
		return uiSettings.isZoomControlsEnabled();
	}
	
	/**
	 * 返回缩放手势是否可用
	 * 
	 * @return true——可用；false——不可用
	 */
	public boolean getZoomGesturesEnabled() {
		return uiSettings.isZoomGesturesEnabled();
	}

	/**
	 * 返回滑动手势是否可用
	 * 
	 * @return true——可用；false——不可用
	 */
	public boolean getScrollGesturesEnabled() {
		return uiSettings.isScrollGesturesEnabled();
	}

	/**
	 * 返回俯仰手势是否可用
	 * 
	 * @return true——可用；false——不可用
	 */
	public boolean getTiltGesturesEnabled() {
		return uiSettings.isTiltGesturesEnabled();
	}

	/**
	 * 返回旋转手势是否可用
	 * 
	 * @return true——可用；false——不可用
	 */
	public boolean getRotateGesturesEnabled() {
		return uiSettings.isRotateGesturesEnabled();
	}
	
	/**
	 * 
	 * 获取logo位置
	 */
	public int getLogoPosition(){
		return uiSettings.getLogoPosition();
	}
	
	/**
	 * Null until setUiSettings runs; KMapView supplies the settings from its KMap.
	 */
	private KUiSettings uiSettings;
	
	public void setUiSettings(KUiSettings uiSettings)
	{
		this.uiSettings = uiSettings;
	}
}
