package com.obvono.android.utility.guide_view.animation;

/**
 * This interface represents a listener for a Guide View.
 */
public interface GuideViewListener {

    /**
     * This method is called when the user clicks on the Guide View.
     */
    void onUserClicked(String userName);
}
