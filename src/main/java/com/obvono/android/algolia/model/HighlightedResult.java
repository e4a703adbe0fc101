/*
 * Pairs one parsed hit with a HashMap of its highlights. addHighlight replaces any earlier entry
 * for the same attribute, and getHighlight returns null for an attribute never added.
 */
package com.obvono.android.algolia.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A parsed search hit together with its highlights, keyed by attribute name.
 */
public class HighlightedResult<T> {

    private T result;
    private Map<String, Highlight> highlights = new HashMap<>();

    public HighlightedResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    public Highlight getHighlight(String attributeName) {
        return highlights.get(attributeName);
    }

    public void addHighlight(String attributeName, Highlight highlight) {
        highlights.put(attributeName, highlight);
    }
}
