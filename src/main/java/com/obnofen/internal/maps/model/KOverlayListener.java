/*
 * Callbacks an overlay uses to report its changes, each keyed by the overlay's integer id.
 */
package com.obnofen.internal.maps.model;

public interface KOverlayListener {

    public void remove(int id);

    public void updateZIndex(int id);

    public void firePropertyChange(int id, int property);

    public void overlayImageRemove(int id);

   public void overlayImageChange(int id);

    public void clearCache(int id);
}
