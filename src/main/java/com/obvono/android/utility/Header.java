package com.obvono.android.utility;

/**
 * Title row of a list, holding the text shown above the list items.
 */
public class Header {
    private String header;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
