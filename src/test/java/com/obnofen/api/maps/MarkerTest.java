/*
 * Adds markers through the public Map and the internal KMap, then reads back what the engine holds
 * through EngineStandIn and ShapeOverlayTest.shapes. The tests check fields, frame timers,
 * removal, clicks, drags and which overlay wins a tap when a circle also lies under it. Changes
 * reach the engine only after MapTestSupport.idle(), so every check follows an idle. Frames switch
 * on their own timer thread, so those tests wait in wall-clock time with Thread.sleep rather than
 * on the looper.
 */
package com.obnofen.api.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.api.maps.model.Circle;
import com.obnofen.api.maps.model.CircleOptions;
import com.obnofen.api.maps.model.LatLng;
import com.obnofen.api.maps.model.Marker;
import com.obnofen.api.maps.model.MarkerOptions;
import com.obnofen.internal.mapcore.EngineStandIn;
import com.obnofen.internal.mapcore.StandInShape;
import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KMarker;
import com.obnofen.internal.maps.model.KMarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 13 and 15: markers reach the engine, change there, leave it, and answer touches. */
@RunWith(RobolectricTestRunner.class)
public class MarkerTest {

    /**
     * Tolerance in degrees for coordinates, about 1.1 m of latitude, and also for angles.
     */
    private static final double EPS = 1e-5;

    private MapTestSupport support;
    private Map map;

    @Before
    public void setUp() {
        support = new MapTestSupport();
        MapTestSupport.idle();
        map = support.map;
    }

    private static StandInShape marker(int index) {
        return ShapeOverlayTest.shapes(StandInShape.MARKER).get(index);
    }

    @Test
    public void addMarkersSetAndRemoveReachTheEngine() throws InterruptedException {
        BitmapDescriptor one = ShapeOverlayTest.image(30, 20);
        List<BitmapDescriptor> frames = new ArrayList<BitmapDescriptor>(Arrays.asList(
                ShapeOverlayTest.image(10, 10), ShapeOverlayTest.image(12, 12), ShapeOverlayTest.image(14, 14)));
        // The first marker cycles three frames every 20 ms. The second has one icon and
        // out-of-range anchors (3, -1), which lets the test check clamping.
        List<Marker> markers = map.addMarkers(Arrays.asList(
                new MarkerOptions().position(new LatLng(39.9, 116.4)).icons(frames).period(20),
                new MarkerOptions().position(new LatLng(39.8, 116.3)).icon(one).title("t").snippet("s")
                        .anchor(3f, -1f).rotateAngle(30).setFlat(true).zIndex(4).visible(false)));
        MapTestSupport.idle();
        assertEquals(2, ShapeOverlayTest.shapes(StandInShape.MARKER).size());

        StandInShape animated = marker(0);
        // Each frame is loaded into the engine as a bitmap of its own, one id per frame.
        assertEquals(3, animated.iconIds.length);
        for (int id : animated.iconIds) {
            assertNotNull(EngineStandIn.bitmap(id));
        }
        // The frames turn on a timer thread every period.
        int first = animated.activeIcon;
        long deadline = System.currentTimeMillis() + 3000;
        // Polls for up to 3 s of real time and idles on each round so that any update posted to
        // the main looper is applied. At a 20 ms period the frame should turn long before the
        // deadline.
        while (marker(0).activeIcon == first && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            MapTestSupport.idle();
        }
        assertTrue(marker(0).activeIcon != first);

        StandInShape still = marker(1);
        assertEquals(39.8, still.latitude, EPS);
        assertEquals(116.3, still.longitude, EPS);
        // The test uses describeContents() as the descriptor's bitmap id in the engine; that
        // bitmap's entry starts with width 30 and height 20.
        assertArrayEquals(new int[] { one.describeContents() }, still.iconIds);
        assertArrayEquals(new int[] { 30, 20, 0 }, EngineStandIn.bitmap(one.describeContents()));
        // Anchors are clamped to the range 0 to 1, so u 3 becomes 1 and v -1 becomes 0.
        assertEquals(1, still.anchorU, 0);
        assertEquals(0, still.anchorV, 0);
        // The engine stores the rotation as 360 minus the given angle, so 30 is held as 330, and
        // the 90 set below is held as 270.
        assertEquals(330, still.rotate, EPS);
        assertTrue(still.flat);
        assertEquals(4, still.zIndex, 0);
        assertFalse(still.visible);

        Marker m = markers.get(1);
        BitmapDescriptor other = ShapeOverlayTest.image(8, 9);
        m.setPosition(new LatLng(30, 110));
        m.setIcon(other);
        m.setAnchor(0.2f, 0.3f);
        m.setRotateAngle(90);
        m.setFlat(false);
        m.setZIndex(7);
        m.setVisible(true);
        MapTestSupport.idle();
        still = marker(1);
        assertEquals(30, still.latitude, EPS);
        assertEquals(110, still.longitude, EPS);
        assertArrayEquals(new int[] { other.describeContents() }, still.iconIds);
        assertEquals(0.2, still.anchorU, EPS);
        assertEquals(270, still.rotate, EPS);
        assertFalse(still.flat);
        assertEquals(7, still.zIndex, 0);
        assertTrue(still.visible);

        markers.get(0).remove();
        MapTestSupport.idle();
        assertEquals(1, ShapeOverlayTest.shapes(StandInShape.MARKER).size());
        // With the first marker removed, index 0 now holds the edited marker at latitude 30.
        assertEquals(30, marker(0).latitude, EPS);
    }

