/*
 * Holds one wish: the sender's identity and picture, the message, its time as text, and the list
 * of kids it is sent as. All properties start null and are set through setters after the
 * no-argument constructor.
 */
package com.obvono.android.dataobject;

import java.util.ArrayList;

/**
 * A birthday wish sent on behalf of kids.
 */
public class BirthdayWishDO {
    private String userId;
    private String name;
    private String firstName;
    private String profilePic;
    private String message;
    private String wishDateTime;
    /**
     * setWishAsKids keeps the list passed in, and getWishAsKids returns that same list, so edits
     * by either caller show through. It is null until set.
     */
    private ArrayList<UserMiniDO> wishAsKids;

    public BirthdayWishDO() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getWishDateTime() {
        return wishDateTime;
    }

    public void setWishDateTime(String wishDateTime) {
        this.wishDateTime = wishDateTime;
    }

    public ArrayList<UserMiniDO> getWishAsKids() {
        return wishAsKids;
    }

    public void setWishAsKids(ArrayList<UserMiniDO> wishAsKids) {
        this.wishAsKids = wishAsKids;
    }
}
