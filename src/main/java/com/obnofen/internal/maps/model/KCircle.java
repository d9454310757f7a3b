/*
 * Models a circle overlay whose centre, radius, colours, stroke and draggable flag sit in a
 * private KCircleOptions copy. Setters change that copy and then fire a property change for the
 * overlay base. Identity, hashing and equality rest on the overlay id from assignedId.
 * setCircleOptions must run before the getters and setters, and remove releases the options and
 * the Circle parent.
 */
package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.Circle;
import com.obnofen.internal.maps.KMapUtils;

public class KCircle extends KShapeOverlay {
	private KCircleOptions circleOptions = null;
	private Circle m_parent = null;
	
	public void setCircleOptions(KCircleOptions options) {
		circleOptions = new KCircleOptions(options);
		setVisible(options.isVisible());
		setZIndex(options.getZIndex());
	}
	    
	public KCircle() {
		setOverlayId(assignedId());
	}

	/**
	 * Measures the distance from the point to the centre with KMapUtils and compares it with the
	 * radius through their long bit patterns, which order the same way as the values for
	 * non-negative doubles. Because the comparison is strict, a point exactly on the edge counts
	 * as outside.
	 */
	public boolean contains(KLatLng point) {
		float distance = KMapUtils.calculateLineDistance(point, getCenter());
		return Double.doubleToLongBits(distance) < Double.doubleToLongBits(getRadius());
	}

	public KLatLng getCenter() {
		return new KLatLng(circleOptions.getCenter());
	}

	public boolean isDottedLine() {
		return circleOptions.isDottedLine();
	}
	
	public int getFillColor() {
		return circleOptions.getFillColor();
	}

	public String getId() {
		return String.valueOf(getOverlayId());
	}

	public double getRadius() {
		return circleOptions.getRadius();
	}

	public int getStrokeColor() {
		return circleOptions.getStrokeColor();
	}

	public float getStrokeWidth() {
		return circleOptions.getStrokeWidth();
	}

	public void setStrokeWidth(float width) {
		circleOptions.strokeWidth(width);
		firePropertyChange(UPDATE_ALL);
	}

	/**
	 * Two circles are equal exactly when their overlay ids match, so hashing the id keeps equals
	 * and hashCode consistent.
	 */
	public int hashCode() {
		return getOverlayId();
	}

	public boolean equals(Object object) {
		if (object == null || !(object instanceof KCircle))
			return false;
		KCircle circle = (KCircle) object;
		if (circle.getOverlayId() == getOverlayId())
			return true;
		return false;
	}

	public void setCenter(KLatLng latlng) {
		circleOptions.center(latlng);
		// A centre change fires UPDATE_LOCATION, while the other setters fire UPDATE_ALL.
		firePropertyChange(UPDATE_LOCATION);
	}

	public void setFillColor(int iColor) {
		circleOptions.fillColor(iColor);
		firePropertyChange(UPDATE_ALL);
	}

	public void setRadius(double radius) {
		circleOptions.radius(radius);
		firePropertyChange(UPDATE_ALL);
	}

	public void setStrokeColor(int iColor) {
		circleOptions.strokeColor(iColor);
		firePropertyChange(UPDATE_ALL);
	}

	public boolean isDraggable() {
		if (null != circleOptions) {
			return circleOptions.isDraggable();
		}
		return false;
	}

	public void setDraggable(boolean enable) {
		if (null != circleOptions) {
			circleOptions.draggable(enable);
		}
	}
	
	public void remove()
	{
		if (circleOptions != null)
		{
			circleOptions.releaseResource();
			circleOptions = null;
		}
		m_parent = null;
		super.remove();
	}
	
	public void setParent(Circle parent)
	{
		m_parent = parent;
	}
	
	public Circle getParent()
	{
		return m_parent;
	}
	
	/**
	 * Adds the delta to the centre and fires UPDATE_ALL; for example, (30, 120) plus (1, -0.5)
	 * gives (31, 119.5). Nothing happens for a null delta or a removed circle.
	 */
	public void move(KLatLng dLatLng) {
		if (dLatLng == null || (circleOptions == null ||circleOptions.getCenter() == null)) {
			return;
		}
		KLatLng centerPos = circleOptions.getCenter();
		circleOptions.center(new KLatLng(centerPos.latitude + dLatLng.latitude, centerPos.longitude + dLatLng.longitude));
		firePropertyChange(UPDATE_ALL);
	}
}
