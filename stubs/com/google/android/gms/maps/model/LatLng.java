// Stand-in for Google Maps' LatLng (com.google.android.gms:play-services-maps, not served here),
// written from the app's calls: a point given by latitude and longitude in degrees, as
// com.google.android.gms.location.places.Place.getLatLng returns it.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
