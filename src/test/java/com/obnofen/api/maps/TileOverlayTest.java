/*
 * Drives tile overlays end to end against a local StubServer and checks, through EngineStandIn,
 * which tiles each provider was asked for, which tiles the engine received and how many bytes it
 * caches. Each test adds an overlay. awaitVisible then works out the view's tiles from the
 * projection with the web-map tile formulas and polls, idling the main looper, until the engine
 * has them all. Tile keys are the string zoom/x/y everywhere, so provider requests, engine
 * receipts and server paths compare as plain sets. setUp starts the server before building the
 * map, so tilesUrl is ready for the providers.
 */
package com.obnofen.api.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.obnofen.api.maps.model.LatLng;
import com.obnofen.api.maps.model.Tile;
import com.obnofen.api.maps.model.TileOverlay;
import com.obnofen.api.maps.model.TileOverlayOptions;
import com.obnofen.api.maps.model.TileProvider;
import com.obnofen.api.maps.model.UrlTileProvider;
import com.obnofen.internal.mapcore.EngineStandIn;
import com.obnofen.internal.mapcore.StandInShape;
import com.obnofen.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Jobs 21, 10 and 35: the engine asks for tiles through MapCore.callByC(30002), the request runs
 * through the main handler, KMapInitializer.post and a DownloadTask, and the tile comes back
 * through MapCore.SetNetworkData. No HttpService is bound in this sandbox, so the DownloadInvoke
 * fallback carries every request and cancel; TileServiceTest binds the service.
 */
@RunWith(RobolectricTestRunner.class)
public class TileOverlayTest {

    /**
     * Side of every tile in pixels; both providers report it as width and height.
     */
    static final int TILE = 256;
    /** What a TILE x TILE tile weighs as ARGB_8888 pixels, the payload the engine keeps. */
    static final int PIXELS = TILE * TILE * 4;
    /** How long a wait for the worker threads may take before the test fails. */
    static final long DEADLINE_MS = 10_000;
    /** Far enough from the start (Beijing) that no tile of the first view stays in view. */
    static final LatLng ELSEWHERE = new LatLng(31.2304, 121.4737);

