/*
 * Carries one feed post as a bean. It has String fields for the post, its author, kid, group,
 * hive, check-in and place, plus collections for photos, users and likes, two int counters and one
 * slot per feed detail object. Each getter returns its field and each setter replaces it; no
 * method derives one field from another. Because the class is Serializable, writing an instance
 * also serializes every non-null field it reaches, including the maps, the list and the feed
 * detail objects, so each of those types must be serializable too.
 */
package com.obvono.android.dataobject;

import com.obvono.android.dataobject.feed.KidAddedDO;
import com.obvono.android.dataobject.feed.KidEventDO;
import com.obvono.android.dataobject.feed.NewGroupCreatedDO;
import com.obvono.android.dataobject.feed.NewHiveGroupCreatedDO;
import com.obvono.android.dataobject.feed.NextStepDO;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A feed post as read from posts/. Serializable: it travels in Intents. The feed subtypes extend
 * it.
 */
public class PostDO implements Serializable {
    /**
     * All String fields start as null, so a post that lacks a value reads back null rather than
     * empty text. With no serialVersionUID declared, Java derives one from the class shape.
     * Adding, removing or retyping a field therefore changes it, and instances serialized before
     * that change no longer read back.
     */
    private String postId;
    private String type;
    private String message;
    private String userId;
    private String userName;
    private String userProfilePic;
    private String postedByUserId;
    private String postedByTitle;
    private String postedDatetime;
    private String kidId;
    private String kidName;
    private String kidProfilePic;
    private String groupId;
    private String groupName;
    private String groupProfilePic;
    private String hiveName;
    private String hiveProfilePic;
    private String activityTypePhoto;
    private String checkInId;
    private String checkInDate;
    private String checkInUserMessage;
    private String placeName;
    private String placeProfilePic;
    /**
     * Latitude and longitude are Strings, so a caller that needs numbers must parse them.
     * Double.parseDouble throws NullPointerException on null and NumberFormatException on
     * non-numeric text.
     */
    private String latitude;
    private String longitude;
    /**
     * Kept as a String rather than a boolean, so its value is text, and an unset value is null.
     */
    private String delete;
    private String event;
    /**
     * photos and photosMap are two separate maps with the same key and value types. Setting one
     * never fills the other, so code must read whichever one the data was stored under.
     */
    private HashMap<String, PhotoDO> photos;
    private HashMap<String, PhotoDO> photosMap;
    /**
     * Collections start null rather than empty, so iterating one that was never set throws
     * NullPointerException.
     */
    private ArrayList<UserMiniDO> users;
    private HashMap<String, String> allLikes;
    /**
     * The counters default to 0 and are set directly. Nothing here keeps totalLikes in step with
     * the size of allLikes.
     */
    private int totalLikes;
    private int totalComments;
    /**
     * The feed detail objects are separate fields with no check against the type field. Any number
     * of them may be set, and unset ones are null.
     */
    private KidEventDO kidEventDO;
    private KidAddedDO kidAddedDO;
    private NewGroupCreatedDO newGroupCreatedDO;
    private NewHiveGroupCreatedDO newHiveGroupCratedDO;
    private NextStepDO nextStepDO;

