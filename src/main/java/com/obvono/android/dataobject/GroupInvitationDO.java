/*
 * Carries one invitation to join a group. It records who sent it, who it targets (by user id or
 * phone number), how the invitee joins (as a title or on behalf of a kid id), and whether they
 * have joined. All fields are Strings with plain accessors and no logic. Unlike GroupDO, it does
 * not implement Serializable, so placing it inside a graph that is written with Java serialization
 * throws NotSerializableException.
 */
package com.obvono.android.dataobject;

public class GroupInvitationDO {
  /**
   * A text flag stored as given; its values carry no meaning inside this class.
   */
  private String hiveInvitation;
  private String groupId;
  /**
   * joined and joinedOn are set independently, and nothing keeps them consistent with each other.
   */
  private String joined;
  private String userId;
  private String phoneNumber;
  private String joinAsTitle;
  private String joinAsKidId;
  private String joinedOn;
  /**
   * The sender's name, title and picture are stored as text next to fromUserId, and nothing here
   * refreshes them from that id.
   */
  private String fromUserId;
  private String fromUserName;
  private String fromUserTitle;
  private String fromUserProfilePic;
  /**
   * The group's name and picture are kept as text alongside groupId and are not tied to a GroupDO.
   */
  private String groupName;
  private String groupProfilePic;

  public String getJoinedOn() {
    return joinedOn;
  }

  public void setJoinedOn(String joinedOn) {
    this.joinedOn = joinedOn;
  }

  public String getJoinAsTitle() {
    return joinAsTitle;
  }

  public void setJoinAsTitle(String joinAsTitle) {
    this.joinAsTitle = joinAsTitle;
  }




  public String getJoinAsKidId() {
    return joinAsKidId;
  }

  public void setJoinAsKidId(String joinAsKidId) {
    this.joinAsKidId = joinAsKidId;
  }

  public String getHiveInvitation() {
    return hiveInvitation;
  }

  public void setHiveInvitation(String hiveInvitation) {
    this.hiveInvitation = hiveInvitation;
  }

  public String getJoined() {
    return joined;
  }

  public void setJoined(String joined) {
    this.joined = joined;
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

  public String getFromUserName() {
    return fromUserName;
  }

  public void setFromUserName(String fromUserName) {
    this.fromUserName = fromUserName;
  }

  public String getFromUserTitle() {
    return fromUserTitle;
  }

  public void setFromUserTitle(String fromUserTitle) {
    this.fromUserTitle = fromUserTitle;
  }

  public String getFromUserProfilePic() {
    return fromUserProfilePic;
  }

  public void setFromUserProfilePic(String fromUserProfilePic) {
    this.fromUserProfilePic = fromUserProfilePic;
  }


  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }



  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public String getFromUserId() {
    return fromUserId;
  }

  public void setFromUserId(String fromUserId) {
    this.fromUserId = fromUserId;
  }


}
