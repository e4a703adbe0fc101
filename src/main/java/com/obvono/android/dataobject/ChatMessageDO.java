/*
 * Describes one chat message as String properties plus two maps, filled through setters after the
 * no-argument constructor. Both maps are stored and returned as the very instances passed in, with
 * no copy. They stay null until their setters run, so callers must check for null before reading
 * or adding to them.
 */
package com.obvono.android.dataobject;

import java.util.HashMap;

/**
 * One chat message; read holds the readers keyed by user id.
 */
public class ChatMessageDO {
    private String id;
    private String text;
    private String userId;
    /**
     * type, typeId, typeId1 and typeId2 are free text, and nothing here ties their values
     * together.
     */
    private String type;
    private String typeId;
    private String typeId1;
    private String typeId2;
    private String topicName;
    private String imageUrl;
    /**
     * createDatetime is text and is not parsed here, so ordering messages by it depends on the
     * format the writer used.
     */
    private String createDatetime;
    private String chatNode;
    /**
     * Maps a String key to a PhotoDO; the key's meaning is set by whoever fills the map.
     */
    private HashMap<String, PhotoDO> photos;
    private HashMap<String, String> read;

    public ChatMessageDO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeId1() {
        return typeId1;
    }

    public void setTypeId1(String typeId1) {
        this.typeId1 = typeId1;
    }

    public String getTypeId2() {
        return typeId2;
    }

    public void setTypeId2(String typeId2) {
        this.typeId2 = typeId2;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public String getChatNode() {
        return chatNode;
    }

    public void setChatNode(String chatNode) {
        this.chatNode = chatNode;
    }

    public HashMap<String, PhotoDO> getPhotos() {
        return photos;
    }

    public void setPhotos(HashMap<String, PhotoDO> photos) {
        this.photos = photos;
    }

    public HashMap<String, String> getRead() {
        return read;
    }

    public void setRead(HashMap<String, String> read) {
        this.read = read;
    }
}
