/*
 * Carries an optional Bitmap for marker icons, along with an integer id drawn from
 * KBitmap.mallocId when each instance is created. The bitmap may be null, and then width and
 * height read 0. The Parcelable methods write the id and then the bitmap, and CREATOR reads them
 * back in that order into a fresh instance, replacing the id it drew.
 */
package com.obnofen.api.maps.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.obnofen.internal.mapcore.KBitmap;

public class BitmapDescriptor implements Cloneable, Parcelable {
	protected Bitmap m_bitmap;

	private int m_id = KBitmap.mallocId();

	BitmapDescriptor() {
		m_bitmap = null;
	}

	/**
	 * 获取图片
	 * 
	 * @return Bitmap
	 */
	public Bitmap getBitmap() {
		return m_bitmap;
	}

	/**
	 * Package-level setter used by BitmapDescriptorFactory; it stores the given reference as is.
	 */
	void setBitmap(Bitmap bitmap) {
		m_bitmap = bitmap;
	}

	/**
	 * 获取图片宽度
	 * 
	 * @return 宽度
	 */
	public int getWidth() {
		if (m_bitmap != null) {
			return m_bitmap.getWidth();
		} else {
			return 0;
		}
	}

	/**
	 * 获取图片高度
	 * 
	 * @return 高度
	 */
	public int getHeight() {
		if (m_bitmap != null) {
			return m_bitmap.getHeight();
		} else {
			return 0;
		}
	}

	/**
	 * 回收所占用的内存空间
	 */
	public void recycle() {
		// Frees the bitmap's pixels and nulls the field, so later width and height calls return 0
		// and a second call does nothing.
		if (m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
		}
	}

	@Override
	public BitmapDescriptor clone() {
		BitmapDescriptor descriptor = new BitmapDescriptor();
		// The clone draws a new id rather than copying m_id. An empty descriptor clones empty.
		descriptor.m_bitmap = m_bitmap == null ? null : Bitmap.createBitmap(m_bitmap);
		return descriptor;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof BitmapDescriptor) {
			BitmapDescriptor other = (BitmapDescriptor) obj;
			// Only the bitmaps are compared; the ids are ignored. Two empty descriptors are equal.
			return other.m_bitmap == null ? m_bitmap == null : other.m_bitmap.equals(m_bitmap);
		}

		return false;
	}

	@Override
	public int describeContents() {
		return m_id;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_id);
		dest.writeParcelable(m_bitmap, flags);
	}

	/**
	 * Fields must be read in the order writeToParcel wrote them: id first, then bitmap.
	 */
	private void readFromParcel(Parcel source) {
		m_id = source.readInt();
		m_bitmap = source.readParcelable(Bitmap.class.getClassLoader());
	}

	public static final Parcelable.Creator<BitmapDescriptor> CREATOR = new Parcelable.Creator<BitmapDescriptor>() {
		@Override
		public BitmapDescriptor createFromParcel(Parcel source) {
			BitmapDescriptor descriptor = new BitmapDescriptor();
			descriptor.readFromParcel(source);
			return descriptor;
		}

		@Override
		public BitmapDescriptor[] newArray(int size) {
			return new BitmapDescriptor[size];
		}
	};
}
