/*
 * Tests the info window. Once a marker shows it, its view becomes a bitmap that appears among the
 * engine's marker shapes, and the tests find it by z-index, check its size, tap it and hide it.
 * They also check that an InfoWindowAdapter's view is measured and used, and that showing one
 * marker's window closes another's. Last, a window hidden during a camera animation must show
 * again once the animation is stopped.
 */
package com.obnofen.api.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;

import com.obnofen.api.maps.model.CameraPosition;
import com.obnofen.api.maps.model.LatLng;
import com.obnofen.api.maps.model.Marker;
import com.obnofen.api.maps.model.MarkerOptions;
import com.obnofen.internal.mapcore.EngineStandIn;
import com.obnofen.internal.mapcore.StandInShape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 14: a shown info window is drawn by the engine as a substitute marker at z 100.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoWindowTest {

    private MapTestSupport support;
    private Map map;

    @Before
    public void setUp() {
        support = new MapTestSupport();
        MapTestSupport.idle();
        map = support.map;
    }

    private Marker addMarker(double lat, double lon) {
        // Every marker gets a 40 by 40 icon, a title and a snippet, so the default window has two
        // lines of text and a known icon height below it.
        Marker m = map.addMarker(new MarkerOptions().position(new LatLng(lat, lon))
                .icon(ShapeOverlayTest.image(40, 40)).title("title").snippet("snippet"));
        MapTestSupport.idle();
        return m;
    }

    /** The window's bitmap is taken 300 ms after it is shown. */
    private static StandInShape window() {
        // 400 ms comfortably covers the 300 ms delay before the bitmap is taken.
        MapTestSupport.advance(400);
        StandInShape window = null;
        for (StandInShape s : ShapeOverlayTest.shapes(StandInShape.MARKER)) {
            if (s.zIndex == 100) {
                // At most one shape may sit at z-index 100, so a stray second window fails here.
                assertNull(window);
                window = s;
            }
        }
        assertNotNull(window);
        return window;
    }

    @Test
    public void defaultWindowShowsTitleAndSnippetTakesATapAndHides() {
        Marker m = addMarker(39.9, 116.4);
        final List<Marker> clicked = new ArrayList<Marker>();
        map.setOnInfoWindowClickListener(new Map.OnInfoWindowClickListener() {
            public void onInfoWindowClick(Marker marker) { clicked.add(marker); }
        });
        m.showInfoWindow();
        assertTrue(m.isInfoWindowShown());
        StandInShape w = window();
        assertTrue(w.visible);
        // Two lines of text on the background: more than an empty view.
        int[] size = EngineStandIn.bitmap(w.iconIds[0]);
        // The entries are width, height and a third field, as the adapter test's {120, 60, 0}
        // shows; the height has to exceed the 40 px icon.
        assertTrue(size[0] > 0 && size[1] > 40);

        // The window stands right above the 40 px icon.
        Point p = map.getProjection().toScreenLocation(m.getPosition());
        // A tap 50 px above the marker's point has to reach the window's click listener.
        support.tap(p.x, p.y - 50);
        assertEquals(1, clicked.size());
        assertEquals(m, clicked.get(0));

        m.hideInfoWindow();
        assertFalse(m.isInfoWindowShown());
        // Hiding keeps the shape but marks it invisible, so window() still finds exactly one.
        assertFalse(window().visible);
    }

    @Test
    public void adapterWindowIsDrawnAndOnlyOneWindowIsOpen() {
        final List<Marker> asked = new ArrayList<Marker>();
        map.setInfoWindowAdapter(new Map.InfoWindowAdapter() {
            public View getInfoWindow(Marker marker) {
                asked.add(marker);
                // A plain View would take all the room it is offered.
                View v = new View(support.activity) {
                    @Override
                    protected void onMeasure(int widthSpec, int heightSpec) {
                        // A fixed 120 by 60 whatever the specs, so the bitmap's size is known in
                        // advance.
                        setMeasuredDimension(120, 60);
                    }
                };
                return v;
            }
        });
        Marker first = addMarker(39.9, 116.4);
        Marker second = addMarker(39.8, 116.3);
        first.showInfoWindow();
        // The bitmap matches the measured 120 by 60, and its third field is 0.
        assertArrayEquals(new int[] { 120, 60, 0 }, EngineStandIn.bitmap(window().iconIds[0]));
        assertEquals(first, asked.get(0));

        // Showing the second window closes the first, so only one window is open at a time.
        second.showInfoWindow();
        assertTrue(second.isInfoWindowShown());
        assertFalse(first.isInfoWindowShown());
    }

    @Test
    public void aWindowHiddenWhileTheCameraAnimatesShowsAgainWhenTheAnimationIsStopped() {
        final List<View> windows = new ArrayList<View>();
        map.setInfoWindowAdapter(new Map.InfoWindowAdapter() {
            public View getInfoWindow(Marker marker) {
                // Each call makes a new View, and the test keeps the last one to watch its
                // visibility.
                windows.add(new View(support.activity));
                return windows.get(windows.size() - 1);
            }
        });
        addMarker(39.9, 116.4).showInfoWindow();
        final View window = windows.get(windows.size() - 1);
        final List<Integer> seen = new ArrayList<Integer>();
        // stopped from the listener once the animation is under way
        map.setOnCameraChangeListener(new Map.OnCameraChangeListener() {
            public void onCameraChange(CameraPosition position) {
                // Fires once, on the first frame past zoom 11 on the way from 10 to 14: it records
                // the window's visibility and then stops the animation.
                if (position.zoom > 11 && seen.isEmpty()) {
                    seen.add(window.getVisibility());
                    map.stopAnimation();
                }
            }
            public void onCameraChangeFinish(CameraPosition position) { }
        });
        map.animateCamera(CameraUpdateFactory.zoomTo(14), 1000, null);
        MapTestSupport.advance(2000);
        // While the camera moved, the window's view was GONE.
        assertEquals(Arrays.asList(View.GONE), seen);
        // After the stop, the view is VISIBLE again.
        assertEquals(View.VISIBLE, window.getVisibility());
    }
}
