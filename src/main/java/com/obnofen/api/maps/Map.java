/*
 * Wraps an internal map engine object (KMap) in a public map facade and translates between the
 * engine's K-prefixed types and the public model types. Each listener setter stores the caller's
 * listener in a field and registers an engine adapter that reads that field at event time,
 * converts engine values such as KLatLng, KPoi, KCameraPosition or an engine overlay into public
 * ones, and calls back. The add methods turn public options into engine options, build the public
 * overlay by reflection, register the pair with the KOverlayManager singleton and track the
 * wrapper in a list. clear() walks that list, and removal reports from the manager prune it.
 * Camera, map type, traffic, zoom and display calls are forwarded to the engine with only type
 * conversion.
 */
package com.obnofen.api.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.obnofen.api.maps.model.Arc;
import com.obnofen.api.maps.model.ArcOptions;
import com.obnofen.api.maps.model.CameraPosition;
import com.obnofen.api.maps.model.Circle;
import com.obnofen.api.maps.model.CircleOptions;
import com.obnofen.api.maps.model.GroundOverlay;
import com.obnofen.api.maps.model.GroundOverlayOptions;
import com.obnofen.api.maps.model.LatLng;
import com.obnofen.api.maps.model.Marker;
import com.obnofen.api.maps.model.MarkerOptions;
import com.obnofen.api.maps.model.MyTrafficStyle;
import com.obnofen.api.maps.model.NavigateArrow;
import com.obnofen.api.maps.model.NavigateArrowOptions;
import com.obnofen.api.maps.model.Poi;
import com.obnofen.api.maps.model.Polygon;
import com.obnofen.api.maps.model.PolygonOptions;
import com.obnofen.api.maps.model.Polyline;
import com.obnofen.api.maps.model.PolylineOptions;
import com.obnofen.api.maps.model.TileOverlay;
import com.obnofen.api.maps.model.TileOverlayOptions;
import com.obnofen.internal.driver.base.DataOperator;
import com.obnofen.internal.maps.KMap;
import com.obnofen.internal.maps.model.KArc;
import com.obnofen.internal.maps.model.KArcOptions;
import com.obnofen.internal.maps.model.KCameraPosition;
import com.obnofen.internal.maps.model.KCircle;
import com.obnofen.internal.maps.model.KCircleOptions;
import com.obnofen.internal.maps.model.KGroundOverlay;
import com.obnofen.internal.maps.model.KGroundOverlayOptions;
import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KMarker;
import com.obnofen.internal.maps.model.KMarkerOptions;
import com.obnofen.internal.maps.model.KNavigateArrow;
import com.obnofen.internal.maps.model.KNavigateArrowOptions;
import com.obnofen.internal.maps.model.KOverlayManager;
import com.obnofen.internal.maps.model.KPoi;
import com.obnofen.internal.maps.model.KPolygon;
import com.obnofen.internal.maps.model.KPolygonOptions;
import com.obnofen.internal.maps.model.KPolyline;
import com.obnofen.internal.maps.model.KPolylineOptions;
import com.obnofen.internal.maps.model.KTileOverlay;
import com.obnofen.internal.maps.model.KTileOverlayOptions;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图对象，提供地图的一些基本属性、操作。</br>
 */
public class Map {

    /**
     * 普通地图
     */
    public static final int MAP_TYPE_NORMAL = 0;

    /**
     * 夜景地图
     */
    public static final int MAP_TYPE_NIGHT = 1;

    /**
     * 卫星地图
     */
    public static final int MAP_TYPE_SATELLITE = 2;

    /**
     * 导航地图
     */
    public static final int MAP_TYPE_NAVI = 3;

    /**
     * Engine map behind this facade. Most instance methods dereference it directly, so they need a
     * non-null engine. It stays null when the object comes from the no-argument constructor or
     * from a null KMap.
     */
    private KMap mKMap;
    /**
     * Public wrapper around the engine's UI settings, built once in the constructor. getUiSettings
     * returns this same instance on every call, or null when no engine was given.
     */
    private UiSettings mUiSettings;
    /**
     * Public projection wrapper, built once from the engine's projection and returned unchanged by
     * getProjection. It is null when the map has no engine.
     */
    private Projection mProjection;

    /**
     * Leaves every field at its default, so the engine, UI settings and projection are all null. A
     * loaded listener set on such a map gets onMapLoadFailure at once.
     */
    Map() {
    }

    /**
     * Only a non-null engine is stored. With null, the object ends up the same as one made by the
     * no-argument constructor.
     */
    Map(KMap kMap) {
        if (kMap != null) {
            mKMap = kMap;
            // Wrapping happens here once, so later calls to getUiSettings and getProjection do not
            // reach the engine again.
            mUiSettings = new UiSettings(kMap.getUiSettings());
            mProjection = new Projection(kMap.getProjection());
        }
    }

    /**
     * Current public listeners and the InfoWindow adapter. The engine adapters read these fields
     * when an event fires, not the argument captured at registration, so an event forwards to
     * whatever the field holds at that moment.
     */
    private OnMapLoadedListener mOnMapLoadedListener;
    private OnMapPropUpdateListener mOnMapPropUpdateListener;
    private OnMapTouchListener mOnMapTouchListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMapLongClickListener mOnMapLongClickListener;
    private OnPOIClickListener mOnPOIClickListener;
    private OnArcClickListener mOnArcClickListener;
    private OnArcDragListener mOnArcDragListener;
    private OnCircleClickListener mOnCircleClickListener;
    private OnCircleDragListener mOnCircleDragListener;
    private OnPolylineClickListener mOnPolylineClickListener;
    private OnPolylineDragListener mOnPolylineDragListener;
    private OnPolygonClickListener mOnPolygonClickListener;
    private OnPolygonDragListener mOnPolygonDragListener;
    private OnGroundOverlayClickListener mOnGroundOverlayClickListener;
    private OnGroundOverlayDragListener mOnGroundOverlayDragListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMarkerDragListener mOnMarkerDragListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;

