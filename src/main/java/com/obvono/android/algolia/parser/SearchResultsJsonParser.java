/*
 * Converts a search response into highlighted Hive results. Every object in the "hits" array goes
 * through schoolJsonParser, and a hit survives only when it yields a Hive and has a
 * "_highlightResult.name.value" string. That string becomes the result's single "name" highlight.
 * Surviving results keep the order of the hits.
 */
package com.obvono.android.algolia.parser;

import com.obvono.android.algolia.dataobject.Hive;
import com.obvono.android.algolia.model.Highlight;
import com.obvono.android.algolia.model.HighlightedResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsJsonParser {
    private HiveJsonParser schoolJsonParser = new HiveJsonParser();

    public List<HighlightedResult<Hive>> parseResults(JSONObject payload) {
        // A null payload or an absent "hits" array gives null, while an empty array gives an empty
        // list; callers need to check for both.
        if (payload == null) return null;

        List<HighlightedResult<Hive>> ret = new ArrayList<>();

        JSONArray hits = payload.optJSONArray("hits");

        if (hits == null) {
            return null;
        }

        for (int i = 0; i < hits.length(); i ++) {
            JSONObject jsonObjact = hits.optJSONObject(i);

            if (jsonObjact != null) {
                Hive hive = schoolJsonParser.parse(jsonObjact);

                if (hive != null) {
                    // Example: given four hits where the third has a _highlightResult without a
                    // "name" object, three results come back: the first, second and fourth.
                    JSONObject _highlightResult = jsonObjact.optJSONObject("_highlightResult");

                    if (_highlightResult != null) {
                        JSONObject nameObject = _highlightResult.optJSONObject("name");

                        if (nameObject != null) {
                            String value = nameObject.optString("value");

                            if (value != null) {
                                HighlightedResult<Hive> highlightedHive
                                        = new HighlightedResult<> (hive);

                                highlightedHive.addHighlight("name", new Highlight(
                                        "name", value));
                                ret.add(highlightedHive);
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }
}
