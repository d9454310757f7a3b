/*
 * Hosts the map's info-window views as children of this frame and turns raw touches into marker
 * and shape-overlay clicks and drags. On ACTION_DOWN, hitInfoOverlay and hitShapeOverlay record
 * the target under the finger in touchInfo, touchOverlay and touchShapeOverlay. Later MOVE and UP
 * events of the same gesture act only on those fields. A drag begins after a press longer than
 * MARKER_LONG_PRESS_TIME; before that the finger must stay near the target, or the target is
 * dropped. Touches on an info window go to the child views through super.dispatchTouchEvent, which
 * re-enters onTouchEvent. The iDispatchTouchEventCheck counter, reset in dispatchTouchEvent, lets
 * that nested call report an info-window click on UP.
 */
package com.obnofen.internal.maps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obnofen.internal.driver.view.IRefreshListener;
import com.obnofen.internal.driver.view.ViewContext;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.maps.model.KArc;
import com.obnofen.internal.maps.model.KCircle;
import com.obnofen.internal.maps.model.KGroundOverlay;
import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KMarker;
import com.obnofen.internal.maps.model.KPolygon;
import com.obnofen.internal.maps.model.KPolyline;
import com.obnofen.internal.maps.model.KShapeOverlay;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 触摸窗口，检测以及响应触摸事件
 */
