/*
 * Turns a search response into highlighted Group results. Each object in the "hits" array is
 * parsed by GroupJsonParser, and a hit is kept only if it parses and carries a
 * "_highlightResult.name.value" string. That string is attached to the result as its "name"
 * highlight. Kept results stay in hit order.
 */
package com.obvono.android.algolia.parser;

import com.obvono.android.algolia.dataobject.Group;
import com.obvono.android.algolia.model.Highlight;
import com.obvono.android.algolia.model.HighlightedResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSearchResultJsonParser {
    private GroupJsonParser groupJsonParser = new GroupJsonParser();

    public List<HighlightedResult<Group>> parseResults(JSONObject payload) {
        // A null payload or a missing "hits" array returns null, but an empty array returns an
        // empty list, so callers must handle both.
        if (payload == null) return null;

        List<HighlightedResult<Group>> ret = new ArrayList<>();

        JSONArray hits = payload.optJSONArray("hits");

        if (hits == null) {
            return null;
        }

        for (int i = 0; i < hits.length(); i ++) {
            JSONObject jsonObject = hits.optJSONObject(i);

            if (jsonObject != null) {
                Group group = groupJsonParser.parse(jsonObject);

                if (group != null) {
                    // Example: of three hits, if the second lacks _highlightResult, the returned
                    // list holds only the first and third, in that order.
                    JSONObject _highlightResult = jsonObject.optJSONObject("_highlightResult");

                    if (_highlightResult != null) {
                        JSONObject nameObject = _highlightResult.optJSONObject("name");

                        if (nameObject != null) {
                            String value = nameObject.optString("value");

                            if (value != null) {
                                HighlightedResult<Group> highlightedGroup
                                        = new HighlightedResult<> (group);

                                highlightedGroup.addHighlight("name", new Highlight(
                                        "name", value));
                                ret.add(highlightedGroup);
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }
}
