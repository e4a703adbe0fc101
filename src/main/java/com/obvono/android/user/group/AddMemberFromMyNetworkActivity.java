/*
 * Lets the signed-in user pick people from their connections to add to one group. GROUP_ID and
 * GROUP_NAME come from the launching intent. Three one-shot database reads are chained, each
 * started inside the previous callback: the user's record, then the group record, then the user's
 * connections. This order lets the later steps use the loaded user and group. Connections already
 * in the group, or whose type contains "kid", are dropped before the list goes to
 * MyNetworkAdapter. The adapter also receives the group id, parent layout, user and two
 * remote-config values. Missing extras, a missing group, or a failed user or group read close the
 * screen.
 */
package com.obvono.android.user.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.user.group.adapter.MyNetworkAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the connections that can still be invited to one group; myNetworkAdapter and
 * myNetworkRecycleView stay null until the group record has loaded.
 */
public class AddMemberFromMyNetworkActivity extends LilHiveParentActivity {

    /**
     * Taken from the GROUP_NAME and GROUP_ID extras; if either is null the activity finishes
     * before any read starts.
     */
    private String groupName;
    private String groupId;

    private TextView title;
    private TextView subTitle;

    private RecyclerView myNetworkRecycleView;

    private ImageButton back_action_button;

    private MyNetworkAdapter myNetworkAdapter;

    /**
     * Root layout, passed to initLilhive and later to the adapter.
     */
    private RelativeLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the onCreate time with Firebase Performance under this class name; onStart and
        // onResume below make the matching calls.
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.group.AddMemberFromMyNetworkActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_from_my_network);

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_select_parent);

        // The title, subtitle and back button are looked up only after the custom action bar view
        // has been set.
        title = (TextView) findViewById(R.id.myActionBarTitle);
        subTitle = (TextView) findViewById(R.id.myActionBarSubTitle);

        back_action_button = (ImageButton) findViewById(R.id.back_action_button);
        back_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null because done does not use its View argument.
                done(null);
            }
        });

        Intent intent = getIntent();
        // No intent, no extras, or either extra missing closes the screen instead of loading
        // anything.
        if(intent != null && intent.getExtras() != null) {
            groupId = intent.getExtras().getString("GROUP_ID");
            groupName = intent.getExtras().getString("GROUP_NAME");

            if(groupId != null && groupName != null) {
                title.setText("Share group '" + groupName + "' with");
                subTitle.setText("your friends and family");

                // Needs a signed-in user, since getCurrentUser() is dereferenced directly; the
                // record is read once rather than watched, so later changes do not refresh the
                // list.
                Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // If the user record is absent, nothing further loads and the screen stays
                        // open with no list.
                        if (dataSnapshot.exists()) {

                            // Declared final so the nested group listener can hand it to the
                            // adapter.
                            final UserDO loggedInUser = dataSnapshot.getValue(UserDO.class);

                            //group
                            Helper.getInstance().getReference().child("groups").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        // Declared final so the connections callback can check
                                        // membership against its users map.
                                        final GroupDO groupDO = dataSnapshot.getValue(GroupDO.class);

                                        // recycle view
                                        myNetworkRecycleView = (RecyclerView) findViewById(R.id.my_network_recycle_view);
                                        myNetworkRecycleView.setHasFixedSize(true);
                                        myNetworkRecycleView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                                        TextView groupNameTextView = (TextView) findViewById(R.id.groupName);
                                        groupNameTextView.setText(groupName);

                                        String betaMode = getmFirebaseRemoteConfig().getString("beta_mode");
                                        // Starts with an empty list; the filtered connections
                                        // replace it when the third read returns.
                                        myNetworkAdapter = new MyNetworkAdapter(AddMemberFromMyNetworkActivity.this, new ArrayList<ConnectionDO>(), betaMode);
                                        myNetworkRecycleView.setAdapter(myNetworkAdapter);

                                        myNetworkAdapter.setInvitedToGroupId(groupId);
                                        myNetworkAdapter.setParentLayout(parentLayout);
                                        myNetworkAdapter.setLoggedInUser(loggedInUser);

                                        String inviteDeepLink = getmFirebaseRemoteConfig().getString("obvono_invite_deep_link");
                                        myNetworkAdapter.setInviteDeepLink(inviteDeepLink);

                                        // get all connections and show in recycle view
                                        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // If no connections node exists, the adapter keeps
                                                // its empty list.
                                                if (dataSnapshot.exists()) {

                                                    List<ConnectionDO> connections = new ArrayList<ConnectionDO>();

                                                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                                                        boolean isPresentInGroup = false;
                                                        // A group with no users map counts every connection
                                                        // as not present.
                                                        if(groupDO.getUsers() != null) {
                                                            for(Map.Entry<String, TrimmedUserForGroupDO> entry : groupDO.getUsers().entrySet()) {

                                                                TrimmedUserForGroupDO groupUser = entry.getValue();
                                                                // Membership compares each users-map key with the
                                                                // connection uid, ignoring case; e.g. key "AbC"
                                                                // matches uid "abc" and stops the scan.
                                                                if(entry.getKey() != null && entry.getKey().equalsIgnoreCase(connectionDO.getUid())) {
                                                                    isPresentInGroup = true;
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                        // A connection is kept only if its type is non-null,
                                                        // its type does not contain "kid" (case-sensitive,
                                                        // so "kid" and "mykid" are dropped but "Kid" is
                                                        // kept), and it is not already in the group.
                                                        if(connectionDO.getType() != null && connectionDO.getType().indexOf("kid") == -1 && !isPresentInGroup) {
                                                            connections.add(connectionDO);
                                                        }
                                                    }

                                                    // Swaps in the filtered list and redraws all rows at
                                                    // once.
                                                    myNetworkAdapter.setConnections(connections);
                                                    myNetworkAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                // A failed connections read only shows a toast and
                                                // leaves the activity open, whereas a failed user or
                                                // group read finishes it.
                                                Toast.makeText(AddMemberFromMyNetworkActivity.this, "Could not load your connections", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    } else {
                                        // The group record does not exist, so there is nothing to
                                        // invite to.
                                        finish();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    finish();
                                }
                            });

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        finish();
                    }
                });
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    /**
     * Closes the activity; also reached from the custom back button.
     */
    public void done(View view) {
        finish();
    }


    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.group.AddMemberFromMyNetworkActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.group.AddMemberFromMyNetworkActivity");
        super.onStart();
    }
}
