/*
 * Shows the feed layout and hands its root view to the shared parent setup. Its lifecycle
 * overrides only record create, start and resume times with Firebase Performance's app-start trace
 * before calling through.
 */
package com.obvono.android.user;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.utility.LilHiveParentActivity;

public class FeedActivity extends LilHiveParentActivity {

    /**
     * The root RelativeLayout of activity_feed, passed to initLilhive in onCreate.
     */
    RelativeLayout parentLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.FeedActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        parentLayout=(RelativeLayout)findViewById(R.id.parent_layout);
        initLilhive(parentLayout,this);
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.FeedActivity");
        super.onResume();
    }

    @Override
    protected void onStart(){
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.FeedActivity");
        super.onStart();
    }
}
