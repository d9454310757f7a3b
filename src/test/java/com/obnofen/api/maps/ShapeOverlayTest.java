/*
 * Adds each kind of overlay through the public Map, and some through the internal KMap, then idles
 * the main looper. It reads back what the engine holds through EngineStandIn: points, widths,
 * colours, z order, visibility, bitmaps and bounds, first as added, then after setters, then after
 * removal. A second group places one of each clickable shape around a fixed screen point and
 * checks taps and held drags on them. MarkerTest also uses the static helpers image(), shapes(),
 * only() and holdAndDrag(), so changing them affects both classes.
 */
package com.obnofen.api.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obnofen.api.maps.model.Arc;
import com.obnofen.api.maps.model.ArcOptions;
import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.api.maps.model.BitmapDescriptorFactory;
import com.obnofen.api.maps.model.Circle;
import com.obnofen.api.maps.model.CircleOptions;
import com.obnofen.api.maps.model.GroundOverlay;
import com.obnofen.api.maps.model.GroundOverlayOptions;
import com.obnofen.api.maps.model.LatLng;
import com.obnofen.api.maps.model.LatLngBounds;
import com.obnofen.api.maps.model.Marker;
import com.obnofen.api.maps.model.MarkerOptions;
import com.obnofen.api.maps.model.NavigateArrow;
import com.obnofen.api.maps.model.NavigateArrowOptions;
import com.obnofen.api.maps.model.Polygon;
import com.obnofen.api.maps.model.PolygonOptions;
import com.obnofen.api.maps.model.Polyline;
import com.obnofen.api.maps.model.PolylineOptions;
import com.obnofen.internal.mapcore.EngineStandIn;
import com.obnofen.internal.mapcore.StandInShape;
import com.obnofen.internal.maps.KMap;
import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KNavigateArrow;
import com.obnofen.internal.maps.model.KNavigateArrowOptions;
import com.obnofen.internal.maps.model.KPolygon;
import com.obnofen.internal.maps.model.KPolygonOptions;
import com.obnofen.internal.maps.model.KPolyline;
import com.obnofen.internal.maps.model.KPolylineOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 16 to 20 and 26: shapes reach the engine, change there, leave it, and answer touches. */
@RunWith(RobolectricTestRunner.class)
public class ShapeOverlayTest {

