/*
 * Pairs a contact's display name with its phone number as two String fields, both null until set,
 * with no format check on the number.
 */
package com.obvono.android.dataobject;

/**
 * A phone-book contact.
 */
public class PhoneBookDO {
    private String name;
    private String phoneNumber;

    public PhoneBookDO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
