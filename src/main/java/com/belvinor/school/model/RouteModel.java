package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteModel {
    private ArrayList<RouteModel> routeModels;
    private String RouteId, RouteName, Vehicle, Driver;

    /**
     * Builds a list holder: only routeModels is filled, and this holder's id, name, vehicle and
     * driver stay null. An entry that is not a JSON object is skipped, so list positions can
     * differ from array positions.
     */
    protected RouteModel(JSONArray mJson) {
        routeModels = new ArrayList<>();
        for (int i = 0; i < mJson.length(); i++) {
            try {
                routeModels.add(new RouteModel(mJson.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Missing keys become empty strings, so getRouteId and getVehicle never return null for items
     * parsed here. An item built this way has a null routeModels list.
     */
    protected RouteModel(JSONObject mJson) {
        RouteId = mJson.optString("RouteId", "");
        RouteName = mJson.optString("RouteName", "");
        Vehicle = mJson.optString("VehicleNumber");
        Driver = mJson.optString("DriverName");
    }

    public String getRouteId() {
        return RouteId;
    }

    public void setRouteId(String routeId) {
        RouteId = routeId;
    }

    public String getRouteName() {
        return RouteName;
    }

    public void setRouteName(String routeName) {
        RouteName = routeName;
    }

    public String getVehicle() {
        return Vehicle;
    }

    public void setVehicle(String vehicle) {
        Vehicle = vehicle;
    }

    public String getDriver() {
        return Driver;
    }

    public void setDriver(String driver) {
        Driver = driver;
    }

    public ArrayList<RouteModel> getRouteModels() {
        return routeModels;
    }

    /**
     * Returns the index of the first entry whose route id matches ignoring case, or -1 if none. A
     * null list is replaced with an empty one, giving -1.
     */
    public int getPositionByRouteId(String routeId) {

        int pos = 0;
        if (routeModels == null) {
            routeModels = new ArrayList<>();

        }
        for (RouteModel datamodel : routeModels) {
            if (datamodel.getRouteId().equalsIgnoreCase(routeId)) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Returns "" when no vehicle number matches ignoring case. On duplicates, the first match
     * wins.
     */
    public String getIdByVehicleNumber(String vehicleNO) {

        String id = "";
        if (routeModels == null) {
            routeModels = new ArrayList<>();

        }
        for (RouteModel datamodel : routeModels) {
            if (datamodel.getVehicle().equalsIgnoreCase(vehicleNO)) {
                return datamodel.getRouteId();
            }
        }
        return id;
    }

    public String getValidAddress() {
        return "";
    }

    public ArrayList<String> getDevicesList() {

        ArrayList<String> vehicles = new ArrayList<>();

        if (routeModels == null) {
            routeModels = new ArrayList<>();

        }
        for (RouteModel datamodel : routeModels) {

            vehicles.add(datamodel.getVehicle());
        }
        return vehicles;
    }

    public ArrayList<RouteModel> getRouteList() {
        return routeModels;
    }

    public void setRouteModels(ArrayList<RouteModel> routeModels) {
        this.routeModels = routeModels;
    }

}
