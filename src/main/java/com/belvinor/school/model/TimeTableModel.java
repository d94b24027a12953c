/*
 * Parses a JSON array of timetable entries into a holder's timeTableModels list, and each entry
 * keeps its class, date, start and end time, subject and teacher as strings. Only the holder built
 * from the array has a list, and the entries inside it have a null list.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTableModel {
    private String ClassName;
    private String Date;
    private String EndTime;
    private String StartTime;
    private String SubjectName;
    private String TeacherName;
    private ArrayList<TimeTableModel> timeTableModels;

    /**
     * The array must not be null, because its length is read before any check.
     */
    protected TimeTableModel(JSONArray mJson){
        timeTableModels = new ArrayList<>();
        for(int i = 0; i < mJson.length(); i++){
            try {
                // A non-object element is caught and skipped, so the loop goes on with the next
                // one.
                timeTableModels.add( new TimeTableModel(mJson.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Date and times are stored as the text sent, with no parsing or format check. A missing key
     * gives an empty string. timeTableModels stays null here.
     */
    protected TimeTableModel(JSONObject mJson) {
        ClassName = mJson.optString("ClassName");
        Date = mJson.optString("Date");
        EndTime = mJson.optString("EndTime");
        StartTime = mJson.optString("StartTime");
        SubjectName = mJson.optString("SubjectName");
        TeacherName = mJson.optString("TeacherName");
    }


    public String getClassName() {
        return ClassName;
    }

    public String getDate() {
        return Date;
    }


    public String getEndTime() {
        return EndTime;
    }


    public String getStartTime() {
        return StartTime;
    }


    public String getSubjectName() {
        return SubjectName;
    }


    public String getTeacherName() {
        return TeacherName;
    }


    public ArrayList<TimeTableModel> getTimeTableModels() {
        return timeTableModels;
    }
}
