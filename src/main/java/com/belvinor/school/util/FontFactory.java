/*
 * Loads OpenSans typefaces from the app's font asset folder and caches them by file name in one
 * shared instance, so each file is read at most once per cache. setUpFontFactory must supply a
 * context before any font can load, and it also empties the cache.
 */
package com.belvinor.school.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontFactory {
    private static FontFactory fontFactoryInstance;
    private Context context;
    private HashMap<String, Typeface> fontMap;

    private FontFactory() {

    }

    public static FontFactory getInstance() {
        if (fontFactoryInstance == null)
            fontFactoryInstance = new FontFactory();
        return fontFactoryInstance;
    }


    public static void setUpFontFactory(Context context) {
        getInstance().context = context;
        getInstance().fontMap = new HashMap<>();
    }


    public Typeface getTypeFace( int fontType) {
        String fontFileName = "OpenSans-Regular.ttf";
        // Types 0 and 1 both give Regular, 2 gives Bold, 3 gives Light, and any other value keeps
        // the Regular default, so fontType 7 loads OpenSans-Regular.ttf.
        switch (fontType) {
            case 0:
                fontFileName = "OpenSans-Regular.ttf";
                break;
            case 1:
                fontFileName = "OpenSans-Regular.ttf";
                break;
            case 2:
                fontFileName = "OpenSans-Bold.ttf";
                break;
            case 3:
                fontFileName = "OpenSans-Light.ttf";
                break;
        }
        if (fontMap == null)
            fontMap = new HashMap<>();
        if (!fontMap.containsKey(fontFileName) && context != null) {
            fontMap.put(fontFileName, Typeface.createFromAsset(context.getAssets(), "font/" + fontFileName));
        }
        return fontMap.get(fontFileName);
    }

}
