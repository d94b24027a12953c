/*
 * Holds one GPS position report: latitude, longitude, speed, device id, heading, a location date
 * string and an address. parse reads a JSON object from a string and passes it to parseJson.
 * parseJson overwrites every field, so one instance can be refilled from one report after another.
 */
package com.belvinor.school.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel {

    private double lattitude, longitude;
    private String currentSpeed, locationDataString, ValidAddress;
    private int deviceId;
    private int direction;

    public void parse(String jsonString){
        try {
            // A malformed string is logged, and all fields keep their earlier values.
            parseJson(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseJson(JSONObject jsonObject) {
        // optDouble without a fallback gives NaN for a missing or non-numeric key, so a missing
        // coordinate shows up as NaN, not 0.
        lattitude = jsonObject.optDouble("Latitude");
        longitude = jsonObject.optDouble("Longitude");
        currentSpeed = jsonObject.optString("CurrentSpeed");
        // optInt gives 0 when the key is absent. The heading is read from the lowercase key
        // direction, unlike the capitalised keys around it.
        deviceId = jsonObject.optInt("GPSDeviceId");
        direction = jsonObject.optInt("direction");
        locationDataString = jsonObject.optString("LocationDateString");
        ValidAddress = jsonObject.optString("ValidAddress");
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public double getLattitude() {
        return lattitude;
    }

    public void setLattitude(double lattitude) {
        this.lattitude = lattitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(String currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getLocationDataString() {
        return locationDataString;
    }

    public void setLocationDataString(String locationDataString) {
        this.locationDataString = locationDataString;
    }

    public String getValidAddress() {
        return ValidAddress;
    }
}
