package com.belvinor.school.application;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.preference.StoreManager;
import com.belvinor.school.util.FontFactory;

/**
 * The application: holds the school server address that every request is prefixed with and the
 * one Volley queue the GET requests go through.
 */
public class BelvinorSchoolApp extends Application {

    /**
     * Scheme and host of the school's server with no trailing '/', such as
     * "http://127.0.0.1:8080". Set at sign-in and blanked on logout.
     */
    public static String HOST_ADDRESS = "";

    private static BelvinorSchoolApp instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FontFactory.setUpFontFactory(this);
        String savedHost = StoreManager.getInstance(this).getPrefByKey(CommunicationConstants.HOST_ADD_KEY);
        if (savedHost != null)
            HOST_ADDRESS = savedHost;
    }

    public static BelvinorSchoolApp getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        request.setTag(tag);
        requestQueue.add(request);
    }
}
