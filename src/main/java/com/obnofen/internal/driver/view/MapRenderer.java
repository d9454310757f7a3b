/*
 * Drives the map engine from the GL render thread. Other threads call the setters, which either
 * call MapCore directly or put requests into blocking queues. onDrawFrame holds the viewContext
 * lock, drains those queues once per frame (gestures, camera, location, map type, overlays and
 * switches), applies them to MapCore and then calls MapCore.refresh. After the refresh it reads
 * the center, level, rotation, style and pitch back and hands them to the ViewContext, with
 * RendererDrawTemplet hooks called around the refresh. onSurfaceChanged sizes the viewport and
 * rotation center, and a background timer feeds a low-memory flag that the next frame applies.
 */
package com.obnofen.internal.driver.view;

import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.internal.driver.base.MapTool;
import com.obnofen.internal.driver.base.PubHead;
import com.obnofen.internal.mapcore.KBitmap;
import com.obnofen.internal.mapcore.KFloat;
import com.obnofen.internal.mapcore.KGEOCOORD;
import com.obnofen.internal.mapcore.KInt;
import com.obnofen.internal.mapcore.KRect;
import com.obnofen.internal.mapcore.Lg;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.mapcore.MapOverLayShape;
import com.obnofen.internal.mapcore.MapOverLayShapeArc;
import com.obnofen.internal.mapcore.MapOverLayShapeCircle;
import com.obnofen.internal.mapcore.MapOverLayShapeGround;
import com.obnofen.internal.mapcore.MapOverLayShapeMarker;
import com.obnofen.internal.mapcore.MapOverLayShapeNavigateArrow;
import com.obnofen.internal.mapcore.MapOverLayShapePoints;
import com.obnofen.internal.mapcore.MapOverLayShapePolyLine;
import com.obnofen.internal.mapcore.MapOverLayShapePolygon;
import com.obnofen.internal.mapcore.MapOverlayBitmap;
import com.obnofen.internal.mapcore.MapOverlayShapeTile;
import com.obnofen.internal.maps.KCameraUpdate;
import com.obnofen.internal.maps.KMap;
import com.obnofen.internal.maps.KMapInitializer;
import com.obnofen.internal.maps.KMapView;
import com.obnofen.internal.maps.KProjection;
import com.obnofen.internal.maps.model.KCameraPosition;
import com.obnofen.internal.maps.model.KGroundOverlay;
import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KMarker;
import com.obnofen.internal.maps.model.KShapeOverlay;
import com.obnofen.internal.maps.model.KShapeOverlayFactory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements GLSurfaceView.Renderer, so onSurfaceCreated, onSurfaceChanged and onDrawFrame run on
 * the GL thread; map must be assigned before the first frame and before the memory timer first
 * fires, since both dereference it.
 */
public class MapRenderer implements GLSurfaceView.Renderer {
    private String TAG = "MapRenderer";
    private final MapParams curMapParams = new MapParams();
    public KMap map;
    RendererDrawTemplet mDrawTemplet;
    /**
     * Defaults until onSurfaceChanged overwrites them with the real surface size.
     */
    public int v_height = 1080;
    public int v_width = 720;
    private ViewContext viewContext;
    /**
     * Bounded queues: once a queue holds its capacity, offer returns false and the new item is
     * dropped, e.g. a 101st unconsumed move point. Only m_qLocation is emptied by its setter
     * before each offer, so it holds at most one location.
     */
    private BlockingQueue<Location> m_qLocation = new ArrayBlockingQueue<Location>(20);
    private BlockingQueue<Point> m_qMovePoints = new ArrayBlockingQueue<Point>(100);
    private BlockingQueue<Float> pitchingQueue = new ArrayBlockingQueue<Float>(10);
    private BlockingQueue<ZoomOperate> m_qZoomOperates = new ArrayBlockingQueue<ZoomOperate>(50);
    private BlockingQueue<Integer> m_qRotateOperates = new ArrayBlockingQueue<Integer>(50);
    /**
     * Raised by setMapRotateCenter and consumed once by checkSetMapRotateCenter; m_rotate_center
     * holds the center as fractions of the viewport, 0.5/0.5 being the middle.
     */
    private boolean m_rotate_center_changed = false;
    private PointF m_rotate_center = new PointF(0.5f, 0.5f);
    /**
     * The click and scaling flags are one-shot: a setter raises each one, and the matching step in
     * onDrawFrame acts on it once and lowers it.
     */
    private boolean m_singleDoubleClick = false;
    private boolean m_doubleFingerClick = false;
    private boolean m_doubleFingerScaling = false;
    private boolean m_bPhysicMove = false;
    private int m_iRotateType = PubHead.MP_ROTATE_MAP;
    /**
     * When equal to one of the default step-in or step-out codes, ZoomMap queues one more step on
     * every frame.
     */
    private int m_iZoomLongPressHandler = 0;
    /**
     * Last gesture kind applied, 1 after a move and 2 after a zoom; it is passed to the
     * draw-template hooks and keeps its value until another move or zoom changes it.
     */
    private int mOperatorType = 0;
    public Point m_center_point = new Point();
    public float mDoubleFingleScalingRate;
    public int mDoubleFingleMidX;
    public int mDoubleFingleMidY;
    public MotionEvent event;
    /**
     * Accumulates camera updates from cameraEnque; bNeedUpdatePosition tells updateCamera to send
     * it on the next frame.
     */
    private KCameraUpdate updateRequst = null;
    private boolean bNeedUpdatePosition = false;
    /**
     * Capacity-one queues filled with clear-then-offer, so the latest map type or location type
     * requested before a frame wins.
     */
    private BlockingQueue<Integer> m_qMapTypeOperates = new ArrayBlockingQueue<Integer>(1);
    private BlockingQueue<Integer> m_qLocTypeOperates = new ArrayBlockingQueue<Integer>(1);
    /**
     * Unbounded overlay work, drained completely each frame by processOverlay.
     */
    private BlockingQueue<MapOverLayShape> m_qAddOverlay = new LinkedBlockingQueue<MapOverLayShape>();
    private BlockingQueue<MapOverLayShape> m_qUpdateOverlay = new LinkedBlockingQueue<MapOverLayShape>();
    private BlockingQueue<KShapeOverlay> m_qRemoveOverlay = new LinkedBlockingQueue<KShapeOverlay>();
    private BlockingQueue<Integer> m_qClearTileCache = new LinkedBlockingQueue<Integer>();


