package com.obvono.android.utility;

import android.support.v4.app.Fragment;

/**
 * Fragment that the host activity offers the back press to before handling it itself.
 */
public class BaseFragment extends Fragment {

    /**
     * Returns true when the fragment consumed the back press. The default consumes nothing.
     */
    public boolean onBackPressed() {
        return false;
    }
}
