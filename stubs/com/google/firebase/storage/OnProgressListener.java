// Stand-in for Firebase Storage's OnProgressListener, written from the app's calls: told how far an
// upload has got.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT state);
}
