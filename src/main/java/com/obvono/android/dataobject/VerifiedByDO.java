/*
 * Plain data holder for one verification: four string fields and a map of kids, each read and
 * replaced through its getter and setter, with a public no-argument constructor that leaves all of
 * them null. Unlike UserMiniDO it does not implement Serializable.
 */
package com.obvono.android.dataobject;

import java.util.HashMap;

/**
 * A verification of a hive review by a user.
 */
public class VerifiedByDO {
    private String verificationId;
    private String userId;
    private String userName;
    private String verifyDatetime;
    /**
     * The map is stored and returned as it is, so edits made through getKids change this object.
     */
    private HashMap<String, UserDO> kids;

    public VerifiedByDO() {
    }

    public String getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(String verificationId) {
        this.verificationId = verificationId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVerifyDatetime() {
        return verifyDatetime;
    }

    public void setVerifyDatetime(String verifyDatetime) {
        this.verifyDatetime = verifyDatetime;
    }

    public HashMap<String, UserDO> getKids() {
        return kids;
    }

    public void setKids(HashMap<String, UserDO> kids) {
        this.kids = kids;
    }
}
