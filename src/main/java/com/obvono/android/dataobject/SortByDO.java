package com.obvono.android.dataobject;

/**
 * A sort option of the Q&A list.
 */
public class SortByDO {
    private String name;

    public SortByDO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
