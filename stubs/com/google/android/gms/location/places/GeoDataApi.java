// Stand-in for Google Places' GeoDataApi (Places.GeoDataApi), written from the app's calls. There is
// no place-photo service here: getPlacePhotos answers at once, successfully, with no photos.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;

public class GeoDataApi {

    GeoDataApi() {
    }

    public PendingResult<PlacePhotoMetadataResult> getPlacePhotos(GoogleApiClient client, String placeId) {
        return new DonePendingResult<>(new PlacePhotoMetadataResult(Status.RESULT_SUCCESS,
                new PlacePhotoMetadataBuffer(Collections.<PlacePhotoMetadata>emptyList())));
    }
}
