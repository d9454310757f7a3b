/*
 * Holds one entry of the offline map list, either a province or a single city wrapped as one,
 * together with its cities. The fields are package-private and written directly by
 * OfflineMapManager, while outside callers only read them through the getters. equals and hashCode
 * cover every field, including mState and mComplete, which the manager changes in place, so an
 * instance's hash changes as its download progresses.
 */
package com.obnofen.api.maps.offlinemap;

import com.obnofen.internal.services.rtic.ByteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * ​下载城市的省份类
 * </p>
 * 
 */
public class OfflineMapProvince {
	/**
	 * Numeric adcode that the manager matches against ObjectInfo.getAdCode; getProvinceCode pads
	 * it to six digits.
	 */
	int mCode;
	String mJianpin;
	String mPinyin;
	String mName;
	int mState;
	long mSize;
	int mComplete;
	String mUrl;
	ArrayList<OfflineMapCity> mCitylist;
	/**
	 * Stored as an int and turned into a string only in getVersion, through ByteHelper.
	 */
	int mVersion;

	/**
	 * <p>
	 * 获取省份下的城市列表
	 * </p>
	 * 
	 * @return 城市列表
	 */
	public List<OfflineMapCity> getCityList() {
		return mCitylist;
	}

	/**
	 * <p>
	 * 获取下载状态
	 * </p>
	 * 
	 * @return 下载状态
	 */
	public int getState() {
		return mState;
	}

	/**
	 * <p>
	 * 已下载进度百分比
	 * </p>
	 * 
	 * @return 已下载的百分比
	 */
	public int getCompleteCode() {
		return mComplete;
	}

	/**
	 * <p>
	 * 获取省份的大小
	 * </p>
	 * 
	 * @return 省份的大小
	 */
	public long getSize() {
		return mSize;
	}

	/**
	 * <p>
	 * 获取省份下载地址
	 * </p>
	 * 
	 * @return 省份下载地址
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * <p>
	 * 获取省份最新版本
	 * </p>
	 * 
	 * @return 省份的版本
	 */
	public String getVersion() {
		return ByteHelper.getVersionByInt(mVersion);
	}

	/**
	 * <p>
	 * 获取省份简拼
	 * </p>
	 * 
	 * @return 省份简拼
	 */
	public String getJianpin() {
		return mJianpin;
	}

	/**
	 * <p>
	 * 获取省份全拼
	 * </p>
	 * 
	 * @return 省份全拼
	 */
	public String getPinyin() {
		return mPinyin;
	}

	/**
	 * <p>
	 * 获取省份Code
	 * </p>
	 * 
	 * @return 省份Code
	 */
	public String getProvinceCode() {
		// Pads by multiplying by ten until the value has at least six digits, so 44 becomes 440000
		// and 4403 becomes 440300. Zero or negative codes give 000000, and codes already six or
		// more digits long are returned unchanged.
		if(mCode <= 0){
			return new String("000000");
		}
		int adCode = mCode;
		while(adCode < 100000){
			adCode *= 10;
		}
		return  String.format("%d", adCode);
	}

	/**
	 * <p>
	 * 获取省份名字
	 * </p>
	 * 
	 * @return 省份名字
	 */
	public String getName() {
		return mName;
	}

	@Override
	public String toString() {
		return String.format("{name=%s,jianpin=%s,pinyin=%s}", getName(), getJianpin(), getPinyin());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the usual 31-multiplier pattern over the same fields that equals compares, which
		// keeps the two consistent.
		result = prime * result + ((mCitylist == null) ? 0 : mCitylist.hashCode());
		result = prime * result + mCode;
		result = prime * result + mComplete;
		result = prime * result + ((mJianpin == null) ? 0 : mJianpin.hashCode());
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		result = prime * result + ((mPinyin == null) ? 0 : mPinyin.hashCode());
		result = prime * result + (int) (mSize ^ (mSize >>> 32));
		result = prime * result + mState;
		result = prime * result + ((mUrl == null) ? 0 : mUrl.hashCode());
		result = prime * result + mVersion;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OfflineMapProvince other = (OfflineMapProvince) obj;
		if (mCitylist == null) {
			if (other.mCitylist != null)
				return false;
		} else if (!mCitylist.equals(other.mCitylist))
			return false;
		if (mCode != other.mCode)
			return false;
		if (mComplete != other.mComplete)
			return false;
		if (mJianpin == null) {
			if (other.mJianpin != null)
				return false;
		} else if (!mJianpin.equals(other.mJianpin))
			return false;
		if (mName == null) {
			if (other.mName != null)
				return false;
		} else if (!mName.equals(other.mName))
			return false;
		if (mPinyin == null) {
			if (other.mPinyin != null)
				return false;
		} else if (!mPinyin.equals(other.mPinyin))
			return false;
		if (mSize != other.mSize)
			return false;
		if (mState != other.mState)
			return false;
		if (mUrl == null) {
			if (other.mUrl != null)
				return false;
		} else if (!mUrl.equals(other.mUrl))
			return false;
		if (mVersion != other.mVersion)
			return false;
		return true;
	}
}
