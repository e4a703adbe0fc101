package com.obvono.android.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obvono.android.R;

/**
 * Shown when the installed version is older than the one the app needs: it asks the user to
 * update and opens the store listing, as Helper.askForAppUpdate does.
 */
public class UpdateAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);
    }

    /** The update button's handler. */
    public void updateApp(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obvono.android")));
    }

}
