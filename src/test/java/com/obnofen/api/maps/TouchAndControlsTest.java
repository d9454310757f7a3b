/*
 * Feeds synthetic touches into the MapView and checks what the camera, the map listeners and the
 * on-screen widgets do. Every gesture is stamped with SystemClock.uptimeMillis between
 * MapTestSupport.advance calls, so timing cases such as long press, double tap and fling depend
 * only on those advances. Helpers build drags, two-finger pinches and turns, double taps and taps
 * on a widget's centre. Each helper ends by advancing a second so the next gesture is not read as
 * part of it. Expected positions come from the map's Projection taken before the gesture, and
 * assertAt allows one pixel of rounding.
 */
package com.obnofen.api.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.api.maps.model.CameraPosition;
import com.obnofen.api.maps.model.LatLng;
import com.obnofen.api.maps.model.Poi;
import com.obnofen.internal.mapcore.StandInShape;
import com.obnofen.internal.maps.KMap;
import com.obnofen.internal.maps.KMapWidgetView;
import com.obnofen.internal.maps.model.MyLocationStyle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Projection, touches on the map, the on-screen controls and the gesture switches (jobs 11, 12, 23, 38, 39). */
@RunWith(RobolectricTestRunner.class)
public class TouchAndControlsTest {

    // Ids KMapWidgetView gives its controls; the compass has none.
    private static final int LOGO = 2;
    private static final int ZOOM_IN = 4;
    private static final int ZOOM_OUT = 5;
    private static final int SCALE_TEXT = 8;
    private static final int SCALE_ICON = 9;

    private MapTestSupport support;
    private Map map;

    @Before
    public void setUp() {
        support = new MapTestSupport();
        map = support.map;
        MapTestSupport.idle();
        // A double tap within a second of the last one (uptime 0 at first) is dropped: start later.
        MapTestSupport.advance(1000);
    }

    @After
    public void tearDown() {
        support.destroy();
    }

    private void send(long down, int action, float x, float y) {
        // All events of one gesture share its down time; MapTestSupport.event supplies the rest.
        support.mapView.dispatchTouchEvent(MapTestSupport.event(down, action, x, y));
    }

    /** A one-finger drag, slow enough (200 px/s) not to fling. */
    private void drag(float x0, float y0, float x1, float y1) {
        // The down time is fixed at the start, while each event's own time moves with the
        // advances.
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 5; i++) {
            // Five moves 100 ms apart cover the path in 500 ms: from (100, 200) to (200, 250) each
            // step adds 20 px in x and 10 in y.
            MapTestSupport.advance(100);
            send(down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
        }
        send(down, MotionEvent.ACTION_UP, x1, y1);
        // Leaves a second before the next gesture, the same gap setUp keeps.
        MapTestSupport.advance(1000);
    }

