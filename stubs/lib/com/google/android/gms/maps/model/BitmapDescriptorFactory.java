// Stand-in of Google Maps' BitmapDescriptorFactory (see SupportMapFragment there), not the real thing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        // This works at any time, unlike the real factory, which fails until the Maps SDK has been
        // initialized.
        return new BitmapDescriptor(resourceId);
    }
}
