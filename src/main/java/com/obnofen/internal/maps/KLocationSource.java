/*
 * Contract between a location provider and the map: activate hands over the listener that receives
 * each Location, and deactivate is the call paired with it.
 */
package com.obnofen.internal.maps;

import android.location.Location;

/**
 * 定位数据源：activate后把定位结果推给OnLocationChangedListener
 */
public interface KLocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
