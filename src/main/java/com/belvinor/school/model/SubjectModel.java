/*
 * Parses a JSON array of subjects into a list held by a holder instance, and each item takes
 * SubjectName and SubjectId from one array element.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectModel {
    private String SubjectName;
    private String SubjectId;

    public ArrayList<SubjectModel> getSubList() {
        return subList;
    }

    public void setSubList(ArrayList<SubjectModel> subList) {
        this.subList = subList;
    }

    private ArrayList<SubjectModel> subList;



    protected SubjectModel(JSONArray mJson){
        subList = new ArrayList<>();

        // A null array gives an empty list rather than an exception.
        if( null != mJson ){
            for(int i = 0; i < mJson.length(); i++){
                try {
                    // An element that is not an object is skipped, so list indexes can differ from
                    // array indexes.
                    subList.add( new SubjectModel(mJson.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public SubjectModel(JSONObject mJson) {

        // A null object leaves both fields null, and a missing key gives an empty string.
        if( null != mJson) {
            SubjectName = mJson.optString("SubjectName");
            SubjectId = mJson.optString("SubjectId");

        }
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    public String getSubjectId() {
        return SubjectId;
    }

    public void setSubjectId(String subjectId) {
        SubjectId = subjectId;
    }
}
