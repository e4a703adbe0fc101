/*
 * Maps a search response to highlighted User results. Each object in the "hits" array is handed to
 * UserJsonParser, and a hit is kept only if a User comes back and the hit holds a
 * "_highlightResult.name.value" string. That string is stored as the result's "name" highlight.
 * The list follows the order of the hits.
 */
package com.obvono.android.algolia.parser;

import com.obvono.android.algolia.dataobject.User;
import com.obvono.android.algolia.model.Highlight;
import com.obvono.android.algolia.model.HighlightedResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSearchResultsJsonParser {
    private UserJsonParser userJsonParser = new UserJsonParser();

    public List<HighlightedResult<User>> parseResults(JSONObject payload) {
        // Null comes back for a null payload or when "hits" is missing, whereas an empty "hits"
        // array comes back as an empty list.
        if (payload == null) return null;

        List<HighlightedResult<User>> ret = new ArrayList<>();

        JSONArray hits = payload.optJSONArray("hits");

        if (hits == null) {
            return null;
        }

        for (int i = 0; i < hits.length(); i ++) {
            JSONObject jsonObject = hits.optJSONObject(i);

            if (jsonObject != null) {
                User user = userJsonParser.parse(jsonObject);

                if (user != null) {
                    // Example: two hits where the first is not a JSON object give a one-element
                    // list built from the second hit alone.
                    JSONObject _highlightResult = jsonObject.optJSONObject("_highlightResult");

                    if (_highlightResult != null) {
                        JSONObject nameObject = _highlightResult.optJSONObject("name");

                        if (nameObject != null) {
                            String value = nameObject.optString("value");

                            if (value != null) {
                                HighlightedResult<User> highlightedUser
                                        = new HighlightedResult<> (user);

                                highlightedUser.addHighlight("name", new Highlight(
                                        "name", value));
                                ret.add(highlightedUser);
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }
}
