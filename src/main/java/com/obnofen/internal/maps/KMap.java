/*
 * Ties a map view, its GL surface and the native map core into one object that apps drive. It
 * stores listeners, forwards gestures and overlay events to them, and keeps the camera and overlay
 * bookkeeping. Shapes live in shapeOverlays and each marker gets an InfoView in infoViewList.
 * Overlays report edits by id through two listener objects, which look the item up and pass the
 * change to mapView. Camera moves go to the GL surface, are stored in mCurMapStatus while in the
 * background and replayed by resetMapStatus, or are queued while an animation runs and merged when
 * it ends.
 */
package com.obnofen.internal.maps;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.api.maps.model.BitmapDescriptorFactory;
import com.obnofen.api.maps.model.MyTrafficStyle;
import com.obnofen.internal.driver.base.DataOperator;
import com.obnofen.internal.driver.base.GlobalSettings;
import com.obnofen.internal.driver.gesture.MapGestureListener;
import com.obnofen.internal.driver.view.MapGLSurfaceView;
import com.obnofen.internal.driver.view.MapParams;
import com.obnofen.internal.driver.view.ViewContext;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.maps.model.KArc;
import com.obnofen.internal.maps.model.KArcOptions;
import com.obnofen.internal.maps.model.KCameraPosition;
import com.obnofen.internal.maps.model.KCircle;
import com.obnofen.internal.maps.model.KCircleOptions;
import com.obnofen.internal.maps.model.KDefaultInfoWindowView;
import com.obnofen.internal.maps.model.KGroundOverlay;
import com.obnofen.internal.maps.model.KGroundOverlayOptions;
import com.obnofen.internal.maps.model.KInfoOverlay;
import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KMarker;
import com.obnofen.internal.maps.model.KMarkerListener;
import com.obnofen.internal.maps.model.KMarkerOptions;
import com.obnofen.internal.maps.model.KNavigateArrow;
import com.obnofen.internal.maps.model.KNavigateArrowOptions;
import com.obnofen.internal.maps.model.KOverlay;
import com.obnofen.internal.maps.model.KOverlayListener;
import com.obnofen.internal.maps.model.KOverlayPoints;
import com.obnofen.internal.maps.model.KOverlayPointsOptions;
import com.obnofen.internal.maps.model.KPoi;
import com.obnofen.internal.maps.model.KPolygon;
import com.obnofen.internal.maps.model.KPolygonOptions;
import com.obnofen.internal.maps.model.KPolyline;
import com.obnofen.internal.maps.model.KPolylineOptions;
import com.obnofen.internal.maps.model.KShapeOverlay;
import com.obnofen.internal.maps.model.KTileOverlay;
import com.obnofen.internal.maps.model.KTileOverlayOptions;
import com.obnofen.internal.maps.model.MyLocationStyle;
import com.obnofen.internal.services.rtic.RTICThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives gesture and location-source callbacks. onPause and onResume toggle m_bBackground, which
 * decides whether camera changes reach the GL surface or are only stored.
 */
public class KMap implements MapGestureListener, KLocationSource.OnLocationChangedListener {
	/**
	 * Map type codes stored in mCurMapStatus.m_MapType and passed unchanged to
	 * mapGLSurfaceView.setMapType.
	 */
	public static final int MAP_TYPE_NORMAL = 0;
	public static final int MAP_TYPE_NIGHT = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TRAFFIC = 3;
	public static final int MAP_TYPE_NAVI = 4;
	
	private static final String TAG = "Map";
	/**
	 * The owning KMapView; most visual updates, overlay adds and removals, and widget messages are
	 * delegated to it.
	 */
	public KMapView mapView;

	/**
	 * Shared instance from KProjection.getInstance(), used for every screen-to-LatLng conversion
	 * here, including the drop animation, hit rects and click dispatch.
	 */
	private KProjection projection;
	private OnMapClickListener m_mapClickListener; // 地图点击事件监听器
	private OnMapLoadedListener m_mapLoadedListener; // 地图加载完成事件监听器
	private OnMapPropUpdateListener m_mapPropUpdateListener; // 地图数据单元升级事件监听器
	private OnMapLongClickListener m_mapLongClickListener; // 地图长按事件监听器
	private OnPOIClickListener m_mapPOIClickListener; // 地图POI点击事件监听器

	/**
	 * The click and drag listeners below are package-visible fields read by the onShapeOverlay*
	 * and onMarker* dispatchers; a null listener means that event is ignored.
	 */
	OnArcClickListener m_mapArcClickListener; // 圆弧点击事件监听器
	OnArcDragListener m_mapArcDragListener; // 圆弧拖动事件监听器
	OnCircleClickListener m_mapCircleClickListener; // 圆点击事件监听器
	OnCircleDragListener m_mapCircleDragListener; // 圆拖动事件监听器
	OnPolylineClickListener m_mapPolylineClickListener; // 线点击事件监听器
	OnPolylineDragListener m_mapPolylineDragListener; // 线拖动事件监听器
	OnPolygonClickListener m_mapPolygonClickListener; // 面点击事件监听器
	OnPolygonDragListener m_mapPolygonDragListener; // 面拖动事件监听器
	OnGroundOverlayClickListener m_mapGroundOverlayClickListener; // 图片点击事件监听器
	OnGroundOverlayDragListener m_mapGroundOverlayDragListener; // 图片拖动事件监听器
	OnMarkerClickListener m_markerClickListener; // Marker点击事件监听器
	OnMarkerDragListener m_markerDragListener; // Marker拖动事件监听器
	OnInfoWindowClickListener m_infoWindowClickListener; // infowindow点击事件监听器
	private OnCameraChangeListener m_cameraChangeListener; // camera变化事件监听器
	private OnMapTouchListener m_mapTouchListener; // 地图touch事件监听器

	/**
	 * Camera state refreshed by isMapChanged; animateCamera uses it as the animation start and for
	 * its per-field change tests.
	 */
	private KCameraPosition cameraPosition; // camera位置信息
	private InfoWindowAdapter m_infoWindowAdapter; // infowindow处理适配器

	private OnMyLocationChangeListener myLocationChangeListener = null; // location位置变化事件监听器

	/**
	 * Interpolates tilt, zoom, latitude and longitude linearly, but turns the bearing the short
	 * way round: when the two bearings differ by more than 180, 360 is added to the smaller one
	 * before the difference is taken. Results are not wrapped back into 0..360.
	 */
	class CameraEvaluator implements TypeEvaluator<KCameraPosition> {
		@SuppressLint("NewApi")
		@Override
		public KCameraPosition evaluate(float fraction,
				KCameraPosition start, KCameraPosition end) {
			KCameraPosition position = new KCameraPosition();

			float temp1 = end.bearing;
			float temp2 = start.bearing;

			// From 350 to 10 the step is 370 - 350 = 20, so fraction 0.5 gives 360 and fraction 1
			// gives 370; from 10 to 350 the step is 350 - 370 = -20, ending at -10.
			if (start.bearing > end.bearing) {
				float delta = start.bearing - end.bearing;

				if (delta > 180) {
					temp1 = end.bearing + 360;
				}
			} else if (end.bearing > start.bearing) {
				float delta = end.bearing - start.bearing;

				if (delta > 180) {
					temp2 = start.bearing + 360;
				}
			}

			position.bearing = start.bearing
					+ (fraction * (temp1 - temp2));
			position.tilt = start.tilt + (fraction * (end.tilt - start.tilt));
			position.zoom = start.zoom + (fraction * (end.zoom - start.zoom));

			// pos is a new object built from start.target, and only pos has its coordinates set,
			// so nothing is written into start.target.
			KLatLng pos = new KLatLng(start.target);

			pos.setLatitude(start.target.latitude + (fraction * (end.target.latitude - start.target.latitude)));
			pos.setLongitude(start.target.longitude + (fraction* (end.target.longitude - start.target.longitude)));

			position.target = pos;

			return position;
		}
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMapClickListener {
		void onMapClick(KLatLng point);
	}

	/**
	 * onMapLoaded is reached through onMapLoaded() after the first MAP_SURFACE_CHANGE message.
	 */
	public interface OnMapLoadedListener {
		void onMapLoaded();
		void onMapLoadFailure();
	}

	public interface OnMapPropUpdateListener {
		void onMapVersionUpdate(String version);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(KLatLng point);
	}

	public interface OnCircleClickListener {
		void onCircleClick(KCircle circle, KLatLng pt);
	}

	public interface OnCircleDragListener {
		void onCircleDragStart(KCircle circle, KLatLng pt);
		void onCircleDrag(KCircle circle, KLatLng pt);
		void onCircleDragEnd(KCircle circle, KLatLng pt);
	}

	public interface OnArcClickListener {
		void onArcClick(KArc arc, KLatLng pt);
	}

	public interface OnArcDragListener {
		void onArcDragStart(KArc arc, KLatLng pt);
		void onArcDrag(KArc arc, KLatLng pt);
		void onArcDragEnd(KArc arc, KLatLng pt);
	}

	public interface OnPolylineClickListener {
		void onPolylineClick(KPolyline polyline, KLatLng pt);
	}

	public interface OnPolylineDragListener {
		void onPolylineDragStart(KPolyline polyline, KLatLng pt);
		void onPolylineDrag(KPolyline polyline, KLatLng pt);
		void onPolylineDragEnd(KPolyline polyline, KLatLng pt);
	}

	public interface OnPolygonClickListener {
		void onPolygonClick(KPolygon polygon, KLatLng pt);
	}

	public interface OnPolygonDragListener {
		void onPolygonDragStart(KPolygon polygon, KLatLng pt);
		void onPolygonDrag(KPolygon polygon, KLatLng pt);
		void onPolygonDragEnd(KPolygon polygon, KLatLng pt);
	}

	public interface OnGroundOverlayClickListener {
		void onGroundOverlayClick(KGroundOverlay overlay, KLatLng pt);
	}

	public interface OnGroundOverlayDragListener {
		void onGroundOverlayDragStart(KGroundOverlay overlay, KLatLng pt);
		void onGroundOverlayDrag(KGroundOverlay overlay, KLatLng pt);
		void onGroundOverlayDragEnd(KGroundOverlay overlay, KLatLng pt);
	}

