/*
 * Models an image laid on the map over a geographic area. Image, position, size, bounds, bearing
 * and transparency are held in a private KGroundOverlayOptions copy. Most setters update that copy
 * and fire a property change: UPDATE_LOCATION for a plain position change and UPDATE_ALL
 * otherwise. setImage goes through the base class's image remove and change hooks instead.
 * setGroundOverlayOptions must run first, and remove releases the options and the GroundOverlay
 * parent.
 */
package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.api.maps.model.GroundOverlay;
import com.obnofen.api.maps.model.LatLng;
import com.obnofen.api.maps.model.LatLngBounds;

public class KGroundOverlay  extends KShapeOverlay{
	private KGroundOverlayOptions options = null;
	private GroundOverlay m_parent = null;
	
	public KGroundOverlay()
	{
		setOverlayId(assignedId());
	}
	
	public void setGroundOverlayOptions(KGroundOverlayOptions opt)
	{
		options = new KGroundOverlayOptions(opt);
		setVisible(opt.isVisible());
		setZIndex(opt.getZIndex());
	}
	
	/**
	 * Returns the live options object, not a copy.
	 */
	public KGroundOverlayOptions getOptions()
	{
		return options;
	}
	
	public String getId()
	{
		return String.valueOf(getOverlayId());
	}
	/**
	 * Removes the current image from the overlay before the options take the new one, then signals
	 * the change.
	 */
	public void setImage(BitmapDescriptor image)
	{
		super.overlayImageRemove();
		options.image(image);
		super.overlayImageChange();
		
	}
	
	public BitmapDescriptor getImage()
	{
		return options.getImage();
	}
	
	/**
	 * Keeps the current width and height, and fires UPDATE_LOCATION rather than UPDATE_ALL.
	 */
	public void setPosition(KLatLng position)
	{
		options.position(position,options.getWidth(),options.getHeight());
		firePropertyChange(UPDATE_LOCATION);
	}
	
	public LatLngBounds getBounds()
	{
		return options.getBounds();
	}
	
	/**
	 * Returns without firing when the bounds are null or equal to the current ones, so repeated
	 * calls cause no extra event.
	 */
	public void setPositionFromBounds(LatLngBounds bounds)
	{
		if (bounds == null || bounds.equals(options.getBounds()))
		{
			return;
		}
		options.positionFromBounds(bounds);
		firePropertyChange(UPDATE_ALL);
	}
	
	public float getWidth()
	{
		return options.getWidth();
	}
	
	public float getHeight()
	{
		return options.getHeight();
	}
	
	/**
	 * Keeps the location and changes only the size; this fires no property change.
	 */
	public void setDimensions(float width)
	{
		options.position(options.getLocation(), width);
	}
	
	public void setDimensions(float width,float height)
	{
		options.position(options.getLocation(), width, height);
	}
	
	public float getBearing()
	{
		return options.getBearing();
	}
	
	public void setBearing(float bearing)
	{
		options.bearing(bearing);
		firePropertyChange(UPDATE_ALL);
	}
	
	public float getTransparency()
	{
		return options.getTransparency();
	}

	public KLatLng getPosition(){
		return options.getLocation();
	}
	
	public void setTransparency(float transparency)
	{
		options.transparency(transparency);
		firePropertyChange(UPDATE_ALL);
	}
	
	public boolean isDraggable()
	{
		if(options!=null)
		{
			return options.isDraggable();
		}
		return false;
	}
	
	public void setDraggable(boolean enable)
	{
		if(options!=null)
		{
			options.draggable(enable);
		}
	}
	
	public void remove()
	{
		if (options != null)
		{
			options.releaseResource();
			options = null;
		}
		m_parent = null;
		super.remove();
	}
	
	public void setParent(GroundOverlay parent)
	{
		m_parent = parent;
	}
	
	public GroundOverlay getParent()
	{
		return m_parent;
	}
	
	/**
	 * Shifts both bounds corners by the delta and rebuilds the bounds from them; for example,
	 * northeast (10, 20) with delta (1, -2) becomes (11, 18), and southwest shifts the same way.
	 */
	public void move(KLatLng dLatLng) {
		if (dLatLng == null || (options == null ||options.getBounds() == null)) {
			return;
		}
		LatLngBounds bounds = options.getBounds();
		LatLng northeast = new LatLng(bounds.northeast.latitude + dLatLng.latitude,bounds.northeast.longitude + dLatLng.longitude);
		LatLng southwest = new LatLng(bounds.southwest.latitude + dLatLng.latitude,bounds.southwest.longitude + dLatLng.longitude);
		options.positionFromBounds(new LatLngBounds(northeast, southwest));
		firePropertyChange(UPDATE_ALL);
	}
}
