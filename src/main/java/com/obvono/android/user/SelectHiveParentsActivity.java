/*
 * Shows the signed-in user the members of one group and lets them share a second group with those
 * members. The group ids and display names arrive as intent extras, and the screen closes if the
 * extras or either id is missing. It reads the user's own record once, and only then reads the
 * group record once. Members whose acceptedOn is set are passed to the adapter, together with the
 * invited-to group id and the invite deep link.
 */
package com.obvono.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.user.adapter.HiveParentAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectHiveParentsActivity extends LilHiveParentActivity {
	
	private RelativeLayout parentLayout;
	/**
	 * Members with acceptedOn set, each tagged with its user id. This stays null until the user's
	 * record has loaded.
	 */
	private List<TrimmedUserForGroupDO> users;
	private HiveParentAdapter hiveParentAdapter;
	
	
	private RecyclerView hiveParentsRecycleView;
	
	private String groupId;
	private String invitedToGroupId;
	
	private String hiveName, invitedToGroupName;
	
	private TextView title,subTitle;
	private ImageButton back_action_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each lifecycle method records its time with the app start trace before calling super.
		AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.SelectHiveParentsActivity");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_hive_parents);

		parentLayout = (RelativeLayout)findViewById(R.id.parent_layout);
		initLilhive(parentLayout, this);
		
		// The custom action bar view must be set before its title, subtitle and back button can be
		// found by id.
		getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_select_parent);
		title = (TextView)findViewById(R.id.myActionBarTitle);
		subTitle = (TextView)findViewById(R.id.myActionBarSubTitle);
		back_action_button = (ImageButton)findViewById(R.id.back_action_button);
		back_action_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack(null);
			}
		});
		
		hiveParentsRecycleView = (RecyclerView)findViewById(R.id.hive_parents_recycle_view);
		hiveParentsRecycleView.setHasFixedSize(true);
		hiveParentsRecycleView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		
		// The adapter starts with an empty list, so no rows show until both database reads finish.
		String betaMode = getmFirebaseRemoteConfig().getString("beta_mode");
		
		hiveParentAdapter = new HiveParentAdapter(this, new ArrayList<TrimmedUserForGroupDO>(), betaMode);
		hiveParentsRecycleView.setAdapter(hiveParentAdapter);
		
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null) {
			groupId = intent.getExtras().getString("GROUP_ID");
			invitedToGroupId = intent.getExtras().getString("INVITE_TO_GROUP_ID");
			hiveName = intent.getExtras().getString("HIVE_NAME");
			invitedToGroupName = intent.getExtras().getString("INVITE_TO_GROUP_NAME");
			// Both names are shown before the ids are checked, so a null name simply leaves the
			// text empty.
			TextView groupName = (TextView)findViewById(R.id.groupName);
			groupName.setText(invitedToGroupName);
			
			
			TextView hiveNameTextView = (TextView)findViewById(R.id.hiveName);
			hiveNameTextView.setText(hiveName);
			// Both ids are required: groupId picks which members to list, and invitedToGroupId is
			// handed to the adapter.
			if(groupId == null || invitedToGroupId == null) {
				finish();
			} else {
				title.setText("Share group '" + invitedToGroupName + "' with");
				subTitle.setText(hiveName);
				
				// Single-value listeners read once and do not follow later changes. The group read
				// is nested so that the adapter already holds the logged-in user, layout and deep
				// link before any rows arrive. If the user record does not exist, nothing loads.
				Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {

					@Override
					public void onDataChange(DataSnapshot userSnapshot) {
						if(userSnapshot.exists()) {
							UserDO user = userSnapshot.getValue(UserDO.class);
							hiveParentAdapter.setLoggedInUser(user);
							hiveParentAdapter.setParentLayout(parentLayout);
							String deepLinkUrl = getmFirebaseRemoteConfig().getString("obvono_invite_deep_link");
							hiveParentAdapter.setInviteDeepLink(deepLinkUrl);
							users = new ArrayList<>();
							Helper.getInstance().getReference().child("groups").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
								
								@Override
								public void onDataChange(DataSnapshot dataSnapshot) {
									if (dataSnapshot.exists()) {
										GroupDO groupDO = dataSnapshot.getValue(GroupDO.class);
										TrimmedUserForGroupDO trimmedUser;
										HashMap<String,TrimmedUserForGroupDO> groupDOUsers = groupDO.getUsers();
										for(Map.Entry<String,TrimmedUserForGroupDO> groupDOUser : groupDOUsers.entrySet()) {
											trimmedUser = groupDOUser.getValue();
											// Only members who have accepted are listed; for
											// example, a group with three entries, one without
											// acceptedOn, gives two rows. The user id comes from
											// the map key, so it is copied onto the value.
											if(trimmedUser.getAcceptedOn() != null){
												trimmedUser.setUserId(groupDOUser.getKey());
												users.add(trimmedUser);
											}
										}
										// With no accepted members, the adapter keeps its empty
										// list and never receives the invited-to group id.
										if(users.size() > 0) {
											hiveParentAdapter.setInvitedToGroupId(invitedToGroupId);
											hiveParentAdapter.setUsers(users);
											hiveParentAdapter.notifyDataSetChanged();
										}
									}
								}
								
								@Override
								public void onCancelled(DatabaseError databaseError) {}
							});
						}
					}
					
					@Override
					public void onCancelled(DatabaseError databaseError) {}
				});
			}
			
		} else {
			finish();
		}
	}

	/**
	 * Takes a View so it can serve as a layout onClick handler; the back button passes null.
	 */
	public void goBack(View v) {
		finish();
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.SelectHiveParentsActivity");
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.SelectHiveParentsActivity");
		super.onStart();
	}
}