	/**
	 * The boolean this returns is not read by onMarkerClick(KMarker) below.
	 */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(KMarker mMarker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(KMarker mMarker);
		void onMarkerDragStart(KMarker mMarker);
		void onMarkerDragEnd(KMarker mMarker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(KMarker mMarker);
	}

	public interface OnPOIClickListener {
		void onPOIClick(KPoi poi);
	}

	/**
	 * onCameraChange fires on each animation frame and on each refresh that moved the map;
	 * onCameraChangeFinish only fires when a gesture ends, when a moveCamera settles, or when an
	 * animation ends with nothing queued.
	 */
	public interface OnCameraChangeListener {
		void onCameraChange(KCameraPosition position);
		void onCameraChangeFinish(KCameraPosition position);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	/**
	 * 实现InfoWindowAdapter接口进行自定义info window
	 * 
	 * 可定制Info Window的整体View或者内容View，使用定制的View显示
	 * 
	 */
	public interface InfoWindowAdapter {
		/**
		 * 返回自定义Info Window View
		 * 
		 * 如果为null，显示默认样式；否则使用该方法返回的View在地图上显示
		 */
		View getInfoWindow(KMarker marker);

		/**
		 * 返回自定义Info Contents View
		 * 
		 * 当getInfoWindow(KMarker marker)方法返回null时调用，为null则显示默认样式
		 */
		View getInfoContents(KMarker marker);
	}

	/**
	 * Location display modes; setMyLocationType passes the int straight to the widget view's
	 * handler.
	 */
	public static final int LOCATION_TYPE_LOCATE = 1;
	public static final int LOCATION_TYPE_MAP_FOLLOW = 2;
	public static final int LOCATION_TYPE_MAP_ROTATE = 3;

	/**
	 * The first Location received is kept as this very object; later fixes only copy latitude and
	 * longitude into it.
	 */
	private Location m_location = null; // 当前的loaction位置信息
	private KLocationSource m_locationSource = null; // 当前的locationSource
	private boolean m_bLocationSourceEnable = false; // 当前locationSource状态

	/**
	 * Non-marker overlays. addShapeOverlays keeps entries in KShapeOverlay's own ordering, while
	 * arrows, tile overlays and point sets are appended unsorted.
	 */
	private CopyOnWriteArrayList<KShapeOverlay> shapeOverlays = new CopyOnWriteArrayList<KShapeOverlay>(); // 矢量图层对象管理列表
	/**
	 * Ordinary marker at z-index 100 whose icon is a bitmap of the open GPS marker's info window.
	 * It is created on the first MAP_ADD_INFOWINDOW, then reused, and hidden when the window
	 * closes.
	 */
	private KMarker m_infowindowSubstitute = null; // 当前infowindow替代图层对象
	private InfoView m_infoViewWithwindow = null; // 当前显示infowindow对象
	private BitmapDescriptor m_infowindowDescriptor = null; // 当前infowindow图片对象
	/**
	 * One InfoView per marker, kept in InfoView.compareTo order by resortInfoView. Most changes to
	 * it lock on the list itself.
	 */
	private CopyOnWriteArrayList<InfoView> infoViewList = new CopyOnWriteArrayList<InfoView>(); // 信息图层对象管理列表

	/**
	 * Per-marker FrameLayout that hosts the marker's info window view, runs its drop animation and
	 * icon-frame timer, and computes the marker's and the window's screen rectangles for placement
	 * and hit tests. Its marker field is null after releaseResource.
	 */
	@SuppressLint("NewApi")
	public class InfoView extends FrameLayout implements Comparable<InfoView> {
		public View infoView = null; // infowindow对应view
		public KMarker marker;  // 信息图层岁对应的KMarker对象，一个InfoView对应一个KMarker，一一对应

		/**
		 * Created in changeMarkerIcon only when the marker has more than one icon, and cancelled
		 * before a new one replaces it.
		 */
		private Timer m_iconAnimatorTimer = null; // icon动画播放定时器
		private MarkerTask m_iconAnimatorTask = null; // icon动画定时器任务

		ValueAnimator m_animateDrop = null; // Marker icon掉落动画对象

		/**
		 * Z-indexes closer together than this compare as equal in compareTo.
		 */
		private static final float FLOAT_ACCURACY = 0.000001f; // 相同浮点数误差

		// 释放资源
		void releaseResource() {
			// Order matters: marker must already be null when stopAnimateDrop runs below.
			// hideInfoWindow also removes the hosted window view.
			marker = null;
			hideInfoWindow();

			if (m_iconAnimatorTimer != null) {
				m_iconAnimatorTimer.cancel();
				m_iconAnimatorTimer = null;
			}
			m_iconAnimatorTask = null;
			stopAnimateDrop();
		}

		public InfoView(Context context) {
			super(context);
		}

		/**
		 * Wrap-content layout; when a window is shown, recalcPos later rewrites the left and top
		 * margins.
		 */
		InfoView(Context context, KMarker marker) {
			super(context);
			this.marker = marker;

			LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.bottomMargin = -2000;
			layoutParams.rightMargin = -1000;

			setLayoutParams(layoutParams);
		}

		// 播放icon掉落动画
		@SuppressLint("NewApi")
		void playAnimatesDrop(KMarker marker) {
			final boolean bGps = marker.getMarkerOptions().isGps();
			final KLatLng bakLatLng = marker.getPosition();
			final KLatLng start; // 动画起始位置
			if (bGps) {
				Point point = projection.toScreenLocation(bakLatLng);
				// The start point is projected once, so a camera move during the drop does not
				// change where the drop began.
				start = projection.fromScreenLocation(new Point(point.x, 0));
			} else {
				start = null;
			}
			final Point bakPoint = new Point(marker.getMarkerOptions().getX(), marker
					.getMarkerOptions().getY());
			m_animateDrop = ValueAnimator.ofFloat(0.0F, 1.0F);
			m_animateDrop.setDuration(500L);

			m_animateDrop.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if (bGps) {
						double lat = start.latitude + (bakLatLng.latitude - start.latitude) * ((Float) animation.getAnimatedValue()).floatValue();
						double lon = start.longitude + (bakLatLng.longitude - start.longitude) * ((Float) animation.getAnimatedValue()).floatValue();
						marker.setPosition(new KLatLng(lat, lon));
					} else {
						// The cast truncates: at value 0.333 with y = 400 the marker sits at pixel
						// 133.
						marker.setPositionByPixels(bakPoint.x, (int) (((Float) animation.getAnimatedValue()).floatValue() * bakPoint.y));
					}
				}
			});

			m_animateDrop.addListener(new ValueAnimator.AnimatorListener() {
				public void onAnimationStart(Animator animation) {
				}

				public void onAnimationRepeat(Animator animation) {
				}

				public void onAnimationEnd(Animator animation) {
					changeMarkerIcon();
				}

				public void onAnimationCancel(Animator animation) {
					changeMarkerIcon();
				}
			});
			m_animateDrop.start();
		}

		/**
		 * Cancelling fires onAnimationCancel, which calls changeMarkerIcon. The field is only
		 * nulled when the animation was still running, so an animator that already finished stays
		 * referenced.
		 */
		@SuppressLint("NewApi")
		public void stopAnimateDrop() {
			if ((m_animateDrop != null) && m_animateDrop.isRunning()) {
				m_animateDrop.cancel();
				m_animateDrop = null;
			}
		}

		// 开始icon动画
		public void changeMarkerIcon() {
			// A released view has no marker: the drop's end and cancel callbacks that
			// releaseResource sets off start nothing.
			if (marker == null)
				return;
			ArrayList<BitmapDescriptor> iconList = marker.getIcons();

			// A single icon needs no cycling, so no timer is made. Otherwise the old timer is
			// cancelled and a new MarkerTask is scheduled with no initial delay and a period of
			// marker.getPeriod(). Each run advances the marker's icon index on the Timer's own
			// thread.
			if (iconList.size() > 1) {
				if (m_iconAnimatorTimer != null) {
					m_iconAnimatorTimer.cancel();
				}

				m_iconAnimatorTask = new MarkerTask();
				m_iconAnimatorTimer = new Timer();
				m_iconAnimatorTask.setMarker(marker);

				m_iconAnimatorTimer.schedule(m_iconAnimatorTask, 0L, marker.getPeriod());
			}
		}

		/**
		 * Puts higher z-index first: z 2.0 against 1.0 returns -1. When the z-indexes differ by no
		 * more than 0.000001, the view whose marker has the larger overlay id comes first. Equal
		 * ids also return -1.
		 */
		@Override
		public int compareTo(InfoView another) {
			if (this.marker.getZIndex() - another.marker.getZIndex() > FLOAT_ACCURACY) {
				return -1;
			} else if (another.marker.getZIndex() - this.marker.getZIndex() > FLOAT_ACCURACY) {
				return 1;
			}
			int iRet = -1;
			if (another.marker.getOverlayId() > this.marker.getOverlayId())
				iRet = 1;

			return iRet;
		}

		// 重新计算infowindow位置
		public void recalcPos() {
			// Places the window centred above the marker's rotated hit rect. For example, a marker
			// rect with left 100 and width 40 under a window 120 wide gives left 100 - (120 - 40)
			// / 2 = 60. Top is the marker's top minus the window height. This only runs while the
			// window view exists and is VISIBLE.
			if ((infoView != null) && (infoView.getVisibility() == View.VISIBLE)) {

				int leftMargin = 0;
				int topMargin = 0;
				LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
				Rect infoRect = new Rect();
				infoView.getHitRect(infoRect);
				Rect markerRect = new Rect();
				getMarkerHitRect(markerRect);
				leftMargin = markerRect.left
						- (infoRect.width() - markerRect.width()) / 2;
				topMargin = markerRect.top - infoRect.height();

				// The new margins are compared before the info window offsets are added, then
				// stored with the offsets included.
				if ((leftMargin != params.leftMargin)
						|| (topMargin != params.topMargin)) {

					params.leftMargin = leftMargin
							+ marker.getMarkerOptions().getInfoWindowOffsetX();
					params.topMargin = topMargin
							+ marker.getMarkerOptions().getInfoWindowOffsetY();
					setLayoutParams(params);
				}
			}
		}

		// 计算infowindow替代图层对象的位置
		public KLatLng calcSubtitudePos() {
			// Returns null unless the window is shown, the marker is GPS-placed and its first icon
			// has a bitmap. Otherwise it takes the centre of the icon's top edge, adds the info
			// window offsets and converts that screen point back to a LatLng. Unlike
			// getMarkerHitRect, marker rotation is not applied here.
			KLatLng pos = null;

			if (marker.isInfoWindowShown() && marker.getMarkerOptions().isGps()) {
				Point screenPoint = projection.toScreenLocation(marker.getPosition());
				Bitmap bitmap = marker.getIcons().get(0).getBitmap();

				if (bitmap != null) {
					int top = (int) (screenPoint.y - bitmap.getHeight() * marker.getAnchorV());
					int left = (int) (screenPoint.x - bitmap.getWidth() * marker.getAnchorU());

					Rect markerRect = new Rect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());

					Point cursorPoint = new Point((markerRect.left + markerRect.right) / 2 + marker.getMarkerOptions().getInfoWindowOffsetX(), markerRect.top + marker.getMarkerOptions().getInfoWindowOffsetY());

					pos = projection.fromScreenLocation(cursorPoint);
				}
			}

