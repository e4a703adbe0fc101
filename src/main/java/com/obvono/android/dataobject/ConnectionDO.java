/*
 * Holds one connection's data, mostly as String fields, and nests other connections plus maps of
 * UserDO and TotalNewMessagesDO, so one instance can carry a whole subtree of related records.
 * Every getter returns the stored reference and every setter stores the given reference. Nothing
 * is copied, validated or defaulted, so each field reads null until its setter runs. Counts,
 * flags, coordinates and datetimes are all kept as text, and any parsing or comparison of them
 * happens outside this class.
 */
package com.obvono.android.dataobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Adding, removing or
 * retyping a field changes that value, and instances serialized before the change then fail to
 * deserialize. Serializing also requires every object reachable through the list and map fields to
 * be serializable; otherwise writing throws NotSerializableException.
 */
public class ConnectionDO implements Serializable {
    private String userId;
    private String firstName;
    private String uid;
    private String name;
    private String profilePic;
    /**
     * The online state is text rather than a boolean, so whatever token the source supplies is
     * stored unchanged and never interpreted here.
     */
    private String online;
    private String type;
    /**
     * Like every total in this class, this count is a String. A null or non-numeric value is
     * stored as given, and converting it to a number is left to the caller.
     */
    private String totalUpdates;
    private String totalNewMessages;
    private String subtype;
    /**
     * Both fields share one private String declaration; splitting them into two lines changes
     * nothing.
     */
    private String connectionTitle,connectionDatetime;
    private String connectedDatetime;
    private String addedDatetime;
    private String hiveId;
    private String category;
    private String text;
    private String title;
    private String classStandard;
    private String role;
    private String lastActivityDatetime;
    private String hiveName;
    private String hiveGroup;
    private String hiveProfilePic;
    private String totalNewGroupMessages;
    private String totalNewTopicMessages;
    private String extraTitle;
    private String deleteConnection;
    private String lastPaymentReceivedDate;
    /**
     * Null until setAges is called, and getAges then returns that same list, so edits made through
     * either reference are visible to the other.
     */
    private ArrayList<String> ages;
    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
    public String getHiveName() {
        return hiveName;
    }

    public void setHiveName(String hiveName) {
        this.hiveName = hiveName;
    }

    public String getHiveGroup() {
        return hiveGroup;
    }

    public void setHiveGroup(String hiveGroup) {
        this.hiveGroup = hiveGroup;
    }
    public String getHiveProfilePic() {
        return hiveProfilePic;
    }

    public void setHiveProfilePic(String hiveProfilePic) {
        this.hiveProfilePic = hiveProfilePic;
    }


    public String getTotalNewGroupMessages() {
        return totalNewGroupMessages;
    }

    public void setTotalNewGroupMessages(String totalNewGroupMessages) {
        this.totalNewGroupMessages = totalNewGroupMessages;
    }

    public String getDeleteConnection() {
        return deleteConnection;
    }

    public void setDeleteConnection(String deleteConnection) {
        this.deleteConnection = deleteConnection;
    }

    public String getAddedDatetime() {
        return addedDatetime;
    }

    public void setAddedDatetime(String addedDatetime) {
        this.addedDatetime = addedDatetime;
    }

    public String getClassStandard() {
        return classStandard;
    }

