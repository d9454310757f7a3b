/*
 * A polyline overlay whose geometry and style live in a KPolylineOptions built from the one passed
 * to setPolyLineOptions. The constructor only assigns an id, so setPolyLineOptions must come
 * before the getters and setters that read the options, or they throw NullPointerException. Style
 * and point changes notify the listener with UPDATE_ALL, and move shifts every vertex by an
 * offset. getPolyLineOptions returns the held instance, so edits made through it send no
 * notification.
 */
package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class KPolyline extends KShapeOverlay {
    private KPolylineOptions options =null;
    private Polyline m_parent = null;
    public KPolyline() {
        setOverlayId(assignedId());
    }

    public void setPolyLineOptions(KPolylineOptions options) {
        // Visibility and z-index are read from the argument, and only then sent to the listener if
        // one is attached.
        this.options =new KPolylineOptions(options);

        setVisible(options.isVisible());

        setZIndex(options.getZIndex());
    }

    public KPolylineOptions getPolyLineOptions() {
        return this.options;
    }

    public int getColor() {
        return this.options.getColor();
    }

    public String getId() {
        return String.valueOf(this.getOverlayId());
    }

    public KLatLng getNearestLatLng(KLatLng lat) {
        return null;
    }

    public List<KLatLng> getPoints() {
        return this.options.getPoints();
    }

    public float getWidth() {
        return this.options.getWidth();
    }

    public boolean isDottedLine() {
        return this.options.isDottedLine();
    }

    public boolean isGeodesic() {
        return this.options.isGeodesic();
    }

    @Override
    public void remove() {
        // After this, isDraggable returns false and setDraggable does nothing, while the other
        // getters and setters throw NullPointerException.
        if (null != options) {
            options.ReleaseResource();
            options = null;
        }

        super.remove();

        m_parent = null;
    }

    public void setColor(int color) {
        this.options.color(color);
        firePropertyChange(UPDATE_ALL);
    }

    public void setDottedLine(boolean isDottedLine) {
        this.options.setDottedLine(isDottedLine);
        firePropertyChange(UPDATE_ALL);
    }

    public void setGeodesic(boolean geodesic) {
        this.options.geodesic(geodesic);
        firePropertyChange(UPDATE_ALL);
    }

    public void setPoints(List<KLatLng> points) {
        this.options.addAll(points);
        firePropertyChange(UPDATE_ALL);
    }

    public void setWidth(float width) {
        this.options.width(width);

        firePropertyChange(UPDATE_ALL);
    }

    public boolean isDraggable()
    {
        if(null != options)
            return options.isDraggable();
        else
            return false;
    }

    /**
     * Sends no property notification, unlike the style setters.
     */
    public void setDraggable(boolean enable) {
        if(null != this.options){
            this.options.draggable(enable);
        }
    }

    public void setParent(Polyline polyline){
        this.m_parent = polyline;
    }

    public Polyline getParent(){
        return this.m_parent;
    }

    /**
     * Builds a shifted copy: offset (0.5, -0.25) moves (30.0, 120.0) to (30.5, 119.75), then hands
     * the new list to the options' addAll and notifies with UPDATE_ALL.
     */
    public void move(KLatLng dLatLng){
        if(dLatLng == null || options == null || options.getPoints() == null)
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
