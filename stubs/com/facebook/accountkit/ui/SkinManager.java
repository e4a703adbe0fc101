// Stand-in for Facebook Account Kit's SkinManager, written from the app's calls: the login screen's
// primary colour and background image. The stand-in screen has one skin and lays no tint over the
// image.
package com.facebook.accountkit.ui;

public class SkinManager implements UIManager {

    public enum Skin {
        CONTEMPORARY
    }

    /** The colour the real login screen lays over its background image. */
    public enum Tint {
        BLACK
    }

    private final int primaryColor;
    private final int backgroundImage;

    public SkinManager(Skin skin, int primaryColor, int backgroundImage, Tint tint, double tintIntensity) {
        this.primaryColor = primaryColor;
        this.backgroundImage = backgroundImage;
    }

    int getPrimaryColor() {
        return primaryColor;
    }

    int getBackgroundImage() {
        return backgroundImage;
    }
}
