/*
 * Performs one-time startup of the map engine for an Activity. It reads the API key and the
 * signing-certificate SHA-1 to register auth info, records screen density and prepares data paths.
 * It then starts and binds an HTTP service, initializes the native core and network status, and
 * starts the real-time traffic thread. A single static instance holds the initialized flag, so
 * once init has finished, later initialize calls return at once. Download requests go through post
 * and stop, which use the bound service when it is connected and otherwise fall back to a local
 * DownloadInvoke.
 */
package com.obnofen.internal.maps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obnofen.api.maps.MapException;
import com.obnofen.internal.driver.base.DataOperator;
import com.obnofen.internal.driver.base.GlobalSettings;
import com.obnofen.internal.driver.base.HttpTool;
import com.obnofen.internal.driver.base.Tools;
import com.obnofen.internal.driver.broadcastReceiver.NetWorkMonitorReceiver;
import com.obnofen.internal.driver.service.DownloadInvoke;
import com.obnofen.internal.driver.service.HttpService;
import com.obnofen.internal.driver.service.IHttpService;
import com.obnofen.internal.mapcore.KHttpData;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.mapcore.MapJni;
import com.obnofen.internal.services.rtic.RTICThread;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class KMapInitializer {
	private final String Tag = "MapInitializer";
	private static final KMapInitializer INSTANCE = new KMapInitializer();
	public static RTICThread rticThread;
	private boolean isInitialized = false;
	private long endTime;
	/**
	 * Pending post requests for the HTTP service; onServiceConnected drains them in FIFO order,
	 * passing each to post.
	 */
	private static final BlockingQueue<KHttpData> post = new LinkedBlockingQueue<KHttpData>();
	/**
	 * Pending close requests; onServiceConnected drains them after all pending posts, passing each
	 * to stop.
	 */
	private static final BlockingQueue<KHttpData> close = new LinkedBlockingQueue<KHttpData>();
	/**
	 * 屏幕密度，初始化时按设备更新。
	 */
	public static float m_dpi;

	/**
	 * Returns the static density set from densityDpi in init; before init it is the float default
	 * 0.
	 */
	public float getDPI() {
		return m_dpi;
	}

	/**
	 * 版本信息
	 */
	public static String strSDKVersion;
	public static String strURL;

	/**
	 * STR_KEY, STR_SHA1 and STR_PACKAGE_NAME are filled by initAuth and stay null if it throws
	 * before assigning them.
	 */
	public static String STR_KEY;
	public static String STR_SHA1;
	public static String STR_PACKAGE_NAME;

	/**
	 * Entry point used by KMapView. It delegates to the singleton, so every caller shares one
	 * initialized flag. The context must be an Activity, because init casts it.
	 */
	static void initialize(Context context, int timeout) throws MapException {
		INSTANCE.init(context, timeout);
	}

	/**
	 * 初始化认证信息
	 */
	void initAuth(Activity _context) {
		// Stays null when any step below throws, which skips registration with MapCore at the end.
		String strAuth = null;
		try {
			ApplicationInfo appInfo = _context.getPackageManager().getApplicationInfo(_context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// With no metadata bundle the key becomes a placeholder message. If the bundle lacks
			// the entry, getString yields null, and String.format writes "null" into the JSON.
			if (null != bundle)
				STR_KEY = bundle.getString("com.obnofen.api.apikey");
			else
				STR_KEY = "com.obnofen.api.apikey not found";

			PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Only the first signing certificate is hashed. The loop below renders its 20-byte
			// digest as upper-case hex pairs.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(packageInfo.signatures[0].toByteArray());

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < publicKey.length; i++) {
				// Masking with 0xFF maps a negative byte into 0..255, so byte -1 gives "FF"
				// instead of "FFFFFFFF". A value below 16, such as 10, gives "A", which the next
				// check pads to "0A".
				String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);

				if (appendString.length() == 1)
					hexString.append("0");
				hexString.append(appendString);
				// Colons go only between pairs, so a 20-byte digest yields 40 hex digits plus 19
				// colons, 59 characters.
				if (i < publicKey.length - 1)
					hexString.append(":");
			}

			STR_SHA1 = hexString.toString();
			STR_PACKAGE_NAME = packageInfo.packageName;

			// Auth JSON with service fixed at 1 and flow at 0, carrying the key, the package name
			// and the certificate fingerprint.
			strAuth = String.format(
					"{\"key\":\"%s\",\"service\":\"%d\",\"user\":{\"type\":\"android\",\"android\":{\"package_name\":\"%s\",\"signature_sha1\":\"%s\"}},\"flow\":%d}",
					STR_KEY, 1, STR_PACKAGE_NAME, STR_SHA1, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (strAuth != null) {// 注册认证信息
			MapCore.setAuthInfo(strAuth);
		}
	}

	/**
	 * Maps current connectivity to NetWorkMonitorReceiver.NetType and a MapCore code: 0 for no
	 * network, 1 for Wi-Fi, 2 for mobile.
	 */
	private void setNetworkStatus(Context context) {
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 无移动网络或无WiFi的设备上对应的NetworkInfo为null
		boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
		boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
		if (!mobConnected && !wifiConnected) {
			NetWorkMonitorReceiver.NetType = NetWorkMonitorReceiver.NET_TYPE.no_net;
			MapCore.setNetworkStatus(0);
		} else {
			// When Wi-Fi and mobile are both connected, both branches run and the mobile block
			// runs second, so the final state is mobile with code 2.
			if (wifiConnected) {
				NetWorkMonitorReceiver.NetType = NetWorkMonitorReceiver.NET_TYPE.wifi;
				Log.i("NetWorkMonitorService", "yes net is wifi ");
				MapCore.setNetworkStatus(1);
			}

			if (mobConnected) {
				NetWorkMonitorReceiver.NetType = NetWorkMonitorReceiver.NET_TYPE.mobile;
				Log.i("NetWorkMonitorService", "yes net is mobile ");
				MapCore.setNetworkStatus(2);
			}
		}
	}

	/**
	 * isInitialized is set only as the last step. A MapException or any other throw leaves it
	 * false, so a later call runs every step again.
	 */
	private void init(Context context, int timeout) throws MapException {
		// 1. 检查是否已经初始化
		if (isInitialized == true) {
			return;
		}
		
		// A null context returns silently, without setting the flag or throwing.
		if (context == null) {
			return;
		}

		// 2. 获取屏幕DPI信息
		DisplayMetrics dm_osm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm_osm);

		// 开放平台初始化
		initAuth((Activity) context);
		// Density comes from the metrics filled just above. The cast of context to Activity there
		// throws ClassCastException for any other Context type.
		m_dpi = dm_osm.densityDpi;

		// 初始化dpi
		MapCore.SetDPI(dm_osm.densityDpi);
		// 3. 本地配置信息
		GlobalSettings globalSetting = GlobalSettings.getInstance();
		globalSetting.init(context);

		// 4. 计算针对需要等待的结算时间
		endTime = System.currentTimeMillis() + timeout * 1000;

		// 5. 地图数据路径
		Tools tool = new Tools(context);
		String path = tool.getAppDataPath();
		// A null path means no writable data directory. Init stops with MapException before the
		// service is started.
		if (path == null) {
			Log.e(TAG, "Data path unavailable");
			throw new MapException("不可写入异常");
		}
		Log.i(Tag, "MapInitializer() path = " + path);

		// 6. 配置信息
		String fileDir = path;
		Log.i(Tag, "MapInitializer() MapCore.initialize before");
		
		/**
		 * 启动http service
		 *   绑定和连接service
		 * */
		Intent intent = new Intent(context, HttpService.class);
		// Starting the service, then binding it through the application context, ties both to the
		// application rather than the Activity. The binding result arrives later through con.
		context.getApplicationContext().startService(intent);
		Intent intent_bind = new Intent(context, HttpService.class);
		context.getApplicationContext().bindService(intent_bind, con, Context.BIND_AUTO_CREATE);
		
		// Until onServiceConnected sets i_service, post and stop route requests to this object.
		downloadInvoke = new DownloadInvoke();


		DataOperator.initialize(context);

		int ret = 0;
		// MapCore.initialize returns 0 on success; any other value aborts init with MapException.
		ret = MapCore.initialize(DataOperator.getFileDir(), fileDir + "map", fileDir);
		if (ret != 0) {
			Log.e("KMapInitalizer", "MapEngine initialize failure!");
			throw new MapException("未知的错误");
		}

		setNetworkStatus(context);

		// The native config directory is the files directory plus CONFIG_FLODER, e.g.
		// ".../files/tminavi/config".
		MapJni.init(context.getFilesDir().getAbsolutePath() + CONFIG_FLODER);
		// 开放平台 获取SDK 版本号 和 联网URL
		strSDKVersion = MapCore.getSDKVersion();
		strURL = MapJni.getOfflineURL(new byte[10]); 

		StartRTIC(true);

		HttpTool.isHttpsInitialized();

		isInitialized = true;
		Log.i("KMapInitalizer", "MapEngine initialize success!");
	}

	/**
	 * RTICThread is a singleton. start is called only when the thread is not alive, because
	 * Thread.start on a running thread throws IllegalThreadStateException.
	 */
	private void StartRTIC(boolean bUse) {
		rticThread = RTICThread.GetInstance();
		rticThread.SetRTICUse(bUse);
		if (!rticThread.isAlive()) {
			rticThread.start();
		}
	}

	/**
	 * 获取单例对象
	 * 
	 * @return 返回MapInitializer单例对象
	 */
	public static KMapInitializer getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化成功的标志
	 * 
	 * @return 是否成功
	 */
	public static boolean isIntialized() {
		return INSTANCE.isInitialized;
	}

	/**
	 * 下载队列
	 * i_service
	 */
	private IHttpService i_service;
	private DownloadInvoke downloadInvoke;
	/**
	 * Android calls these on the main thread when the bind completes or the service goes away. A
	 * disconnect clears i_service, so post and stop revert to downloadInvoke.
	 */
	private ServiceConnection con = new ServiceConnection() {

		/**
		 * 与服务断开连接时的操作
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			i_service = null;
		}

		/**
		 * 获取服务对象时的操作
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			i_service = IHttpService.Stub.asInterface(service);
			Log.i("HttpService","onServiceConnected i_service" + i_service);
			// Queued posts are replayed before queued closes, and each one now reaches the service
			// through post or stop.
			while(!post.isEmpty()){
				KHttpData data = post.poll();
				post(data);
			}
			while(!close.isEmpty()){
				KHttpData data = close.poll();
				stop(data);
			}
		}
	};

	/**
	 * Sends the request to the bound service. If the service is not bound, or the remote call
	 * throws RemoteException, the request runs locally through downloadInvoke. Nothing happens if
	 * downloadInvoke is also null, as it is before init.
	 */
	public void post(KHttpData data){
		if (i_service != null) {
			try {
				i_service.post(data);
			} catch (RemoteException e) {
				Log.e("download","i_service.post error");
				if(downloadInvoke != null){
					downloadInvoke.invoke(data);
				}
				e.printStackTrace();
			}
		}else{
			if(downloadInvoke != null){
				downloadInvoke.invoke(data);
			}
		}
	}

	/**
	 * Mirrors post for cancellation: it tries the service's close first and uses the local
	 * colseTask when unbound or on RemoteException.
	 */
	public void stop(KHttpData data){
		if(i_service != null){
			try {
				i_service.close(data);
			} catch (RemoteException e) {
				Log.e("download","i_service.close error");
				if(downloadInvoke != null){
					downloadInvoke.colseTask(data);
				}
				e.printStackTrace();
			}
		}else{
			if(downloadInvoke != null){
				downloadInvoke.colseTask(data);
			}
		}
	}

	private static final String TAG = "KMapInitalizer";
	// 缓冲区大小
	public static final int DOWNLOAD_BUFFER = 1024 * 1024;
	public static final int CITYLISTDAT = 100;
	/**
	 * Appended to the getFilesDir path in init; the leading slash supplies the separator.
	 */
	public static final String CONFIG_FLODER = "/tminavi/config";

}
