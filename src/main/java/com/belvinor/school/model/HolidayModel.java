/*
 * Parses holiday periods from JSON into start date, end date and reason strings. The dates stay as
 * the raw strings from the JSON, and nothing checks that the end date comes after the start date.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entries built from an array fill holidayModels. Entries built from an object carry one holiday
 * range.
 */
public class HolidayModel {

    private String HolidayStartDate, HolidayEndDate, Reason;
    private ArrayList<HolidayModel> holidayModels;

    /**
     * Protected, so only code in this package or a subclass can build the list holder; elements
     * that are not objects are logged and dropped.
     */
    protected HolidayModel(JSONArray jsonArray) {
        holidayModels = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            try {
                holidayModels.add(new HolidayModel(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    protected HolidayModel(JSONObject jsonObject) {
        // Missing keys become empty strings through optString.
        HolidayStartDate = jsonObject.optString("HolidayStartDate");
        HolidayEndDate = jsonObject.optString("HolidayEndDate");
        Reason = jsonObject.optString("Reason");
    }

    public String getHolidayStartDate() {
        return HolidayStartDate;
    }

    public void setHolidayStartDate(String holidayDate) {
        HolidayStartDate = holidayDate;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getHolidayEndDate() {
        return HolidayEndDate;
    }

    public void setHolidayEndDate(String holidayEndDate) {
        HolidayEndDate = holidayEndDate;
    }

    /**
     * Null on a single-holiday entry, because only the array constructor sets it.
     */
    public ArrayList<HolidayModel> getHolidayModels() {
        return holidayModels;
    }

}
