/*
 * Holds a single online-status value as a String, null until set.
 */
package com.obvono.android.dataobject;

public class OnlineStatusDO {
    private String online;

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }
}
