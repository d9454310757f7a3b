package com.obnofen.internal.mapcore.offlinemap.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 省份（或全国）离线数据项，包含其城市列表
 */
public class ProvinceInfo extends ObjectInfo {

	ArrayList<CityInfo> citylist;

	public ProvinceInfo(String name, String pinyin, String jianpin, String url, ArrayList<CityInfo> citylist,
			int adcode, int version, int state, long downloadsize, long filesize, int type) {
		super(name, pinyin, jianpin, url, adcode, version, state, downloadsize, filesize, type);
		this.citylist = citylist != null ? citylist : new ArrayList<CityInfo>();
	}

	ProvinceInfo(Parcel in) {
		super(in);
		citylist = in.createTypedArrayList(CityInfo.CREATOR);
	}

	public ArrayList<CityInfo> getCitylist() {
		return citylist;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(citylist);
	}

	public static final Parcelable.Creator<ProvinceInfo> CREATOR = new Parcelable.Creator<ProvinceInfo>() {
		@Override
		public ProvinceInfo createFromParcel(Parcel in) {
			return new ProvinceInfo(in);
		}

		@Override
		public ProvinceInfo[] newArray(int size) {
			return new ProvinceInfo[size];
		}
	};
}
