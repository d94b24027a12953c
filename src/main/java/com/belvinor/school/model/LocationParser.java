/*
 * Reads a whole input stream of JSON text and turns its top-level array into a list of
 * LocationModel entries, one per element, each filled by parseJson.
 */
package com.belvinor.school.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationParser {

    public static ArrayList<LocationModel> parse(InputStream inputStream) {
        ArrayList<LocationModel> arrayList = new ArrayList<>();
        // Decodes with the platform default charset. Joining the lines drops the line breaks,
        // which JSON allows between tokens.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuffer buffer = new StringBuffer();
        try {
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
          // If a read error stops reading early, the text gathered so far is still parsed. Text
          // that cannot be parsed is logged and gives an empty list, never null.
          JSONArray jsonArray = new JSONArray(buffer.toString());
          for (int i = 0; i < jsonArray.length() ; i++){
              LocationModel locationModel = new LocationModel();
              locationModel.parseJson((JSONObject) jsonArray.get(i));
              arrayList.add(locationModel);
          }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrayList;
    }

}
