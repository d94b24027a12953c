/*
 * Parses a JSON array text into serializable user entries. Each entry holds ids, name, roll
 * number, phone, father's name, photo path and class name. The String constructor builds one item
 * per element through the JSONObject constructor into userItemModels, which getUserItemModels
 * reads back. isLocal is not read from JSON and changes only through setLocal.
 */
package com.belvinor.school.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserItemModel implements Serializable {

    /**
     * The list is initialized at declaration, so every instance, including items built from a
     * single object, starts with an empty list rather than null.
     */
    private ArrayList<UserItemModel> userItemModels = new ArrayList<>();

    private String UserEntityId, UserRoleId, UserFullName, RollNo,
            PrimaryMobile, FatherName, UserPhotoPath, ClassName;
    /**
     * The flag starts false for both constructors, and only setLocal changes it.
     */
    private boolean isLocal;

    public UserItemModel(String response) {

        try {
            JSONArray jsonArray = new JSONArray(response);
            if (userItemModels == null)
                userItemModels = new ArrayList<>();
            // The list is cleared before filling so that it holds only this response's entries.
            userItemModels.clear();
            for (int i = 0; i < jsonArray.length(); i++) {

                // A JSONException from a non-object element stops the loop but keeps the items
                // added before it. Text that is not an array leaves the list empty.
                userItemModels.add(new UserItemModel(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public UserItemModel(JSONObject object) {
        // Each field falls back to an empty string when its key is missing, so getters on parsed
        // items do not return null.
        UserEntityId = object.optString("UserEntityId", "");
        UserRoleId = object.optString("UserRoleId", "");
        UserFullName = object.optString("UserFullName", "");
        RollNo = object.optString("RollNo", "");
        PrimaryMobile = object.optString("PrimaryMobile", "");
        FatherName = object.optString("FatherName", "");
        UserPhotoPath = object.optString("UserPhotoPath", "");
        ClassName = object.optString("ClassName", "");
    }


    public String getUserEntityId() {
        return UserEntityId;
    }

    public void setUserEntityId(String userEntityId) {
        UserEntityId = userEntityId;
    }

    public String getUserRoleId() {
        return UserRoleId;
    }

    public void setUserRoleId(String userRoleId) {
        UserRoleId = userRoleId;
    }

    public String getUserFullName() {
        return UserFullName;
    }

    public void setUserFullName(String userFullName) {
        UserFullName = userFullName;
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

    public String getFatherName() {
        return FatherName;
    }

    public void setFatherName(String fatherName) {
        FatherName = fatherName;
    }

    public String getUserPhotoPath() {
        return UserPhotoPath;
    }

    public void setUserPhotoPath(String userPhotoPath) {
        UserPhotoPath = userPhotoPath;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public ArrayList<UserItemModel> getUserItemModels() {
        return userItemModels;
    }

    public void setUserItemModels(ArrayList<UserItemModel> userItemModels) {
        this.userItemModels = userItemModels;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }
}
