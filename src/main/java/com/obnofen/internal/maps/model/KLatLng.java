/*
 * Mutable latitude/longitude pair in degrees that converts to and from the public LatLng and is
 * parcelled as two doubles, with LatLngCreator as its CREATOR. It also converts a length in metres
 * into a span of degrees on a sphere of the equatorial radius. Equality and hashing use the exact
 * bit patterns of both coordinates.
 */
package com.obnofen.internal.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnofen.api.maps.model.LatLng;
import com.obnofen.internal.mapcore.LatLngCreator;

/**
 * SDK内部使用的经纬度（单位：度），可修改；与公开的LatLng互相转换
 */
public class KLatLng implements Parcelable {

    public static final LatLngCreator CREATOR = new LatLngCreator();

    /**
     * 地球赤道半径（米）
     */
    private static final double EARTH_RADIUS = 6378137.0;

    public double latitude;
    public double longitude;

    public KLatLng() {
    }

    public KLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public KLatLng(KLatLng other) {
        this(other.latitude, other.longitude);
    }

    public KLatLng(LatLng other) {
        this(other.latitude, other.longitude);
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * 纬度在[-90,90]、经度在[-180,180]之内时有效
     */
    public boolean isValidLatlon() {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
    }

    /**
     * 把at处的一段长度（米）换算成度：alongLongitude为true时是东西方向（经度跨度），否则是南北方向（纬度跨度）
     */
    public static double meterToGeoUnit(KLatLng at, float meters, boolean alongLongitude) {
        // Arc length divided by radius gives the central angle in radians: 1000 m becomes
        // 1000/6378137 ≈ 1.568e-4 rad ≈ 0.00898°.
        double degrees = Math.toDegrees(meters / EARTH_RADIUS);
        if (alongLongitude) {
            // A parallel shrinks by cos(latitude), so the same metres cover more longitude: at 60°
            // cos is 0.5 and 1000 m becomes about 0.018°. Near the poles the divisor tends to
            // zero.
            degrees /= Math.cos(Math.toRadians(at.latitude));
        }
        return degrees;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KLatLng)) {
            return false;
        }
        KLatLng other = (KLatLng) o;
        // Comparing bit patterns makes NaN equal to itself and 0.0 unequal to -0.0, which keeps
        // equals consistent with hashCode.
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }

    @Override
    public int describeContents() {
        return LatLngCreator.CONTENT_DESCRIPTION;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude is written before longitude, so whatever reads the parcel has to read them in
        // that order.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
