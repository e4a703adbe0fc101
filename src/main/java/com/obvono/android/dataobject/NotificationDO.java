/*
 * Holds one notification as a plain bean of twelve String fields, each reached through its own
 * getter and setter pair. Nothing here checks or links values, so every field stays null until its
 * setter runs. A subclass reaches the private fields only through these accessors.
 */
package com.obvono.android.dataobject;

/**
 * A notification entry; InvitationDO extends it.
 */
public class NotificationDO {
    private String notificationID;
    /**
     * notificationType and type are separate fields. Setting one leaves the other unchanged, so
     * code that reads the one that was never set gets null.
     */
    private String notificationType;
    private String type;
    private String identifier;
    /**
     * The message is stored as given, with no length or content check.
     */
    private String message;
    private String userId;
    private String name;
    private String profilePic;
    private String groupId;
    private String kidId;
    private String postId;
    /**
     * Kept as a String, so any ordering or date arithmetic needs the caller to parse it first. No
     * format is enforced here.
     */
    private String createDatetime;

    /**
     * The empty public constructor lets an instance be built first and then filled through the
     * setters.
     */
    public NotificationDO() {
    }

    public String getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(String notificationID) {
        this.notificationID = notificationID;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }
}
