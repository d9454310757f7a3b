/*
 * Polygon settings with chained setters: fill and stroke color, stroke width, draggable, z-index,
 * visibility and a vertex list. Both copy constructors create a new KLatLng for every point, while
 * add and addAll store the caller's references. releaseResource ends the object's use: the list is
 * nulled, so getPoints then returns null and add or addAll throw.
 */
package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.LatLng;
import com.obnofen.api.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 多边形参数
 */
public class KPolygonOptions{
	int fillColor=0xff000000;
	List<KLatLng> latLngs = new ArrayList<KLatLng>();
	int strokeColor=0xff000000;
	float strokeWidth=10.0f;
	boolean draggable = false;
	float zIndex;
	boolean isVisible=true;
	
	public KPolygonOptions(KPolygonOptions options){
		this.strokeColor=options.strokeColor;
		this.strokeWidth=options.strokeWidth;
		this.zIndex=options.zIndex;
		this.isVisible=options.isVisible;
		this.fillColor=options.fillColor;
		this.draggable=options.draggable;
		for(int i=0;i<options.latLngs.size();i++){
			this.latLngs.add(new KLatLng(options.latLngs.get(i)));
		}
	}
	
	/**
	 * Builds each KLatLng from the public point's latitude and longitude, in the same order.
	 */
	public KPolygonOptions(PolygonOptions options){
		this.strokeColor=options.getStrokeColor();
		this.strokeWidth=options.getStrokeWidth();
		this.zIndex=options.getZIndex();
		this.isVisible=options.isVisible();
		this.fillColor=options.getFillColor();
		this.draggable=options.isDraggable();
		List<LatLng> points = options.getPoints();
		for (LatLng point : points) {
			this.latLngs.add(new KLatLng(point.latitude, point.longitude));
		}
	}
	
	public KPolygonOptions(){
		
	}
	
	/**
	 * Appends in argument order: add(c) followed by add(a, b) gives [c, a, b].
	 */
	public KPolygonOptions add(KLatLng... points) {
		for(int i=0;i<points.length;i++){
			latLngs.add(points[i]);
		}
		return this;
	}

	public KPolygonOptions add(KLatLng point) {
		latLngs.add(point);
		return this;
	}

	/**
	 * Unlike add, this clears the list first. This object's own getPoints() is kept as it is.
	 */
	public KPolygonOptions addAll(Iterable<KLatLng> points) {
		// Guards the case where the stored list is passed back in: without it, clear would empty
		// the source before the copy loop and leave no points.
		if (points == latLngs)
			return this;
		latLngs.clear();
		Iterator<KLatLng> iter=points.iterator();
		while(iter.hasNext()){
			KLatLng point = iter.next();
			latLngs.add(point);
		}
		return this;
	}

	public KPolygonOptions fillColor(int color) {
		fillColor=color;
		return this;
	}

	public int getFillColor() {
		return fillColor;
	}

	public List<KLatLng> getPoints() {
		return latLngs;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public float getZIndex() {
		return zIndex;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public KPolygonOptions strokeColor(int color) {
		strokeColor=color;
		return this;
	}

	public KPolygonOptions strokeWidth(float width) {
		strokeWidth=width;
		return this;
	}
	
	public boolean isDraggable(){
		return this.draggable;
	}
	
	public KPolygonOptions draggable(boolean enable) {
		draggable=enable;
		return this;
	}
	
	public KPolygonOptions visible(boolean visible) {
		isVisible=visible;
		return this;
	}

	public KPolygonOptions zIndex(float zIndex) {
		this.zIndex=zIndex;
		return this;
	}
	/**
	 * Package-private and called from KPolygon.remove; the list is cleared before being dropped,
	 * so anyone still holding it from getPoints sees it empty.
	 */
	void releaseResource() {

		latLngs.clear();
		latLngs = null;
	}


}
