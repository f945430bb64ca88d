// Stand-in of Google Maps' CameraUpdate (see SupportMapFragment here), not the real thing: the plain map
// panel has no camera to move.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
