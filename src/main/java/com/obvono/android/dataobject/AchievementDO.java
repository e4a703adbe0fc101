/*
 * Mutable bean describing one achievement: the user it belongs to, certificate, trophy and event
 * photo URLs, a description, a hive id, its creator and two date values. Every field is a String
 * with a plain getter and setter that neither validates nor converts, so any field not set stays
 * null.
 */
package com.obvono.android.dataobject;

public class AchievementDO {
	
	private String userId;
	private String certificatePhotoURL;
	private String trophyPhotoURL;
	private String eventPhotoURL;
	private String description;
	private String hiveId;
	/**
	 * Kept apart from userId, so creator and owner can differ; nothing here links the two.
	 */
	private String createdByUserId;
	/**
	 * Both dates are raw strings; no format is parsed or enforced, so callers must agree on one.
	 */
	private String achievementDate;
	private String createdDateTime;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getCertificatePhotoURL() {
		return certificatePhotoURL;
	}
	public void setCertificatePhotoURL(String certificatePhotoURL) {
		this.certificatePhotoURL = certificatePhotoURL;
	}
	public String getTrophyPhotoURL() {
		return trophyPhotoURL;
	}
	public void setTrophyPhotoURL(String trophyPhotoURL) {
		this.trophyPhotoURL = trophyPhotoURL;
	}
	public String getEventPhotoURL() {
		return eventPhotoURL;
	}
	public void setEventPhotoURL(String eventPhotoURL) {
		this.eventPhotoURL = eventPhotoURL;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getHiveId() {
		return hiveId;
	}
	public void setHiveId(String hiveId) {
		this.hiveId = hiveId;
	}
	public String getCreatedByUserId() {
		return createdByUserId;
	}
	public void setCreatedByUserId(String createdByUserId) {
		this.createdByUserId = createdByUserId;
	}
	public String getAchievementDate() {
		return achievementDate;
	}
	public void setAchievementDate(String achievementDate) {
		this.achievementDate = achievementDate;
	}
	public String getCreatedDateTime() {
		return createdDateTime;
	}
	public void setCreatedDateTime(String createdDateTime) {
		this.createdDateTime = createdDateTime;
	}

}
