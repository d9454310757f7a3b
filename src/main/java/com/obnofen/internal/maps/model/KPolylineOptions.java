/*
 * Holds the settings for one polyline (points, ARGB color, width, z-index, geodesic, dotted,
 * texture, visibility and drag flag), with chained setters that return this so calls can be strung
 * together. Instances come from the no-arg constructor, from another instance, or from the public
 * PolylineOptions, and KShapeOverlayFactory copies one into each polyline shape it builds.
 * ReleaseResource has to come last, because it nulls the point list that the add methods and
 * getPoints use.
 */
package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.api.maps.model.LatLng;
import com.obnofen.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KPolylineOptions {
    /**
     * Holds KLatLng references. The add methods store the given objects, while both copying
     * constructors build new KLatLng objects.
     */
    private List<KLatLng> points = new ArrayList<KLatLng>();
    /**
     * ARGB: KShapeOverlayFactory.parseColor splits 0xFFFFFFFF into alpha, red, green and blue of
     * 255 each.
     */
    private int color                   = 0xFFFFFFFF;
    private boolean geodesic            = false;
	private BitmapDescriptor bitmapDescriptor;
	private float width          = 10;
	private float zIndex            = 0.0f;
	private boolean bDotLine            = false;
	private boolean bUseTexture         = false;
	private boolean bVisible            = true;
	private boolean draggable 		 	 		= false;
	
	public KPolylineOptions() {
		super();
		color = 0xFFFFFFFF;
		// The no-arg constructor sets width to 1, replacing the 10 from the field initializer.
		width = 1;
		geodesic = false;
		bitmapDescriptor = null;
		zIndex = 0.0f;
		bVisible = true;
		bDotLine = false;
		bUseTexture = false;
	}
	
	public KPolylineOptions(KPolylineOptions polylineOptions) {
		this.color = polylineOptions.color;
		this.width = polylineOptions.width;
		this.geodesic = polylineOptions.geodesic;
		// Only the reference is copied, so the copy and the source share one texture descriptor.
		this.bitmapDescriptor = polylineOptions.bitmapDescriptor;
		this.zIndex = polylineOptions.zIndex;
		this.bVisible = polylineOptions.bVisible;
		this.bDotLine = polylineOptions.bDotLine;
		this.bUseTexture = polylineOptions.bUseTexture;
		this.draggable = polylineOptions.draggable;
		
		// Each point becomes a new KLatLng, so later changes to the source's points leave this
		// copy's list unchanged.
		for (int i=0; i<polylineOptions.points.size(); i++) {
			this.points.add(new KLatLng(polylineOptions.points.get(i)));
		}
	}
	
    public KPolylineOptions(PolylineOptions polylineOptions) {
        this.color = polylineOptions.getColor();
        this.width = polylineOptions.getWidth();
        this.geodesic = polylineOptions.isGeodesic();
        this.bitmapDescriptor = polylineOptions.getCustomTexture();
        this.zIndex = polylineOptions.getZIndex();
        this.bVisible = polylineOptions.isVisible();
        this.bDotLine = polylineOptions.isDottedLine();
        this.bUseTexture = polylineOptions.isUseTexture();
        this.draggable = polylineOptions.isDraggable();

        points.clear();
        // Only latitude and longitude are read from each LatLng.
        for (LatLng latlng : polylineOptions.getPoints()) {
            points.add(new KLatLng(latlng.latitude, latlng.longitude));
        }
    }

	public KPolylineOptions add(KLatLng... points) {
		for(int i = 0; i < points.length; i++) {
			this.points.add(points[i]);
		}
        return this;
    }
	
	public KPolylineOptions add(KLatLng point) {
		this.points.add(point);
		return this;
	}
    
    /**
     * Replaces the whole point list rather than appending to it. An empty iterable leaves no
     * points; this object's own list from getPoints is kept as it is.
     */
    public KPolylineOptions addAll(Iterable<KLatLng> points) {
    	// Without this check, passing getPoints() back in would clear the list before it is
    	// iterated and leave it empty.
    	if (points == this.points)
    		return this;
    	this.points.clear();
    	Iterator<KLatLng> iter = points.iterator();
    	KLatLng point;
    	while(iter.hasNext())
    	{
    		point = iter.next();
	    	this.points.add(point);
    	}
    	return this;
    }
  
    public KPolylineOptions color(int color) {
    	this.color = color;
    	return this;
    }
	
    public KPolylineOptions geodesic(boolean geodesic) {
    	this.geodesic = geodesic;
    	return this;
    }
    
    public int getColor() {
    	return this.color;
    }

	public BitmapDescriptor getCustomTexture() {
		return this.bitmapDescriptor;
	}
	
	/**
	 * After this call points is null, so getPoints returns null and add or addAll would throw
	 * NullPointerException.
	 */
	void ReleaseResource() {
		this.bitmapDescriptor = null;
		if (this.points != null) {
			this.points.clear();
			this.points = null;
		}
	}
	
    /**
     * Returns the live list, not a copy, so changes made through it change this object.
     */
    public List<KLatLng> getPoints() {
        return points;
    }

    public float getWidth() {
    	return this.width;
    }
	
    public float getZIndex() {
    	return this.zIndex;
    }
    
    public boolean isDottedLine() {
    	return this.bDotLine;
    }
    
    public boolean isGeodesic() {
    	return this.geodesic;
    }
    
    public boolean isUseTexture() {
    	return this.bUseTexture;
    }
    
    public boolean isVisible() {
    	return this.bVisible;
    }

    public KPolylineOptions setCustomTexture(BitmapDescriptor customTexture) {
    	// Setting a texture also turns texture use on. A later setUseTexture(false) turns it off
    	// but keeps the descriptor.
    	this.bUseTexture = true;
        this.bitmapDescriptor = customTexture;
        return this;
    }
    
    public KPolylineOptions setDottedLine(boolean isDottedLine) {
    	this.bDotLine = isDottedLine;
    	return this;
    }
    
    public KPolylineOptions setUseTexture(boolean useTexture) {
    	this.bUseTexture = useTexture;
    	return this;
    }
    
    public KPolylineOptions visible(boolean isVisible) {
    	this.bVisible = isVisible;
    	return this;
    }

    public KPolylineOptions width(float width) {
    	this.width = width;
        return this;
    }
	
    public KPolylineOptions zIndex(float zIndex) {
    	this.zIndex = zIndex;
    	return this;
    }
	
	public boolean isDraggable() {
		return draggable;
	}

	public KPolylineOptions draggable(boolean enable) {
		draggable = enable;
		return this;
	}
}
