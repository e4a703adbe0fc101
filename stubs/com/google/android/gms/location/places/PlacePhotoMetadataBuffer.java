// Stand-in for Google Places' PlacePhotoMetadataBuffer, written from the app's calls: the photos known
// for a place.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

public class PlacePhotoMetadataBuffer {

    private final List<PlacePhotoMetadata> photos;

    PlacePhotoMetadataBuffer(List<PlacePhotoMetadata> photos) {
        this.photos = new ArrayList<>(photos);
    }

    public int getCount() {
        return photos.size();
    }

    public PlacePhotoMetadata get(int position) {
        return photos.get(position);
    }

    public void release() {
        photos.clear();
    }
}
