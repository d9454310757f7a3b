/*
 * A polygon overlay whose geometry and styling live in a private KPolygonOptions copy. The
 * constructor only assigns an id, so setPolygonOptions must be called before any getter or setter
 * that reads the options, or they throw NullPointerException. Style and point changes notify the
 * listener with UPDATE_ALL, and move shifts every vertex by a latitude/longitude offset. setParent
 * and getParent just store and return the public Polygon object.
 */
package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.Polygon;
import com.obnofen.internal.mapcore.MapCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 多边形
 */
public class KPolygon extends KShapeOverlay {
    private KPolygonOptions options =null;
    private Polygon m_parent = null;
    /**
     * Point-in-polygon test against the current vertex list, with the geometry done by MapCore.
     */
    public boolean contains(KLatLng point) {
        return 	MapCore.isPtInPoly(getPoints(), point);
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public void setPolygonOptions(KPolygonOptions options) {
        // The KPolygonOptions copy constructor creates a new KLatLng for every point. setVisible
        // and setZIndex then notify only if a listener is already attached, and setZIndex only
        // when the value differs.
        this.options =new KPolygonOptions(options);
        setVisible(options.isVisible());
        setZIndex(options.getZIndex());
    }

    public KPolygon() {
        setOverlayId(assignedId());
    }

    public String getId() {
        return String.valueOf(getOverlayId());
    }

    public List<KLatLng> getPoints() {
        // Returns the live list; editing it directly sends no notification.
        return options.getPoints();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    public void setFillColor(int color) {
        this.options.fillColor(color);
        firePropertyChange(UPDATE_ALL);
    }

    /**
     * Replaces the points through the options' addAll, as KPolyline does, keeping the caller's
     * KLatLng references; this polygon's own list from getPoints is kept as it is.
     */
    public void setPoints(List<KLatLng> points) {
        this.options.addAll(points);

        firePropertyChange(UPDATE_ALL);
    }

    public void setStrokeColor(int color) {
        this.options.strokeColor(color);
        firePropertyChange(UPDATE_ALL);
    }

    public void setStrokeWidth(float width) {
        this.options.strokeWidth(width);
        firePropertyChange(UPDATE_ALL);
    }

    public boolean isDraggable(){
        if(null != options)
            return options.isDraggable();
        else
            return false;
    }

    /**
     * Draggable changes send no property notification, unlike the style setters.
     */
    public void setDraggable(boolean enable)
    {
        if(null != this.options)
            this.options.draggable(enable);
    }

    @Override
    public void remove() {
        // releaseResource clears and nulls the point list; afterwards isDraggable returns false
        // while the other getters and setters throw NullPointerException.
        if (options != null) {
            options.releaseResource();
            options = null;
        }
        m_parent = null;
        super.remove();
    }

    public void setParent(Polygon polygon){
        m_parent = polygon;
    }

    public Polygon getParent(){
        return m_parent;
    }

    /**
     * Builds a shifted copy: offset (0.5, -0.25) moves (30.0, 120.0) to (30.5, 119.75). The new
     * list is not the stored one, so addAll clears the stored list and refills it in place.
     */
    public void move(KLatLng dLatLng){
        if(dLatLng == null || options == null || options.getPoints() ==null)
            return ;
        List<KLatLng> points = options.getPoints();
        ArrayList<KLatLng> newPoints = new ArrayList<KLatLng>(points.size());
        for (int i = 0; i < points.size(); i++) {
            KLatLng pt = new KLatLng(points.get(i).latitude + dLatLng.latitude, points.get(i).longitude+dLatLng.longitude);
            newPoints.add(pt);
        }
        this.options.addAll(newPoints);
        firePropertyChange(UPDATE_ALL);
    }
}
