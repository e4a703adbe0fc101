/*
 * Shows one post's message, like count and comment count, and lets the signed-in user like it.
 * onCreate reads the user's record once. Only if that record exists does it read the node named by
 * the POST_NODE extra and fill the three text views through populateView. A missing extra or key
 * leads to the home screen, a missing user record to phone sign-in, and a cancelled user read to
 * AfterLoginActivity. likePost needs loggedInUserDO and postNode from those reads, and it writes a
 * like under likes/feed/<uid>/<postNode> only when that spot is empty.
 */
package com.obvono.android.shared_gallrey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.dataobject.LikeDO;
import com.obvono.android.dataobject.PostDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.SignInWithPhoneNumberActivity;

public class PostDetailActivity extends LilHiveParentActivity {
    RelativeLayout parentLayout;
    PostDO postDO;
    private UserDO loggedInUserDO;
    /**
     * Database path of the post, taken from the POST_NODE extra. It also serves as the like's post
     * id and as the key of the like record.
     */
    private String postNode;
    private TextView postMessageTextView, totalLikesTextView, totalCommentsTextView;
    private String commentEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle method records its time for Firebase Performance start-up tracing before
        // calling super.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.shared_gallrey.PostDetailActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        parentLayout = findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);

        postMessageTextView = findViewById(R.id.postMessageTextView);
        totalLikesTextView = findViewById(R.id.totalLikesTextView);
        totalCommentsTextView = findViewById(R.id.totalCommentsTextView);

        // The user record is read before the post so that loggedInUserDO is set before the post is
        // shown; likePost reads it, so a tap before this read has succeeded is ignored. A signed-in
        // user is assumed here.
        Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Without a user record the post is never loaded, and the user is sent to phone
                // sign-in.
                if (dataSnapshot.exists()) {
                    loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                    Intent intent = getIntent();
                    // With no extras, or no POST_NODE among them, there is no post to show, so the
                    // home screen is opened instead.
                    if (intent.getExtras() == null) {
                        startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));

                    } else {
                        postNode = intent.getExtras().getString("POST_NODE");
                        if (postNode == null) {
                            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                        } else {
                            // This is a single read, so the counts shown do not follow later
                            // changes to the post, including a like made on this screen.
                            Helper.getInstance().getReference().child(postNode).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        postDO = dataSnapshot.getValue(PostDO.class);
                                        populateView();
                                    } else {
                                        // The activity stays open with empty text views, and only
                                        // a snackbar reports the missing post.
                                        Helper.showSnackBar(parentLayout, "This post does not exist");
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Helper.showSnackBar(parentLayout, "Error while getting post");
                                }
                            });
                        }
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed or denied user read opens AfterLoginActivity rather than showing an
                // error.
                startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));
            }
        });
    }

    private void populateView() {
        postMessageTextView.setText(postDO.getMessage());
        // Concatenating with an empty string turns the count into text, so 12 is shown as "12" and
        // is never taken by setText as a string resource id.
        totalLikesTextView.setText("" + postDO.getTotalLikes());
        totalCommentsTextView.setText("" + postDO.getTotalComments());
    }

    public void likePost(View view) {
        // Both values are null until the reads in onCreate succeed, so a tap before then does
        // nothing.
        if (loggedInUserDO == null || postNode == null) {
            return;
        }
        // The liker's picture, title and first name are copied into the like, so the record keeps
        // the values they had at the moment of liking.
        final LikeDO likeDO = new LikeDO();
        likeDO.setPostId(postNode);
        likeDO.setCreatedDatetime(Helper.getCurrentDatetime());
        likeDO.setUserId(auth.getCurrentUser().getUid());
        likeDO.setUserProfilePic(loggedInUserDO.getProfilePic());
        likeDO.setTitle(loggedInUserDO.getTitle());
        likeDO.setUserName(loggedInUserDO.getFirstName());

        // This allows at most one like per user and post. The record's key is the post path, so a
        // read at this spot tells whether this user has already liked it.
        Helper.getInstance().getReference().child("likes").child("feed").child(auth.getCurrentUser().getUid()).child(postNode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Helper.showSnackBar(parentLayout, "You have already liked this post");
                } else {
                    // The LikeDO is written at the path just checked, so later taps get the
                    // already-liked message.
                    Helper.getInstance().getReference().child("likes").child("feed").child(auth.getCurrentUser().getUid()).child(postNode).setValue(likeDO);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Helper.showSnackBar(parentLayout, "Error while liking. Please try later!");
            }
        });
    }

    public void postComment(View view) {

    }

    public void allWhoLiked(View view) {

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.shared_gallrey.PostDetailActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.shared_gallrey.PostDetailActivity");
        super.onStart();
    }
}
