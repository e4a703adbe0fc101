/*
 * Lists the kids that other hives have added for the signed-in user's phone number, and lets the
 * user pick one to enroll or skip to the home screen. onCreate sets up the action bar and an empty
 * list, then reads the user's record once from "users" by auth uid. Only when that record exists
 * is loggedInUserDO set; checkForHiveInvitation then attaches a live listener on
 * "hiveNewKid/<phone number>". onResume re-attaches that same listener once the user is known, and
 * onPause and onDestroy detach it, so updates reach the adapter only while the screen is in front.
 */
package com.obvono.android.kid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.NewKidDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.kid.adapter.HiveAddedKidAdapter;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.List;

public class HiveAddedKidActivity extends LilHiveParentActivity {

    private RecyclerView hiveAddedKidRecycleView;
    private HiveAddedKidAdapter hiveAddedKidAdapter;
    private UserDO loggedInUserDO;
    /**
     * Each snapshot callback assigns a new ArrayList here rather than clearing the old one, so the
     * list already handed to the adapter is not emptied.
     */
    private List<NewKidDO> kids;
    /**
     * Created once, on the first call to checkForHiveInvitation, and then reused, so the exact
     * instance can be removed in onPause or onDestroy and added again in onResume.
     */
    private ValueEventListener valueEventListener;
    private RelativeLayout parentLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.kid.HiveAddedKidActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hive_added_kid);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout,HiveAddedKidActivity.this);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        TextView myActionBarTitle = (TextView) findViewById(R.id.myActionBarTitle);
        myActionBarTitle.setText("Hive Invitations");

        RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView actionDone = (TextView) findViewById(R.id.action_done);
        // The toolbar's done action is relabelled as a skip that goes straight to the home screen
        // without choosing a kid.
        actionDone.setText("SKIP");
        actionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHome(v);
            }
        });
        hiveAddedKidRecycleView = (RecyclerView) findViewById(R.id.hiveAddedidRecycleView);
        kids = new ArrayList<>();
        // The adapter starts empty; rows appear only after the hiveNewKid listener calls setKids.
        hiveAddedKidAdapter = new HiveAddedKidAdapter(this, new ArrayList<NewKidDO>());
        hiveAddedKidAdapter.setThisContext(this);
        hiveAddedKidRecycleView.setHasFixedSize(true);
        hiveAddedKidRecycleView.setLayoutManager(new LinearLayoutManager(this));
        hiveAddedKidRecycleView.setAdapter(hiveAddedKidAdapter);

        // getCurrentUser() is dereferenced directly, so this screen expects a signed-in user. The
        // read is one-shot: if the record is missing or the read is cancelled, loggedInUserDO
        // stays null, no invitation listener is attached and the list stays empty.
        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                    checkForHiveInvitation();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Needs loggedInUserDO to be non-null, because its phone number is the key under hiveNewKid.
     * Each call adds the listener to that path, and Firebase then delivers the current value at
     * once and again on every change.
     */
    private void checkForHiveInvitation() {
        kids = new ArrayList<NewKidDO>();
        System.out.println("===>> " + "checkForHiveInvitation " + loggedInUserDO.getPhoneNumber());
        if (valueEventListener == null) {
            valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each delivery rebuilds the list from scratch; for example, a node with three
                    // children gives three NewKidDO rows, replacing whatever was shown before.
                    kids = new ArrayList<>();
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            NewKidDO newKidDO = dsp.getValue(NewKidDO.class);
                            kids.add(newKidDO);
                        }
                        if (kids.size() > 0) {
                            hiveAddedKidAdapter.setKids(kids);
                            hiveAddedKidAdapter.notifyDataSetChanged();
                        } else {
                            // An existing node that yields no entries sends the user to the home
                            // screen instead of showing an empty list; this activity stays on the
                            // back stack.
                            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                        }

                    } else {
                        // When the node does not exist, the adapter gets the fresh empty list, so
                        // earlier rows disappear.
                        hiveAddedKidAdapter.setKids(kids);
                        hiveAddedKidAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("===>> " + "checkForHiveInvitation " + databaseError.getMessage());
                    // On cancellation the adapter is reset to whatever kids currently holds.
                    hiveAddedKidAdapter.setKids(kids);
                    hiveAddedKidAdapter.notifyDataSetChanged();
                }
            };
        }
        Helper.getInstance().getReference().child("hiveNewKid").child(loggedInUserDO.getPhoneNumber()).addValueEventListener(valueEventListener);
    }

    /**
     * Click handler bound from the layout. It forwards the adapter's current selection to
     * AddKidActivity under the extras HIVE_ADDED_KID_ID and ENROLL_TO_HIVE_ID.
     */
    public void addKid(View view){

        Intent intent = new Intent(this, AddKidActivity.class);

        intent.putExtra("HIVE_ADDED_KID_ID",hiveAddedKidAdapter.getSelectedKidId());
        intent.putExtra("ENROLL_TO_HIVE_ID",hiveAddedKidAdapter.getSelectedHiveId());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.kid.HiveAddedKidActivity");
        super.onResume();
        // On the first resume, the user read started in onCreate has normally not delivered yet,
        // so attaching is left to that read's callback. On later resumes, this re-attaches the
        // listener removed in onPause.
        if (loggedInUserDO != null) {
            checkForHiveInvitation();
        }
    }

    public void gotoHome(View v) {
        startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A non-null listener means loggedInUserDO was set when it was attached, so the same
        // phone-number path can be rebuilt to detach it.
        if (valueEventListener != null) {
            Helper.getInstance().getReference().child("hiveNewKid").child(loggedInUserDO.getPhoneNumber()).removeEventListener(valueEventListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (valueEventListener != null) {
            Helper.getInstance().getReference().child("hiveNewKid").child(loggedInUserDO.getPhoneNumber()).removeEventListener(valueEventListener);
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.kid.HiveAddedKidActivity");
        super.onStart();
    }
}
