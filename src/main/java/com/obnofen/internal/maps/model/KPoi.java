/*
 * A named coordinate with a string id that converts to and from the public Poi type. Objects built
 * without an explicit id get negative ids from a counter shared by all instances.
 */
package com.obnofen.internal.maps.model;

import com.obnofen.api.maps.model.Poi;

import java.util.concurrent.atomic.AtomicInteger;

public class KPoi {
    /**
     * decrementAndGet yields -1, -2 and so on, so the id-less constructors produce "-1", "-2", ...
     * with no repeats across threads.
     */
    private static final AtomicInteger poiIdAssigner = new AtomicInteger();
    public String poiid;
    private KLatLng coordinate;
    private String name;

    public KPoi() {
        poiid = Integer.valueOf(poiIdAssigner.decrementAndGet()).toString();
    }
    public KPoi(KPoi poi) {
        this(poi.name, poi.coordinate, poi.poiid);
    }

    /**
     * Wraps the coordinate in a new KLatLng rather than keeping the caller's object; SetCoordnate
     * below stores the given reference directly.
     */
    public KPoi(String name, KLatLng coordnate, String poiid) {
        this.name = name;
        this.coordinate = new KLatLng(coordnate);
        this.poiid = poiid;
    }
    public KPoi(KLatLng coordnate, String name) {
        this.coordinate = new KLatLng(coordnate);
        this.name = name;
        this.poiid = Integer.valueOf(poiIdAssigner.decrementAndGet()).toString();
    }
    public KLatLng getCoordinate() {
        return coordinate;
    }

    public String getName() {
        return name;
    }
    public void SetCoordnate(KLatLng latLng){
        this.coordinate = latLng;
    }

    public void SetName(String strName){
        this.name = strName;
    }

    /**
     * Needs a coordinate: after the default constructor it is null, so this throws
     * NullPointerException until SetCoordnate is called.
     */
    public Poi toPoi() {
        return new Poi(this.name, this.coordinate.toLatLng(), this.poiid);
    }

    /**
     * Builds the coordinate from the Poi's latitude and longitude and keeps its id.
     */
    public KPoi(Poi poi) {
        this(poi.name, new KLatLng(poi.coordinate.latitude,poi.coordinate.longitude), poi.poiid);
    }
}
