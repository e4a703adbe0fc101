/*
 * Lists the groups stored under one place in the Realtime Database. The title starts with the
 * place's name and is later replaced by a line naming the kid. onCreate reads the extras, sets up
 * the list, starts a one-time read of the kid's user record and builds a value listener on the
 * place's groups. onResume attaches that listener and onPause detaches it, so the list updates
 * live only while the screen is in front. onCreate, onStart and onResume each report their time to
 * Firebase Performance's AppStartTrace.
 */
package com.obvono.android.user.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.user.adapter.GroupListAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * "Find classmates": the groups of one school (hives/{PLACE_ID}/groups, as
 * RecommendedGroupsForHiveActivity reads them) for the kid KID_ID, listed with GroupListAdapter.
 * A group's button opens GroupDetailActivity {GROUP_ID}, where the parent asks to join.
 * Extras: PLACE_ID, KID_ID, HIVE_NAME (the school's name as shown to the user).
 */
public class SchoolGroupActivity extends LilHiveParentActivity {

    private LinearLayout parentLayout;
    private TextView titleTextView, noGroupsTextView;
    private RecyclerView groupsRecyclerView;
    private GroupListAdapter groupListAdapter;
    private List<GroupDO> schoolGroups = new ArrayList<>();

    private String placeId, kidId, hiveName;
    private DatabaseReference groupsRef;
    private ValueEventListener valueEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the recorded time comes before the parent activity's
        // setup.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.group.SchoolGroupActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_group);

        parentLayout = (LinearLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);

        Intent intent = getIntent();
        placeId = intent.getStringExtra("PLACE_ID");
        kidId = intent.getStringExtra("KID_ID");
        hiveName = intent.getStringExtra("HIVE_NAME");

        titleTextView = (TextView) findViewById(R.id.school_group_title);
        noGroupsTextView = (TextView) findViewById(R.id.no_school_groups_text);
        // Shown at once as a fallback; if the HIVE_NAME extra is missing, string concatenation
        // makes this read "Groups at null".
        titleTextView.setText("Groups at " + hiveName);

        groupsRecyclerView = (RecyclerView) findViewById(R.id.schoolGroupsRecyclerView);
        groupsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupListAdapter = new GroupListAdapter(this, schoolGroups);
        groupsRecyclerView.setAdapter(groupListAdapter);

        // The heading names the kid once the kid's record loads.
        if (kidId != null) {
            Helper.getInstance().getReference().child("users").child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // If no record exists, the first title stays.
                    if (dataSnapshot.exists()) {
                        UserDO kidDO = dataSnapshot.getValue(UserDO.class);
                        // For example, a first name A and hive name S give "Find A's classmates at
                        // S".
                        titleTextView.setText("Find " + kidDO.getFirstName() + "'s classmates at " + hiveName);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        // The path is built once from PLACE_ID here, but the listener is attached only in
        // onResume.
        groupsRef = Helper.getInstance().getReference().child("hives").child(placeId).child("groups");
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh list on every change, so removed groups drop out.
                schoolGroups = new ArrayList<>();
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    schoolGroups.add(dsp.getValue(GroupDO.class));
                }
                groupListAdapter.setConnections(schoolGroups);
                groupListAdapter.notifyDataSetChanged();
                // A place with no groups node yields zero children, which shows the empty text.
                noGroupsTextView.setVisibility(schoolGroups.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.group.SchoolGroupActivity");
        super.onResume();
        // Attaching delivers the current groups at once and then each change.
        groupsRef.addValueEventListener(valueEventListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same listener object is removed, so updates stop off-screen and the next resume does
        // not add it twice.
        groupsRef.removeEventListener(valueEventListener);
    }

    @Override
    protected void onStart() {
        // Reports the start time to AppStartTrace before the activity becomes visible.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.group.SchoolGroupActivity");
        super.onStart();
    }
}
