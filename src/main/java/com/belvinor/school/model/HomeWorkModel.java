/*
 * Holds homework assignments parsed from JSON, either as a list holder built from an array or as
 * one entry built from an object. Each entry carries class, subject, teacher and author names, a
 * deadline, a description, instructions, an attachment URL and the creator's numeric id.
 * isDocumentHomeWork classifies the attachment by the text after its last dot. descVisible is a
 * flag kept only in memory and is never read from JSON.
 */
package com.belvinor.school.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkModel implements Serializable {

    private String ClassName, HomeworkId, HomeworkImageURL, Deadline,
            HomeworkDesc, Instructions, SubjectName, TeacherName,UserFullName;
    private ArrayList<HomeWorkModel> homeWorkModels;
    private int CreatedBy;

    private boolean descVisible;

    protected HomeWorkModel(JSONArray jsonArray) {
        homeWorkModels = new ArrayList<>();
        // A null array gives an empty list instead of a NullPointerException.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++)
                try {
                    homeWorkModels.add(new HomeWorkModel(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    public String getHomeworkId() {
        return HomeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        HomeworkId = homeworkId;
    }

    public int getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(int createdBy) {
        CreatedBy = createdBy;
    }

    public HomeWorkModel(JSONObject jsonObject) {
        ClassName = jsonObject.optString("ClassName", "");
        HomeworkId = jsonObject.optString("HomeworkId", "");
        HomeworkImageURL = jsonObject.optString("HomeworkImageURL", "");
        Deadline = jsonObject.optString("Deadline", "");
        HomeworkDesc = jsonObject.optString("HomeworkDesc", "");
        Instructions = jsonObject.optString("Instructions", "");
        SubjectName = jsonObject.optString("SubjectName", "");
        TeacherName = jsonObject.optString("TeacherName", "");
        UserFullName = jsonObject.optString("UserFullName", "");
        // -1 marks a CreatedBy that is absent or not numeric.
        CreatedBy = jsonObject.optInt("CreatedBy",-1);
    }

    public String getUserFullName() {
        return UserFullName;
    }

    public String getClassName() {
        return ClassName;
    }

    public String getDeadline() {
        return Deadline;
    }

    public String getHomeworkDesc() {
        return HomeworkDesc;
    }

    public String getHomeworkImageURL() {
        return HomeworkImageURL;
    }

    public boolean isDocumentHomeWork() {
        // split takes a regex, so the dot is escaped. For example, "hw1.docx" splits into [hw1,
        // docx], and docx contains doc, so the result is true; "scan.png" gives false. A URL with
        // no dot is tested as a whole, so any doc or pdf inside it counts. An empty URL splits
        // into one empty part and gives false.
        String documentExt[] = getHomeworkImageURL().split("\\.");
        return documentExt[documentExt.length - 1].contains("doc") ||
                documentExt[documentExt.length - 1].contains("pdf");
    }

    public void setHomeworkImageURL(String homeworkImageURL) {
        HomeworkImageURL = homeworkImageURL;
    }

    public String getInstructions() {
        return Instructions;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public ArrayList<HomeWorkModel> getHomeWorkModels() {
        return homeWorkModels;
    }

    public boolean isDescVisible() {
        return descVisible;
    }

    public void setDescVisible(boolean descVisible) {
        this.descVisible = descVisible;
    }
}
