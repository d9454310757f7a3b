// Stand-in for the obnofen native map engine (libobnofen, reached through MapJni, MapCore and
// KBitmap). The real engine is a renderer and is not rebuilt here; this plain Java class keeps the
// state the Java side reads back: camera, viewport, one Web-Mercator projection, configuration,
// user shapes, bitmaps, tile bookkeeping, traffic data and the offline catalog, and calls back
// MapCore.callByC the way the engine does. The Robolectric shadows ShadowMapJni, ShadowMapCore and
// ShadowKBitmap forward to it.
package com.obnofen.internal.mapcore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * One engine per test. All state is guarded by {@link #LOCK}; callbacks into MapCore.callByC are
 * queued while the lock is held and delivered after it is released.
 * <p>
 * Robolectric runs {@code @Resetter} methods only for shadows that come with a ShadowProvider, not
 * for shadows listed in robolectric.properties, so the engine also starts afresh by itself when it
 * sees a new test's Application. What the Java side hands over once per process (the callback
 * registration, the paths of Initialize and of MapJni.init, the DPI) is kept, as the native library keeps
 * it for the life of the process.
 */
public final class EngineStandIn {

    static final Object LOCK = new Object();

    // Commands (MapCore.APITYPE_*).
    private static final int INITIALIZE = 1;
    private static final int REFRESH = 3;
    private static final int SET_VIEWPORT = 4;
    private static final int GET_VIEWPORT = 5;
    private static final int SCREEN_TO_COORD = 6;
    private static final int COORD_TO_SCREEN = 7;
    private static final int SET_DPI = 9;
    private static final int SET_CONFIGURATION = 10;
    private static final int GET_CONFIGURATION = 11;
    private static final int SET_SCALE_VALUE = 16;
    private static final int GET_SCALE_VALUE = 17;
    private static final int GET_SCALE_MAPPING = 18;
    private static final int SET_SCALE_LEVEL = 19;
    private static final int GET_SCALE_LEVEL = 20;
    private static final int SET_MAX_LEVEL = 21;
    private static final int GET_MAX_LEVEL = 22;
    private static final int SET_MIN_LEVEL = 23;
    private static final int GET_MIN_LEVEL = 24;
    private static final int SET_CENTER = 25;
    private static final int GET_CENTER = 26;
    private static final int MOVE_TO_SCREEN_PT = 27;
    private static final int ADD_SHAPE = 29;
    private static final int UPDATE_SHAPE = 33;
    private static final int DEL_SHAPE = 34;
    private static final int SET_NETWORK_DATA = 35;
    private static final int SET_CACHE_PATH = 36;
    private static final int CLEAR_CACHE = 37;
    private static final int GET_CUR_CACHE_SIZE = 38;
    private static final int SET_ENABLE_CACHE = 42;
    private static final int GET_ENABLE_CACHE = 43;
    private static final int SET_MAX_SIZE = 44;
    private static final int GET_MAX_SIZE = 45;
    private static final int GET_STORAGE_TYPE = 46;
    private static final int GET_STORAGE_HINT = 47;
    private static final int UPDATE_RTIC_DATA = 51;
    private static final int GET_SCALE_PER_PIXEL = 52;
    private static final int SET_TRAFFIC_STYLE = 62;
    private static final int GET_TRAFFIC_STYLE = 63;
    private static final int SET_TEXT_ZINDEX = 64;
    private static final int GET_TEXT_ZINDEX = 65;
    private static final int UPDATE_CAMERA = 66;
    private static final int SELECT_POI = 70;
    private static final int SET_RTIC_USE = 71;
    private static final int GET_RTIC_USE = 72;
    private static final int STANDARD_TO_LOCATE = 80;
    private static final int CALC_DISTANCE = 81;
    private static final int GET_ADDRESS_CODE = 82;
    private static final int SET_TILE_URL = 83;
    private static final int OVERVIEW_MAP_EX = 84;
    private static final int ZOOM_KEEPING_POSITION = 85;
    private static final int GET_ROTATE_CENTER = 86;
    private static final int GET_MAP_SCOPE = 87;
    private static final int CALC_PIXEL_ZOOM = 89;
    private static final int IS_PT_IN_POLY = 93;
    private static final int SET_MAP_SWITCH = 94;
    private static final int GET_MAP_SWITCH = 95;
    private static final int SELECT_POLYLINE = 96;
    private static final int SET_NETWORK_STATUS = 97;
    private static final int GET_SDK_VERSION = 98;
    private static final int CLEAR_TILE_CACHE = 99;
    private static final int SET_RUN_TYPE = 101;
    private static final int OVERVIEW_MAP_EX_FREE = 102;
    private static final int ON_OVERLAY_CLICK = 105;
    private static final int UPDATE_SHAPE_PARAM = 106;

    // Callback types of MapCore.callByC.
    static final int CB_REFRESH = 30001;
    static final int CB_REQUEST = 30002;
    static final int CB_CANCEL = 30003;

    // Configuration keys (MapCore.NE_MapParam_Object) shared with the camera.
    private static final int KEY_TEXT_SIZE = 2;
    private static final int KEY_PITCH = 5;
    private static final int KEY_ROTATE = 6;

    /** Core levels run 0..16, zoom = 19 - level, so zoom 3..19. */
    private static final double TOP_ZOOM = 19;
    private static final int LOWEST_LEVEL = 0;
    private static final int HIGHEST_LEVEL = 16;
    private static final double MAX_TILT = 90;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final double EARTH_RADIUS = 6378137.0;
    private static final double TILE_SIZE = 256;
    private static final int TILES_PER_REFRESH = 64;
    private static final long PENDING_EXPIRY_MS = 20 * 1000;
    /** Touch tolerance around thin shapes, in pixels. */
    private static final double HIT_SLOP = 10;
    /** Touch reach of a POI, in pixels at 160 dpi. */
    private static final double POI_SLOP = 20;
    // Krasovsky 1940 ellipsoid of the GCJ-02 shift.
    private static final double KRASOVSKY_A = 6378245.0;
    private static final double KRASOVSKY_EE = 0.00669342162296594323;

    /** Ruler lengths in metres per core level, the table KMapWidgetView's scale bar uses. */
    private static final int[] RULER_METRES = { 10, 25, 50, 100, 200, 500, 1000, 2000, 5000, 10000,
            20000, 30000, 50000, 100000, 200000, 500000, 1000000 };

    // Kept for the life of the process (see the class comment).
    private static boolean callbackRegistered;
    private static String resPath = "";
    private static double dpi = 160;

    private static EngineStandIn engine = new EngineStandIn();
    private static Object owner;

