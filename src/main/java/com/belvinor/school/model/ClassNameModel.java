/*
 * Turns a JSON array of groups into classList, with each entry holding GroupId, GroupName and
 * IsClassType as strings that default to empty. The single-entry constructor is private, so
 * callers get entries only through the array constructor and getClassList.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassNameModel {
    private String GroupId;
    private String GroupName;
    private String IsClassType;
    private ArrayList<ClassNameModel> classList;

    protected ClassNameModel(JSONArray jsonArray) {
        classList = new ArrayList<ClassNameModel>();
        // A null array gives an empty list, and elements that are not JSON objects are printed and
        // skipped.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    classList.add(new ClassNameModel(jsonArray.getJSONObject(i)));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private ClassNameModel(JSONObject jsonObject) {
        GroupId = jsonObject.optString("GroupId", "");
        GroupName = jsonObject.optString("GroupName", "");
        // IsClassType stays a string, not a boolean, so callers compare whatever text the server
        // sends.
        IsClassType = jsonObject.optString("IsClassType", "");
    }

    public String getGroupId() {
        return GroupId;
    }

    public String getGroupName() {
        return GroupName;
    }

    public String getIsClassType() {
        return IsClassType;
    }

    public ArrayList<ClassNameModel> getClassList() {
        return classList;
    }
}
