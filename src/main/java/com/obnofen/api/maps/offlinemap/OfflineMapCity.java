/*
 * Describes one city's offline map package: its names, codes, download URI, size, server state,
 * local completeness and version. The fields are package-private and have no setters here, so
 * other code in this package fills them in. The getters format the numeric codes as strings.
 * equals and hashCode compare all ten fields, so a later change to completeness or state changes
 * both results.
 */
package com.obnofen.api.maps.offlinemap;

import com.obnofen.internal.services.rtic.ByteHelper;

/**
 * 城市信息
 *
 */
public class OfflineMapCity {

	String mName; 		
	int mCode = 0;		
	int mAdcode = 0; 	
	String mPinyin; 	
	String mJianpin; 	
	String mUri; 		
	long mFilesize;		
	int mState;			
	int mVersion; 		
	int mComplete; 		

	/**
	 * 城市行政区划代码，不足六位时右侧补零
	 * @return adcode
	 */
	public String getAdcode() {
		// A zero or negative adcode gives "000000".
		if (mAdcode <= 0)
			return new String("000000");

		int adCode = mAdcode;
		// This scales the code up to six digits, for example 1101 becomes 110100. Values already
		// above 999999 pass through unchanged and so have more than six digits.
		while (adCode < 100000) {
			adCode *= 10;
		}
		return String.format("%d", adCode);
	}

	/**
	 * 城市名称
	 * @return name
	 * 
	 */
	public String getName() {
		return mName;
	}

	/**
	 * 城市编码
	 * @return code
	 */
	public String getCode() {
		String strCode;
		// Codes below 100 are padded to three digits (7 becomes "007") and the rest to four (123
		// becomes "0123"). Negative codes also fall into the three-digit branch.
		if (mCode < 100) {
			strCode = String.format("%03d", mCode);
		} else {
			strCode = String.format("%04d", mCode);
		}

		return strCode;
	}

	/**
	 * 城市简拼
	 * @return jianpin
	 * 
	 */
	public String getJianpin() {
		return mJianpin;
	}

	/**
	 * 拼音
	 * @return pinyin
	 */
	public String getPinyin() {
		return mPinyin;
	}

	/**
	 * 服务端文件状态
	 * @return state
	 */
	public int getState() {
		return mState;
	}

	/**
	 * 本地完整度信息
	 * @return CompleteCode
	 * 
	 */
	public int getCompleteCode() {
		return mComplete;
	}

	/**
	 * 返回下载包文件所占空间大小
	 * @return Size
	 * 
	 */
	public long getSize() {
		return mFilesize;
	}

	/**
	 * 城市升级包下载地址
	 * @return url
	 * 
	 */
	public String getUrl() {
		return mUri;
	}

	/**
	 * 地图版本号
	 * @return version
	 * 
	 */
	public String getVersion() {
		return ByteHelper.getVersionByInt(mVersion);
	}

	@Override
	public String toString() {
		// The URI, size, state, version and completeness are left out, so two unequal cities can
		// print alike.
		return String.format("{adcode=%s,code=%s,name=%s,jianpin=%s,pinyin=%s}", getAdcode(), getCode(), getName(),
				getJianpin(), getPinyin());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mAdcode;
		result = prime * result + mCode;
		result = prime * result + mComplete;
		// The 64-bit size is folded into an int by XOR-ing its high and low halves.
		result = prime * result + (int) (mFilesize ^ (mFilesize >>> 32));
		result = prime * result + ((mJianpin == null) ? 0 : mJianpin.hashCode());
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		result = prime * result + ((mPinyin == null) ? 0 : mPinyin.hashCode());
		result = prime * result + mState;
		result = prime * result + ((mUri == null) ? 0 : mUri.hashCode());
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
		OfflineMapCity other = (OfflineMapCity) obj;
		if (mAdcode != other.mAdcode)
			return false;
		if (mCode != other.mCode)
			return false;
		if (mComplete != other.mComplete)
			return false;
		if (mFilesize != other.mFilesize)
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
		if (mState != other.mState)
			return false;
		if (mUri == null) {
			if (other.mUri != null)
				return false;
		} else if (!mUri.equals(other.mUri))
			return false;
		if (mVersion != other.mVersion)
			return false;
		return true;
	}
}
