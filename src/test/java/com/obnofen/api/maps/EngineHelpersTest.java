/*
 * Checks small helpers the map code rests on: great-circle distance and area in metres, and GPS
 * coordinate conversion. It also covers four-byte integer round-trips through ByteUlit, descriptor
 * sizes taken from a bitmap or a view, and hex parsing in pairs.
 */
package com.obnofen.api.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.api.maps.model.BitmapDescriptorFactory;
import com.obnofen.api.maps.model.LatLng;
import com.obnofen.internal.mapcore.ByteUlit;
import com.obnofen.internal.mapcore.KInt;
import com.obnofen.internal.maps.model.KShapeOverlayFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineHelpersTest {

    private static final LatLng BEIJING = new LatLng(39.90403, 116.407525);
    private static final LatLng SHANGHAI = new LatLng(31.23039, 121.473702);

    @Test
    public void distanceAndAreaAreMetresOnTheGlobe() {
        // Beijing to Shanghai is about 1067 km, with a 5 km margin for the earth model.
        assertEquals(1067000, MapUtils.calculateLineDistance(BEIJING, SHANGHAI), 5000);
        // The same point twice must give zero, within a metre.
        assertEquals(0, MapUtils.calculateLineDistance(BEIJING, BEIJING), 1);
        // one degree on a side at the equator: about 111.2 km by 111.2 km
        float area = MapUtils.calculateArea(new LatLng(1, 0), new LatLng(0, 1));
        // 111195 m is one degree of arc on a sphere of 6371 km radius (6371000 × π / 180); the 1%
        // margin allows for a slightly different radius.
        assertEquals(111195.0 * 111195.0, area, 111195.0 * 111195.0 * 0.01);
    }

    @Test
    public void gpsCoordinatesShiftInsideChinaOnlyWhenTypeAndPointAreGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LatLng converted = new CoordinateConverter(activity).from(CoordinateConverter.CoordType.GPS)
                .coord(BEIJING).convert();
        float shift = MapUtils.calculateLineDistance(BEIJING, converted);
        // A GPS point inside China has to move by a few hundred metres, so any shift between 100 m
        // and 1 km passes.
        assertTrue(shift + " m", shift > 100 && shift < 1000);
        LatLng paris = new LatLng(48.8566, 2.3522);
        converted = new CoordinateConverter(activity).from(CoordinateConverter.CoordType.GPS).coord(paris).convert();
        // A point in Paris comes back unchanged to within 1e-6 degrees.
        assertEquals(paris.latitude, converted.latitude, 1e-6);
        assertEquals(paris.longitude, converted.longitude, 1e-6);
        // Leaving out either the point or the source type makes convert return null.
        assertNull(new CoordinateConverter(activity).from(CoordinateConverter.CoordType.GPS).convert());
        assertNull(new CoordinateConverter(activity).coord(BEIJING).convert());
    }

    @Test
    public void fourByteFieldsReadBackEveryInt() {
        // MAX_VALUE, MIN_VALUE and -1 exercise the top bit and bytes that are all 0xFF.
        for (int value : new int[] { Integer.MAX_VALUE, Integer.MIN_VALUE, -1, 0 }) {
            byte[] field = new byte[4];
            // Write and read each get their own KInt(0), so both start at byte 0.
            ByteUlit.putLong4(field, value, new KInt(0));
            assertEquals(value, ByteUlit.getLong4(field, new KInt(0)));
        }
    }

    @Test
    public void descriptorsTakeTheSizeOfTheirBitmapOrView() {
        BitmapDescriptor fromBitmap = BitmapDescriptorFactory.fromBitmap(
                Bitmap.createBitmap(24, 36, Bitmap.Config.ARGB_8888));
        assertEquals(24, fromBitmap.getWidth());
        assertEquals(36, fromBitmap.getHeight());

        View view = new View(Robolectric.buildActivity(Activity.class).setup().get());
        // fromView is expected to take its size from the view's minimum width and height, 40 by
        // 20.
        view.setMinimumWidth(40);
        view.setMinimumHeight(20);
        BitmapDescriptor fromView = BitmapDescriptorFactory.fromView(view);
        assertEquals(40, fromView.getWidth());
        assertEquals(20, fromView.getHeight());
    }

    @Test
    public void hexDigitsAreReadInPairs() {
        // "1a" is 26 and "F0" is 240: case does not matter, and bytes come back unsigned as ints.
        assertArrayEquals(new int[] { 26, 240 }, KShapeOverlayFactory.hexStringToBytes("1aF0"));
        // A trailing odd digit is dropped, not padded.
        assertArrayEquals(new int[] { 26 }, KShapeOverlayFactory.hexStringToBytes("1aF"));
    }
}
