package com.obvono.android.utility;

import java.io.Serializable;

/**
 * One picture in a list of pictures: its name, the address of each size and a time stamp. Screens
 * put lists of it into bundles under "images", so it is Serializable.
 */
public class Image implements Serializable {
    private String name;
    private String small;
    private String medium;
    private String large;
    private String timestamp;

    public Image() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
