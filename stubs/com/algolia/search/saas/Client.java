// Stand-in for Algolia's Client, written from the app's calls. The search service is done in-process
// (see Index), so the application id and API key are not used.
package com.algolia.search.saas;

public class Client {

    public Client(String applicationID, String apiKey) {
    }

    public Index initIndex(String indexName) {
        return new Index(indexName);
    }
}
