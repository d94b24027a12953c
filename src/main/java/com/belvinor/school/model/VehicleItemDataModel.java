package com.belvinor.school.model;

import org.json.JSONObject;

/**
 * Every field is kept as a string, coordinates included. A missing key gives an empty string, so a
 * missing Latitude reads "" rather than 0.
 */
public class VehicleItemDataModel {

    private String RouteId, RouteName, GPSDeviceId, GPSDeviceName, Latitude, Longitude, ValidAddress,
            LocationDateString, OrderByClause;

    /**
     * Package-private, so only classes in this package can build it from JSON.
     */
    VehicleItemDataModel(JSONObject mJson) {
        RouteId = mJson.optString("RouteId", "");
        RouteName = mJson.optString("RouteName", "");
        GPSDeviceId = mJson.optString("GPSDeviceId", "");
        GPSDeviceName = mJson.optString("GPSDeviceName", "");
        Latitude = mJson.optString("Latitude", "");
        Longitude = mJson.optString("Longitude", "");
        ValidAddress = mJson.optString("ValidAddress", "");
        LocationDateString = mJson.optString("LocationDateString", "");
        OrderByClause = mJson.optString("OrderByClause", "");
    }

    public String getRouteId() {
        return RouteId;
    }

    public String getRouteName() {
        return RouteName;
    }

    public String getGPSDeviceId() {
        return GPSDeviceId;
    }

    public String getGPSDeviceName() {
        return GPSDeviceName;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public String getValidAddress() {
        return ValidAddress;
    }

    public String getLocationDateString() {
        return LocationDateString;
    }

    public String getOrderByClause() {
        return OrderByClause;
    }


}
