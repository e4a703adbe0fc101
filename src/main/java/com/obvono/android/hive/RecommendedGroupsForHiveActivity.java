/*
 * Shows, after a hive has been added to a child's profile, the child's and hive's pictures and a
 * grid of groups stored under that hive. onCreate reads KID_ID and PLACE_ID from the launching
 * intent, reads the user record and then the hive record once each, and builds a live listener on
 * the hive's groups node. That listener is attached in onResume and detached in onPause and
 * onDestroy, so the grid updates only while the screen is in the foreground. Buttons lead to
 * adding another hive, creating a group in this hive, or going to the home screen.
 */
package com.obvono.android.hive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.hive.adapter.RecommendedGroupAdapter;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.CreateGroupActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;

public class RecommendedGroupsForHiveActivity extends LilHiveParentActivity {

    RelativeLayout parentLayout;
    private PolygonImageView kidImage,hiveImage;
    private GridView gridView;
    private RecommendedGroupAdapter groupsAdapter;
    /**
     * Starts empty so the adapter has a list before data arrives; the listener replaces this field
     * with a new list on each update, and item clicks read from whichever list is current.
     */
    private ArrayList<GroupDO> recommendedGroups =new ArrayList<>();
    /**
     * Points at hives/<placeId>/groups; it stays null when onCreate returns early, which is why
     * the lifecycle methods test it before use.
     */
    private DatabaseReference connectionRef;
    private String kidId;
    private UserDO kidDO;
    private TextView hiveAddedMEssage;
    private HiveDO hiveDO;
    private String placeId;
    /**
     * Created once in onCreate and kept, so the same instance can be removed in onPause and
     * onDestroy.
     */
    private ValueEventListener valueEventListener;
    private LinearLayout recommendedGroupsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's onCreate time for Firebase Performance app start tracing;
        // onStart and onResume do the same for their own callbacks.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.hive.RecommendedGroupsForHiveActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_groups_for_hive);

        kidImage = findViewById(R.id.kid_profile_pic);
        hiveImage = findViewById(R.id.added_hive_pic);
        hiveAddedMEssage = findViewById(R.id.hive_added_message);
        recommendedGroupsLayout=findViewById(R.id.recommended_groups_layout);

        parentLayout = findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);
        getSupportActionBar().setTitle("");

        setFullScreenLayout();

        Intent intent = getIntent();

        // Without extras, a KID_ID or a PLACE_ID the user is sent to the home screen. PLACE_ID is
        // read only when KID_ID is present.
        if(intent.getExtras() == null)
        {
            Intent mainIntent = new Intent(getApplicationContext(), UserHomeNavigationActivity.class);
            startActivity(mainIntent);
            return;
        }
        else {
            kidId = intent.getExtras().getString("KID_ID");

            if (kidId == null || intent.getExtras().getString("PLACE_ID") == null) {
                Intent mainIntent = new Intent(getApplicationContext(), UserHomeNavigationActivity.class);
                startActivity(mainIntent);
                return;
            }
            else
            {
                placeId = intent.getExtras().getString("PLACE_ID");
            }
        }

        // Built only once both ids are known; the listener is attached later, in onResume, not
        // here.
        connectionRef = Helper.getInstance().getReference().child("hives").child(placeId).child("groups");

        gridView = findViewById(R.id.gridview);

        // The hive read is nested inside this callback, so the hive picture loads only after the
        // user record exists; a missing user record or a cancelled read opens the home screen and
        // the hive is never read.
        Helper.getInstance().getReference().child("users").child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.getValue()==null)
                {
                    Intent mainIntent = new Intent(getApplicationContext(), UserHomeNavigationActivity.class);
                    startActivity(mainIntent);
                }
                else
                {
                    kidDO =dataSnapshot.getValue(UserDO.class);
                    // The newline splits the message into two lines, a fixed first line and a
                    // second naming the child by first name.
                    hiveAddedMEssage.setText("Successfully added hive\n"+ "to " +kidDO.getFirstName()+"'s profile.");
                    // Glide shows a thumbnail at half the view's size before the full
                    // center-cropped image; DiskCacheStrategy.ALL keeps both the source and the
                    // transformed image on disk.
                    GlideApp.with(RecommendedGroupsForHiveActivity.this)
                            .load(kidDO.getProfilePic())
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(kidImage);
                    Helper.getInstance().getReference().child("hives").child(placeId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() == null) {
                                Intent mainIntent = new Intent(getApplicationContext(), UserHomeNavigationActivity.class);
                                startActivity(mainIntent);
                            } else {
                                hiveDO = dataSnapshot.getValue(HiveDO.class);
                                GlideApp.with(RecommendedGroupsForHiveActivity.this)
                                        .load(hiveDO.getProfilePic())
                                        .centerCrop()
                                        .thumbnail(0.5f)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(hiveImage);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Intent mainIntent = new Intent(getApplicationContext(), UserHomeNavigationActivity.class);
                            startActivity(mainIntent);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Intent mainIntent = new Intent(getApplicationContext(), UserHomeNavigationActivity.class);
                startActivity(mainIntent);
            }
        });

        // The adapter gets the initial empty list here; later updates reach it through setData.
        groupsAdapter =new RecommendedGroupAdapter(this,recommendedGroups);
        gridView.setAdapter(groupsAdapter);
        valueEventListener =new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // When the groups node is absent, nothing changes: the old list stays and the
                // layout's visibility is left as it was.
                if(dataSnapshot.exists())
                {
                    recommendedGroupsLayout.setVisibility(View.VISIBLE);
                    // A fresh list per event replaces the whole set, so a node with three children
                    // yields exactly three entries rather than three more.
                    recommendedGroups = new ArrayList<>();
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        GroupDO groupDO = dsp.getValue(GroupDO.class);

                        recommendedGroups.add(groupDO);
                    }

                    groupsAdapter.setData(recommendedGroups);
                    groupsAdapter.notifyDataSetChanged();
                }

            }

            // Read failures are ignored, leaving the grid as it was.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same list last given to the adapter, since the listener
                // assigns this field and passes it to setData together.
                GroupDO selectedGroupDO =recommendedGroups.get(position);
                Helper.showSnackBar(parentLayout,"selected group is:" +selectedGroupDO.getName());
            }
        });

    }

    /**
     * Only KID_ID is passed on; AddKidToHiveActivity receives the child but no place id.
     */
    public  void addMoreHive(View view)
    {
        Intent intent =new Intent(getApplicationContext(),AddKidToHiveActivity.class);
        intent.putExtra("KID_ID",kidId);
        startActivity(intent);
    }

    /**
     * Only PLACE_ID is passed on; CreateGroupActivity receives the place id but not the child id.
     */
    public void createGroup(View view)
    {
        Intent intent =new Intent(getApplicationContext(),CreateGroupActivity.class);
        intent.putExtra("PLACE_ID",placeId);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.hive.RecommendedGroupsForHiveActivity");
        super.onResume();
        // Because the listener is removed in onPause and added again here, Firebase delivers the
        // node's current value anew each time the screen returns to the foreground.
        if (connectionRef != null) connectionRef.addValueEventListener(valueEventListener);

    }
    @Override
    public void onPause() {
        super.onPause();
        if (connectionRef != null) connectionRef.removeEventListener(valueEventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing again here also covers destruction; the null test matters when onCreate
        // returned before connectionRef was set.
        if (connectionRef != null) connectionRef.removeEventListener(valueEventListener);

    }

    public void skip( View view)
    {
        Intent intent =new Intent(getApplicationContext(), UserHomeNavigationActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.hive.RecommendedGroupsForHiveActivity");
        super.onStart();
    }
}
