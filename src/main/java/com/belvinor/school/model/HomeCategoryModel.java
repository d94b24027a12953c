/*
 * Builds menu entries for the home screen and the drawer from a JSON string holding an array of
 * menu objects. The string constructor parses the array and fills homeCategoryModels. Each object
 * element becomes an entry with a title, an action, an icon name, a role id, and active and drawer
 * flags. The list getter is protected, so the list can be reached only from this package or from
 * subclasses.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCategoryModel {

    private String catTitle, MenuAction, catIconRes, UserRoleID;
    private boolean isActive, isDrawerMenu;
    private ArrayList<HomeCategoryModel> homeCategoryModels;

    public HomeCategoryModel(String jsonString) {
        // Any JSONException, from a malformed string or an element that is not an object, ends
        // parsing silently. Entries added before the failure stay in the list, and if the string
        // itself fails to parse, the list stays null.
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            homeCategoryModels = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                homeCategoryModels.add(new HomeCategoryModel(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {

        }
    }

    public void setMenuAction(String menuAction) {
        MenuAction = menuAction;
    }

    public void setUserRoleID(String userRoleID) {
        UserRoleID = userRoleID;
    }

    public void setCatIconRes(String catIconRes) {
        this.catIconRes = catIconRes;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isDrawerMenu() {
        return isDrawerMenu;
    }

    public void setDrawerMenu(boolean drawerMenu) {
        isDrawerMenu = drawerMenu;
    }

    public void setHomeCategoryModels(ArrayList<HomeCategoryModel> homeCategoryModels) {
        this.homeCategoryModels = homeCategoryModels;
    }

    public HomeCategoryModel(JSONObject jsonObject) {
        // The key MenuName fills catTitle and MenuIcon fills catIconRes. The drawer flag is read
        // from the lowercase key isDrawerMenu, while the active flag uses IsActive.
        catTitle = jsonObject.optString("MenuName", "");
        UserRoleID = jsonObject.optString("UserRoleID", "");
        MenuAction = jsonObject.optString("MenuAction", "");
        catIconRes = jsonObject.optString("MenuIcon", "");
        isActive = jsonObject.optBoolean("IsActive", false);
        isDrawerMenu = jsonObject.optBoolean("isDrawerMenu", false);
    }

    public String getCatTitle() {
        return catTitle;
    }

    public void setCatTitle(String catTitle) {
        this.catTitle = catTitle;
    }


    public String getMenuAction() {
        return MenuAction;
    }

    public String getUserRoleID() {
        return UserRoleID;
    }

    public String getCatIconRes() {
        return catIconRes;
    }

    public boolean isActive() {
        return isActive;
    }

    protected ArrayList<HomeCategoryModel> getHomeCategoryModels() {
        return homeCategoryModels;
    }


}
