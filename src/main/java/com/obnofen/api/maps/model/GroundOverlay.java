/*
 * Wraps an image overlay on the map, passing each read and write to the KGroundOverlay that
 * KOverlayManager stores under this handle's id. findGroundOverlay fetches and caches that object
 * on first use; when it is absent, getters fall back to null, 0 or false and setters are ignored.
 * remove detaches the overlay if found and unregisters both its id and this handle, and identity
 * for hashing and equality is the id alone.
 */
package com.obnofen.api.maps.model;

import com.obnofen.internal.maps.model.KGroundOverlay;
import com.obnofen.internal.maps.model.KOverlayManager;

/*!
 \~chinese
 图片覆盖
 */
 
public class GroundOverlay {
	Integer mId = KOverlayManager.assignId();
	KGroundOverlay mKGroundOverlay = null;
	
	GroundOverlay(){}

	/**
	 * Queries the manager only while nothing is cached, so a found KGroundOverlay is kept for
	 * every later call until remove clears it.
	 */
	private boolean findGroundOverlay()
    {
        if (mKGroundOverlay == null)
        {
            mKGroundOverlay = (KGroundOverlay)KOverlayManager.getInstance().findOverlay(getId());
        }
        if(mKGroundOverlay != null)
        {
            return true;
        }
        return false;
    }

    /**
     * 获取地面覆盖物的边界
     */
    public LatLngBounds getBounds()
    {
        if(findGroundOverlay())
        {
            return mKGroundOverlay.getBounds();
        }
        return null;
    }

    /**
     * 设置地面覆盖物的显示区域.
     * @param latLngBounds 用于设定地面覆盖物区域的位置.
     */
    public void setBounds(LatLngBounds latLngBounds) 
    {
    	if(findGroundOverlay())
    	{
    		// The bounds are passed on unchecked; setPositionFromBounds receives them as given,
    		// null included.
    		mKGroundOverlay.setPositionFromBounds(latLngBounds);
    	}
    }


    /**
     * 获取覆盖物的图片对象
     */
    public BitmapDescriptor getImage()
    {
    	if(findGroundOverlay())
    	{
    		return mKGroundOverlay.getImage();
    	}
        return null;
    }

    /**
     * 设置覆盖物的图片对象.
     * @param image 图片对象，为空时不做修改
     */
    public void setImage(BitmapDescriptor image) 
    {
    	// A null image is skipped even when the overlay exists, so the current image stays in
    	// place.
    	if(findGroundOverlay() && image != null)
    	{
    		mKGroundOverlay.setImage(image);
    	}
    }

    /**
     * 获取覆盖物的透明度
     */
    public float getTransparency()
    {
    	if(findGroundOverlay())
    	{
    		return mKGroundOverlay.getTransparency();
    	}
    	// Returns 0 when no overlay is found, which a caller cannot tell apart from a real
    	// transparency of 0.
    	return 0;
    }

    /**
     * 设置覆盖物的透明度.
     * @param transparency 透明度
     */
    public void setTransparency(float transparency)
    {
    	if(findGroundOverlay())
    	{
    		mKGroundOverlay.setTransparency(transparency);
    	}
    }

    /**
     * 判断覆盖物是否可拖拽
     */
    public boolean isDraggable()
    {
    	if(findGroundOverlay())
    	{
    		return mKGroundOverlay.isDraggable();
    	}
    	return false;
    }

    /**
     * 设置覆盖物是否可拖拽
     */
    public void setDraggable(boolean enable)
    {
    	if(findGroundOverlay())
    	{
    		mKGroundOverlay.setDraggable(enable);
    	}
    }

    /**
     * 获取zIndex.
     */
    public float getZIndex()
    {
    	if(findGroundOverlay())
    	{
    		return mKGroundOverlay.getZIndex();
    	}
    	return 0;
    }

    /**
     * 设置Z坐标，用来控制图层顺序
     * 
     */
    public void setZIndex(float zIndex)
    {
    	if(findGroundOverlay())
    	{
    		mKGroundOverlay.setZIndex(zIndex);
    	}
    }

    /**
     * 判断覆盖物是否可见.
     */
    public boolean isVisible()
    {
    	if(findGroundOverlay())
    	{
    		return mKGroundOverlay.isVisible();
    	}
    	return false;
    }

    /**
     * 设置覆盖物是否可见.
     * @param visible 是否可见
     */
    public void setVisible(boolean visible)
    {
    	if(findGroundOverlay())
    	{
    		mKGroundOverlay.setVisible(visible);
    	}
    }

    public String getId()
    {
        return mId.toString();
    }

    /**
     * 从地图上移除该地面覆盖物并销毁
     */
    public void remove()
    {
    	if(findGroundOverlay())
    	{
    		mKGroundOverlay.remove();
    	}
        KOverlayManager.getInstance().removeOverlay(getId());
        KOverlayManager.getInstance().removeOverlay(this);
        // Dropping the cached reference forces the next accessor to ask the manager for the id
        // again.
        mKGroundOverlay = null;
    }

    @Override
    public int hashCode() {
        final int prime = 37;
        int result = 17;
        // Unboxes mId, giving 629 plus the id, e.g. 634 for id 5; equal ids give equal hashes,
        // matching equals below.
        result = prime * result + mId;
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (null != object && object instanceof GroundOverlay) {
            GroundOverlay groundOverlay = (GroundOverlay) object;
            return groundOverlay.getId().equals(getId());
        }
        return false;
    }
}
