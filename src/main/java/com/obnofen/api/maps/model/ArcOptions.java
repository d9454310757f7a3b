package com.obnofen.api.maps.model;

/**
 * ArcOptions用于构建 {Arc} 对象的参数类
 */
public class ArcOptions {
    /**
     * All three points default to (0, 0) until point() is called.
     */
    LatLng m_startPoint = new LatLng(0, 0);
    LatLng m_passedPoint = new LatLng(0, 0);
    LatLng m_endPoint = new LatLng(0, 0);

    /**
     * Defaults: width 10, opaque black (alpha 0xFF), not draggable, zIndex 1, visible.
     */
    float m_strokeWidth = 10.0f;
    int m_strokeColor = 0xFF000000;
    boolean m_draggable = false;
    float m_zIndex = 1.0f;

    boolean m_visible = true;

    /**
     * 获取圆弧的起始点
     *
     * @return 起始点
     */
    public LatLng getStart() {
        return m_startPoint;
    }

    /**
     * 获取圆弧的中间点
     *
     * @return 中间点
     */
    public LatLng getPassed() {
        return m_passedPoint;
    }

    /**
     * 获取圆弧的终点
     *
     * @return 终点
     */
    public LatLng getEnd() {
        return m_endPoint;
    }

    /**
     * 设置圆弧的三个坐标点
     *
     * @param start  起始点
     * @param passed 中间点
     * @param end    终点
     * @return 此ArcOptions对象
     */
    public ArcOptions point(LatLng start, LatLng passed, LatLng end) {
        // The coordinates are copied into new LatLng objects, so these options never share the
        // caller's instances. A null argument throws NullPointerException.
        m_startPoint = new LatLng(start.latitude, start.longitude);
        m_passedPoint = new LatLng(passed.latitude, passed.longitude);
        m_endPoint = new LatLng(end.latitude, end.longitude);

        return this;
    }

    /**
     * 获取圆弧线条宽度
     *
     * @return 宽度
     */
    public float getStrokeWidth() {
        return m_strokeWidth;
    }

    /**
     * 设置圆弧线条宽度，负值被忽略
     *
     * @param width 线条宽度
     * @return 此ArcOptions对象
     */
    public ArcOptions strokeWidth(float width) {
        // Zero is accepted. A negative width keeps the previous value, and the call still returns
        // this for chaining.
        if (width >= 0) {
            m_strokeWidth = width;
        }

        return this;
    }

    /**
     * 获取圆弧线条颜色
     *
     * @return 线条颜色
     */
    public int getStrokeColor() {
        return m_strokeColor;
    }

    /**
     * 设置圆弧线条颜色
     *
     * @param color 颜色
     * @return 该ArcOptions对象
     */
    public ArcOptions strokeColor(int color) {
        m_strokeColor = color;

        return this;
    }

    /**
     * 获取圆弧是否可拖拽状态
     *
     * @return true：圆弧可拖拽；false：圆弧不可拖拽
     */
    public boolean isDraggable() {
        return m_draggable;
    }

    /**
     * 设置圆弧是否可拖拽
     *
     * @param draggable true：设置成可拖拽；false：设置成不可拖拽
     * @return 此 ArcOptions 对象
     */
    public ArcOptions draggable(boolean draggable) {
        m_draggable = draggable;

        return this;
    }

    /**
     * 获取圆弧zIndex值
     *
     * @return zindex
     */
    public float getZIndex() {
        return m_zIndex;
    }

    /**
     * 设置圆弧zIndex值，zIndex值越大，设置的元素越在上层。zIndex值没有范围限定。
     *
     * @param zIndex 指定Z轴坐标值
     * @return 该ArcOptions对象
     */
    public ArcOptions zIndex(float zIndex) {
        // There is no range check; any float, including a negative one, is kept.
        m_zIndex = zIndex;

        return this;
    }

    /**
     * 获取圆弧是否显示
     *
     * @return true：圆弧可见；false：圆弧不可见
     */
    public boolean isVisible() {
        return m_visible;
    }

    /**
     * 设置圆弧为显示或者隐藏
     *
     * @param visible true： 圆弧设置为可见；false：圆弧设置为不可见
     * @return ArcOptions
     */
    public ArcOptions visible(boolean visible) {
        m_visible = visible;

        return this;
    }
}
