// Stand-in of Google Maps' UiSettings (see SupportMapFragment here), not the real thing: the plain map
// panel has no gestures, zoom controls or toolbar, so there is nothing to turn on or off.
package com.google.android.gms.maps;

public class UiSettings {

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
