/*
 * Keeps an overlay shape type and id with its own immutable copy of a bitmap, made at construction
 * and freed by recycle, after which getBitmap returns null.
 */
package com.obnofen.internal.mapcore;

import android.graphics.Bitmap;

public class MapOverlayBitmap {

	MapOverLayShape.NE_MapOverLayShape_Type mType;
	Bitmap mBitmap;
	int mId;
	
	public MapOverlayBitmap( MapOverLayShape.NE_MapOverLayShape_Type type, Bitmap bitmap,int id ) {
		mType = type;
		// A null or already recycled input leaves mBitmap null.
		if( bitmap != null && !bitmap.isRecycled() ) {
			mBitmap = bitmap.copy(bitmap.getConfig(), false);
		}
		
		mId = id;
	}
	
	public MapOverLayShape.NE_MapOverLayShape_Type getType() {
		return mType;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	public int getId() {
		return mId;
	}
	
	public void recycle(){
		if( mBitmap != null ){
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
