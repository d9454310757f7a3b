/*
 * Turns model overlays into the map core's shape objects and queues the bitmaps some of them need.
 * createShapeOverlay picks a builder by the overlay's runtime type. Each builder copies the
 * overlay id, z-index and visibility, then the type's own geometry and style. It turns degree
 * doubles into longs with MapTool.doubleToLong and ARGB ints into KRECOLOR with parseColor.
 * createShapeBitmap is a separate path: for polylines, ground overlays and markers it offers
 * MapOverlayBitmap entries to a queue the caller supplies. The class keeps no state, and every
 * method is static.
 */
package com.obnofen.internal.maps.model;

import android.annotation.SuppressLint;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.api.maps.model.LatLngBounds;
import com.obnofen.internal.driver.base.MapTool;
import com.obnofen.internal.mapcore.KGEOCOORD;
import com.obnofen.internal.mapcore.KRECOLOR;
import com.obnofen.internal.mapcore.KRect;
import com.obnofen.internal.mapcore.Lg;
import com.obnofen.internal.mapcore.MapOverLayShape;
import com.obnofen.internal.mapcore.MapOverLayShapeArc;
import com.obnofen.internal.mapcore.MapOverLayShapeCircle;
import com.obnofen.internal.mapcore.MapOverLayShapeGround;
import com.obnofen.internal.mapcore.MapOverLayShapeMarker;
import com.obnofen.internal.mapcore.MapOverLayShapeNavigateArrow;
import com.obnofen.internal.mapcore.MapOverLayShapePoints;
import com.obnofen.internal.mapcore.MapOverLayShapePolyLine;
import com.obnofen.internal.mapcore.MapOverLayShapePolygon;
import com.obnofen.internal.mapcore.MapOverlayBitmap;
import com.obnofen.internal.mapcore.MapOverlayShapeTile;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;

public class KShapeOverlayFactory {
    /**
     * Checks run in order and the first match wins, so an object that passes more than one
     * instanceof test is built by the earlier branch. Null, or any type not listed, gives null.
     */
    public static MapOverLayShape createShapeOverlay(KShapeOverlay overlay) {
        if (overlay == null) {
            return null;
        }
        if (overlay instanceof KCircle) {
            return createMapCircle((KCircle) overlay);
        }
        if (overlay instanceof KPolyline) {
            return createMapPolyLine((KPolyline) overlay);
        }
        if (overlay instanceof KPolygon) {
            return createMapPolygon((KPolygon) overlay);
        }

        if (overlay instanceof KArc) {
            return createMapArc((KArc) overlay);
        }

        if (overlay instanceof KGroundOverlay) {
        	return createMapGround((KGroundOverlay)overlay);
        }
        if(overlay instanceof KNavigateArrow){
        	return createNavigateArrow((KNavigateArrow) overlay);
        }
        if (overlay instanceof KMarker) {
        	return createMarker((KMarker) overlay);
        }
        if(overlay instanceof KTileOverlay){
        	return createTile((KTileOverlay)overlay);
        }
        if(overlay instanceof KOverlayPoints){
        	return createOverlayPoints((KOverlayPoints)overlay);       	
        }
       
        return null;
    }

	private static MapOverLayShape createOverlayPoints(KOverlayPoints overlay) {
		MapOverLayShapePoints overlayPoints = new MapOverLayShapePoints();
		overlayPoints.m_i_shapid = overlay.getOverlayId();
		overlayPoints.m_i_zindex = overlay.getZIndex();
		overlayPoints.m_b_visible = overlay.isVisible();
		// The points are added as the same KLatLng objects, without conversion.
		overlayPoints.m_locations.addAll(overlay.getPoints());
		KGEOCOORD k_coord = new KGEOCOORD();
		// m_location is set to the last point only when there is at least one point. With no
		// points it keeps whatever the new shape object starts with.
		int iLastLocationIndex = overlayPoints.m_locations.size() - 1;
		if(iLastLocationIndex >= 0){
			k_coord.lLatitude = MapTool.doubleToLong(overlayPoints.m_locations.get(iLastLocationIndex).latitude);
			k_coord.lLongitude = MapTool.doubleToLong(overlayPoints.m_locations.get(iLastLocationIndex).longitude);
			overlayPoints.m_location = k_coord;
		}
		overlayPoints.m_radius = overlay.getRadius();
		overlayPoints.m_color = parseColor(overlay.getColor());
		return overlayPoints;
	}
    
