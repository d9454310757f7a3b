/*
 * Base state shared by every map overlay: an integer id, a z-index, a visibility flag and an
 * optional listener that is told, by id, when one of these or a subclass property changes. Setters
 * store the new value first and then notify, so a listener that reads the overlay back sees the
 * new value. Until setPropertyChangeListener is called, and again after remove, changes are only
 * kept locally and nobody is notified. The marker helpers at the end cast the listener to
 * KMarkerListener, so they need a listener of that type.
 */
package com.obnofen.internal.maps.model;

import android.content.Context;

import com.obnofen.internal.driver.base.GlobalSettings;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class KOverlay implements Comparable<KOverlay> {
    private float zIndex;

    private boolean isVisible = true;

    private KOverlayListener overlayListener;

    private static final float FLOAT_ACCURACY = 0.000001f;

    /**
     * Each update flag is a single bit, so several can be OR-ed into one property argument;
     * UPDATE_ALL has all 32 bits set, so a test against any flag succeeds for it.
     */
    public static final int UPDATE_VISIBLE = 0b00000000000000000000000000000001;
    // 位置属性
    public static final int UPDATE_LOCATION = 0b00000000000000000000000000000010;
    // z index属性
    public static final int UPDATE_ZINDEX = 0b00000000000000000000000000001000;
    // 添加点
    public static final int UPDATE_ADD_POINT = 0b00000000000000000000000001000000;
    // 更新全部属性
    public static final int UPDATE_ALL = 0b11111111111111111111111111111111;

    private int id;

    /**
     * Shared by all subclasses; incrementAndGet makes ids start at 1 and stay distinct across
     * threads.
     */
    private final static AtomicInteger overlayIdCounter = new AtomicInteger();

    protected void setOverlayId(int id) {
        this.id = id;
    }

    public int getOverlayId() {
        return this.id;
    }

    protected static int assignedId() {
        return overlayIdCounter.incrementAndGet();
    }


    protected boolean checkLocation(KLatLng latlng) {
        if (latlng == null || !latlng.isValidLatlon()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Orders higher z-index first: z 2.0 against 1.0 gives -1, so the 2.0 overlay sorts ahead.
     * Differences within FLOAT_ACCURACY count as equal and fall back to the id, where the larger,
     * later assigned id comes first: at equal z, comparing id 3 with id 5 gives 1, so 5 sorts
     * ahead.
     */
    @Override
    public int compareTo(KOverlay another) {
        int iRet = -1;
        if (getZIndex() - another.getZIndex() > FLOAT_ACCURACY) {
            iRet = -1;
        } else if (another.getZIndex() - getZIndex() > FLOAT_ACCURACY) {
            iRet = 1;
        } else {
            iRet = another.getOverlayId() > this.getOverlayId() ? 1 : -1;
        }

        return iRet;
    }

    public float getZIndex() {
        return this.zIndex;
    }

    public void setZIndex(float zIndex) {
        // Exact float comparison, so setting the same value again sends no updateZIndex.
        if (zIndex != this.zIndex) {
            this.zIndex = zIndex;

            if (null != overlayListener) {
                overlayListener.updateZIndex(this.id);
            }
        }
    }

    public boolean isVisible() {
        return this.isVisible;
    }

    public void setVisible(boolean isVisible) {
        // Unlike setZIndex, this notifies even when the value is unchanged.
        this.isVisible = isVisible;

        if (null != overlayListener)
            overlayListener.firePropertyChange(id, UPDATE_VISIBLE);
    }

    /**
     * The listener is told before it is dropped; afterwards setters no longer notify, and a second
     * remove does nothing.
     */
    public void remove() {
        if (null != overlayListener) {
            overlayListener.remove(this.id);
            overlayListener = null;
        }
    }


    protected Context getContext() {
        return GlobalSettings.getInstance().getContext();
    }

    /**
     * Subclasses pass one of the UPDATE_ flags, or several OR-ed together, and the id of this
     * overlay is added.
     */
    protected void firePropertyChange(int iProperty) {
        // 更新属性
        if (null != overlayListener) {
            overlayListener.firePropertyChange(id, iProperty);
        }
    }

    protected void overlayImageRemove() {
        if (null != overlayListener)
            overlayListener.overlayImageRemove(id);
    }

    protected void overlayImageChange() {
        if (null != overlayListener) {
            overlayListener.overlayImageChange(id);
        }
    }

    protected void clearCache() {
        if (null != overlayListener)
            overlayListener.clearCache(id);
    }
    public void setPropertyChangeListener(KOverlayListener listener) {
        this.overlayListener = listener;
    }

    // **************************
    // 子类函数
    // **************************
    protected void infoWindowShowStatusChanged() {
        // Precondition for this and the following helpers: a listener that is set must implement
        // KMarkerListener, otherwise the cast throws ClassCastException.
        if (null != overlayListener)
            ((KMarkerListener)(overlayListener)).InfoWindowShowStatusChanged(id);
    }

    protected void markerRotateAngleChanged(){

        if(null != overlayListener)
            ((KMarkerListener)(overlayListener)).RotateAngleChanged(id);
    }

    protected void infoWindowContentChanged() {
        if(null != overlayListener) {
            ((KMarkerListener) (overlayListener)).InfoWindowContentChanged(id);
        }
    }

    protected void positionChanged() {
        if(null != overlayListener)
            ((KMarkerListener)(overlayListener)).PositionChanged(id);
    }


    protected void stopMarkerAnimates() {
        if (null != overlayListener)
            ((KMarkerListener)overlayListener).stopMarkerAnimates(id);
    }
}
