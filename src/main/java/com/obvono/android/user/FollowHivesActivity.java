/*
 * Shows every enterprise record as a list and marks the ones the signed-in user already follows.
 * onCreate sets up a custom action bar and a RecyclerView whose adapter is bound to the hives
 * list, then calls populateData. populateData reads the user's connections first and, only after
 * that read returns, reads all enterprises. Connections that have a subtype are kept in
 * currentlyFollowing. Each enterprise whose id matches one of them, ignoring case, gets its
 * following flag set to "1" before it is appended to hives, and then the adapter is refreshed. A
 * signed-in Firebase user is required, because the connections path is built from that user's uid.
 */
package com.obvono.android.user;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.EnterpriseBasicInfoDO;
import com.obvono.android.user.adapter.FollowHivesAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.List;

public class FollowHivesActivity extends LilHiveParentActivity {
    private RecyclerView follow_hive_List;
    private RelativeLayout parentLayout;
    /**
     * Holds enterprises in the order the snapshot returns them; the adapter gets this same list
     * when it is built and again through setConnections after loading.
     */
    private  List<EnterpriseBasicInfoDO> hives = new ArrayList<>();
    /**
     * Holds the connections that have a non-null subtype; the first read fills it and the second
     * read scans it once for every enterprise.
     */
    private List<ConnectionDO> currentlyFollowing = new ArrayList<>();
    private FollowHivesAdapter followHivesAdapter;
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's create time with Firebase Performance before the superclass
        // runs, as onStart and onResume do for their own stages.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.FollowHivesActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_hives);
        // Only the custom view is shown, so the chat-window action bar layout replaces the default
        // title; its back button finishes the activity and its picture views are hidden.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_chat_window);


        TextView title = (TextView) findViewById(R.id.myActionBarTitle);
        TextView subTitle = (TextView) findViewById(R.id.myActionBarSubTitle);
        title.setText("Follow Schools / Businesses / Hives");
        subTitle.setText("To get their updates");
        RelativeLayout back_action_button = (RelativeLayout) findViewById(R.id.back_action_button);
        back_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowHivesActivity.this.finish();
            }
        });
        PolygonImageView profile_pic = (PolygonImageView) findViewById(R.id.actionbar_profile_pic);
        profile_pic.setVisibility(View.GONE);
        RelativeLayout pic_layout = (RelativeLayout) findViewById(R.id.pic_layout);
        pic_layout.setVisibility(View.GONE);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);

        initLilhive(parentLayout, FollowHivesActivity.this);

        follow_hive_List = (RecyclerView) findViewById(R.id.hives_recycle_view);
        follow_hive_List.setHasFixedSize(true);
        follow_hive_List.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts on the empty hives list, so rows appear only after populateData has
        // finished both reads.
        followHivesAdapter = new FollowHivesAdapter(this, hives);
        follow_hive_List.setAdapter(followHivesAdapter);

        populateData();

    }
    private void populateData() {

        // This reference only turns on keepSynced, which keeps the user's connections node
        // mirrored in the local cache; the read below uses a second reference to the same path.
        DatabaseReference syncConnectionRef = Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        syncConnectionRef.keepSynced(true);
        DatabaseReference connectionRef = Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // This is a one-time read, so later changes to the user's connections do not show while
        // the screen is open.
        connectionRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dsp:dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                        // Entries without a subtype are not treated as followed hives, so they
                        // never mark an enterprise.
                        if(connectionDO.getSubtype()!=null){
                            System.out.println("--- >> >> >> " + connectionDO.getName() + " // " + connectionDO.getUid());
                            currentlyFollowing.add(connectionDO);
                        }
                    }
                }
                // The enterprise read starts inside the connections callback so that
                // currentlyFollowing is complete before matching. If the connections node does not
                // exist, enterprises still load with nothing marked. If the connections read
                // fails, a toast is shown and no enterprises load.
                DatabaseReference enterpriseRef = Helper.getInstance().getReference().child("enterprises");
                enterpriseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dsp:dataSnapshot.getChildren()) {
                                EnterpriseBasicInfoDO enterpriseBasicInfoDO = dsp.getValue(EnterpriseBasicInfoDO.class);
                                // This is a linear scan that stops at the first match, so the cost
                                // is enterprises times followed connections. For example, with
                                // following uids [a1, B2], enterprise_id b2 matches on the second
                                // pass and following becomes "1". Enterprises with no match keep
                                // whatever following value they were read with.
                                for (int i = 0; i <currentlyFollowing.size() ; i++) {
                                    if(currentlyFollowing.get(i).getUid().equalsIgnoreCase(enterpriseBasicInfoDO.getEnterprise_id())){
                                        enterpriseBasicInfoDO.setFollowing("1");
                                        break;
                                    }
                                }

                                // Every enterprise is added, whether followed or not; both lists
                                // are only ever appended to, and populateData runs once, from
                                // onCreate.
                                hives.add(enterpriseBasicInfoDO);
                            }
                        }
                        // The adapter is handed hives again before notifyDataSetChanged redraws
                        // all rows at once.
                        followHivesAdapter.setConnections(hives);
                        followHivesAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(FollowHivesActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failure here stops the chain, so the enterprise read is never started.
                Toast.makeText(FollowHivesActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.FollowHivesActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.FollowHivesActivity");
        super.onStart();
    }
}
