/*
 * Gives callers a handle to a circle on the map, passing each property read and write to the
 * KCircle that KOverlayManager holds under this handle's id. Each accessor first runs findCircle,
 * which looks the KCircle up and caches it. While none can be found, getters return fixed defaults
 * and setters do nothing. remove calls KCircle.remove when one is found, then drops both the id
 * and this handle from the manager. hashCode and equals rest on the id alone.
 */
package com.obnofen.api.maps.model;

import com.obnofen.internal.maps.model.KCircle;
import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KOverlayManager;

public final  class Circle {

	/**
	 * Taken from KOverlayManager when the handle is created; it is the key findCircle uses and the
	 * only state that equality and hashing read.
	 */
	Integer mId = KOverlayManager.assignId();
	KCircle mKCircle = null;

    Circle(){}

    /**
     * Looks the KCircle up by id only while the cached reference is null, so once found it is
     * reused without another lookup; returns whether a KCircle is now held.
     */
    private boolean findCircle() {
        if (mKCircle == null)
        {
            mKCircle = (KCircle) KOverlayManager.getInstance().findOverlay(getId());
        }
        if (mKCircle != null) {
            return true;
        }
        return false;
    }

    /**
     * 获取圆心位置
     */
    public LatLng getCenter() {
        if (findCircle()) {
            return mKCircle.getCenter().toLatLng();
        }

        return null;
    }

    public void setCenter(LatLng center) {
        if (findCircle()) {
            // The center must be non-null when the circle is found, since its latitude and
            // longitude are read to build the KLatLng.
            mKCircle.setCenter(new KLatLng(center.latitude,center.longitude));
        }
    }

	/**
     * 获取圆半径
     */
    public double getRadius() {
        if (findCircle()) {
            return mKCircle.getRadius();
        }

        return 0;
    }

    public void setRadius(double radius) {
        if (findCircle()) {
            mKCircle.setRadius(radius);
        }
    }

	/**
     * 获取圆的边框宽度
     */
    public float getStrokeWidth() {
        if (findCircle()) {
            return mKCircle.getStrokeWidth();
        }

        return 0;
    }

    public void setStrokeWidth(float width) {
        if (findCircle()) {
            mKCircle.setStrokeWidth(width);
        }
    }

	/**
     * 获取圆边框颜色
     */
    public int getStrokeColor() {
        if (findCircle()) {
            return mKCircle.getStrokeColor();
        }

        return 0;
    }

    public void setStrokeColor(int color) {
        if (findCircle()) {
            mKCircle.setStrokeColor(color);
        }
    }

	/**
	 * 获取圆填充颜色
	 */
    public int getFillColor() {
        if (findCircle()) {
            return mKCircle.getFillColor();
        }

        return 0;
    }

    /**
     * 设置圆填充颜色
     * @param color 颜色
     */
    public void setFillColor(int color) {
        if (findCircle()) {
            mKCircle.setFillColor(color);
        }
    }

	/**
     * 是否可拖拽
     */
    public boolean isDraggable() {
        if (findCircle()) {
            return mKCircle.isDraggable();
        }

        return false;
    }

    public void setDraggable(boolean enable) {
        if (findCircle()) {
            mKCircle.setDraggable(enable);
        }
    }

    /**
     * 此点是否在圆内
     * @param latLng 此点在圆内返回true;否则,返回false.
     */
    public boolean contains(LatLng latLng) {
        if (findCircle()) {
            return mKCircle.contains(new KLatLng(latLng.latitude,latLng.longitude));
        }

        return false;
    }

	/**
     * 获取Z坐标
     */
    public float getZIndex() {
        if (findCircle()) {
            return mKCircle.getZIndex();
        }

        return 0;
    }

    public void setZIndex(float zIndex) {
        if (findCircle()) {
            mKCircle.setZIndex(zIndex);
        }
    }

	/**
     * 获取覆盖物是否可见
     */
    public boolean isVisible() {
        if (findCircle()) {
            return mKCircle.isVisible();
        }

        return false;
    }

    public void setVisible(boolean visible) {
        if (findCircle()) {
            mKCircle.setVisible(visible);
        }
    }

    public String getId() {
        return mId.toString();
    }

    /**
     * 删除圆.
     */
    public void remove() {
        if (findCircle()) {
            mKCircle.remove();
        }
        KOverlayManager.getInstance().removeOverlay(getId());
        KOverlayManager.getInstance().removeOverlay(this);
        // Clearing the cache makes any later accessor look the KCircle up by id again instead of
        // using the removed one.
        mKCircle= null;
    }

    @Override
    public int hashCode() {
        final int prime = 37;
        int result = 17;
        // mId auto-unboxes here, so for id 5 the hash is 37 * 17 + 5 = 634; this agrees with
        // equals, which compares the same id as a string.
        result = prime * result + mId;
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (null != object && object instanceof Circle) {
            Circle circle = (Circle) object;
            return circle.getId().equals(getId());
        }
        return false;
    }
}
