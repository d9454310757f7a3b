/*
 * Converts between screen points and latitude/longitude through MapCore, between style names and
 * {type, size} integer pairs, and between coordinate doubles and the scaled longs held in
 * KGEOCOORD.
 */
package com.obnofen.internal.driver.base;

import android.graphics.Point;
import android.text.TextUtils;

import com.obnofen.internal.mapcore.KGEOCOORD;
import com.obnofen.internal.mapcore.KPoint;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.maps.model.KLatLng;

public final class MapTool {
    
    public final static int Map2DMode = 0; 
    public final static int Map3DMode = 1;

    /**
     * Null in, null out. MapCore.ScreenPointToCoord fills the empty KGEOCOORD, whose scaled longs
     * are then converted back to doubles.
     */
    public static KLatLng pointToLatlon(Point p_screen) {
        if (null == p_screen) {
            return null;
        }

        KPoint k_screen = new KPoint();
        k_screen.iX = p_screen.x;
        k_screen.iY = p_screen.y;
        KGEOCOORD k_coord = new KGEOCOORD();
        MapCore.ScreenPointToCoord(k_screen, k_coord);
        
        return new KLatLng(longToDouble(k_coord.lLatitude), longToDouble(k_coord.lLongitude));
    }
    
    /**
     * Works in the reverse order of pointToLatlon: it scales the doubles to longs first, then lets
     * MapCore fill the screen point.
     */
    public static Point latlonToPoint(KLatLng location) {
        if (null == location) {
            return null;
        }

        KGEOCOORD k_coord = new KGEOCOORD();
        k_coord.lLatitude = doubleToLong(location.latitude);
        k_coord.lLongitude = doubleToLong(location.longitude);
        KPoint k_screen = new KPoint();
        MapCore.CoordToScreenPoint(k_coord, k_screen);
        
        return new Point(k_screen.iX, k_screen.iY);
    }
    
    /**
     * Returns {type, size}, with type 0 for Day and 1 for Night, and size 0, 1 and 2 for Small,
     * Mid and Big. Returns null for a null, empty or unknown id. Example: "NightMid" gives {1, 1}.
     */
    public static int[] styleStringToInt(String s_styleid) {
        int[] b_style = null;
        
        if (!TextUtils.isEmpty(s_styleid)) {
            b_style = new int[2];
            if (s_styleid.equals("DayBig")) {
                b_style[0] = 0;
                b_style[1] = 2;
            } else if (s_styleid.equals("DayMid")) {
                b_style[0] = 0;
                b_style[1] = 1;
            } else if (s_styleid.equals("DaySmall")) {
                b_style[0] = 0;
                b_style[1] = 0;
            } else if (s_styleid.equals("NightBig")) {
                b_style[0] = 1;
                b_style[1] = 2;
            } else if (s_styleid.equals("NightMid")) {
                b_style[0] = 1;
                b_style[1] = 1;
            } else if (s_styleid.equals("NightSmall")) {
                b_style[0] = 1;
                b_style[1] = 0;
            } else {
                b_style = null;
            }
        }
        
        return b_style;
    }
    
    /**
     * Reverses styleStringToInt for each of the six pairs, so (1, 2) gives "NightBig". Any other
     * type or value gives null.
     */
    public static String styleIntToString(int type, int value) {
        String s_style = null;
        
        if (type == 0) {
            if (value == 0) {
                s_style = "DaySmall";
            } else if (value == 1) {
                s_style = "DayMid";
            } else if (value == 2) {
                s_style = "DayBig";
            }
        } else if (type == 1) {
            if (value == 0) {
                s_style = "NightSmall";
            } else if (value == 1) {
                s_style = "NightMid";
            } else if (value == 2) {
                s_style = "NightBig";
            }
        }
        
        return s_style;
    }
    
    /**
     * Both conversions use a factor of 3,686,400, so 2.5 becomes 9,216,000 and converts back to
     * 2.5.
     */
    public static Double longToDouble(long l_value) {
        return Double.valueOf(l_value / 3.6864E06);
    }
    
    /**
     * The cast truncates toward zero, so any fractional remainder below one unit is dropped. A
     * null argument throws NullPointerException on unboxing.
     */
    public static long doubleToLong(Double d_value) {
        return (long)(d_value * 3.6864E06);
    }
}
