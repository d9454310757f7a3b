/*
 * Gives callers a handle to a polyline overlay held by the internal overlay manager. The handle
 * receives a numeric id at creation and resolves the internal polyline by that id's string form on
 * first use. Every getter and setter is then forwarded to it, covering points, width, color,
 * dotted and geodesic style, dragging, zIndex and visibility. While it is unresolved, setters are
 * skipped and getters return an empty list, 0 or false. remove() detaches it, removes both manager
 * entries and clears the cache.
 */
package com.obnofen.api.maps.model;

import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KOverlayManager;
import com.obnofen.internal.maps.model.KPolyline;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    /**
     * Set once per instance; the id string is both the lookup key and the basis of equality.
     */
    Integer mId = KOverlayManager.assignId();

    /**
     * Cached internal polyline; null until found and after remove().
     */
    KPolyline mkPolyline = null;

    /**
     * Package-private, so only this package can create handles.
     */
    Polyline() {
        super();
    }

    /**
     * A lookup happens only while the cache is null, so an unresolved polyline is retried on each
     * call, while a resolved one is reused until remove().
     */
    private boolean findPolyline() {
        if (mkPolyline == null) {
            mkPolyline = (KPolyline) KOverlayManager.getInstance()
                .findOverlay(getId());
        }
        if (mkPolyline != null) {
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
        // A new list is returned each time, so callers may edit it without affecting the line.
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        if (findPolyline()) {
            for (KLatLng point : mkPolyline.getPoints()) {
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
        if (findPolyline()) {
            // Copies each point into internal coordinates; when the polyline is not found the
            // argument is not read at all.
            ArrayList<KLatLng> kPoints = new ArrayList<KLatLng>();
            for (LatLng point : points) {
                kPoints.add(new KLatLng(point.latitude, point.longitude));
            }
            mkPolyline.setPoints(kPoints);
        }
    }

    /**
     * 获取线型覆盖物的线条宽度
     *
     * @return 宽度
     */
    public float getWidth() {
        if (findPolyline()) {
            return mkPolyline.getWidth();
        }
        // 0 is also what a found polyline of width 0 reports, so this result alone does not show
        // whether the lookup succeeded.
        return 0;
    }

    /**
     * 设置线型覆盖物的线条宽度
     *
     * @param width 宽度
     */
    public void setWidth(float width) {
        if (findPolyline()) {
            mkPolyline.setWidth(width);
        }
    }

    /**
     * 获取线型覆盖物线条的颜色
     *
     * @return 颜色
     */
    public int getColor() {
        if (findPolyline()) {
            return mkPolyline.getColor();
        }
        // A missing polyline reports color 0, the same value as a real color of 0.
        return 0;
    }

    /**
     * 设置线型覆盖物线条的颜色
     *
     * @param color 颜色
     */
    public void setColor(int color) {
        if (findPolyline()) {
            mkPolyline.setColor(color);
        }
    }

    /**
     * 获取线型覆盖物的是否能虚线的属性
     *
     * @return isDottedLine 是否能虚线
     */
    public boolean isDottedLine() {
        if (findPolyline()) {
            return mkPolyline.isDottedLine();
        }
        // False covers both a solid line and a missing polyline.
        return false;
    }

    /**
     * 设置线型覆盖物线条的是否虚线属性
     *
     * @param isDottedLine 是否虚线
     */
    public void setDottedLine(boolean isDottedLine) {
        if (findPolyline()) {
            mkPolyline.setDottedLine(isDottedLine);
        }
    }

    /**
     * 获取线型覆盖物的是否是测地曲线属性
     *
     * @return isGeodesic 是否是geodesic
     */
    public boolean isGeodesic() {
        if (findPolyline()) {
            return mkPolyline.isGeodesic();
        }
        // False covers both a non-geodesic line and a missing polyline.
        return false;
    }

    /**
     * 设置线条覆盖物是否是测地曲线属性
     *
     * @param isGeodesic 是否是测地曲线
     */
    public void setGeodesic(boolean isGeodesic) {
        if (findPolyline()) {
            mkPolyline.setGeodesic(isGeodesic);
        }
    }

    /**
     * 获取线型覆盖物的是否可拖拽属性
     *
     * @return isDraggable 是否可拖拽
     */
    public boolean isDraggable() {
        if (findPolyline()) {
            return mkPolyline.isDraggable();
        }
        return false;
    }

    /**
     * 设置线型覆盖物线条的是否可拖拽属性
     *
     * @param isDraggable 是否可拖拽
     */
    public void setDraggable(boolean isDraggable) {
        if (findPolyline()) {
            mkPolyline.setDraggable(isDraggable);
        }
    }

    /**
     * 获取线型覆盖物的zIndex
     *
     * @return polyline zIndex
     */
    public float getZIndex() {
        if (findPolyline()) {
            return mkPolyline.getZIndex();
        }
        return 0;
    }

    /**
     * 设置线型覆盖物的zIndex
     */
    public void setZIndex(float zIndex) {
        if (findPolyline()) {
            mkPolyline.setZIndex(zIndex);
        }
    }

    /**
     * 获取线型覆盖物的是否可见
     *
     * @return polyline 是否可见
     */
    public boolean isVisible() {
        if (findPolyline()) {
            return mkPolyline.isVisible();
        }
        // False is returned both for a hidden line and for a missing polyline.
        return false;
    }

    /**
     * 设置线型覆盖物是否可见
     *
     * @param visible 是否可见
     */
    public void setVisible(boolean visible) {
        if (findPolyline()) {
            mkPolyline.setVisible(visible);
        }
    }

    /**
     * 获取线型覆盖物的id
     *
     * @return polyline id
     */
    public String getId() {

        return mId.toString();
    }

    /**
     * 从地图上将线型覆盖物移除
     */
    public void remove() {
        if (findPolyline()) {
            mkPolyline.remove();
        }
        // Both manager entries, by id and by this handle, are removed even when no internal
        // polyline was found.
        KOverlayManager.getInstance().removeOverlay(getId());
        KOverlayManager.getInstance().removeOverlay(this);
        // Clearing the cache means a later call starts with a fresh lookup.
        mkPolyline = null;
    }

    public int hashCode() {
        final int prime = 37;
        int result = 17;
        // With seed 17 and prime 37 the result is 629 + id; id 3 gives 632.
        result = prime * result + mId;
        return result;
    }

    /**
     * 判断两个线型覆盖物是否相等
     *
     * @param overlay 将要对比的另外一个覆盖物
     * @return 是否相等
     */
    public boolean equals(Object overlay) {
        if (overlay == null) {
            return false;
        }
        if (overlay instanceof Polyline) {
            Polyline polyline = (Polyline) overlay;
            // Handles are equal exactly when their id strings match, consistent with hashCode.
            return polyline.getId().equals(getId());
        }
        return false;
    }

}
