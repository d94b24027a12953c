/*
 * Parses a JSON array of teachers into a holder's teacheModels list, and each item keeps a numeric
 * id and a full name.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacheModel {
    private int UserEntityId;
    private String UserFullName;

    private ArrayList<TeacheModel> teacheModels;

    public TeacheModel(JSONArray mJson){
        teacheModels = new ArrayList<>();
        for(int i = 0; i < mJson.length(); i++){
            try {
                // Elements that are not objects are caught and skipped.
                teacheModels.add( new TeacheModel(mJson.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getUserEntityId() {
        return UserEntityId;
    }


    public String getUserFullName() {
        return UserFullName;
    }



    public ArrayList<TeacheModel> getTeacheModels() {
        return teacheModels;
    }

    public TeacheModel(JSONObject mJson){
        UserFullName = mJson.optString("UserFullName");
        // A missing or non-numeric id gives 0, so an id of 0 cannot be told apart from an absent
        // one.
        UserEntityId = mJson.optInt("UserEntityId");
    }
}
