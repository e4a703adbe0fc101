/*
 * Stores one comment: its id and text, the commenting user's id, name, picture and title, the
 * creation time as text, and type with groupId, eventId and photoId. Every property is a String
 * that starts null and is set only through its setter after the no-argument constructor.
 */
package com.obvono.android.dataobject;

/**
 * A comment on a post, event or photo.
 */
public class CommentDO {
    private String commentId;
    private String commentText;
    private String userId;
    private String userName;
    private String userProfilePic;
    private String title;
    /**
     * createdDatetime is kept as written and never parsed here.
     */
    private String createdDatetime;
    /**
     * type is free text. Which of groupId, eventId and photoId are filled for a given type is
     * decided by the code that builds the comment, and nothing here checks that they agree.
     */
    private String type;
    private String groupId;
    private String eventId;
    private String photoId;

    public CommentDO() {
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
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
}
