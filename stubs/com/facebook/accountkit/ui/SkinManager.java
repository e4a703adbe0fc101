package com.facebook.accountkit.ui;

/**
 * Stand-in for Facebook Account Kit's SkinManager, written from the app's calls: the login screen's
 * skin, primary colour, background image and the tint laid over that image.
 */
public class SkinManager implements UIManager {

    public enum Skin {
        CONTEMPORARY
    }

    /** The colour laid over the background image. */
    public enum Tint {
        BLACK
    }

    private final Skin skin;
    private final int primaryColor;
    private final int backgroundImage;
    private final Tint tint;
    private final double tintIntensity;

    public SkinManager(Skin skin, int primaryColor, int backgroundImage, Tint tint, double tintIntensity) {
        this.skin = skin;
        this.primaryColor = primaryColor;
        this.backgroundImage = backgroundImage;
        this.tint = tint;
        this.tintIntensity = tintIntensity;
    }

    Skin getSkin() {
        return skin;
    }

    int getPrimaryColor() {
        return primaryColor;
    }

    int getBackgroundImage() {
        return backgroundImage;
    }

    Tint getTint() {
        return tint;
    }

    double getTintIntensity() {
        return tintIntensity;
    }
}