public class KInfoOverlayView extends FrameLayout implements
        IRefreshListener {
    private static final String TAG = "InfoOverlayView";

    /**
     * Set only by the three-argument constructor, and dereferenced by every layout, refresh and
     * touch method.
     */
    private KMap map;
    private ViewContext viewContext;
    /**
     * Marker whose hit rectangle held the last ACTION_DOWN; cleared on UP, or when the finger
     * leaves the marker before a drag starts.
     */
    private KMap.InfoView touchOverlay;
    /**
     * Info window whose hit rectangle held the last ACTION_DOWN; while it is set, events are
     * forwarded to the child views, and an UP in the nested pass reports a click on its marker.
     */
    private KMap.InfoView touchInfo;
    /**
     * Shape selected by the native hit test on ACTION_DOWN; when a marker is also hit, only the
     * one ranked higher by ZIndex and overlay id stays set.
     */
    private KShapeOverlay touchShapeOverlay;
    /**
     * Becomes true once a drag has started, so UP ends the drag instead of firing a click; reset
     * on every DOWN and after UP.
     */
    private boolean bMoveOperate = false;

    public KInfoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KInfoOverlayView(Context context) {
        super(context);
    }

    public KInfoOverlayView(Context context, KMap map, ViewContext viewContext) {
        super(context);

        this.map = map;
        this.viewContext = viewContext;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Info-view positions depend on this frame's layout, so every InfoView recalculates its
        // position after the children are laid out.
        CopyOnWriteArrayList<KMap.InfoView> overlays = map.getInfoViews();
        // Iterating a CopyOnWriteArrayList already works on a snapshot; the lock also excludes
        // other blocks that synchronize on this same list object.
        synchronized (overlays) {
            for (KMap.InfoView overlayView : overlays) {
                overlayView.recalcPos();
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CopyOnWriteArrayList<KMap.InfoView> overlays = map.getInfoViews();
        CopyOnWriteArrayList<KShapeOverlay> shapeOverlays = map
                .getShapeOverlays();
        // A value of -1, set by dispatchTouchEvent, marks the outer pass and becomes 0 below; a
        // value of 0 marks the re-entry made by super.dispatchTouchEvent when no child consumed
        // the event.
        if (iDispatchTouchEventCheck > 0) {
            return false;
        } else if (iDispatchTouchEventCheck == 0) {
            // In the nested pass, an UP over the info window counts as a click on its marker, and
            // every event of that pass is consumed.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                // 在他身上抬起手指，作为click
                synchronized (overlays) {
                    map.onInfoWindowClick(touchInfo.marker);
                    touchInfo = null;
                }
            }
            return true;
        } else {
            iDispatchTouchEventCheck++;
        }

        // 点中窗口
        boolean hitInfo = hitInfoOverlay(event);
        // 点中物件
        boolean hitShapeOverlay = hitShapeOverlay(event);
        // 没点中物件，也没点中窗口
        if (hitInfo == false && hitShapeOverlay == false) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // 抬起时
                    synchronized (overlays) {
                        if (null != touchOverlay) {
                            // upInfoView chooses between click and drag end from bMoveOperate, so
                            // the fields are reset only after it returns.
                            upInfoView(touchOverlay, event);
                            touchOverlay = null;
                            bMoveOperate = false;
                            return true;
                        }
                    }
                    synchronized (shapeOverlays) {
                        if (null != touchShapeOverlay) {
                            upShapeOverlay(touchShapeOverlay, event);
                            touchShapeOverlay = null;
                            bMoveOperate = false;
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    synchronized (overlays) {
                        if (null != touchOverlay
                                && null != touchOverlay.marker
                                && touchOverlay.marker.isDraggable()) {
                            // A drag starts once the finger has been down longer than
                            // MARKER_LONG_PRESS_TIME: with DOWN at 1000 ms, a MOVE at 1600 ms
                            // gives 600 > 500 and starts dragging, while a MOVE at 1300 ms only
                            // checks that the finger is still on the marker. Once bMoveOperate is
                            // true, the time test is skipped.
                            if (bMoveOperate || (System.currentTimeMillis() - downTick > MARKER_LONG_PRESS_TIME)) {
                                moveInfoView(touchOverlay, event);
                                // onMarkerDragStart fires only on the first drag MOVE, after the
                                // marker has already been moved to the finger.
                                if (false == bMoveOperate) {
                                    map.onMarkerDragStart(touchOverlay
                                            .marker);
                                }
                                bMoveOperate = true;
                                map.onMarkerDrag(touchOverlay.marker);
                                return true;
                            } else {
                                // Before the long press completes, the finger may move only within
                                // the marker's hit rectangle; leaving it drops the marker and
                                // returns false, so the gesture is no longer treated as a marker
                                // press.
                                Rect startRect = new Rect();
                                touchOverlay.getMarkerHitRect(startRect);
                                if (startRect.contains((int) event.getX(),
                                        (int) event.getY())) {
                                    return true;
                                } else {
                                    touchOverlay = null;
                                    return false;
                                }
                            }
                        }
                    }
                    synchronized (shapeOverlays) {
                        if (null != touchShapeOverlay
                                && isShapeOverlayNeedCheckDrag(touchShapeOverlay)) {
                            // Same long-press rule as for markers, but here the drag-start
                            // callback receives the current screen point before the first move is
                            // applied.
                            if ((bMoveOperate)
                                    || (System.currentTimeMillis() - downTick > MARKER_LONG_PRESS_TIME)) {
                                if (false == bMoveOperate) {
                                    map.onShapeOverlayDragStart(
                                            touchShapeOverlay, new Point(
                                                    (int) event.getX(),
                                                    (int) event.getY()));
                                }
                                moveShapeOverlay(touchShapeOverlay, event);
                                bMoveOperate = true;
                                return true;
                            } else {
                                // Before the hold time ends, movement is tolerated within 10
                                // pixels of the DOWN point, compared as squared distances: a shift
                                // of (6,8) gives 36+64=100, which is not below 100, so the shape
                                // is dropped and false is returned.
                                Point dPoint = new Point(
                                        (int) event.getX() - downPoint.x,
                                        (int) event.getY() - downPoint.y);
                                if (dPoint.x * dPoint.x + dPoint.y * dPoint.y < (int) Math
                                        .pow(MOVE_GESTURE_BE_INVALID_PIXEL_DIS,
                                                2))
                                    return true;
                                else
                                    touchShapeOverlay = null;
                                return false;
                            }
                        }
                    }
                // A MOVE with no applicable drag target falls through to here.
                default:
                    break;
            }
            // 非move 也非 up时，如果点中窗口，哪怕没有点中marker或overlay，也要让窗口响应事件
            if (touchInfo != null) {

                return super.dispatchTouchEvent(event);
            } else
                return false;
        } else {
            // 如果都点中，ZIndex大的先响应，相同时OverlayId大的先响应
            synchronized (overlays) {
                // When a marker and a shape are both hit on the same DOWN, the higher ZIndex is
                // kept: a marker at 2.0 against a shape at 1.0 keeps the marker. When the two
                // ZIndex values differ by no more than FLOAT_ACCURACY, the larger overlay id wins.
                if (null != touchOverlay && null != touchOverlay.marker
                        && null != touchShapeOverlay) {
                    if (touchOverlay.marker.getZIndex()
                            - touchShapeOverlay.getZIndex() > FLOAT_ACCURACY
                            || (Math.abs(touchOverlay.marker.getZIndex()
                            - touchShapeOverlay.getZIndex()) <= FLOAT_ACCURACY && touchOverlay
                            .marker.getOverlayId() > touchShapeOverlay
                            .getOverlayId()))
                        touchShapeOverlay = null;
                    else
                        touchOverlay = null;
                }
            }
            // The press time and the DOWN point feed the long-press and 10-pixel tests on MOVE,
            // and lastMovePoint seeds the incremental shape drag.
            downTick = System.currentTimeMillis();
            downPoint = new Point((int) event.getX(), (int) event.getY());
            lastMovePoint = downPoint;
            bMoveOperate = false;
            return true;
        }
    }

    /**
     * On ACTION_DOWN, clears the previous shape target and picks the first visible shape, in list
     * order, that has a click listener for its type or is draggable and that the native test
     * reports under the finger. Returns whether one was found, and false for every other action.
     */
    private boolean hitShapeOverlay(MotionEvent event) {
        boolean bResult = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchShapeOverlay = null;
                CopyOnWriteArrayList<KShapeOverlay> overlays = map
                        .getShapeOverlays();
                synchronized (overlays) {
                    for (KShapeOverlay overlay : overlays) {
                        if (overlay.isVisible()) {
                            if (isShapeOverlayNeedCheckClick(overlay) == false
                                    && isShapeOverlayNeedCheckDrag(overlay) == false) {
                                continue;
                            } else {
                                // Native overlay queries run under map.m_OverlayProcSync, a lock
                                // shared with any other code that uses it.
                                synchronized (map.m_OverlayProcSync) {
                                    // The native test takes y measured from the bottom of the
                                    // view: with a view height of 800, a touch at y=200 is passed
                                    // as 600.
                                    if (MapCore.selectOverlay(new Point(
                                                    (int) event.getX(), (int) (map
                                            .getViewHeight() - event.getY())),
                                            overlay.getOverlayId())) {
                                        touchShapeOverlay = overlay;
                                        bResult = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }

        return bResult;
    }

    /**
     * True when the map has a click listener registered for this shape's concrete type; a shape of
     * any other type gives false.
     */
    private boolean isShapeOverlayNeedCheckClick(KShapeOverlay overlay) {
        boolean result = false;
        if (overlay instanceof KArc) {
            result = map.m_mapArcClickListener != null;
        } else if (overlay instanceof KCircle) {
            result = map.m_mapCircleClickListener != null;
        } else if (overlay instanceof KGroundOverlay) {
            result = map.m_mapGroundOverlayClickListener != null;
        } else if (overlay instanceof KPolyline) {
            result = map.m_mapPolylineClickListener != null;
        } else if (overlay instanceof KPolygon) {
            result = map.m_mapPolygonClickListener != null;
        }
        return result;
    }

    /**
     * True when the shape is one of the five listed types and its isDraggable flag is set; a shape
     * of any other type gives false.
     */
    private boolean isShapeOverlayNeedCheckDrag(KShapeOverlay overlay) {
        boolean result = false;
        if (overlay instanceof KArc) {
            result = ((KArc) overlay).isDraggable() == true;
        } else if (overlay instanceof KCircle) {
            result = ((KCircle) overlay).isDraggable() == true;
        } else if (overlay instanceof KGroundOverlay) {
            result = ((KGroundOverlay) overlay).isDraggable() == true;
        } else if (overlay instanceof KPolyline) {
            result = ((KPolyline) overlay).isDraggable() == true;
        } else if (overlay instanceof KPolygon) {
            result = ((KPolygon) overlay).isDraggable() == true;
        }
        return result;
    }

    /**
     * 依据手指在屏幕上的按下位置，记录被命中的窗口或marker。 命中marker时返回true，否则返回false。
     *
     * @param event
     */
    public boolean hitInfoOverlay(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Both targets are reset on every DOWN, so a target from an earlier gesture is
                // never reused.
                touchOverlay = null;
                touchInfo = null;

                CopyOnWriteArrayList<KMap.InfoView> overlays = map
                        .getInfoViews();
                synchronized (overlays) {
                    // Only the first info window that exists and is not GONE is tested; the break
                    // after a miss ends the search there.
                    for (KMap.InfoView overlay : overlays) {
                        if (overlay.infoView != null
                                && overlay.infoView.getVisibility() != GONE) {
                            Rect startRect = new Rect();
                            overlay.getInfoHitRect(startRect);
                            if (startRect.contains((int) event.getX(),
                                    (int) event.getY())) {
                                touchInfo = overlay;
                                // Returns false even on an info-window hit, so onTouchEvent treats
                                // the DOWN as no hit and forwards it to the child views because
                                // touchInfo is set.
                                return false;
                            }
                            break;
                        }
                    }

                    // marker没有被隐藏，并且注册了点击事件，或者是可移动的
                    for (KMap.InfoView overlay : overlays) {
                        // A marker qualifies when it is visible and either a marker click listener
                        // is set or the marker is draggable; the first in list order whose hit
                        // rectangle contains the point wins.
                        if (overlay.marker != null
                                && overlay.marker.isVisible()
                                && (map.m_markerClickListener != null || overlay.marker
                                .isDraggable())) {
                            // The marker given to setInfowindowSubtitude is skipped by this hit
                            // test.
                            if (m_infowindowSubtitude != null
                                    && overlay.marker
                                    .equals(m_infowindowSubtitude)) {
                                continue;
                            }
                            Rect startRect = new Rect();
                            overlay.getMarkerHitRect(startRect);
                            if (startRect.contains((int) event.getX(),
                                    (int) event.getY())) {
                                touchOverlay = overlay;
                                return true;
                            }
                        }
                    }
                }
                break;
        }
        return false;
    }

    // 触摸事件响应需要

    // 浮点误差精度,如果结果小于此值则认为是相同的值
    private static final float FLOAT_ACCURACY = 0.000001f;
    // 长按判定时间（毫秒）
    static final long MARKER_LONG_PRESS_TIME = 500;
    // 按下的时间
    private long downTick = 0;
    // 按下的点
    private Point downPoint = null;
    /**
     * Reset to -1 before each outer pass; onTouchEvent moves it to 0 so that a re-entrant call can
     * be recognised.
     */
    private int iDispatchTouchEventCheck = -1;

    @Override
    public void onRefresh() {
        // 配置变化,需要重置气泡所在位置
        CopyOnWriteArrayList<KMap.InfoView> overlays = map.getInfoViews();
        // Applies the same repositioning as onLayout, then schedules a redraw of this view.
        synchronized (overlays) {
            for (KMap.InfoView overlayView : overlays) {
                overlayView.recalcPos();
            }
        }
        invalidate();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Marks this call as the outer pass, so that onTouchEvent can tell it apart from the
        // re-entry through super.dispatchTouchEvent.
        iDispatchTouchEventCheck = -1;
        return onTouchEvent(event);
    }

    @Override
    public void onPostRefresh() {
        // Unlike invalidate in onRefresh, postInvalidate may be called from outside the UI thread.
        postInvalidate();
    }

    /**
     * Hides the info window of every other listed marker that currently shows one, matching
     * markers by id; a null argument does nothing.
     */
    public void onInfowindowRefresh(KMap.InfoView kinfowindow) {
        if (null == kinfowindow) {
            return;
        }
        CopyOnWriteArrayList<KMap.InfoView> overlays = map.getInfoViews();
        synchronized (overlays) {
            for (KMap.InfoView overlay : overlays) {
                if (!kinfowindow.marker.getId().equals(overlay.marker.getId())
                        && overlay.marker.isInfoWindowShown()) {
                    overlay.marker.hideInfoWindow();
                }
            }
        }
    }

    /**
     * 移动窗口外观
     */
    public void moveInfoView(KMap.InfoView infoView, MotionEvent event) {
        // The marker takes the map position projected from the finger itself, not an offset
        // measured from the DOWN point.
        Point screenP = new Point((int) event.getX(), (int) event.getY());
        KLatLng newPos = map.getProjection().fromScreenLocation(screenP);
        infoView.marker.setPosition(newPos);

    }

    /**
     * 当窗口外观Marker抬起时。
     */
    public void upInfoView(KMap.InfoView infoView, MotionEvent event) {
        // Without a drag, UP counts as a click; after a drag, the marker is first placed at the
        // final point and then onMarkerDragEnd is called.
        if (false == bMoveOperate) {

            map.onMarkerClick(infoView.marker);
        } else {
            moveInfoView(infoView, event);
            map.onMarkerDragEnd(infoView.marker);
        }
    }

    /**
     * 当物件Marker抬起时。
     */
    private void upShapeOverlay(KShapeOverlay overlay, MotionEvent event) {
        Point screenP = new Point((int) event.getX(), (int) event.getY());
        // Without a drag, the shape gets a click at the UP point; otherwise one last incremental
        // move is applied before the drag-end callback.
        if (!bMoveOperate) {
            map.onShapeOverlayClick(overlay, screenP);
        } else {
            moveShapeOverlay(overlay, event);
            map.onShapeOverlayDragEnd(overlay, screenP);
        }
    }

    private Point lastMovePoint = null;
    private static final int MOVE_GESTURE_BE_INVALID_PIXEL_DIS = 10;

    /**
     * 移动物件
     */
    private void moveShapeOverlay(KShapeOverlay overlay, MotionEvent event) {
        Point curP = new Point((int) event.getX(), (int) event.getY());
        // Moves under 2 pixels on both axes are ignored without updating lastMovePoint, so small
        // steps add up: from (100,100), a MOVE to (101,101) is skipped, and a later MOVE to
        // (102,101) is applied as a 2-pixel shift.
        if (Math.abs(curP.x - lastMovePoint.x) < 2
                && Math.abs(curP.y - lastMovePoint.y) < 2) {
            return;
        }

        // The shift is applied as the lat/lng difference between the two projected points, so the
        // shape keeps its offset from the finger.
        KLatLng lastPos = map.getProjection().fromScreenLocation(
                lastMovePoint);
        KLatLng newPos = map.getProjection().fromScreenLocation(curP);
        KLatLng moveLatLng = new KLatLng(newPos.latitude - lastPos.latitude,
                newPos.longitude - lastPos.longitude);

        if (overlay instanceof KArc) {
            ((KArc) overlay).move(moveLatLng);
        } else if (overlay instanceof KCircle) {
            ((KCircle) overlay).move(moveLatLng);
        } else if (overlay instanceof KGroundOverlay) {
            ((KGroundOverlay) overlay).move(moveLatLng);
        } else if (overlay instanceof KPolyline) {
            ((KPolyline) overlay).move(moveLatLng);
        } else if (overlay instanceof KPolygon) {
            ((KPolygon) overlay).move(moveLatLng);
        }
        // lastMovePoint advances only after a move is applied; the drag callback receives the
        // touchShapeOverlay field and the current screen point.
        lastMovePoint = curP;
        map.onShapeOverlayDrag(touchShapeOverlay, curP);
    }

    /**
     * 移除并重新加载所有详情气泡
     */
    public void reSort() {
        // removeAllViews runs first because addView rejects a view that already has a parent.
        removeAllViews();
        addAllInfoView();
    }

    /**
     * 加载所有详情气泡
     */
    public void addAllInfoView() {
        // InfoViews are added in list order, which is also their drawing order in the frame, with
        // later views drawn on top.
        CopyOnWriteArrayList<KMap.InfoView> overlays = map.getInfoViews();
        synchronized (overlays) {
            for (int i = 0; i < overlays.size(); i++) {
                addView(overlays.get(i));
            }
        }
    }

    /**
     * Marker excluded from the marker hit test in hitInfoOverlay; null means no marker is
     * excluded.
     */
    private KMarker m_infowindowSubtitude;

    public void setInfowindowSubtitude(KMarker infowindowSubstitute) {
        this.m_infowindowSubtitude = infowindowSubstitute;
    }
}