    // Viewport (cmd 4) and rotate centre (MapCore.setMapRotateCenter), view pixels, y down.
    private int viewTop;
    private int viewLeft;
    private int viewBottom;
    private int viewRight;
    private boolean rotateCenterSet;
    private int rotateX;
    private int rotateY;

    // Camera. The start is the Java side's default camera (Beijing, zoom 10).
    private double centerLon = 116.407525;
    private double centerLat = 39.90403;
    private double level = 9;
    private double bearing;
    private double tilt;
    private int minLevel = LOWEST_LEVEL;
    private int maxLevel = HIGHEST_LEVEL;

    private final Map<Integer, Double> config = new HashMap<Integer, Double>();
    private final Map<Integer, Boolean> switches = new HashMap<Integer, Boolean>();
    /** congested, serious, slow, smooth; r, g, b, a each. */
    private final int[] trafficStyle = { 255, 102, 0, 255, 190, 0, 0, 255, 255, 204, 0, 255, 0, 170, 0, 255 };
    private double textZIndex;
    private int runType;
    private int networkStatus = 1;

    // Cache (KMapCache).
    private boolean cacheEnabled = true;
    private String cachePath = "";
    private int storageType;
    private int cacheMaxSize;

    private final Map<Integer, StandInShape> shapes = new LinkedHashMap<Integer, StandInShape>();
    /** bitmap id -> {width, height, revert} */
    private final Map<Integer, int[]> bitmaps = new HashMap<Integer, int[]>();

    // Tiles: keys "9/<overlay>/<z>/<x>/<y>" for overlay tiles, "8/<url>" for base tiles.
    private final Map<String, TileRequest> pending = new LinkedHashMap<String, TileRequest>();
    /** received tile -> payload bytes counted in the cache (0 when the cache was off) */
    private final Map<String, Integer> received = new HashMap<String, Integer>();
    private String tileUrl;
    private int[] tileUrlOrder = { 0, 1, 2 };

    // Traffic.
    private boolean rticUse;
    private String rticServer;
    private final Map<Integer, Map<String, Integer>> traffic = new HashMap<Integer, Map<String, Integer>>();
    private int serverIndex;
    private int useHttps;

    final OfflineCatalogStandIn catalog = new OfflineCatalogStandIn();

    private final List<Object[]> outbox = new ArrayList<Object[]>();

    private EngineStandIn() {
        config.put(KEY_TEXT_SIZE, 1.0);
        switches.put(MapCore.MP_ENUM_SWITCH.MP_SHOW_BUILDING.value(), true);
        switches.put(MapCore.MP_ENUM_SWITCH.MP_SHOW_TEXT.value(), true);
        switches.put(MapCore.MP_ENUM_SWITCH.MP_SHOW_SKY.value(), true);
    }

    private static final class TileRequest {
        final int type;
        final int overlayId;
        final int x;
        final int y;
        final int z;
        final String url;
        long since;

        TileRequest(int type, int overlayId, int x, int y, int z, String url) {
            this.type = type;
            this.overlayId = overlayId;
            this.x = x;
            this.y = y;
            this.z = z;
            this.url = url;
        }

        String key() {
            return type == KHttpData.REQ_TILE ? "8/" + url : "9/" + overlayId + "/" + z + "/" + x + "/" + y;
        }

