package com.obnofen.internal.mapcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnofen.internal.maps.model.KLatLng;

public class LatLngCreator  implements Parcelable.Creator<KLatLng> {

	/**
	 * Describe the kinds of special objects contained in this Parcelable's
	 * marshaled representation. This is used to label Bundles.
	 */
	public static final int CONTENT_DESCRIPTION = 0;
	

	@Override
	public KLatLng createFromParcel(Parcel source) {
		// Latitude is read before longitude, so the writer must write the two doubles in that
		// order.
		double lat = source.readDouble();
		double lon = source.readDouble();
		return new KLatLng(lat,lon);
	}

	@Override
	public KLatLng[] newArray(int size) {
		return new KLatLng[size];
	}

}
