package com.google.android.gms.location.places;

import android.graphics.Bitmap;

import com.google.android.gms.common.api.Result;

/**
 * Stand-in for Google Places' PlacePhotoResult, written from the app's calls: a loaded place photo.
 */
public interface PlacePhotoResult extends Result {

    Bitmap getBitmap();
}