    public void setClassStandard(String classStandard) {
        this.classStandard = classStandard;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ArrayList<String> getAges() {
        return ages;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setAges(ArrayList<String> ages) {
        this.ages = ages;
    }

    public String getExtraTitle() {
        return extraTitle;
    }

    public void setExtraTitle(String extraTitle) {
        this.extraTitle = extraTitle;
    }

    /**
     * Holds further instances of this same type, so a connection can root a tree of connections.
     * Java serialization follows the whole nested list and writes an object that appears more than
     * once only once.
     */
    private ArrayList<ConnectionDO> connectedConnections;

    public String getTotalNewTopicMessages() {
        return totalNewTopicMessages;
    }

    public void setTotalNewTopicMessages(String totalNewTopicMessages) {
        this.totalNewTopicMessages = totalNewTopicMessages;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    /**
     * Returns the live list, so adding or removing entries through it changes this object's
     * contents.
     */
    public ArrayList<ConnectionDO> getConnectedConnections() {
        return connectedConnections;
    }

    public void setConnectedConnections(ArrayList<ConnectionDO> connectedConnections) {
        this.connectedConnections = connectedConnections;
    }

    public String getLastPaymentReceivedDate() {
        return lastPaymentReceivedDate;
    }

    public void setLastPaymentReceivedDate(String lastPaymentReceivedDate) {
        this.lastPaymentReceivedDate = lastPaymentReceivedDate;
    }

    private String facebookUserId;

    /**
     * Coordinates are stored as text alongside latitude, and nothing here checks their format or
     * range.
     */
    private String longitude;
    private String latitude;
    private String totalEvents;
    private String totalHives;
    private String birthday;
    private String totalMembers;
    private String totalKids;

    /**
     * This method reads the topics field declared further down; instance fields are visible to
     * methods regardless of declaration order.
     */
    public HashMap<String, TotalNewMessagesDO> getTopics() {
        return topics;
    }

    public void setTopics(HashMap<String, TotalNewMessagesDO> topics) {
        this.topics = topics;
    }

    private String totalTopics;
    private String lastAccessTime;
    private String groupId;
    /**
     * Maps a String key to a UserDO and stays null until setKids runs. totalKids is a separate
     * String, and nothing keeps it equal to this map's size.
     */
    private HashMap<String,UserDO> kids;
    /**
     * Maps a String key to per-topic TotalNewMessagesDO objects. totalTopics is stored separately
     * and is not derived from this map.
     */
    private HashMap<String,TotalNewMessagesDO> topics;
    /**
     * A flag kept as text; no value is treated as special in this class.
     */
    private String systemGenerated;
    private String subtitle;

    /**
     * connectedDatetime, connectionDatetime, addedDatetime and lastActivityDatetime are four
     * independent fields with no ordering or relation enforced between them. Each getter reads
     * only its own field.
     */
    public String getConnectedDatetime() {
        return connectedDatetime;
    }

    public void setConnectedDatetime(String connectedDatetime) {
        this.connectedDatetime = connectedDatetime;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSystemGenerated() {
        return systemGenerated;
    }

    public void setSystemGenerated(String systemGenerated) {
        this.systemGenerated = systemGenerated;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLastActivityDatetime() {
        return lastActivityDatetime;
    }

    public void setLastActivityDatetime(String lastActivityDatetime) {
        this.lastActivityDatetime = lastActivityDatetime;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getTotalEvents() {
        return totalEvents;
    }

    public void setTotalEvents(String totalEvents) {
        this.totalEvents = totalEvents;
    }

    public String getTotalHives() {
        return totalHives;
    }

    public void setTotalHives(String totalHives) {
        this.totalHives = totalHives;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getTotalMembers() {
        return totalMembers;
    }

    public void setTotalMembers(String totalMembers) {
        this.totalMembers = totalMembers;
    }

    public String getTotalKids() {
        return totalKids;
    }

    public void setTotalKids(String totalKids) {
        this.totalKids = totalKids;
    }



    public String getTotalTopics() {
        return totalTopics;
    }

    public void setTotalTopics(String totalTopics) {
        this.totalTopics = totalTopics;
    }

    public String getHiveId() {
        return hiveId;
    }

    public void setHiveId(String hiveId) {
        this.hiveId = hiveId;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, UserDO> getKids() {
        return kids;
    }

    public void setKids(HashMap<String, UserDO> kids) {
        this.kids = kids;
    }



    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(String lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns the raw text set by setOnline, or null if it was never set.
     */
    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * totalNewMessages, totalNewGroupMessages and totalNewTopicMessages are held separately, and
     * nothing here sums or reconciles them.
     */
    public String getTotalNewMessages() {
        return totalNewMessages;
    }

    public void setTotalNewMessages(String totalNewMessages) {
        this.totalNewMessages = totalNewMessages;
    }

    public String getTotalUpdates() {
        return totalUpdates;
    }

    public void setTotalUpdates(String totalUpdates) {
        this.totalUpdates = totalUpdates;
    }

    /**
     * connectionTitle is distinct from title and extraTitle, and each accessor touches only its
     * own field.
     */
    public String getConnectionTitle() {
        return connectionTitle;
    }

    public void setConnectionTitle(String connectionTitle) {
        this.connectionTitle = connectionTitle;
    }

    public String getConnectionDatetime() {
        return connectionDatetime;
    }

    /**
     * Stores the text as given. The similarly named setConnectedDatetime writes a different field.
     */
    public void setConnectionDatetime(String connectionDatetime) {
        this.connectionDatetime = connectionDatetime;
    }



}
