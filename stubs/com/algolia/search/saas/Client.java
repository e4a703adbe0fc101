package com.algolia.search.saas;

/**
 * Stand-in for Algolia's Client, written from the app's calls. The search service is done in-process
 * (see Index), so the application id and API key are only kept.
 */
public class Client {

    private final String applicationID;
    private final String apiKey;

    public Client(String applicationID, String apiKey) {
        this.applicationID = applicationID;
        this.apiKey = apiKey;
    }

    public Index initIndex(String indexName) {
        return new Index(this, indexName);
    }
}
