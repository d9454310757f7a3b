/*
 * Registers Android bitmaps with the obnofen native library under ids from mallocId, an atomic
 * counter starting at 1. remove sends a null bitmap for the given id.
 */
package com.obnofen.internal.mapcore;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

public class KBitmap {
	static {
		System.loadLibrary("obnofen");
	}
	private static final AtomicInteger mID = new AtomicInteger();
	public static int mallocId(){
		return mID.incrementAndGet();
	}
	public static synchronized void add(int id, Bitmap bitmap, int is_revert){
		addBitmapNative(bitmap, id, is_revert);
	}
	
	public static synchronized void remove(int id){
		addBitmapNative(null, id, 0);
	}
	
	private static native int addBitmapNative(Object o, int id, int iRevert);

}
