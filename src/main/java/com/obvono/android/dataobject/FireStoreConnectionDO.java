package com.obvono.android.dataobject;

/**
 * A connection document read from Firestore.
 */
public class FireStoreConnectionDO {
    private String type;

    public FireStoreConnectionDO() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