			return pos;
		}

		/**
		 * Sets rect to the first icon's bounds, placed so that the anchor (fractions of width and
		 * height) lands on the marker point. A 40 x 60 icon with anchor (0.5, 1) at (200, 300)
		 * gives 180,240,220,300 before rotation. GPS markers use their projected position, others
		 * their stored pixel x and y. Without a bitmap the rect is empty at that point.
		 */
		public void getMarkerHitRect(Rect rect) {
			if (marker.getMarkerOptions().isGps()) { // gps模式计算Marker
														// rect
				Point screenPoint = projection.toScreenLocation(marker.getPosition());

				Bitmap bitmap = marker.getIcons().get(0).getBitmap();
				if (bitmap != null) {
					int top = (int) (screenPoint.y - bitmap.getHeight() * marker.getAnchorV());
					int left = (int) (screenPoint.x - bitmap.getWidth() * marker.getAnchorU());

					rect.set(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());

					transByRotate(rect, marker);
				} else {
					rect.set(screenPoint.x, screenPoint.y, screenPoint.x, screenPoint.y);
				}
			} else { // 非gps模式计算Marker rect
				Bitmap bitmap = marker.getIcons().get(0).getBitmap();
				if (bitmap != null) {
					int top = (int) (marker.getMarkerOptions().getY() - bitmap.getHeight()
							* marker.getAnchorV());
					int left = (int) (marker.getMarkerOptions().getX() - bitmap.getWidth()
							* marker.getAnchorU());

					rect.set(left, top, left + bitmap.getWidth(), top
							+ bitmap.getHeight());

					transByRotate(rect, marker);
				} else {
					rect.set(marker.getMarkerOptions().getX(), marker.getMarkerOptions().getY(), marker
							.getMarkerOptions().getX(), marker.getMarkerOptions().getY());
				}
			}
		}

		// 根据自身旋转角度计算rect
		private void transByRotate(Rect rect, KMarker marker) {
			// Rotates the rect by 360 minus the marker's angle about the anchor point and keeps
			// the axis-aligned bounds, truncated to ints. At 90 degrees the matrix turns 270, so a
			// 40 x 60 rect becomes a 60 x 40 box around the same pivot.
			RectF rectF = new RectF(rect);
			Matrix matrix = new Matrix();
			float px = rectF.left + rectF.width() * marker.getAnchorU();
			float py = rectF.top + rectF.height() * marker.getAnchorV();
			matrix.setRotate(360.0F - marker.getRotateAngle(), px, py);
			RectF dest = new RectF();
			matrix.mapRect(dest, rectF);
			rect.set((int) dest.left, (int) dest.top, (int) dest.right, (int) dest.bottom);
		}

		// 计算infoview的rect
		public void getInfoHitRect(Rect rect) {
			// infoView's hit rect is relative to this layout, so adding this layout's own hit rect
			// origin moves it into the parent's coordinates. A window must be shown, since
			// infoView is read without a null check.
			Rect infoRect = new Rect();
			infoView.getHitRect(infoRect);

			Rect layoutRect = new Rect();
			getHitRect(layoutRect);

			rect.set(infoRect.left + layoutRect.left, infoRect.top + layoutRect.top,
					infoRect.right + layoutRect.left, infoRect.bottom + layoutRect.top);
		}

		// 显示infowindow
		public void showInfoWindow(View infoView) {
			// Any earlier window view is removed first, so the layout holds at most one child.
			removeAllViews();
			this.infoView = infoView;
			addView(this.infoView);
			this.infoView.setVisibility(View.VISIBLE);

			recalcPos();
		}

		// 隐藏infowindow
		public void hideInfoWindow() {
			if (infoView != null) {
				removeAllViews();
				infoView = null;
			}
		}