    /**
     * The no-argument public constructor lets an empty post be created and then filled field by
     * field through the setters.
     */
    public PostDO() {
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getUserProfilePic() {
        return userProfilePic;
    }

    public void setUserProfilePic(String userProfilePic) {
        this.userProfilePic = userProfilePic;
    }

    public String getPostedByUserId() {
        return postedByUserId;
    }

    public void setPostedByUserId(String postedByUserId) {
        this.postedByUserId = postedByUserId;
    }

    public String getPostedByTitle() {
        return postedByTitle;
    }

    public void setPostedByTitle(String postedByTitle) {
        this.postedByTitle = postedByTitle;
    }

    public String getPostedDatetime() {
        return postedDatetime;
    }

    public void setPostedDatetime(String postedDatetime) {
        this.postedDatetime = postedDatetime;
    }

    public String getKidId() {
        return kidId;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    public String getKidName() {
        return kidName;
    }

    public void setKidName(String kidName) {
        this.kidName = kidName;
    }

    public String getKidProfilePic() {
        return kidProfilePic;
    }

    public void setKidProfilePic(String kidProfilePic) {
        this.kidProfilePic = kidProfilePic;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupProfilePic() {
        return groupProfilePic;
    }

    public void setGroupProfilePic(String groupProfilePic) {
        this.groupProfilePic = groupProfilePic;
    }

    public String getHiveName() {
        return hiveName;
    }

    public void setHiveName(String hiveName) {
        this.hiveName = hiveName;
    }

    public String getHiveProfilePic() {
        return hiveProfilePic;
    }

    public void setHiveProfilePic(String hiveProfilePic) {
        this.hiveProfilePic = hiveProfilePic;
    }

    public String getActivityTypePhoto() {
        return activityTypePhoto;
    }

    public void setActivityTypePhoto(String activityTypePhoto) {
        this.activityTypePhoto = activityTypePhoto;
    }

    public String getCheckInId() {
        return checkInId;
    }

    public void setCheckInId(String checkInId) {
        this.checkInId = checkInId;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    public String getCheckInUserMessage() {
        return checkInUserMessage;
    }

    public void setCheckInUserMessage(String checkInUserMessage) {
        this.checkInUserMessage = checkInUserMessage;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceProfilePic() {
        return placeProfilePic;
    }

    public void setPlaceProfilePic(String placeProfilePic) {
        this.placeProfilePic = placeProfilePic;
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

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller that edits it changes this post as
     * well.
     */
    public HashMap<String, PhotoDO> getPhotos() {
        return photos;
    }

    /**
     * Keeps the caller's map by reference, so later edits to that map show through getPhotos.
     */
    public void setPhotos(HashMap<String, PhotoDO> photos) {
        this.photos = photos;
    }

    public HashMap<String, PhotoDO> getPhotosMap() {
        return photosMap;
    }

    public void setPhotosMap(HashMap<String, PhotoDO> photosMap) {
        this.photosMap = photosMap;
    }

    public ArrayList<UserMiniDO> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<UserMiniDO> users) {
        this.users = users;
    }

    /**
     * Returns the live map, so adding or removing a like through it changes this post but leaves
     * totalLikes unchanged.
     */
    public HashMap<String, String> getAllLikes() {
        return allLikes;
    }

    public void setAllLikes(HashMap<String, String> allLikes) {
        this.allLikes = allLikes;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    /**
     * Accepts any int, including negative values; no range check is made.
     */
    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public KidEventDO getKidEventDO() {
        return kidEventDO;
    }

    public void setKidEventDO(KidEventDO kidEventDO) {
        this.kidEventDO = kidEventDO;
    }

    public KidAddedDO getKidAddedDO() {
        return kidAddedDO;
    }

    public void setKidAddedDO(KidAddedDO kidAddedDO) {
        this.kidAddedDO = kidAddedDO;
    }

    public NewGroupCreatedDO getNewGroupCreatedDO() {
        return newGroupCreatedDO;
    }

    public void setNewGroupCreatedDO(NewGroupCreatedDO newGroupCreatedDO) {
        this.newGroupCreatedDO = newGroupCreatedDO;
    }

    /**
     * Under bean naming this pair defines the property newHiveGroupCratedDO. Renaming the getter
     * or setter changes the property name that bean-style tools derive from it.
     */
    public NewHiveGroupCreatedDO getNewHiveGroupCratedDO() {
        return newHiveGroupCratedDO;
    }

    public void setNewHiveGroupCratedDO(NewHiveGroupCreatedDO newHiveGroupCratedDO) {
        this.newHiveGroupCratedDO = newHiveGroupCratedDO;
    }

    public NextStepDO getNextStepDO() {
        return nextStepDO;
    }

    public void setNextStepDO(NextStepDO nextStepDO) {
        this.nextStepDO = nextStepDO;
    }
}
