package com.obnofen.api.maps.offlinemap;

/**
 * <p>
 * 离线地图下载状态
 * </p>
 * 
 */
public class OfflineMapStatus {
	/**
	 * <p>
	 * 未开始下载
	 * </p>
	 */
	public static final int NONE = 0;

	/**
	 * <p>
	 * 下载中
	 * </p>
	 */
	public static final int DOWNLOADING = 1;
	/**
	 * <p>
	 * 暂停
	 * </p>
	 */
	public static final int PAUSE = 2;
	/**
	 * <p>
	 * 等待
	 * </p>
	 */
	public static final int WAITING = 3;
	/**
	 * <p>
	 * 已下载完成文件
	 * </p>
	 */
	public static final int DOWNLOADED = 4;

	/**
	 * <p>
	 * 数据初始化
	 * </p>
	 */
	public static final int UNZIPING = 5;

	/**
	 * <p>
	 * 下载完成
	 * </p>
	 */
	public static final int FINISHED = 6;
	/**
	 * <p>
	 * 检查更新成功
	 * </p>
	 */
	public static final int NEW_VERSION = 7;
	/**
	 * <p>
	 * 权限校验异常
	 * </p>
	 */
	public static final int EXCEPTION_AUTH = 8;

	/**
	 * <p>
	 * 网络异常
	 * </p>
	 */
	public static final int EXCEPTION_NETWORK = 9;

	/**
	 * The states are saved with the offline data through MapJni, so these values must not be
	 * renumbered.
	 */
	public static final int EXCEPTION_DATA = 10;
	/**
	 * <p>
	 * SD卡写失败
	 * </p>
	 */
	public static final int EXCEPTION_SDCARD = 11;
}
