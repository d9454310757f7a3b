package com.obnofen.api.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects polyline settings before the polyline is added. Setters return this for chaining and
 * store values unchecked.
 */
public final class PolylineOptions {


    ArrayList<LatLng> m_points = new ArrayList<LatLng>();
    float m_width = 10;
    int m_color = Color.BLACK;
    /**
     * The texture flag and the texture image are set separately. setCustomTexture does not turn
     * this flag on, and setUseTexture(true) does not require an image, so m_customTexture can stay
     * null.
     */
    boolean m_useTexture = false;
    BitmapDescriptor m_customTexture = null;
    boolean m_dottedLine = false;
    /**
     * Default zIndex is 1, below the marker default of 2.
     */
    float m_zIndex = 1;
    boolean m_visible = true;
    boolean m_is_Geodesic = false;
    boolean m_draggable = false;

    /**
     * 构造函数
     */
    public PolylineOptions() {
        super();
    }

    /**
     * 加入一个点的位置信息
     *
     * @param latlng 点位置信息
     * @return 当前PolylineOptions实例
     */
    public PolylineOptions add(LatLng latlng) {

        // Keeps the caller's LatLng instance, in call order. Duplicates and null are accepted.
        m_points.add(latlng);
        return this;
    }

    /**
     * 加入数组点的位置信息
     *
     * @param latlngs 点数组位置信息
     * @return 当前PolylineOptions实例
     */
    public PolylineOptions add(LatLng... latlngs) {
        // A null array throws NullPointerException before any point is added.
        for (LatLng p : latlngs) {
            m_points.add(p);
        }
        return this;
    }

    /**
     * 加入集合点的位置信息
     *
     * @param latlngs 点集合位置信息
     * @return 当前PolylineOptions实例
     */

    public PolylineOptions addAll(Iterable<LatLng> latlngs) {
        // If the iteration throws partway through, the points already appended remain.
        for (LatLng p : latlngs) {
            m_points.add(p);
        }
        return this;
    }

    /**
     * 得到将要添加的覆盖物的参数信息
     *
     * @return 线条坐标点集合
     */
    public List<LatLng> getPoints() {
        // Returns the internal list itself, so changes made through it change these options.
        return m_points;
    }

    /**
     * 获取覆盖物宽度
     *
     * @return 线条宽度
     */
    public float getWidth() {
        return m_width;
    }

    /**
     * 设置线条宽度
     *
     * @param width 线条宽度
     * @return 当前PolylineOptions实例
     */
    public PolylineOptions width(float width) {
        m_width = width;
        return this;
    }

    /**
     * 获取线条颜色
     *
     * @return 线条颜色
     */
    public int getColor() {
        return m_color;
    }

    /**
     * 设置线条颜色
     *
     * @param color 线条颜色
     * @return 当前PolylineOptions实例
     */
    public PolylineOptions color(int color) {
        m_color = color;
        return this;
    }

    /**
     * 获取是否使用自定义纹理
     *
     * @return 是否使用自定义纹理
     */
    public boolean isUseTexture() {
        return m_useTexture;
    }

    /**
     * 设置是否使用自定义纹理
     *
     * @param useTexture 是否使用自定义纹理
     * @return 当前PolylineOptions实例
     */
    public PolylineOptions setUseTexture(boolean useTexture) {
        m_useTexture = useTexture;
        return this;
    }

    /**
     * 获取自定义纹理图片
     *
     * @return 自定义纹理图片
     */
    public BitmapDescriptor getCustomTexture() {
        return m_customTexture;
    }

    /**
     * 设置自定义纹理图片
     *
     * @param customTexture 自定义纹理图片
     * @return 当前PolylineOptions实例
     */
    public PolylineOptions setCustomTexture(BitmapDescriptor customTexture) {
        m_customTexture = customTexture;
        return this;
    }

    /**
     * 获取是否虚线
     *
     * @return 是否虚线
     */
    public boolean isDottedLine() {
        return m_dottedLine;
    }

    /**
     * 设置是否虚线
     *
     * @param isDottedLine 是否虚线
     * @return 当前PolylineOptions实例
     */
    public PolylineOptions setDottedLine(boolean isDottedLine) {
        m_dottedLine = isDottedLine;
        return this;
    }

    /**
     * 获取是否是大地曲线
     *
     * @return 是否是大地曲线
     */
    public boolean isGeodesic() {
        return m_is_Geodesic;
    }


    /**
     * 设置是否大地曲线
     *
     * @param isGeodesic 是否大地曲线
     * @return 当前PolylineOptions实例
     */
    public PolylineOptions setGeodesic(boolean isGeodesic) {
        m_is_Geodesic = isGeodesic;
        return this;
    }

    /**
     * 获取是否可拖拽
     *
     * @return 可拖拽相关参数设置
     */
    public boolean isDraggable() {
        return m_draggable;
    }

    /**
     * 设置可拖拽属性
     *
     * @param draggable 是否可拖拽
     * @return 当前PolylineOptions实例
     */
    public PolylineOptions draggable(boolean draggable) {
        m_draggable = draggable;
        return this;
    }

    /**
     * 得到将要添加的覆盖物的ZIndex信息
     *
     * @return zIndex
     */
    public float getZIndex() {
        return m_zIndex;
    }

    /**
     * 设置Z轴值
     *
     * @param zIndex zIndex值
     * @return 当前PolylineOptions实例
     */
    public PolylineOptions zIndex(float zIndex) {
        m_zIndex = zIndex;
        return this;
    }

    /**
     * 获取可见属性
     *
     * @return 可见属性
     */
    public boolean isVisible() {
        return m_visible;
    }

    /**
     * 设置可见属性
     *
     * @param visible 可见性
     * @return 当前PolylineOptions实例
     */
    public PolylineOptions visible(boolean visible) {
        m_visible = visible;
        return this;
    }

}
