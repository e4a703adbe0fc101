/*
 * Holds one post to be written out. It has String fields for author, kid, hive, group, activity
 * and location, a photo map, one KidEventDO and two int counters, each behind a plain getter and
 * setter. No method checks or derives a value, so a caller fills every field it needs; unset
 * Strings stay null and the counters stay 0. It does not implement Serializable, so unlike PostDO
 * it cannot go through Java serialization.
 */
package com.obvono.android.dataobject;

import com.obvono.android.dataobject.feed.KidEventDO;
import java.util.HashMap;

/**
 * A post as written to posts/.
 */
public class PostingDO {
    /**
     * postId starts null. Nothing here generates one, so it holds only what a caller sets.
     */
    private String postId;
    private String type;
    private String message;
    private String userId;
    private String userName;
    private String userProfilePic;
    private String postedByUserId;
    private String postedByTitle;
    /**
     * postedDatetime and createdDatetime are two separate fields, and setting one leaves the other
     * null. Both are plain text with no format check.
     */
    private String postedDatetime;
    private String createdDatetime;
    /**
     * allowFamily and allowFriend are Strings, not booleans, so their values are compared as text,
     * and an unset one reads null.
     */
    private String allowFamily;
    private String allowFriend;
    private String kidId;
    private String kidName;
    private String kidProfilePic;
    /**
     * The hive fields are held apart from the group fields below. The class neither requires
     * either set to be filled nor keeps them consistent.
     */
    private String hiveId;
    private String hiveName;
    private String hiveProfilePic;
    /**
     * hiveLat and hiveLng are text. Turning them into numbers needs parsing, which throws on null
     * or non-numeric values.
     */
    private String hiveLat;
    private String hiveLng;
    /**
     * activityType and activityTypePhoto are independent; setting the type never fills in its
     * photo.
     */
    private String activityType;
    private String activityTypePhoto;
    private String groupId;
    private String groupName;
    private String groupProfilePic;
    /**
     * latitude and longitude are independent of hiveLat and hiveLng, so a post can carry both
     * pairs with different values.
     */
    private String latitude;
    private String longitude;
    /**
     * The map is held by reference, so later changes the caller makes to it show up in this post.
     */
    private HashMap<String, PhotoDO> photos;
    /**
     * This type has only one feed detail slot, against several in PostDO; there are no fields for
     * the others.
     */
    private KidEventDO kidEventDO;
    /**
     * The counters are stored as given and start at 0; no method adjusts them.
     */
    private int totalLikes;
    private int totalComments;

    /**
     * The empty public constructor lets the post be created first and then filled through the
     * setters.
     */
    public PostingDO() {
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

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getAllowFamily() {
        return allowFamily;
    }

    public void setAllowFamily(String allowFamily) {
        this.allowFamily = allowFamily;
    }

    public String getAllowFriend() {
        return allowFriend;
    }

    public void setAllowFriend(String allowFriend) {
        this.allowFriend = allowFriend;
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

    public String getHiveId() {
        return hiveId;
    }

    public void setHiveId(String hiveId) {
        this.hiveId = hiveId;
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

    public String getHiveLat() {
        return hiveLat;
    }

    public void setHiveLat(String hiveLat) {
        this.hiveLat = hiveLat;
    }

    public String getHiveLng() {
        return hiveLng;
    }

    public void setHiveLng(String hiveLng) {
        this.hiveLng = hiveLng;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getActivityTypePhoto() {
        return activityTypePhoto;
    }

    public void setActivityTypePhoto(String activityTypePhoto) {
        this.activityTypePhoto = activityTypePhoto;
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

    public HashMap<String, PhotoDO> getPhotos() {
        return photos;
    }

    /**
     * Passing null clears the photo map, and getPhotos then returns null.
     */
    public void setPhotos(HashMap<String, PhotoDO> photos) {
        this.photos = photos;
    }

    public KidEventDO getKidEventDO() {
        return kidEventDO;
    }

    public void setKidEventDO(KidEventDO kidEventDO) {
        this.kidEventDO = kidEventDO;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }
}
