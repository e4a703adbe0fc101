/*
 * Lists the likes stored at the database path passed in the launching intent's "LIKE_NODE" extra.
 * onCreate binds the views and reads that extra, and only a non-empty path leads to populateView.
 * populateView reads the node once and hands the LikeDO list to the shared likes/comments adapter.
 * Read errors appear as a toast with the database's own message.
 */
package com.obvono.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.dataobject.LikeDO;
import com.obvono.android.user.adapter.LikesAndCommentsAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.List;

public class LikesActivity extends LilHiveParentActivity {


    RelativeLayout parentLayout;
    private Button likeButton, unlikeButton;
    private RecyclerView likesRecycleView;
    private List<LikeDO> likes;
    private String likeNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate so the timestamp comes before the base class's setup.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.LikesActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        // Takes parentLayout, so it must follow setContentView and the parent_layout lookup.
        initLilhive(parentLayout, this);
        likeButton = (Button) findViewById(R.id.likeBtn);
        unlikeButton = (Button) findViewById(R.id.unlikeBtn);
        likesRecycleView = (RecyclerView) findViewById(R.id.likesRecycleView);
        Intent intent = getIntent();
        // Without extras, or with a null or empty LIKE_NODE, no read is made and the list stays
        // empty.
        if (intent.getExtras() != null) {
            likeNode = intent.getExtras().getString("LIKE_NODE");
            if (likeNode != null && !"".equals(likeNode)) {
                populateView();
            }
        }
    }

    private void populateView() {
        // One-time read: likes added or removed later are not reflected until the activity is
        // created again.
        Helper.getInstance().getReference().child(likeNode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node leaves the RecyclerView without an adapter, so the screen shows
                // no rows and no message.
                if (dataSnapshot.exists()) {
                    likes = new ArrayList<>();
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        // Each child snapshot maps to a LikeDO, in getChildren() order.
                        LikeDO likeDO = dsp.getValue(LikeDO.class);
                        likes.add(likeDO);
                    }
                    likesRecycleView.setLayoutManager(new LinearLayoutManager(LikesActivity.this));
                    // The likes list goes in the slot where CommentsActivity passes null, and the
                    // comments slot gets null instead. The last argument is "likes" rather than
                    // "comments".
                    likesRecycleView.setAdapter(new LikesAndCommentsAdapter(LikesActivity.this, likes, null, true, "likes"));
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Shows the DatabaseError's message text directly to the user for a short time.
                Toast.makeText(LikesActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.LikesActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.LikesActivity");
        super.onStart();
    }
}
