package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DocketModelList {
    private ArrayList<DocketModel> docketModels;

    protected DocketModelList(String jsonString) {
        // Created before parsing, so the list is never null.
        docketModels = new ArrayList<DocketModel>();
        // A parse error ends the loop and is printed, leaving the list empty or with the dockets
        // read so far.
        try {
            JSONArray groupArray = new JSONArray(jsonString);
            for (int i = 0; i < groupArray.length(); i++) {
                docketModels.add(new DocketModel(groupArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<DocketModel> getDocketModels() {
        return docketModels;
    }

    public void setDocketModels(ArrayList<DocketModel> docketModels) {
        this.docketModels = docketModels;
    }
}