    /**
     * create tileOverlay
     * @param tile
     * @return
     */
    private static MapOverLayShape createTile(KTileOverlay tile) {
    	if(tile == null){
    		return null;
    	}
    	// The tile overlay's options object is handed over by reference, not copied.
    	MapOverlayShapeTile shapeTile = new MapOverlayShapeTile(tile.getOverlayId(), tile.m_Options);
    	shapeTile.m_b_visible = tile.isVisible();
        shapeTile.m_i_zindex = tile.getZIndex();
        return shapeTile;
 	}

	private static MapOverLayShape createMarker(KMarker marker) {
		if(marker == null){
    		return null;
    	}
		// Marker options, the current bitmap index and the rotation angle are passed through
		// unchanged.
		MapOverLayShapeMarker m_marker = new MapOverLayShapeMarker(marker.getOverlayId(), marker.getMarkerOptions(), marker.getBitmapIndex(), marker.getRotateAngle());
		
		m_marker.m_b_visible = marker.isVisible();
		m_marker.m_i_zindex = marker.getZIndex();
		
		return m_marker;
	}
	
	private static MapOverLayShape createNavigateArrow(KNavigateArrow arrow) {
		MapOverLayShapeNavigateArrow m_arrow = new MapOverLayShapeNavigateArrow();
		m_arrow.m_i_shapid = arrow.getOverlayId();
		m_arrow.m_i_zindex = arrow.getZIndex();
		m_arrow.m_b_visible = arrow.isVisible();
		// Consecutive repeated points are dropped here, as in the polygon and arc builders.
		m_arrow.m_v_points = latlonToKCoord(arrow.getPoints());
		m_arrow.m_f_width = arrow.getWidth();
		m_arrow.m_sideColor = parseColor(arrow.getSideColor());
		m_arrow.m_topColor = parseColor(arrow.getTopColor());
		return m_arrow;
	}
	
	private static MapOverLayShapeCircle createMapCircle(KCircle circle) {

        MapOverLayShapeCircle m_circle = new MapOverLayShapeCircle();
        m_circle.m_i_shapid = circle.getOverlayId();
        m_circle.m_i_zindex = circle.getZIndex();
        m_circle.m_b_visible = circle.isVisible();

        KGEOCOORD k_coord = new KGEOCOORD();
        k_coord.lLatitude = MapTool.doubleToLong(circle.getCenter().latitude);
        k_coord.lLongitude = MapTool.doubleToLong(circle.getCenter().longitude);
        m_circle.m_location = k_coord;
        // The radius is narrowed to float for the core shape.
        m_circle.m_radius = (float) circle.getRadius();
        m_circle.m_border_width = circle.getStrokeWidth();
        m_circle.m_border_color = parseColor(circle.getStrokeColor());
        m_circle.m_color = parseColor(circle.getFillColor());
        m_circle.m_is_dot_line = circle.isDottedLine();

        return m_circle;
    }

    private static MapOverLayShapePolyLine createMapPolyLine(KPolyline polyline) {
        MapOverLayShapePolyLine m_polyline = new MapOverLayShapePolyLine();
        m_polyline.m_i_shapid = polyline.getOverlayId();
        m_polyline.m_i_zindex = polyline.getZIndex();
        m_polyline.m_b_visible = polyline.isVisible();

        // Copying through the KPolylineOptions copy constructor gives the shape its own point
        // list, so later edits to the polyline's points don't reach this shape. The texture
        // descriptor is still shared.
        m_polyline.m_options = new KPolylineOptions(polyline.getPolyLineOptions());

        return m_polyline;
    }

    private static MapOverLayShapePolygon createMapPolygon(KPolygon polygon) {
        MapOverLayShapePolygon m_polygon = new MapOverLayShapePolygon();
        m_polygon.m_i_shapid = polygon.getOverlayId();
        m_polygon.m_i_zindex = polygon.getZIndex();
        m_polygon.m_b_visible = polygon.isVisible();

        m_polygon.m_color = parseColor(polygon.getFillColor());
        m_polygon.m_v_points = latlonToKCoord(polygon.getPoints());
        m_polygon.m_borderWidth = polygon.getStrokeWidth();
        m_polygon.m_borderColor = parseColor(polygon.getStrokeColor());

        return m_polygon;
    }

