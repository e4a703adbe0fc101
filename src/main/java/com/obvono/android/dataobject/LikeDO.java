/*
 * Records one like: its id, the liking user's id, name, picture and title, the creation time as
 * text, and type with groupId, eventId, photoId and postId. Every property is a String that starts
 * null and changes only through its setter after the no-argument constructor.
 */
package com.obvono.android.dataobject;

/**
 * A like on a post, event or photo.
 */
public class LikeDO {
    private String likeId;
    private String userId;
    private String userName;
    private String userProfilePic;
    private String title;
    /**
     * createdDatetime is never parsed here, so sorting likes by it depends on the stored format.
     */
    private String createdDatetime;
    /**
     * type is free text. Which of the four target ids is filled for a given type is decided by
     * whoever builds the like, and nothing here checks that they agree.
     */
    private String type;
    private String groupId;
    private String eventId;
    private String photoId;
    private String postId;

    public LikeDO() {
    }

    public String getLikeId() {
        return likeId;
    }

    public void setLikeId(String likeId) {
        this.likeId = likeId;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