    /**
     * Each camera queue holds one pending position; the setters clear before offering, so a newer
     * request replaces one not yet applied.
     */
    private BlockingQueue<KCameraPosition> m_qCameraBearingQueue = new ArrayBlockingQueue<KCameraPosition>(1);
    private BlockingQueue<KCameraPosition> m_qCameraMoveQueue = new ArrayBlockingQueue<KCameraPosition>(1);
    private BlockingQueue<KCameraPosition> m_qCameraTiltQueue = new ArrayBlockingQueue<KCameraPosition>(1);
    private BlockingQueue<KCameraPosition> m_qCameraZoomQueue = new ArrayBlockingQueue<KCameraPosition>(1);
    private BlockingQueue<Integer> m_qRemoveBitmapQueue = new LinkedBlockingQueue<Integer>();
    private BlockingQueue<MapOverlayBitmap> m_qAddBitmapQueue = new LinkedBlockingQueue<MapOverlayBitmap>();
    private BlockingQueue<MapOverlayBitmap> m_qUpdateBitmapQueue = new LinkedBlockingQueue<MapOverlayBitmap>();
    /**
     * Map switch requests keep their order and are all applied; the text z-index slot keeps only
     * the newest value.
     */
    private BlockingQueue<Pair<MapCore.MP_ENUM_SWITCH, Boolean>> m_qMapSwitch = new LinkedBlockingQueue<Pair<MapCore.MP_ENUM_SWITCH, Boolean>>();
    private BlockingQueue<Float> m_qMapTextZIndex = new ArrayBlockingQueue<Float>(1);

    /**
     * The info view and the marker shape standing in for it, replaced together under
     * m_infowindowSync by setInfowindow and read under the same lock by processInfoWindow on the
     * GL thread.
     */
    KMap.InfoView m_infoview = null;
    private MapOverLayShapeMarker m_infoViewSubtitude = null;

    private Integer m_infowindowSync = new Integer(0);
    /**
     * m_set_low_memory marks a pending change and m_enable_low_memory carries its value;
     * onDrawFrame passes the value to MapCore once and clears the pending mark.
     */
    public boolean m_set_low_memory = false;
    public boolean m_enable_low_memory = false;
    private Timer m_checkMemoryTimer = null;
    /**
     * Passed unchanged to MapCore.refresh on every frame.
     */
    int m_refresh_debug_mask = 65535;
    /**
     * Clear-text request flag and the timer value of the last accepted request, which clearMapText
     * uses to space out non-forced requests.
     */
    boolean m_b_clear_map_text = false;
    long m_l_clear_map_text_timer = 0;
    /**
     * Forces one frame with fast refresh off, then clears itself.
     */
    boolean m_b_timer_refresh = false;
    private boolean m_b_fast_refresh = false;

    /**
     * Only records the request; the setting reaches MapCore inside the next onDrawFrame.
     */
    public void setLowMemory(boolean enable) {
        m_set_low_memory = true;
        m_enable_low_memory = enable;
    }

    /**
     * Starts the memory-check timer at once; its first check runs 30 seconds later.
     */
    public MapRenderer(ViewContext viewContext, RendererDrawTemplet drawTemplet) {
        this.viewContext = viewContext;
        this.mDrawTemplet = drawTemplet;
        startCheckMemoryTimer();
    }

