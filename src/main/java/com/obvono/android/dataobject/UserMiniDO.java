/*
 * Plain data holder for a short user or kid record: fourteen private fields, each read and
 * replaced through its own getter and setter, with no checks or derived values. The public
 * no-argument constructor and the setter pairs let a caller build an instance step by step, as
 * FollowersFragment does, or let a reflective mapper fill it. Because the class implements
 * Serializable, serializing an instance also serializes the HiveDO and TrimmedUserForGroupDO
 * elements of its two lists, so those element types must be serializable as well.
 */
package com.obvono.android.dataobject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Short form of a user or kid as stored under other nodes. Serializable because HiveDO and
 * CheckInDO hold it.
 */
public class UserMiniDO implements Serializable {
    private String userId;
    private String name;
    private String firstName;
    private String title;
    private String profilePic;
    private String type;
    /**
     * birthday, and joinDatetime below, are kept as free text; nothing here parses them or checks
     * their format, so a reader must handle whatever form was stored.
     */
    private String birthday;
    private String phoneNumber;
    private String facebookId;
    private String relation;
    private String invitedAs;
    private String joinDatetime;
    /**
     * The list setters store the caller's list itself and the getters return that same list, so a
     * change made through either side shows up in this object and in every other holder of the
     * list.
     */
    private ArrayList<HiveDO> hives;
    private ArrayList<TrimmedUserForGroupDO> parents;

    /**
     * Leaves every field null, the two lists included, so code that reads getHives or getParents
     * must check for null before iterating.
     */
    public UserMiniDO() {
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getInvitedAs() {
        return invitedAs;
    }

    public void setInvitedAs(String invitedAs) {
        this.invitedAs = invitedAs;
    }

    public String getJoinDatetime() {
        return joinDatetime;
    }

    public void setJoinDatetime(String joinDatetime) {
        this.joinDatetime = joinDatetime;
    }

    public ArrayList<HiveDO> getHives() {
        return hives;
    }

    public void setHives(ArrayList<HiveDO> hives) {
        this.hives = hives;
    }

    public ArrayList<TrimmedUserForGroupDO> getParents() {
        return parents;
    }

    public void setParents(ArrayList<TrimmedUserForGroupDO> parents) {
        this.parents = parents;
    }
}
