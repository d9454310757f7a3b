/*
 * Converts one coordinate through a builder chain: from sets the source type, coord sets the
 * point, and convert reads both fields, so both setters must run before convert. Only the GPS type
 * is handled, and it is passed through MapCore.StandardToLocatePosition.
 */
package com.obnofen.api.maps;

import android.content.Context;

import com.obnofen.api.maps.model.LatLng;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.maps.model.KLatLng;

public class CoordinateConverter {
	private CoordType mType = null;
	private LatLng mSrcCoord = null;
	private Context mContext = null;

	/**
	 * 转换坐标系
	 * @param context 上下文
	 */
	public CoordinateConverter(Context context) {
		mContext = context;
	}

	/**
	 * 源坐标系
	 * @param coordType CoordType.GPS：转换之前是标准WGS84坐标；
	 * @return 此CoordinateConverter对象
	 */
	public CoordinateConverter from(CoordType coordType) {
		mType = coordType;
		return this;
	}

	/**
	 * 给出要转换的坐标
	 * @param coord 要转换的坐标
	 * @return 此CoordinateConverter对象
	 */
	public CoordinateConverter coord(LatLng coord) {
		mSrcCoord = coord;
		return this;
	}

	/**
	 * 转换坐标
	 * @return 转换后的坐标，未设置源坐标系或坐标时返回null
	 */
	public LatLng convert() {
		if(mType == null
			|| mSrcCoord == null ){
			return null;
		}
		LatLng dstCoord = null;
		// GPS is the enum's sole constant; any other type would reach default and leave the result
		// null.
		switch (mType) {
			case GPS: {
				KLatLng dst = MapCore.StandardToLocatePosition( new KLatLng(mSrcCoord) );
				dstCoord = new LatLng( dst.latitude, dst.longitude );
				break;
			}
			default: {
				break;
			}
		}
		return dstCoord;
	}

	public enum CoordType {
		GPS
	}
}
