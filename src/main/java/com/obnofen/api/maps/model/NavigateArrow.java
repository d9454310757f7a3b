/*
 * Gives callers a handle to a segmented arrow overlay held by the internal overlay manager. Each
 * instance gets a numeric id when it is created. On first use it looks up the matching internal
 * arrow by that id's string form, then forwards every getter and setter to it. Until a lookup
 * succeeds, setters do nothing and getters return an empty list, 0 or false. remove() detaches the
 * internal arrow, drops both manager entries and clears the cached reference.
 */
package com.obnofen.api.maps.model;

import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KNavigateArrow;
import com.obnofen.internal.maps.model.KOverlayManager;

import java.util.ArrayList;
import java.util.List;

public class NavigateArrow {
    /**
     * Assigned once per instance at construction; getId, hashCode and equals all derive from this
     * value.
     */
    Integer mId = KOverlayManager.assignId();

    /**
     * Cached internal arrow; null until a lookup finds it, and null again after remove().
     */
    KNavigateArrow mKArrow = null;

    /**
     * Package-private, so only code in this package can create these handles.
     */
    NavigateArrow() {
        super();
    }

    /**
     * Queries the manager only while the cache is empty, so a failed lookup is retried on every
     * later call, while a found arrow is reused until remove() clears it.
     */
    private boolean findArrow() {
        if (mKArrow == null) {
            mKArrow = (KNavigateArrow) KOverlayManager.getInstance()
                .findOverlay(getId());
        }
        if (mKArrow != null) {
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
        // A fresh list is built on each call, so editing the returned list does not change the
        // arrow.
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        if (findArrow()) {
            List<KLatLng> kPoints = mKArrow.getPoints();
            for (KLatLng kLatLng : kPoints) {
                points.add(kLatLng.toLatLng());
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
        if (findArrow()) {
            // Each point is copied into an internal coordinate; when the arrow is not found the
            // list is never read, so even a null list passes silently.
            ArrayList<KLatLng> kPoints = new ArrayList<KLatLng>();
            for (LatLng p : points) {
                kPoints.add(new KLatLng(p.latitude, p.longitude));
            }
            mKArrow.setPoints(kPoints);
        }
    }

    /**
     * 获取分段箭头覆盖物的线条宽度
     *
     * @return 宽度
     */
    public float getWidth() {
        if (findArrow()) {
            return mKArrow.getWidth();
        }
        // 0 here cannot be told apart from a real width of 0 on a found arrow.
        return 0;
    }

    /**
     * 设置分段箭头覆盖物的线条宽度
     *
     * @param width 宽度
     */
    public void setWidth(float width) {
        if (findArrow()) {
            mKArrow.setWidth(width);
        }
    }

    /**
     * 获取分段箭头覆盖物线条的颜色
     *
     * @return 颜色
     */
    public int getColor() {
        if (findArrow()) {
            return mKArrow.getTopColor();
        }
        return 0;
    }

    /**
     * 设置分段箭头覆盖物线条的颜色
     *
     * @param color 颜色
     */
    public void setColor(int color) {
        if (findArrow()) {
            // One color feeds both the top and side colors, while getColor reports only the top
            // color.
            mKArrow.setTopColor(color);
            mKArrow.setSideColor(color);
        }
    }

    /**
     * 获取分段箭头覆盖物的zIndex
     *
     * @return float zIndex
     */
    public float getZIndex() {
        if (findArrow()) {
            return mKArrow.getZIndex();
        }
        return 0;
    }

    /**
     * 设置分段箭头覆盖物的zIndex
     */
    public void setZIndex(float zIndex) {
        if (findArrow()) {
            mKArrow.setZIndex(zIndex);
        }
    }

    /**
     * 获取分段箭头覆盖物的是否可见
     *
     * @return boolean 是否可见
     */
    public boolean isVisible() {
        if (findArrow()) {
            return mKArrow.isVisible();
        }
        return false;
    }

    /**
     * 设置分段箭头覆盖物是否可见
     *
     * @param isVisible 是否可见
     */
    public void setVisible(boolean isVisible) {
        if (findArrow()) {
            mKArrow.setVisible(isVisible);
        }

    }

    /**
     * 获取分段箭头覆盖物的id
     *
     * @return 分段箭头覆盖物的id
     */
    public String getId() {

        return mId.toString();
    }

    /**
     * 从地图上将分段箭头覆盖物移除
     */
    public void remove() {
        if (findArrow()) {
            mKArrow.remove();
        }
        KOverlayManager.getInstance().removeOverlay(getId());
        KOverlayManager.getInstance().removeOverlay(this);
        mKArrow = null;
    }

    public int hashCode() {
        final int prime = 37;
        int result = 17;
        // With seed 17 and prime 37 the hash is 629 + id, e.g. id 5 gives 634; equal ids give
        // equal hashes, as equals requires.
        result = prime * result + mId;
        return result;
    }

    /**
     * 判断两个Arrow覆盖物是否相等
     *
     * @param overLay 比较的Arrow覆盖物
     * @return 是否相等
     */
    public boolean equals(Object overLay) {
        if (overLay == null) {
            return false;
        }
        if (overLay instanceof NavigateArrow) {
            NavigateArrow other = (NavigateArrow) overLay;
            // Two handles are equal exactly when their id strings match, whatever state their
            // cached arrows are in.
            return other.getId().equals(getId());
        }
        return false;
    }
}
