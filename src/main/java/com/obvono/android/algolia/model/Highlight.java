package com.obvono.android.algolia.model;

/**
 * One highlighted attribute of a search hit: the attribute name and its value as returned in
 * _highlightResult, with the matched parts wrapped in &lt;em&gt; marks.
 */
public class Highlight {

    private String attributeName;
    private String highlightedValue;

    public Highlight(String attributeName, String highlightedValue) {
        this.attributeName = attributeName;
        this.highlightedValue = highlightedValue;
    }

    public String getHighlightedValue() {
        return highlightedValue;
    }
}
