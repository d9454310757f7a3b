/*
 * Builder-style holder of an arc's styling and geometry, whose setters return this for chaining.
 * The three points live in one list in the order start, passed, end. An instance starts empty, as
 * a deep copy of another KArcOptions, or from a public ArcOptions. KArc keeps its own copy and
 * empties it through releaseResource on removal.
 */
package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.ArcOptions;

import java.util.ArrayList;
import java.util.List;

public class KArcOptions {
	private int strokeColor = 0xff000000;
	private float strokeWidth = 10;
	private boolean draggable = false;
	private float zindex = 0;
	/**
	 * Arcs start hidden unless visible(true) is set or copied in.
	 */
	private boolean bVisible = false;
	private List<KLatLng> points = new ArrayList<KLatLng>();
	
	/**
	 * Deep copy: each point gets a new KLatLng, so the two lists share no points.
	 */
	public KArcOptions(KArcOptions op){
		strokeColor = op.strokeColor;
		strokeWidth = op.strokeWidth;
		draggable = op.draggable;
		zindex = op.zindex;
		bVisible = op.bVisible;
		for (int i = 0; i < op.points.size(); i++)
		{
			points.add(new KLatLng(op.points.get(i)));
		}
	}
	public KArcOptions(){
		
	}

	public KArcOptions(ArcOptions options)
	{
		strokeColor = options.getStrokeColor();
		strokeWidth = options.getStrokeWidth();
		draggable = options.isDraggable();
		zindex = options.getZIndex();
		bVisible = options.isVisible();
		points.clear();
		points.add(new KLatLng(options.getStart().latitude,options.getStart().longitude));
		points.add(new KLatLng(options.getPassed().latitude,options.getPassed().longitude));
		points.add(new KLatLng(options.getEnd().latitude,options.getEnd().longitude));
	}
	
	/**
	 * getStart, getPassed and getEnd return copies of slots 0, 1 and 2, or null when the list is
	 * shorter; for example, with two points getEnd is null.
	 */
	public KLatLng getStart(){
		if(points.size()>0){
			return new KLatLng(points.get(0));
		}
		return null;
	}
	
	public KLatLng getPassed(){
		if(points.size()>1){
			return new KLatLng(points.get(1));
		}
		return null;
	}
	public KLatLng getEnd(){
		if(points.size()>2){
			return new KLatLng(points.get(2));
		}
		return null;
	}
	
	public int getStrokeColor(){
		return strokeColor;
	}
	public float getStrokeWidth(){
		return strokeWidth;
	}
	
    public float getZIndex() {
        return zindex;
    }

    
    public boolean isVisible() {
        return bVisible;
    }
    
	/**
	 * Replaces the list with copies of the three points; this is skipped once releaseResource has
	 * nulled the list.
	 */
	public KArcOptions points(KLatLng startpoint,KLatLng passpoint,KLatLng endpoint){
		if (points != null)
		{
			points.clear();
			points.add(new KLatLng(startpoint));
			points.add(new KLatLng(passpoint));
			points.add(new KLatLng(endpoint));
		}
		return this;
	}

	/**
	 * Returns the live list rather than a copy, so callers can change it in place.
	 */
	public List<KLatLng> getPoints(){
		return points;
	}
	
	public KArcOptions strokeColor(int aColor){
		strokeColor = aColor;
		return this;
	}
	
	public KArcOptions strokeWidth(float aWidth){
		strokeWidth = aWidth;
		return this;
	}
	public boolean isDraggable() {
		return draggable;
	}
	
	public KArcOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}	
    public KArcOptions visible(boolean visible) {
    	bVisible = visible;
        return this;
    }
    
    public KArcOptions zIndex(float zIndex) {
    	zindex = zIndex;
        return this;
    }
    
    void releaseResource(){
    	points.clear();
    	points = null;
    }
}