    /**
     * Tolerance in degrees, about 1.1 m of latitude.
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

    /**
     * Creates a blank ARGB_8888 bitmap. Only its size matters, since the engine's entry for a
     * bitmap starts with its width and height.
     */
    static BitmapDescriptor image(int w, int h) {
        return BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    /** The engine's shapes of one type, in the order they were added. */
    static List<StandInShape> shapes(int type) {
        List<StandInShape> out = new ArrayList<StandInShape>();
        // Skips ids whose shape() is null, so only shapes that still exist and have the given type
        // are listed.
        for (int id : EngineStandIn.shapeIds()) {
            StandInShape s = EngineStandIn.shape(id);
            if (s != null && s.type == type) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * Fails the test unless exactly one shape of the type is present. After setters, this also
     * shows they updated the existing shape instead of adding another.
     */
    static StandInShape only(int type) {
        List<StandInShape> all = shapes(type);
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * latLon is an engine point, with the latitude at index 0 and the longitude at index 1.
     */
    static void assertPoint(double lat, double lon, double[] latLon) {
        assertEquals(lat, latLon[0], EPS);
        assertEquals(lon, latLon[1], EPS);
    }

    /**
     * Presses at from, holds past the 500 ms long press (KInfoOverlayView measures it with the
     * wall clock), moves half way and releases at from + (dx, dy).
     */
    static void holdAndDrag(MapTestSupport support, Point from, int dx, int dy) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        support.mapView.dispatchTouchEvent(MapTestSupport.event(down, MotionEvent.ACTION_DOWN, from.x, from.y));
        // Uses Thread.sleep rather than advance(), because advance() moves only the looper clock.
        // 550 ms clears the threshold by 50 ms.
        Thread.sleep(550);
        // Uses integer halves: a 60 px move passes through 30 px, and a 20 px move through 10 px.
        support.mapView.dispatchTouchEvent(MapTestSupport.event(down, MotionEvent.ACTION_MOVE, from.x + dx / 2, from.y + dy / 2));
        // advance() between the move and the release gives the up event a later event time than
        // the move.
        MapTestSupport.advance(20);
        support.mapView.dispatchTouchEvent(MapTestSupport.event(down, MotionEvent.ACTION_UP, from.x + dx, from.y + dy));
        MapTestSupport.advance(400);
    }

    /**
     * Maps a screen pixel to a LatLng with the current projection. These tests never move the
     * camera, so a pixel gives the same LatLng throughout a test.
     */
    private LatLng at(int x, int y) {
        return map.getProjection().fromScreenLocation(new Point(x, y));
    }

    @Test
    public void polylineAndPolygonReachTheEngineChangeAndLeave() {
        BitmapDescriptor texture = image(8, 8);
        // Adds a dotted, textured red polyline 8 wide at z 2. Its texture is loaded into the
        // engine as a bitmap, and the shape keeps that bitmap's id.
        Polyline line = map.addPolyline(new PolylineOptions().add(new LatLng(39.9, 116.3), new LatLng(39.95, 116.5))
                .width(8).color(0xFFFF0000).setDottedLine(true).setCustomTexture(texture).setUseTexture(true).zIndex(2));
        // The repeated vertex is dropped on the way to the engine.
        Polygon polygon = map.addPolygon(new PolygonOptions().add(new LatLng(39.8, 116.3), new LatLng(39.8, 116.3),
                new LatLng(39.8, 116.5), new LatLng(40.0, 116.4)).strokeWidth(3).strokeColor(0xFF00FF00).fillColor(0x800000FF));
        MapTestSupport.idle();

        StandInShape l = only(StandInShape.POLYLINE);
        assertEquals(2, l.points.size());
        assertPoint(39.95, 116.5, l.points.get(1));
        assertEquals(8, l.width, 0);
        assertEquals(0xFFFF0000, l.strokeColor);
        assertTrue(l.dotted && l.useTexture);
        // The test uses describeContents() as the descriptor's bitmap id in the engine.
        assertEquals(texture.describeContents(), l.textureId);
        assertNotNull(EngineStandIn.bitmap(texture.describeContents()));
        assertEquals(2, l.zIndex, 0);
        StandInShape p = only(StandInShape.POLYGON);
        assertEquals(3, p.points.size());
        assertEquals(3, p.width, 0);
        assertEquals(0xFF00FF00, p.strokeColor);
        assertEquals(0x800000FF, p.fillColor);
        // contains() tests the polygon's area. (39.85, 116.4) lies inside the triangle (39.8,
        // 116.3), (39.8, 116.5), (40.0, 116.4), while 39.7 is south of its base.
        assertTrue(polygon.contains(new LatLng(39.85, 116.4)));
        assertFalse(polygon.contains(new LatLng(39.7, 116.4)));

        line.setPoints(Arrays.asList(new LatLng(30, 110), new LatLng(31, 111), new LatLng(32, 110)));
        line.setWidth(12);
        line.setColor(0xFF00FF00);
        line.setVisible(false);
        polygon.setFillColor(0xFF000000);
        polygon.setStrokeWidth(9);
        polygon.setZIndex(6);
        // One idle applies all seven changes. only() still finding exactly one of each shows the
        // setters edited the existing shapes.
        MapTestSupport.idle();
        l = only(StandInShape.POLYLINE);
        assertEquals(3, l.points.size());
        assertPoint(31, 111, l.points.get(1));
        assertEquals(12, l.width, 0);
        assertEquals(0xFF00FF00, l.strokeColor);
        // Hiding keeps the shape in the engine with visible false; it does not remove it.
        assertFalse(l.visible);
        p = only(StandInShape.POLYGON);
        assertEquals(0xFF000000, p.fillColor);
        assertEquals(9, p.width, 0);
        assertEquals(6, p.zIndex, 0);

        line.remove();
        polygon.remove();
        MapTestSupport.idle();
        // Removing both shapes leaves no shape id in the engine at all.
        assertTrue(EngineStandIn.shapeIds().isEmpty());
    }

    @Test
    public void circleAndArcReachTheEngineChangeAndLeave() {
        Circle circle = map.addCircle(new CircleOptions().center(new LatLng(39.9, 116.4)).radius(1000)
                .strokeWidth(2).strokeColor(0xFF112233).fillColor(0x44556677));
        Arc arc = map.addArc(new ArcOptions().point(new LatLng(39.9, 116.3), new LatLng(39.95, 116.4), new LatLng(39.9, 116.5))
                .strokeWidth(5).strokeColor(0xFF0000FF));
        MapTestSupport.idle();

        StandInShape c = only(StandInShape.CIRCLE);
        assertEquals(39.9, c.latitude, EPS);
        assertEquals(1000, c.radius, 0);
        assertEquals(0xFF112233, c.strokeColor);
        assertEquals(0x44556677, c.fillColor);
        StandInShape a = only(StandInShape.ARC);
        assertEquals(3, a.points.size());
        assertPoint(39.95, 116.4, a.points.get(1));
        assertEquals(0xFF0000FF, a.strokeColor);
        // Worked example: 0.005 degrees of latitude is about 556 m, inside radius 1000; 0.02
        // degrees is about 2224 m, outside it.
        assertTrue(circle.contains(new LatLng(39.905, 116.4)));
        assertFalse(circle.contains(new LatLng(39.92, 116.4)));

        circle.setCenter(new LatLng(39.0, 116.0));
        circle.setRadius(3000);
        circle.setFillColor(0xFF010203);
        arc.setStrokeWidth(7);
        arc.setStrokeColor(0xFFFFFFFF);
        arc.setVisible(false);
        MapTestSupport.idle();
        c = only(StandInShape.CIRCLE);
        assertEquals(39.0, c.latitude, EPS);
        assertEquals(3000, c.radius, 0);
        assertEquals(0xFF010203, c.fillColor);
        // After the move to 39.0 with radius 3000, a point 0.02 degrees north (about 2224 m) is
        // inside.
        assertTrue(circle.contains(new LatLng(39.02, 116.0)));
        a = only(StandInShape.ARC);
        // setStrokeWidth(7) shows up in the engine's width field, the same field that polylines
        // and polygons fill.
        assertEquals(7, a.width, 0);
        assertEquals(0xFFFFFFFF, a.strokeColor);
        assertFalse(a.visible);

        circle.remove();
        arc.remove();
        MapTestSupport.idle();
        assertTrue(EngineStandIn.shapeIds().isEmpty());
    }

    @Test
    public void groundOverlayTakesBoundsImageAndTransparency() {
        BitmapDescriptor first = image(20, 30);
        GroundOverlay ground = map.addGroundOverlay(new GroundOverlayOptions()
                .bounds(new LatLngBounds(new LatLng(40.0, 116.5), new LatLng(39.8, 116.3))).image(first).transparency(0.3f));
        MapTestSupport.idle();
        StandInShape g = only(StandInShape.GROUND);
        // The engine array holds the lower latitude and longitude first, then the higher ones.
        // Corners (40.0, 116.5) and (39.8, 116.3) become {39.8, 116.3, 40.0, 116.5}.
        assertArrayEquals(new double[] { 39.8, 116.3, 40.0, 116.5 }, g.bounds, EPS);
        assertEquals(first.describeContents(), g.bitmapId);
        // The bitmap entry holds width 20 and height 30 first. The test expects 1 in the third
        // slot here, where a marker icon gives 0.
        assertArrayEquals(new int[] { 20, 30, 1 }, EngineStandIn.bitmap(first.describeContents()));
        assertEquals(0.3, g.transparency, EPS);

        BitmapDescriptor second = image(10, 10);
        ground.setImage(second);
        ground.setTransparency(0.7f);
        ground.setBounds(new LatLngBounds(new LatLng(31, 111), new LatLng(30, 110)));
        MapTestSupport.idle();
        g = only(StandInShape.GROUND);
        assertArrayEquals(new double[] { 30, 110, 31, 111 }, g.bounds, EPS);
        assertEquals(second.describeContents(), g.bitmapId);
        // Replacing the image drops the first bitmap from the engine and loads the second.
        assertNull(EngineStandIn.bitmap(first.describeContents()));
        assertNotNull(EngineStandIn.bitmap(second.describeContents()));
        assertEquals(0.7, g.transparency, EPS);

        ground.remove();
        MapTestSupport.idle();
        assertTrue(EngineStandIn.shapeIds().isEmpty());
    }

    @Test
    public void navigateArrowTakesPointsWidthAndColour() {
        NavigateArrow arrow = map.addNavigateArrow(new NavigateArrowOptions()
                .add(new LatLng(39.9, 116.3), new LatLng(39.95, 116.5)).width(10).color(0xFFABCDEF));
        MapTestSupport.idle();
        StandInShape a = only(StandInShape.ARROW);
        assertEquals(2, a.points.size());
        assertPoint(39.9, 116.3, a.points.get(0));
        assertEquals(10, a.width, 0);
        assertEquals(0xFFABCDEF, a.strokeColor);

        arrow.setPoints(Arrays.asList(new LatLng(30, 110), new LatLng(31, 111), new LatLng(32, 112)));
        arrow.setWidth(3);
        arrow.setColor(0xFF111111);
        MapTestSupport.idle();
        a = only(StandInShape.ARROW);
        assertEquals(3, a.points.size());
        assertEquals(3, a.width, 0);
        assertEquals(0xFF111111, a.strokeColor);
        // setColor() sets both the stroke colour and the fill colour of the arrow.
        assertEquals(0xFF111111, a.fillColor);

        arrow.remove();
        MapTestSupport.idle();
        assertTrue(EngineStandIn.shapeIds().isEmpty());
    }

    /** One of each clickable shape, each around its own screen point. */
    private Object[] addShapes(boolean draggable) {
        // Each shape surrounds its SHAPE_POINTS entry. The line runs from x 20 to x 300 at y 50,
        // passing (160, 50). The square spans 20 to 100 across and 120 to 180 down, around (60,
        // 150). The circle is centred on (250, 150).
        Polyline line = map.addPolyline(new PolylineOptions().add(at(20, 50), at(300, 50)).width(6).draggable(draggable));
        Polygon polygon = map.addPolygon(new PolygonOptions().add(at(20, 120), at(100, 120), at(100, 180), at(20, 180))
                .draggable(draggable));
        Circle circle = map.addCircle(new CircleOptions().center(at(250, 150)).radius(3000).draggable(draggable));
        // The arc passes through (160, 260), its middle point. The ground overlay spans x 120 to
        // 200 and y 350 to 400, which holds (160, 380). Screen y grows downward, so at(200, 350)
        // is the higher-latitude corner.
        Arc arc = map.addArc(new ArcOptions().point(at(40, 300), at(160, 260), at(280, 300)).strokeWidth(6).draggable(draggable));
        GroundOverlay ground = map.addGroundOverlay(new GroundOverlayOptions()
                .bounds(new LatLngBounds(at(200, 350), at(120, 400))).image(image(10, 10)).draggable(draggable));
        MapTestSupport.idle();
        // Returned in the same order as SHAPE_POINTS and as the index numbers 0 to 4 that the drag
        // test's listeners report.
        return new Object[] { line, polygon, circle, arc, ground };
    }

    private static final Point[] SHAPE_POINTS = { new Point(160, 50), new Point(60, 150), new Point(250, 150),
            new Point(160, 260), new Point(160, 380) };

    @Test
    public void tapOnAShapeCallsItsClickListenerWithThePoint() {
        Object[] added = addShapes(false);
        final List<Object> hit = new ArrayList<Object>();
        final List<LatLng> where = new ArrayList<LatLng>();
        map.setOnPolylineClickListener(new Map.OnPolylineClickListener() {
            public void onPolylineClick(Polyline o, LatLng l) { hit.add(o); where.add(l); }
        });
        map.setOnPolygonClickListener(new Map.OnPolygonClickListener() {
            public void onPolygonClick(Polygon o, LatLng l) { hit.add(o); where.add(l); }
        });
        map.setOnCircleClickListener(new Map.OnCircleClickListener() {
            public void onCircleClick(Circle o, LatLng l) { hit.add(o); where.add(l); }
        });
        map.setOnArcClickListener(new Map.OnArcClickListener() {
            public void onArcClick(Arc o, LatLng l) { hit.add(o); where.add(l); }
        });
        map.setOnGroundOverlayClickListener(new Map.OnGroundOverlayClickListener() {
            public void onGroundOverlayClick(GroundOverlay o, LatLng l) { hit.add(o); where.add(l); }
        });
        for (Point p : SHAPE_POINTS) {
            support.tap(p.x, p.y);
        }
        // Each tap reaches only the shape around its point, in order, and no other listener fires.
        assertEquals(Arrays.asList(added), hit);
        for (int i = 0; i < SHAPE_POINTS.length; i++) {
            // The LatLng given to the listener is the position of the tapped pixel itself, not a
            // point of the shape.
            LatLng expected = at(SHAPE_POINTS[i].x, SHAPE_POINTS[i].y);
            assertEquals(expected.latitude, where.get(i).latitude, EPS);
            assertEquals(expected.longitude, where.get(i).longitude, EPS);
        }
    }

    @Test
    public void heldDragOnADraggableShapeReportsStartDragEndAndMovesIt() throws InterruptedException {
        Object[] added = addShapes(true);
        final List<String> events = new ArrayList<String>();
        map.setOnPolylineDragListener(new Map.OnPolylineDragListener() {
            public void onPolylineDragStart(Polyline o, LatLng l) { events.add("start 0"); }
            public void onPolylineDrag(Polyline o, LatLng l) { events.add("drag 0"); }
            public void onPolylineDragEnd(Polyline o, LatLng l) { events.add("end 0"); }
        });
        map.setOnPolygonDragListener(new Map.OnPolygonDragListener() {
            public void onPolygonDragStart(Polygon o, LatLng l) { events.add("start 1"); }
            public void onPolygonDrag(Polygon o, LatLng l) { events.add("drag 1"); }
            public void onPolygonDragEnd(Polygon o, LatLng l) { events.add("end 1"); }
        });
        map.setOnCircleDragListener(new Map.OnCircleDragListener() {
            public void onCircleDragStart(Circle o, LatLng l) { events.add("start 2"); }
            public void onCircleDrag(Circle o, LatLng l) { events.add("drag 2"); }
            public void onCircleDragEnd(Circle o, LatLng l) { events.add("end 2"); }
        });
        map.setOnArcDragListener(new Map.OnArcDragListener() {
            public void onArcDragStart(Arc o, LatLng l) { events.add("start 3"); }
            public void onArcDrag(Arc o, LatLng l) { events.add("drag 3"); }
            public void onArcDragEnd(Arc o, LatLng l) { events.add("end 3"); }
        });
        map.setOnGroundOverlayDragListener(new Map.OnGroundOverlayDragListener() {
            public void onGroundOverlayDragStart(GroundOverlay o, LatLng l) { events.add("start 4"); }
            public void onGroundOverlayDrag(GroundOverlay o, LatLng l) { events.add("drag 4"); }
            public void onGroundOverlayDragEnd(GroundOverlay o, LatLng l) { events.add("end 4"); }
        });
        for (int i = 0; i < SHAPE_POINTS.length; i++) {
            events.clear();
            holdAndDrag(support, SHAPE_POINTS[i], 0, 20);
            // Each shape is held and dragged 20 px down. Shapes report drag twice between start
            // and end, whereas the marker drag in MarkerTest reports it once.
            assertEquals(Arrays.asList("start " + i, "drag " + i, "drag " + i, "end " + i), events);
        }
        // Applies the queued moves to the engine before the positions are read.
        MapTestSupport.idle();

        // Each shape moved by the latitude between its press and release points, 20 px apart.
        double[] moved = new double[SHAPE_POINTS.length];
        for (int i = 0; i < moved.length; i++) {
            // The value is negative for a downward drag, since latitude falls as screen y grows;
            // the bounds check below relies on this.
            moved[i] = at(SHAPE_POINTS[i].x, SHAPE_POINTS[i].y + 20).latitude - at(SHAPE_POINTS[i].x, SHAPE_POINTS[i].y).latitude;
        }
        // Every kind moves as a whole. The polyline's first vertex, the polygon's first corner,
        // the circle's centre, the arc's middle point and the ground overlay's higher-latitude
        // edge all shift by the same latitude as their drag.
        assertEquals(at(20, 50).latitude + moved[0], only(StandInShape.POLYLINE).points.get(0)[0], EPS);
        assertEquals(at(20, 120).latitude + moved[1], only(StandInShape.POLYGON).points.get(0)[0], EPS);
        assertEquals(at(250, 150).latitude + moved[2], only(StandInShape.CIRCLE).latitude, EPS);
        assertEquals(at(160, 260).latitude + moved[3], only(StandInShape.ARC).points.get(1)[0], EPS);
        assertEquals(at(200, 350).latitude + moved[4], only(StandInShape.GROUND).bounds[2], EPS);
        // The public Circle's centre follows the drag as well and matches the engine.
        assertEquals(only(StandInShape.CIRCLE).latitude, ((Circle) added[2]).getCenter().latitude, EPS);
    }

    @Test
    public void clearTakesEveryOverlayOutOfTheEngine() {
        addShapes(false);
        // A navigate arrow and a titled marker are added on top of the five shapes, so that
        // clear() is shown to reach every kind.
        map.addNavigateArrow(new NavigateArrowOptions().add(at(20, 20), at(60, 60)));
        Marker marker = map.addMarker(new MarkerOptions().position(at(160, 200)).title("t"));
        MapTestSupport.idle();
        // The open info window is drawn as a second MARKER shape, so two are counted after the 400
        // ms advance.
        marker.showInfoWindow();
        MapTestSupport.advance(400);
        assertEquals(2, shapes(StandInShape.MARKER).size());

        map.clear();
        MapTestSupport.idle();
        assertTrue(EngineStandIn.shapeIds().isEmpty());
        // A marker taken away by clear() reports a null position.
        assertNull(marker.getPosition());

        // A window opened after the clear is drawn again.
        Marker next = map.addMarker(new MarkerOptions().position(at(160, 200)).title("t"));
        MapTestSupport.idle();
        next.showInfoWindow();
        MapTestSupport.advance(400);
        assertEquals(2, shapes(StandInShape.MARKER).size());
        // Index 1 is the window, which is added after its marker, and it must be visible.
        assertTrue(shapes(StandInShape.MARKER).get(1).visible);
    }

    @Test
    public void aShapesOwnPointListGivenBackKeepsItsPoints() {
        KMap kMap = support.kMap();
        // Works on the internal KMap, whose shapes hand out their point lists through getPoints().
        KLatLng a = new KLatLng(39.8, 116.3), b = new KLatLng(39.8, 116.5), c = new KLatLng(40.0, 116.4);
        KPolygon polygon = kMap.addPolygon(new KPolygonOptions().add(a, b));
        KPolyline line = kMap.addPolyline(new KPolylineOptions().add(a, b));
        KNavigateArrow arrow = kMap.addNavigateArrow(new KNavigateArrowOptions().add(a, b));
        MapTestSupport.idle();
        // getPoints() returns the shape's own list. Adding to it and passing it back to
        // setPoints() must leave the engine with all three points.
        polygon.getPoints().add(c);
        polygon.setPoints(polygon.getPoints());
        // A polyline given back its own unedited list keeps its two points.
        line.setPoints(line.getPoints());
        arrow.getPoints().add(c);
        arrow.setPoints(arrow.getPoints());
        MapTestSupport.idle();
        assertEquals(3, only(StandInShape.POLYGON).points.size());
        assertEquals(2, only(StandInShape.POLYLINE).points.size());
        assertEquals(3, only(StandInShape.ARROW).points.size());
    }
}
