// Stand-in for Google Maps' MarkerOptions: the builder GoogleMap.addMarker reads.
package com.google.android.gms.maps.model;

/**
 * Four setters only; the library's MarkerOptions also offers anchor, snippet and rotation.
 */
public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    boolean draggable;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
