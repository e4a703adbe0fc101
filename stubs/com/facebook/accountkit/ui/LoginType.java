package com.facebook.accountkit.ui;

/**
 * Stand-in for Facebook Account Kit's LoginType, written from the app's calls: how the user proves who
 * they are.
 */
public enum LoginType {
    PHONE
}
