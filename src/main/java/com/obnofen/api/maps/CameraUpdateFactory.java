package com.obnofen.api.maps;

import com.obnofen.api.maps.model.CameraPosition;
import com.obnofen.api.maps.model.LatLng;
import com.obnofen.api.maps.model.LatLngBounds;
import com.obnofen.internal.maps.KCameraUpdate;
import com.obnofen.internal.maps.KCameraUpdateFactory;
import com.obnofen.internal.maps.model.KLatLng;

/**
 * Each method builds the internal update and wraps it. No argument checks happen here, so bearing,
 * tilt and zoom values reach KCameraUpdateFactory unchanged.
 */
public final class CameraUpdateFactory {
	
	/**
	 * 修改地图可视区域中的地图中心点为指定的经纬度，同时使用默认的缩放等级
	 * 
	 * @param latLng
	 *            指定的经纬度
	 * @return 指定新的地图中心点为指定的经纬度的CameraUpdate
	 */
	public static CameraUpdate changeLatLng(LatLng latLng) {
		// The public LatLng is converted to KLatLng before the internal factory receives it.
		KLatLng kLatLng = new KLatLng(latLng);
		KCameraUpdate update = KCameraUpdateFactory.changeLatLng(kLatLng);
		return new CameraUpdate(update);
	}

	/**
	 * 更改地图可视区域中央位置地图的方向为指定的方向角度
	 * 
	 * @param bearing
	 *            指定的地图方向为正北方向的角度
	 * @return 指定新的地图方向角度的CameraUpdate
	 */
	public static CameraUpdate changeBearing(float bearing) {
		KCameraUpdate update = KCameraUpdateFactory.changeBearing(bearing);
		return new CameraUpdate(update);
	}

	/**
	 * 更改地图可视区域中央位置地图的俯视角
	 * 
	 * @param tilt
	 *            指定的俯视角
	 * @return 指定新的地图俯视角的CameraUpdate
	 */
	public static CameraUpdate changeTilt(float tilt) {
		KCameraUpdate update = KCameraUpdateFactory.changeTilt(tilt);
		return new CameraUpdate(update);
	}

	/**
	 * 更改地图的缩放级别到上一级别
	 * 
	 * @return 增加地图级别的CameraUpdate
	 */
	public static CameraUpdate zoomIn() {
		KCameraUpdate update = KCameraUpdateFactory.zoomIn();
		return new CameraUpdate(update);
	}

	/**
	 * 更改地图的缩放级别到下一级别
	 * 
	 * @return 减少地图级别的CameraUpdate
	 */
	public static CameraUpdate zoomOut() {
		KCameraUpdate update = KCameraUpdateFactory.zoomOut();
		return new CameraUpdate(update);
	}

	/**
	 * 移动地图的缩放系数到指定缩放级别
	 * 
	 * @param zoom
	 *            指定地图的缩放级别
	 * @return 指定新的地图缩放级别的CameraUpdate
	 */
	public static CameraUpdate zoomTo(float zoom) {
		KCameraUpdate update = KCameraUpdateFactory.zoomTo(zoom);
		return new CameraUpdate(update);
	}

	/**
	 * 移动地图的中心点到新的经纬度坐标并且修改新的缩放级别
	 * 
	 * @param latLng
	 *            地图中心点需要移动到的新的经纬度坐标
	 * @param zoom
	 *            地图需要变化的新的缩放级别
	 * @return 新的地图中心点坐标及缩放级别的CameraUpdate
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		KLatLng kLatLng = new KLatLng(latLng);
		KCameraUpdate update = KCameraUpdateFactory.newLatLngZoom(kLatLng, zoom);
		return new CameraUpdate(update);
	}

	/**
	 * 生成一个CameraUpdate，使LatLngBounds按照一定的边距适应在MapView上显示。 该边距是用经纬度和像素进行设置的。在不同的缩放级别下，像素所代表的经纬度也有所不同。
	 * 
	 * @param bounds
	 *            最小为SW，最大为NE的边界
	 * @param left
	 *            左边距
	 * @param right
	 *            右边距
	 * @param top
	 *            上边距
	 * @param bottom
	 *            下边距
	 * @return 添加边距及新的地图边界参数的CameraUpdate
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds,
			int left, int right, int top, int bottom) {
		// Unlike the LatLng methods, the bounds are passed through without conversion. The margins
		// are pixel values, passed as given.
		KCameraUpdate update = KCameraUpdateFactory.newLatLngBounds(bounds,
				left, right, top, bottom);
		return new CameraUpdate(update);
	}

	/**
	 * 返回指定的newCameraPosition的CameraUpdate。
	 * 
	 * @param cameraPosition
	 *            地图的新的摄像头位置
	 * @return 指定地图的新的地图参数的CameraUpdate
	 */
	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		// The CameraPosition is passed as is, without conversion.
		KCameraUpdate update = KCameraUpdateFactory.newCameraPosition(cameraPosition);
		return new CameraUpdate(update);
	}

}
