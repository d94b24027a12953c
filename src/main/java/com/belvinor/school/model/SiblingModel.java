/*
 * Turns a JSON array text into sibling entries. The String constructor parses the array and builds
 * one item per element through the JSONObject constructor, and the caller reads the items back
 * with getSiblingModels. Each item copies six fields, and a missing key gives an empty string.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiblingModel {

    /**
     * Only the String constructor fills this list; items built from a single object keep it empty.
     */
    ArrayList<SiblingModel> siblingModels = new ArrayList<>();

    private String UserEntityId, UserFullName, UserGroupName, UserPhotoPath, PrimaryMobile, RollNo;

    public SiblingModel(String response) {

        try {
            JSONArray jsonArray = new JSONArray(response);
            // Parsing stops at the first element that is not an object, and the items added before
            // it stay in the list.
            siblingModels.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                siblingModels.add(new SiblingModel(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SiblingModel(JSONObject object) {
        UserEntityId = object.optString("UserEntityId", "");
        UserFullName = object.optString("UserFullName", "");
        UserGroupName = object.optString("UserGroupName", "");
        UserPhotoPath = object.optString("UserPhotoPath", "");
        PrimaryMobile = object.optString("PrimaryMobile", "");
        RollNo = object.optString("RollNo", "");
    }


    public String getUserEntityId() {
        return UserEntityId;
    }

    public String getUserFullName() {
        return UserFullName;
    }

    public String getUserGroupName() {
        return UserGroupName;
    }

    public String getUserPhotoPath() {
        return UserPhotoPath;
    }

    public ArrayList<SiblingModel> getSiblingModels() {
        return siblingModels;
    }

    public String getPrimaryMobile() {
        return PrimaryMobile;
    }

    public void setPrimaryMobile(String primaryMobile) {
        PrimaryMobile = primaryMobile;
    }

    public String getRollNo() {
        return RollNo;
    }

    public void setRollNo(String rollNo) {
        RollNo = rollNo;
    }
}
