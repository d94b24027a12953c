/*
 * Holds one parent-teacher meeting request parsed from a JSON object. It covers the request text
 * and dates, the teacher, student and creator names and images, and the numeric ids linking them.
 * The constructor reads every field once, and the getters and setters then only expose or
 * overwrite the stored values. It is Serializable, so an instance can be passed whole wherever
 * Java serialization is used.
 */
package com.belvinor.school.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PTMModel implements Serializable {


    private String RequestDate;
    private String RequestMessage;
    private String CreatedDate;
    private String RequestDateString;
    private String TeacherName;
    private String StudentName;
    private String StudentRollNo;
    private String StudentPrimaryMobile;
    private String StudentClassName;
    private String CreatedByName;
    private String CreatedDateString;
    private int PTMRequestId;
    private int ParentId;
    private int TeacherId;
    private int StudentId;
    private int CreatedBy;
    private int AcademicYearId;
    /**
     * These three are declared together and have getters but no setters, so only the constructor
     * fills them.
     */
    private String TeacherImage, CreatedByImage, StudentImage;

    public PTMModel(JSONObject jsonObject) {
        try {
            // getString throws when a key is missing, and the remaining assignments are then
            // skipped. These eleven reads come first, so a response lacking, for example,
            // TeacherName leaves StudentName through CreatedDateString null, every id 0 and all
            // three images null.
            RequestDate = jsonObject.getString("RequestDate");
            RequestMessage = jsonObject.getString("RequestMessage");
            CreatedDate = jsonObject.getString("CreatedDate");
            RequestDateString = jsonObject.getString("RequestDateString");
            TeacherName = jsonObject.getString("TeacherName");
            StudentName = jsonObject.getString("StudentName");
            StudentRollNo = jsonObject.getString("StudentRollNo");
            StudentPrimaryMobile = jsonObject.getString("StudentPrimaryMobile");
            StudentClassName = jsonObject.getString("StudentClassName");
            CreatedByName = jsonObject.getString("CreatedByName");
            CreatedDateString = jsonObject.getString("CreatedDateString");
            // optInt returns 0 for a missing or non-numeric value, so 0 in any id field cannot be
            // told apart from an absent id.
            PTMRequestId = jsonObject.optInt("PTMRequestId");
            ParentId = jsonObject.optInt("ParentId");
            TeacherId = jsonObject.optInt("TeacherId");
            StudentId = jsonObject.optInt("StudentId");
            CreatedBy = jsonObject.optInt("CreatedBy");
            AcademicYearId = jsonObject.optInt("AcademicYearId");
            // optString gives an empty string for a missing image key. The getString fields above
            // are different: on failure they are left null.
            TeacherImage = jsonObject.optString("TeacherImage");
            StudentImage = jsonObject.optString("StudentImage");
            CreatedByImage = jsonObject.optString("CreatedByImage");
        } catch (JSONException e) {
            // Only prints the error. The object is still constructed, partly filled as described
            // above, so callers cannot assume every string getter returns non-null.
            e.printStackTrace();
        }
    }

    public String getCreatedByImage() {
        return CreatedByImage;
    }

    public int getPTMRequestId() {
        return PTMRequestId;
    }

    public void setPTMRequestId(int PTMRequestId) {
        this.PTMRequestId = PTMRequestId;
    }

    public int getParentId() {
        return ParentId;
    }

    public void setParentId(int parentId) {
        ParentId = parentId;
    }

    public int getTeacherId() {
        return TeacherId;
    }

    public void setTeacherId(int teacherId) {
        TeacherId = teacherId;
    }

    public int getStudentId() {
        return StudentId;
    }

    public void setStudentId(int studentId) {
        StudentId = studentId;
    }

    public String getRequestDate() {
        return RequestDate;
    }

    public void setRequestDate(String requestDate) {
        RequestDate = requestDate;
    }

    public String getRequestMessage() {
        return RequestMessage;
    }

    public void setRequestMessage(String requestMessage) {
        RequestMessage = requestMessage;
    }

    public int getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(int createdBy) {
        CreatedBy = createdBy;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public int getAcademicYearId() {
        return AcademicYearId;
    }

    public void setAcademicYearId(int academicYearId) {
        AcademicYearId = academicYearId;
    }

    public String getRequestDateString() {
        return RequestDateString;
    }

    public void setRequestDateString(String requestDateString) {
        RequestDateString = requestDateString;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public String getTeacherImage() {
        return TeacherImage;
    }

    public String getStudentImage() {
        return StudentImage;
    }

    public void setTeacherName(String teacherName) {
        TeacherName = teacherName;
    }

    public String getStudentName() {
        return StudentName;
    }

    public void setStudentName(String studentName) {
        StudentName = studentName;
    }

    public String getStudentRollNo() {
        return StudentRollNo;
    }

    public void setStudentRollNo(String studentRollNo) {
        StudentRollNo = studentRollNo;
    }

    public String getStudentPrimaryMobile() {
        return StudentPrimaryMobile;
    }

    public void setStudentPrimaryMobile(String studentPrimaryMobile) {
        StudentPrimaryMobile = studentPrimaryMobile;
    }

    public String getStudentClassName() {
        return StudentClassName;
    }

    public void setStudentClassName(String studentClassName) {
        StudentClassName = studentClassName;
    }

    public String getCreatedByName() {
        return CreatedByName;
    }

    public void setCreatedByName(String createdByName) {
        CreatedByName = createdByName;
    }

    public String getCreatedDateString() {
        return CreatedDateString;
    }

    public void setCreatedDateString(String createdDateString) {
        CreatedDateString = createdDateString;
    }


}
