/*
 * Pins down LatLngBounds. The builder grows to the smallest box holding every included point, and
 * it leaves both corners null when given none. including returns the very same instance for a
 * point already inside. Growing across the 180th meridian takes the shorter way round, which can
 * leave a northeast longitude below the southwest one. Equality and hashCode follow the two
 * corners.
 */
package com.obnofen.api.maps.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LatLngBoundsTest {

    @Test
    public void builderGrowsToHoldEveryPoint() {
        LatLngBounds bounds = LatLngBounds.builder()
                .include(new LatLng(39.9, 116.4))
                .include(new LatLng(31.2, 121.5))
                .include(new LatLng(35.0, 118.0))
                .build();
        // North and south are 39.9 and 31.2, and east and west are 121.5 and 116.4; the third
        // point lies inside and changes nothing.
        assertEquals(new LatLng(39.9, 121.5), bounds.northeast);
        assertEquals(new LatLng(31.2, 116.4), bounds.southwest);
    }

    @Test
    public void builderWithNoPointHasNoCorners() {
        LatLngBounds bounds = LatLngBounds.builder().build();
        assertNull(bounds.northeast);
        assertNull(bounds.southwest);
    }

    @Test
    public void includingAPointInsideGivesTheSameBounds() {
        LatLngBounds bounds = new LatLngBounds(new LatLng(40, 120), new LatLng(30, 110));
        // assertSame rather than assertEquals: a point already inside must not produce a new
        // object.
        assertSame(bounds, bounds.including(new LatLng(35, 115)));
    }

    @Test
    public void includingGrowsTowardTheNearerSideAcrossThe180thMeridian() {
        LatLngBounds bounds = new LatLngBounds(new LatLng(10, 175), new LatLng(0, 170));
        // From the east edge at 175, going east to -175 is 10 degrees, while going west from 170
        // would be 345. So only northeast moves, and latitude 5 already lies between 0 and 10.
        LatLngBounds grown = bounds.including(new LatLng(5, -175));
        assertEquals(new LatLng(10, -175), grown.northeast);
        assertEquals(new LatLng(0, 170), grown.southwest);
        // the box now crosses the meridian, so 179 and -179 lie inside it and -170 does not
        assertSame(grown, grown.including(new LatLng(5, 179)));
        assertSame(grown, grown.including(new LatLng(5, -179)));
        // -170 lies 5 degrees east of the new east edge at -175, so including it must give a
        // different box.
        assertNotEquals(grown, grown.including(new LatLng(5, -170)));

        // The mirror case: 175 lies 10 degrees west of the west edge at -175 but 345 degrees east
        // of -170, so only southwest moves.
        LatLngBounds west = new LatLngBounds(new LatLng(10, -170), new LatLng(0, -175)).including(new LatLng(5, 175));
        assertEquals(new LatLng(0, 175), west.southwest);
        assertEquals(new LatLng(10, -170), west.northeast);
    }

    @Test
    public void equalBoundsHaveEqualHashCodes() {
        LatLngBounds a = new LatLngBounds(new LatLng(40, 120), new LatLng(30, 110));
        LatLngBounds b = new LatLngBounds(new LatLng(40, 120), new LatLng(30, 110));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new LatLngBounds(new LatLng(40, 120), new LatLng(30, 111)));
        // A builder given no points equals bounds made from two null corners.
        assertEquals(new LatLngBounds(null, null), LatLngBounds.builder().build());
    }
}
