/*
 * Lets the signed-in user pick one of their own class groups to share a group with. It needs
 * GROUP_ID from the intent; GROUP_NAME is only displayed. It reads the user's groupConnections
 * entries once and keeps the system-generated ones that are not apartment groups. The kept entries
 * go into a list the adapter shares.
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
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.user.adapter.GroupAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectKidsHiveActivity extends LilHiveParentActivity {
	
	private RecyclerView hivesRecycleView;
	private GroupAdapter mGroupsAdapter;
	
	/**
	 * Created at declaration so the adapter can be built before any data arrives. The listener
	 * appends to this same instance.
	 */
	private List<ConnectionDO> groupConnections = new ArrayList<>();
	
	private RelativeLayout parentLayout;

	private String groupId, groupName;
	
	private TextView title, subTitle;
	private ImageButton back_action_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.SelectKidsHiveActivity");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_kids_hive);

		parentLayout = (RelativeLayout)findViewById(R.id.parent_layout);
		initLilhive(parentLayout, this);
		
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
		
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null) {
			groupId = intent.getExtras().getString("GROUP_ID");
			groupName = intent.getExtras().getString("GROUP_NAME");
			TextView groupNameTextView = (TextView)findViewById(R.id.groupName);
			groupNameTextView.setText(groupName);
			
			// Without a group id the screen closes, and neither the list nor the query is set up.
			if(groupId == null) {
				finish();
			} else {
				hivesRecycleView = (RecyclerView)findViewById(R.id.hives_recycle_view);
				// The adapter receives the same list instance that the listener fills.
				mGroupsAdapter = new GroupAdapter(SelectKidsHiveActivity.this, groupConnections , null, false);
				mGroupsAdapter.setGroupId(groupId);
				mGroupsAdapter.setGroupName(groupName);
				hivesRecycleView.setAdapter(mGroupsAdapter);
				hivesRecycleView.setLayoutManager(new LinearLayoutManager(SelectKidsHiveActivity.this));
				
				title.setText("Share group '" + groupName + "' with");
				subTitle.setText("Kid's classmates parents (Select class)");
				
				// Reads the user's connections once; later changes are not picked up, and a
				// cancelled read leaves the list empty.
				Helper.getInstance().getReference().child("groupConnections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {

					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						if (dataSnapshot.exists()) {
							for (DataSnapshot ds : dataSnapshot.getChildren()) {
								ConnectionDO connectionDO = ds.getValue(ConnectionDO.class);
								// An entry is kept when systemGenerated equals "1" (case ignored)
								// and its category is absent or anything other than
								// "apartment_group" (case ignored). For example, "1" with "school"
								// is kept, "1" with "APARTMENT_GROUP" is dropped, and a null
								// systemGenerated is dropped.
								if(connectionDO.getSystemGenerated() != null && "1".equalsIgnoreCase(connectionDO.getSystemGenerated()) && (connectionDO.getCategory() == null || !"apartment_group".equalsIgnoreCase(connectionDO.getCategory()))) {
									groupConnections.add(connectionDO);
								}
							}
							// The list is passed again and refreshed only when at least one entry
							// survives the filter.
							if (groupConnections.size() > 0) {
								mGroupsAdapter.setConnections(groupConnections);
								mGroupsAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {}
				});
				
			}
			
		}
		
	}

	public void goBack(View v) {
		finish();
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.SelectKidsHiveActivity");
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.SelectKidsHiveActivity");
		super.onStart();
	}
}
