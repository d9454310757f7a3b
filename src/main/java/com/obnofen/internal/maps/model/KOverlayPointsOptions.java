/*
 * Builder-style settings for a point overlay: each setter returns this for chaining, and each
 * getter returns the stored value. The copy constructor gives the new object its own point list
 * holding the same LatLng references. addPoint and clear are package-private and let the overlay
 * edit the list it owns.
 */
package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class KOverlayPointsOptions {
    static final int DEFAULT_COLOR = 0xff0000ff;
    static final float DEFAULT_RADIUS = 5;

    int color = DEFAULT_COLOR;

    float radius = DEFAULT_RADIUS;

    List<LatLng> points = new ArrayList<LatLng>();

    private float zIndex = 0;

    private boolean bVisible = true;

    public KOverlayPointsOptions() {

    }

    /**
     * Reads through the getters, so a null argument throws NullPointerException.
     */
    public KOverlayPointsOptions(KOverlayPointsOptions options) {
        this.color = options.getColor();
        this.radius = options.getRadius();
        this.points.addAll(options.getPoints());
        this.zIndex = options.getZIndex();
        this.bVisible = options.isVisible();
    }

    public KOverlayPointsOptions color(int color) {
        this.color = color;

        return this;
    }

    public KOverlayPointsOptions radius(float radius) {
        this.radius = radius;

        return this;
    }

    /**
     * Appends to the points already held instead of replacing them; two calls with 3-point lists
     * leave 6 points.
     */
    public KOverlayPointsOptions points(List<LatLng> lstPoint) {
        this.points.addAll(lstPoint);

        return this;
    }

    public KOverlayPointsOptions zIndex(float zIndex) {
        this.zIndex = zIndex;

        return this;
    }

    public KOverlayPointsOptions visible(boolean visible) {
        this.bVisible = visible;

        return this;
    }

    public int getColor() {
        return this.color;
    }

    public float getRadius() {
        return this.radius;
    }

    public List<LatLng> getPoints() {
        return this.points;
    }

    public boolean isVisible() {
        return this.bVisible;
    }

    public float getZIndex() {
        return this.zIndex;
    }

    void addPoint(LatLng point) {
        points.add(point);
    }

    /**
     * Empties the list in place, so a caller holding the result of getPoints sees it empty too.
     */
    void clear() { points.clear();}
}
