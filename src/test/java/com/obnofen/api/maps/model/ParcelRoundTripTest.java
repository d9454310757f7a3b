package com.obnofen.api.maps.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void latLngCameraPositionAndBoundsComeBackEqual() {
        LatLng point = new LatLng(39.90403, 116.407525);
        assertEquals(point, roundTrip(point, LatLng.CREATOR));

        CameraPosition camera = new CameraPosition(point, 12.5f, 30f, 90f);
        CameraPosition cameraBack = roundTrip(camera, CameraPosition.CREATOR);
        assertEquals(camera, cameraBack);
        assertEquals(point, cameraBack.target);

        LatLngBounds bounds = new LatLngBounds(new LatLng(40, 120), new LatLng(30, 110));
        assertEquals(bounds, roundTrip(bounds, LatLngBounds.CREATOR));
        LatLngBounds empty = LatLngBounds.builder().build();
        assertEquals(empty, roundTrip(empty, LatLngBounds.CREATOR));
    }
}
