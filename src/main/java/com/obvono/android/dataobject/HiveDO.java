/*
 * Holds one hive's data: its id, name, location, description and photos, plus maps of its groups,
 * users, kids and a nested kid grouping. Accessors pass references through directly. The
 * exceptions are typeMap, which starts as an empty map, and the distance getter, which rewrites
 * its own field. The groups map nests GroupDO objects, which can refer back to HiveDO through
 * their own hives map.
 */
package com.obvono.android.dataobject;

import java.io.Serializable;
import java.util.HashMap;

public class HiveDO implements Serializable {
    private HashMap<String, GroupDO> groups;
    /**
     * Both the keys and the values of atWhatAge are Strings, stored exactly as set.
     */
    private HashMap<String,String> atWhatAge;
    private String longitude;
    private String latitude;
    private String classStandard;
    private String type;
    /**
     * users and kids both map to UserMiniDO, but they are separate maps, and totalKids is not
     * derived from kids.
     */
    private HashMap<String, UserMiniDO> users;


    private String hiveId;
    private String profilePic;
    private String name;
    private String distanceFromYourLocation;
    private String description;
    private HashMap<String,String> photos;
    /**
     * A three-level map that ends in UserDO values, so reading one entry takes three lookups, and
     * any level can be missing. For example, get("a").get("b").get("c") throws
     * NullPointerException if "a" or "b" is absent.
     */
    private HashMap<String,HashMap<String,HashMap<String,UserDO>>> hiveKids;
    private HashMap<String,UserMiniDO> kids;
    private String totalKids;
    private String startYear;

    public HashMap<String, String> getTypeMap() {
        return typeMap;
    }

    public void setTypeMap(HashMap<String, String> typeMap) {
        this.typeMap = typeMap;
    }

    public String getAddedDatetime() {
        return addedDatetime;
    }

    public void setAddedDatetime(String addedDatetime) {
        this.addedDatetime = addedDatetime;
    }

    /**
     * This is the only map created at construction, so getTypeMap returns an empty map, not null,
     * until setTypeMap replaces it; passing null there makes it null.
     */
    private HashMap<String,String> typeMap = new HashMap<>();
    private String addedDatetime;


    public HashMap<String, String> getAtWhatAge() {
        return atWhatAge;
    }

    public void setAtWhatAge(HashMap<String, String> atWhatAge) {
        this.atWhatAge = atWhatAge;
    }

    public String getDistanceFromYourLocation() {
        // The getter strips every "~" and writes the result back to the field, so reading it
        // changes state. For example, "~2.5 km" becomes "2.5 km", and later calls return the same
        // value unchanged. A null value skips the replace and is returned as null.
        if(distanceFromYourLocation !=null)
            distanceFromYourLocation = distanceFromYourLocation.replace("~", "");
        return distanceFromYourLocation;
    }

    public void setDistanceFromYourLocation(String distanceFromYourLocation) {
        this.distanceFromYourLocation = distanceFromYourLocation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public HashMap<String, HashMap<String, HashMap<String, UserDO>>> getHiveKids() {
        return hiveKids;
    }

    public void setHiveKids(HashMap<String, HashMap<String, HashMap<String, UserDO>>> hiveKids) {
        this.hiveKids = hiveKids;
    }

    /**
     * getGroups and setGroups sit apart in the class but act on the same groups field.
     */
    public HashMap<String, GroupDO> getGroups() {
        return groups;
    }

    public HashMap<String, UserMiniDO> getKids() {
        return kids;
    }

    public void setKids(HashMap<String, UserMiniDO> kids) {
        this.kids = kids;
    }

    public String getTotalKids() {
        return totalKids;
    }

    public void setTotalKids(String totalKids) {
        this.totalKids = totalKids;
    }

    public void setGroups(HashMap<String, GroupDO> groups) {
        this.groups = groups;
    }

    public String getStartYear() {
        return startYear;
    }

    public void setStartYear(String startYear) {
        this.startYear = startYear;
    }

    public HashMap<String, String> getPhotos() {
        return photos;
    }

    public void setPhotos(HashMap<String, String> photos) {
        this.photos = photos;
    }





    public String getClassStandard() {
        return classStandard;
    }

    public void setClassStandard(String classStandard) {
        this.classStandard = classStandard;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHiveId() {
        return hiveId;
    }

    public void setHiveId(String hiveId) {
        this.hiveId = hiveId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    /**
     * Returns the live users map rather than a copy.
     */
    public HashMap<String, UserMiniDO> getUsers() {
        return users;
    }

    public void setUsers(HashMap<String, UserMiniDO> users) {
        this.users = users;
    }
}
