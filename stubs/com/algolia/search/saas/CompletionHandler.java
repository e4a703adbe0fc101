// Stand-in for Algolia's CompletionHandler, written from the app's calls: receives the search answer
// (content) or an error, on the main thread.
package com.algolia.search.saas;

import org.json.JSONObject;

public interface CompletionHandler {
    void requestCompleted(JSONObject content, AlgoliaException error);
}
