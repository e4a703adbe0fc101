// Stand-in for Facebook Account Kit's LoginType, written from the app's calls: how the user proves who
// they are.
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE
}
