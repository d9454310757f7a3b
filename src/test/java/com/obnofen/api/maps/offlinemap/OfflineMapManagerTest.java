/*
 * Exercises OfflineMapManager against the shared stub server. setUp loads the server's catalog
 * into the engine and builds a manager whose listener, Events, turns every callback into a line of
 * text. Tests start downloads and use holdNextFile to stop the server mid-file at a known byte
 * count, so they can pause or remove at that point. They then release the server and wait for the
 * matching event. The download thread reports a change just before it lets go of a city, so
 * requestUntilMoved repeats a follow-up request until the city's saved state moves. Each test
 * removes what it downloaded, so the next one starts with no installed data.
 */
package com.obnofen.api.maps.offlinemap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obnofen.api.maps.MapTestSupport;
import com.obnofen.internal.mapcore.MapJni;
import com.obnofen.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Offline maps through OfflineMapManager (jobs 30, 31, 32). The manager's province cache and the
 * download thread are process-wide, so each test downloads its own cities and removes them again.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapManagerTest {

    /**
     * Set in setUp from the static MapTestSupport.SERVER, so held files and counts are shared with
     * other tests.
     */
    private StubServer server;
    private MapTestSupport support;
    /**
     * Built once per test instance; its calls list only ever grows unless a test clears it.
     */
    private final Events events = new Events();
    private OfflineMapManager manager;
    private File saveDir;

    @Before
    public void setUp() throws Exception {
        server = MapTestSupport.SERVER;
        support = new MapTestSupport();
        MapTestSupport.idle();
        // The engine must hold the catalog before the manager is built, because the manager lists
        // what the engine holds.
        loadCityList(server);
        manager = new OfflineMapManager(support.activity, events);
        // Downloaded and installed files land in the engine's save path, which the file checks
        // below read.
        saveDir = new File(MapJni.getSavepath());
    }

    @After
    public void tearDown() {
        // Releasing first lets a file the server is still holding finish, so the download thread
        // is not left waiting into the next test.
        server.release();
        support.destroy();
    }

    @Test
    public void listsAndLooksUpTheCatalogTheEngineHolds() {
        List<String> provinces = new ArrayList<String>();
        for (OfflineMapProvince p : manager.getProvinceList()) {
            provinces.add(p.getName());
        }
        assertEquals("[全国, 北京, 上海, 天津, 广东, 浙江, 江苏, 香港]", provinces.toString());
        // The catalog holds ten cities spread over the eight provinces listed above.
        assertEquals(10, manager.getCityList().size());

        OfflineMapCity hangzhou = manager.getCity("杭州");
        assertEquals("330100", hangzhou.getAdcode());
        assertEquals("0179", hangzhou.getCode());
        assertEquals(53248, hangzhou.getSize());
        // Nothing is downloaded yet, so every city starts in NONE, and all four downloading and
        // downloaded lists are empty.
        assertEquals(OfflineMapStatus.NONE, hangzhou.getState());
        OfflineMapProvince zhejiang = manager.getProvince("浙江");
        assertEquals("330000", zhejiang.getProvinceCode());
        assertEquals(2, zhejiang.getCityList().size());
        assertEquals("北京", manager.getProvince("北京").getCityList().get(0).getName());
        assertNull(manager.getCity("纽约"));

        assertTrue(manager.getDownloadingCityList().isEmpty());
        assertTrue(manager.getDownloadingProvinceList().isEmpty());
        assertTrue(manager.getDownloadedCityList().isEmpty());
        assertTrue(manager.getDownloadedProvinceList().isEmpty());
    }

    @Test
    public void downloadsAProvinceCityByCityWithRisingProgress() throws Exception {
        // The server stops the next file after 16384 bytes, keeping 杭州 mid-download so the queue
        // state can be observed.
        server.holdNextFile(16384);
        manager.download("浙江");
        // Returns once the server is holding and the engine has saved a nonzero download size for
        // 杭州.
        awaitSaved("杭州");
        MapTestSupport.idle();
        // 杭州 is being fetched, 宁波 waits its turn.
        assertTrue(events.toString(), events.calls.contains("download 宁波 3 0"));
        // While the file is held, 杭州's first reported progress must lie strictly between 0 and
        // 100.
        int held = events.complete("download 杭州 1 ");
        assertTrue(events.toString(), held > 0 && held < 100);

        server.release();
        events.await("download 杭州 6 100");
        events.await("download 宁波 6 100");
        // Progress for 杭州 must never go down from one event to the next.
        int last = 0;
        for (String call : events.calls) {
            if (call.startsWith("download 杭州 ")) {
                int complete = Integer.parseInt(call.substring(call.lastIndexOf(' ') + 1));
                assertTrue(events.toString(), complete >= last);
                last = complete;
            }
        }
        assertEquals(OfflineMapStatus.FINISHED, manager.getProvince("浙江").getState());
        assertEquals(2, manager.getDownloadedCityList().size());
        assertInstalled(330100, 330200);

        // Repeats the province removal until 宁波's state moves, since the thread may still hold 宁波
        // just after reporting its finish.
        requestUntilMoved("宁波", () -> manager.remove("浙江"));
        events.await("remove 杭州 true");
        events.await("remove 宁波 true");
    }

    @Test
    public void pausingAProvinceLeavesItsFinishedCityFinished() throws Exception {
        // 南京 is finished first, so pausing 江苏 later has a finished city that must keep its state.
        manager.download("南京");
        events.await("download 南京 6 100");
        server.holdNextFile(4096);
        manager.download("江苏");
        awaitSaved("苏州");
        manager.pause("江苏");
        // 6 is the status the finished downloads report, and pausing the province must leave 南京 at
        // it.
        assertEquals(6, MapJni.getitemBycityname("南京").getState());
        server.release();
        // The trailing space lets the prefix match whatever completion is reported with the pause.
        events.await("download 苏州 2 ");

        requestUntilMoved("苏州", () -> manager.remove("江苏"));
        events.await("remove 南京 true");
        events.await("remove 苏州 true");
    }

    @Test
    public void downloadsTheCountryAndACityAndSkipsAFinishedCity() throws Exception {
        manager.download("全国");
        manager.download("北京");
        events.await("download 全国 6 100");
        events.await("download 北京 6 100");
        assertInstalled(1000, 110000);

        // Total offline and file requests before asking again for a city that is already finished.
        int requests = server.count(StubServer.OFFLINE) + server.count(StubServer.FILES);
        events.calls.clear();
        manager.download("北京");
        MapTestSupport.idle();
        // Asking for a finished city again must bring no callback and no request of either kind.
        assertTrue(events.toString(), events.calls.isEmpty());
        assertEquals(requests, server.count(StubServer.OFFLINE) + server.count(StubServer.FILES));

        manager.remove("全国");
        manager.remove("北京");
        events.await("remove 全国 true");
        events.await("remove 北京 true");
    }

    @Test
    public void pauseKeepsTheBytesAndTheNextDownloadResumesWithRange() throws Exception {
        server.holdNextFile(4096);
        manager.download("上海");
        // The server has stopped mid-file, and the partial file on disk must hold exactly the 4096
        // bytes sent before the pause.
        assertTrue(server.awaitHeld(5000));
        awaitLength(new File(saveDir, "d310000_2_289"), 4096);
        manager.pause("上海");
        server.release();
        events.await("download 上海 2 ");

        requestUntilMoved("上海", () -> manager.download("上海"));
        events.await("download 上海 6 100");
        // The resumed download asks for the rest of the file, starting from the 4096 bytes kept on
        // disk.
        assertTrue(server.log().toString(), server.log().contains("POST /files/d310000_2_289 Range=bytes=4096-"));
        assertInstalled(310000);

        manager.remove("上海");
        events.await("remove 上海 true 删除成功");
        // Removal must delete every installed .KWI file of 上海.
        for (String name : server.fileNames(310000)) {
            assertFalse(name, new File(saveDir, name + ".KWI").exists());
        }
        manager.remove("天津");
        // 天津 was never downloaded in this test, so removing it fails with its own message.
        events.await("remove 天津 false 本地无数据无法执行删除");
    }

    @Test
    public void updateReportsNewDataOnlyForAFinishedCityWhoseCatalogChanged() throws Exception {
        manager.download("天津");
        events.await("download 天津 6 100");
        manager.update("天津");
        // The catalog has not changed since the download, so no new data is reported.
        events.await("update 天津 false");

        int version = server.version();
        server.publish(StubServer.packVersion(1, 2));
        try {
            // A different published version makes the same check report new data; finally restores
            // the version for later tests.
            manager.update("天津");
            events.await("update 天津 true");
        } finally {
            server.publish(version);
        }
        manager.remove("天津");
        events.await("remove 天津 true");
    }

    @Test
    public void removeDuringADownloadDeletesThePartAndTheNextDownloadStartsAfresh() throws Exception {
        server.holdNextFile(4096);
        manager.download("香港");
        awaitSaved("香港");
        manager.remove("香港");
        server.release();
        events.await("remove 香港 true");
        // Removing mid-download deletes the partial file, so the next download cannot resume from
        // it.
        assertFalse(new File(saveDir, "d810000_2_2912").exists());

        // The repeated request waits out the thread's hold on 香港 and then starts a fresh download.
        requestUntilMoved("香港", () -> manager.download("香港"));
        events.await("download 香港 6 100");
        assertInstalled(810000);
        manager.remove("香港");
        events.await("remove 香港 true");
    }

    @Test
    public void pauseTakesAWaitingCityOffTheQueueAndDestroyPausesTheRest() throws Exception {
        // Baseline for file requests; only the held 香港 file should be fetched in this test.
        int files = server.count(StubServer.FILES);
        server.holdNextFile(4096);
        manager.download("香港");
        manager.download("天津");
        manager.download("北京");
        awaitSaved("香港");
        manager.pause("天津");
        // Pausing a city that is still queued reports a pause at 0 without any bytes sent.
        events.await("download 天津 2 0");
        manager.destroy();
        // destroy pauses the remaining queued city in the same way.
        events.await("download 北京 2 0");
        server.release();
        events.await("download 香港 2 ");
        // Exactly one new file request proves neither queued city was fetched.
        assertEquals(1, server.count(StubServer.FILES) - files);

        for (String city : new String[] { "香港", "天津", "北京" }) {
            manager.remove(city);
            events.await("remove " + city + " true");
        }
    }

    private void assertInstalled(int... owners) throws IOException {
        for (int owner : owners) {
            // Each file the server lists for the owner must be installed as name plus ".KWI" with
            // byte-for-byte equal content.
            for (String name : server.fileNames(owner)) {
                File installed = new File(saveDir, name + ".KWI");
                assertTrue(installed.toString(), installed.isFile());
                assertArrayEquals(name, server.fileContent(name), Files.readAllBytes(installed.toPath()));
            }
        }
    }

    /** Waits until the download thread has saved progress for a city that is held mid-file. */
    private void awaitSaved(String city) throws InterruptedException {
        // Spins without idling the main looper, because the saved size is written by the download
        // thread.
        assertTrue(server.awaitHeld(5000));
        long deadline = System.nanoTime() + 5000000000L;
        while (MapJni.getitemBycityname(city).getDownloadsize() == 0) {
            if (System.nanoTime() > deadline) {
                fail("no progress saved for " + city);
            }
            Thread.sleep(5);
        }
    }

    /**
     * Makes a request about a city again until the city's saved state moves off the one it had.
     * The download thread reports a pause, a removal or a finish a moment before it lets go of the
     * city, and until then a download passes that city by and a province's removal only asks the
     * thread to remove it. An app acting on the report from the main thread comes later; a test
     * acting as soon as it has heard the report may not, so it repeats the request.
     */
    private static void requestUntilMoved(String city, Runnable request) throws InterruptedException {
        // The state is read before the first request, so any later change counts as moved.
        int state = MapJni.getitemBycityname(city).getState();
        long deadline = System.nanoTime() + 5000000000L;
        while (true) {
            // The request runs at least once, even when the state would have moved without it.
            request.run();
            if (MapJni.getitemBycityname(city).getState() != state) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail(city + " stayed in state " + state);
            }
            Thread.sleep(5);
        }
    }

    private static void awaitLength(File file, long length) throws InterruptedException {
        long deadline = System.nanoTime() + 5000000000L;
        // Polls the file size on disk until it matches, failing after five seconds.
        while (file.length() != length) {
            if (System.nanoTime() > deadline) {
                fail(file + " has " + file.length() + " bytes, not " + length);
            }
            Thread.sleep(5);
        }
    }

    /** What the listener heard, in order, e.g. "download 北京 6 100", "remove 北京 true 删除成功". */
    static final class Events implements OfflineMapManager.OfflineMapDownloadListener {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onDownload(int status, int complete, String name) {
            calls.add("download " + name + " " + status + " " + complete);
        }

        @Override
        public void onCheckUpdate(boolean hasNew, String name) {
            calls.add("update " + name + " " + hasNew);
        }

        @Override
        public void onRemove(boolean success, String name, String describe) {
            calls.add("remove " + name + " " + success + " " + describe);
        }

        /** The completion of the first call starting with prefix, or -1. */
        int complete(String prefix) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    return Integer.parseInt(call.substring(prefix.length()));
                }
            }
            return -1;
        }

        /** Idles the main looper until a call starting with prefix has been heard. */
        void await(String prefix) throws InterruptedException {
            // Idles before every scan, so a callback already posted is found without waiting for
            // the first sleep.
            long deadline = System.nanoTime() + 5000000000L;
            while (true) {
                MapTestSupport.idle();
                for (String call : calls) {
                    if (call.startsWith(prefix)) {
                        return;
                    }
                }
                if (System.nanoTime() > deadline) {
                    fail("no '" + prefix + "' in " + calls);
                }
                Thread.sleep(5);
            }
        }

        @Override
        public String toString() {
            return calls.toString();
        }
    }

    /** Gives this test's engine the city list the server serves, as if fetched before. */
    static void loadCityList(StubServer server) throws IOException {
        // The text goes into the app's cache directory as citylist.txt, rendered with the server's
        // file base URL and its offline URL.
        File list = new File(RuntimeEnvironment.getApplication().getCacheDir(), "citylist.txt");
        String text = server.catalog().render(server.baseUrl() + "/files/", server.offlineUrl());
        Files.write(list.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The engine parses the file in place, as if the list had been fetched earlier.
        MapJni.parserMapfile(list.getAbsolutePath(), 100);
    }
}
