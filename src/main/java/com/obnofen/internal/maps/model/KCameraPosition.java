package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.CameraPosition;

public class KCameraPosition {
	/**
	 * The location that the camera is pointing at .
	 */
    public KLatLng target;
	
	/**
	 * The camera zoom level. 
	 */
	
	public float zoom;
	
    /**
     * The camera rotation, in degrees, measured clockwise from north.
     */
    public float bearing;
    
	/**
	 * The angle, in degrees, of the camera from the nadir (directly below).
	 */
	public float tilt;
    
    /**
     * Parameter order is target, zoom, tilt, bearing; the target is copied.
     */
    public KCameraPosition(KLatLng target,float zoom,float tilt,float bearing)
    {
    	this.bearing = bearing;
    	this.tilt = tilt;
    	this.zoom = zoom;
    	this.target = new KLatLng(target);
    }
    
    /**
     * Defaults to target (0, 0), zoom 2, and no tilt or bearing.
     */
    public KCameraPosition() {
    	bearing = 0;
    	target = new KLatLng(0.0,0.0);
    	zoom = 2.0f;
    	tilt = 0.0f;
	}
    
	/**
	 * Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. A null target on
	 * either side makes them unequal unless both are the same instance.
	 */
	@Override
    public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
		
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof KCameraPosition)) {
            return false;
        }
        KCameraPosition other = (KCameraPosition) obj;
        
        if (target == null || other.target == null) {
            return false;
        }
        
        if (!target.equals(other.target)) {
            return false;
        }
        if (Float.compare(bearing, other.bearing) != 0) {
            return false;
        }
        if (Float.compare(zoom, other.zoom) != 0) {
            return false;
        }
        if (Float.compare(tilt, other.tilt) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Floats are hashed by their bit pattern, to match the Float.compare of equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((target == null) ? 0 : target.hashCode());
        result = prime * result + Float.floatToIntBits(bearing);
        result = prime * result + Float.floatToIntBits(zoom);
        result = prime * result + Float.floatToIntBits(tilt);
        return result;
    }

    public CameraPosition toCameraPosition()
    {
    	// Requires a non-null target.
    	return new CameraPosition(target.toLatLng(),zoom,tilt,bearing);
    }

}
