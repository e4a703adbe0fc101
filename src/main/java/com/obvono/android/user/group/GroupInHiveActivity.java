/*
 * Routes onward for a kid at a place. It reads KID_ID and PLACE_ID from the intent. If either is
 * missing, skip opens UserHomeNavigationActivity when there is no kid id, or KidInHiveActivity
 * with the kid id otherwise. With both ids present, it reads placeGroups/<placeId> once and adds
 * each child as a GroupDO to groups. An absent node, an empty result or a cancelled read also
 * calls skip. skip starts the next screen without finishing this one.
 */
package com.obvono.android.user.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.kid.KidInHiveActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupInHiveActivity extends LilHiveParentActivity {

    RelativeLayout parentLayout;
    private String kidId;
    private String placeId;
    List<GroupDO> groups = new ArrayList<>();
    private RecyclerView groupsRecycleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_in_hive);

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, GroupInHiveActivity.this);

        groupsRecycleView = (RecyclerView) findViewById(R.id.groupsRecycleView);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            kidId = intent.getExtras().getString("KID_ID");

            if (kidId == null) {
                skip(null);

            } else {
                placeId = intent.getExtras().getString("PLACE_ID");
                // An empty PLACE_ID counts as missing, while KID_ID is only checked for null
                // above.
                if (placeId == null || "".equals(placeId)) {
                    skip(null);
                } else {
                    populateGroups();
                }
            }
        } else {
            skip(null);
        }
    }


    /**
     * Takes a View so it can act as a click handler; calls from code pass null. An empty kid id is
     * routed the same way as a missing one.
     */
    public void skip(View view) {
        if (kidId == null || "".equals(kidId)) {
            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));

        } else {

            Intent intent = new Intent(getApplicationContext(), KidInHiveActivity.class);
            intent.putExtra("KID_ID", kidId);
            startActivity(intent);
        }
    }

    private void populateGroups() {
        Helper.getInstance().getReference().child("placeGroups").child(placeId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // One GroupDO is added per child, in the order the snapshot returns them.
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        GroupDO groupDO = dsp.getValue(GroupDO.class);
                        groups.add(groupDO);
                    }
                    if (groups.size() == 0) {
                        skip(null);
                    }
                } else {
                    skip(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                skip(null);
            }
        });
    }

    /**
     * Opens GroupDetailActivity with the id under the key GROUP_ID.
     */
    private void groupDetail(String groupId) {
        Intent intent = new Intent(getApplicationContext(), GroupDetailActivity.class);
        intent.putExtra("GROUP_ID", groupId);
        startActivity(intent);
    }
}
