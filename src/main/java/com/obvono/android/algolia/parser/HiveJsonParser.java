/*
 * Builds a Hive from a hit's title, logo, location and type keys, or returns null for a null
 * object; SearchResultsJsonParser drops hits that give null.
 */
package com.obvono.android.algolia.parser;

import com.obvono.android.algolia.dataobject.Hive;

import org.json.JSONObject;

public class HiveJsonParser {
    public Hive parse(JSONObject schoolJsonObject) {
        Hive hive = null;

        if (schoolJsonObject != null) {

            String name = schoolJsonObject.optString("title");
            String logo = schoolJsonObject.optString("logo");
            String location = schoolJsonObject.optString("location");
            // type is read but left out of the check below, so it reaches the constructor whatever
            // it holds.
            String type = schoolJsonObject.optString("type");

            if (name != null && logo != null && location != null) {
                hive = new Hive(name, logo, location, type);
            }
        }

        return hive;
    }
}
