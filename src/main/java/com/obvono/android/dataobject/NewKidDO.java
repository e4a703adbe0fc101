/*
 * Carries the details of a newly added kid together with the hive it belongs to, every value as a
 * String. There is no constructor beyond the default, so each field is null until its setter runs,
 * and no setter checks its input.
 */
package com.obvono.android.dataobject;

public class NewKidDO {
    private String hiveId;
    private String hiveProfilePic;
    private String hiveName;
    private String name;
    /**
     * Two independent phone slots; neither is required, and nothing here keeps them distinct or in
     * any order.
     */
    private String phoneNumber1;
    private String phoneNumber2;
    private String kidId;
    /**
     * A timestamp kept as text, so sorting or comparing it is left to whoever parses it.
     */
    private String addedDatetime;

    public String getHiveId() {
        return hiveId;
    }

    public void setHiveId(String hiveId) {
        this.hiveId = hiveId;
    }

    public String getHiveProfilePic() {
        return hiveProfilePic;
    }

    public void setHiveProfilePic(String hiveProfilePic) {
        this.hiveProfilePic = hiveProfilePic;
    }

    public String getHiveName() {
        return hiveName;
    }

    public void setHiveName(String hiveName) {
        this.hiveName = hiveName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber1() {
        return phoneNumber1;
    }

    public void setPhoneNumber1(String phoneNumber1) {
        this.phoneNumber1 = phoneNumber1;
    }

    public String getPhoneNumber2() {
        return phoneNumber2;
    }

    public void setPhoneNumber2(String phoneNumber2) {
        this.phoneNumber2 = phoneNumber2;
    }

    public String getKidId() {
        return kidId;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    public String getAddedDatetime() {
        return addedDatetime;
    }

    public void setAddedDatetime(String addedDatetime) {
        this.addedDatetime = addedDatetime;
    }
}
