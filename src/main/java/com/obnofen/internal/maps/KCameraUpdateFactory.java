package com.obnofen.internal.maps;

import com.obnofen.api.maps.model.CameraPosition;
import com.obnofen.api.maps.model.LatLngBounds;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.maps.model.KCameraPosition;
import com.obnofen.internal.maps.model.KLatLng;

/**
 * 从当前摄像机位置出发，改变其中一部分并标记对应位的KCameraUpdate
 */
public final class KCameraUpdateFactory {

    private KCameraUpdateFactory() {
    }

    private static KCameraUpdate current(int updateType) {
        KCameraUpdate update = new KCameraUpdate();
        update.m_byUpdateType = (byte) updateType;
        return update;
    }

    public static KCameraUpdate changeLatLng(KLatLng target) {
        KCameraUpdate update = current(1);
        update.targetPosition.target = new KLatLng(target);
        return update;
    }

    public static KCameraUpdate changeBearing(float bearing) {
        KCameraUpdate update = current(8);
        update.targetPosition.bearing = bearing;
        return update;
    }

    public static KCameraUpdate changeTilt(float tilt) {
        KCameraUpdate update = current(4);
        update.targetPosition.tilt = tilt;
        return update;
    }

    public static KCameraUpdate zoomIn() {
        KCameraUpdate update = current(2);
        update.targetPosition.zoom += 1;
        return update;
    }

    public static KCameraUpdate zoomOut() {
        KCameraUpdate update = current(2);
        update.targetPosition.zoom -= 1;
        return update;
    }

    public static KCameraUpdate zoomTo(float zoom) {
        KCameraUpdate update = current(2);
        update.targetPosition.zoom = zoom;
        return update;
    }

    public static KCameraUpdate newLatLngZoom(KLatLng target, float zoom) {
        KCameraUpdate update = current(3);
        update.targetPosition.target = new KLatLng(target);
        update.targetPosition.zoom = zoom;
        return update;
    }

    /**
     * 地图核心算出能显示整个范围（留出边距，单位像素）的中心点和级别；算不出时摄像机不变
     */
    public static KCameraUpdate newLatLngBounds(LatLngBounds bounds, int left, int right, int top, int bottom) {
        KCameraPosition position = MapCore.OverviewMapEx(bounds, left, right, top, bottom);
        if (position == null) {
            return current(0);
        }
        return new KCameraUpdate(position);
    }

    public static KCameraUpdate newCameraPosition(CameraPosition position) {
        return new KCameraUpdate(new KCameraPosition(new KLatLng(position.target), position.zoom, position.tilt,
                position.bearing));
    }

    public static KCameraUpdate newCameraPosition(KCameraPosition position) {
        return new KCameraUpdate(position);
    }
}
