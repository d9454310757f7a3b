package com.obnofen.api.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects polygon settings before the polygon is added. Setters return this for chaining and
 * store values unchecked.
 */
public final class PolygonOptions {


    ArrayList<LatLng> m_points = new ArrayList<LatLng>();
    float m_strokeWidth = 10;
    int m_strokeColor = Color.BLACK;
    /**
     * Color.BLACK is fully opaque, so by default the fill is solid black like the stroke, not
     * transparent.
     */
    int m_fillColor = Color.BLACK;
    boolean m_draggable = false;
    float m_zIndex = 1;
    boolean m_visible = true;

    /**
     * 构造函数
     */
    public PolygonOptions() {
        super();

    }

    /**
     * 添加一个点的位置坐标信息
     *
     * @param latlng 点坐标信息
     * @return 当前PolygonOptions实例
     */
    public PolygonOptions add(LatLng latlng) {
        // Keeps the caller's LatLng instance, in call order. Duplicates and null are accepted.
        m_points.add(latlng);
        return this;
    }

    /**
     * 添加数组点的位置坐标信息
     *
     * @param latlngs 点坐标信息数组
     * @return 当前PolygonOptions实例
     */
    public PolygonOptions add(LatLng... latlngs) {
        // A null array throws NullPointerException before any point is added.
        for (LatLng p : latlngs) {
            m_points.add(p);
        }
        return this;
    }

    /**
     * 添加集合点的位置坐标信息
     *
     * @param latlngs 点集合
     * @return 当前PolygonOptions实例
     */
    public PolygonOptions addAll(Iterable<LatLng> latlngs) {

        // Points are appended one at a time. If the iteration throws partway through, the points
        // already added remain.
        for (LatLng p : latlngs) {
            m_points.add(p);
        }
        return this;
    }

    // 获取多边形点集合信息
    /**
     * 获得多边形点集合信息
     *
     * @return 多边形点集合信息
     */
    public List<LatLng> getPoints() {
        // Returns the internal list itself, so changes made through it change these options.
        return m_points;
    }

    /**
     * 获取线条宽度
     *
     * @return 线条宽度
     */
    public float getStrokeWidth() {
        return m_strokeWidth;
    }

    /**
     * 设置线条宽度
     *
     * @param width 线条宽度
     * @return 当前PolygonOptions实例
     */
    public PolygonOptions strokeWidth(float width) {
        m_strokeWidth = width;
        return this;
    }

    /**
     * 获取线条颜色
     *
     * @return 线条颜色
     */
    public int getStrokeColor() {
        return m_strokeColor;
    }

    /**
     * 设置线条颜色
     *
     * @param color 线条颜色
     * @return 当前PolygonOptions实例
     */
    public PolygonOptions strokeColor(int color) {
        m_strokeColor = color;
        return this;
    }

    /**
     * 获取填充颜色
     *
     * @return 填充颜色
     */
    public int getFillColor() {
        return m_fillColor;
    }

    /**
     * 设置填充颜色
     *
     * @param color 填充颜色
     * @return 当前PolygonOptions实例
     */
    public PolygonOptions fillColor(int color) {
        m_fillColor = color;
        return this;
    }

    /**
     * 获取是否可拖拽
     *
     * @return 线条是否可拖拽
     */
    public boolean isDraggable() {
        return m_draggable;
    }

    /**
     * 设置线条是否可拖拽。
     *
     * @param draggable 是否可拖拽
     * @return 当前PolygonOptions实例
     */
    public PolygonOptions draggable(boolean draggable) {
        m_draggable = draggable;
        return this;

    }

    // 获取Z轴值
    /**
     * 得到将要添加的覆盖物的ZIndex信息
     *
     * @return zIndex信息
     */
    public float getZIndex() {
        return m_zIndex;
    }

    /**
     * 设置覆盖物的ZIndex信息
     *
     * @param zIndex 覆盖物的ZIndex信息
     * @return 当前PolygonOptions实例
     */
    public PolygonOptions zIndex(float zIndex) {
        m_zIndex = zIndex;
        return this;

    }

    /**
     * 获取可见属性
     *
     * @return 是否可见
     */
    public boolean isVisible() {
        return m_visible;
    }

    /**
     * 设置可见属性
     *
     * @param visible 是否可见
     * @return 当前PolygonOptions实例
     */
    public PolygonOptions visible(boolean visible) {
        m_visible = visible;
        return this;
    }

}
