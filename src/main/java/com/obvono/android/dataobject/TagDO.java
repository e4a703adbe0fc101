/*
 * Holds a tag's name and last-access time as strings.
 */
package com.obvono.android.dataobject;

import com.obvono.android.utility.Helper;

public class TagDO {
    private String name;
    private String accessedDatetime;

    public String getAccessedDatetime() {
        // When unset, builds the start of the current year from Helper.getCurrentYear() plus
        // "/01/01 00:00:00"; that default is rebuilt on each call and never stored, so the field
        // stays null.
        if (accessedDatetime == null) {
            return Helper.getCurrentYear() + "/01/01 00:00:00";
        }
        return accessedDatetime;
    }

    public void setAccessedDatetime(String accessedDatetime) {
        this.accessedDatetime = accessedDatetime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
