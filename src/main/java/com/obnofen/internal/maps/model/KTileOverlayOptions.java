/*
 * Holds the settings for a tile overlay: the tile provider, the disk and memory cache switches,
 * sizes and directory, whether old cache is cleared, z-index and visibility. The setters return
 * this for chaining. Two copying constructors take the values from another instance or from the
 * public TileOverlayOptions. releaseResource drops only the provider reference.
 */
package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.TileOverlayOptions;
import com.obnofen.api.maps.model.TileProvider;

public class KTileOverlayOptions {
	/**
	 * The fields have package access, so other classes in this package can read them without the
	 * getters.
	 */
	TileProvider m_tileProvider;
	String m_DiskCacheDir;
	boolean m_DiskCacheEnabled;
	int m_DiskCacheSize;
	int m_MemCacheSize;
	boolean m_clearOldCache;
	boolean m_MemoryCacheEnabled;
	float m_zIndex;
	boolean m_visible;
	public KTileOverlayOptions() {
		super();
		m_tileProvider = null;
		m_DiskCacheDir = null;
		m_DiskCacheEnabled = true;
		// The default disk cache size is 20 * 1024 = 20480 and the memory cache size is 5 * 1024 =
		// 5120, in the unit the diskCacheSize and memCacheSize setters take.
		m_DiskCacheSize = 20 * 1024;
		m_MemCacheSize = 5 * 1024;
		m_clearOldCache = true;
		m_MemoryCacheEnabled = true;
		m_zIndex = 1.0f;
		m_visible = true;
	}
	
	public KTileOverlayOptions(
			KTileOverlayOptions tileOverlayOptions) {
		super();
		// The provider is copied by reference, so both option objects share one provider.
		m_tileProvider = tileOverlayOptions.getTileProvider();
		m_DiskCacheDir = tileOverlayOptions.getDiskCacheDir();
		m_DiskCacheEnabled = tileOverlayOptions.getDiskCacheEnabled();
		m_DiskCacheSize = tileOverlayOptions.getDiskCacheSize();
		m_MemCacheSize = tileOverlayOptions.getMemCacheSize();
		m_MemoryCacheEnabled = tileOverlayOptions.getMemoryCacheEnabled();
		m_zIndex = tileOverlayOptions.getZIndex();
		m_visible = tileOverlayOptions.isVisible();
		m_clearOldCache = tileOverlayOptions.isClearOldCache();
	}

	public KTileOverlayOptions(TileOverlayOptions tileOverlayOptions) {
		super();
		m_tileProvider = tileOverlayOptions.getTileProvider();
		m_DiskCacheDir = tileOverlayOptions.getDiskCacheDir();
		m_DiskCacheEnabled = tileOverlayOptions.getDiskCacheEnabled();
		m_DiskCacheSize = tileOverlayOptions.getDiskCacheSize();
		m_MemCacheSize = tileOverlayOptions.getMemCacheSize();
		// The public type's getter is named getMemCacheEnabled, and its value fills
		// m_MemoryCacheEnabled.
		m_MemoryCacheEnabled = tileOverlayOptions.getMemCacheEnabled();
		m_zIndex = tileOverlayOptions.getZIndex();
		m_visible = tileOverlayOptions.isVisible();
		m_clearOldCache = tileOverlayOptions.isClearOldCache();
	}

	public TileProvider getTileProvider() {
		return m_tileProvider;
	}
	public KTileOverlayOptions tileProvider(TileProvider tileProvider) {
		m_tileProvider = tileProvider;
		return this;
	}
	public String getDiskCacheDir() {
		return m_DiskCacheDir;
	}
	public KTileOverlayOptions diskCacheDir(String path) {
		m_DiskCacheDir = path;
		return this;
	}
	public boolean getDiskCacheEnabled() {
		return m_DiskCacheEnabled;
	}
	public KTileOverlayOptions diskCacheEnabled(boolean enabled) {
		m_DiskCacheEnabled = enabled;
		return this;
	}
	public int getDiskCacheSize() {
		return m_DiskCacheSize;
	}
	public KTileOverlayOptions diskCacheSize(int kiloBytes) {
		m_DiskCacheSize = kiloBytes;
		return this;
	}
	public int getMemCacheSize() {
		return m_MemCacheSize;
	}
	public KTileOverlayOptions memCacheSize(int kiloBytes) {
		m_MemCacheSize = kiloBytes;
		return this;
	}
	public boolean getMemoryCacheEnabled() {
		return m_MemoryCacheEnabled;
	}
	public KTileOverlayOptions memoryCacheEnabled(boolean enabled) {
		m_MemoryCacheEnabled = enabled;
		return this;
	}
	public float getZIndex() {
		return m_zIndex;
	}
	public KTileOverlayOptions zIndex(float zIndex) {
		m_zIndex = zIndex;
		return this;
	}
	public boolean isVisible() {
		return m_visible;
	}
	public KTileOverlayOptions visible(boolean visible) {
		m_visible = visible;
		return this;
	}

	public boolean isClearOldCache() {
		return m_clearOldCache;
	}

	public KTileOverlayOptions setClearOldCache(boolean enable) {
		this.m_clearOldCache = enable;
		return this;
	}

	public void releaseResource() {
		// After this call getTileProvider returns null, and all other settings are left as they
		// are.
		this.m_tileProvider = null;
	}
}
