// Stand-in for Google Maps' GroundOverlay: an overlay kept by the GoogleMap stand-in; remove()
// takes it off that map. The getters are for tests.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class GroundOverlay {
    private final Collection<GroundOverlay> owner;
    private final BitmapDescriptor image;
    private final LatLng position;
    private float width;
    private float transparency;
    private boolean removed;

    /** Made by GoogleMap.addGroundOverlay; owner is the map's overlay list. */
    public GroundOverlay(GroundOverlayOptions options, Collection<GroundOverlay> owner) {
        this.owner = owner;
        image = options.image;
        position = options.location;
        width = options.width;
    }

    public void remove() {
        removed = true;
        owner.remove(this);
    }

    /** Width in metres. */
    public void setDimensions(float width) {
        this.width = width;
    }

    /** 0 opaque .. 1 fully transparent. */
    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public float getWidth() {
        return width;
    }

    public float getTransparency() {
        return transparency;
    }

    public boolean isRemoved() {
        return removed;
    }
}
