// Stand-in of Google Maps' BitmapDescriptor (see SupportMapFragment there), not the real thing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
