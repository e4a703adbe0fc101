/*
 * Displays the activity_kid_in_not_in_network layout and hands its root RelativeLayout to
 * initLilhive from the shared base activity. The create, start and resume callbacks each first
 * record a timestamp for Firebase Performance's app-start trace.
 */
package com.obvono.android.kid;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.utility.LilHiveParentActivity;

public class KidInNotInNetworkActivity extends LilHiveParentActivity {

    RelativeLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.kid.KidInNotInNetworkActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_in_not_in_network);
        // The root view can only be found after setContentView has inflated the layout;
        // initLilhive then receives it together with this activity.
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout,this);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.kid.KidInNotInNetworkActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.kid.KidInNotInNetworkActivity");
        super.onStart();
    }
}
