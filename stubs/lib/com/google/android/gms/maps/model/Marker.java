// Stand-in of Google Maps' Marker (see SupportMapFragment there), not the real thing.
package com.google.android.gms.maps.model;

public final class Marker {

    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
