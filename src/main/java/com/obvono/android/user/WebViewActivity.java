/*
 * Shows the page named by the WEB_LINK intent extra in an embedded WebView, under a custom action
 * bar whose title is always "Privacy Policy" and whose back control acts like the system back
 * button. The screen closes at once when the intent has no extras or no link. A WebViewClient
 * subclass loads every clicked link back into the same view.
 */
package com.obvono.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.utility.LilHiveParentActivity;

public class WebViewActivity extends LilHiveParentActivity {
    RelativeLayout parentLayout;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.WebViewActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        parentLayout = findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);

        // Replaces the standard action bar content with the shared custom title layout, which the
        // following lines fill in.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        TextView titleTxtView = findViewById(R.id.myActionBarTitle);
        titleTxtView.setText("Privacy Policy");

        RelativeLayout back_button = findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView doneBtn = findViewById(R.id.action_done);
        // The shared layout's done control has no use here, so it is hidden.
        doneBtn.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Without extras there is nothing to load, so the activity closes.
        if(intent.getExtras() == null){
            finish();
        } else {
            String webLink = intent.getExtras().getString("WEB_LINK");
            if (webLink == null) {
                finish();
            } else {

                webView = findViewById(R.id.web_view);
                webView.setWebViewClient(new MyBrowser());

                webView.getSettings().setLoadsImagesAutomatically(true);
                // Images load automatically and JavaScript runs for the loaded page.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                webView.loadUrl(webLink);
            }
        }
    }


    // Keeps link navigation inside this WebView instead of an external browser
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true tells the WebView the navigation was
            // handled.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.WebViewActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.WebViewActivity");
        super.onStart();
    }
}
