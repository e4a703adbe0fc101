/*
 * Describes one uploaded photo: three renditions (full, medium and thumbnail), each with its own
 * URL and string dimensions, plus the uploader and timing, links to a kid, topic, post and
 * check-in, copied kid details for display, sharing settings, and like and comment counts. Only
 * plain getters and setters exist, so every field holds whatever the last setter stored.
 */
package com.obvono.android.dataobject;

import java.io.Serializable;

/**
 * Because the class is Serializable, any field added must be Serializable or transient, or writing
 * the object out will throw NotSerializableException.
 */
public class PhotoDO implements Serializable {
    private String photoId;
    private String photoURL;
    private String uploadedDatetime;
    private String uploadedByUserId;
    /**
     * The kid, topic and post ids link the photo to other records by id only; no object for them
     * is held here.
     */
    private String kidId;
    private String topicId;
    private String postId;
    private String allowFamily;
    private String allowFriend;
    /**
     * Both the check-in id and a full CheckInDO are kept, and each setter updates only its own
     * field, so a caller changing one must change the other to keep them matching.
     */
    private String checkInId;
    private CheckInDO checkInDO;
    private String tag;
    private String message;
    /**
     * The age details sit next to the plain kidAge string; nothing derives one from the other.
     */
    private AgeAvatarDO ageAvatarDO;
    private String kidAge;
    /**
     * Medium rendition: a URL plus width and height as strings, so layout code must parse them
     * before sizing a view.
     */
    private String mediumResolutionPhotoURL;
    private String mediumResolutionPhotoWidth;
    private String mediumResolutionPhotoHeight;
    private String kidCurrentStandard;
    /**
     * Copied display values for the check-in place and the kid; nothing in this class refreshes
     * them if the source records change.
     */
    private String checkInPlaceName;
    private String kidProfilePic;
    private String kidName;
    private String publicAnnonymously;
    /**
     * Full-size and thumbnail dimensions are stored as text like the medium ones; an empty or
     * non-numeric value would fail Integer.parseInt.
     */
    private String width;
    private String height;
    private String thumbWidth;
    private String thumbHeight;
    private String thumbPhotoURL;

    /**
     * Creation time is held separately from uploadedDatetime; both are strings, and nothing here
     * orders or compares them.
     */
    private String createdDatetime;
    /**
     * The counts start at 0 rather than null because they are ints, and their setters accept any
     * value, including negatives.
     */
    private int totalLikes;
    private int totalComments;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public AgeAvatarDO getAgeAvatarDO() {
        return ageAvatarDO;
    }

    public void setAgeAvatarDO(AgeAvatarDO ageAvatarDO) {
        this.ageAvatarDO = ageAvatarDO;
    }

    public String getKidCurrentStandard() {
        return kidCurrentStandard;
    }

    public void setKidCurrentStandard(String kidCurrentStandard) {
        this.kidCurrentStandard = kidCurrentStandard;
    }

    public String getCheckInPlaceName() {
        return checkInPlaceName;
    }

    /**
     * A string flag like allowFamily and allowFriend; what it holds is not checked here.
     */
    public String getPublicAnnonymously() {
        return publicAnnonymously;
    }

    public void setPublicAnnonymously(String publicAnnonymously) {
        this.publicAnnonymously = publicAnnonymously;
    }

    public void setCheckInPlaceName(String checkInPlaceName) {
        this.checkInPlaceName = checkInPlaceName;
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

    public String getKidId() {
        return kidId;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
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

    public String getCheckInId() {
        return checkInId;
    }

    public void setCheckInId(String checkInId) {
        this.checkInId = checkInId;
    }

    /**
     * Returns the held object directly, so changes made through it affect this photo too.
     */
    public CheckInDO getCheckInDO() {
        return checkInDO;
    }

    public void setCheckInDO(CheckInDO checkInDO) {
        this.checkInDO = checkInDO;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getKidAge() {
        return kidAge;
    }

    public void setKidAge(String kidAge) {
        this.kidAge = kidAge;
    }

    public String getMediumResolutionPhotoURL() {
        return mediumResolutionPhotoURL;
    }

    public void setMediumResolutionPhotoURL(String mediumResolutionPhotoURL) {
        this.mediumResolutionPhotoURL = mediumResolutionPhotoURL;
    }

    public String getMediumResolutionPhotoWidth() {
        return mediumResolutionPhotoWidth;
    }

    public void setMediumResolutionPhotoWidth(String mediumResolutionPhotoWidth) {
        this.mediumResolutionPhotoWidth = mediumResolutionPhotoWidth;
    }

    public String getMediumResolutionPhotoHeight() {
        return mediumResolutionPhotoHeight;
    }

    public void setMediumResolutionPhotoHeight(String mediumResolutionPhotoHeight) {
        this.mediumResolutionPhotoHeight = mediumResolutionPhotoHeight;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(String thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public String getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(String thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public String getThumbPhotoURL() {
        return thumbPhotoURL;
    }

    public void setThumbPhotoURL(String thumbPhotoURL) {
        this.thumbPhotoURL = thumbPhotoURL;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    /**
     * Sets the count outright; nothing increments it here, so callers must supply the new total.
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

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getUploadedDatetime() {
        return uploadedDatetime;
    }

    public void setUploadedDatetime(String uploadedDatetime) {
        this.uploadedDatetime = uploadedDatetime;
    }

    /**
     * Only the uploader's id is held, not a user object.
     */
    public String getUploadedByUserId() {
        return uploadedByUserId;
    }

    public void setUploadedByUserId(String uploadedByUserId) {
        this.uploadedByUserId = uploadedByUserId;
    }
}
