package com.obnofen.api.maps.model;

/**
 * 地图上的兴趣点（POI）
 */
public class Poi {

    /**
     * POI名称
     */
    public final String name;
    /**
     * POI坐标
     */
    public final LatLng coordinate;
    /**
     * POI编号
     */
    public final String poiid;

    public Poi(String name, LatLng coordinate, String poiid) {
        this.name = name;
        this.coordinate = coordinate;
        this.poiid = poiid;
    }
}
