// Stand-in for the Google Maps SDK: a camera move, made by CameraUpdateFactory and applied by
// GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** New camera target; for a bounds update, the centre of the bounds. */
    final LatLng target;
    /** New zoom, or NaN to keep the current zoom. */
    final float zoom;
    /** Bounds to show, or null for a point update. */
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
