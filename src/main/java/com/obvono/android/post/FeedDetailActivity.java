/*
 * Shows one feed post in full: a header, a body chosen by the post's type, a photo grid, a strip
 * of likes, a comments list, a comment box and a like toggle. onCreate binds the views and reads
 * the post and the user from the Intent. When GET_POST_FROM_DB is set, it first reads the user
 * from the Realtime Database and the post from that user's Firestore feed, then renders.
 * createPostUI hides every optional layout, reveals the one for the post's type and lays out the
 * photos, while showLikes and showAllWhoCommented query the post's Firestore likes and comments
 * and fill their adapters when the results arrive. postDO and loggedInUser are shared state that
 * the click handlers read at tap time, so both must be set before createPostUI runs.
 */
package com.obvono.android.post;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.obvono.android.R;
import com.obvono.android.dataobject.CommentDO;
import com.obvono.android.dataobject.LikeDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.PostDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.AddKidActivity;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.kid.SlideshowDialogFragment;
import com.obvono.android.user.UserProfileActivity;
import com.obvono.android.user.adapter.HorizontalLikesAdapter;
import com.obvono.android.user.adapter.LikesAndCommentsAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.SquaredFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * initLilhive, displayUserMiniProfile and the cancelable progress-dialog methods called below are
 * inherited through LilHiveParentActivity.
 */
public class FeedDetailActivity extends LilHiveParentActivity {

    RelativeLayout back_button;
    TextView title;
    TextView subTitle;
    TextView actionDone;
    TextView delete_btn;

    /**
     * Created empty by showLikes and filled when the likes query returns. The "all likes" link
     * hands this same list to the dialog, so the dialog shows whatever has arrived by the time of
     * the tap.
     */
    List<LikeDO> usersWhoLiked;
    /**
     * Backing list for likesAndCommentsAdapter. showAllWhoCommented replaces it and its query
     * callback fills it, and postComment hands it back to the adapter before appending a new
     * comment.
     */
    List<CommentDO> usersWhoCommented;

    /**
     * Used only by my_kid_joined_hive posts, which load the activity-type photo into it or hide it
     * when there is none.
     */
    PolygonImageView feed_hive_type_pic;
    /**
     * Comes from the SELECTED_POST extra, or is replaced by the Firestore document when
     * GET_POST_FROM_DB is set. Every click handler reads this field when it fires, not a value
     * captured when the listener was made.
     */
    private PostDO postDO;
    /**
     * Comes from the LOGGED_IN_USER extra, or is replaced by the Realtime Database snapshot on the
     * database path. It supplies the picture, name and title sent with likes and comments, and the
     * coordinates for the joined-hive distance.
     */
    private UserDO loggedInUser;
    /**
     * Used only on the database path, as the document id inside the current user's Firestore feed
     * collection.
     */
    private String postId;
    /**
     * False when the Intent carries no GET_POST_FROM_DB extra, which selects rendering straight
     * from the Intent's post.
     */
    private boolean getPostFromDB;

    PolygonImageView kidProfilePic;
    TextView postedByTitle;
    TextView kid_name;

    RelativeLayout parentLayout;
    ImageButton postOptions;

    TextView message;
    ImageView postPhoto;

    ImageButton feedLikeBtn;
    TextView totalLikes;

    ImageButton feedCommentBtn;
    TextView totalComments;

    TextView postedTime;
    LinearLayout userInfoLayout;

    SquaredFrameLayout squaredFrameLayout;

    LinearLayout likesLayout;
    /**
     * Horizontal strip adapter, rebuilt by each call to showLikes and filled when the likes query
     * returns.
     */
    HorizontalLikesAdapter likesAdapter;
    /**
     * Comments adapter for the on-screen list. The likes dialog builds its own adapter, so this
     * one always holds comments.
     */
    LikesAndCommentsAdapter likesAndCommentsAdapter;
    /**
     * Shown only when the comments query succeeds with zero documents; postComment hides it again
     * once a comment is added locally.
     */
    TextView noCommentsInfo;
    TextView allLikes;
    private CardView like_comment_layout;
    NestedScrollView nestedScrollView;

    //ADD KID LAYOUT
    LinearLayout addKidLayout;
    ImageButton addKidBtn;
    ImageButton inviteSpouseBtn;
    ImageButton inviteFriendsBtn;

    //KID ADDED LAYOUT
    LinearLayout kidAddedLayout;
    TextView kidAddedMessage;
    PolygonImageView kidParentPic;
    PolygonImageView kidaddedPic;
    TextView parentName;
    TextView kidName;

    //TITLE UPDATED LAYOUT
    LinearLayout titleUpdatedLayout;
    TextView titleUpdatedMessage;

    //NEARBY CLASSMATE FOUND LAYOUT
    LinearLayout classmateFoundLayout;
    TextView classmateFoundMessage;
    PolygonImageView classmatePic;

    //KID JOINED HIVE LAYOUT
    LinearLayout kidJoinedHiveLayout;
    TextView hiveDistance;
    ImageView hiveProfilePic;
    TextView hiveName;

    //HIVE RELOCATED LAYOUT
    LinearLayout relocatedLayout;
    TextView relocatedMessage;
    TextView distanceFromYourPlace;
    ImageView relocateLocationSnapshot;

    //CHECK IN LAYOUT
    LinearLayout checkinLayout;
    TextView checkinMessage;
    TextView checkinDistance;
    ImageView checkin_image;

    //YOU MIGHT KNOW  LAYOUT
    LinearLayout youMayKnowLayout;
    TextView youMayKnowMessage;
    ImageView youMayKnowLocationSnapshot;
    Button viewProfilebutton;

    //HIVE GROUP CREATED LAYOUT
    LinearLayout groupCreatedLayout;
    TextView groupCreatedMessage;
    PolygonImageView groupHivePic;
    PolygonImageView createdGroupPic;
    TextView groupHiveName;
    TextView createdGroupName;
    Button joinGroupButton;

    //RECOMMENDED FRIENDS LAYOUT
    LinearLayout recommendedFriendsLayout;
    TextView recommendedFriendsMessage;

    LinearLayout rf1Layout;
    PolygonImageView rf1Pic;
    TextView rf1Name;
    Button inviteRf1;

    LinearLayout rf2Layout;
    PolygonImageView rf2Pic;
    TextView rf2Name;
    Button inviteRf2;

    LinearLayout rf3Layout;
    PolygonImageView rf3Pic;
    TextView rf3Name;
    Button inviteRf3;

    /**
     * Grids for two, three, four and five-or-more photos. createPostUI reveals at most one of
     * them, or postPhoto for a single photo.
     */
    SquaredFrameLayout twoPhotosLayout;
    ImageView twoPhoto1;
    ImageView twoPhoto2;

    SquaredFrameLayout threePhotosLayout;
    ImageView threePhoto1;
    ImageView threePhoto2;
    ImageView threePhoto3;

    SquaredFrameLayout fourPhotosLayout;
    ImageView fourPhoto1;
    ImageView fourPhoto2;
    ImageView fourPhoto3;
    ImageView fourPhoto4;

    LinearLayout fivePhotosLayout;
    ImageView fivePhoto1;
    ImageView fivePhoto2;
    ImageView fivePhoto3;
    ImageView fivePhoto4;
    ImageView fivePhoto5;
    /**
     * Holds the "+N" count of photos past the fifth; its parent layout shows only when there are
     * more than five.
     */
    TextView morePhotosNumber;
    RelativeLayout morePhotosNumberLayout;

