/*
 * Lets the signed-in user view, like and comment on one photo of a group event, stored in the
 * Firebase Realtime Database. onCreate reads the group, event and photo ids from the intent and
 * closes the screen if any is missing. It then loads the user's profile from users/<uid>, and only
 * after that reads the photo record. likePhoto and commentOnPhoto need that profile, because they
 * copy its name, title and picture into each like or comment they write. Each writes its record
 * under likes/ or comments/ and then raises a counter on the photo node in a separate transaction.
 */
package com.obvono.android.user.group.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.CommentDO;
import com.obvono.android.dataobject.LikeDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

public class EventPhotoDetailActivity extends LilHiveParentActivity {

    private String groupId;
    private String eventId;
    private String photoId;
    private UserDO loggedInUserDO;
    /**
     * Set when a like lookup starts and cleared when that read returns or fails, so taps made
     * while the lookup is pending are ignored.
     */
    private boolean likeInProgress;

    RelativeLayout parentLayout;
    private EditText commentEditText;
    private RecyclerView commentRecycleView;

    /******************* ACTIVITY HOOKS *****************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports the onCreate time to Firebase Performance's app-start trace, keyed by this
        // class's fully qualified name, before super.onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.group.event.EventPhotoDetailActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_photo_detail);

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        // Must follow setContentView so parentLayout exists; parentLayout is also the anchor for
        // every snackbar shown by this class.
        initLilhive(parentLayout, this);

        commentEditText = (EditText) findViewById(R.id.commentEditText);
        commentRecycleView = (RecyclerView) findViewById(R.id.commentsRecycleView);

        Intent intent = getIntent();
        // Without extras there are no ids to build database paths from, so the activity closes at
        // once.
        if(intent.getExtras() == null){
            finish();
            return;
        }

        groupId = intent.getExtras().getString("GROUP_ID");
        eventId = intent.getExtras().getString("EVENT_ID");
        photoId = intent.getExtras().getString("PHOTO_ID");

        // All three ids form every database path used below, so each must be present.
        if(groupId == null || eventId == null || photoId == null){
            finish();
            return;
        }

        // The profile is read once rather than listened to; the photo read is nested in its
        // callback, so it starts only after the profile is known. This also assumes auth has a
        // current user.
        Helper.getInstance()
                .getReference()
                .child("users")
                .child(auth.getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // A user with no profile node cannot be shown as the author of a like or
                        // comment, so the screen closes.
                        if(dataSnapshot.exists()== false){
                            finish();
                            return;
                        }

                        // Until this assignment loggedInUserDO is null, and both likePhoto and
                        // commentOnPhoto answer with a wait message.
                        loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                        Helper.getInstance()
                                .getReference()
                                .child("groups")
                                .child(groupId)
                                .child("events")
                                .child(eventId)
                                .child("photos")
                                .child(photoId)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        // A missing photo node is ignored silently; an existing
                                        // one shows its photo id in a snackbar.
                                        if(dataSnapshot.exists()){
                                            PhotoDO photoDO = dataSnapshot.getValue(PhotoDO.class);
                                            Helper.showSnackBar(parentLayout, photoDO.getPhotoId());
                                        }

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // A failed or denied photo read closes the screen, as a
                                        // failed profile read does below.
                                        finish();
                                    }
                                });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        finish();
                    }
                });

    }

    @Override
    protected void onResume() {
        // Same app-start timing as in onCreate, here for the resume step.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.group.event.EventPhotoDetailActivity");
        super.onResume();
    }


    @Override
    protected void onStart() {
        // Same app-start timing, here for the start step.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.group.event.EventPhotoDetailActivity");
        super.onStart();
    }

    /******************* END OF ACTIVITY HOOKS *****************************/


