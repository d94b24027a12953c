/*
 * Parses a JSON array string of banners into a list of BannerModel entries, each holding the
 * AppBannerId and BannerImage strings.
 */
package com.belvinor.school.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerModel {
    private String appBannerId,bannerImage;

    public String getAppBannerId() {
        return appBannerId;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    protected BannerModel(JSONObject jsonObject) {
        this.appBannerId = jsonObject.optString("AppBannerId");
        this.bannerImage = jsonObject.optString("BannerImage");
    }
    private ArrayList<BannerModel>  bannerModels;
    protected BannerModel(String jsonString) {
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            // The list is created only after the string parses as an array, so invalid JSON leaves
            // getBannerModels returning null. A bad element partway through ends the loop through
            // the catch, keeping the entries read before it.
            bannerModels = new ArrayList<BannerModel>();
            for (int i=0; i< jsonArray.length(); i++){
                bannerModels.add(new BannerModel(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public ArrayList<BannerModel> getBannerModels() {
        return bannerModels;
    }

}
