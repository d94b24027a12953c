/*
 * Declares string constants for menu action names, one per field, where each value is spelled
 * exactly like its field name, for example Profile holds "Profile" and MarkAttendance holds
 * "MarkAttendance".
 */
package com.belvinor.school.util;

public interface ActionMenuNames {
    String Profile = "Profile";
    String TimeTable = "TimeTable";
    String PTM = "PTM";
    String Exam = "Exam";
    String UserList = "UserList";
    String Attendance = "Attendance";
    String Syllabus = "Syllabus";
    String Library = "Library";
    String Fee = "Fee";
    String Holiday = "Holiday";
    String AbsentReport = "AbsentReport";
    String AlertReport = "AlertReport";
    String Transportation = "Transportation";
    String EClass = "EClass";
    String OnlineClass = "OnlineClass";
    String Homework = "Homework";
    String MarkAttendance = "MarkAttendance";
}
