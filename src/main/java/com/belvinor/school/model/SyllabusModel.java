package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyllabusModel {
    private String ClassName;
    private String SyllabusDescription;
    private String ClassId;

    private ArrayList<SyllabusModel> syllabusModels;

    /**
     * mJson must not be null. Non-object entries are skipped, and the parsed entries come back
     * from getSyllabusModels.
     */
    protected SyllabusModel(JSONArray mJson){
        syllabusModels = new ArrayList<>();
        for(int i = 0; i < mJson.length(); i++){
            try {
                syllabusModels.add( new SyllabusModel(mJson.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Missing keys give empty strings. Items built here have a null syllabusModels list.
     */
    protected SyllabusModel(JSONObject mJson){
        ClassName = mJson.optString("ClassName");
        SyllabusDescription = mJson.optString("SyllabusDescription");
        ClassId = mJson.optString("ClassId");
    }

    public String getClassName() {
        return ClassName;
    }


    public String getSyllabusDescription() {
        return SyllabusDescription;
    }

    public void setSyllabusDescription(String syllabusDescription) {
        SyllabusDescription = syllabusDescription;
    }

    public ArrayList<SyllabusModel> getSyllabusModels() {
        return syllabusModels;
    }
}
