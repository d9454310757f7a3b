/*
 * Checks that display settings reach the engine. Map type, the building, text and sky switches and
 * the text z-index are read back both from Map and from the engine state EngineStandIn exposes,
 * and setPointToCenter moves where the camera target is drawn.
 */
package com.obnofen.api.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.obnofen.api.maps.model.LatLng;
import com.obnofen.internal.mapcore.EngineStandIn;
import com.obnofen.internal.mapcore.MapCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Map type, base-map switches, text z-index and the screen point of the camera target (jobs 7, 8). */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {

    private MapTestSupport support;
    private Map map;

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
     * Reads the engine-side flag for a switch, keyed by the enum's numeric value.
     */
    private static boolean engineSwitch(MapCore.MP_ENUM_SWITCH which) {
        return EngineStandIn.mapSwitch(which.value());
    }

    @Test
    public void mapTypeSwitchesAndTextZIndexReachTheEngine() {
        map.setMapType(Map.MAP_TYPE_NIGHT);
        map.showBuildings(false);
        map.showMapText(false);
        map.showSkyBackground(false);
        map.setMapTextZIndex(7);
        MapTestSupport.idle();
        assertEquals(Map.MAP_TYPE_NIGHT, map.getMapType());
        // The engine keeps the theme as a numeric config, so the constant is compared with zero
        // tolerance.
        assertEquals(Map.MAP_TYPE_NIGHT, EngineStandIn.config(MapCore.NE_MapParam_Object.NE_Map_Theme.value()), 0);
        assertFalse(engineSwitch(MapCore.MP_ENUM_SWITCH.MP_SHOW_BUILDING));
        assertFalse(engineSwitch(MapCore.MP_ENUM_SWITCH.MP_SHOW_TEXT));
        assertFalse(engineSwitch(MapCore.MP_ENUM_SWITCH.MP_SHOW_SKY));
        assertEquals(7, map.getMapTextZIndex());
        assertEquals(7, EngineStandIn.textZIndex(), 0);

        // The switches are turned back on to show that they follow both ways, not only to false.
        map.showBuildings(true);
        map.showMapText(true);
        map.showSkyBackground(true);
        MapTestSupport.idle();
        assertTrue(engineSwitch(MapCore.MP_ENUM_SWITCH.MP_SHOW_BUILDING));
        assertTrue(engineSwitch(MapCore.MP_ENUM_SWITCH.MP_SHOW_TEXT));
        assertTrue(engineSwitch(MapCore.MP_ENUM_SWITCH.MP_SHOW_SKY));
    }

    @Test
    public void pointToCenterPutsTheCameraTargetThere() {
        LatLng target = map.getCameraPosition().target;
        int width = support.mapView.getWidth();
        int height = support.mapView.getHeight();
        // The arguments are fractions of the view: in a 1000 by 800 view, 0.25 and 0.75 give the
        // point (250, 600).
        map.setPointToCenter(0.25f, 0.75f);
        MapTestSupport.idle();
        Point expected = new Point((int) (0.25f * width), (int) (0.75f * height));
        int[] viewport = EngineStandIn.viewport();
        // Elements 2 and 3 of the engine viewport hold that point's x and y.
        assertArrayEquals(new int[] { expected.x, expected.y }, Arrays.copyOfRange(viewport, 2, 4));
        Point drawn = map.getProjection().toScreenLocation(target);
        // One pixel of tolerance covers rounding in the projection.
        assertEquals(expected.x, drawn.x, 1);
        assertEquals(expected.y, drawn.y, 1);
    }
}