    @Test
    public void tapClicksAMarkerAndAHeldDragMovesIt() throws InterruptedException {
        Marker m = map.addMarker(new MarkerOptions().position(new LatLng(39.9, 116.4))
                .icon(ShapeOverlayTest.image(40, 40)).draggable(true));
        MapTestSupport.idle();
        final List<String> events = new ArrayList<String>();
        final List<Marker> reported = new ArrayList<Marker>();
        map.setOnMarkerClickListener(new Map.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) { events.add("click"); reported.add(marker); return true; }
        });
        map.setOnMarkerDragListener(new Map.OnMarkerDragListener() {
            public void onMarkerDragStart(Marker marker) { events.add("start"); reported.add(marker); }
            public void onMarkerDrag(Marker marker) { events.add("drag"); }
            public void onMarkerDragEnd(Marker marker) { events.add("end"); }
        });
        // This is the screen point of the anchor. With the default bottom-centre anchor, a 40x40
        // icon spans p.y - 40 to p.y, so p.y - 20 hits its middle.
        Point p = map.getProjection().toScreenLocation(m.getPosition());
        // The icon stands above its bottom-centre anchor.
        support.tap(p.x, p.y - 20);
        assertEquals(Arrays.asList("click"), events);

        events.clear();
        // Holding past the long press and then moving 60 px right must give start, drag and end,
        // with no click.
        ShapeOverlayTest.holdAndDrag(support, new Point(p.x, p.y - 20), 60, 0);
        assertEquals(Arrays.asList("start", "drag", "end"), events);
        // The click and the drag start are both given the same Marker that addMarker returned.
        assertEquals(Arrays.asList(m, m), reported);
        LatLng released = map.getProjection().fromScreenLocation(new Point(p.x + 60, p.y - 20));
        // The public Marker holds the new longitude before any idle. The engine copy is checked
        // after idle() in both coordinates, so the marker ends at the release point on the icon's
        // middle row, not 20 px below it.
        assertEquals(released.longitude, m.getPosition().longitude, EPS);
        MapTestSupport.idle();
        assertEquals(released.longitude, marker(0).longitude, EPS);
        assertEquals(released.latitude, marker(0).latitude, EPS);
    }

    @Test
    public void whenAMarkerAndAShapeAreBothHitTheHigherZIndexTakesTheTap() {
        LatLng at = new LatLng(39.9, 116.4);
        // Both overlays sit on one point: a 40x40 icon centred there at z 5, and a circle of
        // radius 2000 at z 1, so a single tap hits both.
        map.addMarker(new MarkerOptions().position(at).icon(ShapeOverlayTest.image(40, 40)).anchor(0.5f, 0.5f).zIndex(5));
        Circle circle = map.addCircle(new CircleOptions().center(at).radius(2000).zIndex(1));
        MapTestSupport.idle();
        final List<String> events = new ArrayList<String>();
        map.setOnMarkerClickListener(new Map.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) { events.add("marker"); return true; }
        });
        map.setOnCircleClickListener(new Map.OnCircleClickListener() {
            public void onCircleClick(Circle c, LatLng l) { events.add("circle"); }
        });
        Point p = map.getProjection().toScreenLocation(at);
        support.tap(p.x, p.y);
        circle.setZIndex(9);
        support.tap(p.x, p.y);
        // The first tap goes to the marker, since 5 is above 1. Once the circle rises to 9, the
        // same tap goes to the circle. Each tap fires only one listener.
        assertEquals(Arrays.asList("marker", "circle"), events);
    }

    @Test
    public void anEmptyIconClonesEmptyAndEqualsNoFullOne() {
        BitmapDescriptor full = ShapeOverlayTest.image(10, 10);
        BitmapDescriptor empty = ShapeOverlayTest.image(10, 10);
        // recycle() empties the descriptor. Its clone then has no bitmap, and it no longer equals
        // a full descriptor of the same 10x10 size.
        empty.recycle();
        assertNull(empty.clone().getBitmap());
        assertFalse(full.equals(empty));
    }

    private static List<BitmapDescriptor> frames() {
        return Arrays.asList(ShapeOverlayTest.image(10, 10), ShapeOverlayTest.image(12, 12), ShapeOverlayTest.image(14, 14));
    }

    @Test
    public void newIconsStartAtTheFirstFrameAndAnEditedIconListIsKept() throws InterruptedException {
        // The 100000 ms period keeps the timer from turning a second time while the test runs.
        KMarker k = support.kMap().addMarker(new KMarkerOptions().position(new KLatLng(39.9, 116.4)).period(100000).icons(frames()));
        // the frame timer turns to frame 1 at once, then not for a long while
        long deadline = System.currentTimeMillis() + 3000;
        // Waits up to 3 s of real time for the timer thread to move the KMarker to frame 1.
        while (k.getBitmapIndex() != 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Swapping in a single icon must put the engine back at frame 0, not leave it at the frame
        // the timer had reached.
        k.setIcon(ShapeOverlayTest.image(8, 8));
        MapTestSupport.idle();
        assertEquals(0, marker(0).activeIcon);

        // The list that getIcons() returns is edited in place and handed back. The engine must end
        // with two ids: the icon just set plus the added one.
        List<BitmapDescriptor> icons = k.getIcons();
        icons.add(ShapeOverlayTest.image(9, 9));
        k.setIcons(icons);
        MapTestSupport.idle();
        assertEquals(2, marker(0).iconIds.length);
    }

    @Test
    public void aMarkerRemovedWhileItDropsLeavesTheEngine() {
        Marker m = map.addMarker(new MarkerOptions().position(new LatLng(39.9, 116.4))
                .icon(ShapeOverlayTest.image(20, 20)).setAnimatesDrop(true));
        // The marker is removed before any idle, while its drop animation has only been requested.
        // After idling, no marker may remain in the engine.
        m.remove();
        MapTestSupport.idle();
        assertEquals(0, ShapeOverlayTest.shapes(StandInShape.MARKER).size());
    }

    @Test
    public void batchAddedMarkersAreDrawnAndClearStopsTheirFrames() throws InterruptedException {
        ArrayList<KMarkerOptions> options = new ArrayList<KMarkerOptions>();
        options.add(new KMarkerOptions().position(new KLatLng(39.9, 116.4)).period(20).icons(frames()));
        // Adds through the internal batch call. The later setPosition shows that the batch-added
        // marker is still tied to its engine shape.
        KMarker added = support.kMap().addMarkers(options, false).get(0);
        MapTestSupport.idle();
        assertEquals(1, ShapeOverlayTest.shapes(StandInShape.MARKER).size());
        added.setPosition(new KLatLng(30, 110));
        MapTestSupport.idle();
        assertEquals(30, marker(0).latitude, EPS);

        // the open window's view goes with the rest, and the camera still moves
        added.showInfoWindow();
        support.kMap().clear();
        map.animateCamera(CameraUpdateFactory.zoomIn());
        Set<Integer> seen = new HashSet<Integer>();
        // Ten reads 30 ms apart span 300 ms, about fifteen 20 ms periods. Seeing a single value
        // therefore means clear() stopped the frame timer.
        for (int i = 0; i < 10; i++) {
            seen.add(added.getBitmapIndex());
            Thread.sleep(30);
        }
        assertEquals(1, seen.size());
    }
}
