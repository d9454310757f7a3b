package com.obnofen.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects settings for a marker before it is added. Every setter returns this so calls can be
 * chained, and no setter checks its value. Fields are package-private, so other classes in this
 * package can read them without the getters.
 */
public final class MarkerOptions {
    LatLng m_position = new LatLng(0, 0);
    /**
     * Holds the icon frames. icon() and icons() replace the whole list instead of appending to it.
     */
    ArrayList<BitmapDescriptor> m_icons = new ArrayList<BitmapDescriptor>();
    int m_period = 50;
    float m_anchorU = 0.5f;
    /**
     * The default anchor (0.5, 1.0) is the bottom centre of the icon. For example, in a 40x60
     * image, pixel (20, 60) gives (20/40, 60/60) = (0.5, 1.0).
     */
    float m_anchorV = 1.0f;
    float m_rotateAngle = 0.f;
    boolean m_draggable = false;
    boolean m_flat = false;
    boolean m_animatesDrop = false;
    String m_title = null;
    String m_snippet = null;
    // 默认的偏移为0
    int m_infoWindowOffsetX = 0;
    int m_infoWindowOffsetY = 0;
    /**
     * The marker's default zIndex is 2, above the default of 1 used by the polyline, polygon and
     * arrow options.
     */
    float m_zIndex = 2;
    boolean m_visible = true;

    /**
     * 构造函数
     */
    public MarkerOptions() {
        super();
    }

    /**
     * 得到将要添加的覆盖物的位置参数
     *
     * @return 经纬度
     */
    public LatLng getPosition() {
        return m_position;
    }

    /**
     * 设置覆盖物的位置参数，经纬度
     *
     * @param position 经纬度
     * @return 当前MarkerOptions实例
     */
    public MarkerOptions position(LatLng position) {
        // Stores a new LatLng built from the caller's coordinates, not the caller's instance. A
        // null position throws NullPointerException here.
        this.m_position = new LatLng(position.latitude, position.longitude);
        return this;
    }

    /**
     * 得到覆盖物的图标集合
     *
     * @return BitmapDescriptors的List
     */

    public List<BitmapDescriptor> getIcons() {
        // Returns the internal list itself, so changes made through it change these options.
        return m_icons;
    }

    /**
     * 设置覆盖物的图标，可重复覆盖，每次只显示最新一次
     *
     * @param icon 覆盖物的图标
     * @return 当前MarkerOptions实例
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        // Clearing first leaves only the newest icon. A null icon is stored as a null element.
        m_icons.clear();
        m_icons.add(icon);
        return this;
    }

    /**
     * 设置覆盖物的所有图标
     *
     * @param icons List<BitmapDescriptor>
     * @return 当前MarkerOptions实例
     */
    public MarkerOptions icons(List<BitmapDescriptor> icons) {
        // An empty list leaves no icons. A null list throws NullPointerException from addAll after
        // the old icons are already cleared.
        m_icons.clear();
        m_icons.addAll(icons);
        return this;
    }

    /**
     * 得到图标刷新频率参数
     *
     * @return 刷新频率参数
     */
    public int getPeriod() {
        return m_period;
    }

    /**
     * 设置图标刷新频率
     *
     * @param period 频率参数
     * @return 当前MarkerOptions实例
     */
    public MarkerOptions period(int period) {
        // Stored as given; zero or negative values are not rejected.
        m_period = period;
        return this;
    }

    /**
     * 获得Marker的anchorU
     *
     * @return anchorU
     */
    public float getAnchorU() {
        return m_anchorU;
    }

    /**
     * 获得Marker的anchorV
     *
     * @return anchorV
     */
    public float getAnchorV() {
        return m_anchorV;
    }

    /**
     * 设置覆盖物的锚点，比如一个Marker的锚点在图标的底边中央，那么就应该设置为（0.5,1.0）
     * 计算方法是将（px,py）/(图片宽度，图片高度) px,py是锚点像素坐标
     *
     * @param anchorU :锚点水平比例位置
     * @param anchorV :锚点垂直比例位置
     * @return 当前MarkerOptions实例
     */

