/*
 * Holds one group's data: its ids, including the hive it belongs to, its display text, and keyed
 * maps of members, removed members, admins, events, topics and hives. Accessors pass references
 * straight through with no copying, validation or defaults, so unset fields read null. The hives
 * map holds HiveDO objects, which themselves can hold GroupDO maps. A serialized object graph can
 * therefore loop, and Java serialization handles that by writing each object once and referring
 * back to it.
 */
package com.obvono.android.dataobject;

import java.io.Serializable;
import java.util.HashMap;

public class GroupDO implements Serializable {
  private String groupId;
  private String hiveId;
  private String hiveGroup;

  private String name;
  private String profilePic;
  private String subtitle;
  private String classStandard;
  private String academicYear;
  private String description;
  private String updated;
  /**
   * users and deletedUsers are separate maps of the same type. Nothing here moves an entry from
   * one to the other, so removing a member means updating both maps explicitly.
   */
  private HashMap<String,TrimmedUserForGroupDO> users;
  private HashMap<String,TrimmedUserForGroupDO> deletedUsers;
  /**
   * Both the keys and the values of the admins map are plain Strings; membership in this map is
   * not checked against users.
   */
  private HashMap<String,String> admins;
  private HashMap<String,EventDO> events;
  private HashMap<String,GroupTopicDO> topics;
  private String systemGenerated;
  private String joinDatetime;
  private String lastMessageDatetime;
  private String deepLink;
  public String getHiveGroup() {
    return hiveGroup;
  }

  public void setHiveGroup(String hiveGroup) {
    this.hiveGroup = hiveGroup;
  }

  public HashMap<String, TrimmedUserForGroupDO> getDeletedUsers() {
    return deletedUsers;
  }

  public void setDeletedUsers(HashMap<String, TrimmedUserForGroupDO> deletedUsers) {
    this.deletedUsers = deletedUsers;
  }



  /**
   * Reads placeId, which is declared just below; field declaration order does not affect methods.
   */
  public String getPlaceId() {
    return placeId;
  }

  public void setPlaceId(String placeId) {
    this.placeId = placeId;
  }

  private String placeId;
  public String getDeepLink() {
    return deepLink;
  }

  public void setDeepLink(String deepLink) {
    this.deepLink = deepLink;
  }



  public String getSubtitle() {
    return subtitle;
  }

  /**
   * The parameter is named title but is stored into subtitle, and it does not touch any title
   * field.
   */
  public void setSubtitle(String title) {
    this.subtitle = title;
  }

  public String getSystemGenerated() {
    return systemGenerated;
  }

  public void setSystemGenerated(String systemGenerated) {
    this.systemGenerated = systemGenerated;
  }

  public String getClassStandard() {
    return classStandard;
  }

  public void setClassStandard(String classStandard) {
    this.classStandard = classStandard;
  }

  public String getAcademicYear() {
    return academicYear;
  }

  public void setAcademicYear(String academicYear) {
    this.academicYear = academicYear;
  }

  private String type;

  public HashMap<String, GroupTopicDO> getTopics() {
    return topics;
  }

  public void setTopics(HashMap<String, GroupTopicDO> topics) {
    this.topics = topics;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getJoinDatetime() {
    return joinDatetime;
  }

  public void setJoinDatetime(String joinDatetime) {
    this.joinDatetime = joinDatetime;
  }

  /**
   * Null until setHives runs, and the getter returns this same map rather than a copy.
   */
  private HashMap<String,HiveDO> hives;

  public HashMap<String, HiveDO> getHives() {
    return hives;
  }

  public void setHives(HashMap<String, HiveDO> hives) {
    this.hives = hives;
  }

  public String getLastMessageDatetime() {
    return lastMessageDatetime;
  }

  public void setLastMessageDatetime(String lastMessageDatetime) {
    this.lastMessageDatetime = lastMessageDatetime;
  }

  public String getOfficial() {
    return official;
  }

  public void setOfficial(String official) {
    this.official = official;
  }

  /**
   * The official marker is kept as text, like systemGenerated, and is never interpreted here.
   */
  private String official;

  public String getHiveId() {
    return hiveId;
  }

  public void setHiveId(String hiveId) {
    this.hiveId = hiveId;
  }



  public HashMap<String, EventDO> getEvents() {
    return events;
  }

  public void setEvents(HashMap<String, EventDO> events) {
    this.events = events;
  }



  /**
   * Returns the live member map, so changes made through it alter this group directly.
   */
  public HashMap<String, TrimmedUserForGroupDO> getUsers() {
    return users;
  }

  public void setUsers(HashMap<String, TrimmedUserForGroupDO> users) {
    this.users = users;
  }

  public HashMap<String, String> getAdmins() {
    return admins;
  }

  public void setAdmins(HashMap<String, String> admins) {
    this.admins = admins;
  }

  public String getUpdated() {
    return updated;
  }

  public void setUpdated(String updated) {
    this.updated = updated;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }



  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getProfilePic() {
    return profilePic;
  }

  public void setProfilePic(String profilePic) {
    this.profilePic = profilePic;
  }
}
