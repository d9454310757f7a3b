/*
 * FrameLayout host for the map. Its constructors build a KMap, GL surface, info overlay and widget
 * view around one ViewContext, run the engine initializer once, and register a connectivity
 * receiver whose messages update map properties through m_handler. Children are re-added on each
 * attach, GL view first, so overlay and widgets draw above it. The host Activity must forward
 * onCreate, onResume, onPause and onDestroy, which pass on to the map and the GL view.
 */
package com.obnofen.internal.maps;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obnofen.api.maps.MapException;
import com.obnofen.internal.driver.broadcastReceiver.NetWorkMonitorReceiver;
import com.obnofen.internal.driver.view.MapGLSurfaceView;
import com.obnofen.internal.driver.view.ViewContext;
import com.obnofen.internal.maps.model.KMarker;
import com.obnofen.internal.maps.model.KShapeOverlay;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 用于显示地图的组件
 * */
public final class KMapView extends FrameLayout {

	private static final String TAG = "MapView";
	private KMap map;
	private MapGLSurfaceView glSurfaceView;
	private KInfoOverlayView infoOverlayView;
	public KMapWidgetView widgetView;
	private ViewContext viewContext;
	public Context context;
	/**
	 * 
	 * 构建一个KMapView。
	 * 
	 * @param context
	 *            这个 View 运行在context其中，通常是一个 Activity 的引用。
	 */
	public KMapView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 
	 * 从XML中膨胀KMapView
	 * 
	 * @param context
	 *            这个 View 运行在context其中，通常是一个 Activity 的引用。
	 * @param attrs
	 *            AttributeSet
	 */
	public KMapView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	/**
	 * 
	 * 从XML中膨胀KMapView
	 * 
	 * @param context
	 *            这个 View 运行在context其中，通常是一个 Activity 的引用。
	 * @param attrs
	 *            AttributeSet
	 */
	public KMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 得到KMap.
	 * 
	 * @return 将被驱动的KMap实例，未初始化时为null。
	 */
	public KMap getMap() {
		// Returns null until KMapInitializer has finished, even though the map object exists from
		// construction.
		if (KMapInitializer.isIntialized()) {
			return map;
		}
		return null;
	}

	public void setMapRotateCenter(PointF pointF) {
		glSurfaceView.setMapRotateCenter(pointF);
	}

	/**
	 * AttachedToWindow时调用，重建组件的view树
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Clearing the children first keeps addView from throwing IllegalStateException when they
		// are still attached from an earlier attach. The add order sets stacking, with later views
		// on top.
		if (glSurfaceView.getParent() != null) {
			removeAllViews();
		}
		addView(glSurfaceView);
		addView(infoOverlayView);
		addView(widgetView);
	}

	/**
	 * Static defaults, used until a KMapView reads the display metrics in init. All instances
	 * share them, and each instance overwrites them.
	 */
	private static int m_device_w = 800;// 屏幕上横向点数
	private static int m_device_h = 480;// 屏幕上纵向点数
	private static float m_dpi_x = 320;// 横向dpi(像素点密度)
	private static float m_dpi_y = 320;// 纵向dpi(像素点密度)

	public static int getDeviceWidth() {
		return m_device_w;
	}

	public static int getDeviceHeight() {
		return m_device_h;
	}

	public static float getDPIx() {
		return m_dpi_x;
	}

	public static float getDPIy() {
		return m_dpi_y;
	}
	
	/**
	 * Reads the second line of /proc/meminfo, expected to hold "MemFree:", and keeps only its
	 * digits, so "MemFree:   123456 kB" gives 123456 kilobytes. Any failure returns 0, including a
	 * missing label, where substring(-1) throws.
	 */
	public long getFreeMemorySize() {  
		final String dir_path="/proc/meminfo";
        try {  
            FileReader fr=new FileReader(dir_path);  
            BufferedReader br=new BufferedReader(fr,2048);  
            br.readLine();  
            String memoryLine=br.readLine();  
            String subMemoryLine=memoryLine.substring(memoryLine.indexOf("MemFree:"));  
            br.close();  
            return Integer.parseInt(subMemoryLine.replaceAll("\\D+", ""));  
        } catch (IOException e) {  
            e.printStackTrace();  
        }catch (Exception e){  
            e.printStackTrace();  
        }  
          
        return 0;  
      
    }  

	/**
	 * Field initializers, including m_handler, have already run before this method, so the handler
	 * is ready for the receiver. The options get their KUiSettings only after the map exists. The
	 * engine initializer runs before KMapWidgetView is built.
	 */
	private void init(Context context) {
		Log.i(TAG, "isInit");
		this.context = context;

		KMapOptions option = new KMapOptions();
		viewContext = new ViewContext(option);

		map = new KMap(viewContext, this);
		glSurfaceView = new MapGLSurfaceView(context, viewContext, map);
		infoOverlayView = new KInfoOverlayView(context, map, viewContext);
		// An opaque light-gray cover until onMapRefreshFirstTime sets it fully transparent.
		infoOverlayView.setBackgroundColor(Color.argb(255, 246, 246, 246));

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		m_device_w = dm.widthPixels;
		m_device_h = dm.heightPixels;
		m_dpi_x = dm.xdpi;
		m_dpi_y = dm.ydpi;
		try {
			if (!KMapInitializer.isIntialized()) {
				// The 10 is the timeout in seconds. A MapException is only printed, so the view
				// still builds, and getMap returns null while the initializer has not finished.
				KMapInitializer.initialize(context, 10);
			}
		} catch (MapException e) {
			e.printStackTrace();
		}
		widgetView = new KMapWidgetView(context, map);

		option.setUiSettings(map.getUiSettings());

		map.setMapOperatorView(glSurfaceView);

		// 注册网络改变广播
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		netReceiver = new NetWorkMonitorReceiver();
		netReceiver.setM_handler(m_handler);
		// Registered on the application context; onDestroy unregisters it from that same context.
		context.getApplicationContext().registerReceiver(netReceiver,
				intentfilter);
	}

