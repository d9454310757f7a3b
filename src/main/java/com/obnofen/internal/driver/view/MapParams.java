package com.obnofen.internal.driver.view;

import android.graphics.PointF;

import com.obnofen.internal.maps.model.KLatLng;

/**
 * 每帧从地图核心读回的地图状态：中心点、级别、旋转角、倾角、风格和平移量
 */
public class MapParams {

    private KLatLng latlon = new KLatLng();
    private float level;
    private float rotation;
    private float pitch;
    private String styleId;
    private PointF translation = new PointF();

    public MapParams() {
    }

    /**
     * 复制一份，供下一帧比较
     */
    MapParams(MapParams other) {
        latlon = new KLatLng(other.latlon);
        level = other.level;
        rotation = other.rotation;
        pitch = other.pitch;
        styleId = other.styleId;
        translation = new PointF(other.translation.x, other.translation.y);
    }

    public KLatLng getLatlon() {
        return latlon;
    }

    public void setLatlon(KLatLng latlon) {
        this.latlon = latlon;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public PointF getTranslation() {
        return translation;
    }

    public void setTranslation(PointF translation) {
        this.translation = translation;
    }
}
