package com.obnofen.api.maps;

import com.obnofen.api.maps.model.LatLng;
import com.obnofen.internal.maps.KMapUtils;
import com.obnofen.internal.maps.model.KLatLng;

/**
 * Both helpers convert to KLatLng and delegate. The units of the results come from KMapUtils.
 */
public class MapUtils {

	/**
	 * 计算两点间的直线距离
	 * 
	 * @param startLatlng
	 *            起点经纬度
	 * @param endLatlng
	 *            终点经纬度
	 * @return 返回两点之间的直线距离
	 */
	public static float calculateLineDistance(LatLng startLatlng,
			LatLng endLatlng) {
		return KMapUtils.calculateLineDistance(new KLatLng(startLatlng),
				new KLatLng(endLatlng));
	}

	/**
	 * 计算左上角、右下角坐标确定的矩形面积
	 * 
	 * @param leftTopLatlng
	 *            左上角坐标
	 * @param rightBottomLatlng
	 *            右下角坐标
	 * @return 返回左上角，右下角坐标确定的面积
	 */
	public static float calculateArea(LatLng leftTopLatlng,
			LatLng rightBottomLatlng) {
		return KMapUtils.calculateArea(new KLatLng(leftTopLatlng),
				new KLatLng(rightBottomLatlng));
	}
}
