/*
 * Writes each Parcelable into an Android Parcel under Robolectric and reads it back through its
 * CREATOR. The values checked are LatLng, CameraPosition, LatLngBounds (including the empty one
 * with null corners) and a filled KHttpData request. roundTrip rewinds the parcel between writing
 * and reading, and it always recycles the parcel.
 */
package com.obnofen.api.maps.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnofen.internal.mapcore.KHttpData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data; without the rewind,
            // createFromParcel would start reading past it.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Runs in finally, so the parcel is returned to the pool even when reading throws.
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
        // target is also compared directly, so the nested LatLng is checked apart from
        // CameraPosition's own equals.
        assertEquals(point, cameraBack.target);

        LatLngBounds bounds = new LatLngBounds(new LatLng(40, 120), new LatLng(30, 110));
        assertEquals(bounds, roundTrip(bounds, LatLngBounds.CREATOR));
        LatLngBounds empty = LatLngBounds.builder().build();
        // The builder's empty bounds has null corners, so this covers writing and reading nulls.
        assertEquals(empty, roundTrip(empty, LatLngBounds.CREATOR));
    }

    @Test
    public void aDataRequestComesBackWhole() {
        KHttpData request = new KHttpData();
        // Fills ints, the nested rect, a string and two byte arrays, so every kind of field takes
        // part in the round trip.
        request.m_data_type = KHttpData.REQ_PCLDATA;
        request.m_iLevel = 12;
        request.m_Rect.iTop = 40;
        request.m_Rect.iLeft = 116;
        request.m_iDivIndex = 3;
        request.m_str_url = "http://127.0.0.1/pcl";
        request.m_body = new byte[] { 8, 0, 0, 0 };
        request.m_data = new byte[] { 1, 2, 3 };
        request.m_idata_size = 3;
        KHttpData back = roundTrip(request, KHttpData.CREATOR);
        assertEquals(request, back);
        // The URL, the size and both arrays are compared one by one as well as through
        // whole-object equality.
        assertEquals(request.m_str_url, back.m_str_url);
        assertEquals(3, back.m_idata_size);
        assertArrayEquals(request.m_data, back.m_data);
        assertArrayEquals(request.m_body, back.m_body);
    }
}
