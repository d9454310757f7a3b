/*
 * Builds an Activity with Robolectric, puts a MapView in it and takes the view through create and
 * resume, so each test gets a running Map and, through kMap(), the internal KMap beneath it. The
 * static block starts one StubServer for the whole run and sets its URLs as system properties
 * before any map is made. Tests then drive the paused main looper by hand and finish with
 * destroy().
 */
package com.obnofen.api.maps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obnofen.internal.maps.KMap;
import com.obnofen.internal.maps.KMapView;
import com.obnofen.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * A MapView in an Activity that Robolectric builds, as an app holds it, and the touches and
 * looper steps the map tests share. The map gets its size once the main looper is idled.
 */
public class MapTestSupport {

    /**
     * The loopback stand-in of the outside servers, one for the whole run: the engine's settings
     * point at it before the first map starts, as the SDK reads the offline address only then.
     */
    public static final StubServer SERVER;

    static {
        try {
            // If the server fails to start, the IOException is rethrown unchecked, so this class
            // fails to initialise and so does every test that uses it.
            SERVER = new StubServer().start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("obnofen.offline.url", SERVER.offlineUrl());
        System.setProperty("obnofen.rtic.url", SERVER.rticUrl());
    }

    public final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
    public final Activity activity;
    public final MapView mapView;
    public final Map map;

    public MapTestSupport() {
        activity = controller.setup().get();
        mapView = new MapView(activity);
        activity.setContentView(mapView);
        mapView.onCreate(null);
        mapView.onResume();
        map = mapView.getMap();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The internal map behind the public one. */
    public KMap kMap() {
        // Assumes the MapView's first child is a KMapView; any other child makes the cast throw.
        return ((KMapView) mapView.getChildAt(0)).getMap();
    }

    public void destroy() {
        mapView.onPause();
        mapView.onDestroy();
        // Runs the work that pause and destroy posted to the main looper, so it is finished before
        // the next test starts.
        idle();
    }

    public static MotionEvent event(long downTime, int action, float x, float y) {
        // The event time comes from SystemClock, which Robolectric moves with the looper clock, so
        // after advance() an event's time lies past its downTime.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A tap: down and up at one point, then the time a double tap would need. */
    public void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y));
        advance(50);
        mapView.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, y));
        advance(400);
    }
}
