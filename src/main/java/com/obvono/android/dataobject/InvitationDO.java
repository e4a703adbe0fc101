/*
 * Holds one invitation as a notification: the constructor tags each instance with the notification
 * type "invitation" through the inherited setter. The fields record the two users involved, a key,
 * a connection type and four status strings. Status values stay as text, so callers compare
 * strings rather than booleans.
 */
package com.obvono.android.dataobject;

public class InvitationDO extends NotificationDO {
    private String connected;
    private String accepted;
    private String rejected;
    private String removed;
    private String firebaseKey;
    private String connectionType;
    private UserDO fromUser;
    private UserDO toUser;
    private String type;

    /**
     * Every new instance starts tagged as an invitation; a later call to setNotificationType can
     * overwrite that.
     */
    public InvitationDO() {
        this.setNotificationType("invitation");
    }

    public String getConnected() {
        return connected;
    }

    public void setConnected(String connected) {
        this.connected = connected;
    }

    public String getAccepted() {
        return accepted;
    }

    public void setAccepted(String accepted) {
        this.accepted = accepted;
    }

    public String getRejected() {
        return rejected;
    }

    public void setRejected(String rejected) {
        this.rejected = rejected;
    }

    public String getRemoved() {
        return removed;
    }

    public void setRemoved(String removed) {
        this.removed = removed;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public UserDO getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserDO fromUser) {
        this.fromUser = fromUser;
    }

    public UserDO getToUser() {
        return toUser;
    }

    public void setToUser(UserDO toUser) {
        this.toUser = toUser;
    }

    /**
     * Overrides the parent accessor, so code that holds this object as a NotificationDO still
     * reads this class's own type field, which starts null.
     */
    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }
}
