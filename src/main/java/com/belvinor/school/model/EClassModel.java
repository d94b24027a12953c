/*
 * Serializable description of an e-class file: class name, id, URL, extension, description and
 * upload date, read from JSON with empty-string defaults. The array constructor builds a list of
 * such entries in eClassList. getFileName takes the file name from the URL.
 */
package com.belvinor.school.model;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EClassModel implements Serializable{
    private String ClassName;
    private String EclassId;
    private String EclassURL;
    private String FileExtension;
    private String FileDescription;
    private String UploadedDate;
    private ArrayList<EClassModel> eClassList;

    protected EClassModel(JSONArray jsonArray) {
        eClassList = new ArrayList<EClassModel>();
        // A null array gives an empty list; elements that are not JSON objects are printed and
        // skipped, and the rest keep their order.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    eClassList.add(new EClassModel(jsonArray.getJSONObject(i)));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike the array constructor, this one is public, so a single entry can be built from one
     * JSON object outside the package; its eClassList then stays null.
     */
    public EClassModel(JSONObject jsonObject) {
        ClassName = jsonObject.optString("ClassName", "");
        EclassId = jsonObject.optString("EclassId", "");
        FileExtension = jsonObject.optString("FileExtension", "");
        UploadedDate = jsonObject.optString("UploadedDate", "");
        EclassURL = jsonObject.optString("EclassURL", "");
        FileDescription = jsonObject.optString("FileDescription", "");
    }

    public String getFileDescription() {
        return FileDescription;
    }

    public void setFileDescription(String fileDescription) {
        FileDescription = fileDescription;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public String getEclassId() {
        return EclassId;
    }

    public void setEclassId(String eclassId) {
        EclassId = eclassId;
    }

    public String getEclassURL() {
        return EclassURL;
    }

    public void setEclassURL(String eclassURL) {
        EclassURL = eclassURL;
    }

    public String getFileExtension() {
        return FileExtension;
    }

    public void setFileExtension(String fileExtension) {
        FileExtension = fileExtension;
    }

    public String getUploadedDate() {
        return UploadedDate;
    }

    public void setUploadedDate(String uploadedDate) {
        UploadedDate = uploadedDate;
    }

    public ArrayList<EClassModel> geteClassList() {
        return eClassList;
    }
    public String getFileName() {
        // Returns the last segment of the URL path without any query or fragment; for example, a
        // path of /files/notes.pdf followed by ?v=2 gives notes.pdf. An empty URL has no path
        // segments and gives null.
        return Uri.parse(getEclassURL()).getLastPathSegment();
    }

    public void seteClassList(ArrayList<EClassModel> eClassList) {
        this.eClassList = eClassList;
    }
}
