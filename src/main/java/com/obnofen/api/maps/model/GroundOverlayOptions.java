/*
 * Holds the settings for a new image overlay as a chainable builder: every setter saves its
 * argument and returns this object, and the matching getter returns it unchanged. Bounds and image
 * start as null and stay null until bounds and image are called; transparency starts at 0, zIndex
 * at 1, visible on and draggable off.
 */
package com.obnofen.api.maps.model;

/*!
 \~chinese
 图片覆盖物参数
 */
public class GroundOverlayOptions {
	LatLngBounds m_bounds = null;
	float m_transparency = 0;
	BitmapDescriptor m_bitmapdDescriptor = null;
	boolean m_draggable = false;
	float m_zIndex = 1;
	boolean m_visible = true;
	
    /**
     * 构造一个GroundOverlayOptions 对象.
     */
    public GroundOverlayOptions(){}
    
    /**
     * 获取覆盖物边界
	 * 
     */
    public LatLngBounds getBounds() 
    {
    	return m_bounds;
    }

    /**
     * 设置图片覆盖物的显示区域.
     * @param latLngBounds - 用于设定地面覆盖物区域的位置
     */
    public GroundOverlayOptions bounds(LatLngBounds latLngBounds)
    {
    	// The reference is stored as given with no null or range check; the same goes for image
    	// below.
    	m_bounds = latLngBounds;
        return this;
    }

    /**
     * 获取图片对象
     */
    public BitmapDescriptor getImage() 
    {
    	return m_bitmapdDescriptor;
    }
    
    /**
     * 设置图片对象
     * @param image 图片对象
     */
    public GroundOverlayOptions image(BitmapDescriptor image) 
    {
    	m_bitmapdDescriptor = image;
        return this;
    }

    /**
     * 获得覆盖物透明度
     */
    public float getTransparency() 
    {
    	return m_transparency;
    }		

    /**
     * 设置覆盖物透明度.
     * @param transparency - 透明度
     */ 
    public GroundOverlayOptions transparency(float transparency) 
    {
        // No range check is made, so any float, negative included, is kept.
        m_transparency = transparency;
        return this;
    }
    
    /**
     * 得到覆盖物是否可拖动
     */
    public boolean isDraggable() 
    {
    	return m_draggable;
    }
    
    /**
     * 设置覆盖物是否可拖动
     * @param enable - 设置图片是否可拖动
     */
    public GroundOverlayOptions draggable(boolean enable) 
    {
    	m_draggable = enable;
        return this;
    }

    /**
     * 获取Z坐标
     */
    public float getZIndex() 
    {
    	return m_zIndex;
    }

    /**
     * 设置覆盖物Z坐标，用来控制Overlay图层顺序
     */
    public GroundOverlayOptions zIndex(float zIndex) 
    {
    	// zIndex is kept as given; the default of 1 applies only if this is never called.
    	m_zIndex = zIndex;
        return this;
    }
    
    /**
     * 获取覆盖物是否可见
     */
    public boolean isVisible() 
    {
    	return m_visible;
    }
    
    /**
     * 设置覆盖物是否可见
     */
    public GroundOverlayOptions visible(boolean visible) 
    {
        m_visible = visible;
        return this;
    }
}
