/*
 * Chainable holder of a circle's centre, radius, fill and stroke colours, stroke width, z-index,
 * visibility, and draggable and dotted-line flags. The centre is always stored and returned as a
 * fresh KLatLng, so callers never share it with this object. An instance starts empty, as a copy
 * of another KCircleOptions, or from a public CircleOptions.
 */
package com.obnofen.internal.maps.model;

import android.graphics.Color;

import com.obnofen.api.maps.model.CircleOptions;

public class KCircleOptions {

	private	KLatLng centerPos;
	private int fillColor = Color.argb(127, 0, 0, 127);
	private double radius = 100;
	private int strokeColor = 0xff0000ff;
	private float strokeWidth = 10;
	private boolean draggable = false;
	private float zIndex = 0;
	private boolean bVisible = true;
	private boolean mIsDottedLine = false;
	
	/**
	 * Starts at a default KLatLng with the field defaults above, visible and not dotted.
	 */
	public KCircleOptions()
	{
		centerPos = new KLatLng();
	}

	/**
	 * Copies every field, including the dotted-line flag, and duplicates the centre.
	 */
	public KCircleOptions(KCircleOptions that){
		centerPos = new KLatLng(that.centerPos);
		fillColor = that.fillColor;
		radius = that.radius;
		strokeColor = that.strokeColor;
		strokeWidth = that.strokeWidth;
		draggable = that.draggable;
		zIndex = that.zIndex;
		bVisible = that.bVisible;
		mIsDottedLine = that.mIsDottedLine;
	}
	
	/**
	 * Copies every value the public options expose; the dotted-line flag is not among them and
	 * stays false.
	 */
	public KCircleOptions(CircleOptions ops)
	{
		centerPos = new KLatLng(ops.getCenter().latitude, ops.getCenter().longitude);
		fillColor = ops.getFillColor();
		radius = ops.getRadius();
		strokeColor = ops.getStrokeColor();
		strokeWidth = ops.getStrokeWidth();
		draggable = ops.isDraggable();
		zIndex = ops.getZIndex();
		bVisible = ops.isVisible();
	}
	
	public KCircleOptions setDottedLine(boolean isDottedLine)
	{
		mIsDottedLine = isDottedLine;
		return this;
	}
	
	public boolean isDottedLine()
	{
		return mIsDottedLine;
	 }
	
	/**
	 * Stores a copy, so later changes to the argument do not move the circle.
	 */
	public  KCircleOptions center(KLatLng latlng)
	{
		centerPos = new KLatLng(latlng);
		return this;
	}
	
	public KCircleOptions fillColor(int iFillColor)
	{
		fillColor = iFillColor;
		return this;
	}
	
	public KLatLng getCenter()
	{
		return new KLatLng(centerPos);
	}
	
	public int getFillColor()
	{
		return fillColor;
	}
	
	public double getRadius()
	{
		return radius;
	}
	
	public int getStrokeColor()
	{
		return strokeColor;
	}
	
	public float getStrokeWidth()
	{
		return strokeWidth;
	}
	
	public boolean isDraggable()
	{
		return draggable;
	}
	
	public KCircleOptions draggable(boolean isDrag)
	{
		draggable = isDrag;
		return this;
	}
	
	public float getZIndex()
	{
		return zIndex;
	}
	
	public boolean isVisible()
	{
		return bVisible;
	}
	
	public KCircleOptions radius(double radius)
	{
		this.radius = radius;
		return this;
	}
	
	public KCircleOptions strokeColor(int iStrokeColor)
	{
		strokeColor = iStrokeColor;
		return this;
	}
	
	public KCircleOptions strokeWidth(float width)
	{
		strokeWidth = width;
		return this;
	}
	
	public KCircleOptions visible(boolean bVisible)
	{
		this.bVisible = bVisible;
		return this;
	}
	
	public KCircleOptions zIndex(float zIndex)
	{
		this.zIndex = zIndex;
		return this;
	}
	
	/**
	 * Drops the centre; KCircle calls this on removal and then discards the options.
	 */
	public void releaseResource()
	{
		centerPos = null;
	}
}
