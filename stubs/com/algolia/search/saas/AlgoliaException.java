// Stand-in for Algolia's AlgoliaException (com.algolia:algoliasearch-android), written from the app's
// calls: the error handed to a CompletionHandler when a search could not be answered.
package com.algolia.search.saas;

public class AlgoliaException extends Exception {
    public AlgoliaException(String message) {
        super(message);
    }
}
