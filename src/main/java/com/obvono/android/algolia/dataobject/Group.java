package com.obvono.android.algolia.dataobject;

/**
 * Group search hit, filled by GroupJsonParser from an Algolia hit (objectID, title, logo,
 * description). Set only by the constructor.
 */
public class Group {

    private String groupId;
    private String name;
    private String profilePic;
    private String description;

    public Group(String groupId, String name, String profilePic, String description) {
        this.groupId = groupId;
        this.name = name;
        this.profilePic = profilePic;
        this.description = description;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getDescription() {
        return description;
    }
}
