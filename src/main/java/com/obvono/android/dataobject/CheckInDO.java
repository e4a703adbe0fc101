/*
 * Mutable bean carrying everything about one check-in: the checked-in user's id, names, title and
 * pictures, the place's name, address, coordinates, links and rating, time values, sharing
 * choices, the users involved, a message and photos in several shapes. Every field is private with
 * a plain getter and setter that store or return the value as is, with no validation, conversion
 * or defaults, so any field never set stays null. Collections are passed by reference, so changes
 * made through a returned list or map show up in this object.
 */
package com.obvono.android.dataobject;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckInDO {
	private String checkInId;
	private String createDatetime;
	private String checkedInUserId;
	private String checkedInUserName;
	private String checkedInUserTitle;
	private String checkedInUserProfilePic;
	/**
	 * profilePic sits beside checkedInUserProfilePic; the two are independent and setting one
	 * leaves the other unchanged.
	 */
	private String profilePic;
	private String placeName;
	private String placeAddress;
	/**
	 * Coordinates are strings; callers must parse them before any arithmetic, and nothing checks
	 * their range or format.
	 */
	private String longitude;
	private String latitude;
	/**
	 * whenDate and createDatetime are both unparsed strings, set independently of each other.
	 */
	private String whenDate;
	private String shareWithFriend;
	private String shareWithFamily;
	/**
	 * users and userIds are separate lists; nothing keeps them the same length or in step, so
	 * update both when changing who is in the check-in.
	 */
	private ArrayList<UserMiniDO> users;
	private ArrayList<String> userIds;
	private String message;
	/**
	 * photos and photoSets share a type, a map from String key to a list of PhotoDO, but each is
	 * set on its own.
	 */
	private HashMap<String, ArrayList<PhotoDO>> photos;
	private HashMap<String, ArrayList<PhotoDO>> photoSets;
	/**
	 * The four single photo strings and totalPhotos are independent of the maps above; totalPhotos
	 * is text and is not computed from them.
	 */
	private String photo1;
	private String photo2;
	private String photo3;
	private String photo4;
	private String totalPhotos;
	/**
	 * checkedInUserFirstName is set on its own and is not derived from checkedInUserName.
	 */
	private String checkedInUserFirstName;
	private String googlePlaceURL;
	private String websiteURL;
	/**
	 * rating is a string, so numeric comparison requires parsing by the caller.
	 */
	private String rating;
	
	/**
	 * label1 to label3, localCheckIn and type carry no rules here; any string, including null, is
	 * accepted.
	 */
	private String label3;
	private String label2;
	private String label1;
	private String localCheckIn;
	private String type;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLocalCheckIn() {
		return localCheckIn;
	}
	public void setLocalCheckIn(String localCheckIn) {
		this.localCheckIn = localCheckIn;
	}
	public String getLabel1() {
		return label1;
	}
	public void setLabel1(String label1) {
		this.label1 = label1;
	}
	public String getLabel2() {
		return label2;
	}
	public void setLabel2(String label2) {
		this.label2 = label2;
	}
	public String getLabel3() {
		return label3;
	}
	public void setLabel3(String label3) {
		this.label3 = label3;
	}
	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	public String getWebsiteURL() {
		return websiteURL;
	}
	public void setWebsiteURL(String websiteURL) {
		this.websiteURL = websiteURL;
	}
	public String getGooglePlaceURL() {
		return googlePlaceURL;
	}
	public void setGooglePlaceURL(String googlePlaceURL) {
		this.googlePlaceURL = googlePlaceURL;
	}
	public String getCreateDatetime() {
		return createDatetime;
	}
	public void setCreateDatetime(String createDatetime) {
		this.createDatetime = createDatetime;
	}
	public String getCheckedInUserFirstName() {
		return checkedInUserFirstName;
	}
	public void setCheckedInUserFirstName(String checkedInUserFirstName) {
		this.checkedInUserFirstName = checkedInUserFirstName;
	}
	public String getTotalPhotos() {
		return totalPhotos;
	}
	public void setTotalPhotos(String totalPhotos) {
		this.totalPhotos = totalPhotos;
	}
	public String getPhoto1() {
		return photo1;
	}
	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}
	public String getPhoto2() {
		return photo2;
	}
	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}
	public String getPhoto3() {
		return photo3;
	}
	public void setPhoto3(String photo3) {
		this.photo3 = photo3;
	}
	public String getPhoto4() {
		return photo4;
	}
	public void setPhoto4(String photo4) {
		this.photo4 = photo4;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Returns the live map; null here means setPhotos was never called or was given null.
	 */
	public HashMap<String, ArrayList<PhotoDO>> getPhotos() {
		return photos;
	}
	public void setPhotos(HashMap<String, ArrayList<PhotoDO>> photos) {
		this.photos = photos;
	}
	public HashMap<String, ArrayList<PhotoDO>> getPhotoSets() {
		return photoSets;
	}
	public void setPhotoSets(HashMap<String, ArrayList<PhotoDO>> photoSets) {
		this.photoSets = photoSets;
	}
	public String getShareWithFriend() {
		return shareWithFriend;
	}
	public void setShareWithFriend(String shareWithFriend) {
		this.shareWithFriend = shareWithFriend;
	}
	public String getShareWithFamily() {
		return shareWithFamily;
	}
	public void setShareWithFamily(String shareWithFamily) {
		this.shareWithFamily = shareWithFamily;
	}
	public String getCheckedInUserProfilePic() {
		return checkedInUserProfilePic;
	}
	public void setCheckedInUserProfilePic(String checkedInUserProfilePic) {
		this.checkedInUserProfilePic = checkedInUserProfilePic;
	}
	/**
	 * Returns the stored list itself, so adding to it changes this check-in.
	 */
	public ArrayList<UserMiniDO> getUsers() {
		return users;
	}
	public void setUsers(ArrayList<UserMiniDO> users) {
		this.users = users;
	}
	public String getCheckedInUserId() {
		return checkedInUserId;
	}
	public void setCheckedInUserId(String checkedInUserId) {
		this.checkedInUserId = checkedInUserId;
	}
	public String getCheckedInUserName() {
		return checkedInUserName;
	}
	public void setCheckedInUserName(String checkedInUserName) {
		this.checkedInUserName = checkedInUserName;
	}
	public String getCheckedInUserTitle() {
		return checkedInUserTitle;
	}
	public void setCheckedInUserTitle(String checkedInUserTitle) {
		this.checkedInUserTitle = checkedInUserTitle;
	}
	public String getCheckInId() {
		return checkInId;
	}
	public void setCheckInId(String checkInId) {
		this.checkInId = checkInId;
	}
	public String getProfilePic() {
		return profilePic;
	}
	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}
	public String getPlaceName() {
		return placeName;
	}
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
	public String getPlaceAddress() {
		return placeAddress;
	}
	public void setPlaceAddress(String placeAddress) {
		this.placeAddress = placeAddress;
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
	public String getWhenDate() {
		return whenDate;
	}
	public void setWhenDate(String whenDate) {
		this.whenDate = whenDate;
	}
	public ArrayList<String> getUserIds() {
		return userIds;
	}
	/**
	 * Stores the caller's list as is; later changes the caller makes to it show up here.
	 */
	public void setUserIds(ArrayList<String> userIds) {
		this.userIds = userIds;
	}
	
}