	void addShapeOverlay(KShapeOverlay shapOverlay) {
		glSurfaceView.addShapOverlay(shapOverlay);
	}

	void removeShapeOverlay(KShapeOverlay shapOverlay) {
		glSurfaceView.removeShapeOverlay(shapOverlay);
	}

	void updateShapeOverlay(KShapeOverlay shapOverlay, int attribute) {
		glSurfaceView.updateShapeOverlay(shapOverlay, attribute);
	}

	void updateShapeOverlayBitmap(KShapeOverlay shapOverlay) {
		glSurfaceView.updateShapeOverlayBitmap(shapOverlay);
	}

	void removeShapeOverlayBitmap(KShapeOverlay shapOverlay) {
		glSurfaceView.removeShapeOverlayBitmap(shapOverlay);
	}

	void addInfoOverlay() {
		// Unlike the refresh methods below, this attaches the overlay if it is detached before
		// refreshing it.
		if (infoOverlayView != null && infoOverlayView.getParent() == null) {
			addView(infoOverlayView);
		}
		infoOverlayView.onRefresh();
	}

	/**
	 * This and the next two methods act only while the overlay is attached; calls on a detached
	 * overlay are skipped.
	 */
	public void reFreshInfoOverlay() {
		if (infoOverlayView != null && infoOverlayView.getParent() != null)
			infoOverlayView.onRefresh();
	}

	public void postRefreshInfoOverlay() {
		if (infoOverlayView != null && infoOverlayView.getParent() != null)
			infoOverlayView.onPostRefresh();
	}

	public void refreshInfowindow(KMap.InfoView view) {
		if (infoOverlayView != null && infoOverlayView.getParent() != null)
			infoOverlayView.onInfowindowRefresh(view);
	}

	PointF getSize() {
		return glSurfaceView.getSize();
	}

	int getViewWidth() {
		return glSurfaceView.getViewWidth();
	}

	int getViewHeight() {
		return glSurfaceView.getViewHeight();
	}

	void updateWidget() {
		widgetView.updateWidget();
	}

	void reSortInfoView() {
		infoOverlayView.reSort();
	}
	
	/**
	 * 
	 * 这个方法必须调用。
	 * 
	 * @param savedInstanceState
	 *            未使用
	 */
	public final void onCreate(Bundle savedInstanceState) {
		// savedInstanceState is ignored.
		map.onCreate();
	}

	/**
	 * 这个方法必须调用
	 */
	public final void onResume() {
		// Overlays are put back into the map on each resume, matching their removal in onPause.
		map.onResume();
		map.AddOverlayInMap();
	}

	/**
	 * 这个方法必须调用
	 */
	public final void onPause() {
		// Pending overlay requests on the GL view are dropped along with the overlays.
		map.onPause();
		map.DelOverlayInMap();
		glSurfaceView.clearOverlayReq();
	}

	public final void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * 这个方法必须调用。
	 */
	public final void onDestroy() {
		if (context != null && netReceiver != null) {
			// The receiver is released before it is unregistered.
			netReceiver.Release();
			context.getApplicationContext().unregisterReceiver(netReceiver);
		}
		map.onDestroy();
		widgetView.onDestroy();
		glSurfaceView.clearOverlayReq();
		glSurfaceView.onDestroy();
	}

	public void updateCompass() {
		widgetView.updateCompass();
	}

	/**
	 * 显示3D楼块信息
	 * 
	 * @param show
	 *            true：显示；false：不显示
	 */
	public void showBuildings(boolean show) {
		glSurfaceView.showBuildings(show);
	}

	/**
	 * 显示矢量地图标注
	 * 
	 * @param show
	 */
	public void showMapText(boolean show) {

		glSurfaceView.showMapText(show);
	}

	public void clearTileCache(int overlayId) {
		glSurfaceView.clearTileCache(overlayId);
	}

	public void setMapTextZIndex(float zIndex) {
		glSurfaceView.setMapTextZIndex(zIndex);
	}

	/**
	 * 显示天空背景
	 * 
	 * @param show
	 */
	public void showSkyBackground(boolean show) {

		glSurfaceView.showSkyBackground(show);
	}

	public void refreshInfowindowSubtitude(KMap.InfoView infoview,
			KMarker infowindowSubStitute) {
		// The substitute marker always goes to the GL view, but reaches the overlay only while the
		// overlay is attached.
		glSurfaceView.setInfowindow(infoview, infowindowSubStitute);
		if (infoOverlayView != null && infoOverlayView.getParent() != null) {
			infoOverlayView.setInfowindowSubtitude(infowindowSubStitute);
		}
	}

	NetWorkMonitorReceiver netReceiver = null;

	public static final int WHAT_SERVICE_NUMBER = 1001;
	// 地图的主线程消息处理
	public Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// WHAT_SERVICE_NUMBER messages carry a String in obj, which is passed to
			// map.onMapPropUpdate; other codes are ignored. The Handler is bound to the Looper of
			// the thread constructing the view.
			switch (msg.what) {
			case WHAT_SERVICE_NUMBER:
				map.onMapPropUpdate((String) msg.obj);
				break;
			}
			
			// Returning false lets Handler go on to its own handleMessage.
			return false;
		}
	});

	public void onMapRefreshFirstTime() {
		infoOverlayView.setBackgroundColor(Color.argb(0, 255, 255, 255));
	}
}
