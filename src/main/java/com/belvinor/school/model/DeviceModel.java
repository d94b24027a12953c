/*
 * Holds GPS devices parsed from a JSON array and answers lookups over that list: a position from a
 * device id, an id from a vehicle number, and the vehicle numbers to display. Each lookup first
 * replaces a null list with an empty one, so it also works on single-device instances.
 * getDevicesList and getPositionByDeviceId walk the list in the same order, so a position from one
 * indexes the other.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModel {
    private int GPSDeviceId;
    private String VehicleNumber;
    private String GPSDeviceName;
    private ArrayList<DeviceModel> deviceModels;

    protected DeviceModel(JSONArray jsonArray) {
        deviceModels = new ArrayList<DeviceModel>();
        // The array must not be null, since length() is called on it directly. Elements that are
        // not objects are printed and skipped.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                deviceModels.add(new DeviceModel(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected DeviceModel(JSONObject jsonObject) {
        // A missing id becomes -1, the same value getIdByVehicleNumber returns when nothing
        // matches.
        GPSDeviceId = jsonObject.optInt("GPSDeviceId", -1);
        VehicleNumber = jsonObject.optString("VehicleNumber");
        GPSDeviceName = jsonObject.optString("GPSDeviceName");
    }

    public int getGPSDeviceId() {
        return GPSDeviceId;
    }

    public void setGPSDeviceId(int GPSDeviceId) {
        this.GPSDeviceId = GPSDeviceId;
    }

    public String getVehicleNumber() {
        return VehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        VehicleNumber = vehicleNumber;
    }

    public String getGPSDeviceName() {
        return GPSDeviceName;
    }

    public void setGPSDeviceName(String GPSDeviceName) {
        this.GPSDeviceName = GPSDeviceName;
    }

    public ArrayList<DeviceModel> getDeviceModels() {
        return deviceModels;
    }

    public int getPositionByDeviceId(int deviceId) {
        if (deviceModels == null) {
            deviceModels = new ArrayList<DeviceModel>();
        }

        // Counts the entries before the first match; for example, ids 7, 9, 4 searched for 9 stop
        // with count 1. With no match the count equals the size, which the return maps to 0.
        int count = 0;

        for (DeviceModel model : deviceModels) {
            if (model.getGPSDeviceId() == deviceId) {
                break;
            }

            count = count + 1;
        }
        // Not found falls back to the first position
        return count >= deviceModels.size() ? 0 : count;
    }

    public int getIdByVehicleNumber(String vehicleNumber) {
        if (deviceModels == null) {
            deviceModels = new ArrayList<DeviceModel>();
        }

        int deviceId = -1;
        for (DeviceModel model : deviceModels) {
            // Case-insensitive, and the first match wins. The method returns -1 when the list is
            // empty or nothing matches, and a null argument matches nothing.
            if (model.getVehicleNumber().equalsIgnoreCase(vehicleNumber)) {
                deviceId = model.getGPSDeviceId();
                break;
            }
        }
        return deviceId;
    }

    /**
     * Builds a new list on each call, in list order, so index i names the same device as position
     * i from getPositionByDeviceId.
     */
    public ArrayList<String> getDevicesList() {
        ArrayList<String> deviceList = new ArrayList<String>();

        if (deviceModels == null) {
            deviceModels = new ArrayList<DeviceModel>();
        }

        for (DeviceModel model : deviceModels) {
            deviceList.add(model.getVehicleNumber());
        }
        return deviceList;
    }

    public void setDeviceModels(ArrayList<DeviceModel> deviceModels) {
        this.deviceModels = deviceModels;
    }
}
