// Stand-in for the Google Maps SDK: callback that receives the map of a MapView.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
