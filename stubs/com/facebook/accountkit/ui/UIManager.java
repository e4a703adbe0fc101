// Stand-in for Facebook Account Kit's UIManager, written from the app's calls: the look of the login
// screen, carried to it inside AccountKitConfiguration.
package com.facebook.accountkit.ui;

import java.io.Serializable;

public interface UIManager extends Serializable {
}
