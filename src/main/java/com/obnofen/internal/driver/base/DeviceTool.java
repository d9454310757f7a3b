package com.obnofen.internal.driver.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.obnofen.internal.driver.broadcastReceiver.NetWorkMonitorReceiver;

/**
 * 请求头User-NetType、User-Imei、User-Imsi的取值
 */
public class DeviceTool {

    public static String GetNetworkType() {
        return NetWorkMonitorReceiver.NetType.name();
    }

    public static String getIMEI() {
        TelephonyManager tm = getTelephonyManager();
        try {
            return tm == null ? "" : notNull(tm.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMSI() {
        TelephonyManager tm = getTelephonyManager();
        try {
            return tm == null ? "" : notNull(tm.getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 应用没有READ_PHONE_STATE权限时返回null
     */
    private static TelephonyManager getTelephonyManager() {
        Context context = GlobalSettings.getInstance().getContext();
        if (context == null || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String notNull(String value) {
        return value == null ? "" : value;
    }
}
