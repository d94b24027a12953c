/*
 * Extends AbsentItemModel with a time read from the "Time" key. Its array constructor fills its
 * own attandanceModels list of AttendanceModel entries rather than the parent's absentItemModels.
 * Single entries reuse the parent's object constructor for all shared fields.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceModel extends AbsentItemModel {
    private String time;
    protected ArrayList<AttendanceModel> attandanceModels;

    /**
     * @param jsonArray: JSONArray from server response
     */
    protected AttendanceModel(JSONArray jsonArray) {
        // The implicit super() call sets nothing, so on this instance the inherited list and
        // record fields stay null and only attandanceModels is filled. A null array gives an empty
        // list, and elements that are not objects are printed and skipped.
        attandanceModels = new ArrayList<AttendanceModel>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    attandanceModels.add(new AttendanceModel(jsonArray.getJSONObject(i)));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * @param jsonObject From server response
     */
    protected AttendanceModel(JSONObject jsonObject) {
        super(jsonObject);
        // The JSON key is "Time" with a capital letter, and a missing key gives an empty string.
        time = jsonObject.optString("Time", "");
    }

    public ArrayList<AttendanceModel> getAttandanceModels() {
        return attandanceModels;
    }

    public void setAttandanceModels(ArrayList<AttendanceModel> attandanceModels) {
        this.attandanceModels = attandanceModels;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
