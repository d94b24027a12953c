/*
 * Keeps one shared StoreManager that saves, reads and clears boolean and string values in the
 * app's default shared preferences, through whichever Context the latest getInstance call passed
 * in. The constructor also opens a separate file named SchoolManagement with its own editor, but
 * every save, read and clear method goes through PreferenceManager's default file instead.
 */
package com.belvinor.school.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StoreManager {
    private static final String PREF_NAME = "SchoolManagement";
    private static StoreManager storeManager = null;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = 0;


    private StoreManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * The first call builds the instance and needs a non-null context, since the constructor calls
     * getSharedPreferences on it; later calls only swap in the new context, so passing null then
     * makes getPrefByKey return null.
     */
    public static StoreManager getInstance(Context context) {
        if (storeManager == null) {
            storeManager = new StoreManager(context);
        } else {
            storeManager._context = context;
        }
        return storeManager;
    }

    public void savePreferences(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public String getPrefByKey(String key) {
        if (_context == null) {
            return null;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        // A key that was never saved yields null here, just as getBoolPrefByKey falls back to
        // false.
        return sharedPreferences.getString(key, null);
    }

    public boolean getBoolPrefByKey(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        return sharedPreferences.getBoolean(key, false);
    }

    public void clearAllSharedPreference() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        sharedPreferences.edit().clear().commit();
    }

}