    /**
     * 设置地图加载完成监听
     *
     * @param listener 地图加载完成监听对象
     */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        // The field is assigned before the early return, so the listener is stored even when there
        // is no engine.
        mOnMapLoadedListener = listener;
        if (listener != null) {
            // With no engine there is nothing to load. The failure callback runs synchronously
            // inside this call, and no adapter is registered.
            if (mKMap == null) {
                listener.onMapLoadFailure();
                return;
            }
            // The engine gets an adapter that reports load success and load failure to the stored
            // public listener.
            mKMap.setOnMapLoadedListener(new KMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // Guarding on the field means an event that arrives after the field was
                    // cleared is dropped rather than thrown.
                    if (mOnMapLoadedListener != null) {
                        mOnMapLoadedListener.onMapLoaded();
                    }
                }

                @Override
                public void onMapLoadFailure() {
                    if (mOnMapLoadedListener != null) {
                        mOnMapLoadedListener.onMapLoadFailure();
                    }
                }
            });
        } else {
            // Passing null unregisters the engine adapter. This branch calls the engine directly,
            // so it needs mKMap to be set.
            mKMap.setOnMapLoadedListener(null);
        }
    }

    /**
     * 设置地图属性修改监听
     *
     * @param listener 地图属性修改监听对象
     */
    public void setOnMapPropUpdateListener(OnMapPropUpdateListener listener) {
        mOnMapPropUpdateListener = listener;
        if (listener != null) {
            // The version string from the engine reaches the public listener unchanged; no
            // conversion is needed for a String.
            mKMap.setOnMapPropUpdateListener(new KMap.OnMapPropUpdateListener() {
                @Override
                public void onMapVersionUpdate(String mapVersion) {
                    mOnMapPropUpdateListener.onMapVersionUpdate(mapVersion);
                }
            });
        } else {
            // Clearing the public listener also removes the engine adapter, so version updates
            // stop reaching this object.
            mKMap.setOnMapPropUpdateListener(null);
        }
    }

    /**
     * 设置地图屏幕触摸事件监听
     *
     * @param listener 地图屏幕触摸事件监听对象
     */
    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mOnMapTouchListener = listener;
        if (listener != null) {
            // The raw MotionEvent is forwarded as the engine supplied it, with no translation into
            // map coordinates.
            mKMap.setOnMapTouchListener(new KMap.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent motionEvent) {
                    if (mOnMapTouchListener != null) {
                        mOnMapTouchListener.onTouch(motionEvent);
                    }
                }
            });
        } else {
            mKMap.setOnMapTouchListener(null);
        }
    }

    /**
     * 设置地图单点击事件监听
     *
     * @param listener 地图单点击事件监听对象
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
        if (listener != null) {
            // The engine reports clicks in its own coordinate type, and the adapter converts each
            // one before calling back.
            mKMap.setOnMapClickListener(new KMap.OnMapClickListener() {
                @Override
                public void onMapClick(KLatLng kLatLng) {
                    if (mOnMapClickListener != null) {
                        // toLatLng turns the engine coordinate into the public LatLng the listener
                        // expects.
                        mOnMapClickListener.onMapClick(kLatLng.toLatLng());
                    }
                }
            });
        } else {
            mKMap.setOnMapClickListener(null);
        }
    }

    /**
     * 设置地图长按事件监听
     *
     * @param listener 地图长按事件监听对象
     */
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mOnMapLongClickListener = listener;
        if (listener != null) {
            mKMap.setOnMapLongClickListener(new KMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(KLatLng kLatLng) {
                    if (mOnMapLongClickListener != null) {
                        // Same conversion as the single-click path; only the engine registration
                        // and the listener method differ.
                        mOnMapLongClickListener.onMapLongClick(kLatLng.toLatLng());
                    }
                }
            });
        } else {
            mKMap.setOnMapLongClickListener(null);
        }
    }

    /**
     * 设置地图点击POI标注的监听
     *
     * @param listener 地图点击POI标注的监听对象
     */
    public void setOnPOIClickListener(OnPOIClickListener listener) {
        mOnPOIClickListener = listener;
        if (listener != null) {
            // POI taps on the base map are reported separately from overlay clicks and carry an
            // engine POI record.
            mKMap.setOnPOIClickListener(new KMap.OnPOIClickListener() {
                @Override
                public void onPOIClick(KPoi kPoi) {
                    if (mOnPOIClickListener != null) {
                        // toPoi converts the engine's POI into the public Poi passed to the
                        // callback.
                        mOnPOIClickListener.onPOIClick(kPoi.toPoi());
                    }
                }
            });
        } else {
            mKMap.setOnPOIClickListener(null);
        }
    }

    /**
     * 设置圆弧点击事件监听
     *
     * @param listener 圆弧点击事件监听对象
     */
    public void setOnArcClickListener(OnArcClickListener listener) {
        mOnArcClickListener = listener;
        if (listener != null) {
            mKMap.setOnArcClickListener(new KMap.OnArcClickListener() {
                @Override
                public void onArcClick(KArc arc, KLatLng clickPoint) {
                    // All four checks must hold: a listener, an arc, a public parent and a click
                    // point. getParent returns the public Arc that addArc linked through
                    // setParent, so an engine arc with no such link produces no public event.
                    if (mOnArcClickListener != null && arc != null && arc.getParent() != null && clickPoint != null) {
                        // A new LatLng is built from the raw latitude and longitude fields, so the
                        // listener gets an object distinct from the engine's point.
                        mOnArcClickListener.onArcClick(arc.getParent(), new LatLng(clickPoint.latitude, clickPoint.longitude));
                    }
                }
            });
        } else {
            mKMap.setOnArcClickListener(null);
        }
    }

    /**
     * 设置圆弧拖拽事件监听
     *
     * @param listener 圆弧拖拽事件监听对象
     */
    public void setOnArcDragListener(OnArcDragListener listener) {
        mOnArcDragListener = listener;
        if (listener != null) {
            // One adapter carries all three drag phases. Each phase applies the same four-part
            // guard as the click path, so a phase whose arc lacks a public parent is dropped
            // without affecting the others.
            mKMap.setOnArcDragListener(new KMap.OnArcDragListener() {
                @Override
                public void onArcDragStart(KArc arc, KLatLng kLatLng) {
                    if (mOnArcDragListener != null && arc != null && arc.getParent() != null && kLatLng != null) {
                        // Drag start is reported with the point where the arc was picked up,
                        // copied into a new public LatLng.
                        mOnArcDragListener.onArcDragStart(arc.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }

                @Override
                public void onArcDragEnd(KArc arc, KLatLng kLatLng) {
                    if (mOnArcDragListener != null && arc != null && arc.getParent() != null && kLatLng != null) {
                        mOnArcDragListener.onArcDragEnd(arc.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }

                @Override
                public void onArcDrag(KArc arc, KLatLng kLatLng) {
                    if (mOnArcDragListener != null && arc != null && arc.getParent() != null && kLatLng != null) {
                        mOnArcDragListener.onArcDrag(arc.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }
            });
        } else {
            mKMap.setOnArcDragListener(null);
        }
    }

    /**
     * 设置圆点击事件监听
     *
     * @param listener 圆点击事件监听对象
     */
    public void setOnCircleClickListener(OnCircleClickListener listener) {
        mOnCircleClickListener = listener;
        if (listener != null) {
            // Circle clicks reach the listener only when the engine circle has a public parent,
            // which addCircle sets.
            mKMap.setOnCircleClickListener(new KMap.OnCircleClickListener() {
                @Override
                public void onCircleClick(KCircle circle, KLatLng clickPoint) {
                    if (mOnCircleClickListener != null && circle != null && circle.getParent() != null && clickPoint != null) {
                        // The click point is copied field by field into a public LatLng, as on the
                        // arc path.
                        mOnCircleClickListener.onCircleClick(circle.getParent(), new LatLng(clickPoint.latitude, clickPoint.longitude));
                    }
                }
            });
        } else {
            mKMap.setOnCircleClickListener(null);
        }
    }

    /**
     * 设置圆拖拽事件监听
     *
     * @param listener 圆拖拽事件监听对象
     */
    public void setOnCircleDragListener(OnCircleDragListener listener) {
        mOnCircleDragListener = listener;
        if (listener != null) {
            // Start, move and end of a circle drag each map the engine circle back to its public
            // Circle through getParent before forwarding.
            mKMap.setOnCircleDragListener(new KMap.OnCircleDragListener() {
                @Override
                public void onCircleDragStart(KCircle circle, KLatLng kLatLng) {
                    if (mOnCircleDragListener != null && circle != null && circle.getParent() != null && kLatLng != null) {
                        mOnCircleDragListener.onCircleDragStart(circle.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }

                @Override
                public void onCircleDragEnd(KCircle circle, KLatLng kLatLng) {
                    if (mOnCircleDragListener != null && circle != null && circle.getParent() != null && kLatLng != null) {
                        mOnCircleDragListener.onCircleDragEnd(circle.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }

                @Override
                public void onCircleDrag(KCircle circle, KLatLng kLatLng) {
                    if (mOnCircleDragListener != null && circle != null && circle.getParent() != null && kLatLng != null) {
                        mOnCircleDragListener.onCircleDrag(circle.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }
            });
        } else {
            mKMap.setOnCircleDragListener(null);
        }
    }

    /**
     * 设置线点击事件监听
     *
     * @param listener 线点击事件监听对象
     */
    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        mOnPolylineClickListener = listener;
        if (listener != null) {
            // Polyline clicks follow the shape pattern: the engine polyline is resolved to its
            // public parent and the point is copied.
            mKMap.setOnPolylineClickListener(new KMap.OnPolylineClickListener() {
                @Override
                public void onPolylineClick(KPolyline polyline, KLatLng clickPoint) {
                    if (mOnPolylineClickListener != null && polyline != null && polyline.getParent() != null && clickPoint != null) {
                        mOnPolylineClickListener.onPolylineClick(polyline.getParent(), new LatLng(clickPoint.latitude, clickPoint.longitude));
                    }
                }
            });
        } else {
            mKMap.setOnPolylineClickListener(null);
        }
    }

    /**
     * 设置折线拖拽事件监听
     *
     * @param listener 折线拖拽事件监听对象
     */
    public void setOnPolylineDragListener(OnPolylineDragListener listener) {
        mOnPolylineDragListener = listener;
        if (listener != null) {
            // The adapter's methods are declared end, drag, start. Declaration order has no
            // effect, because the engine decides when each phase fires.
            mKMap.setOnPolylineDragListener(new KMap.OnPolylineDragListener() {
                @Override
                public void onPolylineDragEnd(KPolyline polyline, KLatLng kLatLng) {
                    if (mOnPolylineDragListener != null && polyline != null && polyline.getParent() != null && kLatLng != null) {
                        mOnPolylineDragListener.onPolylineDragEnd(polyline.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }

                @Override
                public void onPolylineDrag(KPolyline polyline, KLatLng kLatLng) {
                    if (mOnPolylineDragListener != null && polyline != null && polyline.getParent() != null && kLatLng != null) {
                        mOnPolylineDragListener.onPolylineDrag(polyline.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }

                @Override
                public void onPolylineDragStart(KPolyline polyline, KLatLng kLatLng) {
                    if (mOnPolylineDragListener != null && polyline != null && polyline.getParent() != null && kLatLng != null) {
                        mOnPolylineDragListener.onPolylineDragStart(polyline.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }
            });
        } else {
            mKMap.setOnPolylineDragListener(null);
        }
    }

    /**
     * 设置面点击事件监听
     *
     * @param listener 面点击事件监听对象
     */
    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        mOnPolygonClickListener = listener;
        if (listener != null) {
            // Polygon clicks are forwarded only for polygons linked to a public Polygon through
            // setParent in addPolygon.
            mKMap.setOnPolygonClickListener(new KMap.OnPolygonClickListener() {
                @Override
                public void onPolygonClick(KPolygon polygon, KLatLng clickPoint) {
                    if (mOnPolygonClickListener != null && polygon != null && polygon.getParent() != null && clickPoint != null) {
                        mOnPolygonClickListener.onPolygonClick(polygon.getParent(), new LatLng(clickPoint.latitude, clickPoint.longitude));
                    }
                }
            });
        } else {
            mKMap.setOnPolygonClickListener(null);
        }
    }

    /**
     * 设置面拖拽事件监听
     *
     * @param listener 面拖拽事件监听对象
     */
    public void setOnPolygonDragListener(OnPolygonDragListener listener) {
        mOnPolygonDragListener = listener;
        if (listener != null) {
            // Polygon drag phases share one guard shape: a listener, a polygon, its parent and a
            // point must all be present.
            mKMap.setOnPolygonDragListener(new KMap.OnPolygonDragListener() {
                @Override
                public void onPolygonDragStart(KPolygon polygon, KLatLng kLatLng) {
                    if (mOnPolygonDragListener != null && polygon != null && polygon.getParent() != null && kLatLng != null) {
                        mOnPolygonDragListener.onPolygonDragStart(polygon.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }

                @Override
                public void onPolygonDragEnd(KPolygon polygon, KLatLng kLatLng) {
                    if (mOnPolygonDragListener != null && polygon != null && polygon.getParent() != null && kLatLng != null) {
                        mOnPolygonDragListener.onPolygonDragEnd(polygon.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }

                @Override
                public void onPolygonDrag(KPolygon polygon, KLatLng kLatLng) {
                    if (mOnPolygonDragListener != null && polygon != null && polygon.getParent() != null && kLatLng != null) {
                        mOnPolygonDragListener.onPolygonDrag(polygon.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }
            });
        } else {
            mKMap.setOnPolygonDragListener(null);
        }
    }

    /**
     * 设置地面覆盖物点击事件监听
     *
     * @param listener 地面覆盖物点击事件监听对象
     */
    public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
        mOnGroundOverlayClickListener = listener;
        if (listener != null) {
            // Ground overlay clicks use the same parent lookup; overlays created by
            // addGroundOverlay carry that link.
            mKMap.setOnGroundOverlayClickListener(new KMap.OnGroundOverlayClickListener() {
                @Override
                public void onGroundOverlayClick(KGroundOverlay groundOverlay, KLatLng clickPoint) {
                    if (mOnGroundOverlayClickListener != null && groundOverlay != null && groundOverlay.getParent() != null && clickPoint != null) {
                        mOnGroundOverlayClickListener.onGroundOverlayClick(groundOverlay.getParent(), new LatLng(clickPoint.latitude, clickPoint.longitude));
                    }
                }
            });
        } else {
            mKMap.setOnGroundOverlayClickListener(null);
        }
    }

    /**
     * 设置地面覆盖物拖拽事件监听
     *
     * @param listener 地面覆盖物拖拽事件监听对象
     */
    public void setOnGroundOverlayDragListener(OnGroundOverlayDragListener listener) {
        mOnGroundOverlayDragListener = listener;
        if (listener != null) {
            // Each of the three ground overlay drag phases converts the engine point into a new
            // public LatLng.
            mKMap.setOnGroundOverlayDragListener(new KMap.OnGroundOverlayDragListener() {
                @Override
                public void onGroundOverlayDragStart(KGroundOverlay groundOverlay, KLatLng kLatLng) {
                    if (mOnGroundOverlayDragListener != null && groundOverlay != null && groundOverlay.getParent() != null && kLatLng != null) {
                        mOnGroundOverlayDragListener.onGroundOverlayDragStart(groundOverlay.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }

                @Override
                public void onGroundOverlayDragEnd(KGroundOverlay groundOverlay, KLatLng kLatLng) {
                    if (mOnGroundOverlayDragListener != null && groundOverlay != null && groundOverlay.getParent() != null && kLatLng != null) {
                        mOnGroundOverlayDragListener.onGroundOverlayDragEnd(groundOverlay.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }

                @Override
                public void onGroundOverlayDrag(KGroundOverlay groundOverlay, KLatLng kLatLng) {
                    if (mOnGroundOverlayDragListener != null && groundOverlay != null && groundOverlay.getParent() != null && kLatLng != null) {
                        mOnGroundOverlayDragListener.onGroundOverlayDrag(groundOverlay.getParent(), new LatLng(kLatLng.latitude, kLatLng.longitude));
                    }
                }
            });
        } else {
            mKMap.setOnGroundOverlayDragListener(null);
        }
    }

    /**
     * 设置标注点击事件监听
     *
     * @param listener 标注点击事件监听对象
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
        if (listener != null) {
            // Marker clicks are the only adapter here that returns a value to the engine.
            mKMap.setOnMarkerClickListener(new KMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(KMarker marker) {
                    // Passes on the listener's own result. False is returned when there is no
                    // listener or no marker.
                    if (mOnMarkerClickListener != null && marker != null) {
                        // Only the marker is null-checked, not its parent, so a marker with no
                        // public wrapper reaches the listener as null.
                        return mOnMarkerClickListener.onMarkerClick(marker.getParent());
                    }
                    return false;
                }
            });
        } else {
            mKMap.setOnMarkerClickListener(null);
        }
    }

    /**
     * 设置标注拖拽事件监听
     *
     * @param listener 标注拖拽事件监听对象
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mOnMarkerDragListener = listener;
        if (listener != null) {
            // The engine method for this is named setOnMapMarkerDragListener. Drag callbacks carry
            // only the marker and no coordinate.
            mKMap.setOnMapMarkerDragListener(new KMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(KMarker kMarker) {
                    if (mOnMarkerDragListener != null && kMarker != null) {
                        // As with clicks, only the engine marker is checked before its parent is
                        // forwarded.
                        mOnMarkerDragListener.onMarkerDragStart(kMarker.getParent());
                    }
                }

                @Override
                public void onMarkerDragEnd(KMarker kMarker) {
                    if (mOnMarkerDragListener != null && kMarker != null) {
                        mOnMarkerDragListener.onMarkerDragEnd(kMarker.getParent());
                    }
                }

                @Override
                public void onMarkerDrag(KMarker kMarker) {
                    if (mOnMarkerDragListener != null && kMarker != null) {
                        mOnMarkerDragListener.onMarkerDrag(kMarker.getParent());
                    }
                }
            });
        } else {
            mKMap.setOnMapMarkerDragListener(null);
        }
    }

    /**
     * 设置自定义覆盖物InfoWindow的适配器
     *
     * @param adapter 覆盖物InfoWindow的适配器对象
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
        if (adapter != null) {
            // Only getInfoWindow is forwarded to the public adapter, because the public
            // InfoWindowAdapter declares no contents method.
            mKMap.setInfoWindowAdapter(new KMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(KMarker kMarker) {
                    if (mInfoWindowAdapter != null && kMarker != null) {
                        // Whatever view the public adapter returns, including null, is handed back
                        // to the engine unchanged.
                        return mInfoWindowAdapter.getInfoWindow(kMarker.getParent());
                    }
                    return null;
                }

                @Override
                public View getInfoContents(KMarker kMarker) {
                    // Always null, so any InfoWindow content comes only from getInfoWindow.
                    return null;
                }
            });
        } else {
            mKMap.setInfoWindowAdapter(null);
        }
    }

    /**
     * 设置点击InfoWindow事件监听
     *
     * @param listener InfoWindow点击事件监听对象
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
        if (listener != null) {
            // InfoWindow clicks resolve the engine marker to its public Marker before calling
            // back.
            mKMap.setOnInfoWindowClickListener(new KMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(KMarker kMarker) {
                    if (mOnInfoWindowClickListener != null && kMarker != null) {
                        mOnInfoWindowClickListener.onInfoWindowClick(kMarker.getParent());
                    }
                }
            });
        } else {
            mKMap.setOnInfoWindowClickListener(null);
        }
    }

    /**
     * 设置地图视角变化监听
     *
     * @param listener 地图视角变化监听对象
     */
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
        if (listener != null) {
            // Both the in-progress and the final camera positions are converted with
            // toCameraPosition before they reach the listener.
            mKMap.setOnCameraChangeListener(new KMap.OnCameraChangeListener() {
                @Override
                public void onCameraChangeFinish(KCameraPosition kCameraPosition) {
                    if (mOnCameraChangeListener != null) {
                        mOnCameraChangeListener.onCameraChangeFinish(kCameraPosition.toCameraPosition());
                    }
                }

                @Override
                public void onCameraChange(KCameraPosition kCameraPosition) {
                    if (mOnCameraChangeListener != null) {
                        mOnCameraChangeListener.onCameraChange(kCameraPosition.toCameraPosition());
                    }
                }
            });
        } else {
            mKMap.setOnCameraChangeListener(null);
        }
    }

    /**
     * Public overlays created by the add methods, in creation order. Entries leave through
     * mOnOverlayListener when the overlay manager reports a removal, and clear() empties the list.
     */
    private ArrayList<Object> overlays = new ArrayList<Object>();
    /**
     * Passed to KOverlayManager for every overlay this map adds. Because parent is typed Object,
     * overlays.remove picks the remove(Object) overload, which matches by equals rather than
     * treating the value as an index. A null parent is ignored.
     */
    private KOverlayManager.OnOverlayListener mOnOverlayListener = new KOverlayManager.OnOverlayListener() {
        @Override
        public void onRemove(Object parent) {
            if (parent != null) {
                overlays.remove(parent);
            }
        }
    };

    /**
     * 添加圆弧
     *
     * @param options 圆弧属性设置类
     * @return 圆弧对象
     */
    public Arc addArc(ArcOptions options) {
        // Returns null when the engine creates no arc, or when building the wrapper fails before
        // the assignment.
        Arc arc = null;
        // The public options are converted into engine options, and the engine creates the
        // drawable arc first.
        KArc kArc = mKMap.addArc(new KArcOptions(options));
        if (kArc != null) {
            try {
                // The public Arc is created by reflection through the first declared constructor,
                // made accessible and called with no arguments. That constructor must take none;
                // otherwise newInstance throws and the catch below applies.
                Constructor[] cons = Class.forName(Arc.class.getName()).getDeclaredConstructors();
                if (cons.length > 0) {
                    cons[0].setAccessible(true);
                    arc = (Arc) cons[0].newInstance();
                    // Linking lets the arc click and drag adapters map this engine arc back to the
                    // wrapper through getParent.
                    kArc.setParent(arc);
                    // The manager receives the wrapper's id together with the engine object, the
                    // wrapper and the removal listener, so a later removal can report back and
                    // prune overlays.
                    KOverlayManager.getInstance().addOverlay(arc.getId(), kArc, arc, mOnOverlayListener);
                    // Tracked here so that clear() can reach the arc later.
                    overlays.add(arc);
                }
            } catch (Exception e) {
                // Any failure is printed and swallowed. If the failure comes after newInstance,
                // for example during registration, the non-null arc is still returned but is not
                // in overlays.
                e.printStackTrace();
            }
        }
        return arc;
    }

    /**
     * 添加圆形
     *
     * @param options 圆形属性设置类
     * @return 圆形对象
     */
    public Circle addCircle(CircleOptions options) {
        Circle circle = null;
        // If the engine returns null, no wrapper is made and null is returned.
        KCircle kCircle = mKMap.addCircle(new KCircleOptions(options));
        if (kCircle != null) {
            try {
                Constructor[] cons = Class.forName(Circle.class.getName()).getDeclaredConstructors();
                if (cons.length > 0) {
                    cons[0].setAccessible(true);
                    // Same reflective construction as addArc, so the first declared Circle
                    // constructor must take no arguments.
                    circle = (Circle) cons[0].newInstance();
                    // Without this link, circle click and drag events for this circle would be
                    // dropped by their parent checks.
                    kCircle.setParent(circle);
                    KOverlayManager.getInstance().addOverlay(circle.getId(), kCircle, circle, mOnOverlayListener);
                    overlays.add(circle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return circle;
    }

    /**
     * 添加折线
     *
     * @param options 折线属性设置类
     * @return 折线对象
     */
    public final Polyline addPolyline(PolylineOptions options) {
        // Declared final, like addPolygon, addMarker, addMarkers, addNavigateArrow and
        // addTileOverlay, so subclasses cannot override it.
        Polyline polyline = null;
        KPolyline kPolyline = mKMap.addPolyline(new KPolylineOptions(options));
        if (kPolyline != null) {
            try {
                Constructor[] cons = Class.forName(Polyline.class.getName()).getDeclaredConstructors();
                if (cons.length > 0) {
                    cons[0].setAccessible(true);
                    polyline = (Polyline) cons[0].newInstance();
                    // Links the engine polyline to its wrapper for the polyline click and drag
                    // adapters.
                    kPolyline.setParent(polyline);
                    KOverlayManager.getInstance().addOverlay(polyline.getId(), kPolyline, polyline, mOnOverlayListener);
                    overlays.add(polyline);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return polyline;
    }

    /**
     * 添加面
     *
     * @param options 面属性设置类
     * @return 面对象
     */
    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = null;
        KPolygon kPolygon = mKMap.addPolygon(new KPolygonOptions(options));
        if (kPolygon != null) {
            try {
                Constructor[] cons = Class.forName(Polygon.class.getName()).getDeclaredConstructors();
                if (cons.length > 0) {
                    cons[0].setAccessible(true);
                    polygon = (Polygon) cons[0].newInstance();
                    // Links the engine polygon to its wrapper, which the polygon adapters require
                    // before forwarding.
                    kPolygon.setParent(polygon);
                    KOverlayManager.getInstance().addOverlay(polygon.getId(), kPolygon, polygon, mOnOverlayListener);
                    overlays.add(polygon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return polygon;
    }

    /**
     * 添加地面覆盖物
     *
     * @param options 地面覆盖物属性
     * @return 地面覆盖物对象
     */
    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay groundOverlay = null;
        // The ground overlay options are converted and the engine creates the overlay before any
        // wrapper exists.
        KGroundOverlay kGroundOverlay = mKMap.addGroundOverlay(new KGroundOverlayOptions(options));
        if (kGroundOverlay != null) {
            try {
                Constructor[] cons = Class.forName(GroundOverlay.class.getName()).getDeclaredConstructors();
                if (cons.length > 0) {
                    cons[0].setAccessible(true);
                    groundOverlay = (GroundOverlay) cons[0].newInstance();
                    // The ground overlay adapters need this parent link to report events.
                    kGroundOverlay.setParent(groundOverlay);
                    KOverlayManager.getInstance().addOverlay(groundOverlay.getId(), kGroundOverlay, groundOverlay, mOnOverlayListener);
                    overlays.add(groundOverlay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groundOverlay;
    }

    /**
     * 添加标注
     *
     * @param options 标注属性设置类
     * @return 标注对象
     */
    public final Marker addMarker(MarkerOptions options) {
        Marker marker = null;
        // A null from the engine short-circuits to a null return with nothing registered.
        KMarker kMarker = mKMap.addMarker(new KMarkerOptions(options));
        if (kMarker != null) {
            try {
                Constructor[] cons = Class.forName(Marker.class.getName()).getDeclaredConstructors();
                if (cons.length > 0) {
                    cons[0].setAccessible(true);
                    marker = (Marker) cons[0].newInstance();
                    // The marker click, drag, InfoWindow and InfoWindow click adapters all resolve
                    // markers through this link.
                    kMarker.setParent(marker);
                    KOverlayManager.getInstance().addOverlay(marker.getId(), kMarker, marker, mOnOverlayListener);
                    overlays.add(marker);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return marker;
    }

    /**
     * 批量添加标注
     *
     * @param options 标注属性设置类
     * @return 标注对象集合
     */
    public final List<Marker> addMarkers(List<MarkerOptions> options) {
        // Calls addMarker once per option, in order, and keeps null results, so the list has one
        // entry per option. For three options where the second fails, the result is m1, null, m3.
        // A null options list throws NullPointerException at the loop.
        ArrayList<Marker> markers = new ArrayList<Marker>();
        for (MarkerOptions option : options) {
            markers.add(addMarker(option));
        }
        return markers;
    }

    /**
     * 添加导航方向箭头
     *
     * @param options 导航箭头属性设置类
     * @return 导航箭头对象
     */
    public final NavigateArrow addNavigateArrow(NavigateArrowOptions options) {
        // No setParent link is made for the arrow, and this class has no arrow listener. The arrow
        // is still registered with the manager and tracked for clear().
        NavigateArrow arrow = null;
        KNavigateArrow kArrow = mKMap.addNavigateArrow(new KNavigateArrowOptions(options));
        if (kArrow != null) {
            try {
                Constructor[] cons = Class.forName(NavigateArrow.class.getName()).getDeclaredConstructors();
                if (cons.length > 0) {
                    cons[0].setAccessible(true);
                    arrow = (NavigateArrow) cons[0].newInstance();
                    // Registration gives the manager the arrow's id, engine object, wrapper and
                    // removal listener, as for the other overlays.
                    KOverlayManager.getInstance().addOverlay(arrow.getId(), kArrow, arrow, mOnOverlayListener);
                    overlays.add(arrow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrow;
    }

    /**
     * 添加TileProvider：地图瓦片对象
     *
     * @param options TileProvider属性设置类
     * @return TileProvider对象
     */
    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        // Tile overlays follow the same creation pattern, again without a setParent link.
        TileOverlay tileOverlay = null;
        KTileOverlay kTileOverlay = mKMap.addTileOverlay(new KTileOverlayOptions(options));
        if (kTileOverlay != null) {
            try {
                Constructor[] cons = Class.forName(TileOverlay.class.getName()).getDeclaredConstructors();
                if (cons.length > 0) {
                    cons[0].setAccessible(true);
                    tileOverlay = (TileOverlay) cons[0].newInstance();
                    KOverlayManager.getInstance().addOverlay(tileOverlay.getId(), kTileOverlay, tileOverlay, mOnOverlayListener);
                    // Besides the general overlay registration, the engine tile overlay is also
                    // registered as a tile provider with the manager.
                    KOverlayManager.getInstance().addTileProvider(kTileOverlay);
                    overlays.add(tileOverlay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tileOverlay;
    }

    /**
     * 删除地图上所有覆盖物。
     */
    public void clear() {
        // Walks from the last index down. If a remove() call leads to onRemove taking that item
        // out of overlays, the indices still to visit do not shift. For example, with three
        // overlays, removing index 2 leaves indices 0 and 1 in place.
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Object overlay = overlays.get(i);
            // Each wrapper type is matched and its own remove() is called. An object of none of
            // the eight types is skipped here.
            if (overlay instanceof Arc) {
                ((Arc) overlay).remove();
            } else if (overlay instanceof Circle) {
                ((Circle) overlay).remove();
            } else if (overlay instanceof Polyline) {
                ((Polyline) overlay).remove();
            } else if (overlay instanceof Polygon) {
                ((Polygon) overlay).remove();
            } else if (overlay instanceof GroundOverlay) {
                ((GroundOverlay) overlay).remove();
            } else if (overlay instanceof Marker) {
                ((Marker) overlay).remove();
            } else if (overlay instanceof NavigateArrow) {
                ((NavigateArrow) overlay).remove();
            } else if (overlay instanceof TileOverlay) {
                ((TileOverlay) overlay).remove();
            }
        }
        // Empties the list afterward, so entries not removed through the callback, such as
        // unmatched types, are dropped too.
        overlays.clear();
        // Finally asks the engine to clear its own content as well.
        mKMap.clear();
    }

    /**
     * 获取地图UI设置类
     *
     * @return 地图ui 设置类对象
     */
    public final UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * 获取经纬度和屏幕像素坐标相互转换的投影类。</br>
     *
     * @return 经纬度和屏幕像素坐标相互转换的投影类
     */
    public Projection getProjection() {
        return mProjection;
    }

    /**
     * 得到地图的当前类型
     *
     * @return MAP_TYPE_NORMAL:普通地图</br>
     * MAP_TYPE_NIGHT:夜景地图</br>
     * MAP_TYPE_SATELLITE:卫星地图
     */
    public final int getMapType() {
        // Returns the engine's raw int; the constants above name 0 to 3 as normal, night,
        // satellite and navigation.
        return mKMap.getMapType();
    }

    /**
     * 设置地图的类型
     *
     * @param mapType MAP_TYPE_NORMAL 普通地图</br>
     *                MAP_TYPE_NIGHT 夜景地图</br>
     *                MAP_TYPE_SATELLITE:卫星地图
     */
    public void setMapType(int mapType) {
        // The value is passed through without being checked against the four constants.
        mKMap.setMapType(mapType);
    }

    /**
     * 获取当前地图的最大缩放级别
     *
     * @return 最大缩放级别
     */
    public final float getMaxZoomLevel() {
        // Read from the engine on every call; nothing is cached here.
        return mKMap.getMaxZoomLevel();
    }

    /**
     * 获取地图的最小缩放级别
     *
     * @return 最小缩放级别
     */
    public final float getMinZoomLevel() {
        return mKMap.getMinZoomLevel();
    }

    /**
     * 获取像素点之间的比例.单位为m/像素
     *
     * @return 像素点之间的比例.单位为m/像素
     */
    public float getScalePerPixel() {
        // Delegated on each call, so the value follows the engine's current view.
        return mKMap.getScalePerPixel();
    }

    /**
     * 地图动画执行完成或被取消时的回调接口
     */
    public interface CancelableCallback {

        /**
         * 动画完成时调用的方法。
         */
        void onFinish();

        /**
         * 动画因某种原因被取消时调用的方法。
         */
        void onCancel();
    }

    /**
     * 获得相机当前位置的位置和观察视角。</br>
     *
     * @return 获得相机当前位置的位置和观察视角
     */
    public final CameraPosition getCameraPosition() {
        // The engine position is converted on every call, so callers receive the public
        // CameraPosition type.
        return mKMap.getCameraPosition().toCameraPosition();
    }

    /**
     * 根据指定方式移动地图的当前位置。
     *
     * @param update 对地图的更新方式
     */
    public final void moveCamera(CameraUpdate update) {
        // Reads the engine update carried by the CameraUpdate, so update must be non-null.
        mKMap.moveCamera(update.mKCameraUpdate);
    }

    /**
     * 根据指定方式动画过渡的方式移动地图。
     *
     * @param update 对地图的更新方式
     */
    public void animateCamera(CameraUpdate update) {
        // This overload passes no duration or callback, leaving both to the engine.
        mKMap.animateCamera(update.mKCameraUpdate);
    }

    /**
     * 根据指定方式动画过渡的方式移动地图。
     *
     * @param update           对地图的更新方式
     * @param cancelableCallback 动画执行完成或被取消时的回调接口
     */
    public void animateCamera(CameraUpdate update, CancelableCallback cancelableCallback) {
        // Fixes the duration at 300 milliseconds and delegates to the three-argument overload.
        animateCamera(update, 300, cancelableCallback);
    }

    /**
     * 根据指定方式动画过渡的方式移动地图。
     *
     * @param update           对地图的更新方式
     * @param durationMs         过渡时间，单位：毫秒
     * @param cancelableCallback 动画执行完成或被取消时的回调接口
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback cancelableCallback) {
        // A new adapter is made per call, and it reports to the callback given with this call, so
        // finish or cancel from an earlier animation never reaches a newer callback.
        KMap.CancelableCallback kCancelCall = new KMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // A null callback is allowed; finish and cancel are then ignored.
                if (cancelableCallback != null) {
                    cancelableCallback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                if (cancelableCallback != null) {
                    cancelableCallback.onCancel();
                }
            }
        };
        // The engine receives the duration as given; zero or negative values are not checked here.
        mKMap.animateCamera(update.mKCameraUpdate, durationMs, kCancelCall);
    }

    /**
     * 停止地图动画。
     */
    public void stopAnimation() {
        // Stopping is left to the engine, which may then report cancel to the callback of the
        // running animation.
        mKMap.stopAnimation();
    }

    /**
     * 获取地图矢量文字的图层索引。
     * @return 地图矢量文字的图层索引。
     */
    public final int getMapTextZIndex() {
        // The cast narrows the engine's z-index to int, so callers see only an integer layer.
        return (int)mKMap.getMapTextZIndex();
    }

    /**
     * 设置地图矢量文字的图层索引。
     * @param mapTextZIndex 地图矢量文字的图层索引。
     */
    public void setMapTextZIndex(int mapTextZIndex) {
        // The int is passed to the engine as is.
        mKMap.setMapTextZIndex(mapTextZIndex);
    }

    /**
     * 设置地图中心点偏移。
     *
     * @param x x轴坐标
     * @param y y轴坐标
     */
    public void setPointToCenter(float x, float y) {
        // The x and y pair is passed to the engine unchanged; this class does no unit conversion
        // on them.
        mKMap.setPointToCenter(x, y);
    }

    /**
     * 是否显示3D建筑
     */
    public void showBuildings(boolean show) {
        // Forwards the flag straight to the engine.
        mKMap.showBuildings(show);
    }

    /**
     * 是否显示天空背景图层
     */
    public void showSkyBackground(boolean show) {
        // Forwards the flag straight to the engine.
        mKMap.showSkyBackground(show);
    }

    /**
     * 是否显示底图文字。
     *
     * @param show 是否显示底图文字
     */
    public void showMapText(boolean show) {
        // Forwards the flag straight to the engine.
        mKMap.showMapText(show);
    }

    /**
     * 返回是否开启了实时路况图层
     *
     * @return 是否开启实时路况图层
     */
    public final boolean isTrafficEnabled() {
        // Traffic state is read from the engine each time and not mirrored in a field.
        return mKMap.isTrafficEnabled();
    }


    /**
     * 设置是否显示实时路况图层
     *
     * @param enabled 是否显示实时路况图层
     */
    public void setTrafficEnabled(boolean enabled) {
        // Only the engine stores the flag, which isTrafficEnabled reads back.
        mKMap.setTrafficEnabled(enabled);
    }

    /**
     * 获取自定义路况颜色
     */
    public MyTrafficStyle getMyTrafficStyle() {
        // MyTrafficStyle is a public model type used directly, with no engine conversion, unlike
        // CameraPosition.
        return mKMap.getMyTrafficStyle();
    }

    /**
     * 设置自定义路况颜色
     */
    public void setMyTrafficStyle(MyTrafficStyle myTrafficStyle) {
        // The style object is passed to the engine unconverted.
        mKMap.setMyTrafficStyle(myTrafficStyle);
    }

    /**
     * 清除地图缓存
     */
    public void removecache() {
        // The public name is all lowercase, while the engine method it calls is removeCache.
        mKMap.removeCache();
    }

    /**
     * 地图属性监听回调接口
     */
    public interface OnMapPropUpdateListener {

        /**
         * 当地图版本更新时回调此方法
         *
         * @param mapVersion 地图版本
         */
        public void onMapVersionUpdate(String mapVersion);
    }

    /**
     * 地图加载完成监听回调接口
     */
    public interface OnMapLoadedListener {

        /**
         * 地图加载完成时回调此方法
         */
        public void onMapLoaded();

        /**
         * 地图加载失败时回调
         */
        public void onMapLoadFailure();
    }

    /**
     * 地图触摸事件监听回调接口
     */
    public interface OnMapTouchListener {

        /**
         * 对地图进行触摸事件时回调此方法
         *
         * @param motionEvent 触摸事件参数
         */
        public void onTouch(MotionEvent motionEvent);
    }

    /**
     * 地图单点击事件回调接口
     */
    public interface OnMapClickListener {

        /**
         * 地图单击时回调此方法
         *
         * @param latLng 点击的地理坐标
         */
        public void onMapClick(LatLng latLng);
    }

    /**
     * 地图长按事件监听回调接口
     */
    public interface OnMapLongClickListener {

        /**
         * 地图长按时回调此方法
         *
         * @param latLng 长按的地理坐标
         */
        public void onMapLongClick(LatLng latLng);
    }

    /**
     * 底图POI标注点击监听回调接口
     */
    public interface OnPOIClickListener {

        /**
         * 底图POI标注点击时回调此方法
         *
         * @param poi 底图标注对象
         */
        public void onPOIClick(Poi poi);
    }


    /**
     * 圆弧点击事件监听回调接口
     */
    public interface OnArcClickListener {

        /**
         * 圆弧点击时回调此方法
         *
         * @param arc        被点击的圆弧对象
         * @param clickPoint 点击的地理坐标
         */
        public void onArcClick(Arc arc, LatLng clickPoint);
    }

    /**
     * 圆弧拖拽事件监听回调接口
     */
    public interface OnArcDragListener {

        /**
         * 圆弧拖拽开始时回调此方法
         *
         * @param arc        被拖动的圆弧对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onArcDragStart(Arc arc, LatLng clickPoint);

        /**
         * 圆弧拖拽时回调此方法
         *
         * @param arc        被拖动的圆弧对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onArcDrag(Arc arc, LatLng clickPoint);

        /**
         * 圆弧拖拽结束时回调此方法
         *
         * @param arc        被拖动的圆弧对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onArcDragEnd(Arc arc, LatLng clickPoint);
    }

    /**
     * 圆点击事件监听回调接口
     */
    public interface OnCircleClickListener {

        /**
         * 圆点击时回调此方法
         *
         * @param circle     被点击的圆对象
         * @param clickPoint 点击的地理坐标
         */
        public void onCircleClick(Circle circle, LatLng clickPoint);
    }

    /**
     * 圆拖拽事件监听回调接口
     */
    public interface OnCircleDragListener {

        /**
         * 圆拖动开始时回调此方法
         *
         * @param circle     被拖动的圆对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onCircleDragStart(Circle circle, LatLng clickPoint);

        /**
         * 圆拖动时回调此方法
         *
         * @param circle     被拖动的圆对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onCircleDrag(Circle circle, LatLng clickPoint);

        /**
         * 圆拖动结束时回调此方法
         *
         * @param circle     被拖动的圆对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onCircleDragEnd(Circle circle, LatLng clickPoint);
    }

    /**
     * 线点击事件监听回调接口
     */
    public interface OnPolylineClickListener {

        /**
         * 线点击时回调此方法
         *
         * @param polyline   被点击的折线对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onPolylineClick(Polyline polyline, LatLng clickPoint);
    }

    /**
     * 线拖拽事件监听回调接口
     */
    public interface OnPolylineDragListener {

        /**
         * 线拖动开始时回调此方法
         *
         * @param polyline   被拖动的折线对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onPolylineDragStart(Polyline polyline, LatLng clickPoint);

        /**
         * 线拖动时回调此方法
         *
         * @param polyline   被拖动的折线对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onPolylineDrag(Polyline polyline, LatLng clickPoint);

        /**
         * 线拖动结束时回调此方法
         *
         * @param polyline   被拖动的折线对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onPolylineDragEnd(Polyline polyline, LatLng clickPoint);
    }

    /**
     * 面点击事件监听回调接口
     */
    public interface OnPolygonClickListener {

        /**
         * 面点击时回调此方法
         *
         * @param polygon    被点击的面对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onPolygonClick(Polygon polygon, LatLng clickPoint);
    }

    /**
     * 面拖拽事件监听回调接口
     */
    public interface OnPolygonDragListener {

        /**
         * 面拖动开始时回调此方法
         *
         * @param polygon    被拖动的面对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onPolygonDragStart(Polygon polygon, LatLng clickPoint);

        /**
         * 面拖动时回调此方法
         *
         * @param polygon    被拖动的面对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onPolygonDrag(Polygon polygon, LatLng clickPoint);

        /**
         * 面拖动结束时回调此方法
         *
         * @param polygon    被拖动的面对象
         * @param clickPoint 选中点的地理坐标
         */
        public void onPolygonDragEnd(Polygon polygon, LatLng clickPoint);
    }

    /**
     * 地面覆盖物点击事件监听回调接口
     */
    public interface OnGroundOverlayClickListener {

        /**
         * 地面覆盖物点击时回调此方法
         *
         * @param groundOverlay 被点击的地面覆盖物对象
         * @param clickPoint    选中点的地理坐标
         */
        public void onGroundOverlayClick(GroundOverlay groundOverlay, LatLng clickPoint);
    }

    /**
     * 地面覆盖物拖拽事件监听回调接口
     */
    public interface OnGroundOverlayDragListener {

        /**
         * 地面覆盖物拖动开始时回调此方法
         *
         * @param groundOverlay 被拖动的地面覆盖物对象
         * @param clickPoint    选中点的地理坐标
         */
        public void onGroundOverlayDragStart(GroundOverlay groundOverlay, LatLng clickPoint);

        /**
         * 地面覆盖物拖动时回调此方法
         *
         * @param groundOverlay 被拖动的地面覆盖物对象
         * @param clickPoint    选中点的地理坐标
         */
        public void onGroundOverlayDrag(GroundOverlay groundOverlay, LatLng clickPoint);

        /**
         * 地面覆盖物拖动结束时回调此方法
         *
         * @param groundOverlay 被拖动的地面覆盖物对象
         * @param clickPoint    选中点的地理坐标
         */
        public void onGroundOverlayDragEnd(GroundOverlay groundOverlay, LatLng clickPoint);
    }

    /**
     * 标注点击事件监听回调接口
     */
    public interface OnMarkerClickListener {

        /**
         * 标注点击时回调此方法
         *
         * @param marker 被点击的标注对象
         * @return 是否已处理该事件
         */
        public boolean onMarkerClick(Marker marker);
    }

    /**
     * 标注拖拽事件监听回调接口
     */
    public interface OnMarkerDragListener {

        /**
         * 标注拖动开始时回调此方法
         *
         * @param marker 被拖动的标注对象
         */
        public void onMarkerDragStart(Marker marker);

        /**
         * 标注拖动时回调此方法
         *
         * @param marker 被拖动的标注对象
         */
        public void onMarkerDrag(Marker marker);

        /**
         * 标注拖动结束时回调此方法
         *
         * @param marker 被拖动的标注对象
         */
        public void onMarkerDragEnd(Marker marker);
    }

    /**
     * 自定义覆盖物InfoWindow的适配器
     */
    public interface InfoWindowAdapter {

        /**
         * 设置自定义InfoWindow
         *
         * @param marker 当前点击的标注对象
         */
        public View getInfoWindow(Marker marker);
    }

    /**
     * InfoWindow点击事件监听回调接口
     */
    public interface OnInfoWindowClickListener {

        /**
         * 标注InfoWindow被点击时回调此方法
         *
         * @param marker 被点击InfoWindow的标注对象
         */
        public void onInfoWindowClick(Marker marker);
    }

    /**
     * 地图视角改变监听回调接口
     */
    public interface OnCameraChangeListener {

        /**
         * 视角改变结束时调用
         *
         * @param position 视角当前位置
         */
        public void onCameraChangeFinish(CameraPosition position);

        /**
         * 视角改变进行时调用
         *
         * @param position 视角当前位置
         */
        public void onCameraChange(CameraPosition position);
    }


    /**
     * 设置地图切图url
     **/

    public void setTileUrl(String strTileUrl, int x, int y, int z) {
        // The URL string and the x, y and z integers go to the engine unchanged.
        mKMap.setTileUrl(strTileUrl, x, y, z);
    }

    /**
     * 获取SDK版本号
     */
    public static String getSDKVersion(Context context) {
        // Static, so it needs only a Context and no map instance; DataOperator performs the
        // lookup.
        return DataOperator.getSDKVersion(context);
    }

    /**
     * 初始化配置
     */
    public static void initConfig(Context context) {
        // Static configuration step delegated to KMap.initConfig. It works on the Context alone
        // and touches no Map instance.
        KMap.initConfig(context);
    }
}