    @SuppressLint("NewApi")
	private static MapOverLayShapeGround createMapGround(KGroundOverlay groundOverlay) {
        if (groundOverlay == null) {
            return null;
        }
		MapOverLayShapeGround m_ground = new MapOverLayShapeGround(groundOverlay.getImage());
	    m_ground.m_i_shapid = groundOverlay.getOverlayId();
	    m_ground.m_i_zindex = groundOverlay.getZIndex();
	    m_ground.m_b_visible = groundOverlay.isVisible();
        
        KGroundOverlayOptions opt = groundOverlay.getOptions();
	    KLatLng loc = opt.getLocation();
	    if (loc != null) {
	    	// KGEOCOORD's two-argument constructor takes longitude first and latitude second,
	    	// matching its use in latlonToKCoord.
	    	m_ground.m_location = new KGEOCOORD(MapTool.doubleToLong(loc.longitude), 
	    			MapTool.doubleToLong(loc.latitude));
	    	// Width and height in meters are converted at the location, with the flag true for the
	    	// width and false for the height, and then turned into longs.
	    	m_ground.m_width = MapTool.doubleToLong(KLatLng.meterToGeoUnit(loc, opt.getWidth(), true));
	    	m_ground.m_height = MapTool.doubleToLong(KLatLng.meterToGeoUnit(loc, opt.getHeight(), false));
	    } else {
	    	// Without a location the size is zero and no position is set.
	    	m_ground.m_location = null;
	    	m_ground.m_width = 0;
	    	m_ground.m_height = 0;
	    }
	    m_ground.m_bearing = groundOverlay.getBearing();
        m_ground.m_anchor_u = groundOverlay.getOptions().getAnchorU();
        m_ground.m_anchor_v = groundOverlay.getOptions().getAnchorV();
        LatLngBounds bounds = groundOverlay.getOptions().getBounds();
        if (bounds != null) {
        	// Southwest gives the left and bottom edges and northeast gives the right and top,
        	// each as a long.
        	m_ground.m_bounds = new KRect();
            m_ground.m_bounds.iLeft = MapTool.doubleToLong(bounds.southwest.longitude);
            m_ground.m_bounds.iRight = MapTool.doubleToLong(bounds.northeast.longitude);
            m_ground.m_bounds.iBottom = MapTool.doubleToLong(bounds.southwest.latitude);
            m_ground.m_bounds.iTop = MapTool.doubleToLong(bounds.northeast.latitude);
        } else {
        	m_ground.m_bounds = null;
        }
        m_ground.m_transparent = groundOverlay.getOptions().getTransparency(); 
        
        return m_ground;
    }

    @SuppressLint("NewApi")
	private static MapOverLayShapeArc createMapArc(KArc arc) {
    	if (arc == null) {
    		return null;
    	}
    	
    	MapOverLayShapeArc m_arc = new MapOverLayShapeArc();
    	m_arc.m_i_shapid = arc.getOverlayId();
    	m_arc.m_i_zindex = arc.getZIndex();
    	m_arc.m_b_visible = arc.isVisible();
    	
    	m_arc.m_v_points = latlonToKCoord(arc.getPoints());
    	
    	m_arc.m_f_width = arc.getStrokeWidth();
    	m_arc.m_strokeColor = parseColor(arc.getStrokeColor());
    	
        return m_arc;
    }

    /**
     * Splits a packed ARGB int into its four bytes. Shift binds tighter than &, and the mask drops
     * the sign bits that >> copies in for negative values. For example, 0x80FF0000 gives a 128, r
     * 255, g 0, b 0.
     */
    public static KRECOLOR parseColor(int i_color) {
        KRECOLOR k_color = new KRECOLOR();
        int[] pBuf = new int[4];
        pBuf[0] = i_color >> 24 & 0xFF;
        pBuf[1] = i_color >> 16 & 0xFF;
        pBuf[2] = i_color >> 8 & 0xFF;
        pBuf[3] = i_color >> 0 & 0xFF;
        k_color.a = pBuf[0];
        k_color.r = pBuf[1];
        k_color.g = pBuf[2];
        k_color.b = pBuf[3];
        return k_color;
    }
    
