/*
 * Keeps process-wide Android state in one eagerly created instance. init stores the context,
 * screen metrics, a fixed pool of 20 worker threads and a Handler that dispatches three message
 * codes. MESSAGE_REFRESH forwards GL_REFRESH_MAP to MapGestureManager's static handler when that
 * handler is set. MESSAGE_NETWORK and MESSAGE_NETWORK_CLOSE pass a KHttpData payload to
 * KMapInitializer's post or stop. The getters return null or zero until init has run with a
 * non-null context.
 */
package com.obnofen.internal.driver.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obnofen.internal.driver.gesture.MapGestureManager;
import com.obnofen.internal.mapcore.KHttpData;
import com.obnofen.internal.maps.KMapInitializer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GlobalSettings {
	private static final String TAG = "GlobalSettings";
	private static final GlobalSettings INSTANCE = new GlobalSettings();
	private Context context;
	private Context applicationContext;
	private Handler mainThreadHandler;
	private ExecutorService threadPool;
	private float density;
	private float densityDpi;
	private int screenWidth;
	private int screenHeight;
	public static final int MESSAGE_REFRESH= 30001;
	public static final int MESSAGE_NETWORK = 30002;
	public static final int MESSAGE_NETWORK_CLOSE = 30003;
	public static GlobalSettings getInstance() {
		return INSTANCE;
	}

	/**
	 * A null context leaves every field unset; a later call overwrites every field, including a
	 * new handler and a new pool.
	 */
	public void init(Context context) {
		if (context == null) {
			return;
		}
		this.context = context;
		applicationContext = context.getApplicationContext();
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		density = metric.density;
		// Averages the physical horizontal and vertical dpi; for example, xdpi 400 and ydpi 420
		// give 410.
		densityDpi = (metric.xdpi + metric.ydpi) / 2.0f;
		// The no-argument Handler binds to the calling thread's Looper, so init must run on a
		// thread that has one, normally the main thread.
		mainThreadHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MESSAGE_REFRESH://刷新
					if(MapGestureManager.s_handler!=null){
						MapGestureManager.s_handler.sendEmptyMessage(MapGestureManager.GL_REFRESH_MAP);
					}
					break;
				case MESSAGE_NETWORK:
					// A message whose obj is null or not a KHttpData is ignored.
					if(msg.obj!=null&&(msg.obj instanceof KHttpData)){						
						KHttpData data=(KHttpData)msg.obj;
						Log.i("download", "type="+(data.m_data_type)+"GlobalSettings .MESSAGE_NETWORK="+data.m_str_url);
						KMapInitializer.getInstance().post(data);
					}
					break;
				case MESSAGE_NETWORK_CLOSE:
					if(msg.obj!=null&&(msg.obj instanceof KHttpData)){
						KHttpData data=(KHttpData)msg.obj;
						Log.e("download", "GlobalSettings mainThreadHandler.MESSAGE_NETWORK_CLOSE="+data.m_str_url);
						KMapInitializer.getInstance().stop(data);
					}
					break;
				default:
					break;
				}
			}
		};
		threadPool = Executors.newFixedThreadPool(20);
		// The size is captured only in init, so it does not follow later rotations.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Any orientation other than landscape, including undefined, is reported as portrait.
	 */
	public int getScreenOrientation(){
		if(context.getResources().getConfiguration().orientation==
				Configuration.ORIENTATION_LANDSCAPE){
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		else if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			return Configuration.ORIENTATION_PORTRAIT;
		}
		return Configuration.ORIENTATION_PORTRAIT;
	}

	public Handler getMainThreadHandler() {
		return mainThreadHandler;
	}

	public ExecutorService getWorkThreadPool() {
		return threadPool;
	}

	public Context getContext() {
		if(context == null){
			return null;
		}
		return context;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public float getDensity() {
		return density;
	}

	public float getDensityDpi() {
		return densityDpi;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}
}
