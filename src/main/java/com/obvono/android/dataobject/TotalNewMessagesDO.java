/*
 * Holds a new-message count as a String rather than a number, so callers parse it before
 * comparing; the class implements Serializable.
 */
package com.obvono.android.dataobject;

import java.io.Serializable;

public class TotalNewMessagesDO implements Serializable {
    private String totalNewMessages;

    public String getTotalNewMessages() {
        return totalNewMessages;
    }

    public void setTotalNewMessages(String totalNewMessages) {
        this.totalNewMessages = totalNewMessages;
    }
}