        /** The request buffer HttpTool.encodeHttpData reads (native-standin.md §1.4). */
        byte[] header() {
            byte[] u = url.getBytes(StandardCharsets.UTF_8);
            byte[] b = new byte[30 + u.length];
            StandInBuffer out = new StandInBuffer(b, b.length);
            out.putI32(type);
            out.putI32(y);
            out.putI32(overlayId);
            out.putI32(0);
            out.putI32(x);
            out.putI32(z);
            out.putI16(0);
            out.putStr(url);
            return b;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Entry points for the shadows.

    /** The engine of the running test; call with LOCK held. */
    static EngineStandIn current() {
        Object app = currentApplication();
        if (app != owner) {
            owner = app;
            engine = new EngineStandIn();
            engine.catalog.loadSeed();
        }
        return engine;
    }

    private static Object currentApplication() {
        try {
            return RuntimeEnvironment.getApplication();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Drops all per-test state. Robolectric does not call it by itself (see the class comment). */
    public static void reset() {
        synchronized (LOCK) {
            owner = currentApplication();
            engine = new EngineStandIn();
            engine.catalog.loadSeed();
        }
    }

    static int jniapi(int cmd, int size, byte[] buf) {
        int ret;
        List<Object[]> calls;
        synchronized (LOCK) {
            EngineStandIn e = current();
            try {
                ret = e.dispatch(cmd, new StandInBuffer(buf, size));
            } catch (StandInBuffer.Overrun ex) {
                ret = 1;
            } catch (IllegalArgumentException ex) {
                ret = 1;
            }
            calls = e.takeCallbacks();
        }
        deliver(calls);
        return ret;
    }

    static void registerCallback(String className, String method, String signature) {
        synchronized (LOCK) {
            callbackRegistered = "com/obnofen/internal/mapcore/MapCore".equals(className)
                    && "callByC".equals(method) && "(I[BI)I".equals(signature);
        }
    }

    static void setRotateCenter(int x, int y) {
        synchronized (LOCK) {
            EngineStandIn e = current();
            e.rotateCenterSet = true;
            e.rotateX = x;
            e.rotateY = y;
        }
    }

    static void putBitmap(int id, int width, int height, int revert) {
        synchronized (LOCK) {
            current().bitmaps.put(id, new int[] { width, height, revert });
        }
    }

    static void removeBitmap(int id) {
        synchronized (LOCK) {
            current().bitmaps.remove(id);
        }
    }

    static String rticServer() {
        synchronized (LOCK) {
            EngineStandIn e = current();
            if (e.rticServer != null) {
                return e.rticServer;
            }
        }
        return System.getProperty("obnofen.rtic.url");
    }

    static void setRticServer(String server) {
        synchronized (LOCK) {
            current().rticServer = server;
        }
    }

    static boolean isRticCity(int cityCode) {
        synchronized (LOCK) {
            return current().catalog.hasCityCode(cityCode);
        }
    }

    static int serverIndex(Integer set) {
        synchronized (LOCK) {
            EngineStandIn e = current();
            if (set != null) {
                e.serverIndex = set;
            }
            return e.serverIndex;
        }
    }

    static int useHttps(Integer set) {
        synchronized (LOCK) {
            EngineStandIn e = current();
            if (set != null) {
                e.useHttps = set;
            }
            return e.useHttps;
        }
    }

    private List<Object[]> takeCallbacks() {
        if (outbox.isEmpty()) {
            return Collections.emptyList();
        }
        List<Object[]> calls = new ArrayList<Object[]>(outbox);
        outbox.clear();
        return calls;
    }

    private void callBack(int type, byte[] data) {
        outbox.add(new Object[] { type, data });
    }

    /** Called without LOCK: the Java side may call straight back into the engine. */
    private static void deliver(List<Object[]> calls) {
        boolean registered;
        synchronized (LOCK) {
            registered = callbackRegistered;
        }
        if (!registered) {
            return;
        }
        for (Object[] call : calls) {
            byte[] data = (byte[]) call[1];
            MapCore.callByC((Integer) call[0], data, data == null ? 0 : data.length);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Read-outs for tests. Each returns a copy of the running test's engine state.

    /** A copy of the shape with this id, or null when the engine does not hold it. */
    public static StandInShape shape(int id) {
        synchronized (LOCK) {
            StandInShape s = current().shapes.get(id);
            return s == null ? null : s.copy();
        }
    }

    /** Ids of the shapes the engine holds, in the order they were added. */
    public static List<Integer> shapeIds() {
        synchronized (LOCK) {
            return new ArrayList<Integer>(current().shapes.keySet());
        }
    }

    /** {width, height, revert} of a registered bitmap, or null. */
    public static int[] bitmap(int id) {
        synchronized (LOCK) {
            int[] b = current().bitmaps.get(id);
            return b == null ? null : b.clone();
        }
    }

    public static Set<Integer> bitmapIds() {
        synchronized (LOCK) {
            return new TreeSet<Integer>(current().bitmaps.keySet());
        }
    }

    /** {latitude, longitude, zoom, bearing, tilt} of the camera, zoom as the API counts it. */
    public static double[] camera() {
        synchronized (LOCK) {
            EngineStandIn e = current();
            return new double[] { e.centerLat, e.centerLon, TOP_ZOOM - e.level, e.bearing, e.tilt };
        }
    }

    /** {width, height, rotateCentreX, rotateCentreY} in view pixels. */
    public static int[] viewport() {
        synchronized (LOCK) {
            EngineStandIn e = current();
            return new int[] { e.width(), e.height(), (int) e.centerX(), (int) e.centerY() };
        }
    }

    /** A configuration value (keys of MapCore.NE_MapParam_Object; 4 is the map type). */
    public static double config(int key) {
        synchronized (LOCK) {
            return current().getConfig(key);
        }
    }

    /** A map switch (MapCore.MP_ENUM_SWITCH: 0 buildings, 1 text, 2 sky). */
    public static boolean mapSwitch(int key) {
        synchronized (LOCK) {
            Boolean b = current().switches.get(key);
            return b != null && b;
        }
    }

    public static double textZIndex() {
        synchronized (LOCK) {
            return current().textZIndex;
        }
    }

    public static String tileUrl() {
        synchronized (LOCK) {
            return current().tileUrl;
        }
    }

    /** Bytes of tile data the cache holds (what GetCurCacheSize replies). */
    public static int cacheSize() {
        synchronized (LOCK) {
            return current().cacheBytes();
        }
    }

    /** Received tiles of a tile overlay, each as {x, y, zoom}. */
    public static List<int[]> receivedTiles(int overlayId) {
        synchronized (LOCK) {
            List<int[]> out = new ArrayList<int[]>();
            String prefix = "9/" + overlayId + "/";
            for (String key : current().received.keySet()) {
                if (key.startsWith(prefix)) {
                    String[] p = key.split("/");
                    out.add(new int[] { Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[2]) });
                }
            }
            return out;
        }
    }

    /** URLs of the base tiles received after SetTileUrl. */
    public static List<String> receivedTileUrls() {
        synchronized (LOCK) {
            List<String> out = new ArrayList<String>();
            for (String key : current().received.keySet()) {
                if (key.startsWith("8/")) {
                    out.add(key.substring(2));
                }
            }
            return out;
        }
    }

    public static boolean rticUse() {
        synchronized (LOCK) {
            return current().rticUse;
        }
    }

    /** Road id -> status (0..3) of the last traffic data for a city, or null. */
    public static Map<String, Integer> trafficRoads(int cityCode) {
        synchronized (LOCK) {
            Map<String, Integer> roads = current().traffic.get(cityCode);
            return roads == null ? null : new LinkedHashMap<String, Integer>(roads);
        }
    }

    public static int networkStatus() {
        synchronized (LOCK) {
            return current().networkStatus;
        }
    }

    public static int runType() {
        synchronized (LOCK) {
            return current().runType;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dispatcher.

    private int dispatch(int cmd, StandInBuffer in) {
        switch (cmd) {
            case INITIALIZE:
                return initialize(in);
            case REFRESH:
                refreshTiles();
                return 0;
            case SET_VIEWPORT:
                viewTop = in.i32();
                viewLeft = in.i32();
                viewBottom = in.i32();
                viewRight = in.i32();
                return 0;
            case GET_VIEWPORT:
                in.rewind();
                in.putI32(viewTop);
                in.putI32(viewLeft);
                in.putI32(viewBottom);
                in.putI32(viewRight);
                return 0;
            case SCREEN_TO_COORD: {
                double x = in.i32();
                double y = height() - in.i32();
                double[] c = viewToCoord(x, y, level);
                in.rewind();
                in.putGeo(c[0]);
                in.putGeo(c[1]);
                return 0;
            }
            case COORD_TO_SCREEN: {
                double lon = in.geo();
                double lat = in.geo();
                double[] v = coordToView(lon, lat);
                in.rewind();
                in.putI32(Math.round(v[0]));
                in.putI32(height() - Math.round(v[1]));
                return 0;
            }
            case SET_CONFIGURATION:
                setConfig(in.i32(), in.f8());
                return 0;
            case GET_CONFIGURATION: {
                double value = getConfig(in.i32());
                in.rewind();
                in.putF8(value);
                return 0;
            }
            case SET_SCALE_VALUE: {
                int value = in.i32();
                if (value <= 0) {
                    return 1;
                }
                setLevel(Math.log(value / 1000.0) / Math.log(2));
                return 0;
            }
            case GET_SCALE_VALUE:
                in.rewind();
                in.putI32(Math.round(1000 * Math.pow(2, level)));
                return 0;
            case GET_SCALE_MAPPING:
                writeScaleTable(in.rewind());
                return 0;
            case SET_SCALE_LEVEL:
                setLevel(in.f8());
                return 0;
            case GET_SCALE_LEVEL:
                in.rewind();
                in.putF8(level);
                return 0;
            case SET_MAX_LEVEL:
                maxLevel = clampInt(in.i32(), LOWEST_LEVEL, HIGHEST_LEVEL);
                minLevel = Math.min(minLevel, maxLevel);
                setLevel(level);
                return 0;
            case GET_MAX_LEVEL:
                in.rewind();
                in.putI32(maxLevel);
                return 0;
            case SET_MIN_LEVEL:
                minLevel = clampInt(in.i32(), LOWEST_LEVEL, HIGHEST_LEVEL);
                maxLevel = Math.max(minLevel, maxLevel);
                setLevel(level);
                return 0;
            case GET_MIN_LEVEL:
                in.rewind();
                in.putI32(minLevel);
                return 0;
            case SET_CENTER:
                setCenter(in.geo(), in.geo());
                return 0;
            case GET_CENTER:
                in.rewind();
                in.putGeo(centerLon);
                in.putGeo(centerLat);
                return 0;
            case MOVE_TO_SCREEN_PT: {
                double x = in.i32();
                double y = height() - in.i32();
                double[] c = viewToCoord(x, y, level);
                setCenter(c[0], c[1]);
                return 0;
            }
            case ADD_SHAPE: {
                StandInShape s = StandInShape.parse(in);
                shapes.remove(s.id);
                shapes.put(s.id, s);
                return 0;
            }
            case UPDATE_SHAPE: {
                StandInShape s = StandInShape.parse(in);
                if (!shapes.containsKey(s.id)) {
                    return 1;
                }
                shapes.put(s.id, s);
                return 0;
            }
            case UPDATE_SHAPE_PARAM:
                return updateShapeParam(in);
            case DEL_SHAPE:
                return deleteShapes(in);
            case ON_OVERLAY_CLICK: {
                double x = in.i32();
                double y = height() - in.i32();
                StandInShape s = shapes.get(in.i32());
                return s != null && s.visible && hit(s, x, y) ? 0 : 1;
            }
            case IS_PT_IN_POLY:
                return isPtInPoly(in);
            case CALC_DISTANCE: {
                double lon1 = in.geo();
                double lat1 = in.geo();
                double lon2 = in.geo();
                double lat2 = in.geo();
                in.rewind();
                in.putF8(distance(lat1, lon1, lat2, lon2));
                return 0;
            }
            case STANDARD_TO_LOCATE: {
                double lon = in.geo();
                double lat = in.geo();
                double[] p = wgsToGcj(lon, lat);
                in.rewind();
                in.putGeo(p[0]);
                in.putGeo(p[1]);
                return 0;
            }
            case SELECT_POI:
                return selectPoi(in);
            case SELECT_POLYLINE:
                // No road data behind the stand-in: no road is ever selected.
                return 1;
            case SET_DPI:
                dpi = in.f8();
                return 0;
            case SET_TRAFFIC_STYLE:
                for (int i = 0; i < trafficStyle.length; i++) {
                    trafficStyle[i] = in.i32();
                }
                return 0;
            case GET_TRAFFIC_STYLE:
                in.rewind();
                for (int v : trafficStyle) {
                    in.putI32(v);
                }
                return 0;
            case SET_TEXT_ZINDEX:
                textZIndex = in.f8();
                return 0;
            case GET_TEXT_ZINDEX:
                in.rewind();
                in.putF8(textZIndex);
                return 0;
            case UPDATE_CAMERA:
                return updateCamera(in);
            case SET_MAP_SWITCH:
                switches.put(in.i32(), in.b1());
                return 0;
            case GET_MAP_SWITCH: {
                Boolean b = switches.get(in.i32());
                in.rewind();
                in.putB1(b != null && b);
                return 0;
            }
            case GET_SCALE_PER_PIXEL:
                in.rewind();
                in.putF8(2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(centerLat)) / worldSize(level));
                return 0;
            case ZOOM_KEEPING_POSITION: {
                double x = in.i32();
                double y = in.i32();
                boolean zoomIn = in.i32() != 0;
                double[] c = centerKeeping(x, y, clampLevel(level + (zoomIn ? -1 : 1)));
                setLevel(c[2]);
                setCenter(c[0], c[1]);
                return 0;
            }
            case CALC_PIXEL_ZOOM: {
                double x = in.i32();
                double y = in.i32();
                double target = clampLevel(in.f8());
                double[] c = centerKeeping(x, y, target);
                in.rewind();
                in.putGeo(c[0]);
                in.putGeo(c[1]);
                return 0;
            }
            case OVERVIEW_MAP_EX_FREE:
                return overview(in, true);
            case OVERVIEW_MAP_EX:
                return overview(in, false);
            case GET_ROTATE_CENTER:
                in.rewind();
                in.putI32(Math.round(centerX()));
                in.putI32(Math.round(centerY()));
                return 0;
            case GET_MAP_SCOPE:
                in.rewind();
                in.putI32(width());
                in.putI32(height());
                return 0;
            case SET_NETWORK_DATA:
                return setNetworkData(in);
            case CLEAR_TILE_CACHE:
                dropTiles("9/" + in.i32() + "/", false);
                return 0;
            case SET_TILE_URL:
                return setTileUrl(in);
            case SET_CACHE_PATH:
                return setCachePath(in.str(), in.i32());
            case CLEAR_CACHE:
                received.clear();
                return 0;
            case GET_CUR_CACHE_SIZE:
                in.rewind();
                in.putI32(cacheBytes());
                return 0;
            case SET_ENABLE_CACHE:
                cacheEnabled = in.b1();
                return 0;
            case GET_ENABLE_CACHE:
                in.rewind();
                in.putB1(cacheEnabled);
                return 0;
            case SET_MAX_SIZE:
                cacheMaxSize = in.i32();
                return 0;
            case GET_MAX_SIZE:
                in.rewind();
                in.putI32(cacheMaxSize);
                return 0;
            case GET_STORAGE_TYPE:
                in.rewind();
                in.putI32(storageType);
                return 0;
            case GET_STORAGE_HINT:
                in.rewind();
                in.putI32(cacheMaxSize > 0 && cacheBytes() >= cacheMaxSize ? 1 : 0);
                return 0;
            case SET_RTIC_USE:
                rticUse = in.b1();
                return 0;
            case GET_RTIC_USE:
                in.rewind();
                in.putB1(rticUse);
                return 0;
            case GET_ADDRESS_CODE:
                return addressCodes(in.rewind());
            case UPDATE_RTIC_DATA:
                return updateTraffic(in.rest());
            case SET_NETWORK_STATUS:
                networkStatus = in.i32();
                return 0;
            case SET_RUN_TYPE:
                runType = in.i32();
                return 0;
            case GET_SDK_VERSION:
                in.rewind();
                in.putStr(sdkVersion());
                return 0;
            default:
                // Commands whose effect is only drawing (SetAuthInfo, JniLOG, Refresh
                // helpers, SetLocation, ...): nothing to keep, nothing to answer.
                return 0;
        }
    }

    private int initialize(StandInBuffer in) {
        try {
            resPath = in.str();
        } catch (StandInBuffer.Overrun e) {
            // The paths only serve GetSDKVersion; initialising never fails.
        }
        return 0;
    }

    private static String sdkVersion() {
        String dir = resPath == null ? "" : resPath;
        if (dir.length() > 0 && !dir.endsWith("/")) {
            dir += "/";
        }
        File file = new File(dir + "config/SdkVersion.txt");
        if (dir.length() > 0 && file.isFile()) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                int end = text.indexOf('\n');
                if (end >= 0) {
                    text = text.substring(0, end).trim();
                }
                if (text.indexOf('.') > 0) {
                    return text;
                }
            } catch (IOException e) {
                // fall through to the built-in version
            }
        }
        return "1.0.0";
    }

    // ---------------------------------------------------------------------------------------
    // Camera and projection (native-standin.md §3.2).

    private int width() {
        return Math.abs(viewRight - viewLeft);
    }

    private int height() {
        return Math.abs(viewTop - viewBottom);
    }

    private double centerX() {
        return rotateCenterSet ? rotateX : width() / 2.0;
    }

    private double centerY() {
        return rotateCenterSet ? rotateY : height() / 2.0;
    }

    private double clampLevel(double l) {
        if (Double.isNaN(l)) {
            return level;
        }
        return Math.max(minLevel, Math.min(maxLevel, l));
    }

    private void setLevel(double l) {
        level = clampLevel(l);
    }

    private void setCenter(double lon, double lat) {
        centerLon = wrapLongitude(lon);
        centerLat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
    }

    private double getConfig(int key) {
        if (key == KEY_PITCH) {
            return tilt;
        }
        if (key == KEY_ROTATE) {
            return bearing;
        }
        Double v = config.get(key);
        return v == null ? 0 : v;
    }

    private void setConfig(int key, double value) {
        if (key == KEY_PITCH) {
            setTilt(value);
        } else if (key == KEY_ROTATE) {
            setBearing(value);
        } else {
            config.put(key, value);
        }
    }

    private void setBearing(double b) {
        b = b % 360;
        if (b < 0) {
            b += 360;
        }
        bearing = b;
    }

    private void setTilt(double t) {
        tilt = Math.max(0, Math.min(MAX_TILT, t));
    }

    private int updateCamera(StandInBuffer in) {
        double lon = in.geo();
        double lat = in.geo();
        double b = in.f8();
        double t = in.f8();
        double l = in.f8();
        int mask = in.i32();
        if ((mask & 1) != 0) {
            setCenter(lon, lat);
        }
        if ((mask & 2) != 0) {
            setLevel(l);
        }
        if ((mask & 4) != 0) {
            setTilt(t);
        }
        if ((mask & 8) != 0) {
            setBearing(b);
        }
        return 0;
    }

    private static double worldSize(double l) {
        return TILE_SIZE * Math.pow(2, TOP_ZOOM - l);
    }

    /** Longitude as a fraction of the world width, 0 at -180. */
    private static double mercatorX(double lon) {
        return (lon + 180) / 360;
    }

    /** Latitude as a fraction of the world height, 0 at the top. */
    private static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double latitudeOf(double fractionY) {
        double f = Math.max(0, Math.min(1, fractionY));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * f))));
    }

