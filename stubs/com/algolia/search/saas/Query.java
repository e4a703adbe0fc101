// Stand-in for Algolia's Query, written from the app's calls: the search text and the paging and
// attribute settings that Index.searchAsync honours.
package com.algolia.search.saas;

import java.util.Arrays;
import java.util.List;

/**
 * Carries only the search text, page, hits per page and the attributes to retrieve and highlight;
 * Algolia's Query takes many more search parameters.
 */
public class Query {

    private String query;
    private Integer page;
    private Integer hitsPerPage;
    private List<String> attributesToRetrieve;
    private List<String> attributesToHighlight;

    public Query() {
    }

    /** A copy of other; changing one leaves the other as it was. */
    public Query(Query other) {
        this.query = other.query;
        this.page = other.page;
        this.hitsPerPage = other.hitsPerPage;
        this.attributesToRetrieve = other.attributesToRetrieve;
        this.attributesToHighlight = other.attributesToHighlight;
    }

    public Query setQuery(String query) {
        this.query = query;
        return this;
    }

    public Query setPage(Integer page) {
        this.page = page;
        return this;
    }

    public Query setHitsPerPage(Integer hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
        return this;
    }

    public Query setAttributesToRetrieve(String... attributes) {
        this.attributesToRetrieve = attributes == null ? null : Arrays.asList(attributes.clone());
        return this;
    }

    public Query setAttributesToHighlight(String... attributes) {
        this.attributesToHighlight = attributes == null ? null : Arrays.asList(attributes.clone());
        return this;
    }

    String getQuery() {
        return query;
    }

    Integer getPage() {
        return page;
    }

    Integer getHitsPerPage() {
        return hitsPerPage;
    }

    List<String> getAttributesToRetrieve() {
        return attributesToRetrieve;
    }

    List<String> getAttributesToHighlight() {
        return attributesToHighlight;
    }
}
