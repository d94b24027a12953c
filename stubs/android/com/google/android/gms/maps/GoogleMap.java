// Stand-in for Google Maps' GoogleMap (renderer stand-in, draws nothing): keeps the markers,
// polylines and ground overlays added to it, the camera position and the layer switches, and
// computes the visible region from the camera target/zoom and the viewport size (Web Mercator,
// 256 dp tiles; 360x640 dp until the fragment's view is laid out). Besides the members the app
// calls, tests can read getMarkers(), getPolylines(), getGroundOverlays() (copies: the items
// not removed, in the order added) and isBuildingsEnabled/isMyLocationEnabled/isTrafficEnabled.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores added markers, polylines and overlays in lists and draws nothing; getMarkers,
 * getPolylines and getGroundOverlays are extras the library's GoogleMap lacks.
 */
public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private float widthDp = 360, heightDp = 640;
    private boolean buildingsEnabled = true, myLocationEnabled, trafficEnabled;

    GoogleMap() {
    }

    void setViewportDp(float width, float height) {
        if (width > 0 && height > 0) {
            widthDp = width;
            heightDp = height;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, groundOverlays);
        groundOverlays.add(overlay);
        return overlay;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Computed only from camera target, zoom and viewport size, with tilt and bearing not
     * modelled; at the starting camera (0,0, zoom 2) a 360-dp width spans about -63.3 to 63.3
     * degrees longitude.
     */
    public Projection getProjection() {
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        LatLng northeast = unproject(x + widthDp / 2, y - heightDp / 2, world);
        LatLng southwest = unproject(x - widthDp / 2, y + heightDp / 2, world);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    private static LatLng unproject(double x, double y, double world) {
        double clampedY = Math.max(0, Math.min(world, y));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY / world))));
        return new LatLng(lat, x / world * 360 - 180);
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(groundOverlays);
    }
}
