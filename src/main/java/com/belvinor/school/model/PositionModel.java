/*
 * Holds one position reading parsed from a JSON object: latitude, longitude and current speed,
 * stored as boxed doubles with plain getters and setters.
 */
package com.belvinor.school.model;

import org.json.JSONObject;

public class PositionModel {
    private Double Latitude;
    private Double Longitude;
    private Double CurrentSpeed;


    public PositionModel(JSONObject jsonObject) {
        // Only Latitude has an explicit default of 0. optDouble without a default gives NaN, so a
        // missing Longitude or CurrentSpeed becomes NaN rather than 0.
        Latitude = jsonObject.optDouble("Latitude", 0);
        Longitude = jsonObject.optDouble("Longitude");
        CurrentSpeed = jsonObject.optDouble("CurrentSpeed");
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public Double getCurrentSpeed() {
        return CurrentSpeed;
    }

    public void setCurrentSpeed(Double currentSpeed) {
        CurrentSpeed = currentSpeed;
    }
}