    public void likePhoto(final View v){
        // The profile supplies the name, title and picture copied into the like record, so nothing
        // is written before it loads.
        if(loggedInUserDO == null){
            Helper.showSnackBar(parentLayout, "Please wait, loading your profile");
            return;
        }
        // A like tap during a pending lookup returns at once, so two lookups cannot both find no
        // like and both raise totalLikes.
        if(likeInProgress){
            return;
        }
        likeInProgress = true;

        // The record is built before the lookup so the callback can write it unchanged; it stores
        // a copy of the user's name, title and picture alongside the ids.
        final LikeDO likeDO = new LikeDO();
        likeDO.setCreatedDatetime(Helper.getCurrentDatetime());
        likeDO.setEventId(eventId);
        likeDO.setGroupId(groupId);
        likeDO.setPhotoId(photoId);
        likeDO.setUserId(auth.getCurrentUser().getUid());
        likeDO.setUserName(loggedInUserDO.getFirstName());
        likeDO.setTitle(loggedInUserDO.getTitle());
        likeDO.setUserProfilePic(loggedInUserDO.getProfilePic());

        // Each user has exactly one slot per photo at
        // likes/groupEventPhoto/<group>/<event>/<photo>/<uid>, so whether that key exists decides
        // if the user already liked it.
        Helper.getInstance()
                .getReference()
                .child("likes")
                .child("groupEventPhoto")
                .child(groupId)
                .child(eventId)
                .child(photoId)
                .child(auth.getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Cleared as soon as the read answers, before the writes below are sent.
                        likeInProgress = false;
                        if(dataSnapshot.exists()){
                            Helper.showSnackBar(parentLayout, "You have already liked this");
                        } else {
                            // Written under the user's uid rather than a pushed key, so a user has
                            // at most one like per photo.
                            Helper.getInstance()
                                    .getReference()
                                    .child("likes")
                                    .child("groupEventPhoto")
                                    .child(groupId)
                                    .child(eventId)
                                    .child(photoId)
                                    .child(auth.getCurrentUser().getUid())
                                    .setValue(likeDO);

                            // The counter lives on the photo node and is raised in its own
                            // transaction, so it is updated apart from the like record above.
                            Helper.getInstance()
                                    .getReference()
                                    .child("groups")
                                    .child(groupId)
                                    .child("events")
                                    .child(eventId)
                                    .child("photos")
                                    .child(photoId)
                                    .child("totalLikes")
                                    .runTransaction(new Transaction.Handler() {
                                        @Override
                                        public Transaction.Result doTransaction(MutableData mutableData) {
                                            // A missing counter reads as null and starts at 1;
                                            // otherwise it goes up by one, e.g. 4 becomes 5. The
                                            // transaction handler can run again if the stored
                                            // value changed meanwhile.
                                            Integer value = mutableData.getValue(Integer.class);
                                            if (value == null) {
                                                mutableData.setValue(1);
                                            } else {
                                                mutableData.setValue(value + 1);
                                            }
                                            return Transaction.success(mutableData);
                                        }

                                        @Override
                                        public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        likeInProgress = false;
                    }
                });

    }
    /**
     * Takes the tapped View, the signature Android needs for a layout onClick handler; v is not
     * used.
     */
    public void commentOnPhoto(final View v){
        String comment = commentEditText.getText().toString();
        // Only the exact empty string is rejected; text made only of spaces is accepted as a
        // comment.
        if("".equals(comment)){
            Helper.showSnackBar(parentLayout, "Please enter a valid comment");
        } else {

            // The empty-text check comes first, so an empty comment shows that message even while
            // the profile is still loading.
            if(loggedInUserDO == null){
                Helper.showSnackBar(parentLayout, "Please wait, loading your profile");
                return;
            }
            final CommentDO commentDO = new CommentDO();

            commentDO.setEventId(eventId);
            commentDO.setTitle(loggedInUserDO.getTitle());
            commentDO.setCreatedDatetime(Helper.getCurrentDatetime());
            commentDO.setCommentText(comment);
            commentDO.setPhotoId(photoId);
            commentDO.setGroupId(groupId);
            commentDO.setUserId(auth.getCurrentUser().getUid());
            commentDO.setUserName(loggedInUserDO.getFirstName());
            commentDO.setUserProfilePic(loggedInUserDO.getProfilePic());

            // push() creates a new, time-ordered key for each comment, so unlike likes a user can
            // add many comments to the same photo.
            Helper.getInstance()
                    .getReference()
                    .child("comments")
                    .child("groupEventPhoto")
                    .child(groupId)
                    .child(eventId)
                    .child(photoId)
                    .push()
                    .setValue(commentDO);

            // Raised once per comment sent, starting from 1 when the counter is absent, e.g. a
            // photo with no totalComments gets 1 after its first comment.
            Helper.getInstance()
                    .getReference()
                    .child("groups")
                    .child(groupId)
                    .child("events")
                    .child(eventId)
                    .child("photos")
                    .child(photoId)
                    .child("totalComments")
                    .runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            Integer value = mutableData.getValue(Integer.class);
                            if (value == null) {
                                mutableData.setValue(1);
                            } else {
                                mutableData.setValue(value + 1);
                            }
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                        }
                    });
        }
    }

    public void allLikes(final View v){
    }
}