    private static MotionEvent twoPointerEvent(long down, int action, float[] at) {
        // Pointer ids 0 and 1 take their coordinates from at as x0, y0, x1, y1.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[2 * i];
            coords[i].y = at[2 * i + 1];
        }
        // The remaining arguments set meta state and buttons to 0, both precisions to 1, and
        // device, edge flags, source and flags to 0; the event time is the current uptime.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers moved from {x0, y0, x1, y1} to another such set in eight steps 40 ms apart. */
    private void twoFingers(float[] from, float[] to) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        MapTestSupport.advance(40);
        // Pointer index 1 goes into the action's pointer-index bits, as a second finger going down
        // would report it.
        support.mapView.dispatchTouchEvent(twoPointerEvent(down, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        float[] at = new float[4];
        for (int step = 1; step <= 8; step++) {
            MapTestSupport.advance(40);
            for (int i = 0; i < 4; i++) {
                // Linear steps: at step 4 of 8 a coordinate is halfway, so 130 heading to 60 gives
                // 95.
                at[i] = from[i] + (to[i] - from[i]) * step / 8;
            }
            support.mapView.dispatchTouchEvent(twoPointerEvent(down, MotionEvent.ACTION_MOVE, at));
        }
        // The second finger lifts first, then ACTION_UP ends the gesture at the first finger's end
        // point.
        support.mapView.dispatchTouchEvent(twoPointerEvent(down, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
        send(down, MotionEvent.ACTION_UP, to[0], to[1]);
        MapTestSupport.advance(1000);
    }

    private void doubleTap(float x, float y) {
        for (int i = 0; i < 2; i++) {
            // Each tap is 30 ms down and 60 ms up, so the second press comes 90 ms after the
            // first.
            long down = SystemClock.uptimeMillis();
            send(down, MotionEvent.ACTION_DOWN, x, y);
            MapTestSupport.advance(30);
            send(down, MotionEvent.ACTION_UP, x, y);
            MapTestSupport.advance(60);
        }
        MapTestSupport.advance(1000);
    }

    private void tapOn(View control) {
        int[] at = new int[2];
        int[] origin = new int[2];
        control.getLocationInWindow(at);
        support.mapView.getLocationInWindow(origin);
        // Both window locations turn the control's position into map-view coordinates, so the tap
        // goes through the map view and lands on the control's centre.
        support.tap(at[0] - origin[0] + control.getWidth() / 2f, at[1] - origin[1] + control.getHeight() / 2f);
        MapTestSupport.advance(1000);
    }

    private View control(int id) {
        return support.mapView.findViewById(id);
    }

    private View compass() {
        // Finds the compass by position because it has no id: the last child of the map view's
        // first child holds the widgets, and the compass is the ImageView there without an id.
        ViewGroup layers = (ViewGroup) support.mapView.getChildAt(0);
        ViewGroup widgets = (ViewGroup) layers.getChildAt(layers.getChildCount() - 1);
        for (int i = 0; i < widgets.getChildCount(); i++) {
            View v = widgets.getChildAt(i);
            if (v instanceof ImageView && v.getId() == View.NO_ID) {
                return v;
            }
        }
        throw new AssertionError("no compass");
    }

    private static void assertAt(Point expected, Point actual) {
        // One pixel either way absorbs the rounding of a screen point turned into a LatLng and
        // back.
        assertTrue(expected + " vs " + actual,
                Math.abs(expected.x - actual.x) <= 1 && Math.abs(expected.y - actual.y) <= 1);
    }

    private static void assertNear(LatLng expected, LatLng actual, double degrees) {
        assertEquals(expected.latitude, actual.latitude, degrees);
        assertEquals(expected.longitude, actual.longitude, degrees);
    }

    private int width() {
        return support.mapView.getWidth();
    }

    private int height() {
        return support.mapView.getHeight();
    }

    @Test
    public void projectionConvertsBothWaysAndFollowsTheCamera() {
        Projection projection = map.getProjection();
        // Two corners and an inside point; each must come back within a pixel after the round
        // trip.
        Point[] points = { new Point(0, 0), new Point(width() / 3, height() - 5), new Point(width() - 1, 40) };
        for (Point p : points) {
            assertAt(p, projection.toScreenLocation(projection.fromScreenLocation(p)));
        }

        LatLng target = new LatLng(31.2304, 121.4737);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 14));
        MapTestSupport.idle();
        Point centre = new Point(width() / 2, height() / 2);
        // The Projection fetched before the move already reports the new camera, with the target
        // at the view's centre.
        assertAt(centre, projection.toScreenLocation(target));
        assertNear(target, projection.fromScreenLocation(centre), 1e-4);
        // Screen y grows downward: a point above the centre lies north, one to its left west.
        LatLng upLeft = projection.fromScreenLocation(new Point(centre.x - 50, centre.y - 50));
        assertTrue(upLeft.latitude > target.latitude);
        assertTrue(upLeft.longitude < target.longitude);
    }

    @Test
    public void tapLongPressAndTouchReachTheirListeners() {
        final List<LatLng> clicks = new ArrayList<LatLng>();
        final List<LatLng> longClicks = new ArrayList<LatLng>();
        final List<Integer> touches = new ArrayList<Integer>();
        map.setOnMapClickListener(new Map.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                clicks.add(point);
            }
        });
        map.setOnMapLongClickListener(new Map.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                longClicks.add(point);
            }
        });
        map.setOnMapTouchListener(new Map.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                touches.add(event.getActionMasked());
            }
        });
        Point tapAt = new Point(100, 200);
        Point pressAt = new Point(250, 90);
        LatLng underTap = map.getProjection().fromScreenLocation(tapAt);
        LatLng underPress = map.getProjection().fromScreenLocation(pressAt);

        support.tap(tapAt.x, tapAt.y);
        assertEquals(1, clicks.size());
        assertNear(underTap, clicks.get(0), 1e-6);
        assertTrue(longClicks.isEmpty());
        // A tap reaches the touch listener as exactly two events, down then up, with no move
        // between them.
        assertEquals(2, touches.size());
        assertEquals(MotionEvent.ACTION_DOWN, (int) touches.get(0));
        assertEquals(MotionEvent.ACTION_UP, (int) touches.get(1));

        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, pressAt.x, pressAt.y);
        // Held a full second before lifting, so it counts as a long press and not a tap.
        MapTestSupport.advance(1000);
        send(down, MotionEvent.ACTION_UP, pressAt.x, pressAt.y);
        MapTestSupport.advance(400);
        assertEquals(1, longClicks.size());
        assertNear(underPress, longClicks.get(0), 1e-5);
        // Clicks still at 1 after the wait shows the press produced no click as well.
        assertEquals(1, clicks.size());
        // Two more touches, down and up, make four.
        assertEquals(4, touches.size());
    }

    @Test
    public void aTapOnACityCentreIsAPoiClickAndElsewhereAMapClick() {
        final LatLng beijing = new LatLng(39.90403, 116.407525);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(beijing, 12));
        MapTestSupport.idle();
        final List<Poi> pois = new ArrayList<Poi>();
        final List<LatLng> clicks = new ArrayList<LatLng>();
        map.setOnPOIClickListener(new Map.OnPOIClickListener() {
            @Override
            public void onPOIClick(Poi poi) {
                pois.add(poi);
            }
        });
        map.setOnMapClickListener(new Map.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                clicks.add(point);
            }
        });
        Point centre = map.getProjection().toScreenLocation(beijing);
        // Five pixels right of and above the centre still hits the POI, and the POI click takes
        // the place of a map click.
        support.tap(centre.x + 5, centre.y - 5);
        assertEquals(1, pois.size());
        assertEquals("\u5317\u4eac", pois.get(0).name);
        assertNear(beijing, pois.get(0).coordinate, 1e-5);
        assertTrue(clicks.isEmpty());

        // Sixty pixels right misses the POI, so the tap goes to onMapClick.
        support.tap(centre.x + 60, centre.y);
        assertEquals(1, pois.size());
        assertEquals(1, clicks.size());
    }

    @Test
    public void dragMovesTheMapWithTheFinger() {
        Projection projection = map.getProjection();
        LatLng grabbed = projection.fromScreenLocation(new Point(100, 200));
        drag(100, 200, 200, 250);
        // The grabbed point ends under the finger's last position, 100 px right and 50 px down.
        assertAt(new Point(200, 250), projection.toScreenLocation(grabbed));
    }

    @Test
    public void doubleTapZoomsInAboutTheTappedPoint() {
        Projection projection = map.getProjection();
        float zoom = map.getCameraPosition().zoom;
        LatLng tapped = projection.fromScreenLocation(new Point(100, 120));
        doubleTap(100, 120);
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 1e-3);
        // The tapped LatLng stays under the tap, so the zoom pivots on that point and not on the
        // centre.
        assertAt(new Point(100, 120), projection.toScreenLocation(tapped));
    }

    @Test
    public void pinchAndTurnAboutTheFingersMidpointZoomAndRotate() {
        float zoom = map.getCameraPosition().zoom;
        // Fingers 60 px apart spread to 200 px about the same midpoint, (160, 200).
        twoFingers(new float[] { 130, 200, 190, 200 }, new float[] { 60, 200, 260, 200 });
        assertTrue(map.getCameraPosition().zoom > zoom + 0.5f);
        // Fingers 100 px apart about (160, 250) turn to the vector (82, 62), about 37 degrees and
        // about 103 px long, with the same midpoint, so the bearing changes with little zoom.
        twoFingers(new float[] { 110, 250, 210, 250 }, new float[] { 119, 219, 201, 281 });
        // Passes when the bearing is more than 1 degree from 0.
        assertNotEquals(0, map.getCameraPosition().bearing, 1);
    }

    @Test
    public void gesturesSwitchedOffLeaveTheCameraWhereItWas() {
        UiSettings ui = map.getUiSettings();
        ui.setScrollGesturesEnabled(false);
        ui.setZoomGesturesEnabled(false);
        CameraPosition before = map.getCameraPosition();
        drag(100, 200, 200, 250);
        doubleTap(100, 120);
        // The whole CameraPosition is compared, so neither the drag nor the double tap moved the
        // camera.
        assertEquals(before, map.getCameraPosition());
    }

    @Test
    public void zoomButtonsZoomInAndOut() {
        float zoom = map.getCameraPosition().zoom;
        tapOn(control(ZOOM_IN));
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 1e-3);
        tapOn(control(ZOOM_OUT));
        // Two zoom-outs from zoom + 1 end one level below the start.
        tapOn(control(ZOOM_OUT));
        assertEquals(zoom - 1, map.getCameraPosition().zoom, 1e-3);
    }

    @Test
    public void controlsShowHideAndMove() {
        UiSettings ui = map.getUiSettings();
        View[] zoom = { control(ZOOM_IN), control(ZOOM_OUT) };
        View[] scale = { control(SCALE_TEXT), control(SCALE_ICON) };
        ui.setZoomControlsEnabled(false);
        ui.setCompassEnabled(false);
        ui.setScaleControlsEnabled(false);
        for (View v : new View[] { zoom[0], zoom[1], scale[0], scale[1], compass() }) {
            // isShown is false once the view or any ancestor is not visible.
            assertFalse(v.isShown());
        }
        // A hidden zoom button takes no touch: the tap is the map's, and the map refreshes.
        CameraPosition before = map.getCameraPosition();
        tapOn(zoom[0]);
        assertEquals(before, map.getCameraPosition());
        assertFalse(ui.isZoomControlsEnabled());
        assertFalse(ui.isCompassEnabled());
        assertFalse(ui.isScaleControlsEnabled());

        ui.setZoomControlsEnabled(true);
        ui.setCompassEnabled(true);
        ui.setScaleControlsEnabled(true);
        for (View v : new View[] { zoom[0], zoom[1], scale[0], scale[1], compass() }) {
            assertTrue(v.isShown());
        }
        assertTrue(ui.isZoomControlsEnabled());

        View logo = control(LOGO);
        int logoLeft = logo.getLeft();
        ui.setLogoPosition(MapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        int zoomTop = zoom[1].getTop();
        ui.setZoomPosition(MapOptions.ZOOM_POSITION_RIGHT_CENTER);
        // Bounds are read after idling so the moved widgets have been laid out.
        MapTestSupport.idle();
        assertNotEquals(logoLeft, logo.getLeft());
        // At bottom right the logo's right edge meets the map view's width.
        assertEquals(width(), logo.getRight());
        assertEquals(MapOptions.LOGO_POSITION_BOTTOM_RIGHT, ui.getLogoPosition());
        assertNotEquals(zoomTop, zoom[1].getTop());
        // The zoom-out button's centre sits within a pixel of half the view height.
        assertEquals(height() / 2f, (zoom[1].getTop() + zoom[1].getBottom()) / 2f, 1);
        assertEquals(MapOptions.ZOOM_POSITION_RIGHT_CENTER, ui.getZoomPosition());
    }

    @Test
    public void controlsBuiltWithoutAMapAsFromALayoutTakeTapsWithoutIt() {
        // Both constructors a layout could use, with no map attached.
        KMapWidgetView[] views = { new KMapWidgetView(support.activity),
                new KMapWidgetView(support.activity, Robolectric.buildAttributeSet().build()) };
        for (KMapWidgetView v : views) {
            assertTrue(v.isZoomControlEnable());
            for (int id : new int[] { ZOOM_IN, ZOOM_OUT }) {
                long down = SystemClock.uptimeMillis();
                // Down and up go straight to each zoom button; the test passes as long as neither
                // these taps nor the compass click throws.
                v.getViewByType(id).dispatchTouchEvent(MapTestSupport.event(down, MotionEvent.ACTION_DOWN, 1, 1));
                v.getViewByType(id).dispatchTouchEvent(MapTestSupport.event(down, MotionEvent.ACTION_UP, 1, 1));
            }
            v.getViewByType(KMapWidgetView.MAP_WIDGET_COMPASS).performClick();
        }
    }

    @Test
    public void myLocationSwitchedOffHidesItsCircleToo() {
        KMap kMap = support.kMap();
        kMap.setMyLocationEnabled(true);
        kMap.setMyLocationStyle(new MyLocationStyle() {
            @Override
            public BitmapDescriptor getMyLocationIcon() {
                return ShapeOverlayTest.image(10, 10);
            }
        });
        MapTestSupport.idle();
        // The circle drawn with the location icon follows setMyLocationEnabled both on and off.
        assertTrue(ShapeOverlayTest.only(StandInShape.CIRCLE).visible);
        kMap.setMyLocationEnabled(false);
        MapTestSupport.idle();
        assertFalse(ShapeOverlayTest.only(StandInShape.CIRCLE).visible);
    }
}
