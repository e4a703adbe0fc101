/*
 * Holds one user or kid record as a bean. It has String fields for identity, contact, location,
 * family links, tokens, enterprise ties and unread counters, plus a language list and maps of
 * hives and enterprise follows. Every getter returns its field and every setter replaces it; no
 * method parses, validates or derives one field from another. Because the class is Serializable,
 * writing an instance also writes every non-null field it reaches, including each HiveDO in hives
 * and hiveList.
 */
package com.obvono.android.dataobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user or a kid (users/{id}). Counters and flags are kept as Strings. Serializable: it travels
 * in Intents and is held by ConnectionDO, HiveDO and TrimmedUserForGroupDO.
 */
public class UserDO implements Serializable {
    /**
     * All String fields start null, so an unset name, id or counter reads back null rather than
     * empty text or zero.
     */
    private String userId;
    /**
     * name, firstName and lastName are stored separately. Setting the two parts never builds name,
     * and setting name never splits it.
     */
    private String name;
    private String firstName;
    private String lastName;
    private String title;
    private String type;
    private String gender;
    /**
     * dateOfBirth and birthday are two independent text fields with no format check; either may be
     * set without the other.
     */
    private String dateOfBirth;
    private String birthday;
    private String profilePic;
    private String email;
    private String phoneNumber;
    private String address;
    /**
     * The home coordinates and the work coordinates below are both text, so a caller that needs
     * numbers must parse them. Double.parseDouble throws on null or non-numeric text.
     */
    private String latitude;
    private String longitude;
    private String workAddress;
    private String workLatitude;
    private String workLongitude;
    private String placeId;
    /**
     * fatherId and motherId hold ids only, not UserDO objects, so reaching a parent takes a
     * separate lookup by that id.
     */
    private String fatherId;
    private String motherId;
    /**
     * online is a String, not a boolean, so its state is compared as text.
     */
    private String online;
    /**
     * The token fields are plain Strings with no expiry or refresh logic here; refreshCustomToken
     * is just another stored value.
     */
    private String fcmToken;
    private String customToken;
    private String refreshCustomToken;
    private String deepLink;
    private String betaInvitationCode;
    private String facebookUserId;
    private String facebookAccessToken;
    private String enterpriseId;
    private String roleInEnterprise;
    /**
     * newVersionNo is text. Comparing version numbers as Strings orders them character by
     * character, so a numeric comparison needs parsing first.
     */
    private String newVersionNo;
    private String updated;
    /**
     * updated and newlyAdded are stored as given; no method sets or clears them.
     */
    private String newlyAdded;
    /**
     * Each counter is text, so Integer.parseInt on it throws NumberFormatException for null or
     * non-numeric values. Incrementing one means parsing it, adding, and setting the new String
     * back.
     */
    private String totalNewMessages;
    private String totalNewKidMessages;
    private String totalNewGroupMessages;
    private String totalNewHiveGroupMessages;
    private String totalNewGroupInvites;
    private String totalNewInvites;
    private String totalNewNotifications;
    private String totalFeedUpdates;
    /**
     * Held as text. Nothing here computes it from the latitude and longitude fields, so it shows
     * only what was last set.
     */
    private String distanceFromMyLocation;
    /**
     * Collections start null rather than empty, so iterating one that was never set throws
     * NullPointerException.
     */
    private ArrayList<String> languagesISpeak;
    /**
     * hives and hiveList hold HiveDO objects separately. Setting one never fills the other, so the
     * map and the list can disagree.
     */
    private HashMap<String, HiveDO> hives;
    private HashMap<String, String> ageHiveMapping;
    /**
     * followEnterprise and unfollowEnterprise are separate maps. Nothing here removes a key from
     * one when it is added to the other, so an id can sit in both.
     */
    private HashMap<String, String> followEnterprise;
    private HashMap<String, String> unfollowEnterprise;
    /**
     * With no serialVersionUID declared, Java derives one from the class shape. Adding, removing
     * or retyping any field changes it, and instances serialized before the change fail to read
     * back.
     */
    private ArrayList<HiveDO> hiveList;

