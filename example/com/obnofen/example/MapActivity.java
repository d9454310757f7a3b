package com.obnofen.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.obnofen.api.maps.CameraUpdateFactory;
import com.obnofen.api.maps.Map;
import com.obnofen.api.maps.MapView;
import com.obnofen.api.maps.model.CameraPosition;
import com.obnofen.api.maps.model.CircleOptions;
import com.obnofen.api.maps.model.LatLng;
import com.obnofen.api.maps.model.MarkerOptions;
import com.obnofen.api.maps.model.PolylineOptions;

/**
 * An Activity as an app writes it: a MapView with its lifecycle forwarded, a marker, a polyline
 * and a circle, the camera moved, and listeners that print what the map reports.
 */
public class MapActivity extends Activity {

    static final LatLng TIANANMEN = new LatLng(39.90403, 116.407525);
    static final LatLng FORBIDDEN_CITY = new LatLng(39.91634, 116.39711);

    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new MapView(this);
        setContentView(mapView);
        mapView.onCreate(savedInstanceState);

        Map map = mapView.getMap();
        map.setOnMapLoadedListener(new Map.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                System.out.println("map loaded");
            }

            @Override
            public void onMapLoadFailure() {
                System.out.println("map failed to load");
            }
        });
        map.setOnMapClickListener(new Map.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                System.out.println("map clicked at " + latLng);
            }
        });
        map.setOnCameraChangeListener(new Map.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                System.out.println("camera settled: " + position);
            }

            @Override
            public void onCameraChange(CameraPosition position) {
                System.out.println("camera moving: " + position);
            }
        });

        map.addMarker(new MarkerOptions().position(TIANANMEN).title("天安门").snippet("Tiananmen"));
        map.addPolyline(new PolylineOptions().add(TIANANMEN, FORBIDDEN_CITY).width(8).color(Color.BLUE));
        map.addCircle(new CircleOptions().center(FORBIDDEN_CITY).radius(300).strokeWidth(2)
                .strokeColor(Color.RED).fillColor(Color.argb(64, 255, 0, 0)));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(TIANANMEN, 14));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