    /**
     * Cancels any previous timer so only one check runs. Every 30 seconds the task reads free
     * memory from map.mapView and flags low memory below 40000: 35000 sets the flag true and 50000
     * sets it false. Either way setLowMemory marks a pending update, so the value is sent to
     * MapCore on the frame after every check.
     */
    private void startCheckMemoryTimer() {
        if (m_checkMemoryTimer != null) {
            m_checkMemoryTimer.cancel();
            m_checkMemoryTimer = null;
        }

        m_checkMemoryTimer = new Timer();
        m_checkMemoryTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                boolean low_memory = false;
                long freeMemSize = map.mapView.getFreeMemorySize();
                if (freeMemSize < 40000) {
                    low_memory = true;
                }

                setLowMemory(low_memory);
            }
        }, 30000, 30000);
    }

    /**
     * Sets the center through MapCore on the caller's thread instead of a queue; a null location
     * is ignored. Both coordinates pass through MapTool.doubleToLong, longitude first.
     */
    public void locationEnque(KLatLng location) {
        if (location == null)
            return;

        MapCore.SetMapCenter(MapTool.doubleToLong(location.longitude),
                MapTool.doubleToLong(location.latitude));
    }

    /**
     * Like locationEnque, this calls MapCore immediately instead of queueing.
     */
    public void levelEnque(float level) {
        MapCore.SetMapScaleLevel(level);
    }

    /**
     * Adds a relative rotation to the engine's current angle and writes the sum back, wrapped
     * once: 350 + 20 = 370 becomes 10, 10 - 30 = -20 becomes 340, and a sum of exactly 360 becomes
     * 0. The result lands in [0, 360) when the rotation is at most one turn in either direction.
     */
    public void rotationEnque(int rotation) {
        KFloat k_rotate = new KFloat(0);
        MapCore.GetConfiguration(MapCore.NE_MapParam_Object.NE_Map_RotateAngle.value
                (), k_rotate);
        float l_rotate = k_rotate.FloatVal() + rotation;
        if (l_rotate > 360)
            l_rotate -= 360f;
        if (l_rotate < 0f) {
            l_rotate += 360f;
        }

        if (l_rotate == 360) {
            l_rotate = 0f;
        }
        MapCore.SetConfiguration(MapCore.NE_MapParam_Object.NE_Map_RotateAngle,
                l_rotate);


    }

    /**
     * Sets the pitch immediately; pitchingAngleEnque is the queued variant applied on the GL
     * thread.
     */
    public void pitchEnque(float pitch) {
        MapCore.SetConfiguration(MapCore.NE_MapParam_Object.NE_Map_PitchAngle,
                pitch);
    }

    /**
     * Only the last pitch left before a frame is applied, and offers beyond the 10-slot capacity
     * are dropped.
     */
    public void pitchingAngleEnque(Float pitch) {
        pitchingQueue.offer(pitch);
    }

    /**
     * Merges into one pending request. Only fields whose update flag is set are copied, and the
     * type bits are ORed, so a zoom request followed by a bearing request before the next frame
     * yields one update carrying both. Requests without a target position are ignored.
     */
    public void cameraEnque(KCameraUpdate update) {
        if (update == null || update.targetPosition == null)
            return;

        if (updateRequst == null) {
            updateRequst = new KCameraUpdate();
            updateRequst.m_byUpdateType = 0;
        }

        if (update.isUpdateBearing()) {
            updateRequst.targetPosition.bearing = update.targetPosition.bearing;
        }

        if (update.isUpdateLatLng()) {
            updateRequst.targetPosition.target = update.targetPosition.target;
        }

        if (update.isUpdateTilt()) {
            updateRequst.targetPosition.tilt = update.targetPosition.tilt;
        }

        if (update.isUpdateZoom()) {
            updateRequst.targetPosition.zoom = update.targetPosition.zoom;
        }

        updateRequst.m_byUpdateType |= update.m_byUpdateType;

        bNeedUpdatePosition = true;

    }

    /**
     * Runs on the GL thread. The merged request is sent first and its bits reset. The single-slot
     * move, bearing, tilt and zoom queues are then applied in that order, so their values are set
     * after the merged request within the same frame.
     */
    public void updateCamera() {
        if (bNeedUpdatePosition && updateRequst != null
                && updateRequst.targetPosition != null) {
            MapCore.updateCamera(updateRequst);
            updateRequst.m_byUpdateType = 0;
            bNeedUpdatePosition = false;

        }


        if (!m_qCameraMoveQueue.isEmpty()) {
            KCameraPosition target = m_qCameraMoveQueue.poll();
            // A null here means the slot was emptied between the check and the poll; returning
            // skips the remaining queues until the next frame.
            if (target == null)
                return;

            MapCore.SetMapCenter(MapTool.doubleToLong(target.target.longitude),
                    MapTool.doubleToLong(target.target.latitude));
        }


        if (!m_qCameraBearingQueue.isEmpty()) {
            KCameraPosition target = m_qCameraBearingQueue.poll();
            if (target == null)
                return;

            MapCore.SetConfiguration(MapCore.NE_MapParam_Object.NE_Map_RotateAngle,
                    target.bearing);
        }

        if (!m_qCameraTiltQueue.isEmpty()) {
            KCameraPosition target = m_qCameraTiltQueue.poll();
            if (target == null)
                return;

            MapCore.SetConfiguration(MapCore.NE_MapParam_Object.NE_Map_PitchAngle,
                    target.tilt);
        }



        if (!m_qCameraZoomQueue.isEmpty()) {
            KCameraPosition target = m_qCameraZoomQueue.poll();
            if (target == null)
                return;

            MapCore.SetMapScaleLevel(target.zoom);
        }
    }

    /**
     * The bitmaps go to m_qAddBitmapQueue before the shape is queued, and processAddOverlay
     * registers queued bitmaps before adding shapes, so both reach MapCore in the same frame with
     * the bitmaps first.
     */
    void shapeOverlayEnque(KShapeOverlay overlay) {
        KShapeOverlayFactory.createShapeBitmap(overlay, m_qAddBitmapQueue);
        MapOverLayShape shape = KShapeOverlayFactory
                .createShapeOverlay(overlay);
        m_qAddOverlay.offer(shape);
    }

    /**
     * Order per frame: additions; then updates, bitmap updates, bitmap removals and tile-cache
     * clears; then shape removals; then the info-window position. A shape both added and removed
     * before one frame is therefore added and then deleted.
     */
    private void processOverlay() {
        processAddOverlay();
        processUpdateOverlay();
        processRemoveOverlay();
        processInfoWindow();

    }

    /**
     * Moves the substitute marker to the info view's calculated position, calling MapCore only
     * when the position changed; a null position skips the update for this frame.
     */
    private void processInfoWindow() {
        synchronized (m_infowindowSync) {
            if (m_infoview != null && m_infoViewSubtitude != null) {
                KLatLng pos = m_infoview.calcSubtitudePos();
                if (pos == null)
                    return;

                if (pos.equals(m_infoViewSubtitude.m_opt.getPosition())) {
                    return;
                }

                m_infoViewSubtitude.m_opt.position(pos);
                MapCore.UpdateUserShape(m_infoViewSubtitude);
            }

        }
    }

    /**
     * Registers queued bitmaps with KBitmap, passing 0 for marker bitmaps and 1 for polyline and
     * ground bitmaps and ignoring other types. Each polled bitmap is recycled afterwards whether
     * or not it was registered.
     */
    private void processAddOverlay() {
        while (!m_qAddBitmapQueue.isEmpty()) {
            MapOverlayBitmap overlayBitmap = m_qAddBitmapQueue.poll();
            if (overlayBitmap == null)
                continue;

            switch (overlayBitmap.getType()) {
                case MapOverLay_Shape_Marker:
                    KBitmap.add(overlayBitmap.getId(), overlayBitmap.getBitmap(), 0);
                    break;
                case MapOverLay_Shape_PolyLine:
                case MapOverLay_Shape_Ground:
                    KBitmap.add(overlayBitmap.getId(), overlayBitmap.getBitmap(), 1);
                    break;
                default:
                    break;
            }


            overlayBitmap.recycle();

        }


        // Adds each shape through the AddUserShape overload for its concrete type. Shape types not
        // listed are polled and dropped, and a null poll ends the method, leaving any remaining
        // shapes for the next frame.
        while (!m_qAddOverlay.isEmpty()) {
            MapOverLayShape shape = m_qAddOverlay.poll();
            if (shape == null)
                return;
            if (shape instanceof MapOverLayShapeCircle) {
                int i = MapCore.AddUserShape((MapOverLayShapeCircle) shape);
                Lg.e(TAG, "add circle---->return:" + i);
            } else if (shape instanceof MapOverLayShapePolyLine) {

                int i = MapCore.AddUserShape((MapOverLayShapePolyLine) shape);
                Lg.e(TAG, "add polyline---->return:" + i);

            } else if (shape instanceof MapOverLayShapePolygon) {
                int i = MapCore.AddUserShape((MapOverLayShapePolygon) shape);
                Lg.e(TAG, "add polygon---->return:" + i);
            } else if (shape instanceof MapOverLayShapeGround) {
                int i = MapCore.AddUserShape((MapOverLayShapeGround) shape);
                Lg.e(TAG, "add point---->return:" + i);

            } else if (shape instanceof MapOverLayShapeArc) {
                int i = MapCore.AddUserShape((MapOverLayShapeArc) shape);
                Lg.e(TAG, "add arc---->return:" + i);
            } else if (shape instanceof MapOverLayShapeNavigateArrow) {
                int i = MapCore
                        .AddUserShape((MapOverLayShapeNavigateArrow) shape);
                Lg.e(TAG, "add arc---->return:" + i);
            }else if (shape instanceof MapOverLayShapeMarker) {
                MapOverLayShapeMarker marker = (MapOverLayShapeMarker) shape;
                // A marker that animates its drop is added with its x and y reset to 0.
                if (marker.m_opt.isAnimatesDrop()) {
                    marker.m_opt.setX(0);
                    marker.m_opt.setY(0);
                }
                MapCore.AddUserShape(marker);
            } else if (shape instanceof MapOverlayShapeTile) {
                MapCore
                        .AddUserShape((MapOverlayShapeTile) shape);
            }else if (shape instanceof MapOverLayShapePoints) {
                MapCore
                        .AddUserShape((MapOverLayShapePoints) shape);
            }

        }
    }

    /**
     * Removal is by overlay id only; the shape is deleted on the next frame, after that frame's
     * queued additions and updates.
     */
    void removeShapeEnque(KShapeOverlay overlay) {
        m_qRemoveOverlay.offer(overlay);
    }

    private void processRemoveOverlay() {
        while (!m_qRemoveOverlay.isEmpty()) {
            KShapeOverlay overlay = m_qRemoveOverlay.poll();
            if (overlay == null)
                continue;

            // DelUserShape takes an id array with the IDs rule, here always a single id.
            int[] ids = new int[1];
            ids[0] = overlay.getOverlayId();
            int returnValue = MapCore.DelUserShape(
                    MapCore.NE_UserShape_DelRule.NE_UserShape_IDs, ids);
            Lg.e(TAG, String.format("remove shape id:%d----return value:%d", overlay.getOverlayId(), returnValue));
        }
    }

    /**
     * Builds a fresh shape from the overlay and tags it with updateMask; processUpdateOverlay uses
     * the mask to choose between a parameter update and a full replacement.
     */
    void updateShapeEnque(KShapeOverlay overlay, int updateMask) {
        MapOverLayShape shape = KShapeOverlayFactory
                .createShapeOverlay(overlay);
        shape.setUpdateMask(updateMask);
        m_qUpdateOverlay.offer(shape);
    }

    private void processUpdateOverlay() {
        while (!m_qUpdateOverlay.isEmpty()) {
            MapOverLayShape shape = m_qUpdateOverlay.poll();

            // Any mask other than -1 goes through UpdateUserShapeParam regardless of shape type. A
            // mask of -1 selects the full UpdateUserShape overload for the concrete type, and
            // unlisted types are skipped.
            if (shape.m_updateMask != -1) {
                MapCore.UpdateUserShapeParam(shape);
            } else if (shape instanceof MapOverLayShapeCircle) {
                int i = MapCore.UpdateUserShape((MapOverLayShapeCircle) shape);
                Lg.e(TAG, "update circle" + shape.m_i_shapid + "---->return:" + i);
            } else if (shape instanceof MapOverLayShapePolyLine) {
                int i = MapCore.UpdateUserShape((MapOverLayShapePolyLine) shape);
                Lg.e(TAG, "update polyline" + shape.m_i_shapid + "---->return:" + i);
            } else if (shape instanceof MapOverLayShapePolygon) {
                int i = MapCore.UpdateUserShape((MapOverLayShapePolygon) shape);
                Lg.e(TAG, "update polygon" + shape.m_i_shapid + "---->return:" + i);
            } else if (shape instanceof MapOverLayShapeGround) {
                int i = MapCore.UpdateUserShape((MapOverLayShapeGround) shape);
                Lg.e(TAG, "update point" + shape.m_i_shapid + "---->return:" + i);
            } else if (shape instanceof MapOverLayShapeArc) {
                int i = MapCore.UpdateUserShape((MapOverLayShapeArc) shape);
                Lg.e(TAG, "update arc" + shape.m_i_shapid + "---->return:" + i);
            } else if (shape instanceof MapOverLayShapeNavigateArrow) {
                MapCore.UpdateUserShape((MapOverLayShapeNavigateArrow) shape);
            } else if (shape instanceof MapOverLayShapeMarker) {
                MapCore.UpdateUserShape((MapOverLayShapeMarker) shape);
            } else if (shape instanceof MapOverlayShapeTile) {
                MapCore.UpdateUserShape((MapOverlayShapeTile) shape);
            }else if (shape instanceof MapOverLayShapePoints) {
                MapCore.UpdateUserShape((MapOverLayShapePoints) shape);
            }
        }

        // Replacement bitmaps use the same type-to-argument mapping as additions and are recycled
        // after registration.
        while (!m_qUpdateBitmapQueue.isEmpty()) {
            MapOverlayBitmap overlayBitmap = m_qUpdateBitmapQueue.poll();
            if (overlayBitmap == null)
                continue;

            switch (overlayBitmap.getType()) {
                case MapOverLay_Shape_Marker:
                    KBitmap.add(overlayBitmap.getId(), overlayBitmap.getBitmap(), 0);
                    break;
                case MapOverLay_Shape_PolyLine:
                case MapOverLay_Shape_Ground:
                    KBitmap.add(overlayBitmap.getId(), overlayBitmap.getBitmap(), 1);
                    break;
                default:
                    break;
            }

            overlayBitmap.recycle();
        }

        // Bitmap removals run after bitmap updates in the same frame, so a bitmap both updated and
        // removed before one frame ends up removed.
        while (!m_qRemoveBitmapQueue.isEmpty()) {
            Integer id = m_qRemoveBitmapQueue.poll();
            if (id != null) {
                KBitmap.remove(id);
            }
        }

        // Tile caches are cleared per overlay id in request order.
        while (!m_qClearTileCache.isEmpty()) {
            Integer id = m_qClearTileCache.poll();
            if (id != null) {
                MapCore.clearTileCache(id);
            }
        }
    }

    /**
     * Queues replacement bitmaps for the overlay; they are registered on the next frame, after the
     * shape updates.
     */
    void updateShapeBitmapEnque(KShapeOverlay overlay) {
        KShapeOverlayFactory.createShapeBitmap(overlay, m_qUpdateBitmapQueue);

    }

    /**
     * Queues the value returned by describeContents() of each bitmap descriptor as the id to
     * remove: the single image of a ground overlay or every icon of a marker. Other overlay types
     * queue nothing.
     */
    void removeShapeBitmapEnque(KShapeOverlay overlay) {
        if (overlay instanceof KGroundOverlay) {
            KGroundOverlay groundOverlay = (KGroundOverlay) overlay;
            m_qRemoveBitmapQueue.offer(groundOverlay.getImage()
                    .describeContents());
        } else if (overlay instanceof KMarker) {
            KMarker marker = (KMarker) overlay;
            ArrayList<BitmapDescriptor> icons = marker.getIcons();
            for (int i = 0; i < icons.size(); i++) {
                m_qRemoveBitmapQueue.offer(icons.get(i).describeContents());
            }
        }
    }

    /**
     * Raises the flag for the next frame; SignelDoubleClick reads event for the tap position, so
     * event must be set first.
     */
    public void SetSingleDoubleClick(boolean singleDoubleClick) {
        m_singleDoubleClick = singleDoubleClick;
    }

    public void SetDoubleFingerClick(boolean doubleFingerClick) {
        m_doubleFingerClick = doubleFingerClick;
    }

    public void SetDoubleFingerScaling(boolean scaling) {
        m_doubleFingerScaling = scaling;
    }

    /**
     * Storing a default step code keeps the zoom stepping once per frame until another value is
     * stored.
     */
    public void SetZoomLongPressHandler(int iZoom) {
        m_iZoomLongPressHandler = iZoom;
    }

    public void SetRotateType(int iType) {
        m_iRotateType = iType;
    }

    public int GetRotateType() {
        return m_iRotateType;
    }

    /**
     * True while any move, zoom, rotate or map-type request waits, or while m_bPhysicMove is set;
     * the pitch, camera and overlay queues are not checked.
     */
    public boolean CheckMapOperate() // 检查是否有改变地图的消息
    {
        if (m_bPhysicMove || !m_qMovePoints.isEmpty() || !m_qZoomOperates.isEmpty()
                || !m_qRotateOperates.isEmpty() || !m_qMapTypeOperates.isEmpty())
            return true;

        return false;
    }

    /**
     * Clearing first keeps at most one location pending, the newest.
     */
    public void setLocation(Location location) {
        m_qLocation.clear();
        m_qLocation.offer(location);
    }

    /**
     * Offer drops the point once 100 points are waiting.
     */
    public void SetMovePoint(int x, int y) {
        m_qMovePoints.offer(new Point(x, y));
    }

    public void SetZoomOprate(int iOperate, float fParam) {
        m_qZoomOperates.offer(new ZoomOperate(iOperate, fParam));
    }

    public void SetZoomOprate(int iOperate) {
        m_qZoomOperates.offer(new ZoomOperate(iOperate, 0));
    }

    public void SetRotateOprate(int iDegree) {
        m_qRotateOperates.offer(iDegree);
    }

    /**
     * Each camera setter replaces any pending value in its single slot, so only the last call
     * before a frame takes effect.
     */
    public void SetCameraRotateQueue(KCameraPosition target) {
        m_qCameraBearingQueue.clear();
        m_qCameraBearingQueue.offer(target);
    }

    public void SetCameraMoveQueue(KCameraPosition target) {
        m_qCameraMoveQueue.clear();
        m_qCameraMoveQueue.offer(target);
    }

    public void SetCameraTiltQueue(KCameraPosition target) {
        m_qCameraTiltQueue.clear();
        m_qCameraTiltQueue.offer(target);
    }

    public void SetCameraZoomQueue(KCameraPosition target) {
        m_qCameraZoomQueue.clear();
        m_qCameraZoomQueue.offer(target);
    }


    public void ClearMovePoint() {
        m_qMovePoints.clear();
    }

    public void ClearZoomList() {
        m_qZoomOperates.clear();
    }

    public void ClearRotateList() {
        m_qRotateOperates.clear();
    }

    /**
     * Collapses all pending move points into one by summing each point's offset from the origin
     * (iOX, iOY). With origin (100, 100), the points (110, 100) and (120, 105) add up to (30, 5)
     * and leave the single point (130, 105). Nothing happens when no point is queued.
     */
    public void SimplifyMovePoint(int iOX, int iOY) {
        if (m_qMovePoints.isEmpty())
            return;

        int dx = 0, dy = 0;
        Point point = null;
        while (!m_qMovePoints.isEmpty()) {
            point = m_qMovePoints.poll();
            if (point == null)
                break;

            dx += point.x;
            dx -= iOX;
            dy += point.y;
            dy -= iOY;

        }
        m_qMovePoints.offer(new Point(iOX + dx, iOY + dy));
    }

    /**
     * Applies one queued location per frame; setLocation keeps at most one waiting.
     */
    private void CheckLocation() {
        if (!m_qLocation.isEmpty()) {
            Location loc = m_qLocation.poll();
            if (loc == null)
                return;

            MapCore.SetLocation(loc);
        }
    }

    /**
     * Applies only one move point per frame, so several queued points take several frames unless
     * SimplifyMovePoint merged them.
     */
    private void MoveMap() {
        if (!m_qMovePoints.isEmpty()) {
            Point point = m_qMovePoints.poll();
            if (point == null)
                return;

            MapCore.MoveToScreenPt(point.x, point.y, false);
            mOperatorType = 1;
        }
    }

    private void ZoomMap() {
        // Holding a default step code re-queues a step each frame, so the scale value keeps
        // halving or doubling once per frame while the handler keeps that code.
        if (m_iZoomLongPressHandler == PubHead.MP_ZOOM_STEP_IN_DEFAULT
                || m_iZoomLongPressHandler == PubHead.MP_ZOOM_STEP_OUT_DEFAULT) {
            m_qZoomOperates.offer(new ZoomOperate(m_iZoomLongPressHandler, 0));
        }

        // Each queued operation multiplies the current scale value by its fParam, e.g. 2000 * 0.5
        // = 1000. Operations queued without a parameter carry fParam 0 and take it from iOperate:
        // the zoom-in codes halve the scale value (one level in), the zoom-out codes double it,
        // and the others leave it.
        if (!m_qZoomOperates.isEmpty()) {
            ZoomOperate zo = null;
            while (!m_qZoomOperates.isEmpty()) {
                zo = m_qZoomOperates.poll();
                {
                    // The scale is read again for every operation, so queued steps compound: two
                    // zoom-ins from 2000 give 1000 and then 500, each product truncated by the int
                    // cast.
                    KInt scale = new KInt(0);
                    MapCore.GetMapScaleValue(scale);
                    int currentScaleValue = scale.IntVal();
                    float fParam = zo.fParam;
                    if (fParam == 0) {
                        switch (zo.iOperate) {
                            case PubHead.MP_ZOOM_STEP_IN:
                            case PubHead.MP_ZOOM_IN:
                            case PubHead.MP_ZOOM_STEP_IN_DEFAULT:
                                fParam = 0.5f;
                                break;
                            case PubHead.MP_ZOOM_STEP_OUT:
                            case PubHead.MP_ZOOM_OUT:
                            case PubHead.MP_ZOOM_STEP_OUT_DEFAULT:
                                fParam = 2f;
                                break;
                            default:
                                fParam = 1f;
                                break;
                        }
                    }
                    MapCore.SetMapScaleValue(
                            (int) (fParam * currentScaleValue), false);
                    mOperatorType = 2;
                }
            }
        }
    }

    /**
     * Drains the queue and applies only the last pitch; with 10, 20 and 30 queued, the map gets
     * 30.
     */
    void SetMapPitchingAngle() {
        if (!pitchingQueue.isEmpty()) {
            float iAngle = 0;
            while (!pitchingQueue.isEmpty()) {
                iAngle = pitchingQueue.poll();
            }
            MapCore.SetConfiguration(MapCore.NE_MapParam_Object.NE_Map_PitchAngle, iAngle);
        }
    }

    /**
     * Polls the oldest angle and clears the rest in the same pass, so with 30, 45 and 60 queued
     * the map is set to 30. The angle is absolute, not added to the current rotation as in
     * rotationEnque.
     */
    private void RotateMap() {
        if (!m_qRotateOperates.isEmpty()) {
            int iAngle = 0;
            while (!m_qRotateOperates.isEmpty()) {
                iAngle = m_qRotateOperates.poll();
                m_qRotateOperates.clear();
            }

            MapCore.SetConfiguration(MapCore.NE_MapParam_Object.NE_Map_RotateAngle,
                    iAngle);
        }
    }

    /**
     * Stores fractions of the viewport; checkSetMapRotateCenter computes the pixel point on the GL
     * thread.
     */
    public void setMapRotateCenter(PointF pointF) {
        m_rotate_center_changed = true;
        m_rotate_center = pointF;

    }

    /**
     * Converts the fractional center to pixels of the current viewport, e.g. (0.5, 0.75) on 720 by
     * 1080 gives (360, 810). A null center only lowers the flag.
     */
    public void checkSetMapRotateCenter() {
        if (m_rotate_center_changed) {
            {
                if (m_rotate_center != null) {

                    m_center_point.x = (int) (m_rotate_center.x * viewContext.getViewport().x);
                    m_center_point.y = (int) (m_rotate_center.y * viewContext.getViewport().y);

                    MapCore.setMapRotateCenter(m_center_point.x, m_center_point.y, 0);

                }
            }

            m_rotate_center_changed = false;
        }
    }

    /**
     * Zooms in around the tapped point taken from event and lowers the flag so the zoom runs once.
     */
    private void SignelDoubleClick() {
        if (m_singleDoubleClick) {
            {
                MapCore.ZoomInAndKeepingScreenRelativePosition(((int) event.getX()),
                        ((int) event.getY()), true);
                m_singleDoubleClick = false;
            }
        }
    }

    /**
     * Zooms around the point between two fingers. Width and height come from the engine viewport,
     * whose top is the surface height and bottom 0 as set in onSurfaceChanged. The midpoint's
     * offset from the center is scaled by rate and re-added to the center; with rate 2 the result
     * is the midpoint itself, e.g. mid (460, 540) on 720 by 1080 gives offset (100, 0) and screen
     * point (460, 540).
     */
    private void DoubleFingerClick() {
        if (m_doubleFingerClick) {
            KRect rect = new KRect();
            MapCore.GetMapViewport(rect);
            int width = (int) rect.iRight - (int) rect.iLeft;// 得到宽
            int height = (int) rect.iTop - (int) rect.iBottom;// 得到高度
            float rate = 2;
            float cx = mDoubleFingleMidX - (float) width / 2;
            float cy = mDoubleFingleMidY - (float) height / 2;

            float delta_x = cx * rate - cx;
            float delta_y = cy * rate - cy;
            int screen_x = (int) (delta_x + width / 2);
            int screen_y = (int) (delta_y + height / 2);

            MapCore.ZoomInAndKeepingScreenRelativePosition(screen_x, screen_y,
                    false);
            m_doubleFingerClick = false;
        }
    }

    /**
     * Divides the scale value by the pinch rate: 2000 at rate 2 becomes 1000, the same change
     * ZoomMap makes for a zoom-in with 0.5.
     */
    private void DoubleFingerScaling() {
        if (m_doubleFingerScaling) {
            KInt scale = new KInt(0);
            MapCore.GetMapScaleValue(scale);
            int new_scale = (int) (scale.IntVal() / mDoubleFingleScalingRate);
            Log.i("scale", "setScale" + new_scale);
            MapCore.SetMapScaleValue(new_scale, false);
            m_doubleFingerScaling = false;
        }
    }

    /**
     * Applies at most one pending theme and one pending location type per frame.
     */
    private void setMapType() {
        if (!m_qMapTypeOperates.isEmpty()) {
            int type = m_qMapTypeOperates.poll();
            MapCore.SetConfiguration(MapCore.NE_MapParam_Object.NE_Map_Theme,
                    type);
        }

        if (!m_qLocTypeOperates.isEmpty()) {
            int locType = m_qLocTypeOperates.poll();
            MapCore.SetConfiguration(MapCore.NE_MapParam_Object.NE_Map_LocType,
                    locType);
        }

    }

    public void mapTypeQueue(int type) {
        m_qMapTypeOperates.clear();
        m_qMapTypeOperates.offer(type);
    }


    public void locTypeQueue(int type) {
        m_qLocTypeOperates.clear();
        m_qLocTypeOperates.offer(type);
    }

    public void setFastRefresh(boolean b) {
        if (m_b_fast_refresh && !b) {
            m_b_fast_refresh = b;
        } else {
            m_b_fast_refresh = b;
        }
    }

    public boolean isFastRefresh() {
        return m_b_fast_refresh;
    }

    /**
     * A forced request is taken at once. Otherwise it is taken only when timer exceeds the last
     * accepted value by more than 10 * 1000: with a last value of 5000, 14000 is rejected and
     * 16000 accepted.
     */
    public void clearMapText(long timer, boolean force) {
        Log.i("", "clearMapText() 1 timer:" + timer);
        if (force) {
            m_l_clear_map_text_timer = timer;
            m_b_clear_map_text = true;
        } else {
            if (timer - m_l_clear_map_text_timer > 10 * 1000) {
                m_l_clear_map_text_timer = timer;

                m_b_clear_map_text = true;
            }
        }
    }

    public void setTimerRefresh(boolean b) {
        m_b_timer_refresh = b;
    }

    public void setRefreshDebugMask(int debug_mask) {
        m_refresh_debug_mask = debug_mask;
    }

    public int getRefreshDebugMask() {
        return m_refresh_debug_mask;
    }

    /**
     * The whole apply, refresh and readback sequence holds viewContext, and overlay processing
     * also holds map.m_OverlayProcSync, so other code synchronizing on these objects waits for a
     * frame's MapCore work to finish. Gesture steps run before updateCamera, location and type.
     */
    public void onDrawFrame(GL10 gl) {
        synchronized (viewContext) {
            checkSetMapRotateCenter();
            MoveMap();
            ZoomMap();
            RotateMap();
            SetMapPitchingAngle();
            SignelDoubleClick();
            DoubleFingerClick();
            DoubleFingerScaling();
            updateCamera();
            CheckLocation();
            setMapType();

            synchronized (map.m_OverlayProcSync) {
                processOverlay();
            }
            proSetMapParam();

            mDrawTemplet.beforeMapRefresh(mOperatorType);

            // The text clear, the timer-forced slow frame and the low-memory setting are one-shot:
            // each is applied once here and its flag lowered.
            if (m_b_clear_map_text) {
                MapCore.clearMapText();
                m_b_clear_map_text = false;
            }

            // A timer refresh request overrides fast refresh for one frame only.
            if (m_b_timer_refresh) {
                MapCore.SetFastRefreshMap(false);
                m_b_timer_refresh = false;
            } else {
                MapCore.SetFastRefreshMap(m_b_fast_refresh);
            }

            if (m_set_low_memory) {
                MapCore.setLowMemory(m_enable_low_memory);
                m_set_low_memory = false;
            }

            MapCore.refresh(m_refresh_debug_mask);

            // Readback happens after the refresh, so the published params reflect this frame's
            // changes.
            updateMapParams();


        }

        // The after-refresh hooks run outside the viewContext lock.
        mDrawTemplet.afterMapRefresh(mOperatorType);
        mDrawTemplet.refreshShaderView(gl);
    }

    /**
     * Stores the size in the view context, the projection and v_width/v_height. It then sets the
     * engine viewport with top at the height, bottom at 0 and a landscape flag when width exceeds
     * height. Next it recomputes the rotation center in pixels, e.g. 0.5, 0.5 on 720 by 1080 gives
     * (360, 540), and finally notifies map.mHandler with MAP_SURFACE_CHANGE.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.i("onConfiguration","onSurfaceChanged:width"+width+",height:"+height);
        PointF viewport = new PointF(width, height);
        viewContext.getViewport().x = viewport.x;
        viewContext.getViewport().y = viewport.y;

        KProjection.getInstance().setSize(new PointF(viewport.x, viewport.y));

        v_width = width;
        v_height = height;

        {
            KRect viewPort = new KRect();
            viewPort.iTop = height;
            viewPort.iLeft = 0;
            viewPort.iRight = width;
            viewPort.iBottom = 0;

            MapCore.setMapViewport(viewPort, KMapView.getDeviceWidth(),
                    KMapView.getDeviceHeight(), KMapView.getDPIx(), KMapView.getDPIy(),
                    width > height);
        }


        {
            if (m_rotate_center != null) {
                m_center_point.x = (int) (m_rotate_center.x * width);
                m_center_point.y = (int) (m_rotate_center.y * height);
                MapCore.setMapRotateCenter(m_center_point.x, m_center_point.y, 0);
            } else {
                // Without a stored center, the pixel center is still set to the middle, but
                // MapCore's rotation center is left as it was.
                m_center_point.x = (int) (0.5 * width);
                m_center_point.y = (int) (0.5 * height);
            }
        }

        Message message = new Message();
        message.what = KMap.MAP_SURFACE_CHANGE;
        map.mHandler.sendMessage(message);
    }

    /**
     * The initializer check and MapCore's render setup run on the GL thread whenever the surface
     * is created.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        KMapInitializer.isIntialized();
        MapCore.InitializeRender();
    }

    /**
     * Logs native heap and runtime memory in K (a right shift by 10 divides by 1024) and the
     * change in bytes since the previous call; the first call's deltas equal the full sizes
     * because the baselines start at 0.
     */
    void PrintMemInfo() {
        android.os.Debug.MemoryInfo mem = new android.os.Debug.MemoryInfo();
        android.os.Debug.getMemoryInfo(mem);
        long lCurrentNativeMemory = android.os.Debug
                .getNativeHeapAllocatedSize();
        long lCurrentDalvikMemory = Runtime.getRuntime().totalMemory();
        long lMaxDalvikMemory = Runtime.getRuntime().maxMemory();
        long deltaNative = lCurrentNativeMemory - m_lLastNativeMemory;
        long deltaDalvik = lCurrentDalvikMemory - m_lLastDalvikMemory;

        m_lLastNativeMemory = lCurrentNativeMemory;
        m_lLastDalvikMemory = lCurrentDalvikMemory;

        String strDelta = String
                .format("Memory Native (%dK), Dalvik (%dK / %dK), DELTA Native / Dalvik  = %d / %d, ",
                        lCurrentNativeMemory >> 10, lCurrentDalvikMemory >> 10,
                        lMaxDalvikMemory >> 10, deltaNative, deltaDalvik);
        Log.d("mem", strDelta);
        KGEOCOORD coord = new KGEOCOORD();
        Log.d("mem",
                String.format("Large Memory (%d, %d)", coord.lLatitude,
                        coord.lLongitude));

    }

    /**
     * Reads the center, level, rotation, style and pitch from MapCore after the refresh and
     * publishes them. Each MapRenderer writes into and hands out its own curMapParams, the same
     * object on every frame. Translation is copied from the current view params, not from MapCore.
     */
    private void updateMapParams() {
        KGEOCOORD k_coord = new KGEOCOORD();
        MapCore.GetMapCenter(k_coord);
        curMapParams.setLatlon(new KLatLng(MapTool.longToDouble(
                k_coord.lLatitude).doubleValue(), MapTool.longToDouble(
                k_coord.lLongitude).doubleValue()));
        curMapParams.setTranslation(viewContext.getMapParams().getTranslation());

        KFloat ki_level = new KFloat(0);
        MapCore.GetMapScaleLevel(ki_level);
        curMapParams.setLevel(ki_level.FloatVal());
        KFloat ki_rotate = new KFloat(0);
        MapCore.GetConfiguration(MapCore.NE_MapParam_Object.NE_Map_RotateAngle.value(), ki_rotate);
        curMapParams.setRotation(ki_rotate.FloatVal());

        KFloat ki_theme = new KFloat(0);
        MapCore.GetConfiguration(MapCore.NE_MapParam_Object.NE_Map_Theme.value(), ki_theme);
        KFloat ki_textSize = new KFloat(0);
        MapCore.GetConfiguration(MapCore.NE_MapParam_Object.NE_Map_TextSize.value(), ki_textSize);
        curMapParams.setStyleId(MapTool.styleIntToString((int) ki_theme.FloatVal(), (int) ki_textSize.FloatVal()));

        KFloat ki_pitch = new KFloat(0);
        MapCore.GetConfiguration(MapCore.NE_MapParam_Object.NE_Map_PitchAngle.value(), ki_pitch);
        curMapParams.setPitch(ki_pitch.FloatVal());

        viewContext.setMapParams(curMapParams);

    }

    public void onDestroy() {
        if (m_checkMemoryTimer != null) {
            m_checkMemoryTimer.cancel();
            m_checkMemoryTimer = null;
        }
    }

    /**
     * Baselines for PrintMemInfo's deltas, updated on each call.
     */
    private long m_lLastNativeMemory = 0;
    private long m_lLastDalvikMemory = 0;

    /**
     * One queued zoom request: iOperate is a PubHead zoom code and fParam a multiplier for the
     * scale value, with 0 meaning ZoomMap derives it from the code.
     */
    public static class ZoomOperate {
        public int iOperate;
        public float fParam;

        public ZoomOperate(int _iOperate, float _fParam) {
            iOperate = _iOperate;
            fParam = _fParam;
        }
    }

    /**
     * Drains pending overlay work at once on the calling thread, outside the viewContext and
     * overlay locks that onDrawFrame takes.
     */
    public void clearOverlayReq() {
        processOverlay();
    }

    /**
     * Drops pending camera and gesture input. The merged request object keeps its update-type
     * bits, and a later cameraEnque ORs new bits into them.
     */
    public void clearCameraReq() {
        //Camera Update
        bNeedUpdatePosition = false;
        m_qCameraBearingQueue.clear();
        m_qCameraMoveQueue.clear();
        m_qCameraTiltQueue.clear();
        m_qCameraZoomQueue.clear();

        //Move Map
        this.m_qMovePoints.clear();
        pitchingQueue.clear();

        //zoom map
        this.m_qZoomOperates.clear();

        //rotation map
        this.m_qRotateOperates.clear();
    }

    /**
     * Switches are applied during the next frame in the order requested.
     */
    public void setMapSwitchEnque(MapCore.MP_ENUM_SWITCH eSwitch, boolean enabled) {
        m_qMapSwitch.offer(new Pair(eSwitch, enabled));
    }

    /**
     * Runs every frame after overlay processing; switches are drained fully, and a single pending
     * text z-index is applied.
     */
    public void proSetMapParam() {
        while (!m_qMapSwitch.isEmpty()) {
            Pair<MapCore.MP_ENUM_SWITCH, Boolean> req = m_qMapSwitch.poll();

            MapCore.SetMapSwitch(req.first, req.second);
        }

        if (!m_qMapTextZIndex.isEmpty()) {
            Float zIndex = m_qMapTextZIndex.poll();
            if (zIndex != null) {
                MapCore.SetMapTextZIndex(zIndex);
            }
        }
    }

    /**
     * The cache is cleared on the next frame during update processing.
     */
    public void clearTileCache(int overlayId) {
        m_qClearTileCache.offer(overlayId);
    }

    public void setMapTextZIndex(float index) {
        m_qMapTextZIndex.clear();
        m_qMapTextZIndex.offer(index);
    }

    /**
     * Converts the substitute marker to a shape now; on later frames processInfoWindow keeps its
     * position in step with the info view. Both fields are swapped under the same lock that
     * processInfoWindow reads them with.
     */
    public void setInfowindow(KMap.InfoView infoView, KMarker infowindowSubstitute) {
        synchronized (m_infowindowSync) {
            m_infoview = infoView;
            m_infoViewSubtitude = (MapOverLayShapeMarker) KShapeOverlayFactory.createShapeOverlay(infowindowSubstitute);
        }

    }
}
