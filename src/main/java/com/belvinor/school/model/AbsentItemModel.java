/*
 * Holds one absence or alert record parsed from a server JSON object, or, when built from a JSON
 * array, a list of such records. The array constructor leaves the record fields null, and the
 * object constructor leaves the list null. Callers must therefore use the accessors that match how
 * the instance was built. AttendanceModel extends this class and reuses the object constructor for
 * the shared fields.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsentItemModel {
    protected String AlertCategory;
    protected String Date;
        private String RollNo;
    private String PrimaryMobile;

    public String getUserGroupName() {
        return UserGroupName;
    }

    protected String UserFullName;
    protected String UserGroupName;
    protected String UserEntityId;

    public String getFatherName() {
        return FatherName;
    }

    public void setFatherName(String fatherName) {
        FatherName = fatherName;
    }

    private String FatherName;
    /**
     * Filled only by the JSONArray constructor. On single-record instances it is null unless set
     * through setAbsentItemList.
     */
    protected ArrayList<AbsentItemModel> absentItemModels;
    /**
     * Sets nothing, so every field starts null. AttendanceModel's array constructor reaches this
     * one implicitly, which is why its inherited fields stay empty.
     */
    protected AbsentItemModel() {

    }

    public String getUserPhotoPath() {
        return UserPhotoPath;
    }

    public void setUserPhotoPath(String userPhotoPath) {
        UserPhotoPath = userPhotoPath;
    }

    private String UserPhotoPath;
    /**
     * @param jsonArray: JSONArray from server response
     */
    protected AbsentItemModel(JSONArray jsonArray) {
        absentItemModels = new ArrayList<AbsentItemModel>();
        // A null array yields an empty list rather than null, so callers can iterate the result
        // without a null check.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    absentItemModels.add(new AbsentItemModel(jsonArray.getJSONObject(i)));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * @param jsonObject From server response
     */
    protected AbsentItemModel(JSONObject jsonObject) {
        // Each key is read with an empty-string default, so a missing key leaves "" rather than
        // null and callers can use the getters without null checks.
        AlertCategory = jsonObject.optString("AlertCategory", "");
        Date = jsonObject.optString("Date", "");
        UserFullName = jsonObject.optString("UserFullName", "");
        UserGroupName = jsonObject.optString("UserGroupName", "");
        UserEntityId  = jsonObject.optString("UserEntityId", "");
        RollNo=jsonObject.optString("RollNo", "");
        PrimaryMobile=jsonObject.optString("PrimaryMobile", "");
        FatherName=jsonObject.optString("FatherName", "");
        UserPhotoPath=jsonObject.optString("UserPhotoPath", "");
    }

    /**
     * All getter and setter for the model
     */

    public String getAlertCategory() {
        return AlertCategory;
    }

    public String getDate() {
        return Date;
    }

    public String getUserFullName() {
        return UserFullName;
    }

    public String getPrimaryMobile() {
        return PrimaryMobile;
    }

    public void setPrimaryMobile(String primaryMobile) {
        PrimaryMobile = primaryMobile;
    }

    public void setAlertCategory(String alertCategory) {
        AlertCategory = alertCategory;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setUserFullName(String userFullName) {
        UserFullName = userFullName;
    }

    public void setUserGroupName(String userGroupName) {
        UserGroupName = userGroupName;
    }

    public String getRollNo() {
        return RollNo;
    }

    public void setRollNo(String rollNo) {
        RollNo = rollNo;
    }

    public ArrayList<AbsentItemModel> getAbsentItemList() {
        return absentItemModels;
    }

    public void setAbsentItemList(ArrayList<AbsentItemModel> absentItemModels) {
        this.absentItemModels = absentItemModels;
    }

    public String getUserEntityId() {
        return UserEntityId;
    }

    public void setUserEntityId(String userEntityId) {
        UserEntityId = userEntityId;
    }
    /**
     * Same list as getAbsentItemList, under a second name.
     */
    public ArrayList<AbsentItemModel> getabsentItemModels() {
        return absentItemModels;
    }
}
