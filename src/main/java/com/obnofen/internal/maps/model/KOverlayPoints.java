/*
 * A point-cloud overlay that keeps its own copy of the options, so later edits to the caller's
 * options object change neither its color, its radius nor its point list. Color and radius changes
 * send UPDATE_ALL, while adding a point sends only UPDATE_ADD_POINT. After remove the options are
 * gone, so the setters do nothing and the getters fall back.
 */
package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.LatLng;

import java.util.List;

public class KOverlayPoints extends KShapeOverlay {
    KOverlayPointsOptions m_options;

    public KOverlayPoints(KOverlayPointsOptions options) {
        // No listener can be attached yet, so setVisible and setZIndex below only store the
        // values.
        setOverlayId(assignedId());

        this.m_options = new KOverlayPointsOptions(options);

        setVisible(options.isVisible());

        setZIndex(options.getZIndex());
    }

    public void setColor(int color) {
        if (null != m_options) {
            m_options.color(color);

            firePropertyChange(UPDATE_ALL);
        }
    }

    public void setRadius(float radius) {
        if (null != m_options) {
            m_options.radius(radius);

            firePropertyChange(UPDATE_ALL);
        }
    }

    public void addPoint(LatLng point) {
        if (null != m_options) {
            m_options.addPoint(point);

            firePropertyChange(UPDATE_ADD_POINT);
        }
    }

    public int getColor() {
        if (null!= m_options) {
            return this.m_options.getColor();
        }
        // After remove the getters return the options' defaults.
        return KOverlayPointsOptions.DEFAULT_COLOR;
    }

    public float getRadius() {
        if (null!= m_options) {
            return this.m_options.getRadius();
        }
        return KOverlayPointsOptions.DEFAULT_RADIUS;
    }


    public List<LatLng> getPoints() {
        if (null != m_options) {
            // Returns the live list held by the copied options; adding to it directly sends no
            // UPDATE_ADD_POINT.
            return this.m_options.getPoints();
        }
        return null;
    }

    /**
     * Decimal form of the integer id, so id 7 gives "7".
     */
    public String getId() {
        return String.valueOf(this.getOverlayId());
    }

    @Override
    public void remove() {
        // The point list is emptied before the options are dropped, and super.remove then tells
        // the listener.
        if (null != m_options) {
            m_options.clear();
            m_options = null;
        }
        super.remove();
    }
}
