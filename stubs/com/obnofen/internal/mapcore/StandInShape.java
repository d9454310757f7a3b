// Part of the stand-in for the obnofen native map engine (libobnofen), which is a renderer and is
// not rebuilt here. One user shape as the engine keeps it after AddUserShape (29) or
// UpdateUserShape (33): the fields of the blob the MapOverLayShape* classes serialize.
package com.obnofen.internal.mapcore;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed shape. Tests read the public fields through {@link EngineStandIn#shape(int)}, which
 * hands out a copy. Coordinates are in degrees, colours are packed ARGB ints.
 */
public final class StandInShape {

    public static final int CIRCLE = 0;
    public static final int POLYLINE = 1;
    public static final int POLYGON = 2;
    public static final int ARC = 3;
    public static final int GROUND = 4;
    public static final int ARROW = 5;
    public static final int MARKER = 6;
    public static final int TILE = 7;
    public static final int POINTS = 8;

    public int id;
    public int type;
    public boolean visible;
    public double zIndex;

    /** Circle centre, ground position, marker position when gps, last point of a Points shape. */
    public boolean hasLocation;
    public double latitude;
    public double longitude;

    /** Vertices as {latitude, longitude}: polyline, polygon, arc (start, passed, end), arrow, points. */
    public List<double[]> points = new ArrayList<double[]>();

    /** Circle, polygon and points fill; the arrow's side colour. */
    public int fillColor;
    /** Polyline colour, circle and polygon border, arc stroke; the arrow's top colour. */
    public int strokeColor;
    /** Line width in pixels (border width for circle and polygon); ground width in geo units. */
    public double width;
    /** Ground height in geo units. */
    public double height;
    /** Circle radius in metres; point radius of a Points shape. */
    public double radius;

    public boolean dotted;
    public boolean geodesic;
    public boolean useTexture;
    public int textureId = -1;

    /** Ground overlay. */
    public double bearing;
    public int bitmapId = -1;
    public double transparency;
    /** Ground bounds in degrees {south, west, north, east}, or null when none were sent. */
    public double[] bounds;

    /** Marker (anchor also for ground). */
    public double anchorU;
    public double anchorV;
    public boolean gps;
    public boolean flat;
    /** Marker x, y as sent: geo longitude and latitude when gps, view pixels otherwise. */
    public int x;
    public int y;
    public int[] iconIds = new int[0];
    public int activeIcon;
    public double rotate;

    /** Tile overlay. */
    public int tileWidth;
    public int tileHeight;
    public String diskCacheDir;
    public boolean diskCacheEnabled;
    public int diskCacheSize;
    public int memCacheSize;
    public boolean memCacheEnabled;

    StandInShape() {
    }

    /** A deep copy, so a test never sees the engine's own object. */
    public StandInShape copy() {
        StandInShape s = new StandInShape();
        s.id = id;
        s.type = type;
        s.visible = visible;
        s.zIndex = zIndex;
        s.hasLocation = hasLocation;
        s.latitude = latitude;
        s.longitude = longitude;
        for (double[] p : points) {
            s.points.add(p.clone());
        }
        s.fillColor = fillColor;
        s.strokeColor = strokeColor;
        s.width = width;
        s.height = height;
        s.radius = radius;
        s.dotted = dotted;
        s.geodesic = geodesic;
        s.useTexture = useTexture;
        s.textureId = textureId;
        s.bearing = bearing;
        s.bitmapId = bitmapId;
        s.transparency = transparency;
        s.bounds = bounds == null ? null : bounds.clone();
        s.anchorU = anchorU;
        s.anchorV = anchorV;
        s.gps = gps;
        s.flat = flat;
        s.x = x;
        s.y = y;
        s.iconIds = iconIds.clone();
        s.activeIcon = activeIcon;
        s.rotate = rotate;
        s.tileWidth = tileWidth;
        s.tileHeight = tileHeight;
        s.diskCacheDir = diskCacheDir;
        s.diskCacheEnabled = diskCacheEnabled;
        s.diskCacheSize = diskCacheSize;
        s.memCacheSize = memCacheSize;
        s.memCacheEnabled = memCacheEnabled;
        return s;
    }

    /**
     * Parses a full shape blob (native-standin.md §1.3).
     *
     * @throws StandInBuffer.Overrun when the blob is shorter than its layout
     * @throws IllegalArgumentException for an unknown type or a bad count
     */
    static StandInShape parse(StandInBuffer in) {
        StandInShape s = new StandInShape();
        s.visible = in.b1();
        s.zIndex = in.f8();
        s.id = in.i32();
        s.type = in.i32();
        switch (s.type) {
            case CIRCLE:
                s.fillColor = readColor(in);
                s.readLocation(in);
                s.radius = in.f8();
                s.width = in.f8();
                s.strokeColor = readColor(in);
                s.dotted = in.b1();
                break;
            case POLYLINE:
                s.width = in.f8();
                s.strokeColor = in.i32();
                s.textureId = in.i32();
                s.readPoints(in);
                s.dotted = in.b1();
                s.geodesic = in.b1();
                s.useTexture = in.b1();
                break;
            case POLYGON:
                s.fillColor = readColor(in);
                s.readPoints(in);
                s.width = in.f8();
                s.strokeColor = readColor(in);
                break;
            case ARC:
                s.readPoints(in);
                s.width = in.f8();
                s.strokeColor = readColor(in);
                break;
            case GROUND:
                s.readLocation(in);
                // 0,0 is what the Java side writes when the overlay has no position.
                s.hasLocation = s.latitude != 0 || s.longitude != 0;
                s.bearing = in.f8();
                s.width = in.f8();
                s.height = in.f8();
                s.bitmapId = in.i32();
                s.anchorU = in.f8();
                s.anchorV = in.f8();
                int left = in.i32();
                int right = in.i32();
                int top = in.i32();
                int bottom = in.i32();
                if (left != 0 || right != 0 || top != 0 || bottom != 0) {
                    double g = StandInBuffer.GEO_PER_DEGREE;
                    s.bounds = new double[] { bottom / g, left / g, top / g, right / g };
                }
                s.transparency = in.f8();
                break;
            case ARROW:
                s.readPoints(in);
                s.width = in.f8();
                s.strokeColor = readColor(in);
                s.fillColor = readColor(in);
                break;
            case MARKER:
                s.gps = in.b1();
                s.flat = in.b1();
                s.x = in.i32();
                s.y = in.i32();
                s.anchorU = in.f8();
                s.anchorV = in.f8();
                int k = in.i32();
                if (k < 0 || k * 4 > in.remaining()) {
                    throw new IllegalArgumentException("icon count " + k);
                }
                s.iconIds = new int[k];
                for (int i = 0; i < k; i++) {
                    s.iconIds[i] = in.i32();
                }
                s.activeIcon = in.i32();
                s.rotate = in.f8();
                if (s.gps) {
                    s.hasLocation = true;
                    s.longitude = s.x / StandInBuffer.GEO_PER_DEGREE;
                    s.latitude = s.y / StandInBuffer.GEO_PER_DEGREE;
                }
                break;
            case TILE:
                s.tileHeight = in.i32();
                s.tileWidth = in.i32();
                s.diskCacheDir = in.str();
                s.diskCacheEnabled = in.b1();
                s.diskCacheSize = in.i32();
                s.memCacheSize = in.i32();
                s.memCacheEnabled = in.b1();
                break;
            case POINTS:
                s.fillColor = readColor(in);
                s.readPoints(in);
                s.radius = in.f8();
                s.setLastPointAsLocation();
                break;
            default:
                throw new IllegalArgumentException("shape type " + s.type);
        }
        return s;
    }

    private void readLocation(StandInBuffer in) {
        longitude = in.geo();
        latitude = in.geo();
        hasLocation = true;
    }

    private void readPoints(StandInBuffer in) {
        int n = in.i32();
        if (n < 0 || (long) n * 8 > in.remaining()) {
            throw new IllegalArgumentException("point count " + n);
        }
        for (int i = 0; i < n; i++) {
            double lon = in.geo();
            double lat = in.geo();
            points.add(new double[] { lat, lon });
        }
    }

    void setLastPointAsLocation() {
        if (!points.isEmpty()) {
            double[] last = points.get(points.size() - 1);
            latitude = last[0];
            longitude = last[1];
            hasLocation = true;
        }
    }

    private static int readColor(StandInBuffer in) {
        int r = in.i32();
        int g = in.i32();
        int b = in.i32();
        int a = in.i32();
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }
}
