// Stand-in for Google Places' PlacePhotoResult, written from the app's calls: a loaded place photo.
package com.google.android.gms.location.places;

import android.graphics.Bitmap;

import com.google.android.gms.common.api.Result;

public interface PlacePhotoResult extends Result {

    Bitmap getBitmap();
}
