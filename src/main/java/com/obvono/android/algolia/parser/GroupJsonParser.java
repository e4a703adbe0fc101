/*
 * Builds a Group from one hit's objectID, title, logo and description keys, or returns null for a
 * null object; GroupSearchResultJsonParser calls it once per hit.
 */
package com.obvono.android.algolia.parser;

import com.obvono.android.algolia.dataobject.Group;

import org.json.JSONObject;

public class GroupJsonParser {
    public Group parse(JSONObject groupJsonObject) {
        Group group = null;

        if (groupJsonObject != null) {
            // optString means an absent key never throws here; objectID is left out of the check
            // below but still goes to the constructor first.
            String objectID = groupJsonObject.optString("objectID");
            String name = groupJsonObject.optString("title");
            String logo = groupJsonObject.optString("logo");
            String description = groupJsonObject.optString("description");

            if (name != null && logo != null  && description != null) {
                group = new Group(objectID,
                        name, logo, description);
            }

        }

        return group;
    }
}
