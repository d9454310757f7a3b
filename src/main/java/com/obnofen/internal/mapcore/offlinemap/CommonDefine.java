/*
 * Shared constants for offline map downloads: response codes, loading stages, per-file bundle
 * keys, file suffixes, data kinds and offline data levels.
 */
package com.obnofen.internal.mapcore.offlinemap;

public class CommonDefine {
    public static final String TAG = "CommonDefine";
    public static final int RESPONSE_OK = 200;
    public static final int RESPONSE_ERROR = 300;
    /**
     * Stage codes from waiting through removal; UpdateThread sends LOADING_UPDATE as a message
     * what code.
     */
    public static final int LOADING_WATING = 0;
    public static final int LOADING_START = 1;
    public static final int LOADING_INFO = 2;
    public static final int LOADING_END = 3;
    public static final int LOADING_UNZIP = 4;
    public static final int LOADING_UPDATE = 5;
    public static final int REMOVE_CITY = 6;
    /**
     * Bundle keys for a file's name, progress, state, size and completion.
     */
    public static final String FILE_NAME = "file_name";
    public static final String FILE_DOWNLOAD_SIZE = "download_size";
    public static final String FILE_DOWNLOAD_STATE = "download_state";
    public static final String FILE_SIZE = "file_size";
    public static final String FILE_DOWNLOAD_COMPLETE = "download_complete";
    public static final String FILE_TMP = ".tmp";
    public static final String FILE_KWI = ".KWI";
    public static final String FILE_ZIP = ".zip";
    
    public static final int TYPE_NONE = 0;// 清除数据类型
    /**
     * UpdateThread chooses its city or province native calls and casts by these two values and
     * skips any other type.
     */
    public static final int TYPE_CITY = 1;
    public static final int TYPE_PROVINCE = 2;
    
    public static final String ALLDATA = "ALLDATA";//标识下载全国数据
    public static final int ALLDATA_CODE = 1000;// 全国数据下载状态
    
    public static final int FILETYPE_LEVEL1 = 1;//离线地图等级1数据
    public static final int FILETYPE_LEVEL2 = 2;//离线地图等级2数据
    public static final int FILETYPE_LEVEL3 = 3;//离线地图等级3数据
    
}
