package com.obnofen.api.maps;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.view.MotionEvent;
import android.os.SystemClock;

import com.obnofen.api.maps.model.LatLng;
import com.obnofen.internal.mapcore.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchAndControlsTest {

    @Test
    public void probe() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MapTestSupport s = new MapTestSupport();
        MapTestSupport.idle();
        System.out.println("size " + s.mapView.getWidth() + "x" + s.mapView.getHeight());
        System.out.println("vp " + java.util.Arrays.toString(EngineStandIn.viewport()));
        System.out.println("cam " + java.util.Arrays.toString(EngineStandIn.camera()));
        Projection p = s.map.getProjection();
        LatLng ll = p.fromScreenLocation(new Point(100, 200));
        System.out.println("ll " + ll.latitude + "," + ll.longitude);
        Point back = p.toScreenLocation(ll);
        System.out.println("back " + back);
        final List<Object> got = new ArrayList<>();
        s.map.setOnMapClickListener(l -> got.add("click " + l.latitude + "," + l.longitude));
        s.map.setOnMapLongClickListener(l -> got.add("long " + l.latitude + "," + l.longitude));
        s.map.setOnMapTouchListener(e -> got.add("touch " + e.getActionMasked()));
        s.tap(100, 200);
        System.out.println(got);
        got.clear();
        long down = SystemClock.uptimeMillis();
        s.mapView.dispatchTouchEvent(MapTestSupport.event(down, MotionEvent.ACTION_DOWN, 100, 200));
        MapTestSupport.advance(1000);
        s.mapView.dispatchTouchEvent(MapTestSupport.event(down, MotionEvent.ACTION_UP, 100, 200));
        MapTestSupport.advance(400);
        System.out.println(got);
        System.out.println("cam " + java.util.Arrays.toString(EngineStandIn.camera()) + " " + s.map.getCameraPosition());
        s.destroy();
    }
}
