/*
 * Two string fields with plain getters and setters and a no-argument constructor that leaves both
 * null. ExploreMoreAboutKidFragment fills one instance per stored achievement and hands them to
 * KidAchievementsAdapter as an array; the image address can be empty when no photo was recorded.
 */
package com.obvono.android.kid.fragment.aboutKid.models;

/**
 * One achievement row for KidAchievementsAdapter: a title and a photo address.
 */
public class Achievements {

    private String achievementTitle;
    private String imageUrl;

    public Achievements() {
    }

    public String getAchievementTitle() {
        return achievementTitle;
    }

    public void setAchievementTitle(String achievementTitle) {
        this.achievementTitle = achievementTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
