/*
 * Holds one kid's avatar details as five String properties with a no-argument constructor and
 * getter and setter pairs. No setter checks its input, so any property stays null until set.
 */
package com.obvono.android.dataobject;

import java.io.Serializable;

/**
 * A kid's avatar for one age. Serializable because PhotoDO holds it.
 */
public class AgeAvatarDO implements Serializable {
    private String kidId;
    private String kidName;
    /**
     * age is kept as text, so any numeric comparison needs parsing by the caller.
     */
    private String age;
    private String gender;
    private String avatarURL;

    public AgeAvatarDO() {
    }

    public String getKidId() {
        return kidId;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    public String getKidName() {
        return kidName;
    }

    public void setKidName(String kidName) {
        this.kidName = kidName;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }
}
