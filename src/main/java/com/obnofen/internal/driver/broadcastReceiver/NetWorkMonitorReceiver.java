/*
 * Reacts to each broadcast by checking mobile and Wi-Fi connectivity and recording the result in
 * the static NetType. Once the map is initialized, it pushes a status code to MapCore: 0 for none,
 * 1 for Wi-Fi, 2 for mobile. The first broadcast after initialization starts one UpdateThread with
 * the handler set by setM_handler. That handler must therefore be set before then. Release stops
 * the thread, and a later broadcast starts a new one.
 */
package com.obnofen.internal.driver.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.mapcore.offlinemap.UpdateThread;
import com.obnofen.internal.maps.KMapInitializer;

public class NetWorkMonitorReceiver extends BroadcastReceiver {
	public static String TAG = NetWorkMonitorReceiver.class.getName();	
	 public static enum NET_TYPE{
		 no_net,
		 wifi,
		 mobile,
	 }
	 
	 /**
	  * Static, so it is shared by every receiver instance and readable without one.
	  */
	 public static NET_TYPE NetType = NET_TYPE.no_net;
	 /**
	  * Created lazily in onReceive; at most one runs per receiver until Release clears it.
	  */
	 UpdateThread mUpdateThread = null;
	private Handler m_handler;

	public Handler getM_handler() {
		return m_handler;
	}

	public void setM_handler(Handler m_handler) {
		this.m_handler = m_handler;
	}
	
	public void Release()
	{
		if (mUpdateThread != null)
		{
			mUpdateThread.Release();
			mUpdateThread = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "KMapView registerReceiver onReceive " + intent.getAction());
		// 判断是否连接了网络，有两种连接方式，彩信接入点连接与WIFI接入点连接
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 设备可能没有某种网络，此时对应的NetworkInfo为null
		boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
		boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
		// Broadcasts arriving before initialization update NetType only and do not start the
		// thread.
		if(KMapInitializer.isIntialized())
		{
			// 首次收到广播时启动更新线程
			if (mUpdateThread == null) {
				mUpdateThread = new UpdateThread(m_handler, null);
				mUpdateThread.start();
			}		
		}
		if (!mobConnected && !wifiConnected) {
			NetType = NET_TYPE.no_net;
			if(KMapInitializer.isIntialized())
			{
				MapCore.setNetworkStatus(0);
			}
		} else if (wifiConnected) {
			NetType = NET_TYPE.wifi;
			Log.i(TAG, "wifNetInfo connection!");
			if(KMapInitializer.isIntialized())
			{
				MapCore.setNetworkStatus(1);
			}
		} else if (mobConnected) {
			 NetType = NET_TYPE.mobile;
			 Log.i(TAG, "mobNetInfo connection!");
			if(KMapInitializer.isIntialized())
			{
				MapCore.setNetworkStatus(2);
			}
		}
	}
}
