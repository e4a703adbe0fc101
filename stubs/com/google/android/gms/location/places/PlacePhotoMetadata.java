// Stand-in for Google Places' PlacePhotoMetadata, written from the app's calls: one photo of a place.
// The stand-in has no place photos, so no PlacePhotoMetadataBuffer ever holds one.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface PlacePhotoMetadata {

    CharSequence getAttributions();

    PendingResult<PlacePhotoResult> getScaledPhoto(GoogleApiClient client, int maxWidth, int maxHeight);
}