		public void setInfoWindowVisible(int visibility) {
			// Acts only on a real change. The new visibility also decides whether recalcPos moves
			// the window, since that method skips unless the window is VISIBLE.
			if ((infoView != null)
					&& (infoView.getVisibility() != visibility)) {
				infoView.setVisibility(visibility);
				recalcPos();
				mapView.reFreshInfoOverlay();
			}
		}

	}

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	/**
	 * Display state that survives backgrounding. The setters and moveCameraInBackground write it,
	 * onPause snapshots camera and traffic into it, and resetMapStatus pushes all of it back to
	 * the view on create and resume.
	 */
	private class MapDispStatus {
		// A copy: moveCameraInBackground edits it, and the default is shared by every map.
		KCameraUpdate m_Camera = new KCameraUpdate(KMap.DEFAULT_CAMERA.targetPosition);
		int m_MapType = MAP_TYPE_NORMAL;
		boolean m_bRTIC = false;

		boolean m_buildingShow = true;
		boolean m_textShow = true;
		boolean m_skyShow = true;
		float m_textZIndex = 0.0f;
	}

	private MapDispStatus mCurMapStatus = new MapDispStatus();
	/**
	 * Starts true, so camera calls made before onResume only update mCurMapStatus.
	 */
	private boolean m_bBackground = true;

	/**
	 * Cleared on the first MAP_REFRESH, so mapView.onMapRefreshFirstTime runs once per KMap.
	 */
	private boolean m_bMapRefreshFirstTime = true;

	/**
	 * Handler message codes. MAP_GESTURE_END and MAP_CAMERA_ANIMATE_END are posted with delays by
	 * moveCamera and the camera animator; MAP_ADD_INFOWINDOW by the marker listener.
	 */
	public static final int MAP_REFRESH = 1000; // 地图刷新  maprefresh
	public static final int MAP_GESTURE_END = 1001; // 手势结束 maprefresh
	public static final int MAP_SURFACE_CHANGE = 1002; // surfacechange
														// maprefresh
	public static final int MAP_ADD_INFOWINDOW = 1003; // 添加 infowindow
														// maprefresh
	public static final int MAP_CAMERA_ANIMATE_END = 1004; // 停止计算 maprefresh

	// 地图是否已加载
	private boolean bLoaded = false;

	/**
	 * Camera requests that arrive while m_animator runs. Capacity is 20, and offer drops a request
	 * when the queue is full. MAP_CAMERA_ANIMATE_END merges and applies them; stopAnimation
	 * discards them.
	 */
	private BlockingQueue<KCameraUpdate> m_qCameraMoveReq = new ArrayBlockingQueue<KCameraUpdate>(
			20);

	public Integer m_OverlayProcSync = new Integer(0);

	/**
	 * Built without a Looper argument, so it runs on the thread that constructs this KMap, and
	 * that thread must have a Looper. Every case returns false.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressLint("NewApi")
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Reports movement through onMapChanged, refreshes the widgets, and tells mapView
			// about the first refresh only once.
			case MAP_REFRESH:
				onMapChanged(viewContext.getMapParams());
				mapView.widgetView.updateWidget();

				if (m_bMapRefreshFirstTime) {
					m_bMapRefreshFirstTime = false;
					mapView.onMapRefreshFirstTime();
				}
				break;
			case MAP_GESTURE_END: {
				KCameraPosition position = getCameraPosition();
				// Gesture-end reporting is skipped while an animation runs; the animator's own end
				// message reports instead.
				if ((m_animator != null) && m_animator.isRunning()) {
					break;
				}

				if (m_cameraChangeListener != null) {
					m_cameraChangeListener.onCameraChange(position);
					m_cameraChangeListener.onCameraChangeFinish(position);
				}
				processInfowindowInQuickChange(View.VISIBLE);
				break;
			}
			case MAP_SURFACE_CHANGE:
				// Only the first surface change counts as the map having loaded.
				if (!bLoaded) {
					bLoaded = true;
					onMapLoaded();
				}
				break;
			case MAP_ADD_INFOWINDOW:
				// Renders the open window into a bitmap descriptor, recycling the previous one,
				// and shows it through the substitute marker at calcSubtitudePos. The substitute
				// is made with addMarker, so it is itself a marker with its own InfoView in
				// infoViewList.
				if ((m_infoViewWithwindow != null) && (m_infoViewWithwindow.infoView != null)) {
					if (m_infowindowDescriptor != null) {
						m_infowindowDescriptor.recycle();
					}

					m_infowindowDescriptor = BitmapDescriptorFactory.fromView(m_infoViewWithwindow.infoView);

					if (m_infowindowDescriptor != null) {
						if (m_infowindowSubstitute == null) {
							m_infowindowSubstitute = addMarker(new KMarkerOptions()
									.icon(m_infowindowDescriptor)
									.position(m_infoViewWithwindow.calcSubtitudePos()).zIndex(100.0F));
						} else {
							m_infowindowSubstitute.setIcon(m_infowindowDescriptor);
							m_infowindowSubstitute.setPosition(m_infoViewWithwindow.calcSubtitudePos());
							m_infowindowSubstitute.setVisible(true);
						}

						mapView.refreshInfowindowSubtitude(m_infoViewWithwindow, m_infowindowSubstitute);
					}
				}
				break;
			case MAP_CAMERA_ANIMATE_END:
				// Still animating means a later end message will come, so this one does nothing.
				if ((m_animator != null) && m_animator.isRunning()) {
					break;
				}

				// Merges queued requests into one: each field takes its value from the last
				// request that set it, and the update bits are ORed. A queue of [zoom 12] then
				// [target A, zoom 14] yields target A and zoom 14 with both bits set. moveCamera
				// then applies the merged request and posts MAP_GESTURE_END, which does the
				// reporting, so this branch skips the reporting below.
				if (!m_qCameraMoveReq.isEmpty()) { // 合并动画期间缓存的camera请求
					KCameraUpdate cameraMoveReq = new KCameraUpdate();
					cameraMoveReq.m_byUpdateType = 0;

					while (!m_qCameraMoveReq.isEmpty()) {
						KCameraUpdate req = m_qCameraMoveReq.poll();

						if (req.isUpdateBearing()) {
							cameraMoveReq.targetPosition.bearing = req.targetPosition.bearing;
						}
						if (req.isUpdateLatLng()) {
							cameraMoveReq.targetPosition.target = req.targetPosition.target;
						}
						if (req.isUpdateTilt()) {
							cameraMoveReq.targetPosition.tilt = req.targetPosition.tilt;
						}
						if (req.isUpdateZoom()) {
							cameraMoveReq.targetPosition.zoom = req.targetPosition.zoom;
						}
						cameraMoveReq.m_byUpdateType |= req.m_byUpdateType;
					}

					moveCamera(cameraMoveReq);
					break;
				}

				// Nothing was queued, so the animation's final camera is reported and a GPS info
				// window hidden during it is shown again.
				if (m_cameraChangeListener != null) {
					KCameraPosition pos = getCameraPosition();
					m_cameraChangeListener.onCameraChange(pos);
					m_cameraChangeListener.onCameraChangeFinish(pos);
				}
				processInfowindowInQuickChange(View.VISIBLE);
				break;
			default:
				break;
			}
			return false;
		}
	});

	private static final Comparator<KInfoOverlay> COMPARATOR = new Comparator<KInfoOverlay>() {
		private static final int GRATER_THAN = 1;
		private static final int EQUAL_TO = 0;
		private static final int LESS_THAN = -1;

		@Override
		public int compare(KInfoOverlay overlay1, KInfoOverlay overlay2) {
			if (overlay1.getZIndex() < overlay2.getZIndex()) {
				return GRATER_THAN;
			}
			if (overlay1.getZIndex() > overlay2.getZIndex()) {
				return LESS_THAN;
			}
			return EQUAL_TO;
		}
	};

	private ValueAnimator m_animator;
	private CancelableCallback cancelableCallback;

	private MapGLSurfaceView mapGLSurfaceView;

	private ViewContext viewContext;

	/**
	 * Keeps the view context and the KMapView. setMapOperatorView must follow before
	 * animateCamera, setMapType or the lifecycle methods, since those use mapGLSurfaceView without
	 * a null check.
	 */
	public KMap(ViewContext viewContext, KMapView view) {
		mapView = view;
		this.viewContext = viewContext;

		cameraPosition = new KCameraPosition();
		projection = KProjection.getInstance();
	}

	/**
	 * Each setter replaces the single listener of its kind; passing null turns that event off.
	 */
	public void setOnMapClickListener(OnMapClickListener listener) {
		m_mapClickListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		m_mapLoadedListener = listener;
	}

	public void setOnMapPropUpdateListener(OnMapPropUpdateListener listener) {
		m_mapPropUpdateListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		m_mapLongClickListener = listener;
	}

	public void setOnPOIClickListener(OnPOIClickListener listener) {
		m_mapPOIClickListener = listener;
	}

	public void setOnArcClickListener(OnArcClickListener listener) {
		m_mapArcClickListener = listener;
	}

	public void setOnArcDragListener(OnArcDragListener listener) {
		m_mapArcDragListener = listener;
	}

	public void setOnCircleClickListener(OnCircleClickListener listener) {
		m_mapCircleClickListener = listener;
	}

	public void setOnCircleDragListener(OnCircleDragListener listener) {
		m_mapCircleDragListener = listener;
	}

	public void setOnPolylineClickListener(OnPolylineClickListener listener) {
		m_mapPolylineClickListener = listener;
	}

	public void setOnPolylineDragListener(OnPolylineDragListener listener) {
		m_mapPolylineDragListener = listener;
	}

	public void setOnPolygonClickListener(OnPolygonClickListener listener) {
		m_mapPolygonClickListener = listener;
	}

	public void setOnPolygonDragListener(OnPolygonDragListener listener) {
		m_mapPolygonDragListener = listener;
	}

	public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
		m_mapGroundOverlayClickListener = listener;
	}

	public void setOnGroundOverlayDragListener(OnGroundOverlayDragListener listener) {
		m_mapGroundOverlayDragListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		m_cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		m_markerClickListener = listener;
	}

	public void setOnMapMarkerDragListener(OnMarkerDragListener listener) {
		m_markerDragListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		m_infoWindowClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		m_mapTouchListener = listener;
	}

	/**
	 * Supplies the GL surface used for camera, map type, render and pause calls.
	 */
	void setMapOperatorView(MapGLSurfaceView view) {
		this.mapGLSurfaceView = view;
	}

	// 手势开始
	@Override
	public void onGestureStart() {
	}

	// 手势结束
	@Override
	public void onGestureEnd() {
		// isMapChanged both compares with the surface's previous parameters and copies the current
		// ones into cameraPosition, so the finish event below reads fresh values. onCameraChange
		// gets getCameraPosition(), while onCameraChangeFinish gets a copy of cameraPosition. The
		// info window is shown again only when a camera listener is set.
		if (isMapChanged(viewContext.getMapParams())) { // 地图移动
			if (m_cameraChangeListener != null) {
				m_cameraChangeListener.onCameraChange(getCameraPosition());
				m_cameraChangeListener.onCameraChangeFinish(new KCameraPosition(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing));

				processInfowindowInQuickChange(View.VISIBLE);
			}

			mapView.updateCompass();
		}
		mapView.updateWidget(); // 刷新UI界面
	}

	// 地图点击
	@Override
	public void onMapClick(Point point) {
		// A POI is looked up in MapCore only when a POI listener is set. A hit goes to that
		// listener, and the plain map-click listener is then not called. Without a hit, the tap
		// point is converted to a LatLng for the map-click listener.
		KPoi poi = new KPoi();
		boolean bSelectPOI = false;

		if (m_mapPOIClickListener != null) {
			KLatLng pointLoc = projection.fromScreenLocation(point);

			bSelectPOI = MapCore.SelectPOI(poi, pointLoc);
		}

		if (bSelectPOI) { // poi 点击
			if (m_mapPOIClickListener != null) {
				m_mapPOIClickListener.onPOIClick(poi);
			}
		} else { // 地图点击
			if (m_mapClickListener != null) {
				m_mapClickListener.onMapClick(projection.fromScreenLocation(point));
			}
		}
	}

	// 地图长按
	@Override
	public void onMapLongClick(KLatLng location) {
		if (m_mapLongClickListener != null) {
			m_mapLongClickListener.onMapLongClick(location);
		}
	}

	@Override
	public void onMapTouch(MotionEvent event) {
		if (m_mapTouchListener != null) {
			m_mapTouchListener.onTouch(event);
		}
	}

	@Override
	public void onMapChanged(MapParams params) {
		// Reports movement on each refresh with onCameraChange only; the finish event comes from
		// gesture or animation end. Widgets and info windows are refreshed even when nothing
		// moved.
		if (isMapChanged(params)) { // 地图移动
			if (m_cameraChangeListener != null) {
				m_cameraChangeListener.onCameraChange(new KCameraPosition(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing));
			}

			mapView.updateCompass();
		}
		mapView.updateWidget(); // 刷新UI界面
		mapView.reFreshInfoOverlay(); // 刷新infowindow
	}

	// 判断地图状态是否变化， 移动/旋转/缩放 状态变化
	private boolean isMapChanged(MapParams params) {
		// Compares the current parameters with MapGLSurfaceView.getPreMapParam() field by field,
		// using exact equality. It always copies the current values into cameraPosition, even when
		// it returns false, and animateCamera calls it only for that side effect.
		MapParams mp_preMapParam = MapGLSurfaceView.getPreMapParam();
		KLatLng curLocation = params.getLatlon();// 当前主点经纬度
		KLatLng preLocation = mp_preMapParam.getLatlon();
		boolean hasLocationChanged = !curLocation.equals(preLocation);
		cameraPosition.target = curLocation;

		float curLevel = params.getLevel();// 当前缩放等级
		float preLevel = mp_preMapParam.getLevel();
		boolean hasLevelChanged = curLevel != preLevel; 
		cameraPosition.zoom = curLevel;

		float curRotation = params.getRotation(); // 当前旋转角度
		float preRotation = mp_preMapParam.getRotation();
		boolean hasRotationChanged = curRotation != preRotation; 
		cameraPosition.bearing = curRotation;

		float curPitch = params.getPitch();// 当前倾角大小
		float prePitch = mp_preMapParam.getPitch(); 
		boolean hasPitchChanged = curPitch != prePitch; 
		cameraPosition.tilt = curPitch;

		if (hasLocationChanged || hasLevelChanged || hasRotationChanged
				|| hasPitchChanged) {
			return true;
		}

		return false;
	}

	// 刷新infoview图层
	@Override
	public void onRefreshInfoLayer() {
		mapView.reFreshInfoOverlay();
	}

	public void postRefreshInfoOverlay() {
		mapView.postRefreshInfoOverlay();
	}

	PointF getSize() {
		return mapView.getSize();
	}

	int getViewWidth() {
		return mapView.getViewWidth();
	}

	int getViewHeight() {
		return mapView.getViewHeight();
	}

	// infowindow监听器
	private KMarkerListener infoOverlayListener = new KMarkerListener() {
		// Callbacks that every marker made by addMarker or addMarkers reports through, by overlay
		// id. Each callback finds the marker's InfoView and does nothing if no view has that id. A
		// z-index change resorts infoViewList before mapView is told.
		@Override
		public void updateZIndex(int _id) { // 更新zIndex
			InfoView infoView = findInfoViewById(_id);
			if ((infoView != null)) {
				resortInfoView();
				mapView.updateShapeOverlay(infoView.marker, KOverlay.UPDATE_ZINDEX);
			}
		}

		@Override
		public void remove(int _id) { // 删除
			// If this marker has the open window, that record is cleared and the substitute hidden
			// before the view is taken off the map view, dropped from the list and released.
			synchronized (infoViewList) {
				InfoView infoView = findInfoViewById(_id);

				if (infoView != null) {
					if ((m_infoViewWithwindow != null)
							&& (m_infoViewWithwindow.marker.equals(infoView.marker))) {
						m_infoViewWithwindow = null;

						if (m_infowindowSubstitute != null) {
							m_infowindowSubstitute.setVisible(false);
							mapView.refreshInfowindowSubtitude(null, null);
						}
					}
					mapView.removeShapeOverlay(infoView.marker);
					infoViewList.remove(infoView);
					infoView.releaseResource();
					infoView = null;
				}
			}
		}

		@Override
		public void firePropertyChange(int _id, int updateMask) {
			synchronized (infoViewList) {
				InfoView infoView = findInfoViewById(_id);

				if (infoView != null) {
					KMarker marker = infoView.marker;
					mapView.updateShapeOverlay(marker, updateMask);
				}
			}
		}

		@Override
		public void InfoWindowShowStatusChanged(int _id) {
			// When the marker says it is shown, the window is built with constructInfoWindow;
			// otherwise an existing one is torn down. For GPS markers the substitute bitmap is
			// made 300 ms later through MAP_ADD_INFOWINDOW. Any still-pending message is removed
			// first, so quick repeats lead to one substitute update. Pixel-placed markers hide the
			// substitute instead.
			synchronized (infoViewList) {
				InfoView infoView = findInfoViewById(_id);

				if (infoView != null) {
					if (infoView.marker != null) {
						mapView.refreshInfowindowSubtitude(null, null);
						if (infoView.marker.isInfoWindowShown()) {// show info
																	// view
							View infowindow = constructInfoWindow(infoView.marker);
							if (infowindow != null) {
								infoView.showInfoWindow(infowindow);

								if (infoView.marker.getMarkerOptions().isGps()) {
									mHandler.removeMessages(MAP_ADD_INFOWINDOW);// 防止多次创建infowindow
																				// 图层对象

									Message message = new Message();
									message.what = MAP_ADD_INFOWINDOW;
									mHandler.sendMessageDelayed(message, 300);// 延时发送
								} else if (m_infowindowSubstitute != null) {
									m_infowindowSubstitute.setVisible(false);
								}
							} else if (m_infowindowSubstitute != null) {
								m_infowindowSubstitute.setVisible(false);
							}
							mapView.refreshInfowindow(infoView);
							// Only one open window is recorded; the last marker shown becomes it.
							m_infoViewWithwindow = infoView;
						} else if (infoView.infoView != null) {// hide info view
							if (m_infowindowSubstitute != null) {
								m_infowindowSubstitute.setVisible(false);
							}
							infoView.hideInfoWindow();
							m_infoViewWithwindow = null;
						}
					}
				}
				// Runs after every status change, whether or not the id was found.
				mapView.reSortInfoView();
			}
		}

		@Override
		public void RotateAngleChanged(int _id) {
			// UPDATE_ALL is the mask used for rotation, position and icon changes. The z-index
			// callbacks pass UPDATE_ZINDEX.
			firePropertyChange(_id, KOverlay.UPDATE_ALL);
		}

		@Override
		public void InfoWindowContentChanged(int _id) {
			// Rebuilds a shown window by rerunning the show handler. Java monitors are reentrant,
			// so taking the same list lock again inside that handler does not block.
			synchronized (infoViewList) {
				InfoView infoView = findInfoViewById(_id);
				if ((infoView != null) && infoView.marker.isInfoWindowShown())
					InfoWindowShowStatusChanged(_id);
			}
		}

		@Override
		public void PositionChanged(int _id) {
			// The map view updates the marker first, then recalcPos moves its window along with
			// it.
			synchronized (infoViewList) {
				InfoView infoView = findInfoViewById(_id);

				if (infoView != null) {
					mapView.updateShapeOverlay(infoView.marker, KOverlay.UPDATE_ALL);
					infoView.recalcPos();
				}
			}
		}

		@Override
		public void overlayImageRemove(int _id) {
			synchronized (infoViewList) {
				InfoView infoView = findInfoViewById(_id);
				if (infoView != null) {
					mapView.removeShapeOverlayBitmap(infoView.marker);
				}
			}
		}

		@Override
		public void overlayImageChange(int _id) {
			// Icon cycling restarts for the new icon list before the bitmap and the whole marker
			// are updated in the map view.
			synchronized (infoViewList) {
				InfoView infoView = findInfoViewById(_id);
				if (infoView != null) {
					infoView.changeMarkerIcon();

					mapView.updateShapeOverlayBitmap(infoView.marker);
					mapView.updateShapeOverlay(infoView.marker, KOverlay.UPDATE_ALL);

				}
			}
		}

		// Markers have no tile cache, so there is nothing to clear.
		@Override
		public void clearCache(int _id) {
		}

		@Override
		public void stopMarkerAnimates(int _id) {
			synchronized (infoViewList) {
				InfoView infoView = findInfoViewById(_id);
				if (infoView != null) {
					infoView.stopAnimateDrop();
				}
			}
		}
	};

	/**
	 * The same id-based forwarding for shapes, locking shapeOverlays. remove drops the overlay
	 * from the map view and the list, and clearCache only reaches mapView for a KTileOverlay.
	 */
	private KOverlayListener shapeoverlayListener = new KOverlayListener() {
		@Override
		public void firePropertyChange(int _id, int updateMask) {
			synchronized (shapeOverlays) {
				KShapeOverlay overlay = findShapeOverlayById(_id);

				if (overlay != null) {
					mapView.updateShapeOverlay(overlay, updateMask);
				}
			}
		}

		@Override
		public void remove(int _id) {
			synchronized (shapeOverlays) {
				KShapeOverlay overlay = findShapeOverlayById(_id);

				if (overlay != null) {
					mapView.removeShapeOverlay(overlay);
					shapeOverlays.remove(overlay);
					overlay = null;
				}
			}
		}

		@Override
		public void updateZIndex(int _id) {
			synchronized (shapeOverlays) {
				KShapeOverlay overlay = findShapeOverlayById(_id);
				if ((overlay != null)) {
					mapView.updateShapeOverlay(overlay, KOverlay.UPDATE_ZINDEX);
				}
			}
		}

		@Override
		public void overlayImageRemove(int _id) {
			synchronized (shapeOverlays) {
				KShapeOverlay overlay = findShapeOverlayById(_id);
				if (overlay != null) {
					mapView.removeShapeOverlayBitmap(overlay);
				}
			}
		}

		@Override
		public void overlayImageChange(int _id) {
			synchronized (shapeOverlays) {
				KShapeOverlay overlay = findShapeOverlayById(_id);
				if (overlay != null) {
					mapView.updateShapeOverlayBitmap(overlay);
					mapView.updateShapeOverlay(overlay, KOverlay.UPDATE_ALL);
				}
			}
		}

		@Override
		public void clearCache(int _id) {
			synchronized (shapeOverlays) {
				KShapeOverlay overlay = findShapeOverlayById(_id);
				if ((overlay != null) && (overlay instanceof KTileOverlay)) {
					mapView.clearTileCache(_id);
				}
			}
		}
	};

	/**
	 * Linear scan that returns the first overlay with the id, or null; null entries are skipped.
	 */
	private KShapeOverlay findShapeOverlayById(int id) {
		for (int i = 0; i < shapeOverlays.size(); ++i) {
			KShapeOverlay overlay = shapeOverlays.get(i);
			if ((overlay != null) && (overlay.getOverlayId() == id))
				return overlay;
		}

		return null;
	}

	/**
	 * Matches on the marker's overlay id, so every listed view must still have its marker.
	 * Released views are taken out of the list in the same steps that release them.
	 */
	private InfoView findInfoViewById(int id) {
		for (int i = 0; i < infoViewList.size(); ++i) {
			InfoView overlay = infoViewList.get(i);
			if ((overlay != null) && (overlay.marker.getOverlayId() == id))
				return overlay;
		}

		return null;
	}

	/**
	 * Null options give null. The new arc gets the shape listener, enters shapeOverlays in sorted
	 * position and is added to the map view. addCircle, addGroundOverlay, addPolygon and
	 * addPolyline follow the same steps.
	 */
	public KArc addArc(KArcOptions options) {
		if (options == null) {
			return null;
		}
		KArc arc = new KArc();
		arc.setArcOptions(options);
		arc.setPropertyChangeListener(shapeoverlayListener);

		addShapeOverlays(arc);

		mapView.addShapeOverlay(arc);

		return arc;
	}

	public KCircle addCircle(KCircleOptions options) {
		if (options == null) {
			return null;
		}

		KCircle circle = new KCircle();
		circle.setCircleOptions(options);
		circle.setPropertyChangeListener(shapeoverlayListener);

		addShapeOverlays(circle);

		mapView.addShapeOverlay(circle);

		return circle;
	}

	public KGroundOverlay addGroundOverlay(KGroundOverlayOptions options) {
		if (options == null) {
			return null;
		}

		KGroundOverlay overlay = new KGroundOverlay();
		overlay.setGroundOverlayOptions(options);
		overlay.setPropertyChangeListener(shapeoverlayListener);

		addShapeOverlays(overlay);

		mapView.addShapeOverlay(overlay);

		return overlay;
	}

	/**
	 * The marker is added to the map view before its InfoView exists. viewForMarker then starts
	 * its drop or icon animation and lists the view, and the list is resorted by z-index.
	 */
	public KMarker addMarker(KMarkerOptions options) {
		if (options == null) {
			return null;
		}

		KMarker marker = new KMarker();
		marker.setMarkerOptions(options);
		marker.setPropertyChangeListener(infoOverlayListener);

		mapView.addShapeOverlay(marker);

		viewForMarker(marker);

		resortInfoView();

		return marker;
	}

	/**
	 * Same steps as addMarker for each entry, but with one resort at the end. Null or empty input
	 * returns null.
	 */
	public ArrayList<KMarker> addMarkers(ArrayList<KMarkerOptions> list, boolean moveToCenter) {
		if ((list == null) || (list.isEmpty())) {
			return null;
		}

		ArrayList<KMarker> markers = new ArrayList<KMarker>();
		for (int i = 0, size = list.size(); i < size; i++) {
			KMarkerOptions options = list.get(i);
			KMarker marker = new KMarker();
			marker.setMarkerOptions(options);
			marker.setPropertyChangeListener(infoOverlayListener);

			mapView.addShapeOverlay(marker);

			viewForMarker(marker);

			markers.add(marker);
		}
		resortInfoView();

		return markers;
	}

	public KPolygon addPolygon(KPolygonOptions options) {
		if (options == null) {
			return null;
		}

		KPolygon polygon = new KPolygon();
		polygon.setPolygonOptions(options);
		polygon.setPropertyChangeListener(shapeoverlayListener);

		addShapeOverlays(polygon);

		mapView.addShapeOverlay(polygon);

		return polygon;
	}

	public KPolyline addPolyline(KPolylineOptions options) {
		if (options == null) {
			return null;
		}

		KPolyline polyline = new KPolyline();
		polyline.setPolyLineOptions(options);
		polyline.setPropertyChangeListener(shapeoverlayListener);

		addShapeOverlays(polyline);

		mapView.addShapeOverlay(polyline);

		return polyline;
	}

	/**
	 * Unlike addShapeOverlays, this appends at the end without resorting; addTileOverlay and
	 * addOverlayPoints do the same.
	 */
	public KNavigateArrow addNavigateArrow(KNavigateArrowOptions options) {
		if (options == null) {
			return null;
		}

		KNavigateArrow arrow = new KNavigateArrow();
		arrow.setNavigateArrowOptions(options);
		arrow.setPropertyChangeListener(shapeoverlayListener);

		synchronized (shapeOverlays) {
			shapeOverlays.add(arrow);
		}

		mapView.addShapeOverlay(arrow);

		return arrow;
	}

	/**
	 * Needs a tile provider, otherwise it returns null. With isClearOldCache set, the cached tiles
	 * for the new overlay's id are cleared right after it is added.
	 */
	public final KTileOverlay addTileOverlay(KTileOverlayOptions options) {
		if ((options == null) || (options.getTileProvider() == null)) {
			return null;
		}

		KTileOverlay tileOverlay = new KTileOverlay();
		tileOverlay.setTileOverlayOptions(options);
		tileOverlay.setPropertyChangeListener(shapeoverlayListener);

		synchronized (shapeOverlays) {
			shapeOverlays.add(tileOverlay);
		}

		mapView.addShapeOverlay(tileOverlay);

		if (tileOverlay.m_Options.isClearOldCache()) {
			mapView.clearTileCache(tileOverlay.getOverlayId());
		}

		return tileOverlay;
	}

	public final KOverlayPoints addOverlayPoints(KOverlayPointsOptions options) {
		if (options == null) {
			return null;
		}

		KOverlayPoints overlayPoints = new KOverlayPoints(options);
		overlayPoints.setPropertyChangeListener(shapeoverlayListener);

		synchronized (shapeOverlays) {
			shapeOverlays.add(overlayPoints);
		}

		mapView.addShapeOverlay(overlayPoints);

		return overlayPoints;
	}

	/**
	 * Defaults to no callback and a 300 ms duration.
	 */
	public void animateCamera(KCameraUpdate update) {
		animateCamera(update, null);
	}

	public void animateCamera(KCameraUpdate update, CancelableCallback callback) {
		animateCamera(update, 300L, callback);
	}

	/**
	 * In the background the fields are only stored and the callback finishes at once. Otherwise
	 * each field already at its target flips its bit with XOR: same LatLng (1), tilt within 1 (4),
	 * bearing within 1 (8), zoom within 0.01 (2). ANDing with the caller's bits keeps only fields
	 * that are both requested and different. If none remain, the callback finishes without
	 * animating.
	 */
	@SuppressLint("NewApi")
	public void animateCamera(KCameraUpdate update, long durationMs, CancelableCallback callback) {
		if (m_bBackground) {
			moveCameraInBackground(update);

			if (callback != null) {
				callback.onFinish();
			}
			return;
		}

		// Clearing the surface's pending requests and reading its parameters happen under the
		// viewContext lock, so cameraPosition reflects one consistent state.
		synchronized (viewContext) {
			mapGLSurfaceView.clearCameraReq();
			isMapChanged(viewContext.getMapParams());
		}

		KCameraUpdate targetUpdate = new KCameraUpdate(update.targetPosition);

		if (cameraPosition.target.equals(update.targetPosition.target)) {
			targetUpdate.m_byUpdateType ^= 1;
		}

		if (Math.abs(cameraPosition.tilt - update.targetPosition.tilt) < 1D) {
			targetUpdate.m_byUpdateType ^= 4;
		}

		// The int cast comes before the modulo. A current bearing of 10.4 against 10 gives 0 and
		// counts as equal; 359.5 against 0 gives 359 and does not.
		int bearing = (int) Math.abs(cameraPosition.bearing
				- update.targetPosition.bearing) % 360;
		if (bearing < 1D) {
			targetUpdate.m_byUpdateType ^= 8;
		}

		if (Math.abs(cameraPosition.zoom - update.targetPosition.zoom) < 0.01D) {
			targetUpdate.m_byUpdateType ^= 2;

			if (cameraPosition.zoom < update.targetPosition.zoom) {
				mapGLSurfaceView.clearMapText(System.currentTimeMillis(), true);
			}
		}

		targetUpdate.m_byUpdateType &= update.m_byUpdateType;

		if ((targetUpdate.m_byUpdateType & 0xF) == 0) {
			if (callback != null) {
				callback.onFinish();
			}
			return;
		}

		// Fast refresh stays on until the animation ends or is cancelled, and a shown GPS info
		// window is hidden for the duration.
		mapGLSurfaceView.setFastRefresh(true);

		processInfowindowInQuickChange(View.GONE);

		// A running animation is not interrupted. The new request, already reduced to its changed
		// fields, is queued for the end-of-animation merge, and its callback finishes immediately.
		// An idle animator is replaced by one that runs from the current camera to the target.
		if (m_animator == null) {
			m_animator = ValueAnimator.ofObject(new CameraEvaluator(),
					new Object[] {
							new KCameraPosition(cameraPosition.target,
									cameraPosition.zoom, cameraPosition.tilt,
									cameraPosition.bearing),
							new KCameraPosition(update.targetPosition.target,
									update.targetPosition.zoom,
									update.targetPosition.tilt,
									update.targetPosition.bearing) });
		} else if (m_animator.isRunning()) {
			m_qCameraMoveReq.offer(targetUpdate);

			if (callback != null) {
				callback.onFinish();
			}
			return;
		} else {
			m_animator.removeAllListeners();
			m_animator = null;

			m_animator = ValueAnimator.ofObject(new CameraEvaluator(),
					new Object[] {
							new KCameraPosition(cameraPosition.target,
									cameraPosition.zoom, cameraPosition.tilt,
									cameraPosition.bearing),
							new KCameraPosition(update.targetPosition.target,
									update.targetPosition.zoom,
									update.targetPosition.tilt,
									update.targetPosition.bearing) });
		}

		// Only one callback is held; the end or cancel listener clears it after calling it.
		cancelableCallback = callback;

		// Each frame sends the interpolated camera with the reduced bits, so unchanged fields are
		// not pushed, and reports the frame to the camera listener.
		m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				KCameraPosition cur = (KCameraPosition) animation.getAnimatedValue();
				KCameraUpdate curUpdate = new KCameraUpdate(cur);
				curUpdate.m_byUpdateType = targetUpdate.m_byUpdateType;

				mapGLSurfaceView.updateCamera(curUpdate);
				if (m_cameraChangeListener != null) {
					m_cameraChangeListener.onCameraChange(cur);
				}
			}
		});
		m_animator.addListener(new ValueAnimator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
			}

			public void onAnimationRepeat(Animator animation) {
			}

			// After the end, MAP_CAMERA_ANIMATE_END is posted 100 ms later to merge queued
			// requests or report the final camera.
			public void onAnimationEnd(Animator animation) {
				if (cancelableCallback != null) {
					cancelableCallback.onFinish();
					cancelableCallback = null;
				}
				mapGLSurfaceView.setFastRefresh(false);
				mapGLSurfaceView.requestRender();

				Message message = new Message();
				message.what = MAP_CAMERA_ANIMATE_END;
				mHandler.sendMessageDelayed(message, 100);
			}

			// A cancel reports onCancel but posts no end message, so queued requests wait for the
			// next animation end or for stopAnimation.
			public void onAnimationCancel(Animator animation) {
				if (cancelableCallback != null) {
					cancelableCallback.onCancel();
					cancelableCallback = null;
				}
				mapGLSurfaceView.setFastRefresh(false);
				mapGLSurfaceView.requestRender();
			}
		});
		m_animator.setDuration(durationMs);
		m_animator.setInterpolator(new DecelerateInterpolator());
		m_animator.start();
	}

	/**
	 * Only KOverlayPoints entries and the info window substitute get remove() called. All other
	 * entries are just dropped from both lists, the info views after releasing their resources,
	 * so none of them stays the one with the open window.
	 */
	public void clear() {
		if (m_infowindowSubstitute != null) {
			m_infowindowSubstitute.remove();
			m_infowindowSubstitute = null;
		}
		m_infoViewWithwindow = null;

		synchronized (shapeOverlays) {
			for (int i = 0; i < shapeOverlays.size(); ++i) {
				KShapeOverlay overlay = shapeOverlays.get(i);
				if ((overlay != null) && (overlay instanceof KOverlayPoints)) {
					overlay.remove();
				}
			}

			shapeOverlays.clear();
		}

		synchronized (infoViewList) {
			for (int i = 0; i < infoViewList.size(); ++i) {
				infoViewList.get(i).releaseResource();
			}
			infoViewList.clear();
		}
	}

	// 从地图中移除图层对象
	protected void DelOverlayInMap() {
		// Takes every overlay off the map view but keeps both lists, so AddOverlayInMap can put
		// them back. The substitute is skipped in the loop, then removed outright and its bitmap
		// recycled. MAP_ADD_INFOWINDOW builds a new one when a GPS window is shown again.
		synchronized (infoViewList) {
			for (int i = 0; i < infoViewList.size(); ++i) {
				InfoView infoView = infoViewList.get(i);

				if ((infoView != null)
						&& (!infoView.marker.equals(m_infowindowSubstitute))) {
					mapView.removeShapeOverlay(infoView.marker);
				}
			}
		}

		if (m_infowindowSubstitute != null) {
			m_infowindowSubstitute.remove();
			m_infowindowSubstitute = null;
		}

		if (m_infowindowDescriptor != null) {
			m_infowindowDescriptor.recycle();
			m_infowindowDescriptor = null;
		}

		synchronized (shapeOverlays) {
			for (int i = 0; i < shapeOverlays.size(); ++i) {
				KShapeOverlay shape = shapeOverlays.get(i);

				mapView.removeShapeOverlay(shape);
			}
		}
	}

	// 向地图中添加图层对象
	protected void AddOverlayInMap() {
		// Re-adds markers, then shapes, to the map view. A marker whose window was shown is hidden
		// and shown again through its own calls.
		synchronized (infoViewList) {
			for (int i = 0; i < infoViewList.size(); ++i) {
				InfoView infoView = infoViewList.get(i);
				mapView.addShapeOverlay(infoView.marker);

				if (infoView.marker.isInfoWindowShown()) {
					infoView.marker.hideInfoWindow();
					infoView.marker.showInfoWindow();
				}
			}
		}

		synchronized (shapeOverlays) {
			for (int i = 0; i < shapeOverlays.size(); ++i) {
				KShapeOverlay shape = shapeOverlays.get(i);
				mapView.addShapeOverlay(shape);
			}
		}
	}

	/**
	 * Returns the target position of a newly built KCameraUpdate; none of this map's fields are
	 * read.
	 */
	public KCameraPosition getCameraPosition() {
		return new KCameraUpdate().targetPosition;
	}

	// 返回地图是否在2d模式下
	public boolean is2DMode() {
		// Counts as 2D only when tilt is exactly 0.
		KCameraPosition c = getCameraPosition();
		if (c.tilt == 0.0F)
			return true;
		return false;
	}

	public float getMapTextZIndex() {
		return mCurMapStatus.m_textZIndex;
	}

	public int getMapType() {
		return mCurMapStatus.m_MapType;
	}

	// 返回最大缩放级别
	public float getMaxZoomLevel() {
		return MapCore.GetMaxScale();
	}

	// 返回最小缩放级别
	public float getMinZoomLevel() {
		return MapCore.GetMinScale();
	}

	public Location getMyLocation() {
		// Null whenever no location source is set, even if a location was stored earlier.
		if (m_locationSource == null)
			return null;
		return m_location;
	}

	public MyTrafficStyle getMyTrafficStyle() {
		return MapCore.GetTrafficStyle();
	}

	public KProjection getProjection() {
		return projection;
	}

	public float getScalePerPixel() {
		return MapCore.GetScalePerPixel();
	}

	public KUiSettings getUiSettings() {
		return mapView.widgetView.getSettings();
	}

	public String getSDKVersion() {
		return MapCore.getSDKVersion();
	}

	public boolean isMyLocationEnabled() {
		return mapView.widgetView.isMyLocationEnabled();
	}

	/**
	 * Traffic state lives in the RTICThread singleton, not in this map.
	 */
	public boolean isTrafficEnabled() {
		return RTICThread.GetInstance().GetRTICUse();
	}

	// 地图移动
	@SuppressLint("NewApi")
	public void moveCamera(KCameraUpdate update) {
		// During an animation the update is queued for the end-of-animation merge; in the
		// background it is stored in mCurMapStatus. Otherwise it goes to the surface, and
		// MAP_GESTURE_END is posted 500 ms later to report the new camera.
		if ((m_animator != null) && m_animator.isRunning()) { // 动画中
			m_qCameraMoveReq.offer(update);
			return;
		}

		if (m_bBackground) { // 程序切换到后台
			moveCameraInBackground(update);
			return;
		}

		if (mapGLSurfaceView != null) {
			mapGLSurfaceView.updateCamera(update);
		}

		Message message = new Message();
		message.what = MAP_GESTURE_END;
		mHandler.sendMessageDelayed(message, 500);
	}

	/**
	 * Copies only the fields whose update bits are set into the stored camera, which
	 * resetMapStatus later sends to the surface.
	 */
	private void moveCameraInBackground(KCameraUpdate update) {
		if (update.isUpdateBearing()) {
			mCurMapStatus.m_Camera.targetPosition.bearing = update.targetPosition.bearing;
		}

		if (update.isUpdateLatLng()) {
			mCurMapStatus.m_Camera.targetPosition.target = update.targetPosition.target;
		}

		if (update.isUpdateTilt()) {
			mCurMapStatus.m_Camera.targetPosition.tilt = update.targetPosition.tilt;
		}

		if (update.isUpdateZoom()) {
			mCurMapStatus.m_Camera.targetPosition.zoom = update.targetPosition.zoom;
		}
	}

	// 清除缓存
	public void removeCache() {
		MapCore.ClearCache();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		m_infoWindowAdapter = adapter;
	}

	/**
	 * Equal values return early; the value is kept in mCurMapStatus so resetMapStatus can reapply
	 * it. setMapType works the same way.
	 */
	public void setMapTextZIndex(float index) {
		if (mCurMapStatus.m_textZIndex == index) {
			return;
		}

		mCurMapStatus.m_textZIndex = index;
		mapView.setMapTextZIndex(index);
	}

	public void setMapType(int type) {
		if (mCurMapStatus.m_MapType == type) {
			return;
		}

		mCurMapStatus.m_MapType = type;
		mapGLSurfaceView.setMapType(type);
	}

	public void setMyLocationEnabled(boolean bEnable) {
		// The source is activated or deactivated only when one is set and the state actually
		// changes. The widget is told the flag either way, through its handler.
		if ((m_locationSource != null) && (bEnable != m_bLocationSourceEnable)) {
			m_bLocationSourceEnable = bEnable;
			if (bEnable) {
				m_locationSource.activate(this);
			} else {
				m_locationSource.deactivate();
			}
		}

		Message msg = new Message();
		msg.what = KMapWidgetView.SET_LOCATION_ENABLE_MSG;
		msg.arg1 = (bEnable ? 1 : 0);
		mapView.widgetView.mHandler.sendMessage(msg);
	}

	public final void setMyLocationRotateAngle(float rotate) {
		// Without a fix yet, a placeholder Location with accuracy 100000 is created to carry the
		// bearing. The widget is only notified when a location source is set.
		if (m_location == null) {
			m_location = new Location("");
			m_location.setAccuracy(100000.0F);
		}
		m_location.setBearing(rotate);

		if (m_locationSource != null) {
			Message msg = new Message();
			msg.what = KMapWidgetView.SET_LOCATION_CHANGED_MSG;
			mapView.widgetView.mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Null fixes are ignored. The first fix object itself becomes m_location; later fixes copy
		// only latitude and longitude into it, so a bearing set by setMyLocationRotateAngle is
		// kept.
		if (location == null) {
			return;
		}

		if (myLocationChangeListener != null) {
			myLocationChangeListener.onMyLocationChange(location);
		}

		if (m_location == null) {
			m_location = location;
		}
		m_location.setLatitude(location.getLatitude());

		m_location.setLongitude(location.getLongitude());

		if (m_locationSource != null) {
			Message msg = new Message();
			msg.what = KMapWidgetView.SET_LOCATION_CHANGED_MSG;
			mapView.widgetView.mHandler.sendMessage(msg);
		}
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		mapView.widgetView.m_location_style = style;

		Message msg = new Message();
		msg.what = KMapWidgetView.SET_LOCATION_STYLE_MSG;
		mapView.widgetView.mHandler.sendMessage(msg);
	}

	public void setMyLocationType(int type) {
		Message msg = new Message();
		msg.what = KMapWidgetView.SET_LOCATION_TYPE_MSG;
		msg.arg1 = type;
		mapView.widgetView.mHandler.sendMessage(msg);
	}

	public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		// Ignored while no location source is set, so setLocationSource must be called first.
		if (m_locationSource != null)
			myLocationChangeListener = listener;
	}

	public void setMyTrafficStyle(MyTrafficStyle style) {
		MapCore.SetTrafficStyle(style);
	}

	public void setPointToCenter(float x, float y) {
		mapView.setMapRotateCenter(new PointF(x, y));
	}

	// 设置建筑显示隐藏
	public void showBuildings(boolean enabled) {
		// Returns early when the value is unchanged; otherwise it applies the value to the view
		// and records it for resetMapStatus. showMapText and showSkyBackground work the same way.
		if (mCurMapStatus.m_buildingShow == enabled) {
			return;
		}
		mapView.showBuildings(enabled);
		mCurMapStatus.m_buildingShow = enabled;
	}

	// 设置地理注记显示隐藏
	public void showMapText(boolean enabled) {
		if (mCurMapStatus.m_textShow == enabled) {
			return;
		}

		mapView.showMapText(enabled);
		mCurMapStatus.m_textShow = enabled;
	}

	// 设置天空盒子显示隐藏
	public void showSkyBackground(boolean enabled) {
		if (mCurMapStatus.m_skyShow == enabled) {
			return;
		}

		mapView.showSkyBackground(enabled);
		mCurMapStatus.m_skyShow = enabled;
	}

	public void setTrafficEnabled(boolean bEnable) {
		RTICThread.GetInstance().SetRTICUse(bEnable);
	}

	// 停止动画
	@SuppressLint("NewApi")
	public void stopAnimation() {
		// Queued requests are dropped first, so no merge can apply them afterwards.
		m_qCameraMoveReq.clear();
		if (m_animator != null) {
			if (m_animator.isRunning()) {
				// Listeners are removed before cancel, so onAnimationCancel does not run. The
				// pending callback gets onCancel below instead, exactly once; fast refresh is
				// turned off here, and the info window the animation hid is shown again.
				m_animator.removeAllListeners();
				m_animator.cancel();
				mapGLSurfaceView.setFastRefresh(false);
				mapGLSurfaceView.requestRender();
				processInfowindowInQuickChange(View.VISIBLE);
			}
			m_animator = null;
		}

		if (cancelableCallback != null) {
			cancelableCallback.onCancel();
			cancelableCallback = null;
		}
	}

	public void setLocationSource(KLocationSource locationSource) {
		// The old source is deactivated before it is replaced. A non-null new source is activated
		// at once with this map as its listener, and the enabled flag then reads true.
		if (m_locationSource != null) {
			m_locationSource.deactivate();
			m_bLocationSourceEnable = false;
		}
		m_locationSource = locationSource;

		if (m_locationSource != null) {
			m_locationSource.activate(this);
			m_bLocationSourceEnable = true;
		}
	}

	/**
	 * Markers with animatesDrop start the drop, whose end starts icon cycling; other markers start
	 * icon cycling now. The view is added to the list only after that.
	 */
	private void viewForMarker(KMarker marker) {
		InfoView infoView = new InfoView(GlobalSettings.getInstance().getContext(), marker);
		if (marker.getMarkerOptions().isAnimatesDrop()) {
			infoView.playAnimatesDrop(marker);
		} else {
			infoView.changeMarkerIcon();
		}

		synchronized (infoViewList) {
			infoViewList.add(infoView);
		}
	}

	// 生成infowindow view
	// infoWidow自定义
	View constructInfoWindow(KMarker marker) {
		// Order of choice: with no adapter, the default window for the marker. With an adapter,
		// its whole window if non-null, else its content view wrapped in the default window, else
		// the default window.
		View infoView = null;
		if (m_infoWindowAdapter == null) {
			infoView = new KDefaultInfoWindowView(GlobalSettings.getInstance()
					.getContext(), marker);
		} else {
			if (marker != null)
				infoView = m_infoWindowAdapter.getInfoWindow(marker);
			if (infoView == null) {
				View viewContent = null;
				if (marker != null)
					viewContent = m_infoWindowAdapter.getInfoContents(marker);
				if (viewContent == null)
					infoView = new KDefaultInfoWindowView(GlobalSettings.getInstance().getContext(), marker);
				else
					infoView = new KDefaultInfoWindowView(GlobalSettings.getInstance().getContext(), viewContent);
			}
		}
		return infoView;
	}

	// 重新排序
	private void resortInfoView() {
		// Sorts a copy and swaps it in under the list lock, then has mapView reorder its views to
		// match.
		synchronized (infoViewList) {
			List<InfoView> temp = new ArrayList<InfoView>(infoViewList);
			Collections.sort(temp);
			infoViewList.clear();
			infoViewList.addAll(temp);
			mapView.reSortInfoView();
		}
	}

	// 添加图层对象
	private void addShapeOverlays(KShapeOverlay overlay) {
		// Appends, then re-sorts the whole list by the shapes' natural order, so each call costs a
		// full sort.
		synchronized (shapeOverlays) {
			shapeOverlays.add(overlay);
			List<KShapeOverlay> temp = new ArrayList<KShapeOverlay>(shapeOverlays);

			Collections.sort(temp);
			shapeOverlays.clear();
			shapeOverlays.addAll(temp);
		}
	}

	/**
	 * Returns the live list; changes made through it change this map's bookkeeping.
	 */
	CopyOnWriteArrayList<InfoView> getInfoViews() {
		return infoViewList;
	}

	CopyOnWriteArrayList<KShapeOverlay> getShapeOverlays() {
		return shapeOverlays;
	}

	public void onMarkerClick(KMarker marker) {
		if (m_markerClickListener != null && marker != null) {
			m_markerClickListener.onMarkerClick(marker);
		}
	}

	public void onMarkerDrag(KMarker marker) {
		if (m_markerDragListener != null && marker != null) {
			m_markerDragListener.onMarkerDrag(marker);
		}
	}

	public void onMarkerDragStart(KMarker marker) {
		if (m_markerDragListener != null && marker != null) {
			m_markerDragListener.onMarkerDragStart(marker);
		}
	}

	public void onMarkerDragEnd(KMarker marker) {
		if (m_markerDragListener != null && marker != null) {
			m_markerDragListener.onMarkerDragEnd(marker);
		}
	}

	/**
	 * Converts the screen point to a LatLng and calls the listener of the first matching type
	 * among arc, circle, ground overlay, polyline and polygon. Other overlay types and unset
	 * listeners get nothing. The drag start, drag and drag end dispatchers below use the same
	 * order.
	 */
	public void onShapeOverlayClick(KShapeOverlay overlay, Point point) {
		if (overlay instanceof KArc) {
			if (m_mapArcClickListener != null && overlay != null) {
				m_mapArcClickListener.onArcClick((KArc) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KCircle) {
			if (m_mapCircleClickListener != null && overlay != null) {
				m_mapCircleClickListener.onCircleClick((KCircle) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KGroundOverlay) {
			if (m_mapGroundOverlayClickListener != null && overlay != null) {
				m_mapGroundOverlayClickListener.onGroundOverlayClick((KGroundOverlay) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KPolyline) {
			if (m_mapPolylineClickListener != null && overlay != null) {
				m_mapPolylineClickListener.onPolylineClick((KPolyline) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KPolygon) {
			if (m_mapPolygonClickListener != null && overlay != null) {
				m_mapPolygonClickListener.onPolygonClick((KPolygon) overlay, projection.fromScreenLocation(point));
			}
		}
	}

	public void onShapeOverlayDrag(KShapeOverlay overlay, Point point) {
		if (overlay instanceof KArc) {
			if (m_mapArcDragListener != null && overlay != null) {
				m_mapArcDragListener.onArcDrag((KArc) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KCircle) {
			if (m_mapCircleDragListener != null && overlay != null) {
				m_mapCircleDragListener.onCircleDrag((KCircle) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KGroundOverlay) {
			if (m_mapGroundOverlayDragListener != null && overlay != null) {
				m_mapGroundOverlayDragListener.onGroundOverlayDrag((KGroundOverlay) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KPolyline) {
			if (m_mapPolylineDragListener != null && overlay != null) {
				m_mapPolylineDragListener.onPolylineDrag((KPolyline) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KPolygon) {
			if (m_mapPolygonDragListener != null && overlay != null) {
				m_mapPolygonDragListener.onPolygonDrag((KPolygon) overlay, projection.fromScreenLocation(point));
			}
		}
	}

	public void onShapeOverlayDragStart(KShapeOverlay overlay, Point point) {
		if (overlay instanceof KArc) {
			if (m_mapArcDragListener != null && overlay != null) {
				m_mapArcDragListener.onArcDragStart((KArc) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KCircle) {
			if (m_mapCircleDragListener != null && overlay != null) {
				m_mapCircleDragListener.onCircleDragStart((KCircle) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KGroundOverlay) {
			if (m_mapGroundOverlayDragListener != null && overlay != null) {
				m_mapGroundOverlayDragListener.onGroundOverlayDragStart((KGroundOverlay) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KPolyline) {
			if (m_mapPolylineDragListener != null && overlay != null) {
				m_mapPolylineDragListener.onPolylineDragStart((KPolyline) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KPolygon) {
			if (m_mapPolygonDragListener != null && overlay != null) {
				m_mapPolygonDragListener.onPolygonDragStart((KPolygon) overlay, projection.fromScreenLocation(point));
			}
		}
	}

	public void onShapeOverlayDragEnd(KShapeOverlay overlay, Point point) {
		if (overlay instanceof KArc) {
			if (m_mapArcDragListener != null && overlay != null) {
				m_mapArcDragListener.onArcDragEnd((KArc) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KCircle) {
			if (m_mapCircleDragListener != null && overlay != null) {
				m_mapCircleDragListener.onCircleDragEnd((KCircle) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KGroundOverlay) {
			if (m_mapGroundOverlayDragListener != null && overlay != null) {
				m_mapGroundOverlayDragListener.onGroundOverlayDragEnd((KGroundOverlay) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KPolyline) {
			if (m_mapPolylineDragListener != null && overlay != null) {
				m_mapPolylineDragListener.onPolylineDragEnd((KPolyline) overlay, projection.fromScreenLocation(point));
			}
		} else if (overlay instanceof KPolygon) {
			if (m_mapPolygonDragListener != null && overlay != null) {
				m_mapPolygonDragListener.onPolygonDragEnd((KPolygon) overlay, projection.fromScreenLocation(point));
			}
		}
	}

	public void onInfoWindowClick(KMarker marker) {
		if (m_infoWindowClickListener != null && marker != null) {
			m_infoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/**
	 * Reached from the first MAP_SURFACE_CHANGE message.
	 */
	public void onMapLoaded() { // 首次地图加载结束
		if (m_mapLoadedListener != null) {
			m_mapLoadedListener.onMapLoaded();
		}
	}

	public void onMapPropUpdate(String mapVersion) {
		if (m_mapPropUpdateListener != null) {
			m_mapPropUpdateListener.onMapVersionUpdate(mapVersion);
		}
	}

	public void onPause() {
		// Snapshots the camera and traffic state before flagging the background, so camera calls
		// from here on only update the snapshot. The surface is then paused, the MapCore run type
		// set to 1 and the traffic timer stopped, and the calling thread sleeps 200 ms.
		mCurMapStatus.m_Camera = new KCameraUpdate(getCameraPosition());
		mCurMapStatus.m_bRTIC = isTrafficEnabled();

		m_bBackground = true;
		mapGLSurfaceView.onPause(); // 设置地图状态为后台，不再绑定
		MapCore.setRunType(1);
		RTICThread.GetInstance().endTimer(); // 结束实时路况

		try {
			Thread.sleep(200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		// Reapplies the stored status while m_bBackground is still true, only then allows direct
		// camera calls, and restarts the traffic timer last.
		mapGLSurfaceView.setCurrentGestureHandler();
		mapGLSurfaceView.onResume();

		MapCore.setRunType(0);
		resetMapStatus();

		m_bBackground = false;

		RTICThread.GetInstance().startTimer(); // 开始实时路况
	}

	public void onCreate() {
		// Pushes the initial status, including the default camera, to the view; mapGLSurfaceView
		// must already be set.
		resetMapStatus();
	}

	public void onDestroy() {
		// Releases the substitute marker and its bitmap.
		if (m_infowindowSubstitute != null) {
			m_infowindowSubstitute.remove();
			m_infowindowSubstitute = null;
		}

		if (m_infowindowDescriptor != null) {
			m_infowindowDescriptor.recycle();
			m_infowindowDescriptor = null;
		}
	}

	private void resetMapStatus() { // 恢复状态
		// Applies traffic, buildings, text, sky, text z-index, map type and camera from
		// mCurMapStatus directly on the view, so the setters' early-return checks play no part.
		setTrafficEnabled(mCurMapStatus.m_bRTIC);
		mapView.showBuildings(mCurMapStatus.m_buildingShow);
		mapView.showMapText(mCurMapStatus.m_textShow);
		mapView.showSkyBackground(mCurMapStatus.m_skyShow);
		mapView.setMapTextZIndex(mCurMapStatus.m_textZIndex);

		mapGLSurfaceView.setMapType(mCurMapStatus.m_MapType);
		mapGLSurfaceView.updateCamera(mCurMapStatus.m_Camera);
	}

	public void setTileUrl(String strTileUrl, int xOrder, int yOrder, int zOrder) {
		MapCore.setTileUrl(strTileUrl, xOrder, yOrder, zOrder);
	}

	public void processInfowindowInQuickChange(int visible) {
		// Toggles only the shown window of a GPS-placed marker: GONE while the camera animates,
		// VISIBLE afterwards. When a substitute exists, a render is requested so it is redrawn.
		if ((m_infoViewWithwindow != null)
				&& (m_infoViewWithwindow.marker.isInfoWindowShown())
				&& (m_infoViewWithwindow.marker.getMarkerOptions().isGps())) {
			m_infoViewWithwindow.setInfoWindowVisible(visible);

			if (m_infowindowSubstitute != null) {
				mapGLSurfaceView.requestRender();
			}
		}
	}

	/**
	 * Starting camera at the given LatLng with zoom 10, tilt 0 and bearing 0.
	 */
	private static final KCameraUpdate DEFAULT_CAMERA = new KCameraUpdate(new KCameraPosition(new KLatLng(39.90403, 116.407525), 10.0F, 0.0F, 0.0F));

	/**
	 * Timer task that advances its marker to the next icon each period. It runs on the Timer's
	 * thread, not on the handler's thread.
	 */
	public class MarkerTask extends TimerTask {
		KMarker m_marker;

		void setMarker(KMarker m) {
			m_marker = m;
		}

		@Override
		public void run() {
			m_marker.changeIndex();
		}
	}

	/**
	 * Static setup of DataOperator with the given context; it needs no KMap instance.
	 */
	public static void initConfig(Context context) {
		DataOperator.initialize(context);
	}

}
