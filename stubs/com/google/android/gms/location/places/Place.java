// Stand-in for Google Places' Place (com.google.android.gms:play-services-places), written from the
// app's calls: a place the user entered in the stand-in place picker
// (com.google.android.gms.location.places.ui.PlacePickerActivity). Its id is derived from its name and
// address, so the same place always gets the same id. Entered places have no types, rating or website.
package com.google.android.gms.location.places;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

public class Place {

    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    /** "p" + a base-36 digest of name and address; safe as a database key and a storage path. */
    public String getId() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((name + "\n" + address).getBytes(Charset.forName("UTF-8")));
            byte[] head = new byte[12];
            System.arraycopy(digest, 0, head, 0, head.length);
            return "p" + new BigInteger(1, head).toString(36);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /** Place type codes; none for an entered place. */
    public List<Integer> getPlaceTypes() {
        return Collections.emptyList();
    }

    /** The place's rating, or -1 when it has none (always for an entered place). */
    public float getRating() {
        return -1f;
    }

    /** The place's website, or null when it has none (always for an entered place). */
    public Uri getWebsiteUri() {
        return null;
    }
}
