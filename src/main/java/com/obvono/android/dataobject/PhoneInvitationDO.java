/*
 * Holds one phone invitation as five independent String fields with getter and setter pairs.
 * Nothing links or checks them, so each stays null until its setter runs.
 */
package com.obvono.android.dataobject;

/**
 * An invitation sent to a phone number.
 */
public class PhoneInvitationDO {
    private String contactName;
    private String phoneNumber;
    private String message;
    private String invitedAs;
    /**
     * Stored as text rather than a date type, so sorting or comparing invitations by time needs
     * the caller to parse it first.
     */
    private String inviteDatetime;

    public PhoneInvitationDO() {
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getInvitedAs() {
        return invitedAs;
    }

    public void setInvitedAs(String invitedAs) {
        this.invitedAs = invitedAs;
    }

    public String getInviteDatetime() {
        return inviteDatetime;
    }

    public void setInviteDatetime(String inviteDatetime) {
        this.inviteDatetime = inviteDatetime;
    }
}
