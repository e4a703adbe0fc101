package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's OnProgressListener, written from the app's calls: told how far an
 * upload has got.
 */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT state);
}