    private static double wrapLongitude(double lon) {
        lon = (lon + 180) % 360;
        if (lon < 0) {
            lon += 360;
        }
        return lon - 180;
    }

    /** Screen offset to world offset: the map is drawn turned by -bearing about the centre. */
    private double[] screenToWorldOffset(double dx, double dy) {
        double r = Math.toRadians(bearing);
        double cos = Math.cos(r);
        double sin = Math.sin(r);
        return new double[] { dx * cos - dy * sin, dx * sin + dy * cos };
    }

    private double[] worldToScreenOffset(double wx, double wy) {
        double r = Math.toRadians(-bearing);
        double cos = Math.cos(r);
        double sin = Math.sin(r);
        return new double[] { wx * cos - wy * sin, wx * sin + wy * cos };
    }

    /** View pixel (y down) to {lon, lat} at core level l, with the current centre. */
    private double[] viewToCoord(double xv, double yv, double l) {
        double s = worldSize(l);
        double[] w = screenToWorldOffset(xv - centerX(), yv - centerY());
        double wx = mercatorX(centerLon) * s + w[0];
        double wy = mercatorY(centerLat) * s + w[1];
        return new double[] { wrapLongitude(wx / s * 360 - 180), latitudeOf(wy / s) };
    }

    /** {lon, lat} to view pixel (y down), taking the copy of the world nearest the centre. */
    private double[] coordToView(double lon, double lat) {
        double s = worldSize(level);
        double wx = (mercatorX(lon) - mercatorX(centerLon)) * s;
        if (wx > s / 2) {
            wx -= s;
        } else if (wx < -s / 2) {
            wx += s;
        }
        double wy = (mercatorY(lat) - mercatorY(centerLat)) * s;
        double[] v = worldToScreenOffset(wx, wy);
        return new double[] { centerX() + v[0], centerY() + v[1] };
    }

