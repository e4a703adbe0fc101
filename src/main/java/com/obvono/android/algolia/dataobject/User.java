/*
 * Holds one user hit as three strings set once by the constructor, which takes name, picture and
 * object id in that order; the getters only read them back.
 */
package com.obvono.android.algolia.dataobject;

public class User {

    private String name;
    private String profilepPic;
    private String objectId;
    
    public User(String name, String profilepPic, String objectId) {
        this.name = name;
        this.profilepPic = profilepPic;
        this.objectId = objectId;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getProfilepPic() {
        return profilepPic;
    }
}
