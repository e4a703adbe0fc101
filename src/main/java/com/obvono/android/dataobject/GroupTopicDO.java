/*
 * Holds one topic within a group: its id, name, creator, timestamps, unread count and review
 * statistics. All of these are Strings except backgroundColor, which is an int. Accessors only
 * store and return values, and the class is not Serializable.
 */
package com.obvono.android.dataobject;

public class GroupTopicDO {
  private String topicId;
  private String topicName;
  private String createDatetime;
  private String createdByUserId;
  private String lastMessageDatetime;
  private String totalNewMessages;

  /**
   * Reads kidSafetyTopic, which is declared below this method; it is a text flag that is never
   * interpreted here.
   */
  public String getKidSafetyTopic() {
    return kidSafetyTopic;
  }

  public void setKidSafetyTopic(String kidSafetyTopic) {
    this.kidSafetyTopic = kidSafetyTopic;
  }

  private String kidSafetyTopic;

  public String getTotalNewMessages() {
    return totalNewMessages;
  }

  public void setTotalNewMessages(String totalNewMessages) {
    this.totalNewMessages = totalNewMessages;
  }

  /**
   * The average rating, the five per-star counts and totalReviews are each stored as given.
   * Nothing here derives the average from the counts or checks that the counts sum to the total.
   */
  public String getAverageRating() {
    return averageRating;
  }

  public void setAverageRating(String averageRating) {
    this.averageRating = averageRating;
  }

  public String getTotalOneStar() {
    return totalOneStar;
  }

  public void setTotalOneStar(String totalOneStar) {
    this.totalOneStar = totalOneStar;
  }

  public String getTotalTwoStar() {
    return totalTwoStar;
  }

  public void setTotalTwoStar(String totalTwoStar) {
    this.totalTwoStar = totalTwoStar;
  }

  public String getTotalThreeStar() {
    return totalThreeStar;
  }

  public void setTotalThreeStar(String totalThreeStar) {
    this.totalThreeStar = totalThreeStar;
  }

  public String getTotalFourStar() {
    return totalFourStar;
  }

  public void setTotalFourStar(String totalFourStar) {
    this.totalFourStar = totalFourStar;
  }

  public String getTotalFiveStar() {
    return totalFiveStar;
  }

  public void setTotalFiveStar(String totalFiveStar) {
    this.totalFiveStar = totalFiveStar;
  }

  public String getTotalReviews() {
    return totalReviews;
  }

  public void setTotalReviews(String totalReviews) {
    this.totalReviews = totalReviews;
  }

  private String averageRating;
  private String totalOneStar;
  private String totalTwoStar;
  private String totalThreeStar;
  private String totalFourStar;
  private String totalFiveStar;
  private String totalReviews;

  public String getTopicId() {
    return topicId;
  }

  public void setTopicId(String topicId) {
    this.topicId = topicId;
  }

  public String getTopicName() {
    return topicName;
  }

  public void setTopicName(String topicName) {
    this.topicName = topicName;
  }

  public String getCreateDatetime() {
    return createDatetime;
  }

  public void setCreateDatetime(String createDatetime) {
    this.createDatetime = createDatetime;
  }

  public String getCreatedByUserId() {
    return createdByUserId;
  }

  public void setCreatedByUserId(String createdByUserId) {
    this.createdByUserId = createdByUserId;
  }

  public String getLastMessageDatetime() {
    return lastMessageDatetime;
  }

  public void setLastMessageDatetime(String lastMessageDatetime) {
    this.lastMessageDatetime = lastMessageDatetime;
  }

  /**
   * This is the only primitive field, so it reads 0 until it is set, while the String fields read
   * null.
   */
  public int getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  private int backgroundColor;
}
