/*
 * Serializable record of one library book loan, built from a JSON object or a JSON string. Both
 * constructors go through setUpJSON, which reads ids, penalty and roll number as ints and reads
 * dates, borrower and book details as strings. The class has only getters, so its values are fixed
 * once it is built.
 */
package com.belvinor.school.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BookModel implements Serializable {
    private int LibraryBookLogId;
    private int LibraryBookId;
    private int UserEntityId;

    public int getPenaltyAmount() {
        return PenaltyAmount;
    }

    private int PenaltyAmount;

    public int getRollNo() {
        return RollNo;
    }

    private int RollNo;
    private String DateofIssueString, DateofReturnString, ActualDateofReturnString;
    private String UserFullName, UserGroupName;
    private String Title, Publisher, Author, BarCodeId;
    public BookModel(JSONObject jsonObject) {
        setUpJSON(jsonObject);
    }
    private void setUpJSON(JSONObject jsonObject){
        // optInt gives 0 for a missing key or a value that cannot be read as a number, so a 0
        // cannot be told apart from an absent id or penalty.
        LibraryBookLogId  = jsonObject.optInt("LibraryBookLogId");
        LibraryBookId  = jsonObject.optInt("LibraryBookId");
        UserEntityId  = jsonObject.optInt("UserEntityId");
        PenaltyAmount  = jsonObject.optInt("PenaltyAmount");
        RollNo  = jsonObject.optInt("RollNo");
        // Dates are stored as the strings the server sends, without parsing; a missing key gives
        // an empty string.
        DateofIssueString  = jsonObject.optString("DateofIssueString");
        DateofReturnString  = jsonObject.optString("DateofReturnString");
        ActualDateofReturnString  = jsonObject.optString("ActualDateofReturnString");
        UserFullName  = jsonObject.optString("UserFullName");
        UserGroupName  = jsonObject.optString("UserGroupName");
        Title  = jsonObject.optString("Title");
        Publisher  = jsonObject.optString("Publisher");
        Author  = jsonObject.optString("Author");
        BarCodeId  = jsonObject.optString("BarCodeId");
    }
    public BookModel(String jsonString) {
        try {
            setUpJSON(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getLibraryBookLogId() {
        return LibraryBookLogId;
    }

    public int getLibraryBookId() {
        return LibraryBookId;
    }

    public int getUserEntityId() {
        return UserEntityId;
    }

    public String getDateofIssueString() {
        return DateofIssueString;
    }

    public String getDateofReturnString() {
        return DateofReturnString;
    }

    public String getActualDateofReturnString() {
        return ActualDateofReturnString;
    }

    public String getUserFullName() {
        return UserFullName;
    }

    public String getUserGroupName() {
        return UserGroupName;
    }

    public String getTitle() {
        return Title;
    }

    public String getPublisher() {
        return Publisher;
    }

    public String getAuthor() {
        return Author;
    }

    public String getBarCodeId() {
        return BarCodeId;
    }

}