    EditText commentEditText;
    LinearLayout commentLayout;
    Button postCommentButton;

    /**
     * Photo list handed to the slideshow. createPostUI points it at the list it builds, and
     * shoePhotoSlideShow empties that same list and refills it with copies.
     */
    List<PhotoDO> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's name with the Firebase Performance app-start trace before
        // super.onCreate runs; onStart and onResume do the same for their steps.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.post.FeedDetailActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);

        //HIDE THE PARENT LAYOUT TILL THE DATA IS SHOWN ON THE SCREEN
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        // initLilhive receives the root layout before it is hidden, so the inherited setup applies
        // to the layout that createPostUI later reveals.
        initLilhive(parentLayout, FeedDetailActivity.this);
        // INVISIBLE keeps the layout measured but unseen, so no half-filled screen flashes while
        // the post is still loading from the database.
        parentLayout.setVisibility(View.INVISIBLE);

        //CUSTOM ACTION BAR
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);

        title = (TextView) findViewById(R.id.myActionBarTitle);
        subTitle = (TextView) findViewById(R.id.myActionBarSubTitle);
        // Only the title and the back control stay visible in the custom bar; subtitle, delete and
        // done are hidden for this screen.
        subTitle.setVisibility(View.GONE);
        delete_btn = (TextView) findViewById(R.id.delete_btn);
        delete_btn.setVisibility(View.GONE);
        actionDone = (TextView) findViewById(R.id.action_done);
        actionDone.setVisibility(View.GONE);

        back_button = (RelativeLayout) findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this screen without returning a result.
                finish();
            }
        });

        //GET THE USER OBJECT AND POST OBJECT FROM THE INTENT
        postDO = (PostDO) getIntent().getSerializableExtra("SELECTED_POST");
        loggedInUser = (UserDO) getIntent().getSerializableExtra("LOGGED_IN_USER");
        getPostFromDB = getIntent().getBooleanExtra("GET_POST_FROM_DB", false);
        postId = getIntent().getStringExtra("POST_ID");

        feed_hive_type_pic = (PolygonImageView) findViewById(R.id.feed_hive_type_pic);
        kidProfilePic = (PolygonImageView) findViewById(R.id.feed_kid_profile_pic);
        kid_name = (TextView) findViewById(R.id.feed_kid_name);
        postedByTitle = (TextView) findViewById(R.id.feed_posted_by);
        postOptions = (ImageButton) findViewById(R.id.feed__btn_options);
        message = (TextView) findViewById(R.id.feed_post_message);
        postPhoto = (ImageView) findViewById(R.id.feed_photo);
        totalLikes = (TextView) findViewById(R.id.feed_like_count);
        totalComments = (TextView) findViewById(R.id.feed_comments_count);
        postedTime = (TextView) findViewById(R.id.timeAgo);
        userInfoLayout = (LinearLayout) findViewById(R.id.user_info_layout);
        squaredFrameLayout = (SquaredFrameLayout) findViewById(R.id.vImageRoot);

        likesLayout = (LinearLayout) findViewById(R.id.likesLayout);

        noCommentsInfo = (TextView) findViewById(R.id.no_comments_info);

        like_comment_layout = (CardView) findViewById(R.id.like_comment_layout);

        feedLikeBtn = (ImageButton) findViewById(R.id.event_btn_like);

        nestedScrollView = (NestedScrollView) findViewById(R.id.feed_detail_scroll_view);

        allLikes = (TextView) findViewById(R.id.all_likes);
        // The link opens the likes dialog with whatever usersWhoLiked holds at tap time.
        allLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllWhoLiked(usersWhoLiked);
            }
        });

        //ADD KID LAYOUT
        addKidLayout = (LinearLayout) findViewById(R.id.add_kid_layout);
        addKidBtn = (ImageButton) findViewById(R.id.addKidBtn);
        inviteSpouseBtn = (ImageButton) findViewById(R.id.inviteSpouseBtn);
        inviteFriendsBtn = (ImageButton) findViewById(R.id.inviteFriendsBtn);


        //KID ADDED LAYOUT
        kidAddedLayout = (LinearLayout) findViewById(R.id.kid_added_layout);
        kidAddedMessage = (TextView) findViewById(R.id.kid_added_message);
        kidParentPic = (PolygonImageView) findViewById(R.id.parent_profile_pic);
        kidaddedPic = (PolygonImageView) findViewById(R.id.kid_pic);
        parentName = (TextView) findViewById(R.id.parent_name);
        kidName = (TextView) findViewById(R.id.kid_name);

        //TITLE UPDATED LAYOUT
        titleUpdatedLayout = (LinearLayout) findViewById(R.id.title_updated_layout);
        titleUpdatedMessage = (TextView) findViewById(R.id.title_updated_message);

        //NEARBY CLASSMATE FOUND LAYOUT
        classmateFoundLayout = (LinearLayout) findViewById(R.id.classmate_found_layout);
        classmateFoundMessage = (TextView) findViewById(R.id.classmate_found_message);
        classmatePic = (PolygonImageView) findViewById(R.id.classmate_profile_pic);

        //KID JOINED HIVE LAYOUT
        kidJoinedHiveLayout = (LinearLayout) findViewById(R.id.kid_joined_hive_layout);
        hiveDistance = (TextView) findViewById(R.id.hive_distance);
        hiveProfilePic = (ImageView) findViewById(R.id.hive_profile_pic);
        hiveName = (TextView) findViewById(R.id.joined_hive_name);

        //HIVE RELOCATED LAYOUT
        relocatedLayout = (LinearLayout) findViewById(R.id.relocated_layout);
        relocatedMessage = (TextView) findViewById(R.id.relocated_message);
        distanceFromYourPlace = (TextView) findViewById(R.id.distance_from_your_place);
        relocateLocationSnapshot = (ImageView) findViewById(R.id.relocate_location_snapshot);

        //CHECK IN LAYOUT
        checkinLayout = (LinearLayout) findViewById(R.id.checkin_layout);
        checkinMessage = (TextView) findViewById(R.id.checkin_message);
        checkinDistance = (TextView) findViewById(R.id.checkin_distance);
        checkin_image = (ImageView) findViewById(R.id.checkin_image);

        //YOU MIGHT KNOW  LAYOUT
        youMayKnowLayout = (LinearLayout) findViewById(R.id.you_may_know_layout);
        youMayKnowMessage = (TextView) findViewById(R.id.you_may_know_message);
        youMayKnowLocationSnapshot = (ImageView) findViewById(R.id.you_may_know_location_snapshot);
        viewProfilebutton = (Button) findViewById(R.id.view_profile_button);

        //HIVE GROUP CREATED LAYOUT
        groupCreatedLayout = (LinearLayout) findViewById(R.id.hive_group_created_layout);
        groupCreatedMessage = (TextView) findViewById(R.id.hive_group_created_message);
        groupHivePic = (PolygonImageView) findViewById(R.id.group_hive_profile_pic);
        createdGroupPic = (PolygonImageView) findViewById(R.id.created_group_pic);
        groupHiveName = (TextView) findViewById(R.id.group_hive_name);
        createdGroupName =  (TextView) findViewById(R.id.created_group_name);
        joinGroupButton = (Button) findViewById(R.id.join_group_button);

        //RECOMMENDED FRIENDS LAYOUT
        recommendedFriendsLayout = (LinearLayout) findViewById(R.id.recommended_friends_layout);
        recommendedFriendsMessage = (TextView) findViewById(R.id.recommended_friends_message);

        rf1Layout = (LinearLayout) findViewById(R.id.rf1_layout);
        rf1Pic = (PolygonImageView) findViewById(R.id.rf1_profile_pic);
        rf1Name = (TextView) findViewById(R.id.rf1_name);
        inviteRf1 = (Button) findViewById(R.id.invite_rf1);

        rf2Layout = (LinearLayout) findViewById(R.id.rf2_layout);
        rf2Pic = (PolygonImageView) findViewById(R.id.rf2_profile_pic);
        rf2Name = (TextView) findViewById(R.id.rf2_name);
        inviteRf2 = (Button) findViewById(R.id.invite_rf2);

        rf3Layout = (LinearLayout) findViewById(R.id.rf3_layout);
        rf3Pic = (PolygonImageView) findViewById(R.id.rf3_profile_pic);
        rf3Name = (TextView) findViewById(R.id.rf3_name);
        inviteRf3 = (Button) findViewById(R.id.invite_rf3);

        twoPhotosLayout = (SquaredFrameLayout) findViewById(R.id.two_photo_layout);
        twoPhoto1 = (ImageView) findViewById(R.id.two_photo_1);
        twoPhoto2 = (ImageView) findViewById(R.id.two_photo_2);

        threePhotosLayout = (SquaredFrameLayout) findViewById(R.id.three_photo_layout);
        threePhoto1 = (ImageView) findViewById(R.id.three_photo_1);
        threePhoto2 = (ImageView) findViewById(R.id.three_photo_2);
        threePhoto3 = (ImageView) findViewById(R.id.three_photo_3);

        fourPhotosLayout = (SquaredFrameLayout) findViewById(R.id.four_photo_layout);
        fourPhoto1 = (ImageView) findViewById(R.id.four_photo_1);
        fourPhoto2 = (ImageView) findViewById(R.id.four_photo_2);
        fourPhoto3 = (ImageView) findViewById(R.id.four_photo_3);
        fourPhoto4 = (ImageView) findViewById(R.id.four_photo_4);

        fivePhotosLayout = (LinearLayout) findViewById(R.id.five_photo_layout);
        fivePhoto1 = (ImageView) findViewById(R.id.five_photo_1);
        fivePhoto2 = (ImageView) findViewById(R.id.five_photo_2);
        fivePhoto3 = (ImageView) findViewById(R.id.five_photo_3);
        fivePhoto4 = (ImageView) findViewById(R.id.five_photo_4);
        fivePhoto5 = (ImageView) findViewById(R.id.five_photo_5);
        morePhotosNumberLayout = (RelativeLayout) findViewById(R.id.more_photos_number_layout);
        morePhotosNumber = (TextView) findViewById(R.id.more_photos_number);

        commentLayout = (LinearLayout) findViewById(R.id.comment_edittext_layout);
        commentEditText = (EditText) findViewById(R.id.commentText);
        postCommentButton = (Button) findViewById(R.id.post_comment_button);
        // Each tap sends the current text of the comment box through postComment.
        postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });

        // This lookup of feed_btn_like is the button that both the toggle below and showLikes set
        // icons on.
        feedLikeBtn = (ImageButton) findViewById(R.id.feed_btn_like);

        feedLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("LIKED_POST : " + postDO.getPostId());

                //STORE THE LIKE/UNLIKE INFORMATION ON FIREBASE AS WELL
                Helper.toggleLikeForPost(postDO.getPostId(), loggedInUser.getProfilePic(), loggedInUser.getName(), loggedInUser.getTitle());

                // A post with no likes map gets an empty one stored back into postDO, so the get,
                // put and remove below work on the same map object.
                HashMap<String, String> currentLikes = postDO.getAllLikes();
                if (currentLikes == null) {
                    currentLikes = new HashMap<String, String>();
                    postDO.setAllLikes(currentLikes);
                }

                //CHECK WHETHER THE USER HAD PREVIOUSLY LIKED THE POST OR NOT
                if (currentLikes.get(FirebaseAuth.getInstance().getCurrentUser().getUid()) == null) {
                    //COME HERE MEANS THE USER HAD NOT PREV LIKED THIS POST. SO ADD THE LIKE HERE.
                    //THIS IMPLIES THE CURRENT USER HAD LIKED THE POST AND SO CHANGE THE ICON TO FILLED CLAP
                    feedLikeBtn.setImageResource(R.drawable.ic_clap_fill);

                    //SET ALL THE LIKES HERE
                    postDO.getAllLikes().put(FirebaseAuth.getInstance().getCurrentUser().getUid(), Helper.getCurrentDatetime());

                } else {
                    //COME HERE MEANS THE USER HAD PREV LIKED THIS POST. SO REMOVE THE LIKE HERE.
                    //THIS IMPLIES THE CURRENT USER HAD UNLIKED THE POST AND SO CHANGE THE ICON TO OUTLINED CLAP
                    feedLikeBtn.setImageResource(R.drawable.ic_clap_outline);

                    //SET ALL THE LIKES HERE
                    postDO.getAllLikes().remove(FirebaseAuth.getInstance().getCurrentUser().getUid());

                }

                //COUNT THE LIKES AND SHOW THE LIKES LAYOUT ONLY IF THERE ARE ANY
                int totalLikes = 0;

                for(Map.Entry<String, String> entry : postDO.getAllLikes().entrySet()) {
                    totalLikes++;
                }

                // The likes strip shows only while at least one like remains in the local map;
                // unliking the last one hides it.
                if (totalLikes > 0){
                    likesLayout.setVisibility(View.VISIBLE);
                } else {
                    likesLayout.setVisibility(View.GONE);
                }
            }
        });


        // The database path needs both a fresh user record and the post document before any view
        // is filled.
        if (getPostFromDB) {
            System.out.println("EVENT_POST_ID1 : " + postId);

            // The dialog is cancelable and is hidden on each outcome of the Firestore read below.
            showProgressDialogCancelable();

            // A one-time read of users/{uid} from the Realtime Database. The Firestore read starts
            // only inside its callback, so loggedInUser is always replaced before the post is
            // rendered.
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // The database record takes the place of any user passed in the Intent.
                        loggedInUser = dataSnapshot.getValue(UserDO.class);

                        // The post document is read from users/{uid}/feed/{postId} in Firestore,
                        // that is, from the current user's own feed.
                        Helper.getFirestoreInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("feed").document(postId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // A missing document or a failed task hides the progress dialog,
                                // says so and closes the screen.
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    if (document != null && document.exists()) {
                                        System.out.println("EVENT_POST_ID2 : " + postId);
                                        // Firestore maps the document fields onto PostDO by
                                        // property name.
                                        PostDO post = document.toObject(PostDO.class);
                                        postDO = post;

                                        // The post is rendered first, then comments and likes are
                                        // queried; all three read the postDO just assigned.
                                        createPostUI();

                                        //SHOW ALL USERS WHO COMMENTED
                                        showAllWhoCommented(postDO);

                                        //SHOW LIKES
                                        showLikes(postDO);

                                        // The progress dialog closes only after the UI is built
                                        // and both queries have been started, not after they
                                        // finish.
                                        hideProgressDialogCancelable();

                                    } else {
                                        System.out.println("EVENT_POST_ID3 : " + postId);
                                        hideProgressDialogCancelable();
                                        Toast.makeText(getApplicationContext(), "Unable to load detail!", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } else {
                                    System.out.println("EVENT_POST_ID3 : " + postId + task.getException());
                                    hideProgressDialogCancelable();
                                    Toast.makeText(getApplicationContext(), "Unable to load detail!", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } else {
            // On this path postDO is the post from the Intent, and the same three steps run in the
            // same order with no network read first.
            createPostUI();

            //SHOW ALL USERS WHO COMMENTED
            showAllWhoCommented(postDO);

            //SHOW LIKES
            showLikes(postDO);
        }

    }

    /**
     * Fills every view from postDO, loggedInUser and the saved location, and attaches the click
     * handlers. It runs once per load, after postDO is set; it starts no network work except image
     * loads.
     */
    public void createPostUI() {
        // Reveals the root layout that onCreate hid.
        parentLayout.setVisibility(View.VISIBLE);
        //ONCE THE LOGGED IN USER AND THE POST OBJECT HAVE BEEN FETCHED, GET ON TO WIRING ALL THE COMPONENTS
        //AND THEN SHOW THE DATA ON THE SCREEN

        //HIDE EVERYTHING IN THE SCREEN AND MAKE IT VISIBLE IF THE DATA IS PRESENT
        squaredFrameLayout.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        postPhoto.setVisibility(View.GONE);
        addKidLayout.setVisibility(View.GONE);
        kidAddedLayout.setVisibility(View.GONE);
        titleUpdatedLayout.setVisibility(View.GONE);
        kidJoinedHiveLayout.setVisibility(View.GONE);
        relocatedLayout.setVisibility(View.GONE);
        checkinLayout.setVisibility(View.GONE);
        youMayKnowLayout.setVisibility(View.GONE);
        groupCreatedLayout.setVisibility(View.GONE);
        recommendedFriendsLayout.setVisibility(View.GONE);
        rf1Layout.setVisibility(View.GONE);
        rf2Layout.setVisibility(View.GONE);
        rf3Layout.setVisibility(View.GONE);
        twoPhotosLayout.setVisibility(View.GONE);
        threePhotosLayout.setVisibility(View.GONE);
        fourPhotosLayout.setVisibility(View.GONE);
        fivePhotosLayout.setVisibility(View.GONE);
        morePhotosNumberLayout.setVisibility(View.GONE);
        classmateFoundLayout.setVisibility(View.GONE);

        //FIND THE LATITUDE AND LONGITUDE OF THE USER FROM THE SHARED PREFERENCES
        SharedPreferences pref = getSharedPreferences("lilhive_pref", MODE_PRIVATE);
        String longitude = pref.getString("USER_LONGITUDE", "");
        String latitude = pref.getString("USER_LATITUDE", "");

        // Starts empty, and stays empty for a post without photos.
        images = new ArrayList<>();

        //IF THERE IS A KID THEN SHOW KID PROFILE PIC ELSE USER PIC
        if (postDO.getKidProfilePic() != null) {
            if ("kid_added".equalsIgnoreCase(postDO.getType())) {
                GlideApp.with(this)
                        .load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fzuzu_logo.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                        .centerCrop()
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(kidProfilePic);
            } else {
                GlideApp.with(this)
                        .load(postDO.getKidProfilePic())
                        .centerCrop()
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(kidProfilePic);
            }
        } else if (postDO.getUserProfilePic() != null) {
            GlideApp.with(this)
                    .load(postDO.getUserProfilePic())
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(kidProfilePic);
        }

        //SHOW THE KID NAME IF AVAILABLE. ELSE SHOW THE USER NAME.
        if (postDO.getKidName() != null && !"".equals(postDO.getKidName())) {
            if ("kid_added".equalsIgnoreCase(postDO.getType())) {
                kid_name.setText("ObvoNo Admin");
            } else {
                kid_name.setText(postDO.getKidName());
            }
        } else {
            kid_name.setText(postDO.getUserName());
        }

        //SET THE ACTION BAR TITLE FROM THE NAME SHOWN ON THE POST
        title.setText("Post from " + kid_name.getText().toString());

        // The posted datetime is turned into relative text by Helper.
        postedTime.setText(Helper.userFriendlyTimeInListItem(postDO.getPostedDatetime()));

        //BASED ON THE TYPE OF POST, SET THE VIEWS APPROPRIATELY.
        String type = postDO.getType();
        System.out.println("===>>FEED_TYPE : " + type);
        if (type != null) {
            switch (type) {
                case "next_step":

                    // next_step shows the add-kid layout; its add button opens AddKidActivity
                    // without extras.
                    addKidLayout.setVisibility(View.VISIBLE);

                    //ADD KID BUTTON IS CLICKED
                    addKidBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FeedDetailActivity.this, AddKidActivity.class);
                            startActivity(intent);
                        }
                    });

                    //ADD FRIEND BUTTON IS CLICKED
                    inviteFriendsBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    //INVITE SPOUSE BUTTON IS CLICKED
                    inviteSpouseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    break;
                case "kid_added":

                    // kid_added shows the parent and the kid side by side, with the message
                    // rendered from HTML.
                    kidAddedLayout.setVisibility(View.VISIBLE);

                    kidAddedMessage.setText(Html.fromHtml(postDO.getMessage()));

                    GlideApp.with(this)
                            .load(postDO.getUserProfilePic())
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(kidParentPic);

                    GlideApp.with(this)
                            .load(postDO.getKidProfilePic())
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(kidaddedPic);

                    parentName.setText(postDO.getUserName());
                    kidName.setText(postDO.getKidName());

                    // Tapping the parent's picture opens the inherited mini profile for the user
                    // id that posted.
                    kidParentPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //SHOW THE USER MINI PROFILE DIALOG
                            displayUserMiniProfile(postDO.getPostedByUserId());
                        }
                    });

                    // Tapping the kid's picture opens KidHomeActivity for the post's kid id.
                    kidaddedPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //SHOW THE KID HOME WHEN KID PROFILE IS CLICKED
                            Intent intent = new Intent(FeedDetailActivity.this, KidHomeActivity.class);
                            intent.putExtra("KID_ID",postDO.getKidId());
                            startActivity(intent);
                        }
                    });

                    break;
                case "my_kid_joined_hive":
                    // my_kid_joined_hive shows the hive's picture, its message and its distance
                    // from the viewer.
                    kidJoinedHiveLayout.setVisibility(View.VISIBLE);

                    // SHOW THE DISTANCE BETWEEN USER AND THE HIVE
                    try {
                        // The distance runs from loggedInUser's coordinates, not the saved
                        // preferences, to the post's coordinates. Any exception from parsing or
                        // computing, for example a null or non-numeric coordinate, leaves
                        // hiveDistance with its layout text.
                        double tempDistance = Helper.distance(Double.parseDouble(loggedInUser.getLatitude()),
                                Double.parseDouble(loggedInUser.getLongitude()),
                                Double.parseDouble(postDO.getLatitude()),
                                Double.parseDouble(postDO.getLongitude()),
                                'K');

                        // The raw distance is scaled by 110/100 and rounded. For example, 12.34
                        // becomes 13.574, then 14.0. Math.round returns a long that widens back to
                        // double, so the text reads "14.0 km".
                        tempDistance = (tempDistance * 110) / 100;
                        tempDistance = Math.round(tempDistance);

                        String finalDistance = "~" + tempDistance + " km from your place";

                        hiveDistance.setText(tempDistance + " km");
                    } catch (Exception e) {
                    }

                    //SHOW IMAGE FOR KID JOINED PLACES
                    if (postDO.getActivityTypePhoto() != null) {
                        System.out.println("YAHOO >> " + postDO.getActivityTypePhoto());

                        GlideApp.with(this)
                                .load(postDO.getActivityTypePhoto())
                                .centerCrop()
                                .thumbnail(0.5f)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(feed_hive_type_pic);

                    } else {
                        feed_hive_type_pic.setVisibility(View.GONE);
                    }

                    // When the activity-type photo and the hive picture are the same URL, ignoring
                    // case, the hive picture is hidden, so the same image is not shown twice. A
                    // null activity photo always loads the hive picture.
                    if (postDO.getActivityTypePhoto() != null && postDO.getActivityTypePhoto().equalsIgnoreCase(postDO.getHiveProfilePic())){
                        hiveProfilePic.setVisibility(View.GONE);
                    } else {
                        GlideApp.with(this)
                                .load(postDO.getHiveProfilePic())
                                .centerCrop()
                                .thumbnail(0.5f)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(hiveProfilePic);
                    }



                    // The view named for the hive name shows the post's message rendered from
                    // HTML.
                    hiveName.setText(Html.fromHtml(postDO.getMessage()));
                    String[] tokens = postDO.getKidName().split(" ");


                    break;
                case "title_updated":

                    titleUpdatedLayout.setVisibility(View.VISIBLE);
                    titleUpdatedMessage.setText(Html.fromHtml(postDO.getMessage()));

                    break;
                case "classmate_found":
                    break;
                case "moved_to_a_new_location":

                    // moved_to_a_new_location shows a static map image of the post's coordinates,
                    // the message and the distance from the viewer.
                    relocatedLayout.setVisibility(View.VISIBLE);

                    //SHOW THE GOOGLE MAPS SNAPSHOT OF THE NEW LOCATION
                    String snapshotURL = "https://maps.googleapis.com/maps/api/staticmap?center=" + postDO.getLatitude() + "," + postDO.getLongitude() + "&zoom=13&scale=1&size=600x300&maptype=roadmap&format=png&visual_refresh=true&markers=size:large%7Ccolor:0xff820a%7Clabel:1%7C" + postDO.getLatitude() + "," + postDO.getLongitude();
                    GlideApp.with(this)
                            .load(snapshotURL)
                            .fitCenter()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(relocateLocationSnapshot);

                    relocatedMessage.setText(Html.fromHtml(postDO.getMessage()));

                    // CALCULATE DISTANCE FROM USER'S LOCATION OF THE KID WITH RESPECT TO THE LATITUDE AND LONGITUDE
                    // The saved location defaults to an empty string when none is stored, and the
                    // distance then keeps its layout text.
                    double tempDistance;
                    if (!latitude.isEmpty() && !longitude.isEmpty()) {
                        tempDistance = Helper.distance(Double.parseDouble(latitude),
                                Double.parseDouble(longitude),
                                Double.parseDouble(postDO.getLatitude()),
                                Double.parseDouble(postDO.getLongitude()),
                                'K');

                        // The distance is scaled and rounded the same way as for a joined hive, so
                        // 5.0 becomes 5.5, which rounds to 6.0 and shows as "6.0 km".
                        tempDistance = (tempDistance * 110) / 100;
                        tempDistance = Math.round(tempDistance);

                        distanceFromYourPlace.setText(tempDistance + " km");
                    }

                    break;
                case "new_group_created":
                    break;
                case "check_in":

                    // check_in shows the place picture, the message and a distance. Each of the
                    // three opens something different when tapped.
                    checkinLayout.setVisibility(View.VISIBLE);
                    message.setText(postDO.getMessage());

                    // Tapping the place picture opens CheckInDetailActivity with the post's
                    // check-in id under CHECKIN_ID.
                    checkin_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //SHOW THE CHECK IN DETAILS
                            Intent intent = new Intent(FeedDetailActivity.this, CheckInDetailActivity.class);
                            intent.putExtra("CHECKIN_ID", postDO.getCheckInId());
                            System.out.println("=== ?? "+postDO.getCheckInId());
                            startActivity(intent);

                        }
                    });

                    // Tapping the message opens the same check-in details as the picture.
                    checkinMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //SHOW THE CHECK IN DETAILS
                            Intent intent = new Intent(FeedDetailActivity.this, CheckInDetailActivity.class);
                            intent.putExtra("CHECKIN_ID", postDO.getCheckInId());
                            startActivity(intent);

                        }
                    });

                    checkinDistance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //OPEN THE CHECK IN LOCATION IN GOOGLE MAPS
                            String uri = "http://maps.google.com/maps?q=loc:" + postDO.getLatitude() + "," + postDO.getLongitude() + " (" + postDO.getPlaceName() + ")";


                            Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));

                            // Naming the Maps package and activity makes the intent explicit, so
                            // it resolves only to that app and not to a chooser.
                            sendIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");


                            startActivity(sendIntent);

                        }
                    });


                    // CALCULATE DISTANCE FROM USER'S LOCATION OF THE KID WITH RESPECT TO THE LATITUDE AND LONGITUDE

                    GlideApp.with(this)
                            .load(postDO.getPlaceProfilePic())
                            .fitCenter()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(checkin_image);


                    // The check-in text goes into the check-in layout's own message view.
                    checkinMessage.setText(postDO.getMessage());

                    // tempDistance is the variable declared in the moved_to_a_new_location case.
                    // Switch cases share one scope, so it is reused here and not declared again.
                    // Without a saved location, or a check-in without coordinates, the distance
                    // keeps its layout text.
                    if (!latitude.isEmpty() && !longitude.isEmpty() && postDO.getLatitude() != null && postDO.getLongitude() != null) {
                        tempDistance = Helper.distance(Double.parseDouble(latitude),
                                Double.parseDouble(longitude),
                                Double.parseDouble(postDO.getLatitude()),
                                Double.parseDouble(postDO.getLongitude()),
                                'K');

                        tempDistance = (tempDistance * 110) / 100;
                        tempDistance = Math.round(tempDistance);

                        checkinDistance.setText(tempDistance + " km");
                    }

                    break;
                case "you_might_know":

                    // you_might_know centers its map on the viewer's own saved coordinates from
                    // the preferences, not on the post's location.
                    youMayKnowLayout.setVisibility(View.VISIBLE);

                    String youMayKNowSnapshotURL = "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=13&scale=1&size=600x300&maptype=roadmap&format=png&visual_refresh=true&markers=size:large%7Ccolor:0xff820a%7Clabel:1%7C" + latitude + "," + longitude;
                    GlideApp.with(this)
                            .load(youMayKNowSnapshotURL)
                            .fitCenter()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(youMayKnowLocationSnapshot);

                    youMayKnowMessage.setText(postDO.getMessage());

                    viewProfilebutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    break;
                case "new_hive_group_created":

                    // new_hive_group_created shows the hive and the new group as pictures with
                    // their names underneath.
                    groupCreatedLayout.setVisibility(View.VISIBLE);
                    groupCreatedMessage.setText(postDO.getMessage());

                    //SHOW THE HIVE PROFILE AND CREATED GROUP PROFILE PICTURES AND THEN THE NAMES BELOW
                    GlideApp.with(this)
                            .load(postDO.getHiveProfilePic())
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(groupHivePic);

                    GlideApp.with(this)
                            .load(postDO.getGroupProfilePic())
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(createdGroupPic);

                    groupHiveName.setText(postDO.getHiveName());
                    createdGroupName.setText(postDO.getGroupName());


                    joinGroupButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    break;
                case "new_school_group_created":
                    break;
                case "recommended_friends":

                    // recommended_friends fills up to three fixed user slots from the post's user
                    // list.
                    recommendedFriendsLayout.setVisibility(View.VISIBLE);

                    recommendedFriendsMessage.setText(postDO.getMessage());

                    // The size of this list picks which slots the inner switch reveals.
                    List<UserMiniDO> recommendedFriendList = postDO.getUsers();

                    // The slots are filled by list size: no user fills none, one user fills slot 1,
                    // two users fill slots 1 and 2, and any larger size fills all three. Users
                    // after the third are not shown.
                    switch (recommendedFriendList.size()){
                        case 0:
                            break;
                        case 1:
                            //SHOW LAYOUT 1 AND FILL THE VALUES IN IT
                            rf1Layout.setVisibility(View.VISIBLE);

                            // Each filled slot loads the user's picture, sets the name and
                            // attaches an invite handler.
                            GlideApp.with(this)
                                    .load(recommendedFriendList.get(0).getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(rf1Pic);

                            rf1Name.setText(recommendedFriendList.get(0).getName());

                            inviteRf1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                            break;
                        case 2:
                            //SHOW LAYOUTS 1 AND 2 AND FILL THE VALUES IN IT

                            rf1Layout.setVisibility(View.VISIBLE);
                            rf2Layout.setVisibility(View.VISIBLE);

                            GlideApp.with(this)
                                    .load(recommendedFriendList.get(0).getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(rf1Pic);

                            rf1Name.setText(recommendedFriendList.get(0).getName());

                            inviteRf1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                            rf2Layout.setVisibility(View.VISIBLE);

                            GlideApp.with(this)
                                    .load(recommendedFriendList.get(1).getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(rf2Pic);

                            rf2Name.setText(recommendedFriendList.get(1).getName());

                            inviteRf2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                            break;
                        default:
                            //SHOW ALL LAYOUTS AND FILL THE VALUES IN IT
                            rf1Layout.setVisibility(View.VISIBLE);
                            rf2Layout.setVisibility(View.VISIBLE);
                            rf3Layout.setVisibility(View.VISIBLE);

                            GlideApp.with(this)
                                    .load(recommendedFriendList.get(0).getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(rf1Pic);

                            rf1Name.setText(recommendedFriendList.get(0).getName());

                            inviteRf1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                            rf2Layout.setVisibility(View.VISIBLE);

                            GlideApp.with(this)
                                    .load(recommendedFriendList.get(1).getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(rf2Pic);

                            rf2Name.setText(recommendedFriendList.get(1).getName());

                            inviteRf2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                            rf3Layout.setVisibility(View.VISIBLE);

                            GlideApp.with(this)
                                    .load(recommendedFriendList.get(2).getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(rf3Pic);

                            rf3Name.setText(recommendedFriendList.get(2).getName());

                            inviteRf3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                    }

                    break;
            }
        }

        // The poster's title is set for every type, after the type-specific body.
        postedByTitle.setText(postDO.getPostedByTitle());

        //POST OPTIONS CLICK
        postOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //IMPLEMENT POPUP MENU
                PopupMenu popup = new PopupMenu(FeedDetailActivity.this, postOptions);
                //Inflating the Popup using xml file
                popup.inflate(R.menu.menu_kid_list_options);

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                        }
                        // Returning false leaves every menu click unconsumed.
                        return false;
                    }
                });

                popup.show(); //showing popup menu
            }

        });

        if (postDO.getType() != null && !"kid_added".equals(postDO.getType())
                && !"my_kid_joined_hive".equals(postDO.getType())
                && !"new_school_group_created".equals(postDO.getType())
                && !"new_hive_group_created".equals(postDO.getType())
                && !"next_step".equals(postDO.getType())) {
        }

        // Photo thumbnails are stored as paths and resolved as children of the storage root.
        FirebaseStorage storage = Helper.getFirebaseStorage();
        StorageReference storageRef = storage.getReference();

        // photosMap is preferred and photos is the fallback. When both are null, no photo view is
        // shown.
        HashMap<String, PhotoDO> photoMap = postDO.getPhotosMap();
        if (photoMap == null) {
            photoMap = postDO.getPhotos();
        }

        List<PhotoDO> photoList = new ArrayList<PhotoDO>();


        if (photoMap == null) {
            postPhoto.setVisibility(View.GONE);
        } else {
            int totalPhotos = 0;
            // Photos follow the HashMap's iteration order, not upload order. A missing thumbnail
            // is filled with the full photo URL on the PhotoDO inside postDO itself, so the
            // slideshow sees the same value later.
            for (Map.Entry<String,PhotoDO> entry : photoMap.entrySet()) {
                PhotoDO photoDO = (PhotoDO) entry.getValue();
                if (photoDO.getThumbPhotoURL() == null) {
                    photoDO.setThumbPhotoURL(photoDO.getPhotoURL());
                }

                totalPhotos++;
                photoList.add(photoDO);
            }
            // images now refers to the same list object as photoList, which shoePhotoSlideShow
            // later clears and refills.
            images = photoList;
            System.out.println("===>> totalPhotos : " + totalPhotos);
            for (PhotoDO ph: photoList) {
                System.out.println("image_url"+ph.getThumbPhotoURL());
            }
            // The photo count picks the layout. For example, 7 photos fall to the default case:
            // the first five fill the grid and the overlay shows "+2".
            switch (totalPhotos) {
                case 0:
                    postPhoto.setVisibility(View.GONE);
                    break;
                case 1:
                    postPhoto.setVisibility(View.VISIBLE);
                    PhotoDO photo = (PhotoDO) photoList.get(0);
                    // Only this single-photo case checks for a null thumbnail, and it then loads
                    // the photo URL as given rather than as a storage path.
                    if (photo.getThumbPhotoURL() == null) {
                        GlideApp.with(this).load(photo.getPhotoURL()).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(postPhoto);

                    } else {
                        // The thumbnail value is used as a storage path under the root reference,
                        // and the image is loaded through that reference.
                        GlideApp.with(this).load(storageRef.child(photo.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(postPhoto);
                    }
                    break;
                case 2:
                    twoPhotosLayout.setVisibility(View.VISIBLE);
                    PhotoDO twoPhotoFirst = (PhotoDO) photoList.get(0);
                    GlideApp.with(this).load(storageRef.child(twoPhotoFirst.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(twoPhoto1);

                    PhotoDO twoPhotoSecond = (PhotoDO) photoList.get(1);
                    GlideApp.with(this).load(storageRef.child(twoPhotoSecond.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(twoPhoto2);
                    break;
                case 3:
                    threePhotosLayout.setVisibility(View.VISIBLE);
                    PhotoDO threePhotoFirst = (PhotoDO) photoList.get(0);
                    GlideApp.with(this).load(storageRef.child(threePhotoFirst.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(threePhoto1);

                    PhotoDO threePhotoSecond = (PhotoDO) photoList.get(1);
                    GlideApp.with(this).load(storageRef.child(threePhotoSecond.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(threePhoto2);

                    PhotoDO threePhotoThird = (PhotoDO) photoList.get(2);
                    GlideApp.with(this).load(storageRef.child(threePhotoThird.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(threePhoto3);
                    break;
                case 4:
                    fourPhotosLayout.setVisibility(View.VISIBLE);
                    PhotoDO fourPhotoFirst = (PhotoDO) photoList.get(0);
                    GlideApp.with(this).load(storageRef.child(fourPhotoFirst.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(fourPhoto1);

                    PhotoDO fourPhotoSecond = (PhotoDO) photoList.get(1);
                    GlideApp.with(this).load(storageRef.child(fourPhotoSecond.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(fourPhoto2);

                    PhotoDO fourPhotoThird = (PhotoDO) photoList.get(2);
                    GlideApp.with(this).load(storageRef.child(fourPhotoThird.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(fourPhoto3);

                    PhotoDO fourPhotoFourth = (PhotoDO) photoList.get(3);
                    GlideApp.with(this).load(storageRef.child(fourPhotoFourth.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(fourPhoto4);
                    break;
                default:
                    fivePhotosLayout.setVisibility(View.VISIBLE);
                    PhotoDO fivePhotoFirst = (PhotoDO) photoList.get(0);
                    GlideApp.with(this).load(storageRef.child(fivePhotoFirst.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(fivePhoto1);

                    PhotoDO fivePhotoSecond = (PhotoDO) photoList.get(1);
                    GlideApp.with(this).load(storageRef.child(fivePhotoSecond.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(fivePhoto2);

                    PhotoDO fivePhotoThird = (PhotoDO) photoList.get(2);
                    GlideApp.with(this).load(storageRef.child(fivePhotoThird.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(fivePhoto3);

                    PhotoDO fivePhotoFourth = (PhotoDO) photoList.get(3);
                    GlideApp.with(this).load(storageRef.child(fivePhotoFourth.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(fivePhoto4);

                    PhotoDO fivePhotoFifth = (PhotoDO) photoList.get(4);
                    GlideApp.with(this).load(storageRef.child(fivePhotoFifth.getThumbPhotoURL())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(fivePhoto5);

                    // Photos past the fifth are counted, not shown. For example, 6 photos give
                    // "+1", and exactly 5 leave the overlay hidden.
                    if (photoList.size() > 5) {
                        morePhotosNumberLayout.setVisibility(View.VISIBLE);
                        morePhotosNumber.setText("+" + (photoList.size() - 5));
                    }

                    break;
            }
        }

        // Each tile opens the slideshow at its own index. The slideshow rebuilds its list from the
        // same map, so the indexes line up with the grid while the map is unchanged.
        postPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,0);
            }
        });

        twoPhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,0);
            }
        });

        twoPhoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,1);
            }
        });

        threePhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,0);
            }
        });

        threePhoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,1);
            }
        });

        threePhoto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,2);
            }
        });

        fourPhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,0);
            }
        });

        fourPhoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,1);
            }
        });

        fourPhoto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,2);
            }
        });

        fourPhoto4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,3);
            }
        });

        fivePhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,0);
            }
        });

        fivePhoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,1);
            }
        });

        fivePhoto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,2);
            }
        });

        fivePhoto4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,3);
            }
        });

        fivePhoto5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,4);
            }
        });

        // The "+N" overlay sits over the fifth tile, so it opens the slideshow at index 4, not at
        // the first hidden photo.
        morePhotosNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,4);
            }
        });

        // Both counters come from the stored totals on the post, not from the sizes of the lists
        // fetched by the queries.
        totalLikes.setText(String.valueOf(postDO.getTotalLikes()));

        totalComments.setText(String.valueOf(postDO.getTotalComments()));

        //BASED ON THE POST TYPE, REDIRECT BASED ON ITS CLICK.
        if (postDO.getKidId() != null) {

            // kid_added posts get no header handler, because their body already has its own parent
            // and kid picture taps.
            if (!"kid_added".equalsIgnoreCase(postDO.getType())) {
                userInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //SHOW THE KID HOME WHEN KID PROFILE IS CLICKED
                        Intent intent = new Intent(FeedDetailActivity.this, KidHomeActivity.class);
                        intent.putExtra("KID_ID",postDO.getKidId());
                        startActivity(intent);
                    }
                });
            }
        } else if (postDO.getUserId() != null) {
            userInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //SHOW THE USER PROFILE WHEN USER PROFILE IS CLICKED
                    Intent intent = new Intent(FeedDetailActivity.this, UserProfileActivity.class);
                    intent.putExtra("USER_ID",postDO.getUserId());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so this activity adds no items to the
        // options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        // The home button behaves like the system back button; every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    /**
     * Builds a list of photo copies from postDO and opens SlideshowDialogFragment at the given
     * index. Nothing opens when the post has no photo map.
     */
    private void shoePhotoSlideShow(PostDO postDO, int position) {
        FirebaseStorage storage = Helper.getFirebaseStorage();
        StorageReference storageRef = storage.getReference();

        // The map is resolved exactly as in createPostUI, so the list built here has the same
        // order and contents as the grid.
        HashMap<String, PhotoDO> photoMap = postDO.getPhotosMap();
        if (photoMap == null) {
            photoMap = postDO.getPhotos();
        }

        List<PhotoDO> photoList = new ArrayList<PhotoDO>();

        if (photoMap != null) {
            int totalPhotos = 0;
            for (Map.Entry<String,PhotoDO> entry : photoMap.entrySet()) {
                PhotoDO photoDO = (PhotoDO) entry.getValue();
                if (photoDO.getThumbPhotoURL() == null) {
                    photoDO.setThumbPhotoURL(photoDO.getPhotoURL());
                }

                totalPhotos++;
                photoList.add(photoDO);
            }
            // Clearing images also empties the list createPostUI stored there, since both names
            // refer to one list object, before the copies are added.
            images.clear();
            for (PhotoDO photo: photoList){
                // Each copy carries the photo id and uses the thumbnail path as its URL, with zero
                // likes and comments and a blank uploader and time.
                PhotoDO image = new PhotoDO();

                image.setPhotoId(photo.getPhotoId());
                image.setPhotoURL(photo.getThumbPhotoURL());
                image.setTotalComments(0);
                image.setTotalLikes(0);
                image.setUploadedByUserId("");
                image.setUploadedDatetime("");

                images.add(image);
            }
            System.out.println("===>> totalPhotos : " + images);
            for (PhotoDO ph: images) {
                System.out.println("image_url"+ph.getPhotoURL());
            }
            Bundle bundle = new Bundle();
            // images is always created as an ArrayList in this class, so the cast to Serializable
            // holds at runtime. The fragment reads the list, the start position and the
            // feedDisplay flag from these keys.
            bundle.putSerializable("images", (Serializable) images);
            bundle.putInt("position", position);
            bundle.putBoolean("feedDisplay",true);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
            newFragment.setArguments(bundle);
            // A new transaction is started for each call, and the dialog is shown under the tag
            // "slideshow".
            newFragment.show(ft, "slideshow");
        }
    }

    /**
     * Starts the likes query and binds the horizontal strip at once; the strip fills only when the
     * query returns.
     */
    public void showLikes(PostDO postDO){
        // Every call starts a new list and adapter, and the recycler view is rebound to them at
        // the end of this method.
        usersWhoLiked = new ArrayList<LikeDO>();
        likesAdapter = new HorizontalLikesAdapter(FeedDetailActivity.this, usersWhoLiked, true);


        // Asynchronous read of post/{postId}/likes in Firestore; the result arrives later, on the
        // callback.
        Helper.getFirestoreInstance().collection("post").document(postDO.getPostId()).collection("likes").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                System.out.println("task_complete");
                // A map of liker ids to "1" replaces the post's likes map, which gives the like
                // toggle's key check the fetched state.
                HashMap<String , String> likesMap = new HashMap<>();
                if (task.isSuccessful()) {
                    System.out.println("task_complete_successful");
                    boolean likedByCurrentUser = false;
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        LikeDO userDO = document.toObject(LikeDO.class);
                        usersWhoLiked.add(userDO);
                        likesMap.put(userDO.getUserId(),"1");
                        // The liker's id is compared with the current uid ignoring case.
                        if (userDO.getUserId().equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            likedByCurrentUser = true;
                        }
                        //KEEP THE FILLED ICON ONCE THE CURRENT USER IS FOUND AMONG THE LIKES
                        if (likedByCurrentUser) {
                            feedLikeBtn.setImageResource(R.drawable.ic_clap_fill);
                        }
                        else {
                            feedLikeBtn.setImageResource(R.drawable.ic_clap_outline);
                        }
                    }
                        // On success the map is replaced even when the query returns no documents,
                        // leaving an empty map.
                        postDO.setAllLikes(likesMap);
                        if (usersWhoLiked.size() > 0) {
                            likesLayout.setVisibility(View.VISIBLE);
                            // The adapter is handed the filled list and told to redraw; the strip
                            // stays hidden when no one liked the post.
                            likesAdapter.setConnections(usersWhoLiked);
                            likesAdapter.notifyDataSetChanged();
                        } else {
                            likesLayout.setVisibility(View.GONE);
                        }
                } else {
                    // On failure the list stays empty and the strip keeps its current visibility.
                    System.out.println("task_complete_unsuccessful");
                }
            }
        });

        // The adapter is attached right away, before the query returns, so the notify in the
        // callback redraws a strip that is already on screen.
        RecyclerView myKidsRecyclerView = (RecyclerView) findViewById(R.id.likes_recycler_view);
        LinearLayoutManager graphRecyclerViewLayoutManager = new LinearLayoutManager(FeedDetailActivity.this, LinearLayoutManager.HORIZONTAL, false);
        myKidsRecyclerView.setHasFixedSize(true);
        myKidsRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);
        myKidsRecyclerView.setAdapter(likesAdapter);
    }

    /**
     * Opens a dialog listing the given likes in a vertical list titled "Liked by".
     */
    public void showAllWhoLiked(List<LikeDO> likes){
        // The dialog has its own adapter, so the comments list keeps likesAndCommentsAdapter.
        LikesAndCommentsAdapter likesDialogAdapter = new LikesAndCommentsAdapter(FeedDetailActivity.this, likes, null, true,"likes");

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(FeedDetailActivity.this);
        // The dialog layout is inflated with no parent, because it becomes the dialog's content
        // view.
        final View mView = LayoutInflater.from(FeedDetailActivity.this).inflate(R.layout.dialog_likes_and_comments, null);

        LinearLayout commentLayout = (LinearLayout) mView.findViewById(R.id.comment_edittext_layout);
        // The dialog layout has a comment box, which this likes view hides.
        commentLayout.setVisibility(View.GONE);

        RecyclerView myKidsRecyclerView = (RecyclerView) mView.findViewById(R.id.my_kids_recycler_view);
        LinearLayoutManager graphRecyclerViewLayoutManager = new LinearLayoutManager(FeedDetailActivity.this, LinearLayoutManager.VERTICAL, false);
        myKidsRecyclerView.setHasFixedSize(true);
        myKidsRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);
        myKidsRecyclerView.setAdapter(likesDialogAdapter);

        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText("Liked by");

        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        // A transparent window background lets the inflated layout's own background and shape
        // show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Starts the comments query and binds the comments list at once; the list fills when the query
     * returns.
     */
    public void showAllWhoCommented(PostDO postDO){
        usersWhoCommented = new ArrayList<CommentDO>();
        // Passing null for the likes and "comments" as the mode makes this adapter show the
        // comments list only.
        likesAndCommentsAdapter = new LikesAndCommentsAdapter(this, null, usersWhoCommented, true,"comments");

        // Asynchronous read of post/{postId}/comments in Firestore.
        Helper.getFirestoreInstance().collection("post").document(postDO.getPostId()).collection("comments").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                System.out.println("task_complete");
                if (task.isSuccessful()) {
                    System.out.println("task_complete_successful");
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        CommentDO userDO = document.toObject(CommentDO.class);
                        usersWhoCommented.add(userDO);
                    }
                    // A successful query with zero comments shows the empty-state text. A failed
                    // query changes neither the list nor that text.
                    if (usersWhoCommented.size() > 0) {
                        likesAndCommentsAdapter.setConnections(null, usersWhoCommented);
                        likesAndCommentsAdapter.notifyDataSetChanged();
                        noCommentsInfo.setVisibility(View.GONE);
                    } else {
                        noCommentsInfo.setVisibility(View.VISIBLE);
                    }
                } else {
                    System.out.println("task_complete_unsuccessful");
                }
            }
        });

        // Unlike the likes strip, this list is not marked fixed size, so its height may change as
        // comments are added.
        RecyclerView commentsRecyclerView = (RecyclerView) findViewById(R.id.comments_recycler_view);
        LinearLayoutManager graphRecyclerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        commentsRecyclerView.setHasFixedSize(false);
        commentsRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);
        commentsRecyclerView.setAdapter(likesAndCommentsAdapter);
    }

    /**
     * Sends the comment through Helper, then shows it locally at once instead of querying the
     * comments again.
     */
    public void postComment(){

        // The text is read here and again below, before the box is cleared, so both the remote
        // write and the local copy get it. An empty box is sent as an empty string.
        Helper.addCommentForPost(FeedDetailActivity.this, postDO.getPostId(), commentEditText.getText().toString(), loggedInUser.getProfilePic(), loggedInUser.getName(), loggedInUser.getTitle());

        //ADDING COMMENT TO VIEW IMMEDIATELY WITHOUT WAITING FOR FB TO FETCH IT

        CommentDO commentDO = new CommentDO();
        commentDO.setCommentText(commentEditText.getText().toString());
        commentDO.setCreatedDatetime(Helper.getCurrentDatetime());
        commentDO.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
        commentDO.setUserProfilePic(loggedInUser.getProfilePic());
        commentDO.setUserName(loggedInUser.getName());
        commentDO.setTitle(loggedInUser.getTitle());

        // The adapter is given usersWhoCommented again before the new comment is added to it.
        likesAndCommentsAdapter.setConnections(null, usersWhoCommented);
        likesAndCommentsAdapter.addComment(commentDO);
        // The box is cleared only after both reads of its text; clearing first would send and show
        // an empty comment.
        commentEditText.setText("");
        dismissKeyboard(commentEditText);

        // The first comment on a post replaces the empty-state text.
        if (noCommentsInfo.getVisibility() == View.VISIBLE){
            noCommentsInfo.setVisibility(View.GONE);
        }



    }

    /**
     * Hides the soft keyboard tied to the given view's window, passing no flags.
     */
    public void dismissKeyboard(View view) {
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        // Records the resume step of the app-start trace under this activity's name before
        // super.onResume.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.post.FeedDetailActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start step of the app-start trace under this activity's name before
        // super.onStart.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.post.FeedDetailActivity");
        super.onStart();
    }
}
