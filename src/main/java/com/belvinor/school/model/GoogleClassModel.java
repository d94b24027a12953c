/*
 * Maps online class sessions from JSON. The array constructor makes a holder whose googleClassList
 * has one entry per object element. The object constructor copies the session's date, start and
 * end times, description, meeting and recording links, subject, group and teacher. Every string
 * field is an empty string when its key is absent. The list getter creates an empty list on
 * demand, so it never returns null.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleClassModel {

    /**
     * All nine fields stay plain strings, and nothing here parses dates or times, so formatting is
     * left to callers.
     */
    private String Date,StartTime,EndTime,Description,MeetingLink,RecordingLink,SubjectName,GroupName,TeacherName;

    private ArrayList<GoogleClassModel>googleClassList;

    public GoogleClassModel(JSONArray jsonArray) {
        googleClassList = new ArrayList<>();
        // An element that is not an object is logged and skipped, and the loop goes on with the
        // next index.
        for (int i = 0; i < jsonArray.length();i++)
            try {
                googleClassList.add(new GoogleClassModel(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    public GoogleClassModel(JSONObject jsonObject) {
        // Each field is read on its own, so a partial object still gives an entry with its missing
        // fields empty.
        Date = jsonObject.optString("Date","");
        StartTime = jsonObject.optString("StartTime","");
        EndTime = jsonObject.optString("EndTime","");
        Description = jsonObject.optString("Description","");
        MeetingLink = jsonObject.optString("MeetingLink","");
        RecordingLink = jsonObject.optString("RecordingLink","");
        SubjectName = jsonObject.optString("SubjectName","");
        GroupName = jsonObject.optString("GroupName","");
        TeacherName = jsonObject.optString("TeacherName","");
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getMeetingLink() {
        return MeetingLink;
    }

    public void setMeetingLink(String meetingLink) {
        MeetingLink = meetingLink;
    }

    public String getRecordingLink() {
        return RecordingLink;
    }

    public void setRecordingLink(String recordingLink) {
        RecordingLink = recordingLink;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String teacherName) {
        TeacherName = teacherName;
    }

    public ArrayList<GoogleClassModel> getGoogleClassList() {
        // Lazy creation covers entries built from a single JSONObject, where no constructor sets
        // this list.
        if(googleClassList==null)   googleClassList = new ArrayList<>();
        return googleClassList;
    }

    /**
     * Accepts null, and the next getGoogleClassList call replaces null with a fresh empty list.
     */
    public void setGoogleClassList(ArrayList<GoogleClassModel> googleClassList) {
        this.googleClassList = googleClassList;
    }
}
