package com.obnofen.internal.mapcore.offlinemap.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 城市（含直辖市、港澳）离线数据项
 */
public class CityInfo extends ObjectInfo {

	int mCityCode;

	public CityInfo(String name, String pinyin, String jianpin, String url, int adcode, int cityCode, int version,
			int state, long downloadsize, long filesize, int type) {
		super(name, pinyin, jianpin, url, adcode, version, state, downloadsize, filesize, type);
		mCityCode = cityCode;
	}

	CityInfo(Parcel in) {
		super(in);
		mCityCode = in.readInt();
	}

	public int getmCityCode() {
		return mCityCode;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mCityCode);
	}

	public static final Parcelable.Creator<CityInfo> CREATOR = new Parcelable.Creator<CityInfo>() {
		@Override
		public CityInfo createFromParcel(Parcel in) {
			return new CityInfo(in);
		}

		@Override
		public CityInfo[] newArray(int size) {
			return new CityInfo[size];
		}
	};
}
