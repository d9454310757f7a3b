/*
 * Models an arc overlay defined by three points (start, a passed-through point, end) plus stroke
 * colour, width and a draggable flag. All of these are stored in a KArcOptions owned by the arc.
 * setArcOptions must run before the getters and setters, which read the options directly. remove
 * releases the options and detaches the Arc parent.
 */
package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.Arc;

import java.util.List;

/**
 * Holds a private copy of its options; each shape change is announced with firePropertyChange(UPDATE_ALL).
 */
public class KArc extends KShapeOverlay {
	private KArcOptions arcOptions = null;
	private Arc m_parent = null;
	
	/**
	 * Copies the given options so later changes to the caller's object leave this arc unchanged,
	 * then pushes visibility and z-index into the overlay base.
	 */
	public void setArcOptions(KArcOptions options) {
		arcOptions = new KArcOptions(options);
		setVisible(options.isVisible());
		setZIndex(options.getZIndex());
	}

	public KArc() {
		setOverlayId(assignedId());
	}

	public String getId() {
		return String.valueOf(getOverlayId());
	}

	public int getStrokeColor() {
		return arcOptions.getStrokeColor();
	}

	public float getStrokeWidth() {
		return arcOptions.getStrokeWidth();
	}

	public void setStrokeColor(int color) {
		arcOptions.strokeColor(color);
		firePropertyChange(UPDATE_ALL);
	}

	public void setStrokeWidth(float width) {
		arcOptions.strokeWidth(width);
		firePropertyChange(UPDATE_ALL);
	}

	public List<KLatLng> getPoints() {
		return arcOptions.getPoints();
	}
	
	public void remove()
	{
		if (arcOptions != null)
		{
			arcOptions.releaseResource();
			arcOptions = null;
		}
		m_parent = null;
		super.remove();
	}
	
	public void setParent(Arc parent)
	{
		m_parent = parent;
	}
	
	public Arc getParent()
	{
		return m_parent;
	}
	
	public boolean isDraggable()
	{
		if(arcOptions!=null)
		{
			return arcOptions.isDraggable();
		}
		return false;
	}
	
	public void setDraggable(boolean enable)
	{
		if(arcOptions!=null)
		{
			arcOptions.draggable(enable);
		}
	}
	/**
	 * Shifts all three points by the delta and then fires one update; for example, start (10, 20)
	 * with delta (0.5, -1) becomes (10.5, 19). Returns without firing when the delta is null, the
	 * arc was removed, or any point is missing.
	 */
	public void move(KLatLng dLatLng) {
		if (dLatLng == null || (arcOptions == null ||arcOptions.getPoints() == null)) {
			return;
		}
		KLatLng startPos = arcOptions.getStart();
		KLatLng passPos = arcOptions.getPassed();
		KLatLng endPos = arcOptions.getEnd();
		if (startPos == null || passPos == null || endPos == null) {
			return;
		}
		arcOptions.points(new KLatLng(startPos.latitude + dLatLng.latitude, startPos.longitude + dLatLng.longitude),new KLatLng(passPos.latitude + dLatLng.latitude,passPos.longitude + dLatLng.longitude),
				new KLatLng(endPos.latitude + dLatLng.latitude,endPos.longitude + dLatLng.longitude));
		firePropertyChange(UPDATE_ALL);
	}

}
