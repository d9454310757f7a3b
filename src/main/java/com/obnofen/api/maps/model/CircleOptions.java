/*
 * Collects the settings for a new circle as a chainable builder: each setter stores its value and
 * returns this same object, and each getter reads the stored value back. Fields start with the
 * defaults below, so any setting that is never called keeps its default.
 */
package com.obnofen.api.maps.model;

public final class CircleOptions {

	/**
	 * Until center is called, the center is latitude 0, longitude 0 and never null.
	 */
	LatLng m_centerPoint = new LatLng(0,0);
	double m_radius = 0;

	float m_strokeWidth = 10;
    /**
     * Stroke and fill default to the same colour value, so an unset fill matches an unset stroke.
     */
    int m_strokeColor =	0xFF000000;
    int m_fillColor = 0xFF000000;

    boolean m_draggable = false;
    float m_zIndex = 1;
    boolean m_visible = true;

    /**
     * 创建一个circleoptions对象.
     */
    public CircleOptions() {}

	 /**
     * 获取圆中心点
     */
    public LatLng getCenter() {
        return m_centerPoint;
    }

    /**
     * 设置圆中心点
     *
     * @param point 圆心.
     */
    public CircleOptions center(LatLng point) {
        // Builds a new LatLng from the point's coordinates instead of keeping the caller's object;
        // a null point throws NullPointerException here.
        m_centerPoint = new LatLng(point.latitude,point.longitude);
        return this;
    }

    /**
     * 获取圆半径.
     */
    public double getRadius() {
        return m_radius;
    }
    /**
     * 设置圆半径.
     * @param radius 半径
     */
    public CircleOptions radius(double radius) {
        // Stored as given with no range check, so a negative or zero radius is kept; the same
        // holds for the width, colour and zIndex setters.
        m_radius = radius;
        return this;
    }

    /**
     * 获取圆轮宽
     */
    public float getStrokeWidth() {
        return m_strokeWidth;
    }
    /**
     * 设置圆轮宽
     * @param width 设置的轮宽
     */
    public CircleOptions strokeWidth(float width) {
        m_strokeWidth = width;
        return this;
    }

	/**
     * 获取圆轮颜色
     */
    public int getStrokeColor() {
        return m_strokeColor;
    }
    /**
     * 设置圆轮颜色
     * @param color 设置的轮颜色
     */
    public CircleOptions strokeColor(int color) {
        m_strokeColor = color;
        return this;
    }

	/**
     * 获取圆填充颜色
     */
    public int getFillColor() {
        return m_fillColor;
    }
    /**
     * 设置圆填充颜色
     * @param color 设置的填充颜色
     */
    public CircleOptions fillColor(int color) {
        m_fillColor = color;
        return this;
    }

	/**
     * 获取是否可拖动
     */
    public boolean isDraggable() {
        return m_draggable;
    }
    /**
     * 设置可拖动
     *
     * @param enable 是否可以拖动
     */
    public CircleOptions draggable(boolean enable) {
        m_draggable = enable;
        return this;
    }

	/**
     * 获取zIndex.
     */
    public float getZIndex() {
        return m_zIndex;
    }
    /**
     * 设置Z index.
     *
     * @param zIndex - 圆的zIndex
     */
    public CircleOptions zIndex(float zIndex) {
        m_zIndex = zIndex;
        return this;
    }

	/**
     * 获取是否可见
     */
    public boolean isVisible() {
        return m_visible;
    }
    /**
     * 设置是否可见
     *
     * @param visible 是否可见
     */
    public CircleOptions visible(boolean visible) {
        m_visible = visible;
        return this;
    }
}
