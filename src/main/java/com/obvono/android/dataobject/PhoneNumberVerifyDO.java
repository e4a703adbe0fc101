/*
 * Tracks one phone verification attempt: the number, plus string markers for whether a code was
 * sent, what was entered, whether it was invalid and whether the number is verified. The fields
 * are independent; nothing here enforces their order or keeps them consistent, and each is null
 * until set.
 */
package com.obvono.android.dataobject;

public class PhoneNumberVerifyDO {
    private String phoneNumber;
    private String codeSent;
    private String verified;
    private String codeEntered;
    private String codeInvalid;

    public String getCodeInvalid() {
        return codeInvalid;
    }

    public void setCodeInvalid(String codeInvalid) {
        this.codeInvalid = codeInvalid;
    }

    public String getCodeEntered() {
        return codeEntered;
    }

    public void setCodeEntered(String codeEntered) {
        this.codeEntered = codeEntered;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCodeSent() {
        return codeSent;
    }

    public void setCodeSent(String codeSent) {
        this.codeSent = codeSent;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }
}
