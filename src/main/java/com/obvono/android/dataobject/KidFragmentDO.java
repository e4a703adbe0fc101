/*
 * Bundles a list of connections with a millisecond timestamp and an integer reload marker, and
 * implements Serializable. The constructor sets the list and the time and always starts the marker
 * at 0.
 */
package com.obvono.android.dataobject;

import java.io.Serializable;
import java.util.ArrayList;

public class KidFragmentDO implements Serializable {
    private ArrayList<ConnectionDO> otherKids;
    private long currentTimeInMillis;
    private int reloadFromDB;

    public KidFragmentDO(ArrayList<ConnectionDO> otherKids, long currentTimeInMillis) {
        // The list reference is stored as given, not copied, so later edits to the caller's list
        // show up here.
        this.otherKids = otherKids;
        this.currentTimeInMillis = currentTimeInMillis;
        this.reloadFromDB = 0;
    }

    public ArrayList<ConnectionDO> getOtherKids() {
        return otherKids;
    }

    public void setOtherKids(ArrayList<ConnectionDO> otherKids) {
        this.otherKids = otherKids;
    }

    public long getCurrentTimeInMillis() {
        return currentTimeInMillis;
    }

    public void setCurrentTimeInMillis(long currentTimeInMillis) {
        this.currentTimeInMillis = currentTimeInMillis;
    }

    public int getReloadFromDB() {
        return reloadFromDB;
    }

    public void setReloadFromDB(int reloadFromDB) {
        this.reloadFromDB = reloadFromDB;
    }
}