    /**
     * The centre that keeps the coordinate under view pixel (x, y) where it is after changing to
     * core level l: {lon, lat, l}.
     */
    private double[] centerKeeping(double x, double y, double l) {
        double[] p = viewToCoord(x, y, level);
        double s = worldSize(l);
        double[] w = screenToWorldOffset(x - centerX(), y - centerY());
        double wx = mercatorX(p[0]) * s - w[0];
        double wy = mercatorY(p[1]) * s - w[1];
        return new double[] { wrapLongitude(wx / s * 360 - 180), latitudeOf(wy / s), l };
    }

    /** 102 (padding l, r, t, b) and 84 (width, height, padding): the camera that shows the bounds. */
    private int overview(StandInBuffer in, boolean free) {
        double west = in.geo();
        double east = in.geo();
        double north = in.geo();
        double south = in.geo();
        double availW;
        double availH;
        double offsetX;
        double offsetY;
        if (free) {
            int left = in.i32();
            int right = in.i32();
            int top = in.i32();
            int bottom = in.i32();
            availW = width() - left - right;
            availH = height() - top - bottom;
            // Where the middle of the padded area lies relative to the drawn centre.
            offsetX = left + availW / 2 - centerX();
            offsetY = top + availH / 2 - centerY();
        } else {
            int w = in.i32();
            int h = in.i32();
            int padding = in.i32();
            availW = w - 2 * padding;
            availH = h - 2 * padding;
            offsetX = 0;
            offsetY = 0;
        }
        double dx = mercatorX(east) - mercatorX(west);
        if (dx < 0) {
            dx += 1;
        }
        double dy = Math.abs(mercatorY(south) - mercatorY(north));
        double scale = Double.MAX_VALUE;
        if (dx > 0) {
            scale = Math.min(scale, Math.max(1, availW) / dx);
        }
        if (dy > 0) {
            scale = Math.min(scale, Math.max(1, availH) / dy);
        }
        double l = scale == Double.MAX_VALUE ? minLevel
                : clampLevel(TOP_ZOOM - Math.log(scale / TILE_SIZE) / Math.log(2));
        // The reply keeps four decimals: round the zoom down so the bounds still fit.
        double zoom = Math.floor((TOP_ZOOM - l) * 10000) / 10000;
        l = TOP_ZOOM - zoom;

        double s = worldSize(l);
        double boxX = (mercatorX(west) + dx / 2) * s;
        double boxY = (Math.min(mercatorY(north), mercatorY(south)) + dy / 2) * s;
        double[] w = screenToWorldOffset(offsetX, offsetY);
        double lon = wrapLongitude((boxX - w[0]) / s * 360 - 180);
        double lat = latitudeOf((boxY - w[1]) / s);

        in.rewind();
        in.putGeo(lon);
        in.putGeo(lat);
        in.putF8(bearing);
        in.putF8(tilt);
        in.putF8(zoom);
        return 0;
    }

