/*
 * Lists the comments stored at the database path passed in the launching intent's "COMMENT_NODE"
 * extra. onCreate binds the views and reads that extra, and only a non-empty path leads to
 * populateView. populateView reads the node once and fills the RecyclerView in the callback.
 * postComment checks the text box only for blank input.
 */
package com.obvono.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.dataobject.CommentDO;
import com.obvono.android.user.adapter.LikesAndCommentsAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.List;

public class CommentsActivity extends LilHiveParentActivity {


    RelativeLayout parentLayout;
    EditText commentEditText;
    private String commentNode;
    private List<CommentDO> comments;
    private RecyclerView commentsRecycleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start-trace timestamp is recorded before super.onCreate, so it comes before the base
        // class's own setup work.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.CommentsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        // Needs parentLayout, so it runs only after setContentView and the parent_layout lookup.
        initLilhive(parentLayout, this);
        commentEditText = (EditText) findViewById(R.id.commentEditText);
        commentsRecycleView = (RecyclerView) findViewById(R.id.commentsRecycleView);
        Intent intent = getIntent();
        // getExtras() is null when the activity is started without extras. Without a node path
        // nothing is queried, and the list stays empty.
        if (intent.getExtras() != null) {
            commentNode = intent.getExtras().getString("COMMENT_NODE");
            if (commentNode != null && !"".equals(commentNode)) {
                populateView();
            }
        }
    }

    public void postComment(View view) {
        // Trimming means text made only of spaces counts as empty and gets the snackbar.
        String comment = commentEditText.getText().toString().trim();
        if ("".equals(comment)) {
            Helper.showSnackBar(parentLayout, "Please enter a valid comment");
        }
    }

    private void populateView() {
        // A single-value listener reads the node once. Later changes to the comments are not
        // pushed to this screen.
        Helper.getInstance().getReference().child(commentNode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node does not exist, no adapter is set and the list stays blank, with
                // no message.
                if (dataSnapshot.exists()) {
                    comments = new ArrayList<>();
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        // Each child becomes one CommentDO, in the order getChildren() returns
                        // them.
                        CommentDO commentDO = dsp.getValue(CommentDO.class);
                        comments.add(commentDO);
                    }
                    // The layout manager and adapter are attached only here, after the data has
                    // arrived, so the list has no adapter until then.
                    commentsRecycleView.setLayoutManager(new LinearLayoutManager(CommentsActivity.this));
                    commentsRecycleView.setAdapter(new LikesAndCommentsAdapter(CommentsActivity.this, null, comments, true, "comments"));
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled or denied read shows a snackbar on the same parent layout used by
                // initLilhive.
                Helper.showSnackBar(parentLayout, "Unable to load comments");
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.CommentsActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.CommentsActivity");
        super.onStart();
    }
}
