package com.obnofen.internal.mapcore.offlinemap.entity;

/**
 * 一个离线地图数据文件：级别、编码、总大小、已下载大小（断点续传位置）和本地文件名
 */
public class MapdataInfo {

	int level;
	int code;
	int size;
	int downloadsize;
	String path;

	public MapdataInfo(int level, int code, int size, int downloadsize, String path) {
		this.level = level;
		this.code = code;
		this.size = size;
		this.downloadsize = downloadsize;
		this.path = path;
	}

	public int getLevel() {
		return level;
	}

	public int getCode() {
		return code;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getDownloadsize() {
		return downloadsize;
	}

	public void setDownloadsize(int downloadsize) {
		this.downloadsize = downloadsize;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
