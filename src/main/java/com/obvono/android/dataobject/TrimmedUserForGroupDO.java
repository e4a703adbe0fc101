/*
 * Holds a reduced view of one user's membership in a group: ids, name and picture, how they
 * joined, acceptance and rejection flags, an admin flag, kids, location and distance, birthday and
 * several group-link strings. Every value except the kids map is a String, so flags and
 * coordinates are compared or parsed as text. Each field stays null until set.
 */
package com.obvono.android.dataobject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Being Serializable, this class can be written out only if the UserDO values in the kids map are
 * serializable too; any new field must be Serializable or transient.
 */
public class TrimmedUserForGroupDO implements Serializable {
    private String hiveId;
    private String userId;
    private String name;
    private String profilePic;
    private String joinedAsTitle;
    private String joinedAsKids;
    private String connectionTitle;
    /**
     * Accepted and rejected are separate strings, and nothing here stops both from being set at
     * once.
     */
    private String acceptedFlag;
    private String rejectedFlag;
    private String type;
    private String title;
    /**
     * The acceptance time and the accepting user's id are stored apart from acceptedFlag; setting
     * the flag does not fill them.
     */
    private String acceptedOn;
    private String acceptedByUserId;
    private String joinedOn;

    // Flag to determine if the user is an admin
    private String isAdmin;

    // Kid details
    private HashMap<String, UserDO> kids;

    // longitude and latitude
    private String longitude;
    /**
     * Coordinates are text, so any distance math must parse both longitude and latitude first, and
     * the caller has to handle a null in either.
     */
    private String latitude;

    /**
     * Stored rather than computed; nothing here updates it when longitude or latitude change.
     */
    private String distanceFromYourLocation;

    /**
     * These group-link strings are set only through their setters, and this class attaches no
     * validation to them.
     */
    private String processGroupJoin;

    private String groupIdentity;

    private String hiveGroupConnection;

    /**
     * Birthday is free text with no date format enforced.
     */
    private String birthday;

    public String getHiveGroupConnection() {
        return hiveGroupConnection;
    }

    public void setHiveGroupConnection(String hiveGroupConnection) {
        this.hiveGroupConnection = hiveGroupConnection;
    }

    public String getGroupIdentity() {
        return groupIdentity;
    }

    public void setGroupIdentity(String groupIdentity) {
        this.groupIdentity = groupIdentity;
    }

    public String getProcessGroupJoin() {
        return processGroupJoin;
    }

    public void setProcessGroupJoin(String processGroupJoin) {
        this.processGroupJoin = processGroupJoin;
    }

    public String getDistanceFromYourLocation() {
        return distanceFromYourLocation;
    }

    public void setDistanceFromYourLocation(String distanceFromYourLocation) {
        this.distanceFromYourLocation = distanceFromYourLocation;
    }

    /**
     * Returns the raw string, not a boolean; it is null when never set, so a check must handle
     * that before comparing text.
     */
    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHiveId() {
        return hiveId;
    }

    public void setHiveId(String hiveId) {
        this.hiveId = hiveId;
    }

    /**
     * Returns the held map itself, so changes through it alter this object.
     */
    public HashMap<String, UserDO> getKids() {
        return kids;
    }

    public void setKids(HashMap<String, UserDO> kids) {
        this.kids = kids;
    }

    public String getJoinedAsTitle() {
        return joinedAsTitle;
    }

    public void setJoinedAsTitle(String joinedAsTitle) {
        this.joinedAsTitle = joinedAsTitle;
    }

    public String getJoinedAsKids() {
        return joinedAsKids;
    }

    public void setJoinedAsKids(String joinedAsKids) {
        this.joinedAsKids = joinedAsKids;
    }

    public String getConnectionTitle() {
        return connectionTitle;
    }

    public void setConnectionTitle(String connectionTitle) {
        this.connectionTitle = connectionTitle;
    }

    public String getAcceptedFlag() {
        return acceptedFlag;
    }

    public void setAcceptedFlag(String acceptedFlag) {
        this.acceptedFlag = acceptedFlag;
    }

    public String getRejectedFlag() {
        return rejectedFlag;
    }

    public void setRejectedFlag(String rejectedFlag) {
        this.rejectedFlag = rejectedFlag;
    }

    /**
     * type and title are separate from connectionTitle and joinedAsTitle; each has its own setter,
     * and none copies into another.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAcceptedOn() {
        return acceptedOn;
    }

    public void setAcceptedOn(String acceptedOn) {
        this.acceptedOn = acceptedOn;
    }

    public String getAcceptedByUserId() {
        return acceptedByUserId;
    }

    public void setAcceptedByUserId(String acceptedByUserId) {
        this.acceptedByUserId = acceptedByUserId;
    }

    public String getJoinedOn() {
        return joinedOn;
    }

    public void setJoinedOn(String joinedOn) {
        this.joinedOn = joinedOn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }
}