    /**
     * The empty public constructor lets a record be created first and then filled field by field
     * through the setters.
     */
    public UserDO() {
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

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public String getWorkLatitude() {
        return workLatitude;
    }

    public void setWorkLatitude(String workLatitude) {
        this.workLatitude = workLatitude;
    }

    public String getWorkLongitude() {
        return workLongitude;
    }

    public void setWorkLongitude(String workLongitude) {
        this.workLongitude = workLongitude;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getFatherId() {
        return fatherId;
    }

    public void setFatherId(String fatherId) {
        this.fatherId = fatherId;
    }

    public String getMotherId() {
        return motherId;
    }

    public void setMotherId(String motherId) {
        this.motherId = motherId;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getCustomToken() {
        return customToken;
    }

    public void setCustomToken(String customToken) {
        this.customToken = customToken;
    }

    public String getRefreshCustomToken() {
        return refreshCustomToken;
    }

    public void setRefreshCustomToken(String refreshCustomToken) {
        this.refreshCustomToken = refreshCustomToken;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getBetaInvitationCode() {
        return betaInvitationCode;
    }

    public void setBetaInvitationCode(String betaInvitationCode) {
        this.betaInvitationCode = betaInvitationCode;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getRoleInEnterprise() {
        return roleInEnterprise;
    }

    public void setRoleInEnterprise(String roleInEnterprise) {
        this.roleInEnterprise = roleInEnterprise;
    }

    public String getNewVersionNo() {
        return newVersionNo;
    }

    public void setNewVersionNo(String newVersionNo) {
        this.newVersionNo = newVersionNo;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getNewlyAdded() {
        return newlyAdded;
    }

    public void setNewlyAdded(String newlyAdded) {
        this.newlyAdded = newlyAdded;
    }

    public String getTotalNewMessages() {
        return totalNewMessages;
    }

    public void setTotalNewMessages(String totalNewMessages) {
        this.totalNewMessages = totalNewMessages;
    }

    public String getTotalNewKidMessages() {
        return totalNewKidMessages;
    }

    public void setTotalNewKidMessages(String totalNewKidMessages) {
        this.totalNewKidMessages = totalNewKidMessages;
    }

    public String getTotalNewGroupMessages() {
        return totalNewGroupMessages;
    }

    public void setTotalNewGroupMessages(String totalNewGroupMessages) {
        this.totalNewGroupMessages = totalNewGroupMessages;
    }

    public String getTotalNewHiveGroupMessages() {
        return totalNewHiveGroupMessages;
    }

    public void setTotalNewHiveGroupMessages(String totalNewHiveGroupMessages) {
        this.totalNewHiveGroupMessages = totalNewHiveGroupMessages;
    }

    public String getTotalNewGroupInvites() {
        return totalNewGroupInvites;
    }

    public void setTotalNewGroupInvites(String totalNewGroupInvites) {
        this.totalNewGroupInvites = totalNewGroupInvites;
    }

    public String getTotalNewInvites() {
        return totalNewInvites;
    }

    public void setTotalNewInvites(String totalNewInvites) {
        this.totalNewInvites = totalNewInvites;
    }

    public String getTotalNewNotifications() {
        return totalNewNotifications;
    }

    public void setTotalNewNotifications(String totalNewNotifications) {
        this.totalNewNotifications = totalNewNotifications;
    }

    public String getTotalFeedUpdates() {
        return totalFeedUpdates;
    }

    public void setTotalFeedUpdates(String totalFeedUpdates) {
        this.totalFeedUpdates = totalFeedUpdates;
    }

    public String getDistanceFromMyLocation() {
        return distanceFromMyLocation;
    }

    public void setDistanceFromMyLocation(String distanceFromMyLocation) {
        this.distanceFromMyLocation = distanceFromMyLocation;
    }

    public ArrayList<String> getLanguagesISpeak() {
        return languagesISpeak;
    }

    /**
     * Keeps the caller's list by reference; passing null clears it.
     */
    public void setLanguagesISpeak(ArrayList<String> languagesISpeak) {
        this.languagesISpeak = languagesISpeak;
    }

    /**
     * Returns the live map, not a copy, so edits through it change this user.
     */
    public HashMap<String, HiveDO> getHives() {
        return hives;
    }

    /**
     * Stores the caller's map by reference. If a HiveDO in it points back to this UserDO, Java
     * serialization writes the shared object once and restores the cycle rather than looping.
     */
    public void setHives(HashMap<String, HiveDO> hives) {
        this.hives = hives;
    }

    public HashMap<String, String> getAgeHiveMapping() {
        return ageHiveMapping;
    }

    public void setAgeHiveMapping(HashMap<String, String> ageHiveMapping) {
        this.ageHiveMapping = ageHiveMapping;
    }

    public HashMap<String, String> getFollowEnterprise() {
        return followEnterprise;
    }

    public void setFollowEnterprise(HashMap<String, String> followEnterprise) {
        this.followEnterprise = followEnterprise;
    }

    public HashMap<String, String> getUnfollowEnterprise() {
        return unfollowEnterprise;
    }

    public void setUnfollowEnterprise(HashMap<String, String> unfollowEnterprise) {
        this.unfollowEnterprise = unfollowEnterprise;
    }

    /**
     * Returns the stored list itself, so adding or removing hives through it changes this user.
     */
    public ArrayList<HiveDO> getHiveList() {
        return hiveList;
    }

    public void setHiveList(ArrayList<HiveDO> hiveList) {
        this.hiveList = hiveList;
    }
}
