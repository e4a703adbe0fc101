package com.obvono.android.algolia.dataobject;

/**
 * Hive (school/place) search hit, filled by HiveJsonParser from an Algolia hit (title, logo,
 * location, type). Set only by the constructor.
 */
public class Hive {

    private String name;
    private String profilePic;
    private String location;
    private String type;

    public Hive(String name, String profilePic, String location, String type) {
        this.name = name;
        this.profilePic = profilePic;
        this.location = location;
        this.type = type;
    }
}
