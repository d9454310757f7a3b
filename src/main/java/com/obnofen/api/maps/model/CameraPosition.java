package com.obnofen.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnofen.internal.maps.model.KCameraPosition;
import com.obnofen.internal.maps.model.KLatLng;

public final class CameraPosition implements Parcelable{

    KCameraPosition kCameraPosition;

    /** The location that the camera is pointing at. */
    public final LatLng target;

    /** The zoom level near the center of the screen. */
    public final float zoom;

    /**
     * The camera's tilt, measured in degrees from directly overhead.
     */
    public final float tilt;

    /**
     * The camera's bearing, in degrees clockwise from true north.
     */
    public final float bearing;

    /**
     * A null target is replaced by (0,0), so target is never null after construction and
     * kCameraPosition is always built from the same values as the public fields.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing)
    {
        if(target == null){
            target = new LatLng(0,0);
        }
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;

        // Built after target has been given its default, so it matches this.target even when the
        // caller passed null.
        kCameraPosition = new KCameraPosition(new KLatLng(target.latitude,target.longitude),zoom,tilt,bearing);
    }

    /**
     * Returns a hash code for this object.
     *
     * @return A hash code.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Floats are hashed by their bit pattern to match equals, which compares floatToIntBits:
        // NaN equals NaN, but 0.0f and -0.0f differ.
        result = prime * result + Float.floatToIntBits(bearing);
        result = prime * result
                + ((kCameraPosition == null) ? 0 : kCameraPosition.hashCode());
        result = prime * result + ((target == null) ? 0 : target.hashCode());
        result = prime * result + Float.floatToIntBits(tilt);
        result = prime * result + Float.floatToIntBits(zoom);
        return result;
    }

    /**
     * {@code true} if and only if the other object is a {@code CameraPosition} with the same target
     * latitude and longitude, zoom, tilt and bearing.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CameraPosition other = (CameraPosition) obj;
        if (Float.floatToIntBits(bearing) != Float.floatToIntBits(other.bearing))
            return false;
        if (kCameraPosition == null) {
            if (other.kCameraPosition != null)
                return false;
        } else if (!kCameraPosition.equals(other.kCameraPosition))
            return false;
        if (target == null) {
            if (other.target != null)
                return false;
        } else if (!target.equals(other.target))
            return false;
        if (Float.floatToIntBits(tilt) != Float.floatToIntBits(other.tilt))
            return false;
        if (Float.floatToIntBits(zoom) != Float.floatToIntBits(other.zoom))
            return false;
        return true;
    }

    /**
     * Returns a string representation of this object.
     *
     * @return A string representation.
     */
    @Override
    public String toString()
    {
        return String.format("{target=%s,bearing=%s,tilt=%s,zoom=%s}",target,bearing,tilt,zoom);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes target, bearing, tilt, zoom in that order, and createFromParcel must read them in the
     * same order. kCameraPosition is not written; the constructor rebuilds it on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeValue(target);
        dest.writeFloat(bearing);
        dest.writeFloat(tilt);
        dest.writeFloat(zoom);
    }

    public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {

        @Override
        public CameraPosition createFromParcel(Parcel source) {
            // A null target written by writeValue comes back as null here, and the constructor
            // turns it into (0,0).
            LatLng latLng = (LatLng) source.readValue(LatLng.class.getClassLoader());
            float bearing = source.readFloat();
            float tilt = source.readFloat();
            float zoom = source.readFloat();
            // The constructor takes zoom before tilt and bearing, which is not the order they were
            // read from the parcel.
            return new CameraPosition(latLng,zoom,tilt,bearing);
        }

        @Override
        public CameraPosition[] newArray(int size) {
            return new CameraPosition[size];
        }

    };
}
