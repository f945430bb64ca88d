// Stand-in of Google Maps' OnMapReadyCallback (see SupportMapFragment here), not the real thing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
