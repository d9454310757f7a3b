/*
 * Drives the map-data version notice from a connectivity broadcast. poll sends the broadcast and
 * idles the main looper until the listener registered in setUp has recorded a version string.
 * offlineSince picks, from the shared server log, the offline function names requested after a
 * baseline count. Tests that change the server's published version restore it in finally, because
 * every test shares the server. Other tests run an UpdateThread directly for an item check and a
 * refused city list, and send a 60-byte mesh through the Base64 query parameter of an offline URL.
 */
package com.obnofen.api.maps.offlinemap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.obnofen.api.maps.Map;
import com.obnofen.api.maps.MapTestSupport;
import com.obnofen.internal.mapcore.MapJni;
import com.obnofen.internal.mapcore.offlinemap.UpdateThread;
import com.obnofen.internal.mapcore.offlinemap.WebServiceUtil;
import com.obnofen.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The map-data version notice (jobs 27 and 36): a connectivity broadcast starts the version
 * poll, which asks the offline server for its data version, fetches the city list when that
 * differs from the engine's, and tells Map.OnMapPropUpdateListener the version. Also the
 * offline requests behind it: an item's version check, a refused city list, a mesh request URL.
 */
@RunWith(RobolectricTestRunner.class)
public class MapVersionNoticeTest {

    private final StubServer server = MapTestSupport.SERVER;
    private MapTestSupport support;
    /**
     * Each onMapVersionUpdate call appends here, and poll waits until the list is no longer empty.
     */
    private final List<String> versions = new ArrayList<String>();

    @Before
    public void setUp() {
        support = new MapTestSupport();
        MapTestSupport.idle();
        support.map.setOnMapPropUpdateListener(new Map.OnMapPropUpdateListener() {
            @Override
            public void onMapVersionUpdate(String mapVersion) {
                versions.add(mapVersion);
            }
        });
    }

    @After
    public void tearDown() {
        support.destroy();
    }

    @Test
    public void aNewServerVersionFetchesTheCityListAndIsReported() throws Exception {
        // Saved so finally can put it back; later tests expect the server's usual version.
        int version = server.version();
        // packVersion(1, 2) reaches the listener as the text "1.2".
        server.publish(StubServer.packVersion(1, 2));
        try {
            int before = server.count(StubServer.OFFLINE);
            poll();
            assertEquals("[1.2]", versions.toString());
            // The differing version makes the engine ask for the city list right after the version
            // request.
            assertEquals("[getOfflineDataVersion, getCityList]", offlineSince(before).toString());
            // After the fetch, the engine's city list version equals the one the server now
            // publishes.
            assertEquals(server.version(), MapJni.getCitylistVersion());
        } finally {
            server.publish(version);
        }
    }

    @Test
    public void theSameVersionOnTheServerFetchesNoList() throws Exception {
        // Loading the server's own list first makes the versions match, so only the version
        // request should follow.
        OfflineMapManagerTest.loadCityList(server);
        int before = server.count(StubServer.OFFLINE);
        poll();
        assertEquals("[1.1]", versions.toString());
        assertEquals("[getOfflineDataVersion]", offlineSince(before).toString());
    }

    @Test
    public void anItemCheckReadsTheVersionAsTextAndFetchesNoListWhenItMatches() throws Exception {
        OfflineMapManagerTest.loadCityList(server);
        int before = server.count(StubServer.OFFLINE);
        // run is called on the test thread, so its requests are finished when it returns and
        // nothing needs awaiting.
        new UpdateThread(new Handler(Looper.getMainLooper()), MapJni.getitemBycityname("天津")).run();
        assertEquals("[getOfflineDataVersion]", offlineSince(before).toString());
    }

    @Test
    public void aCityListTheServerRefusesIsAnError() {
        // Built with null arguments because only updateCityList is called on it.
        UpdateThread thread = new UpdateThread(null, null);
        // The "/none" path is one the server refuses, so the recorded error must not be OK.
        thread.updateCityList(server.offlineUrl() + "/none", "", UpdateThread.CITYLISTDAT);
        assertTrue(thread.getErrorInfo() != UpdateThread.OK);
    }

    @Test
    public void aMeshRequestTravelsWholeInItsUrl() {
        // 60 bytes take more than one 76-character Base64 line, with "++++" and "////" among them.
        byte[] mesh = new byte[60];
        mesh[0] = 4;
        // Offset 3 keeps both three-byte groups aligned with Base64's groups, so each encodes to
        // four characters of its own.
        System.arraycopy(new byte[] { (byte) 0xFB, (byte) 0xEF, (byte) 0xBE, -1, -1, -1 }, 0, mesh, 3, 6);
        // Uri decodes the query value, so a '+' read back as a space, or a line break that did not
        // survive, would make the decoded bytes differ.
        String query = Uri.parse(WebServiceUtil.getOfflineUrl(mesh)).getQueryParameter("mesh");
        assertArrayEquals(mesh, Base64.decode(query, Base64.DEFAULT));
    }

    /** Sends the connectivity broadcast and idles the main looper until a version arrives. */
    private void poll() throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A five-second limit in nanoseconds; nanoTime does not jump with wall-clock changes.
        long deadline = System.nanoTime() + 5000000000L;
        while (versions.isEmpty()) {
            if (System.nanoTime() > deadline) {
                // The server log goes into the failure message to show which offline requests were
                // made.
                fail("no version notice; offline requests " + server.log());
            }
            // Each round sleeps, then idles, so replies posted from background threads get
            // delivered on the main looper.
            Thread.sleep(5);
            MapTestSupport.idle();
        }
    }

    /** The funcs of the offline requests the server has had since it had count before. */
    private List<String> offlineSince(int before) {
        List<String> funcs = new ArrayList<String>();
        for (String request : server.log()) {
            if (request.startsWith("POST /offline ")) {
                funcs.add(request.substring("POST /offline ".length()));
            }
        }
        // Assumes the log holds every offline request in order. With a count of 10 before and 12
        // now, the last two offline entries are returned.
        return funcs.subList(funcs.size() - (server.count(StubServer.OFFLINE) - before), funcs.size());
    }
}
