/*
 * Stores one event: its ids, name, start date, cover photo, creator and creation time as Strings,
 * plus three int counters. The String fields start null, while totalPhotos, totalLikes and
 * totalComments start at 0, so an unset counter reads as zero rather than missing. All fields are
 * String or int, so the whole object can be written by Java serialization.
 */
package com.obvono.android.dataobject;

import java.io.Serializable;

/**
 * A group event or album. Serializable because GroupDO holds it.
 */
public class EventDO implements Serializable {
    private String eventId;
    private String groupId;
    private String eventName;
    /**
     * startDate and createdDatetime are text in whatever format the writer used; nothing here
     * parses or compares them.
     */
    private String startDate;
    private String eventPhoto;
    private String createdByUserId;
    private String createdDatetime;
    /**
     * The counters are plain values set by their setters; nothing here recounts them from photos,
     * likes or comments.
     */
    private int totalPhotos;
    private int totalLikes;
    private int totalComments;

    public EventDO() {
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEventPhoto() {
        return eventPhoto;
    }

    public void setEventPhoto(String eventPhoto) {
        this.eventPhoto = eventPhoto;
    }

    public String getCreatedByUserId() {
        return createdByUserId;
    }

    public void setCreatedByUserId(String createdByUserId) {
        this.createdByUserId = createdByUserId;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public int getTotalPhotos() {
        return totalPhotos;
    }

    public void setTotalPhotos(int totalPhotos) {
        this.totalPhotos = totalPhotos;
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
