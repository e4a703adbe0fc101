/*
 * Builds a User from a hit's objectID, name and profilePic keys, or returns null for a null
 * object; UserSearchResultsJsonParser calls it once per hit.
 */
package com.obvono.android.algolia.parser;

import com.obvono.android.algolia.dataobject.User;

import org.json.JSONObject;

public class UserJsonParser {
    public User parse(JSONObject userJsonObject) {
        User user = null;

        if (userJsonObject != null) {
            String objectId = userJsonObject.optString("objectID");
            String name = userJsonObject.optString("name");
            String profilePic = userJsonObject.optString("profilePic");

            if (name != null && profilePic != null && objectId != null) {
                // The constructor takes name, picture, id, which is not the order the keys are
                // read above.
                user = new User(name, profilePic, objectId);
            }

        }

        return user;
    }
}