    /** 17 entries, one per core level: level, scale value, ruler metres, ruler name. */
    private static void writeScaleTable(StandInBuffer out) {
        out.putI32(RULER_METRES.length);
        for (int i = 0; i < RULER_METRES.length; i++) {
            int metres = RULER_METRES[i];
            out.putI32(i);
            out.putI32(Math.round(1000 * Math.pow(2, i)));
            out.putI32(metres);
            out.putStr(metres < 1000 ? metres + "m" : metres / 1000 + "km");
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---------------------------------------------------------------------------------------
    // Shapes.

    private int updateShapeParam(StandInBuffer in) {
        boolean visible = in.b1();
        double zIndex = in.f8();
        int id = in.i32();
        in.i32(); // type, as stored
        int mask = in.i32();
        double lon = in.geo();
        double lat = in.geo();
        StandInShape s = shapes.get(id);
        if (s == null) {
            return 1;
        }
        if ((mask & 1) != 0) {
            s.visible = visible;
        }
        if ((mask & 2) != 0 && s.type != StandInShape.MARKER) {
            s.longitude = lon;
            s.latitude = lat;
            s.hasLocation = true;
        }
        if ((mask & 8) != 0) {
            s.zIndex = zIndex;
        }
        if ((mask & 0x40) != 0 && s.type == StandInShape.POINTS) {
            s.points.add(new double[] { lat, lon });
            s.setLastPointAsLocation();
        }
        return 0;
    }

    private int deleteShapes(StandInBuffer in) {
        int rule = in.i32();
        int n = in.i32();
        if (n < 0 || (long) n * 4 > in.remaining()) {
            throw new IllegalArgumentException("id count " + n);
        }
        Set<Integer> listed = new HashSet<Integer>();
        for (int i = 0; i < n; i++) {
            listed.add(in.i32());
        }
        boolean removed = false;
        for (Iterator<StandInShape> it = shapes.values().iterator(); it.hasNext();) {
            StandInShape s = it.next();
            boolean drop;
            switch (rule) {
                case 0:
                    drop = true;
                    break;
                case 1:
                    drop = s.type == StandInShape.CIRCLE;
                    break;
                case 2:
                    drop = s.type == StandInShape.POLYLINE;
                    break;
                case 3:
                    drop = s.type == StandInShape.POLYGON;
                    break;
                case 4:
                    drop = listed.contains(s.id);
                    break;
                case 5:
                    drop = !listed.contains(s.id);
                    break;
                case 6:
                    drop = listed.contains((int) s.zIndex);
                    break;
                case 7:
                    drop = !listed.contains((int) s.zIndex);
                    break;
                default:
                    drop = false;
                    break;
            }
            if (drop) {
                it.remove();
                removed = true;
                if (s.type == StandInShape.TILE) {
                    // Pending requests stay: the next Refresh cancels them.
                    dropTiles("9/" + s.id + "/", true);
                }
            }
        }
        return removed ? 0 : 1;
    }

    private int isPtInPoly(StandInBuffer in) {
        int n = in.i32();
        if (n < 0 || (long) n * 8 + 8 > in.remaining()) {
            throw new IllegalArgumentException("vertex count " + n);
        }
        long[] xs = new long[n];
        long[] ys = new long[n];
        for (int i = 0; i < n; i++) {
            xs[i] = in.i32();
            ys[i] = in.i32();
        }
        long px = in.i32();
        long py = in.i32();
        boolean inside = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            if ((ys[i] > py) != (ys[j] > py)) {
                double crossX = xs[i] + (double) (py - ys[i]) * (xs[j] - xs[i]) / (ys[j] - ys[i]);
                if (px < crossX) {
                    inside = !inside;
                }
            }
        }
        return inside ? 1 : 0;
    }

    /** Whether view pixel (x, y) falls on the shape. */
    private boolean hit(StandInShape s, double x, double y) {
        double[] c = viewToCoord(x, y, level);
        switch (s.type) {
            case StandInShape.CIRCLE:
                return distance(c[1], c[0], s.latitude, s.longitude) <= s.radius;
            case StandInShape.POLYGON:
                return insidePolygon(s.points, c[0], c[1]);
            case StandInShape.POLYLINE:
            case StandInShape.ARROW:
                return nearPath(projectPath(s.points), x, y, s.width);
            case StandInShape.ARC:
                return nearPath(arcPath(projectPath(s.points)), x, y, s.width);
            case StandInShape.GROUND:
                return insideGround(s, c[0], c[1]);
            default:
                return false;
        }
    }

    private static boolean insidePolygon(List<double[]> points, double lon, double lat) {
        boolean inside = false;
        int n = points.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double[] a = points.get(i);
            double[] b = points.get(j);
            if ((a[0] > lat) != (b[0] > lat)) {
                double crossLon = a[1] + (lat - a[0]) * (b[1] - a[1]) / (b[0] - a[0]);
                if (lon < crossLon) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    private List<double[]> projectPath(List<double[]> points) {
        List<double[]> out = new ArrayList<double[]>();
        for (double[] p : points) {
            out.add(coordToView(p[1], p[0]));
        }
        return out;
    }

    /** The circular arc through start, passed and end point, as a polyline of view pixels. */
    private static List<double[]> arcPath(List<double[]> p) {
        if (p.size() != 3) {
            return p;
        }
        double ax = p.get(0)[0], ay = p.get(0)[1];
        double bx = p.get(1)[0], by = p.get(1)[1];
        double cx = p.get(2)[0], cy = p.get(2)[1];
        double d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
        if (Math.abs(d) < 1e-9) {
            return p;
        }
        double a2 = ax * ax + ay * ay;
        double b2 = bx * bx + by * by;
        double c2 = cx * cx + cy * cy;
        double ox = (a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / d;
        double oy = (a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / d;
        double r = Math.hypot(ax - ox, ay - oy);
        double start = Math.atan2(ay - oy, ax - ox);
        double toPassed = positiveAngle(Math.atan2(by - oy, bx - ox) - start);
        double toEnd = positiveAngle(Math.atan2(cy - oy, cx - ox) - start);
        double sweep = toPassed <= toEnd ? toEnd : toEnd - 2 * Math.PI;
        List<double[]> out = new ArrayList<double[]>();
        int steps = 32;
        for (int i = 0; i <= steps; i++) {
            double a = start + sweep * i / steps;
            out.add(new double[] { ox + r * Math.cos(a), oy + r * Math.sin(a) });
        }
        return out;
    }

    private static double positiveAngle(double a) {
        a = a % (2 * Math.PI);
        return a < 0 ? a + 2 * Math.PI : a;
    }

    private static boolean nearPath(List<double[]> path, double x, double y, double lineWidth) {
        double slop = Math.max(lineWidth / 2, HIT_SLOP);
        if (path.size() == 1) {
            return Math.hypot(path.get(0)[0] - x, path.get(0)[1] - y) <= slop;
        }
        for (int i = 1; i < path.size(); i++) {
            if (segmentDistance(path.get(i - 1), path.get(i), x, y) <= slop) {
                return true;
            }
        }
        return false;
    }

    private static double segmentDistance(double[] a, double[] b, double x, double y) {
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : ((x - a[0]) * dx + (y - a[1]) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(a[0] + t * dx - x, a[1] + t * dy - y);
    }

    private static boolean insideGround(StandInShape s, double lon, double lat) {
        double south;
        double west;
        double north;
        double east;
        if (s.bounds != null) {
            south = s.bounds[0];
            west = s.bounds[1];
            north = s.bounds[2];
            east = s.bounds[3];
        } else if (s.hasLocation && s.width > 0 && s.height > 0) {
            double w = s.width / StandInBuffer.GEO_PER_DEGREE;
            double h = s.height / StandInBuffer.GEO_PER_DEGREE;
            west = s.longitude - s.anchorU * w;
            east = west + w;
            north = s.latitude + s.anchorV * h;
            south = north - h;
        } else {
            return false;
        }
        if (lat < Math.min(south, north) || lat > Math.max(south, north)) {
            return false;
        }
        return west <= east ? lon >= west && lon <= east : lon >= west || lon <= east;
    }

    // ---------------------------------------------------------------------------------------
    // Tiles (native-standin.md §4.3, §4.4).

    private int cacheBytes() {
        long sum = 0;
        for (int bytes : received.values()) {
            sum += bytes;
        }
        return (int) Math.min(sum, Integer.MAX_VALUE - 1);
    }

    private void dropTiles(String prefix, boolean receivedOnly) {
        received.keySet().removeIf(k -> k.startsWith(prefix));
        if (!receivedOnly) {
            pending.keySet().removeIf(k -> k.startsWith(prefix));
        }
    }

    private int setCachePath(String path, int type) {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return 1;
        }
        cachePath = path;
        storageType = type;
        return 0;
    }

    private int setTileUrl(StandInBuffer in) {
        String url = in.str();
        int[] order = { in.i32(), in.i32(), in.i32() };
        tileUrl = url.isEmpty() ? null : url;
        tileUrlOrder = order;
        received.keySet().removeIf(k -> k.startsWith("8/"));
        pending.keySet().removeIf(k -> k.startsWith("8/"));
        // a new base-map source: the engine asks for a redraw, which asks for its tiles
        callBack(CB_REFRESH, null);
        return 0;
    }

    /**
     * Fills a base-tile template: {x} {y} {z} tokens, or three %d whose order values (sorted,
     * so 0- and 1-based both work) say which of x, y, z goes where.
     */
    private String baseTileUrl(int x, int y, int z) {
        String url = tileUrl;
        if (url.contains("{x}") || url.contains("{y}") || url.contains("{z}")) {
            return url.replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y))
                    .replace("{z}", String.valueOf(z));
        }
        final int[] values = { x, y, z };
        Integer[] slots = { 0, 1, 2 };
        java.util.Arrays.sort(slots, (a, b) -> tileUrlOrder[a] != tileUrlOrder[b]
                ? Integer.compare(tileUrlOrder[a], tileUrlOrder[b]) : Integer.compare(a, b));
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Integer slot : slots) {
            int at = url.indexOf("%d", from);
            if (at < 0) {
                break;
            }
            sb.append(url, from, at).append(values[slot]);
            from = at + 2;
        }
        sb.append(url.substring(from));
        return sb.toString();
    }

    /** Tiles {x, y} of zoom z that the view shows. */
    private List<int[]> visibleTiles(int z) {
        List<int[]> tiles = new ArrayList<int[]>();
        int w = width();
        int h = height();
        if (w == 0 || h == 0) {
            return tiles;
        }
        double s = worldSize(level);
        double cx = mercatorX(centerLon) * s;
        double cy = mercatorY(centerLat) * s;
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        double[][] corners = { { 0, 0 }, { w, 0 }, { 0, h }, { w, h } };
        for (double[] corner : corners) {
            double[] o = screenToWorldOffset(corner[0] - centerX(), corner[1] - centerY());
            minX = Math.min(minX, (cx + o[0]) / s);
            maxX = Math.max(maxX, (cx + o[0]) / s);
            minY = Math.min(minY, (cy + o[1]) / s);
            maxY = Math.max(maxY, (cy + o[1]) / s);
        }
        int n = 1 << z;
        int x0 = (int) Math.floor(minX * n);
        int x1 = (int) Math.floor(maxX * n);
        if (x1 - x0 >= n) {
            x0 = 0;
            x1 = n - 1;
        }
        int y0 = clampInt((int) Math.floor(minY * n), 0, n - 1);
        int y1 = clampInt((int) Math.floor(maxY * n), 0, n - 1);
        for (int ty = y0; ty <= y1; ty++) {
            for (int tx = x0; tx <= x1; tx++) {
                tiles.add(new int[] { ((tx % n) + n) % n, ty });
            }
        }
        return tiles;
    }

    /** Refresh (3): ask for the visible tiles the engine lacks, cancel those no longer in view. */
    private void refreshTiles() {
        long now = System.currentTimeMillis();
        pending.values().removeIf(r -> now - r.since > PENDING_EXPIRY_MS);

        boolean overlays = false;
        for (StandInShape s : shapes.values()) {
            if (s.type == StandInShape.TILE && s.visible) {
                overlays = true;
                break;
            }
        }
        if (!overlays && tileUrl == null && pending.isEmpty()) {
            return;
        }

        int z = clampInt((int) Math.floor(TOP_ZOOM - level), 0, (int) TOP_ZOOM);
        List<int[]> tiles = visibleTiles(z);
        List<TileRequest> wanted = new ArrayList<TileRequest>();
        for (StandInShape s : shapes.values()) {
            if (s.type == StandInShape.TILE && s.visible) {
                for (int[] t : tiles) {
                    wanted.add(new TileRequest(KHttpData.REQ_OVERLAY_TILE, s.id, t[0], t[1], z, ""));
                }
            }
        }
        if (tileUrl != null) {
            for (int[] t : tiles) {
                wanted.add(new TileRequest(KHttpData.REQ_TILE, 0, t[0], t[1], z, baseTileUrl(t[0], t[1], z)));
            }
        }

        Set<String> inView = new HashSet<String>();
        // Without a network nothing is asked for; MapCore.setNetworkStatus refreshes when it returns.
        int budget = networkStatus == 0 ? 0 : TILES_PER_REFRESH;
        for (TileRequest r : wanted) {
            String key = r.key();
            inView.add(key);
            if (budget > 0 && !received.containsKey(key) && !pending.containsKey(key)) {
                r.since = now;
                pending.put(key, r);
                callBack(CB_REQUEST, r.header());
                budget--;
            }
        }
        for (Iterator<Map.Entry<String, TileRequest>> it = pending.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, TileRequest> e = it.next();
            if (!inView.contains(e.getKey())) {
                it.remove();
                callBack(CB_CANCEL, e.getValue().header());
            }
        }
    }

    /** SetNetworkData (35): a tile's request header followed by its pixels; empty means failed. */
    private int setNetworkData(StandInBuffer in) {
        if (in.remaining() < 30) {
            return 0;
        }
        int type = in.i32();
        int top = in.i32();
        int left = in.i32();
        in.i32(); // bottom
        int right = in.i32();
        int z = in.i32();
        in.i16();
        String url = in.str();
        int payload = in.remaining();

        String key;
        if (type == KHttpData.REQ_OVERLAY_TILE) {
            StandInShape s = shapes.get(left);
            if (s == null || s.type != StandInShape.TILE) {
                pending.remove(new TileRequest(type, left, right, top, z, url).key());
                return 0;
            }
            key = new TileRequest(type, left, right, top, z, url).key();
        } else if (type == KHttpData.REQ_TILE) {
            key = new TileRequest(type, 0, right, top, z, url).key();
            if (tileUrl == null) {
                pending.remove(key);
                return 0;
            }
        } else {
            // Vector map data: the stand-in draws none.
            return 0;
        }
        pending.remove(key);
        if (payload > 0) {
            received.put(key, cacheEnabled ? payload : 0);
        }
        callBack(CB_REFRESH, null);
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    // POIs and datum: the stand-in's POIs are the catalog's city centres.

    /** SelectPOI (70): the city centre nearest the coordinate within reach of a tap. */
    private int selectPoi(StandInBuffer in) {
        double lon = in.geo();
        double lat = in.geo();
        double[] tap = coordToView(lon, lat);
        double reach = POI_SLOP * dpi / 160;
        OfflineCatalogStandIn.Item nearest = null;
        for (OfflineCatalogStandIn.Item city : catalog.citiesWithCentre()) {
            double[] v = coordToView(city.centreLon, city.centreLat);
            double d = Math.hypot(v[0] - tap[0], v[1] - tap[1]);
            if (d <= reach) {
                reach = d;
                nearest = city;
            }
        }
        if (nearest == null) {
            return 1;
        }
        in.rewind();
        in.putGeo(nearest.centreLon);
        in.putGeo(nearest.centreLat);
        in.putStr(nearest.name);
        return 0;
    }

    /** WGS-84 to GCJ-02 by the published formula; a point outside China is not shifted. */
    private static double[] wgsToGcj(double lon, double lat) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[] { lon, lat };
        }
        double x = lon - 105.0;
        double y = lat - 35.0;
        double waves = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + waves + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + waves + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(lat);
        double magic = 1 - KRASOVSKY_EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / (KRASOVSKY_A * (1 - KRASOVSKY_EE) / (magic * sqrtMagic) * Math.PI);
        dLon = dLon * 180.0 / (KRASOVSKY_A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] { lon + dLon, lat + dLat };
    }

    // ---------------------------------------------------------------------------------------
    // Traffic.

    /** GetAddressCode (82): int16 count, then the city codes of the catalog cities on screen. */
    private int addressCodes(StandInBuffer out) {
        List<Integer> codes = new ArrayList<Integer>();
        int w = width();
        int h = height();
        for (OfflineCatalogStandIn.Item city : catalog.citiesWithCentre()) {
            double[] v = coordToView(city.centreLon, city.centreLat);
            if (v[0] >= 0 && v[0] <= w && v[1] >= 0 && v[1] <= h && city.citycode != 0) {
                codes.add(city.citycode);
            }
        }
        int room = Math.max(0, (out.remaining() - 2) / 2);
        int n = Math.min(codes.size(), room);
        out.putI16(n);
        for (int i = 0; i < n; i++) {
            out.putI16(codes.get(i));
        }
        return 0;
    }

    /** UpdateRTICData (51): UTF-8, first line the city code, then "roadId\tstatus" lines. */
    private int updateTraffic(byte[] data) {
        String[] lines = new String(data, StandardCharsets.UTF_8).split("\r?\n");
        if (lines.length == 0) {
            return 1;
        }
        int city;
        try {
            city = Integer.parseInt(lines[0].trim());
        } catch (NumberFormatException e) {
            return 1;
        }
        Map<String, Integer> roads = new LinkedHashMap<String, Integer>();
        for (int i = 1; i < lines.length; i++) {
            String[] f = lines[i].split("\t");
            if (f.length < 2) {
                continue;
            }
            try {
                int status = Integer.parseInt(f[1].trim());
                if (status >= 0 && status <= 3) {
                    roads.put(f[0].trim(), status);
                }
            } catch (NumberFormatException e) {
                // skip the line
            }
        }
        traffic.put(city, roads);
        callBack(CB_REFRESH, null);
        return 0;
    }

    private static int clampInt(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
