/*
 * Shows a basic kid home screen: it inflates activity_basic_kid_home and hands the root layout to
 * initLilhive from the parent activity. It also records Firebase Performance start timings for the
 * create, start and resume stages.
 */
package com.obvono.android.kid;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.utility.LilHiveParentActivity;

public class BasicKidHomeActivity extends LilHiveParentActivity {
    RelativeLayout parentLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle hook here records its timestamp before calling super.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.kid.BasicKidHomeActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_kid_home);
        parentLayout= (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout,this);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.kid.BasicKidHomeActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.kid.BasicKidHomeActivity");
        super.onStart();
    }
}
