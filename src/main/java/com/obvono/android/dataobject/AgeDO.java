package com.obvono.android.dataobject;

/**
 * An age choice for a post.
 */
public class AgeDO {
    private String age;

    public AgeDO() {
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
