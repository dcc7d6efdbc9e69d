// Stand-in for the Google Maps SDK: a map that keeps what the app sets on it (markers, camera,
// map type, style, zoom limit) and calls the info-window click listener the app registers.
// It draws nothing; performInfoWindowClick(Marker) is what a tap on a marker's info window does.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private float maxZoom = Float.MAX_VALUE;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 0f;
    private LatLngBounds cameraBounds;

    public GoogleMap() {
    }

    public void clear() {
        markers.clear();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** Null clears the style. */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        cameraZoom = Math.min(cameraZoom, maxZoom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Marker position is not set");
        }
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Moves at once; there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = Math.min(update.zoom, maxZoom);
        }
        cameraBounds = update.bounds;
    }

    /** The markers on the map, in the order they were added (test hook). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    /** The bounds of the last camera update, or null if it was a point update. */
    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    /**
     * What a tap on the info window of a marker does: calls the registered listener if the
     * marker is on this map.
     */
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null && markers.contains(marker)) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
