/*
 * Holds the settings for one tile overlay: the tile source, the disk and memory cache options,
 * drawing order and visibility. Each setter returns the same instance, so calls can be chained.
 * The instance initializer fills in the defaults before any setter runs, and each getter returns
 * the stored value unchanged.
 */
package com.obnofen.api.maps.model;

import com.obnofen.internal.maps.model.KOverlayManager;

import java.io.File;

/**
 * 已知的tileProvide 加入cache 
 * */
public final class TileOverlayOptions {

	/**
	 * Stays null until tileProvider is called.
	 */
	TileProvider m_tileProvider = null;// 图层数据
	String m_DiskCacheDir;// 磁盘缓存路径
	boolean m_DiskCacheEnabled;// true:磁盘缓存可用,false:磁盘缓存已禁用
	int m_DiskCacheSize;
	int m_MemCacheSize;
	boolean m_MemoryCacheEnabled;
	boolean m_clearOldCache;
	float m_zIndex;
	boolean m_visible;

	{
		m_zIndex = 1.0f;
		m_visible = true;
		// The default directory comes from KOverlayManager. It is not checked or created here,
		// unlike a path given to diskCacheDir.
		m_DiskCacheDir = KOverlayManager.getDefaultTileDiskCachePath();
		m_DiskCacheEnabled = true;
		m_clearOldCache = true;
		// 1024 * 20 = 20480, which is 20 MB if the kb unit documented on diskCacheSize holds. The
		// memory default is 1024 * 5 = 5120.
		m_DiskCacheSize = 1024 * 20;
		m_MemCacheSize = 1024 * 5;
		m_MemoryCacheEnabled = true;

	}

	/**
	 * 返回设置的tile provider
	 */
	public TileProvider getTileProvider() {
		return m_tileProvider;
	}

	/**
	 * 设置tile provider
	 */
	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		m_tileProvider = tileProvider;
		return this;
	}

	/**
	 * 磁盘缓存的路径
	 */
	public String getDiskCacheDir() {
		return m_DiskCacheDir;
	}

	/**
	 * 设置缓存磁盘路径
	 */
	public TileOverlayOptions diskCacheDir(String diskCacheDir) {
		// A null path is ignored. If the directory is missing and mkdirs fails, the previous path
		// is kept and nothing reports it. When mkdirs succeeds, missing parent directories are
		// created on disk as a side effect, even if the options are never used.
		if (diskCacheDir != null) {
			File file = new File(diskCacheDir);
			if (file.exists() || file.mkdirs()) {
				m_DiskCacheDir = diskCacheDir;
			}
		}
		return this;
	}

	/**
	 * 磁盘缓存是否可用
	 */
	public boolean getDiskCacheEnabled() {
		return m_DiskCacheEnabled;
	}

	/**
	 * 设置磁盘缓存是否可用.
	 */
	public TileOverlayOptions diskCacheEnabled(boolean enabled) {
		this.m_DiskCacheEnabled = enabled;
		return this;
	}

	/**
	 * 磁盘缓存大小 单位kb
	 */
	public int getDiskCacheSize() {
		return this.m_DiskCacheSize;
	}

	/**
	 * 设置磁盘缓存大小 size 单位kb
	 */
	public TileOverlayOptions diskCacheSize(int size) {
		this.m_DiskCacheSize = size;
		return this;
	}

	public int getMemCacheSize() {
		return this.m_MemCacheSize;
	}

	public TileOverlayOptions memCacheSize(int size) {
		this.m_MemCacheSize = size;
		return this;
	}

	public boolean getMemCacheEnabled() {
		return this.m_MemoryCacheEnabled;
	}

	public TileOverlayOptions memCacheEnabled(boolean enabled) {
		this.m_MemoryCacheEnabled = enabled;
		return this;
	}

	public boolean isClearOldCache() {
		return this.m_clearOldCache;
	}

	public TileOverlayOptions setClearOldCache(boolean enabled) {
		this.m_clearOldCache = enabled;
		return this;
	}

	/**
	 * 返回要素的 z 轴坐标.
	 */
	public float getZIndex() {
		return m_zIndex;
	}

	/**
	 * 设置要素的 z 轴坐标.
	 */
	public TileOverlayOptions zIndex(float zIndex) {
		this.m_zIndex = zIndex;
		return this;
	}

	/**
	 * 返回覆盖物是否可见
	 */
	public boolean isVisible() {
		return m_visible;
	}

	/**
	 * 控制瓦片图层是否可见.当visble为{@code true}时，图层可见.否则不可见.
	 */
	public TileOverlayOptions visible(boolean visible) {
		m_visible = visible;
		return this;
	}

}
