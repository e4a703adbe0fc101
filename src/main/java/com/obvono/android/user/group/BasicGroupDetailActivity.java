/*
 * Shows a group's name and picture to a signed-in user who has not joined it, or forwards an
 * already-joined user to the full group screen. onCreate reads GROUP_ID from the intent and reads
 * the user's entry under groupUsers/<groupId>/<uid> once. A value of "1" opens
 * GroupDetailTabsActivity, while any other value or no entry calls loadGroup. loadGroup fetches
 * the group record into groupDO and only then calls populateView, which relies on groupDO being
 * set. Database errors appear as snack bars rather than closing the screen.
 */
package com.obvono.android.user.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

public class BasicGroupDetailActivity extends LilHiveParentActivity {

    private String groupId;
    /**
     * Set by loadGroup just before populateView reads it.
     */
    private GroupDO groupDO;

    RelativeLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.group.BasicGroupDetailActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_group_detail);

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);

        Intent intent = getIntent();
        // With no extras, a snack bar reports an invalid group; a null or empty GROUP_ID leaves
        // the screen blank with no message.
        if(intent.getExtras() != null) {
            groupId = intent.getExtras().getString("GROUP_ID");

            if(groupId != null && !"".equals(groupId)) {
                // Needs a signed-in user, since getUid() is called on the current user without a
                // check.
                Helper.getInstance().getReference().child("groupUsers").child(groupId).child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()) {
                            String joinStatus = dataSnapshot.getValue(String.class);

                            // Only the exact string "1" counts as joined; e.g. "0", any other
                            // value, or a missing entry falls through to the group preview.
                            if("1".equals(joinStatus)) {
                                // join already done
                                startActivity(new Intent(getApplicationContext(), GroupDetailTabsActivity.class).putExtra("GROUP_ID", groupId));
                            } else {
                                loadGroup();
                            }
                        } else {
                            loadGroup();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Helper.showSnackBar(parentLayout, databaseError.getMessage());
                    }
                });
            }
        } else {
            Helper.showSnackBar(parentLayout, "Invalid group");
        }
    }

    private void loadGroup() {
        Helper.getInstance().getReference().child("groups").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing group record leaves the name and image unset.
                if(dataSnapshot.exists()) {
                    groupDO = dataSnapshot.getValue(GroupDO.class);
                    populateView();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Helper.showSnackBar(parentLayout, databaseError.getMessage());
            }
        });
    }

    private void populateView() {
        TextView groupNameTextView = (TextView) findViewById(R.id.groupNameTextView);
        groupNameTextView.setText(groupDO.getName());

        ImageView groupImage = (ImageView) findViewById(R.id.groupImage);
        // Glide loads the picture center-cropped, first shows a half-size thumbnail, and caches
        // both the source and the transformed image on disk.
        GlideApp.with(BasicGroupDetailActivity.this).load(groupDO.getProfilePic()).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(groupImage);

    }

    public void joinGroup(View view) {
        Helper.showSnackBar(parentLayout, "Join Group");
    }

    /**
     * Opens the home screen without finishing this activity.
     */
    public void skipToHome(View view) {
        startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
    }



    @Override
    protected void onResume() {
        // Records resume and start times with Firebase Performance under this class name, matching
        // the onCreate call.
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.group.BasicGroupDetailActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.group.BasicGroupDetailActivity");
        super.onStart();
    }

}