    public MarkerOptions anchor(float anchorU, float anchorV) {

        // Stored as given; nothing here keeps the values within 0 to 1.
        m_anchorU = anchorU;
        m_anchorV = anchorV;

        return this;
    }

    /**
     * 获得Marker的旋转角度
     *
     * @return 旋转角度
     */
    public float getRotateAngle() {
        return m_rotateAngle;
    }

    /**
     * 设置Marker的旋转角度
     *
     * @param rotateAngle 旋转角度
     * @return 当前MarkerOptions实例
     */
    public MarkerOptions rotateAngle(float rotateAngle) {
        m_rotateAngle = rotateAngle;
        return this;
    }

    /**
     * 获取Marker的可拖拽属性
     *
     * @return Marker是否可拖拽
     */
    public boolean isDraggable() {
        return m_draggable;
    }

    /**
     * 设置Marker的可拖拽属性
     *
     * @param draggable 是否可拖拽
     * @return 当前MarkerOptions实例
     */
    public MarkerOptions draggable(boolean draggable) {
        m_draggable = draggable;
        return this;
    }

    /**
     * 获取Marker是否是贴地属性
     *
     * @return Marker是否是贴地属性
     */
    public boolean isFlat() {
        return m_flat;
    }

    /**
     * 设置Marker是否贴地
     *
     * @return 当前MarkerOptions实例
     */
    public MarkerOptions setFlat(boolean isflat) {
        m_flat = isflat;
        return this;
    }

    /**
     * 获取Marker的是否是动画下降的属性
     *
     * @return Marker是否是动画下降的属性
     */
    public boolean isAnimatesDrop() {
        return m_animatesDrop;
    }

    /**
     * 设置Marker是否以下坠动画显示
     *
     * @return 当前MarkerOptions实例
     */
    public MarkerOptions setAnimatesDrop(boolean animatesDrop) {
        m_animatesDrop = animatesDrop;
        return this;
    }

    /**
     * 获取Marker标题
     *
     * @return Marker的标题
     */
    public String getTitle() {
        return m_title;
    }

    /**
     * 设置Marker标题
     *
     * @return 当前MarkerOptions实例
     */
    public MarkerOptions title(String title) {
        m_title = title;
        return this;
    }

    /**
     * 获取Marker详细描述
     *
     * @return Marker的详细描述
     */
    public String getSnippet() {
        return m_snippet;
    }

    /**
     * 设置Marker详细描述
     *
     * @return 当前MarkerOptions实例
     */
    public MarkerOptions snippet(String snippet) {
        m_snippet = snippet;
        return this;
    }

    /**
     * 获取该标记在屏幕X坐标的位移
     */
    public int getInfoWindowOffsetX() {
        return m_infoWindowOffsetX;
    }

    /**
     * 获取该标记在屏幕Y坐标的位移
     */
    public int getInfoWindowOffsetY() {
        return m_infoWindowOffsetY;
    }

    /**
     * 设置点标注的点击后弹出框在屏幕上的位移，相当于是屏幕像素位移，屏幕坐标系为标注本身在地图上的坐标
     * 向右为X轴正向，向下为Y轴正向
     *
     * @param xOffset X轴位移屏幕像素
     * @param yOffset Y轴位移屏幕像素
     * @return 当前MarkerOptions实例
     */
    public MarkerOptions setInfoWindowOffset(int xOffset, int yOffset) {
        m_infoWindowOffsetX = xOffset;
        m_infoWindowOffsetY = yOffset;
        return this;
    }

    /**
     * 获取Marker的Z轴坐标值
     */
    public float getZIndex() {
        return m_zIndex;
    }

    /**
     * 设置Marker的Z轴坐标值
     *
     * @param zIndex Z轴坐标值
     * @return 当前MarkerOptions实例
     */
    public MarkerOptions zIndex(float zIndex) {
        m_zIndex = zIndex;
        return this;
    }

    /**
     * 获得Marker的可见属性
     *
     * @return Marker是否可见
     */
    public boolean isVisible() {
        return m_visible;
    }

    /**
     * 设置Marker是否可见
     *
     * @param visible Marker是否可见
     * @return 当前MarkerOptions实例
     */
    public MarkerOptions visible(boolean visible) {
        m_visible = visible;
        return this;
    }

}
