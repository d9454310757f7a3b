/*
 * Exposes a map marker to callers by routing each property read and write to the KMarker that
 * KOverlayManager keeps under this handle's id. findMarker resolves and caches that KMarker on
 * first use; if none is registered, getters answer with defaults such as null, 0, false or the
 * 0.5/1.0 anchor, and setters and actions do nothing. Moving the marker stops its animations
 * first. remove detaches the marker, unregisters it by id and by handle and clears the cache,
 * while equality and hashing depend on the id alone.
 */
package com.obnofen.api.maps.model;

import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KMarker;
import com.obnofen.internal.maps.model.KOverlayManager;

import java.util.List;

public final  class Marker {

    /**
     * Assigned by KOverlayManager at construction and never changed here; it is both the lookup
     * key for the KMarker and the basis of equals and hashCode.
     */
    Integer mId = KOverlayManager.assignId();
    KMarker mKMarker=null;

    Marker(){}

    /**
     * Asks the manager only while no KMarker is cached; after a successful lookup every accessor
     * reuses the same KMarker until remove clears it.
     */
    private boolean findMarker() {
        if (mKMarker == null) {
            mKMarker = (KMarker) KOverlayManager.getInstance().findOverlay(getId());
        }
        if (mKMarker != null) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前Marker位置的经纬度坐标
     */
    public LatLng getPosition() {
        if (findMarker()) {
            return mKMarker.getPosition().toLatLng();
        }
        return null;
    }

    public void setPosition(LatLng latlng) {
        if (findMarker()) {
            // Any running animation is stopped before the position is written, and
            // setPositionByPixels keeps the same order; latlng must be non-null because its
            // latitude and longitude are read.
            mKMarker.stopAnimates();
            mKMarker.setPosition(new KLatLng(latlng.latitude,latlng.longitude));

        }
    }

    /**
     * 根据屏幕坐标点系统来设置Marker的位置
     */
    public void setPositionByPixels(int x, int y) {
        if (findMarker()) {
            mKMarker.stopAnimates();
            mKMarker.setPositionByPixels(x,y);
        }
    }

    /**
     * 获取当前Marker所设定的icon图标的列表
     */
    public List<BitmapDescriptor> getIcons() {
        if (findMarker()) {
            // Returns the list the KMarker hands back, or null, not an empty list, when no marker
            // is found.
            return mKMarker.getIcons();
        }
        return null;
    }

    public void setIcon(BitmapDescriptor icon){
        if (findMarker()) {
            mKMarker.setIcon(icon);
        }
    }

    public void setIcons(List<BitmapDescriptor> icons) {
        if (findMarker()) {
            mKMarker.setIcons(icons);
        }
    }

    /**
     * 获取Marker图标动画的周期
     */
    public int getPeriod() {
        if (findMarker()) {
            return mKMarker.getPeriod();
        }
        return 0;
    }

    public void setPeriod(int period){
        if (findMarker()) {
            mKMarker.setPeriod(period);
        }
    }

    /**
     * 返回锚点的 u 值
     */
    public float getAnchorU() {
        if (findMarker()) {
            return mKMarker.getAnchorU();
        }
        // Without a KMarker the anchor reads as u 0.5 and v 1.0, unlike the other getters, which
        // fall back to 0, false or null.
        return 0.5f;
    }

    /**
     * 返回锚点的 v 值
     */
    public float getAnchorV() {
        if (findMarker()) {
            return mKMarker.getAnchorV();
        }
        return 1.0f;
    }

    /**
     * 设置Marker覆盖物的锚点比例
     * @param anchorU - marker水平偏移量
     * @param anchorV - marker垂直偏移量
     */
    public void setAnchor(float anchorU, float anchorV)
    {
        if (findMarker()) {
            // Both values go to the KMarker unchanged; no range check is made here.
            mKMarker.setAnchor(anchorU,anchorV);
        }
    }

    /**
     * 获取marker覆盖物的旋转角度
     */
    public float getRotateAngle() {
        if (findMarker()) {
            return mKMarker.getRotateAngle();
        }
        return 0;
    }

    public void setRotateAngle(float angle) {
        if (findMarker()) {
            mKMarker.setRotateAngle(angle);
        }
    }

    /**
     * 是否可拖拽
     */
    public boolean isDraggable() {
        if (findMarker()) {
            return mKMarker.isDraggable();
        }
        return false;
    }

    public void setDraggable(boolean flag) {
        if (findMarker()) {
            mKMarker.setDraggable(flag);
        }
    }

    public boolean isFlat() {
        if (findMarker()) {
            return mKMarker.isFlat();
        }
        return false;
    }

    public void setFlat(boolean flat) {
        if (findMarker()) {
            mKMarker.setFlat(flat);
        }
    }

    public void setToTop() {
        if (findMarker()) {
            mKMarker.setToTop();
        }
    }

    /**
     * 获取当前Marker中的Object对象实例，前提需要设置Object对象参数
     */
    public Object getObject() {
        if (findMarker()) {
            return mKMarker.getObject();
        }

        return null;
    }

    public void setObject(Object obj) {
        if (findMarker()) {
            // The object is handed to the KMarker; if no marker is found it is dropped, and
            // getObject then returns null.
            mKMarker.setObject(obj);
        }

    }

    /**
     * 获取当前Marker的标题内容.
     */
    public String getTitle() {
        if (findMarker()) {
            return mKMarker.getTitle();
        }

        return null;
    }

    public void setTitle(String title) {
        if (findMarker()) {
            mKMarker.setTitle(title);
        }
    }

    /**
     * 获取当前Marker的Snippet内容.
     */
    public String getSnippet(){
        if (findMarker()) {
            return mKMarker.getSnippet();
        }
        return null;
    }

    public void setSnippet(String snippet){
        if (findMarker()) {
            mKMarker.setSnippet(snippet);
        }
    }

    /**
     * 判断infoWindow是否正在显示
     */
    public boolean isInfoWindowShown() {
        if (findMarker()) {
            return mKMarker.isInfoWindowShown();
        }
        return false;
    }

    /**
     * 显示当前Marker所绘制的InfoWindow.
     */
    public void showInfoWindow() {
        if (findMarker()) {
            mKMarker.showInfoWindow();
        }
    }

    /**
     * 隐藏当前Marker所绘制的InfoWindow
     */
    public void hideInfoWindow() {
        if (findMarker()) {
            mKMarker.hideInfoWindow();
        }
    }

    /**
     * 获取zIndex.
     */
    public float getZIndex()
    {
        if (findMarker()) {
            return mKMarker.getZIndex();
        }
        return 0;
    }

    /**
     * 设置Z坐标，用来控制Marker图层顺序
     *
     * @param zIndex - Marker的zIndex
     */
    public void setZIndex(float zIndex) {
        if (findMarker()) {
            mKMarker.setZIndex(zIndex);
        }
    }

    /**
     * 获取覆盖物是否可见
     */
    public boolean isVisible() {
        if (findMarker()) {
            return mKMarker.isVisible();
        }
        return false;
    }

    /**
     * 设置覆盖物是否可见
     * @param visible 覆盖物是否可见
     */
    public void setVisible(boolean visible) {
        if (findMarker()) {
            mKMarker.setVisible(visible);
        }
    }

    public String getId() {
        return mId.toString();
    }

    /**
     * 从地图上移除该覆盖物
     */
    public void remove() {
        if (findMarker()) {
            mKMarker.remove();
        }
        KOverlayManager.getInstance().removeOverlay(getId());
        KOverlayManager.getInstance().removeOverlay(this);
        // Clearing the cache means a later accessor asks the manager for the id again rather than
        // using the removed KMarker.
        mKMarker = null;
    }

    @Override
    public int hashCode() {
        final int prime = 37;
        int result = 17;
        // With mId 5 this yields 37 * 17 + 5 = 634; since equals compares the same id as strings,
        // equal markers always hash alike.
        result = prime * result + mId;
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (null != object && object instanceof Marker) {
            Marker marker = (Marker) object;
            // Two distinct Marker objects with the same id compare equal.
            return marker.getId().equals(getId());
        }
        return false;
    }
}
