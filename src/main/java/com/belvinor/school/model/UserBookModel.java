/*
 * Parses a JSON array of library book loans into a list held by a holder instance, one item per
 * object element. Each item keeps its issue and return dates, title, publisher and a returned
 * flag. The items are read back with getUserBookModels and can be edited through the setters, and
 * setUserBookModels swaps the list reference.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBookModel {
    private String DateofIssue;
    private String ActualDateofReturn;
    private String DateofReturn;
    private String PublisherName;
    private String Title;
    /**
     * This flag is kept apart from the three date fields, and nothing here compares it with
     * ActualDateofReturn.
     */
    private boolean IsReturned;
    private ArrayList<UserBookModel> userBookModels;

    /**
     * Holds the parsed list in userBookModels. This holder's book fields stay null and IsReturned
     * stays false. Non-object entries are skipped.
     */
    public UserBookModel(JSONArray mJson) {
        userBookModels = new ArrayList<>();
        // mJson must not be null, because its length is read with no check.
        for (int i = 0; i < mJson.length(); i++) {
            try {
                userBookModels.add(new UserBookModel(mJson.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dates are kept as the text sent, with no parsing, and a missing string key gives an empty
     * string. IsReturned is false when its key is missing. Items built here have a null
     * userBookModels list.
     */
    protected UserBookModel(JSONObject mJson) {
        DateofIssue = mJson.optString("DateofIssue");
        ActualDateofReturn = mJson.optString("ActualDateofReturn");
        DateofReturn = mJson.optString("DateofReturn");
        PublisherName = mJson.optString("PublisherName");
        Title = mJson.optString("Title");
        IsReturned = mJson.optBoolean("IsReturned");
    }

    public String getDateofIssue() {
        return DateofIssue;
    }

    public void setDateofIssue(String dateofIssue) {
        DateofIssue = dateofIssue;
    }

    public String getActualDateofReturn() {
        return ActualDateofReturn;
    }

    public void setActualDateofReturn(String actualDateofReturn) {
        ActualDateofReturn = actualDateofReturn;
    }

    public String getDateofReturn() {
        return DateofReturn;
    }

    public void setDateofReturn(String dateofReturn) {
        DateofReturn = dateofReturn;
    }

    public String getPublisherName() {
        return PublisherName;
    }

    public void setPublisherName(String publisherName) {
        PublisherName = publisherName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public boolean isReturned() {
        return IsReturned;
    }

    public void setReturned(boolean returned) {
        IsReturned = returned;
    }

    public ArrayList<UserBookModel> getUserBookModels() {
        return userBookModels;
    }

    /**
     * Replaces the list reference, so later changes to the passed list show through
     * getUserBookModels.
     */
    public void setUserBookModels(ArrayList<UserBookModel> userBookModels) {
        this.userBookModels = userBookModels;
    }
}
