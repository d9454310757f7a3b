/*
 * Gives the public handle to an arc overlay, which lives in KOverlayManager keyed by a numeric id
 * assigned at construction. The stroke, drag, zIndex and visibility accessors first look up the
 * KArc by that id and cache it. When none is found, getters return defaults (0, false, 0.0f) and
 * setters do nothing. Equality and hashing rest on the id alone.
 */
package com.obnofen.api.maps.model;

import com.obnofen.internal.maps.model.KArc;
import com.obnofen.internal.maps.model.KOverlayManager;

public class Arc {
    private Integer mId;
    private KArc mKArc = null;

    private final static int POINT_NUM = 3;

    Arc() {
        mId = KOverlayManager.assignId();
    }

    /**
     * The KArc is looked up lazily and cached in mKArc, so a handle created before its overlay is
     * registered starts working once the overlay appears. Returns whether one is now held.
     */
    private boolean findKArc() {
        if (mKArc == null) {
            mKArc = (KArc) KOverlayManager.getInstance().findOverlay(getId());
        }
        if (mKArc != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回圆弧线条宽度
     *
     * @return 线条宽度
     */
    public float getStrokeWidth() {
        if (findKArc()) {
            return mKArc.getStrokeWidth();
        }
        return 0;
    }

    /**
     * 设置圆弧线条宽度
     *
     * @param width 线条宽度
     */
    public void setStrokeWidth(float width) {
        if (findKArc()) {
            mKArc.setStrokeWidth(width);
        }
    }

    /**
     * 返回圆弧线条颜色
     *
     * @return 线条颜色
     */
    public int getStrokeColor() {
        if (findKArc()) {
            return mKArc.getStrokeColor();
        }
        return 0;
    }

    /**
     * 设置圆弧线条颜色
     *
     * @param color 线条颜色
     */
    public void setStrokeColor(int color) {
        if (findKArc()) {
            mKArc.setStrokeColor(color);
        }
    }

    /**
     * 获取圆弧是否可拖拽状态
     *
     * @return true：圆弧可拖拽；false：圆弧不可拖拽
     */
    public boolean isDraggable() {
        if (findKArc()) {
            return mKArc.isDraggable();
        }
        return false;
    }

    /**
     * 设置圆弧是否可拖拽
     *
     * @param enable true：设置成可拖拽；false：设置成不可拖拽
     */
    public void setDraggable(boolean enable) {
        if (findKArc()) {
            mKArc.setDraggable(enable);
        }
    }

    /**
     * 返回叠加物的zIndex值
     *
     * @return [-∞, +∞]
     */
    public float getZIndex() {
        if (findKArc()) {
            return mKArc.getZIndex();
        }
        return 0.0f;
    }

    /**
     * 设置圆弧zIndex值，zIndex值越大，设置的元素越在上层。zIndex值没有范围限定。
     *
     * @param zIndex ：[-∞, +∞]
     */
    public void setZIndex(float zIndex) {
        if (findKArc()) {
            mKArc.setZIndex(zIndex);
        }
    }

    /**
     * 获取圆弧是否可见
     *
     * @return true：圆弧可见；false：圆弧不可见
     */
    public boolean isVisible() {
        if (findKArc()) {
            return mKArc.isVisible();
        }
        return false;
    }

    /**
     * 设置圆弧为可见或者不可见
     *
     * @param visible true： 圆弧设置为可见；false：圆弧设置为不可见
     */
    public void setVisible(boolean visible) {
        if (findKArc()) {
            mKArc.setVisible(visible);
        }
    }

    /**
     * 获取到当前Arc的ID信息
     *
     * @return Arc的ID
     */
    public String getId() {
        // The id is exposed as its decimal string, so id 42 becomes "42", the key that findKArc
        // and remove pass to the manager.
        return "" + mId;
    }

    /**
     * 从地图上删除当前Arc
     */
    public void remove() {
        if (findKArc()) {
            mKArc.remove();
        }
        // The overlay is removed from the manager both by id and by this handle. The cached KArc
        // is dropped so that later calls repeat the lookup.
        KOverlayManager.getInstance().removeOverlay(getId());
        KOverlayManager.getInstance().removeOverlay(this);
        mKArc = null;
    }

    @Override
    public int hashCode() {
        // For id 5 the hash is 37 * 17 + 5 = 634; equal ids give equal hashes, matching equals.
        int result = 17;
        result = 37 * result + this.mId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof Arc) {
            Arc other = (Arc) obj;
            return other.getId().equals(this.getId());
        }
        return false;
    }

}
