/*
 * Represents one review with its star value, the reviewer, the topic, hive and group it concerns,
 * the kids it covers and the users who verified it. The rating fields mix types: starVal and
 * averageRating are strings while totalVerified is a double. All fields are set independently
 * through plain setters.
 */
package com.obvono.android.dataobject;

import java.util.HashMap;

public class ReviewByDO {
    private String reviewId;
    private String topicId;
    private String title;
    private String topicName;
    private String starVal;
    /**
     * Class standard and academic year are free text; no format is checked.
     */
    private String classStandard;
    private String academicYear;
    private String userId;
    private String userName;
    private String reviewDatetime;
    private String hiveId;
    private String hiveName;
    /**
     * Both hiveId and groupId are held, and neither is checked against the other.
     */
    private String groupId;
    private String message;
    /**
     * Kids are keyed by a string id; the map is null until setKids runs, and the getter hands back
     * the same map, so edits through it change this review.
     */
    private HashMap<String, UserDO> kids;

    /**
     * Kept as a string; nothing in this class reads it or links it to hiveId.
     */
    private String movedToHive;

    /**
     * Verifying users are keyed by string; the map is null until set and is not counted
     * automatically.
     */
    private HashMap<String, VerifiedByDO> verifiedByUsers;

    /**
     * A double that defaults to 0.0; nothing here derives it from verifiedByUsers, so it can
     * disagree with that map's size, e.g. three entries while this still reads 0.0.
     */
    private double totalVerified;

    /**
     * The average is stored as text, unlike totalVerified, so callers parse it before doing
     * arithmetic.
     */
    private String averageRating;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getTotalVerified() {
        return totalVerified;
    }

    /**
     * Stores the value as given, with no rounding or range check.
     */
    public void setTotalVerified(double totalVerified) {
        this.totalVerified = totalVerified;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(String averageRating) {
        this.averageRating = averageRating;
    }

    public String getMovedToHive() {
        return movedToHive;
    }

    public void setMovedToHive(String movedToHive) {
        this.movedToHive = movedToHive;
    }

    public HashMap<String, VerifiedByDO> getVerifiedByUsers() {
        return verifiedByUsers;
    }

    public void setVerifiedByUsers(HashMap<String, VerifiedByDO> verifiedByUsers) {
        this.verifiedByUsers = verifiedByUsers;
    }

    public String getHiveId() {
        return hiveId;
    }

    public void setHiveId(String hiveId) {
        this.hiveId = hiveId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getHiveName() {
        return hiveName;
    }

    public void setHiveName(String hiveName) {
        this.hiveName = hiveName;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String getStarVal() {
        return starVal;
    }

    public void setStarVal(String starVal) {
        this.starVal = starVal;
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

    public String getReviewDatetime() {
        return reviewDatetime;
    }

    public void setReviewDatetime(String reviewDatetime) {
        this.reviewDatetime = reviewDatetime;
    }

    public HashMap<String, UserDO> getKids() {
        return kids;
    }

    public void setKids(HashMap<String, UserDO> kids) {
        this.kids = kids;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
