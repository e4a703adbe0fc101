/*
 * Offers two ways on from adding a connection: adding a kid or returning to the user home screen.
 * Each of these starts the next activity and then finishes this one, so Back does not come back
 * here. onCreate inflates the layout, passes its root to initLilhive, clears the action bar title
 * and applies the full-screen and status bar styling. The start and resume hooks record this
 * activity's name with the Firebase Performance app-start trace before calling super.
 */
package com.obvono.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvono.android.R;
import com.obvono.android.kid.AddKidActivity;
import com.obvono.android.utility.LilHiveParentActivity;

public class AddConnectionActivity extends LilHiveParentActivity {

    private MenuItem createGroupMenuItem;

    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.AddConnectionActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_connection);

        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);
        // An empty string leaves the action bar in place but shows no title text.
        getSupportActionBar().setTitle("");

        setFullScreenLayout();
        changeStatusBarColor();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled cases report true; any other item is left to the parent class to decide.
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.visible_action :
                // goHome never reads its View argument, so null works from a menu item as well as
                // from a click.
                goHome(null);
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    public void addKid(View view){
        startActivity(new Intent(AddConnectionActivity.this, AddKidActivity.class));
        // Finishing here means Back from AddKidActivity skips this screen.
        finish();
    }

    public void goHome(View view){
        startActivity(new Intent(AddConnectionActivity.this, UserHomeNavigationActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.AddConnectionActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.AddConnectionActivity");
        super.onStart();
    }
}
