/*
 * Represents both a list of alert notifications and a single notification. The JSONArray
 * constructor builds the list, calling the JSONObject constructor once per array entry to fill
 * each item's fields. A list instance leaves the item fields null and an item instance leaves
 * notificationModels null, so getNotificationModels is only meaningful on the object built from
 * the array.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationModel {

    private String UserEntityId;
    private String UserFullName;
    private String FatherName;
    private String RollNo;
    private String PrimaryMobile;
    private String UserPhotoPath;
    private String DateString;
    private String TimeString;
    private String AlertMessage;

    /**
     * Only set by the array constructor or by setNotificationModels; it stays null on item
     * instances.
     */
    private ArrayList<NotificationModel> notificationModels;


    /**
     * An entry that is not a JSON object is skipped after its stack trace is printed, so the list
     * can be shorter than the array. For example, an array of three entries whose second is a
     * plain string gives two items.
     */
    public NotificationModel(JSONArray jsonArray) {
        notificationModels = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                notificationModels.add(new NotificationModel(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * optString yields an empty string for any missing key, so a non-null object always produces
     * non-null item fields here.
     */
    protected NotificationModel(JSONObject jsonObject) {
        UserEntityId = jsonObject.optString("UserEntityId");
        UserFullName = jsonObject.optString("UserFullName");
        FatherName = jsonObject.optString("FatherName");
        RollNo = jsonObject.optString("RollNo");
        PrimaryMobile = jsonObject.optString("PrimaryMobile");
        UserPhotoPath = jsonObject.optString("UserPhotoPath");
        DateString = jsonObject.optString("DateString");
        TimeString = jsonObject.optString("TimeString");
        AlertMessage = jsonObject.optString("AlertMessage");
    }


    public String getUserEntityId() {
        return UserEntityId;
    }

    public void setUserEntityId(String userEntityId) {
        UserEntityId = userEntityId;
    }

    public String getUserFullName() {
        return UserFullName;
    }

    public void setUserFullName(String userFullName) {
        UserFullName = userFullName;
    }

    public String getFatherName() {
        return FatherName;
    }

    public void setFatherName(String fatherName) {
        FatherName = fatherName;
    }

    public String getRollNo() {
        return RollNo;
    }

    public void setRollNo(String rollNo) {
        RollNo = rollNo;
    }

    public String getPrimaryMobile() {
        return PrimaryMobile;
    }

    public void setPrimaryMobile(String primaryMobile) {
        PrimaryMobile = primaryMobile;
    }

    public String getUserPhotoPath() {
        return UserPhotoPath;
    }

    public void setUserPhotoPath(String userPhotoPath) {
        UserPhotoPath = userPhotoPath;
    }

    public String getDateString() {
        return DateString;
    }

    public void setDateString(String dateString) {
        DateString = dateString;
    }

    public String getTimeString() {
        return TimeString;
    }

    public void setTimeString(String timeString) {
        TimeString = timeString;
    }

    public String getAlertMessage() {
        return AlertMessage;
    }

    public void setAlertMessage(String alertMessage) {
        AlertMessage = alertMessage;
    }


    public ArrayList<NotificationModel> getNotificationModels() {
        return notificationModels;
    }

    public void setNotificationModels(ArrayList<NotificationModel> notificationModels) {
        this.notificationModels = notificationModels;
    }




}
