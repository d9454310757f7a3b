package com.obnofen.internal.mapcore.offlinemap.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 离线数据项（城市、省份或全国）的公共信息，由native层创建，下载状态机修改后经MapJni.saveInfo保存。
 */
public abstract class ObjectInfo implements Parcelable {

	String name;
	String pinyin;
	String jianpin;
	String url;
	int adcode;
	int version;
	int state;
	long downloadsize;
	long filesize;
	int type;

	ObjectInfo(String name, String pinyin, String jianpin, String url, int adcode, int version, int state,
			long downloadsize, long filesize, int type) {
		this.name = name;
		this.pinyin = pinyin;
		this.jianpin = jianpin;
		this.url = url;
		this.adcode = adcode;
		this.version = version;
		this.state = state;
		this.downloadsize = downloadsize;
		this.filesize = filesize;
		this.type = type;
	}

	ObjectInfo(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(),
				in.readInt(), in.readLong(), in.readLong(), in.readInt());
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getJianpin() {
		return jianpin;
	}

	public String getUrl() {
		return url;
	}

	public int getAdCode() {
		return adcode;
	}

	public int getVersion() {
		return version;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getDownloadsize() {
		return downloadsize;
	}

	public void setDownloadsize(long downloadsize) {
		this.downloadsize = downloadsize;
	}

	public long getFilesize() {
		return filesize;
	}

	public int getType() {
		return type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(pinyin);
		dest.writeString(jianpin);
		dest.writeString(url);
		dest.writeInt(adcode);
		dest.writeInt(version);
		dest.writeInt(state);
		dest.writeLong(downloadsize);
		dest.writeLong(filesize);
		dest.writeInt(type);
	}
}
