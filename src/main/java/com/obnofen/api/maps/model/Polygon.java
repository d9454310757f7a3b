/*
 * Gives callers a handle to a polygon overlay held by the internal overlay manager. The handle
 * carries a numeric id from creation and finds the internal polygon by that id's string form on
 * first use. It then forwards point, stroke, fill, drag, hit-test, zIndex and visibility calls to
 * it. Until the polygon is found, setters are ignored and getters return an empty list, 0 or
 * false. remove() detaches it, drops both manager entries and clears the cache.
 */
package com.obnofen.api.maps.model;

import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KOverlayManager;
import com.obnofen.internal.maps.model.KPolygon;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    /**
     * Assigned once per instance; getId, hashCode and equals depend on it.
     */
    Integer mId = KOverlayManager.assignId();

    /**
     * Cached internal polygon; null before a successful lookup and after remove().
     */
    KPolygon mkPolygon = null;

    /**
     * Package-private, so handles are created only inside this package.
     */
    Polygon() {
        super();
    }

    /**
     * Asks the manager only while the cache is null, so a missing polygon is looked up again on
     * each call, while a found one is reused until remove().
     */
    private boolean findPolygon() {
        if (mkPolygon == null) {
            mkPolygon = (KPolygon) KOverlayManager.getInstance()
                .findOverlay(getId());
        }
        if (mkPolygon != null) {
            return true;
        }
        return false;
    }

    /**
     * 获取点集合，线型无共享顶点
     *
     * @return 点集合
     */
    public List<LatLng> getPoints() {
        // Built anew each call; changing the returned list has no effect on the polygon.
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        if (findPolygon()) {
            for (KLatLng point : mkPolygon.getPoints()) {
                points.add(point.toLatLng());
            }
            return points;
        }
        return points;
    }

    /**
     * 设置点集合，线型无共享顶点
     *
     * @param points 点集合
     */
    public void setPoints(List<LatLng> points) {
        if (findPolygon()) {
            // Points are converted one by one into internal coordinates; when the polygon is not
            // found the argument is never touched.
            ArrayList<KLatLng> kPoints = new ArrayList<KLatLng>();
            for (LatLng point : points) {
                kPoints.add(new KLatLng(point.latitude, point.longitude));
            }
            mkPolygon.setPoints(kPoints);
        }
    }

    /**
     * 获取多边形覆盖物的线条宽度
     *
     * @return 宽度
     */
    public float getStrokeWidth() {
        if (findPolygon()) {
            return mkPolygon.getStrokeWidth();
        }
        return 0;
    }

    /**
     * 设置多边形覆盖物的线条宽度
     *
     * @param width 宽度
     */
    public void setStrokeWidth(float width) {
        if (findPolygon()) {
            mkPolygon.setStrokeWidth(width);
        }
    }

    /**
     * 获取多边形覆盖物线条的颜色
     *
     * @return 颜色
     */
    public int getStrokeColor() {
        if (findPolygon()) {
            return mkPolygon.getStrokeColor();
        }
        // 0 is returned both for a missing polygon and for a real stroke color of 0, so callers
        // cannot tell them apart.
        return 0;
    }

    /**
     * 设置多边形覆盖物线条的颜色
     *
     * @param color 颜色
     */
    public void setStrokeColor(int color) {
        if (findPolygon()) {
            mkPolygon.setStrokeColor(color);
        }
    }

    /**
     * 获取多边形覆盖物的填充颜色
     *
     * @return 填充颜色
     */
    public int getFillColor() {
        if (findPolygon()) {
            return mkPolygon.getFillColor();
        }
        return 0;
    }

    /**
     * 设置多边形覆盖物的填充颜色
     *
     * @param color 填充颜色
     */
    public void setFillColor(int color) {
        if (findPolygon()) {
            mkPolygon.setFillColor(color);
        }
    }

    /**
     * 获取多边形覆盖物的是否可拖拽属性
     *
     * @return isDraggable 是否可拖拽
     */
    public boolean isDraggable() {
        if (findPolygon()) {
            return mkPolygon.isDraggable();
        }
        // A missing polygon reports false, the same as a polygon that is not draggable.
        return false;
    }

    /**
     * 设置多边形覆盖物线条的是否可拖拽属性
     *
     * @param isDraggable 是否可拖拽
     */
    public void setDraggable(boolean isDraggable) {
        if (findPolygon()) {
            mkPolygon.setDraggable(isDraggable);
        }
    }

    /**
     * 判断一个点是否在多边形内部
     *
     * @param loc 待判断的点
     * @return 是否在多边形内部
     */
    public boolean contains(LatLng loc) {
        if (findPolygon()) {
            // The point is converted before the test; false means either outside or polygon not
            // found. A null point throws NullPointerException only when the polygon is found.
            return mkPolygon.contains(new KLatLng(loc.latitude, loc.longitude));
        }
        return false;
    }

    /**
     * 获取多边形覆盖物的zIndex
     *
     * @return polygon zIndex
     */
    public float getZIndex() {
        if (findPolygon()) {
            return mkPolygon.getZIndex();
        }
        return 0;
    }

    /**
     * 设置多边形覆盖物的zIndex
     */
    public void setZIndex(float zIndex) {
        if (findPolygon()) {
            mkPolygon.setZIndex(zIndex);
        }
    }

    /**
     * 获取多边形覆盖物的是否可见
     *
     * @return polygon 是否可见
     */
    public boolean isVisible() {
        if (findPolygon()) {
            return mkPolygon.isVisible();
        }
        return false;
    }

    /**
     * 设置多边形覆盖物是否可见
     *
     * @param visible 是否可见
     */
    public void setVisible(boolean visible) {
        if (findPolygon()) {
            mkPolygon.setVisible(visible);
        }

    }

    /**
     * 获取多边形覆盖物的id
     *
     * @return 多边形覆盖物的id
     */
    public String getId() {

        return mId.toString();
    }

    /**
     * 从地图上将多边形覆盖物移除
     */
    public void remove() {
        if (findPolygon()) {
            mkPolygon.remove();
        }
        // The entry keyed by id and the entry keyed by this handle are both removed, whether or
        // not the lookup above succeeded.
        KOverlayManager.getInstance().removeOverlay(getId());
        KOverlayManager.getInstance().removeOverlay(this);
        mkPolygon = null;
    }

    public int hashCode() {
        final int prime = 37;
        int result = 17;
        // Seed 17 and prime 37 give 629 + id; id 12 yields 641.
        result = prime * result + mId;
        return result;
    }

    /**
     * 判断两个多边形覆盖物是否相等
     *
     * @param overlay 比较的多边形覆盖物
     * @return 是否相等
     */
    public boolean equals(Object overlay) {
        if (overlay == null) {
            return false;
        }
        if (overlay instanceof Polygon) {
            Polygon polygon = (Polygon) overlay;
            // Equality rests only on the id string, matching hashCode.
            return polygon.getId().equals(getId());
        }
        return false;
    }

}
