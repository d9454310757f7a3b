/*
 * Wraps the native map cache settings behind a single, eagerly created instance: enabling,
 * internal or external storage, size limit, clearing, and usage figures. Each getter queries
 * MapCore and overwrites its field with the answer. setEnabled and requestUseExternalStorage
 * update their field only when the native call returns 0.
 */
package com.obnofen.internal.maps;

import com.obnofen.internal.driver.base.GlobalSettings;
import com.obnofen.internal.driver.base.Tools;
import com.obnofen.internal.mapcore.KInt;
import com.obnofen.internal.mapcore.Lg;
import com.obnofen.internal.mapcore.MapCore;

public class KMapCache {
    /**
     * 缓存空间提示
     */
    public enum StorageUsageHint {
        NONE, // 正常
        SHORTAGE, // 空间不足
        SYSTEM_ERROR; // 系统错误，即缓存无法正常工作
    };

    public static KMapCache getInstance() {
        return INSTANCE;
    }

    private static final KMapCache INSTANCE = new KMapCache();

    /**
     * 开启/关闭缓存
     */
    public void setEnabled(boolean enabled) {
        // A return of 0 means success; on any other code isEnable keeps its previous value.
        int i_return = MapCore.SetEnableCache(enabled);
        Lg.e("MapCache", "setEnabled:" + i_return);

        if (i_return == 0) {
            isEnable = enabled;
        }

    }

    /**
     * 是否开启了缓存
     */
    public boolean isEnabled() {
        // Reads the flag from the native side on every call and overwrites the cached field.
        boolean enable = MapCore.GetEnableCache();
        Lg.e("MapCache", "isEnabled:" + enable);

        isEnable = enable;

        return isEnable;
    }

    public boolean requestUseExternalStorage(boolean useExternalStorage) {
        // Storage type passed to the native call: 0 for internal storage, changed to 1 for
        // external.
        KInt k_type = new KInt(0);
        String s_path;
        // Starts non-zero, so a missing SD card or a null path leaves the setting unchanged and
        // the method returns false.
        int i_return = 1;

        boolean b_responce = false;

        if (useExternalStorage) {
            if (Tools.ExistSDCard() == true) {
                k_type.PutVal(1);
                s_path = Tools.getExternalStorageDirectory(CACHE_PATH_EXTERNAL);
                if (s_path != null) {
                    i_return = MapCore.SetCachePath(s_path, k_type);
                    Lg.e("MapCache", "SetCachePathExternal:" + i_return);
                }
                if (i_return == 0) {
                    isUseExternal = true;
                }
            }
        } else {
            s_path = Tools.getInternalStorageDirectory(GlobalSettings.getInstance()
                    .getContext(), CACHE_PATH_INTERNAL);

            if (s_path != null) {
                i_return = MapCore.SetCachePath(s_path, k_type);
                Lg.e("MapCache", "SetCachePathInternal:" + i_return);
            }

            if (i_return == 0) {
                isUseExternal = false;
            }
        }

        if (i_return == 0) {
            b_responce = true;
        }
        return b_responce;
    }

    public boolean isUseExternalStorage() {
        KInt k_type = new KInt(0);
        // A native storage type of 1 means external; any other value counts as internal.
        MapCore.GetStorageType(k_type);

        if (k_type.IntVal() == 1) {
            isUseExternal = true;
        } else {
            isUseExternal = false;
        }

        return isUseExternal;
    }

    public void setMaxSize(long maxSize) {
        // Converts megabytes to bytes, so 100 gives 104857600; the int cast keeps the result in
        // range only for values up to 2047.
        MapCore.SetMaxSize((int) (maxSize * 1024 * 1024));
    }

    public long getMaxSize() {
        KInt k_size = new KInt(0);
        MapCore.GetMaxSize(k_size);

        // Converts bytes back to whole megabytes by integer division, so 157286400 gives 150 and
        // any partial megabyte is dropped.
        maxSize = k_size.LongVal() / 1024 / 1024;

        return maxSize;
    }

    /**
     * 清理缓存
     */
    public void clear() {
        MapCore.ClearCache();
    }

    /**
     * 当前缓存大小 字节
     */
    public long getTotalSize() {
        KInt k_size = new KInt(0);
        MapCore.GetCurCacheSize(k_size);

        totalSize = k_size.LongVal();

        return totalSize;
    }

    public StorageUsageHint getStorageUsageHint() {
        KInt k_hint = new KInt(0);
        MapCore.GetCacheStorageUsageHint(k_hint);

        StorageUsageHint i_result = StorageUsageHint.NONE;
        // Native codes 0, 1 and 2 map to the three hints; any other code falls back to NONE.
        switch (k_hint.IntVal()) {
            case 0:
                i_result = StorageUsageHint.NONE;
                break;
            case 1:
                i_result = StorageUsageHint.SHORTAGE;
                break;
            case 2:
                i_result = StorageUsageHint.SYSTEM_ERROR;
                break;

            default:
                break;
        }

        return i_result;
    }

    /**
     * Holds the last value read from, or accepted by, the native side; isEnabled refreshes it on
     * every call.
     */
    private boolean isEnable = true;
    private boolean isUseExternal = false;
    private long maxSize;
    private long totalSize;

    /**
     * Both storage kinds use the same subdirectory name, each under its own root.
     */
    private static final String CACHE_PATH_INTERNAL = "/tminavi/";
    private static final String CACHE_PATH_EXTERNAL = "/tminavi/";
}
