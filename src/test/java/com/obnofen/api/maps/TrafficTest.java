/*
 * Checks the live traffic layer against the shared stub server. Turning traffic on sets the
 * engine's RTIC flag, and the traffic thread then POSTs one /rtic request for the on-screen city,
 * whose road statuses reach the engine. Turning traffic off, or pausing the map view, must stop
 * further requests. Each check first reads the server's RTIC counter and compares against that
 * baseline, because the server and the thread outlive a single test. await polls a condition while
 * idling the main looper, and quiet just idles long enough for a request that should not be sent
 * to show up.
 */
package com.obnofen.api.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnofen.api.maps.model.MyTrafficStyle;
import com.obnofen.internal.mapcore.EngineStandIn;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The live traffic layer (jobs 9 and 37). The traffic thread is one per JVM and keeps running
 * between tests, so every count is taken relative to the moment the test starts looking.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {

    /** 北京, the catalog city at the default camera. */
    private static final int BEIJING = 131;
    /** Long enough for a loopback request the thread should not send to show up. */
    private static final long QUIET_MS = 400;

    /**
     * The one static server from MapTestSupport, so its counts and log already hold requests from
     * earlier tests.
     */
    private final StubServer server = MapTestSupport.SERVER;
    private MapTestSupport support;

    @Before
    public void setUp() throws Exception {
        // Each test builds its own support, and idle runs pending main-looper work so the map is
        // ready before the test acts.
        support = new MapTestSupport();
        MapTestSupport.idle();
    }

    @After
    public void tearDown() {
        // Only this test's support is torn down; the server and the traffic thread keep running
        // into the next test.
        support.destroy();
    }

    @Test
    public void enablingTrafficFetchesTheOnScreenCityAndFalseStopsIt() throws Exception {
        Map map = support.map;
        assertFalse(map.isTrafficEnabled());

        // Baseline for the exact-count checks below, since earlier tests may already have sent
        // RTIC requests.
        int before = server.count(StubServer.RTIC);
        map.setTrafficEnabled(true);
        assertTrue(map.isTrafficEnabled());
        assertTrue(EngineStandIn.rticUse());
        // GetRTICUse reports through a one-element array used as an out parameter.
        boolean[] use = new boolean[1];
        MapCore.GetRTICUse(use);
        assertTrue(use[0]);
        // The fetch happens on the traffic thread, so the test polls until the engine holds roads
        // for the city.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EngineStandIn.trafficRoads(BEIJING) != null;
            }
        });
        // roads parses the server's text into the same id-to-status shape the engine exposes, so
        // equality means every road line arrived.
        assertEquals(roads(server.traffic(BEIJING)), EngineStandIn.trafficRoads(BEIJING));
        List<String> log = server.log();
        // The newest log entry must be this city's request, and the count shows it was the only
        // new one.
        assertEquals("POST /rtic " + BEIJING, log.get(log.size() - 1));
        assertEquals(before + 1, server.count(StubServer.RTIC));

        // Switching off wakes the thread, which must then send nothing.
        map.setTrafficEnabled(false);
        assertFalse(map.isTrafficEnabled());
        assertFalse(EngineStandIn.rticUse());
        MapCore.GetRTICUse(use);
        assertFalse(use[0]);
        // Gives the woken thread QUIET_MS in which a wrongly sent request would raise the count.
        quiet();
        assertEquals(before + 1, server.count(StubServer.RTIC));
    }

    @Test
    public void pauseStopsTheRequestsAndResumeRestartsThem() throws Exception {
        final Map map = support.map;
        map.setTrafficEnabled(true);
        // awaitCount waits for at least one new request, then asserts exactly one.
        awaitCount(server.count(StubServer.RTIC) + 1);

        support.mapView.onPause();
        // Baseline taken after the pause; any later request before resume would break the pause
        // rule.
        final int paused = server.count(StubServer.RTIC);
        // Switching on again wakes the thread, which must wait for the map to come back.
        map.setTrafficEnabled(true);
        quiet();
        assertEquals(paused, server.count(StubServer.RTIC));

        support.mapView.onResume();
        // Lets the resume work posted to the main looper run before waiting for the thread to send
        // again.
        MapTestSupport.idle();
        assertTrue(map.isTrafficEnabled());
        awaitCount(paused + 1);
    }

    @Test
    public void trafficColoursGoThereAndBack() {
        // Two of the colours have the top bit set and so are negative ints, and two do not; all
        // four must read back unchanged.
        MyTrafficStyle style = new MyTrafficStyle();
        style.setCongestedColor(0xFFE01020);
        style.setSeriousCongestedColor(0x80A00000);
        style.setSlowColor(0x7FF0C030);
        style.setSmoothColor(0x0100B040);
        support.map.setMyTrafficStyle(style);

        MyTrafficStyle back = support.map.getMyTrafficStyle();
        assertEquals(0xFFE01020, back.getCongestedColor());
        assertEquals(0x80A00000, back.getSeriousCongestedColor());
        assertEquals(0x7FF0C030, back.getSlowColor());
        assertEquals(0x0100B040, back.getSmoothColor());
    }

    private void awaitCount(final int n) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.count(StubServer.RTIC) >= n;
            }
        });
        // The exact check after a >= wait makes an extra request fail the test, not just a missing
        // one.
        assertEquals(n, server.count(StubServer.RTIC));
    }

    /** Polls, idling the main looper, for up to five seconds. */
    private static void await(Callable<Boolean> done) throws Exception {
        // 500 rounds of a 10 ms sleep give the five-second limit. The condition is checked once
        // more after the loop, so the assertion reports the final state.
        for (int i = 0; i < 500 && !done.call(); i++) {
            MapTestSupport.idle();
            Thread.sleep(10);
        }
        assertTrue("the traffic thread did not get there in time", done.call());
    }

    private static void quiet() throws InterruptedException {
        // With QUIET_MS at 400 this runs 40 rounds of idling and sleeping, with no condition to
        // stop early.
        for (int i = 0; i < QUIET_MS / 10; i++) {
            MapTestSupport.idle();
            Thread.sleep(10);
        }
    }

    /** The server's traffic text as road id -> status. */
    private static java.util.Map<String, Integer> roads(String text) {
        java.util.Map<String, Integer> out = new LinkedHashMap<String, Integer>();
        // The first line is skipped. Each later line is split on a tab into id and status, e.g.
        // "A1\t2" becomes A1 -> 2, and insertion order is kept.
        String[] lines = text.split("\n");
        for (int i = 1; i < lines.length; i++) {
            String[] f = lines[i].split("\t");
            out.put(f[0], Integer.valueOf(f[1]));
        }
        return out;
    }
}
