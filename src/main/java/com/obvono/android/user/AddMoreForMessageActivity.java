/*
 * Shows two choices, creating a group or searching for one. Each handler starts its target
 * activity without finishing this one, so Back returns here. onCreate inflates the layout and
 * hands its root to initLilhive. The start and resume hooks record this activity's name with the
 * Firebase Performance app-start trace.
 */
package com.obvono.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvono.android.R;
import com.obvono.android.algolia.activity.SearchGroupActivity;
import com.obvono.android.user.group.CreateGroupActivity;
import com.obvono.android.utility.LilHiveParentActivity;

public class AddMoreForMessageActivity extends LilHiveParentActivity {

    RelativeLayout parentLayout;

    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.AddMoreForMessageActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_more_for_message);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);

        initLilhive(parentLayout, this);
    }

    /**
     * The public (View) signature fits an android:onClick handler declared in the layout.
     */
    public void createGroup(View view){
        startActivity(new Intent(getApplicationContext(), CreateGroupActivity.class));
    }

    public void searchGroup(View view){
        startActivity(new Intent(getApplicationContext(), SearchGroupActivity.class));
    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.AddMoreForMessageActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.AddMoreForMessageActivity");
        super.onStart();
    }
}
