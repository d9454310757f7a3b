/*
 * Holds map UI settings: compass, logo, scale-bar and zoom-control state are read from and written
 * to a KMapWidgetView, while the four gesture flags are plain booleans kept only in this object
 * and defaulting to true. A widget must be attached through setMapWidgetView or setOperationView
 * before the delegating calls. Only getLogoPosition and isCompassEnabled check for a missing
 * widget, and they fall back to 0 and false.
 */
package com.obnofen.internal.maps;

public class KUiSettings {


	public KMapWidgetView getMapWidgetView() {
		return mapWidgetView;
	}

	public void setMapWidgetView(KMapWidgetView mapWidgetView) {
		this.mapWidgetView = mapWidgetView;
	}

	/**
	 * Target of every delegating getter and setter; it is null until a widget is attached.
	 */
	private KMapWidgetView mapWidgetView;
    /**
     * Gesture flags start enabled and change only through their setters below; no other object is
     * told of a change.
     */
    private boolean rotateGestureEnable = true;
    private boolean scollGestureEnable = true;
    private boolean tiltGesturesEnable = true;
    private boolean zoomGestureEnable = true;
    private boolean allGestureEnable = true;

    
    /**
     * Package-private twin of setMapWidgetView, with the same effect.
     */
    void setOperationView(KMapWidgetView widget)
    {
    	mapWidgetView = widget;
    }
    
    /**
     * Returns 0 while no widget is attached, instead of failing.
     */
    public int getLogoPosition() {
    	if (mapWidgetView != null)
    	{
    		return mapWidgetView.getLogoPos();
    	}
    	return 0;
    }

    
    public boolean isCompassEnabled() {
    	if (mapWidgetView != null)
    	{
    		return mapWidgetView.isCompassEnabled();
    	}
        return false;
    }



    public boolean isRotateGesturesEnabled() {
        return rotateGestureEnable;
    }



    /**
     * Unlike getLogoPosition, this needs an attached widget, as do the other delegating methods
     * below.
     */
    public boolean isScaleControlsEnabled() {
        return mapWidgetView.isScaleControlEnable();
    }


    public boolean isScrollGesturesEnabled() {
        return scollGestureEnable;
    }


    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnable;
    }


    public boolean isZoomControlsEnabled() {
        return mapWidgetView.isZoomControlEnable();
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestureEnable;
    }




    public boolean getAllGesturesEnabled() {
        return allGestureEnable;
    }

    public void setCompassEnabled(boolean enabled) {
        mapWidgetView.setCompassEnabled(enabled);
    }

    public void setLogoPosition(int pos) {
        mapWidgetView.setLogoPos(pos);
    }

    
    public int getZoomPosition()
    {
    	return mapWidgetView.getZoomPos();
    }
    
    public void setMyLogoEnabled(boolean enable)
    {
    	mapWidgetView.setLogoEnable(enable);
    }
    
    public void setRotateGesturesEnabled(boolean enable) {
        rotateGestureEnable = enable;
    }


    public void setScaleControlsEnabled(boolean enable) {
    	mapWidgetView.setScaleControlsEnabled(enable);
    }


    public void setScrollGesturesEnabled(boolean enable) {
        scollGestureEnable = enable;
    }


    public void setTiltGesturesEnabled(boolean enable) {
        tiltGesturesEnable = enable;
    }


    public void setZoomControlsEnabled(boolean enable) {
    	mapWidgetView.setZoomControlEnable(enable);
    }


    public void setZoomGesturesEnabled(boolean enable) {
        zoomGestureEnable = enable;
    }

    public void setZoomPosition(int pos)
    {
    	mapWidgetView.setzoomPos(pos);
    }


}
