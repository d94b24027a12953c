/*
 * Turns a location reply, a JSON array of vehicle positions, into a list of read-only rows through
 * the static getVehicleList, which builds each row with the package-private constructor. Every
 * field, including the coordinates and time, is kept as the text sent. There are no setters, so
 * rows cannot be changed after parsing.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleItemDataModel {

    private String RouteId, RouteName, GPSDeviceId, GPSDeviceName, Latitude, Longitude, ValidAddress,
            LocationDateString, OrderByClause;

    /**
     * A missing key gives an empty string, so no getter returns null. Callers that turn Latitude
     * or Longitude into numbers must handle that empty case.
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

    /**
     * Parses a MapAllLocationData reply, a top-level array, into rows for classes outside this
     * package. Non-object entries are skipped, and a reply that is not an array gives an empty list.
     */
    public static ArrayList<VehicleItemDataModel> getVehicleList(String response) {
        // The list is created before parsing, so a failure still returns an empty list, never
        // null.
        ArrayList<VehicleItemDataModel> vehicleList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject returns null for a non-object element instead of throwing, which
                // is how such elements are skipped without ending the loop.
                JSONObject object = jsonArray.optJSONObject(i);
                if (object != null) {
                    vehicleList.add(new VehicleItemDataModel(object));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vehicleList;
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
