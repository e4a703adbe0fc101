/*
 * Holds basic enterprise details as ten String properties. Each has a getter and setter and is set
 * after the no-argument constructor, and nothing is checked or converted.
 */
package com.obvono.android.dataobject;

/**
 * Basic details of an enterprise (hive) to follow or enrol in.
 */
public class EnterpriseBasicInfoDO {
    /**
     * enterpriseId and enterprise_id are two separate fields. Setting one leaves the other
     * unchanged, so a reader must use the one its source filled.
     */
    private String enterpriseId;
    private String enterprise_id;
    private String name;
    private String type;
    private String tag;
    /**
     * profilePic and hiveLogoURL are likewise independent; neither falls back to the other.
     */
    private String profilePic;
    private String hiveLogoURL;
    /**
     * latitude and longitude are text. A caller needing numbers must parse them and handle null or
     * badly formed values.
     */
    private String latitude;
    private String longitude;
    /**
     * following is a String, not a boolean, so callers compare its text.
     */
    private String following;

    public EnterpriseBasicInfoDO() {
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getHiveLogoURL() {
        return hiveLogoURL;
    }

    public void setHiveLogoURL(String hiveLogoURL) {
        this.hiveLogoURL = hiveLogoURL;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }
}
