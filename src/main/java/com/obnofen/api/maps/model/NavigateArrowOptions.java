/*
 * Collects the settings for a segmented arrow before it is created. Points are appended in call
 * order, and each setter returns the same instance so calls can be chained. Values never set keep
 * the defaults: width 10, black, zIndex 1 and visible.
 */
package com.obnofen.api.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class NavigateArrowOptions {
    ArrayList<LatLng> m_points = new ArrayList<LatLng>();
    float m_width = 10;
    int m_color = Color.BLACK;
    float m_zIndex = 1;
    boolean m_visible = true;

    public NavigateArrowOptions() {
        super();
    }

    /**
     * 添加1个点到点集合
     *
     * @param latlng 点
     */
    public NavigateArrowOptions add(LatLng latlng) {
        // A call with one point resolves to this overload rather than the varargs one. The point
        // is appended as given, with no check for null or duplicates.
        m_points.add(latlng);
        return this;
    }

    /**
     * 添加多个点到点集合
     *
     * @param latlngs 点数组
     */
    public NavigateArrowOptions add(LatLng... latlngs) {
        // A null array throws NullPointerException before any point of this call is added.
        for (LatLng p : latlngs) {
            m_points.add(p);
        }
        return this;
    }

    /**
     * 添加点集合到分段箭头覆盖物原有的点集合
     *
     * @param latlngs 点集合
     */
    public NavigateArrowOptions addAll(Iterable<LatLng> latlngs) {
        // Appends after the points added earlier rather than replacing them; a null iterable
        // throws NullPointerException.
        for (LatLng p : latlngs) {
            m_points.add(p);
        }
        return this;
    }

    /**
     * 获取构造分段箭头覆盖物的点集合
     *
     * @return 分段箭头覆盖物的点集合
     */
    public List<LatLng> getPoints() {
        // Returns the live internal list, so changes made through it alter these options.
        return m_points;
    }

    /**
     * 获取构造分段箭头覆盖物的线条宽度
     *
     * @return 分段箭头覆盖物的线条宽度
     */
    public float getWidth() {
        return m_width;
    }

    /**
     * 设置构造分段箭头覆盖物的线条宽度
     *
     * @param width 分段箭头覆盖物的线条宽度
     */
    public NavigateArrowOptions width(float width) {
        // No range check; any float, including 0 or negative, is stored as given.
        m_width = width;
        return this;
    }

    /**
     * 获取构造分段箭头覆盖物的线条颜色
     *
     * @return 分段箭头覆盖物的线条颜色
     */
    public int getColor() {
        return m_color;
    }

    /**
     * 设置构造分段箭头覆盖物的线条颜色
     *
     * @param color 分段箭头覆盖物的线条颜色
     */
    public NavigateArrowOptions color(int color) {
        m_color = color;
        return this;
    }

    /**
     * 获取构造分段箭头覆盖物的zIndex
     *
     * @return 分段箭头覆盖物的zIndex
     */
    public float getZIndex() {
        return m_zIndex;
    }

    /**
     * 设置构造构造分段箭头覆盖物的zIndex
     *
     * @param zIndex 分段箭头覆盖物的zIndex
     */
    public NavigateArrowOptions zIndex(float zIndex) {
        m_zIndex = zIndex;
        return this;
    }

    /**
     * 获取分段箭头覆盖物的是否可见
     *
     * @return 分段箭头覆盖物的是否可见
     */
    public boolean isVisible() {
        return m_visible;
    }

    /**
     * 设置分段箭头覆盖物的是否可见
     *
     * @param visible 分段箭头覆盖物的是否可见
     */
    public NavigateArrowOptions visible(boolean visible) {
        m_visible = visible;
        return this;
    }
}
