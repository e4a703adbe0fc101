/*
 * Mutable bean for one activity: its name, a kid count and a map of UserMiniDO entries, each with
 * a plain getter and setter.
 */
package com.obvono.android.dataobject;

import java.util.Map;

public class ActivityDO {

	private String activityName;
	/**
	 * Stored apart from the map, so setting either leaves the other unchanged and the two may
	 * disagree.
	 */
	private int numberOfKids;
	private Map<String, UserMiniDO> kidsDoingThisActivity;
	
	public Map<String, UserMiniDO> getKidsDoingThisActivity() {
		return kidsDoingThisActivity;
	}
	public void setKidsDoingThisActivity(Map<String, UserMiniDO> kidsDoingThisActivity) {
		this.kidsDoingThisActivity = kidsDoingThisActivity;
	}

	public String getActivityName() {
		return activityName;
	}
	public int getNumberOfKids() {
		return numberOfKids;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public void setNumberOfKids(int numberOfKids) {
		this.numberOfKids = numberOfKids;
	}

}
