/*
 * Shows the privacy screen with a custom action bar holding a title, a subtitle, a back button
 * that finishes the activity, and a "Read more" action. Tapping that action reads the
 * "privacy_policy_link" value from Firebase Remote Config and opens WebViewActivity with it as the
 * "WEB_LINK" extra.
 */
package com.obvono.android.user;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.utility.LilHiveParentActivity;

public class PrivacyPolicyActivity extends LilHiveParentActivity {
    ScrollView parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's create time to the Firebase Performance app-start trace before
        // the normal creation runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.PrivacyPolicyActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        parentLayout = (ScrollView) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);


        // Showing only the custom view replaces the standard title and home display with the
        // layout set on the next line.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);

        // These views come from the custom action bar layout, which is attached by now, so the
        // lookups find them.
        TextView title = (TextView) findViewById(R.id.myActionBarTitle);
        TextView subtitle = (TextView) findViewById(R.id.myActionBarSubTitle);
        title.setText("Privacy & Security");
        subtitle.setText("of your account");
        subtitle.setVisibility(View.VISIBLE);

        RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_action_button);
        back_button.setVisibility(View.VISIBLE);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView actionDone = (TextView) findViewById(R.id.action_done);
        actionDone.setVisibility(View.VISIBLE);
        actionDone.setText("Read more");
        actionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read from Remote Config at tap time, so it follows whatever value
                // the config holds at that moment.
                String url = getmFirebaseRemoteConfig().getString("privacy_policy_link");
                System.out.println("=== // " +url);
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                // WebViewActivity reads the page address from this extra.
                intent.putExtra("WEB_LINK", url);
                startActivity(intent);
            }
        });


    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.PrivacyPolicyActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.PrivacyPolicyActivity");
        super.onStart();
    }
}
