/*
 * Checks that a new map calls onMapLoaded exactly once, and that a later pause and resume does not
 * load it again.
 */
package com.obnofen.api.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MapViewLifecycleTest {

    @Test
    public void mapStartsLoadsOnceAndFollowsTheLifecycle() {
        MapTestSupport support = new MapTestSupport();
        Map map = support.map;
        assertNotNull(map);
        final AtomicInteger loaded = new AtomicInteger();
        map.setOnMapLoadedListener(new Map.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                loaded.incrementAndGet();
            }

            @Override
            public void onMapLoadFailure() {
            }
        });
        // Idling runs the queued load and gives one call; the second idle, after pause and resume,
        // must leave the count at 1.
        MapTestSupport.idle();
        assertEquals(1, loaded.get());
        support.mapView.onPause();
        support.mapView.onResume();
        MapTestSupport.idle();
        assertEquals(1, loaded.get());
        support.destroy();
    }
}
