/*
 * Robolectric tests of the map camera, driven through MapTestSupport, which builds a map view and
 * advances its clock. They cover every factory update applied by moveCamera and animateCamera,
 * cancelling with stopAnimation, what the camera-change listener hears, the zoom limits and metres
 * per pixel. The later tests pin the rules underneath: requests made during an animation are
 * merged and applied after it, and an update that changes nothing finishes at once. They also
 * require bearing to turn the short way, and cameras set while paused or before the first resume
 * to be kept. Every test starts from the default camera: Beijing at zoom 10 with no tilt or
 * bearing.
 */
package com.obnofen.api.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.obnofen.api.maps.model.CameraPosition;
import com.obnofen.api.maps.model.LatLng;
import com.obnofen.api.maps.model.LatLngBounds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Jobs 3, 4 and 6: moving and animating the camera, hearing it change, zoom limits and scale. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Also the default camera target, so tests that only change zoom, tilt or bearing expect
     * Beijing back as the target.
     */
    private static final LatLng BEIJING = new LatLng(39.90403, 116.407525);
    private static final LatLng SHANGHAI = new LatLng(31.23039, 121.473702);
    /**
     * The first corner is the north-east one and the second the south-west; the box spans 1.7° of
     * latitude and 2.4° of longitude.
     */
    private static final LatLngBounds YANGTZE_DELTA = new LatLngBounds(new LatLng(32.4, 122.0),
            new LatLng(30.7, 119.6));
    /** The engine keeps coordinates as degrees × 1024 × 3600, truncated. */
    private static final double DEGREES = 1e-6;
    /**
     * Tolerance in zoom levels, reused for tilt and bearing in degrees.
     */
    private static final float LEVELS = 1e-4f;

    private MapTestSupport support;
    private Map map;

    /** Counts what a CancelableCallback hears. */
    static final class Callback implements Map.CancelableCallback {
        int finished;
        int cancelled;

        @Override
        public void onFinish() {
            finished++;
        }

        @Override
        public void onCancel() {
            cancelled++;
        }
    }

    /** Keeps what an OnCameraChangeListener hears. */
    static class Listener implements Map.OnCameraChangeListener {
        final List<CameraPosition> changes = new ArrayList<CameraPosition>();
        final List<CameraPosition> finishes = new ArrayList<CameraPosition>();

        @Override
        public void onCameraChange(CameraPosition position) {
            changes.add(position);
        }

        @Override
        public void onCameraChangeFinish(CameraPosition position) {
            finishes.add(position);
        }
    }

    @Before
    public void setUp() {
        support = new MapTestSupport();
        map = support.map;
        MapTestSupport.idle();
    }

    @After
    public void tearDown() {
        support.destroy();
    }

    /**
     * Compares field by field, with DEGREES for the target and LEVELS for the rest; bearing is
     * compared raw, so 0 and 360 would not match.
     */
    static void assertCamera(CameraPosition expected, CameraPosition actual) {
        String message = "expected " + expected + " but was " + actual;
        assertEquals(message, expected.target.latitude, actual.target.latitude, DEGREES);
        assertEquals(message, expected.target.longitude, actual.target.longitude, DEGREES);
        assertEquals(message, expected.zoom, actual.zoom, LEVELS);
        assertEquals(message, expected.tilt, actual.tilt, LEVELS);
        assertEquals(message, expected.bearing, actual.bearing, LEVELS);
    }

    static CameraPosition camera(LatLng target, float zoom, float tilt, float bearing) {
        return new CameraPosition(target, zoom, tilt, bearing);
    }

    /** A camera update, built from the camera it meets, and the camera it must leave. */
    static final class Step {
        /**
         * A Supplier, so each test builds a fresh CameraUpdate when it runs the step instead of
         * sharing one instance between tests.
         */
        final Supplier<CameraUpdate> update;
        final CameraPosition after;

        Step(Supplier<CameraUpdate> update, CameraPosition after) {
            this.update = update;
            this.after = after;
        }
    }

    /** One step per factory method but newLatLngBounds, starting from the default camera. */
    private static List<Step> steps() {
        // Each expected camera assumes all earlier steps have run in order: zoomIn after
        // zoomTo(12) gives 13, and newLatLngZoom keeps the tilt 30 and bearing 90 set before it.
        List<Step> steps = new ArrayList<Step>();
        steps.add(new Step(() -> CameraUpdateFactory.changeLatLng(SHANGHAI), camera(SHANGHAI, 10, 0, 0)));
        steps.add(new Step(() -> CameraUpdateFactory.zoomTo(12), camera(SHANGHAI, 12, 0, 0)));
        steps.add(new Step(CameraUpdateFactory::zoomIn, camera(SHANGHAI, 13, 0, 0)));
        steps.add(new Step(CameraUpdateFactory::zoomOut, camera(SHANGHAI, 12, 0, 0)));
        steps.add(new Step(() -> CameraUpdateFactory.changeTilt(30), camera(SHANGHAI, 12, 30, 0)));
        steps.add(new Step(() -> CameraUpdateFactory.changeBearing(90), camera(SHANGHAI, 12, 30, 90)));
        steps.add(new Step(() -> CameraUpdateFactory.newLatLngZoom(BEIJING, 15), camera(BEIJING, 15, 30, 90)));
        steps.add(new Step(() -> CameraUpdateFactory.newCameraPosition(camera(SHANGHAI, 11, 0, 0)),
                camera(SHANGHAI, 11, 0, 0)));
        return steps;
    }

    /** The box's corners land inside the view, within the padding, after the update. */
    private void assertBoundsShown(LatLngBounds bounds, int padding) {
        Point ne = map.getProjection().toScreenLocation(bounds.northeast);
        Point sw = map.getProjection().toScreenLocation(bounds.southwest);
        int width = support.mapView.getWidth();
        int height = support.mapView.getHeight();
        String message = "ne " + ne + ", sw " + sw + " in " + width + "x" + height;
        // One pixel of slack on each side absorbs rounding in the projection; screen y grows
        // downward, so the north-east corner has the smaller y.
        assertTrue(message, sw.x >= padding - 1 && ne.x <= width - padding + 1);
        assertTrue(message, ne.y >= padding - 1 && sw.y <= height - padding + 1);
        // the box fills the padded view in at least one direction, so the zoom is not just any
        // zoom that shows it
        assertTrue(message, ne.x - sw.x >= (width - 2 * padding) / 2 || sw.y - ne.y >= (height - 2 * padding) / 2);
    }

    @Test
    public void moveCameraAppliesEachFactoryUpdateAndGetCameraPositionReadsItBack() {
        // The steps start from the default camera, Beijing at zoom 10, flat and north-up.
        assertCamera(camera(BEIJING, 10, 0, 0), map.getCameraPosition());
        for (Step step : steps()) {
            map.moveCamera(step.update.get());
            MapTestSupport.idle();
            assertCamera(step.after, map.getCameraPosition());
        }
        // newLatLngBounds stays out of the steps because the zoom it reaches depends on the view
        // size, so it is checked by where the corners land.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(YANGTZE_DELTA, 20, 20, 20, 20));
        MapTestSupport.idle();
        assertBoundsShown(YANGTZE_DELTA, 20);
    }

    @Test
    public void animateCameraReachesEachFactoryTargetAndFinishes() {
        Callback callback = new Callback();
        int finished = 0;
        for (Step step : steps()) {
            // Each 200 ms animation gets 400 ms of clock, so it has finished before the next
            // starts and none is ever queued behind another.
            map.animateCamera(step.update.get(), 200, callback);
            MapTestSupport.advance(400);
            // The shared callback must gain exactly one finish per step.
            assertEquals(++finished, callback.finished);
            assertCamera(step.after, map.getCameraPosition());
        }
        // No duration is passed, so 500 ms of clock is what the test allows the default duration.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(YANGTZE_DELTA, 20, 20, 20, 20), callback);
        MapTestSupport.advance(500);
        assertEquals(++finished, callback.finished);
        assertBoundsShown(YANGTZE_DELTA, 20);
        assertEquals(0, callback.cancelled);
    }

    @Test
    public void stopAnimationCancelsWhereTheCameraIs() {
        final Callback callback = new Callback();
        // stopped from the listener once the animation is under way
        map.setOnCameraChangeListener(new Listener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                // The animation runs from zoom 10 to 15; the stop fires on the first frame past
                // 12, and the cancelled check keeps any later frame from stopping it again.
                if (position.zoom > 12 && callback.cancelled == 0) {
                    map.stopAnimation();
                }
            }
        });
        map.animateCamera(CameraUpdateFactory.zoomTo(15), 1000, callback);
        // Well short of the 1000 ms duration, so a finish here would mean the stop did not take
        // effect.
        MapTestSupport.advance(300);
        assertEquals(1, callback.cancelled);
        assertEquals(0, callback.finished);
        float stoppedAt = map.getCameraPosition().zoom;
        assertTrue("zoom " + stoppedAt, stoppedAt > 12 && stoppedAt < 15);
        // Two more seconds show that no frames follow the stop: the zoom holds and the callback
        // hears nothing more.
        MapTestSupport.advance(2000);
        assertEquals(stoppedAt, map.getCameraPosition().zoom, LEVELS);
        assertEquals(1, callback.cancelled);
        assertEquals(0, callback.finished);
    }

    @Test
    public void cameraChangeListenerHearsMovesAndAnimationFrames() {
        Listener listener = new Listener();
        map.setOnCameraChangeListener(listener);
        map.moveCamera(CameraUpdateFactory.zoomTo(12));
        MapTestSupport.advance(600);
        // A move may report one or more changes but exactly one finish, and that finish carries
        // the new zoom.
        assertTrue(listener.changes.size() >= 1);
        assertEquals(1, listener.finishes.size());
        assertCamera(camera(BEIJING, 12, 0, 0), listener.finishes.get(0));

        // Only changes is cleared, so afterwards finishes holds the move's finish followed by the
        // animation's.
        listener.changes.clear();
        map.animateCamera(CameraUpdateFactory.changeBearing(60), 500, null);
        MapTestSupport.advance(700);
        // A 500 ms animation has to report several intermediate frames, not only its end position.
        assertTrue("frames heard: " + listener.changes.size(), listener.changes.size() > 3);
        assertEquals(2, listener.finishes.size());
        assertCamera(camera(BEIJING, 12, 0, 60), listener.finishes.get(1));
    }

    @Test
    public void eachOfTwoMapsHearsTheCameraItsOwnFrameRead() {
        // A second live map checks that the listener hears its own map's camera and not the one
        // the other map last drew.
        MapTestSupport other = new MapTestSupport();
        MapTestSupport.idle();
        Listener listener = new Listener();
        map.setOnCameraChangeListener(listener);
        map.moveCamera(CameraUpdateFactory.changeLatLng(SHANGHAI));
        other.map.moveCamera(CameraUpdateFactory.zoomTo(14));
        // both frames are drawn before this map's refresh is handled
        MapTestSupport.idle();
        // The last change heard is Shanghai at zoom 10, not zoom 14 from the other map.
        assertCamera(camera(SHANGHAI, 10, 0, 0), listener.changes.get(listener.changes.size() - 1));
        other.destroy();
    }

    @Test
    public void zoomLimitsAndScaleFollowTheCamera() {
        // The default map allows zoom levels 3 to 19.
        assertEquals(19, map.getMaxZoomLevel(), 0);
        assertEquals(3, map.getMinZoomLevel(), 0);
        // metres per pixel of a 256-pixel Web-Mercator tile at zoom 10 and Beijing's latitude
        double expected = 2 * Math.PI * 6378137 * Math.cos(Math.toRadians(BEIJING.latitude)) / (256 << 10);
        // Worked through: 2π × 6378137 ≈ 40075017 m, times cos 39.904° ≈ 0.7671 gives about
        // 30742000 m, divided by 262144 pixels gives about 117.3 m per pixel.
        assertEquals(expected, map.getScalePerPixel(), expected * 1e-3);
        map.moveCamera(CameraUpdateFactory.zoomIn());
        MapTestSupport.idle();
        // One zoom level in halves the metres per pixel, to about 58.6.
        assertEquals(expected / 2, map.getScalePerPixel(), expected * 1e-3);
    }

    // ---- the rules these rest on ----

    @Test
    public void requestsMadeDuringAnAnimationAreMergedAndAppliedAfterIt() {
        // The zoom-to-14 animation starts first; the two moves and the second animation all arrive
        // while it runs.
        map.animateCamera(CameraUpdateFactory.zoomTo(14), 300, null);
        map.moveCamera(CameraUpdateFactory.changeLatLng(SHANGHAI));
        map.moveCamera(CameraUpdateFactory.zoomTo(16));
        Callback queued = new Callback();
        map.animateCamera(CameraUpdateFactory.changeTilt(20), queued);
        assertEquals("a queued animation is reported finished at once", 1, queued.finished);

        MapTestSupport.advance(350);
        // At 350 ms the 300 ms animation has ended at zoom 14, and the queued requests have not
        // been applied yet.
        assertCamera(camera(BEIJING, 14, 0, 0), map.getCameraPosition());
        // The merged result takes its target from changeLatLng, zoom 16 over 14, and tilt 20 from
        // the queued animation, with bearing untouched.
        MapTestSupport.advance(200);
        // later requests win for the fields they set, the rest keep theirs
        assertCamera(camera(SHANGHAI, 16, 20, 0), map.getCameraPosition());
    }

    @Test
    public void eachAnimationReportsToItsOwnCallback() {
        Callback first = new Callback();
        Callback queued = new Callback();
        map.animateCamera(CameraUpdateFactory.zoomTo(14), 300, first);
        map.animateCamera(CameraUpdateFactory.changeTilt(20), queued);
        // Only the running animation is cancelled; the queued one already reported finished when
        // it was queued and hears no cancel.
        map.stopAnimation();
        assertEquals(1, first.cancelled);
        assertEquals(0, queued.cancelled);
        assertEquals(1, queued.finished);
    }

    @Test
    public void stopAnimationDropsTheRequestsQueuedDuringIt() {
        map.animateCamera(CameraUpdateFactory.zoomTo(14), 300, null);
        map.moveCamera(CameraUpdateFactory.changeLatLng(SHANGHAI));
        // The stop also discards the queued changeLatLng, so a full second later the target is
        // still Beijing.
        map.stopAnimation();
        MapTestSupport.advance(1000);
        CameraPosition now = map.getCameraPosition();
        assertEquals(BEIJING.latitude, now.target.latitude, DEGREES);
        assertEquals(BEIJING.longitude, now.target.longitude, DEGREES);
    }

    @Test
    public void anUpdateThatChangesNothingFinishesAtOnceWithoutAnimating() {
        Listener listener = new Listener();
        map.setOnCameraChangeListener(listener);
        Callback callback = new Callback();
        // The target equals the current camera, so the callback finishes before the clock moves at
        // all.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(map.getCameraPosition()), 1000, callback);
        assertEquals(1, callback.finished);
        // within the tolerances: tilt under a degree, zoom under a hundredth
        map.animateCamera(CameraUpdateFactory.changeTilt(0.5f), 1000, callback);
        map.animateCamera(CameraUpdateFactory.zoomTo(10.005f), 1000, callback);
        // Three finishes, all before any clock advance; the 1500 ms that follow add none, and no
        // frame reaches the listener.
        assertEquals(3, callback.finished);
        MapTestSupport.advance(1500);
        assertEquals(3, callback.finished);
        assertEquals(0, callback.cancelled);
        assertEquals(0, listener.changes.size());
        // Requests below the tolerances are dropped, not applied: zoom 10.005 or tilt 0.5 would
        // fall outside LEVELS here.
        assertCamera(camera(BEIJING, 10, 0, 0), map.getCameraPosition());
    }

    @Test
    public void bearingAnimatesTheShortWayRound() {
        // Starting at 350, the short way to 10 is a 20-degree turn through north; the long way
        // would pass through 180.
        map.moveCamera(CameraUpdateFactory.changeBearing(350));
        MapTestSupport.advance(600);
        Listener listener = new Listener();
        map.setOnCameraChangeListener(listener);
        map.animateCamera(CameraUpdateFactory.changeBearing(10), 500, null);
        MapTestSupport.advance(700);
        assertTrue(listener.changes.size() > 3);
        for (CameraPosition position : listener.changes) {
            // Normalises into [0, 360), so a bearing reported as -10 becomes 350: -10 % 360 is
            // -10, plus 360 is 350.
            float bearing = ((position.bearing % 360) + 360) % 360;
            // Every frame has to lie on the 20-degree arc across north, with LEVELS of slack at
            // both ends.
            assertTrue("bearing " + position.bearing, bearing >= 350 - LEVELS || bearing <= 10 + LEVELS);
        }
        assertEquals(10, map.getCameraPosition().bearing, LEVELS);
    }

    @Test
    public void cameraSetWhilePausedIsKeptAndAppliedOnResume() {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(SHANGHAI, 12));
        MapTestSupport.idle();
        // While paused, requests are kept but not applied, and an animation finishes at once.
        support.mapView.onPause();
        map.moveCamera(CameraUpdateFactory.changeBearing(45));
        Callback callback = new Callback();
        map.animateCamera(CameraUpdateFactory.zoomTo(14), 1000, callback);
        assertEquals("nothing to animate in the background", 1, callback.finished);
        MapTestSupport.advance(1000);
        // Still the camera from before the pause, even after a second of clock.
        assertCamera(camera(SHANGHAI, 12, 0, 0), map.getCameraPosition());

        support.mapView.onResume();
        MapTestSupport.idle();
        // the camera from before the pause, with what was set during it
        assertCamera(camera(SHANGHAI, 14, 0, 45), map.getCameraPosition());
    }

    @Test
    public void cameraSetBeforeTheFirstResumeIsAppliedAndNotCarriedToTheNextMap() {
        // The shared map is destroyed first, so only the early map exists while its camera is set.
        support.destroy();
        MapView early = new MapView(support.activity);
        support.activity.setContentView(early);
        early.onCreate(null);
        Map earlyMap = early.getMap();
        // The camera is set after onCreate but before the first onResume.
        earlyMap.moveCamera(CameraUpdateFactory.newLatLngZoom(SHANGHAI, 15));
        early.onResume();
        MapTestSupport.idle();
        assertCamera(camera(SHANGHAI, 15, 0, 0), earlyMap.getCameraPosition());
        early.onPause();
        early.onDestroy();

        // A fresh map must start at the default camera, so the early map's Shanghai zoom 15 has
        // not been carried over.
        support = new MapTestSupport();
        MapTestSupport.idle();
        assertCamera(camera(BEIJING, 10, 0, 0), support.map.getCameraPosition());
    }
}