    /**
     * A new server for each test, so its request counts cover only that test.
     */
    private StubServer server;
    private MapTestSupport support;
    private Map map;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        support = new MapTestSupport();
        MapTestSupport.idle();
        map = support.map;
    }

    @After
    public void tearDown() {
        // Destroys the map before stopping the server it was fetching from.
        support.destroy();
        server.stop();
    }

    /**
     * Builds the zoom/x/y key shared by providers, engine receipts and URLs; key(3, 5, 4) gives
     * "4/3/5".
     */
    static String key(int x, int y, int zoom) {
        return zoom + "/" + x + "/" + y;
    }

    /** Tiles from the stub server; records each tile it was asked for. */
    static class ServerTiles extends UrlTileProvider {
        final String base;
        /**
         * Synchronized because the worker threads that run downloads add to it while the test
         * thread reads it.
         */
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

        ServerTiles(StubServer server) {
            super(TILE, TILE);
            base = server.tilesUrl();
        }

        @Override
        public URL getTileUrl(int x, int y, int zoom) {
            asked.add(key(x, y, zoom));
            try {
                // The path puts zoom first, matching key, so tile x=3, y=5, zoom=4 is fetched from
                // base + "/4/3/5.png".
                return new URL(base + "/" + key(x, y, zoom) + ".png");
            } catch (MalformedURLException e) {
                // Turns a malformed URL into an unchecked exception that stops the request.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Hands in an encoded PNG, as an app's own TileProvider does. */
    static class PngTiles implements TileProvider {
        /**
         * Encoded once per provider; every Tile it returns shares this same byte array.
         */
        final byte[] png = png();
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public Tile getTile(int x, int y, int zoom) {
            asked.add(key(x, y, zoom));
            return new Tile(TILE, TILE, png);
        }

        @Override
        public int getTileWidth() {
            return TILE;
        }

        @Override
        public int getTileHeight() {
            return TILE;
        }

        /**
         * Encodes a blank TYPE_INT_ARGB image of TILE by TILE pixels, all zero and so fully
         * transparent, as PNG; ImageIO's IOException is rethrown unchecked.
         */
        static byte[] png() {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_ARGB), "png", out);
                return out.toByteArray();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Engine ids of the tile overlays the engine holds, in the order they were added. */
    static List<Integer> engineTileOverlays() {
        List<Integer> ids = new ArrayList<Integer>();
        // Keeps only shapes of type TILE and skips ids whose shape is null, so markers and other
        // shapes never shift the indexes the tests use.
        for (int id : EngineStandIn.shapeIds()) {
            StandInShape s = EngineStandIn.shape(id);
            if (s != null && s.type == StandInShape.TILE) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Turns the engine's receipts for one overlay, each an {x, y, zoom} array, into the same keys
     * visibleTiles produces.
     */
    static Set<String> received(int engineId) {
        Set<String> out = new HashSet<String>();
        for (int[] t : EngineStandIn.receivedTiles(engineId)) {
            out.add(key(t[0], t[1], t[2]));
        }
        return out;
    }

    /** Idles the main looper until the condition holds; the downloads run on worker threads. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Deadline in nanoseconds: 10_000 ms times 1_000_000 is 10^10, beyond int range, hence the
        // long literal.
        long deadline = System.nanoTime() + DEADLINE_MS * 1_000_000L;
        while (!condition.getAsBoolean()) {
            // Checked only while the condition is false, so a condition that holds is never failed
            // by the clock.
            assertTrue("timed out waiting for " + what, System.nanoTime() < deadline);
            // Idling runs the main-thread part of each request; the sleep leaves the worker
            // threads time to finish theirs.
            MapTestSupport.idle();
            Thread.sleep(10);
        }
        // One more idle so work posted by the step that met the condition is done before the test
        // asserts.
        MapTestSupport.idle();
    }

    /**
     * The tiles at the camera's whole zoom that the view shows, worked out from the projection
     * once the main looper has drawn what was asked for.
     */
    static Set<String> visibleTiles(MapTestSupport support) {
        MapTestSupport.idle();
        Map map = support.map;
        // Fractional zoom is truncated: a zoom of 12.6 gives zoom 12 and n = 4096 tiles per axis.
        int zoom = (int) map.getCameraPosition().zoom;
        int n = 1 << zoom;
        // The screen's top-left and bottom-right corners bound the view; since tile y grows
        // southward, nw gives the smallest x and y and se the largest.
        LatLng nw = map.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng se = map.getProjection().fromScreenLocation(
                new Point(support.mapView.getWidth(), support.mapView.getHeight()));
        Set<String> tiles = new HashSet<String>();
        for (int x = tileX(nw.longitude, n); x <= tileX(se.longitude, n); x++) {
            for (int y = tileY(nw.latitude, n); y <= tileY(se.latitude, n); y++) {
                tiles.add(key(x, y, zoom));
            }
        }
        return tiles;
    }

    static int tileX(double lon, int n) {
        // Longitude maps linearly onto n columns: at n = 4, longitude 0 gives floor(180 / 360 * 4)
        // = 2.
        return (int) Math.floor((lon + 180) / 360 * n);
    }

    static int tileY(double lat, int n) {
        double phi = Math.toRadians(lat);
        // Web Mercator row: latitude 0 gives log(tan 0 + 1 / cos 0) = log 1 = 0, so y = floor(n /
        // 2), row 2 at n = 4; northern latitudes give smaller rows.
        return (int) Math.floor((1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * n);
    }

    /** Waits until the engine has received every tile of the view for this overlay. */
    static Set<String> awaitVisible(MapTestSupport support, int engineId) throws InterruptedException {
        Set<String> visible = visibleTiles(support);
        await("tiles " + visible, () -> received(engineId).containsAll(visible));
        return visible;
    }

    @Test
    public void urlTileOverlayGetsEachVisibleTileFromItsServer() throws Exception {
        ServerTiles provider = new ServerTiles(server);
        map.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
        MapTestSupport.idle();
        Set<String> visible = awaitVisible(support, engineTileOverlays().get(0));

        // Comparing the list's size catches a tile asked twice, which the set comparison below
        // would hide.
        assertEquals(visible.size(), provider.asked.size());
        assertEquals(visible, new HashSet<String>(provider.asked));
        assertEquals(visible.size(), server.count(StubServer.TILES));
        // Each tile is cached as decoded pixels, TILE * TILE * 4 = 262144 bytes, so six visible
        // tiles give 1572864.
        assertEquals(visible.size() * PIXELS, EngineStandIn.cacheSize());
    }

    @Test
    public void encodedTilesArriveAsPixelsAndClearTileCacheAsksAgain() throws Exception {
        PngTiles provider = new PngTiles();
        TileOverlay overlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
        MapTestSupport.idle();
        int id = engineTileOverlays().get(0);
        Set<String> visible = awaitVisible(support, id);
        assertEquals(visible.size() * PIXELS, EngineStandIn.cacheSize());

        // Cleared first so the comparison below counts only the requests made after
        // clearTileCache.
        provider.asked.clear();
        overlay.clearTileCache();
        awaitVisible(support, id);
        assertEquals(visible, new HashSet<String>(provider.asked));
    }

    @Test
    public void hiddenOrRemovedOverlayIsAskedForNothing() throws Exception {
        PngTiles hidden = new PngTiles();
        PngTiles shown = new PngTiles();
        TileOverlay overlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(hidden).visible(false));
        map.addTileOverlay(new TileOverlayOptions().tileProvider(shown));
        MapTestSupport.idle();
        List<Integer> ids = engineTileOverlays();
        // Waiting on the shown overlay proves a full round of requests has run, so the hidden
        // provider's empty list means it was skipped, not merely late.
        awaitVisible(support, ids.get(1));
        assertTrue(hidden.asked.isEmpty());

        overlay.setVisible(true);
        Set<String> visible = awaitVisible(support, ids.get(0));
        assertEquals(visible, new HashSet<String>(hidden.asked));

        overlay.remove();
        // Moving to tiles never seen forces new requests; the unchanged list shows the removed
        // overlay got none of them.
        map.moveCamera(CameraUpdateFactory.changeLatLng(ELSEWHERE));
        awaitVisible(support, ids.get(1));
        assertEquals(visible, new HashSet<String>(hidden.asked));
        // Only the shown overlay's id is left in the engine.
        assertEquals(ids.subList(1, 2), engineTileOverlays());
    }

    /** The engine cancels (30003) the requests of tiles that left the view. */
    @Test
    public void cancelledRequestStopsItsDownload() throws Exception {
        HeldTiles provider = new HeldTiles();
        map.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
        MapTestSupport.idle();
        // Counts the first view's tiles; the await below holds until every one of their downloads
        // is blocked in getTile.
        int first = visibleTiles(support).size();
        await("downloads under way", () -> provider.held.get() == first);

        // Cleared before the move so the new view's tiles download at once and only the first
        // view's stay blocked.
        provider.hold = false;
        map.moveCamera(CameraUpdateFactory.changeLatLng(ELSEWHERE));
        // Each cancelled request interrupts its blocked download, so interrupted reaches first
        // only if every first-view tile was cancelled.
        await("downloads cancelled", () -> provider.interrupted.get() == first);
        awaitVisible(support, engineTileOverlays().get(0));
    }

    /** Holds each download of the first view until it is interrupted (at most past the deadline). */
    static class HeldTiles extends PngTiles {
        /**
         * Volatile because the test thread clears it while download threads read it.
         */
        volatile boolean hold = true;
        final AtomicInteger held = new AtomicInteger();
        final AtomicInteger interrupted = new AtomicInteger();

        @Override
        public Tile getTile(int x, int y, int zoom) {
            if (hold) {
                held.incrementAndGet();
                try {
                    // Twice the wait deadline, so only an interrupt ends the sleep before the test
                    // would time out; either way a tile is returned.
                    Thread.sleep(2 * DEADLINE_MS);
                } catch (InterruptedException e) {
                    interrupted.incrementAndGet();
                }
                return new Tile(TILE, TILE, png);
            }
            return super.getTile(x, y, zoom);
        }
    }

    @Test
    public void tileUrlTemplateFeedsBaseTilesAndRemovecacheEmptiesTheCache() throws Exception {
        // z, x, y order in the path: the order values say where x (1), y (2) and z (0) go.
        String template = server.tilesUrl() + "/%d/%d/%d.png";
        map.setTileUrl(template, 1, 2, 0);
        Set<String> urls = new HashSet<String>();
        // Visible keys are zoom/x/y, the same order the template path uses, so each key gives the
        // URL the engine should have requested.
        for (String tile : visibleTiles(support)) {
            urls.add(server.tilesUrl() + "/" + tile + ".png");
        }
        await("base tiles " + urls, () -> EngineStandIn.receivedTileUrls().containsAll(urls));
        assertEquals(urls.size(), server.count(StubServer.TILES));
        assertEquals(urls.size() * PIXELS, EngineStandIn.cacheSize());

        map.removecache();
        // Checked without idling: removecache empties both the cache and the received URLs before
        // it returns.
        assertEquals(0, EngineStandIn.cacheSize());
        assertTrue(EngineStandIn.receivedTileUrls().isEmpty());
    }
}
