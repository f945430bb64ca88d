// Stand-in of Google Maps' UiSettings (see SupportMapFragment here), not the real thing: the plain map
// panel has no gestures, zoom controls or toolbar, so the settings are only kept.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean zoomGestures = true, zoomControls, mapToolbar = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}
