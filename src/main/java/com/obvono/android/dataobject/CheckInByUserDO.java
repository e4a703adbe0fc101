/*
 * Mutable bean pairing a user id with family and friend sharing choices, each kept as a String
 * with plain accessors, no validation and no default beyond null.
 */
package com.obvono.android.dataobject;

public class CheckInByUserDO {

	private String shareWithFamily;
	private String shareWithFriend;
	private String userId;
	public String getShareWithFamily() {
		return shareWithFamily;
	}
	public void setShareWithFamily(String shareWithFamily) {
		this.shareWithFamily = shareWithFamily;
	}
	public String getShareWithFriend() {
		return shareWithFriend;
	}
	public void setShareWithFriend(String shareWithFriend) {
		this.shareWithFriend = shareWithFriend;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