    // Converts to core coordinates, skipping consecutive duplicate points
    private static Vector<KGEOCOORD> latlonToKCoord(List<KLatLng> latlons) {
    	// Holding the list's monitor keeps other code that synchronizes on the same list from
    	// changing it during the iteration.
    	synchronized (latlons) {
	    	Vector<KGEOCOORD> v_coord = new Vector<KGEOCOORD>();
	    	KGEOCOORD k_coord = null;
	        KGEOCOORD pre_crd = null;
	    	KLatLng latlon = null;
	    	Iterator<KLatLng> itor_latlons = latlons.iterator();
	    	while (itor_latlons.hasNext()) {
	    		latlon = itor_latlons.next();
	    		k_coord = new KGEOCOORD(MapTool.doubleToLong(latlon.longitude),
	    				MapTool.doubleToLong(latlon.latitude));
	    		// Each point is compared after conversion to longs, using KGEOCOORD.equals, and
	    		// only against the point just before it, so A, A, B, A becomes A, B, A. An empty
	    		// list gives an empty vector.
	    		if (pre_crd == null || !k_coord.equals(pre_crd)) {
		    		v_coord.add(k_coord);
	    		}
		        // The previous point is kept as a separate object, not the one stored in the
		        // vector.
		        pre_crd = new KGEOCOORD(k_coord.lLongitude, k_coord.lLatitude);
	    	}
	    	return v_coord;
    	}
    }

    /**
     * Parses two hex digits per element, after uppercasing so lowercase input works. For example,
     * "1aF0" gives {26, 240}. An odd last digit has no pair and is left out. Null or empty input
     * returns null.
     */
    public static int[] hexStringToBytes(String hexString) {  
        if (hexString == null || hexString.equals("")) {  
            return null;  
        }  
        hexString = hexString.toUpperCase();  
        int length = hexString.length() / 2;  
        Lg.e("hexdebug", length+"....");
        char[] hexChars = hexString.toCharArray();  
        int[] d = new int[length];
        for (int i = 0; i < length; i++) {  
            int pos = i * 2;  
            // The high digit is shifted four bits left and ORed with the low digit, so "F0" gives
            // 15 << 4 | 0 = 240.
            d[i] = charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]);  
        }  
        return d;  
    }  

    /**
     * A digit's value is its position in the string, 0 to 15. A character that is not found gives
     * -1.
     */
    private static byte charToByte(char c) {  
        return (byte) "0123456789ABCDEF".indexOf(c);  
    } 

	/**
	 * Only polylines, ground overlays and markers produce bitmaps. Null and every other type add
	 * nothing to the queue.
	 */
	public static void createShapeBitmap(KShapeOverlay overlay, BlockingQueue<MapOverlayBitmap> qBitmapQueue) {
		if(overlay == null){
			return;
		}
		if(overlay instanceof KPolyline){
			createMapPolyLineBitmap((KPolyline)overlay, qBitmapQueue);
        } else if(overlay instanceof KGroundOverlay){
        	createMapGroundBitmap((KGroundOverlay)overlay, qBitmapQueue);
        }else if(overlay instanceof KMarker){
        	createMarkerBitmap((KMarker)overlay, qBitmapQueue);
        }
	}

	private static void createMarkerBitmap(KMarker overlay,
			BlockingQueue<MapOverlayBitmap> qBitmapQueue) {
		BitmapDescriptor bitmapDescriptor;
		// A marker enqueues one entry per icon, in list order.
		for(int i = 0; i < overlay.getIcons().size(); i++){
			bitmapDescriptor = overlay.getIcons().get(i);
			// offer does not block. If a bounded queue is full, it returns false and the entry is
			// not added; the result is not checked here.
			qBitmapQueue.offer(new MapOverlayBitmap(MapOverLayShape.NE_MapOverLayShape_Type.MapOverLay_Shape_Marker, bitmapDescriptor.getBitmap(), bitmapDescriptor.describeContents()));
		}
	}

	private static void createMapGroundBitmap(KGroundOverlay overlay, BlockingQueue<MapOverlayBitmap> qBitmapQueue) {
		BitmapDescriptor bitmapDescriptor = overlay.getImage();
		qBitmapQueue.offer(new MapOverlayBitmap(MapOverLayShape.NE_MapOverLayShape_Type.MapOverLay_Shape_Ground, bitmapDescriptor.getBitmap(), bitmapDescriptor.describeContents()));
	}

	private static void createMapPolyLineBitmap(KPolyline overlay, BlockingQueue<MapOverlayBitmap> qBitmapQueue) {
		// A polyline enqueues a bitmap only when it has a custom texture.
		BitmapDescriptor bitmapDescriptor = overlay.getPolyLineOptions().getCustomTexture();
		if(bitmapDescriptor != null){
			qBitmapQueue.offer(new MapOverlayBitmap(MapOverLayShape.NE_MapOverLayShape_Type.MapOverLay_Shape_PolyLine, bitmapDescriptor.getBitmap(), bitmapDescriptor.describeContents()));
		}
	}

}
