/*
 * Shows a no-internet warning screen that stays open until a retry finds an active network
 * connection.
 */
package com.obvono.android.user;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;

/***********************************
 * NoConnectivityActivity class is used for showing warning of internet connectivity
 *
 ************************************/
public class NoConnectivityActivity extends AppCompatActivity {
    RelativeLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.NoConnectivityActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connectivity);
        parentLayout = findViewById(R.id.parent_layout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Retry handler: it closes this screen when the device reports a connection, so the screen
     * underneath shows again, and otherwise shows a toast and stays open.
     */
    public void checkConnectivity(View view) {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection at all; a network that is still connecting
        // also counts as online, so finish() may run before data can actually flow.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (!isConnected) {
            Toast.makeText(getApplicationContext(), "No internet connection!", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.NoConnectivityActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.NoConnectivityActivity");
        super.onStart();
    }
}
