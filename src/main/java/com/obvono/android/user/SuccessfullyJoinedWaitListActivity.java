/*
 * Confirmation screen shown after joining the wait list. It sets up the shared parent layout and
 * records its lifecycle times with the app start trace. Its one action opens the beta code screen.
 */
package com.obvono.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.utility.LilHiveParentActivity;

public class SuccessfullyJoinedWaitListActivity extends LilHiveParentActivity {
	
	private RelativeLayout parentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.SuccessfullyJoinedWaitListActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_successfully_joined_wait_list);
		parentLayout = (RelativeLayout)findViewById(R.id.parent_layout);
		initLilhive(parentLayout, this);
	}
	
	/**
	 * Takes a View so it can serve as a layout onClick handler. This screen is not finished, so
	 * going back from the beta screen returns here.
	 */
	public void receivedCode(View view) {
		Intent intent = new Intent(getApplicationContext(), BetaTestActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.SuccessfullyJoinedWaitListActivity");
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.SuccessfullyJoinedWaitListActivity");
		super.onStart();
	}
}
