/*
 * Shows a single check-in and lets the viewer like it, comment on it, add photos to it or delete
 * it. Startup is a chain of nested asynchronous reads: the logged-in user's realtime-database
 * record, then the check-in's owner from checkInUserMap, then the check-in document, then the
 * viewer's connection document. Only at the end of that chain is the photo query built, so
 * loggedInUserDO, checkInByUserID and checkInDO are set before any photo snapshot arrives. The
 * photo snapshot listener is removed in onPause and onDestroy and reattached in onResume once the
 * query exists. Owners, and viewers whose connection type is spouse, get the delete menu and the
 * add-photos button.
 */
package com.obvono.android.post;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.obvono.android.R;
import com.obvono.android.dataobject.CheckInByUserDO;
import com.obvono.android.dataobject.CheckInDO;
import com.obvono.android.dataobject.CommentDO;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.FireStoreConnectionDO;
import com.obvono.android.dataobject.LikeDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.ThreeGridPhotoDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.adapter.LatestPhotosGridAdapter;
import com.obvono.android.user.group.adapter.EventPhotosGridAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.Imageutils;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.PrefManager;
import com.obvono.android.utility.guide_view.animation.GuideViewListener;
import com.obvono.android.utility.guide_view.shape.Focus;
import com.obvono.android.utility.guide_view.shape.FocusGravity;
import com.obvono.android.utility.guide_view.shape.ShapeType;
import com.obvono.android.utility.guide_view.view.GuideView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements three callback interfaces. Connection failures are ignored, Imageutils reports picked
 * and processed images here, and the guide view reports clicks here. Likes and comments are stored
 * under a document whose id is the check-in id and the owner id joined by four underscores.
 */
public class CheckInDetailActivity extends LilHiveParentActivity implements GoogleApiClient.OnConnectionFailedListener, Imageutils.ImageAttachmentListener, GuideViewListener {

    static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
    /**
     * Request code for the storage-read permission request. onRequestPermissionsResult matches it
     * as the literal 4, so both places must change together.
     */
    static final Integer READ_EXST = 4;


    private LinearLayoutManager checkinWithLayoutManager, latestPhotosLayoutManager;
    /**
     * Replaced as a whole by checkInDO.getUsers() in populateCheckInDetail and handed to the
     * horizontal check-in-with adapter.
     */
    private ArrayList<UserMiniDO> checkinWith;
    private GridView checkinPhotosGridView;
    private CheckedInWithAdapter checkinWithAdapter;
    private RecyclerView checkinWithRecyclerView, latestPhotosRecyclerView;
    /**
     * Holds the most recent accepted photo snapshot, newest first. The snapshot listener compares
     * it with each new snapshot to decide whether the grid must be rebuilt.
     */
    private List<PhotoDO> checkinPhotosList;

    private EventPhotosGridAdapter checkinPhotosGridAdapter;

    TextView checkInCommentCount, checkInLikeCount, checkInDistance, checkInDate;


    TextView checkInPlace, checkInUserName, checkInDetailTextView;
    ImageView checkInImage, checkInMapImage;
    PolygonImageView checkInUserImage;
    ImageButton checkInBtnLike, checkInBtnComment;

    /**
     * Rows of up to three photos, rebuilt from checkinPhotosList in populateView and passed to
     * latestPhotosAdapter.
     */
    ArrayList<ThreeGridPhotoDO> photoGridList ;
    /**
     * Id of the check-in, read from the CHECKIN_ID intent extra. The activity finishes if this
     * extra is missing.
     */
    String checkInID;
    /**
     * Owner of the check-in, resolved from the checkInUserMap document. Every Firestore path under
     * users/ in this class depends on it, so nothing may read it before that lookup completes.
     */
    String checkInByUserID;
    EditText commentText;
    Button unlikeBtn, likeBtn, addPhotoBtn, finishAddingBtn;
    private FloatingActionButton fab;

    private LatestPhotosGridAdapter latestPhotosAdapter;
    TextView totalPhotosUploadedTextView;
    Imageutils imageutils;
    private String uploadedPhotoURL;
    /**
     * Set by setAndUploadImage and read by attachPhoto, which compresses it for upload.
     * attachPhoto therefore must not run before this field is set.
     */
    private Bitmap bitmap;
    private String file_name;

    /**
     * Registration of the live photo query. It is kept so the listener can be removed before a new
     * one is attached, and again when the activity pauses or is destroyed.
     */
    private ListenerRegistration checkInPhotoListner;

    RelativeLayout parentLayout;

    /**
     * The viewer's profile from the realtime database. Distance, like and comment authorship, and
     * the photo adapter all use it, so it must be loaded before populateCheckInDetail runs.
     */
    UserDO loggedInUserDO;
    /**
     * Check-in document from users/{owner}/checkIns/{id}. The add-photo handlers do nothing while
     * it is still null.
     */
    CheckInDO checkInDO;
    TextView delete_btn, actionDone, title, subTitle;

    /**
     * True when the caller passes IS_NEW_CHECKIN. It triggers a reset of the add-photos guide so
     * that guide can show again.
     */
    boolean isNewCheckin = false;
    /**
     * Becomes true when a stored like by this viewer is found or written, and false after unlike.
     */
    boolean liked = false;
    boolean profile_pic_upload = false;

    private Uri mSelectedImageUri;
    /**
     * Camera and gallery request codes. onActivityResult forwards only results carrying these
     * codes to Imageutils.
     */
    private int GALLERY_IMAGE_REQUEST_CODE = 1001;
    private int CAMERA_IMAGE_REQUEST_CODE = 1000;
    /**
     * Photo query for this check-in. It stays null until the startup chain's connection read
     * succeeds, and attachCheckInPhotoListner does nothing before then.
     */
    private Query query;

    private ValueEventListener checkWhetherThumbGotGeneratedEventListener;
    /**
     * Counts photos uploaded by attachPhoto in this activity instance. A non-zero value makes
     * onBackPressed ask whether to share them and lets finishAdding write a photo set.
     */
    private int totalPhotoAdded = 0;
    /**
     * Comma-joined ids of the photos uploaded in this session. For example, uploading photos with
     * ids a and then b leaves "a,b".
     */
    private String newPhotoIds = "";
    /**
     * Shared by both delete flows, so the button listeners created inside them can dismiss the
     * dialog currently shown.
     */
    private AlertDialog dialog;
    /**
     * Id of the photo set, created lazily by getPhotoSetId so that every write from this instance
     * uses the same document.
     */
    private String photoSetId;
    /**
     * Read by onCreateOptionsMenu. populateView sets it for owners and spouses and then calls
     * invalidateOptionsMenu, so the delete menu appears only after ownership is known.
     */
    private boolean showMenu = false;

    /**
     * Wires up the views and click handlers, then starts the startup read chain. The activity
     * finishes early when there are no extras, when there is no check-in id, or when the check-in
     * cannot be found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's create time with the Firebase Performance start trace before the
        // superclass setup runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.post.CheckInDetailActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_detail_fragment);

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);


        // Replaces the standard action bar content with a custom layout. The title and subtitle
        // views are looked up right after this, and they belong to that layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);

        title = (TextView) findViewById(R.id.myActionBarTitle);
        subTitle = (TextView) findViewById(R.id.myActionBarSubTitle);
        subTitle.setVisibility(View.VISIBLE);

        delete_btn = (TextView) findViewById(R.id.delete_btn);
        // The delete button starts hidden, and nothing in this class shows it again. Deletion from
        // the menu goes through deleteCheckin, which builds the same confirmation dialog.
        delete_btn.setVisibility(View.GONE);

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(CheckInDetailActivity.this, R.style.MyDialogTheme);

                View mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_delete_confirmation, null);

                TextView tv = (TextView) mView.findViewById(R.id.deleteDesc);
                tv.setText("Do you want to delete this check-in? There is no undo!");
                Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
                proceedBtn.setText("Delete");
                Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);

                mBuilder.setView(mView);
                // Stored in the field so the inner cancel and proceed listeners can reach the same
                // dialog instance.
                dialog = mBuilder.create();
                // A transparent window background leaves only the inflated layout's own drawing
                // visible around the dialog.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                proceedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDialog();
                        setProgressDialogmessage("Deleting. Please wait...");

                        // Deletes only the check-in document under the owner's checkIns
                        // collection. The progress dialog is hidden whether the delete succeeds or
                        // fails, but the activity closes only on success.
                        Helper.getFirestoreInstance().collection("users")
                                .document(checkInByUserID)
                                .collection("checkIns")
                                .document(checkInID).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                hideProgressDialog();

                                if(task.isSuccessful()) {
                                    Toast.makeText(getApplicationContext(),"Successfully deleted!",Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(),"Error while deleting!",Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                        // Dismisses the confirmation right after the delete starts, without
                        // waiting for it; the progress dialog covers the wait.
                        dialog.dismiss();

                    }
                });
                dialog.show();
            }
        });

        /* Back button option */
        RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                /*Returns to previous activity */
                finish();
            }
        });

        actionDone = (TextView) findViewById(R.id.action_done);
        actionDone.setText("Add Photos");
        // Hidden at start, so its Add Photos handler is reachable only if other code makes the
        // view visible.
        actionDone.setVisibility(View.GONE);
        actionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until checkInDO has loaded, because the place name comes from it.
                // Passes POST_TYPE checkin_photos, the same extras that addPhotosToCheckin sends.
                if(checkInDO!=null) {
                    Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
                    intent.putExtra("INPUT_CHECKIN_ID", checkInID);
                    intent.putExtra("INPUT_PLACE_NAME", checkInDO.getPlaceName());
                    intent.putExtra("POST_TYPE", "checkin_photos");
                    startActivity(intent);
                }
            }
        });

        // The add-photos button starts hidden. populateView shows it only for the owner or a
        // spouse connection.
        fab = (FloatingActionButton) findViewById(R.id.invite_member);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhotosToCheckin(view);
            }
        });
        fab.setVisibility(View.GONE);


        // Horizontal list of the users tagged in the check-in. Its adapter is attached later, in
        // populateCheckInDetail.
        checkinWithLayoutManager= new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        checkinWithRecyclerView = (RecyclerView) findViewById(R.id.checkin_with_recycler_view);
        checkinWithRecyclerView.setHasFixedSize(true);
        checkinWithRecyclerView.setLayoutManager(checkinWithLayoutManager);


        checkinWith = new ArrayList<>();
        checkinPhotosList = new ArrayList<>();
        photoGridList = new ArrayList<>();

        checkInDetailTextView = (TextView)findViewById(R.id.checkin_message);
        checkInUserImage = (PolygonImageView) findViewById(R.id.check_in_user_profile_pic);
        checkInUserName = (TextView) findViewById(R.id.check_in_user_name);
        checkInPlace = (TextView) findViewById(R.id.check_in_place);
        checkInDate = (TextView)findViewById(R.id.check_in_date);
        checkInDistance = (TextView)findViewById(R.id.checkin_distance);
        checkInImage = (ImageView) findViewById(R.id.checkin_image);
        checkInMapImage = (ImageView)findViewById(R.id.checkin_map_image);
        checkInLikeCount = (TextView) findViewById(R.id.checkin_like_count);
        checkInCommentCount = (TextView)findViewById(R.id.checkin_comments_count);
        checkInBtnComment = (ImageButton) findViewById(R.id.checkin_btn_comments);
        checkInBtnLike = (ImageButton)findViewById(R.id.checkin_btn_like);
        totalPhotosUploadedTextView = (TextView) findViewById(R.id.totalPhotosUploadedTextView);

        checkinPhotosGridView = (GridView)findViewById(R.id.checkin_photos_gridview);
        commentText= (EditText)findViewById(R.id.commentText);
        latestPhotosRecyclerView = (RecyclerView) findViewById(R.id.photos_recycler_view);
        // Vertical list of photo rows. latestPhotosAdapter is attached to it on the first
        // populateView call.
        latestPhotosRecyclerView.setHasFixedSize(true);
        latestPhotosLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        latestPhotosRecyclerView.setLayoutManager(latestPhotosLayoutManager);

        latestPhotosRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The checks run top first, then bottom, then direction. A list too short to
                // scroll either way therefore reports only top. The top and bottom handlers only
                // print.
                if (!recyclerView.canScrollVertically(-1)) {
                    onScrolledToTop();
                } else if (!recyclerView.canScrollVertically(1)) {
                    onScrolledToBottom();
                } else if (dy < 0) {
                    onScrolledUp();
                } else if (dy > 0) {
                    onScrolledDown();
                }
            }

            public void onScrolledUp() {
            }

            public void onScrolledDown() {
            }

            public void onScrolledToTop() {
                System.out.println("== SCROLL TOP");
            }

            public void onScrolledToBottom() {
                System.out.println("== SCROLL BOTTOM");
            }
        });


        likeBtn = (Button)findViewById(R.id.likeBtn);
        unlikeBtn = (Button)findViewById(R.id.unlikeBtn);
        addPhotoBtn = (Button)findViewById(R.id.addPhotoBtn);
        finishAddingBtn = (Button)findViewById(R.id.finishAddingBtn);

        addPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches the same post screen as addPhotosToCheckin, but without the POST_TYPE
                // extra.
                if(checkInDO!=null) {
                    Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
                    intent.putExtra("INPUT_CHECKIN_ID", checkInID);
                    intent.putExtra("INPUT_PLACE_NAME", checkInDO.getPlaceName());
                    startActivity(intent);
                }
            }
        });


        // Given this activity, which implements Imageutils.ImageAttachmentListener, so picked
        // images come back through image_attachment and setAndUploadImage.
        imageutils = new Imageutils(this);


        Intent intent = getIntent();

        // finish() only schedules closing, so the rest of onCreate is kept in the else branch to
        // avoid reading extras that do not exist.
        if (intent.getExtras() == null) {
            finish();
        } else {

            isNewCheckin = intent.getBooleanExtra("IS_NEW_CHECKIN", false);

            // For a new check-in, the add-photos guide's stored state is cleared here. The guide
            // itself appears later, from onCreateOptionsMenu, once the menu is enabled.
            if(isNewCheckin) {
                /* Reset the add-photos guide so it is shown again for a new check-in */
                showIntroForce(fab, "addCheckinPhotos", "Click here to add photos", Focus.ALL, ShapeType.CIRCLE);
            }

            checkInID = intent.getExtras().getString("CHECKIN_ID");
            // A missing id closes the activity before any network read starts.
            if (checkInID == null) {
                finish();
            }
            else {

                // First link of the startup chain: a single read of users/{uid} in the realtime
                // database. It assumes a signed-in user. If the record does not exist, or the read
                // is cancelled, nothing further loads and the screen stays unfilled without
                // finishing.
                Helper.getInstance().getReference()
                        .child("users")
                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .addListenerForSingleValueEvent(
                                new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        if(dataSnapshot.exists()) {

                                            loggedInUserDO = dataSnapshot.getValue(UserDO.class);

                                            // Check-ins are stored under their owner's path, so
                                            // the owner id is looked up in checkInUserMap by
                                            // check-in id before the check-in itself can be read.
                                            Helper.getFirestoreInstance().collection("checkInUserMap")
                                                    .document(checkInID)
                                                    .get()
                                                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                            if (task.isSuccessful()) {

                                                                if(task.getResult().exists()) {

                                                                    CheckInByUserDO checkInByUserDO = task.getResult().toObject(CheckInByUserDO.class);
                                                                    checkInByUserID = checkInByUserDO.getUserId();

                                                                    // Like and comment counts start loading as soon as
                                                                    // the owner id is known, running alongside the
                                                                    // check-in detail read rather than after it.
                                                                    viewAllLikes(null);
                                                                    viewAllComments(null);

                                                                    System.out.println("--- CHECK IN DETAIL users/"
                                                                            + checkInByUserID
                                                                            +"/checkIns/"+checkInID);
                                                                    // Second Firestore read: the check-in document
                                                                    // itself, at users/{owner}/checkIns/{checkInID}.
                                                                    Helper.getFirestoreInstance().collection("users")
                                                                            .document(checkInByUserID)
                                                                            .collection("checkIns")
                                                                            .document(checkInID).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                                            if (task.isSuccessful()) {
                                                                                DocumentSnapshot document = task.getResult();
                                                                                if (document.exists()) {

                                                                                    checkInDO = document.toObject(CheckInDO.class);
                                                                                    // Both checkInDO and loggedInUserDO are set at this
                                                                                    // point, and populateCheckInDetail reads both of
                                                                                    // them.
                                                                                    populateCheckInDetail();

                                                                                    System.out.println(" 00 00 -- #1");

                                                                                    subTitle.setVisibility(View.VISIBLE);

                                                                                    String sharedWithFriend = checkInDO.getShareWithFriend();
                                                                                    String sharedWithFamily = checkInDO.getShareWithFamily();

                                                                                    // The sharing flags are the strings "1", compared
                                                                                    // without case. For example, family "1" with friend
                                                                                    // "0" gives "Shared with Family", and two null flags
                                                                                    // give the private text.
                                                                                    if("1".equalsIgnoreCase(sharedWithFamily) && "1".equalsIgnoreCase(sharedWithFriend)) {
                                                                                        subTitle.setText("Shared with Family & Friends");
                                                                                    }
                                                                                    else if("1".equalsIgnoreCase(sharedWithFamily)) {
                                                                                        subTitle.setText("Shared with Family");
                                                                                    }
                                                                                    else if("1".equalsIgnoreCase(sharedWithFriend)) {
                                                                                        subTitle.setText("Shared with Friends");
                                                                                    }
                                                                                    else {
                                                                                        subTitle.setText("Private (Not visible to family & friends)");
                                                                                    }

                                                                                    title.setText(checkInDO.getPlaceName());


                                                                                    // Because && binds tighter than ||, phone-based auth
                                                                                    // alone is enough to enter this branch; otherwise
                                                                                    // the check-in type must be event. Either way, the
                                                                                    // message becomes the title and the place name
                                                                                    // replaces the sharing subtitle set above.
                                                                                    if(Helper.isPhoneBasedAuth() || checkInDO!=null &&
                                                                                            checkInDO.getType()!=null &&
                                                                                            "event".equalsIgnoreCase(checkInDO.getType())) {
                                                                                        title.setText(checkInDO.getMessage());
                                                                                        subTitle.setText(checkInDO.getPlaceName());
                                                                                    }

                                                                                    checkInDate.setText(checkInDO.getWhenDate());

                                                                                    System.out.println(" 00 00 -- #2  connections/"
                                                                                            +FirebaseAuth.getInstance().getCurrentUser().getUid()+"/connectedTo/"
                                                                                            +checkInByUserID);

                                                                                    // Reads the viewer's connection to the owner. A
                                                                                    // successful read leads to the same photo query
                                                                                    // whether or not the document exists. Only a failed
                                                                                    // read leaves query unset, which means no photo
                                                                                    // listener is ever attached.
                                                                                    Helper.getFirestoreInstance().collection("connections")
                                                                                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                                                            .collection("connectedTo")
                                                                                            .document(checkInByUserID).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                                                        @Override
                                                                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                                                            if (task.isSuccessful()) {


                                                                                                System.out.println(" 00 00 -- #3");

                                                                                                String filterBy = null;
                                                                                                if (task.getResult().exists()) {
                                                                                                    System.out.println(" 00 00 -- HERE  :: "+filterBy);
                                                                                                    FireStoreConnectionDO fireStoreConnectionDO = task.getResult().toObject(FireStoreConnectionDO.class);
                                                                                                    if((fireStoreConnectionDO.getType()!=null && "family".equalsIgnoreCase(fireStoreConnectionDO.getType()))
                                                                                                        || fireStoreConnectionDO.getType()==null)  {
                                                                                                    }
                                                                                                    else if("friend".equalsIgnoreCase(fireStoreConnectionDO.getType()))  {
                                                                                                    }

                                                                                                }

                                                                                                System.out.println("--- Check in detai users/" + checkInByUserID + "/checkIns/" + checkInID + "/checkin_photos/" + checkInID +"/photos");

                                                                                                // Photos are stored at
                                                                                                // users/{owner}/checkIns/{id}/checkin_photos/{id}/photos
                                                                                                // and sorted newest first by uploadedDatetime. The
                                                                                                // cover update and the change check below rely on
                                                                                                // this order.
                                                                                                query = Helper.getFirestoreInstance().collection("users")
                                                                                                        .document(checkInByUserID)
                                                                                                        .collection("checkIns")
                                                                                                        .document(checkInID)
                                                                                                        .collection("checkin_photos")
                                                                                                        .document(checkInID)
                                                                                                        .collection("photos")
                                                                                                        .orderBy("uploadedDatetime", Query.Direction.DESCENDING);
                                                                                                // Attaching here, and again in onResume, works
                                                                                                // because attachCheckInPhotoListner removes any
                                                                                                // earlier registration first.
                                                                                                attachCheckInPhotoListner();
                                                                                            }
                                                                                            else {
                                                                                                System.out.println(" 00 00 -- #4 "+task.getException().getMessage());
                                                                                            }
                                                                                        }
                                                                                    });

                                                                                } else {
                                                                                    // A missing check-in document closes the screen
                                                                                    // silently. A failed read, handled below, shows a
                                                                                    // toast first.
                                                                                    finish();
                                                                                }
                                                                            } else {
                                                                                Toast.makeText(getApplicationContext(), "Unable to load detail!", Toast.LENGTH_SHORT).show();
                                                                                System.out.println("--- CHECK IN DETAIL ERROR : " + task.getException().getMessage());
                                                                                finish();
                                                                            }
                                                                        }
                                                                    });



                                                                }
                                                                else {
                                                                    // No owner mapping for this id closes the screen. A
                                                                    // failed mapping read only shows a toast and leaves
                                                                    // the screen open and empty.
                                                                    Toast.makeText(getApplicationContext(), "Unable to load detail!!", Toast.LENGTH_SHORT).show();
                                                                    finish();
                                                                }
                                                            } else {
                                                                Toast.makeText(getApplicationContext(), "Unable to load detail!!!", Toast.LENGTH_SHORT).show();

                                                            }
                                                        }
                                                    });


                                        }

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // showMenu is false on the first call, so the menu stays empty until populateView grants
        // it and calls invalidateOptionsMenu. Every call made while showMenu is true also asks for
        // the add-photos guide on the fab.
        if(showMenu) {
            // Inflate the menu; this adds items to the action bar.
            getMenuInflater().inflate(R.menu.menu_delete, menu);

            showIntro(fab, "addCheckinPhotos", "Add photos", Focus.ALL, ShapeType.CIRCLE);

        }
        return true;
    }
    /**
     * The home arrow goes through onBackPressed, so unshared uploads still trigger the share
     * prompt. The delete item opens the confirmation dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        boolean bRet = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            case  R.id.action_delete:
                deleteCheckin();
                break;
            default:
                bRet =  super.onOptionsItemSelected(item);
        }
        return bRet;
    }
    /**
     * Shows a confirmation dialog. On proceed, it deletes users/{owner}/checkIns/{id}, shows a
     * toast with the result and finishes only on success. The dialog closes as soon as the delete
     * starts.
     */
    public void deleteCheckin() {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(CheckInDetailActivity.this, R.style.MyDialogTheme);

        View mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_delete_confirmation, null);

        TextView tv = (TextView) mView.findViewById(R.id.deleteDesc);
        tv.setText("Do you want to delete this check-in? There is no undo!");
        Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
        proceedBtn.setText("Delete");
        Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);

        mBuilder.setView(mView);
        dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                setProgressDialogmessage("Deleting. Please wait...");

                Helper.getFirestoreInstance().collection("users")
                        .document(checkInByUserID)
                        .collection("checkIns")
                        .document(checkInID).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        hideProgressDialog();

                        if(task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(),"Successfully deleted!",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else {
                            Toast.makeText(getApplicationContext(),"Error while deleting!",Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                dialog.dismiss();

            }
        });
        dialog.show();


    }

    /**
     * Opens the post screen in checkin_photos mode for this check-in. It does nothing until
     * checkInDO has loaded.
     */
    public void addPhotosToCheckin(View v) {

        if(checkInDO!=null) {
            Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
            intent.putExtra("INPUT_CHECKIN_ID", checkInID);
            intent.putExtra("INPUT_PLACE_NAME",checkInDO.getPlaceName());
            intent.putExtra("POST_TYPE","checkin_photos");
            startActivity(intent);
        }

    }


    /**
     * Removes any previous registration before adding a new one, so at most one snapshot listener
     * feeds the grid. When query is still null, as in an onResume that runs before the startup
     * chain finishes, this does nothing.
     */
    private void attachCheckInPhotoListner() {
        if(query!=null) {

            System.out.println("--- Check In Detail ");
            if(checkInPhotoListner!=null) {
                checkInPhotoListner.remove();
            }

            checkInPhotoListner = query
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                        System.out.println("--- Check in detail :: Snapshot listner called");
                        // On a listener error the exception is only logged, and the grid and cover
                        // photos keep their previous state.
                        if (e != null) {
                            System.out.println("--- Check in detail :: Snapshot listner called EXP " + e.getMessage());
                            e.printStackTrace();
                        }
                        else {
                            System.out.println("--- Check in detail :: Snapshot listner called NO EXCEPTION");

                            final ArrayList<PhotoDO> checkinPhotosListTemp = new ArrayList<>();

                            for (DocumentSnapshot document : documentSnapshots.getDocuments()) {

                                PhotoDO photo = document.toObject(PhotoDO.class);

                                // A photo with no thumbnail falls back to its full-size URL, so
                                // later steps can treat the thumb URL as set whenever the photo
                                // URL is.
                                if(photo.getThumbPhotoURL()==null) {
                                    photo.setThumbPhotoURL(photo.getPhotoURL());
                                }

                                System.out.println("--- HH CC "+checkInDO.getWhenDate());
                                // Every photo's upload time and message are overwritten with the
                                // check-in's date and text. For example, message "Lunch", place
                                // "Harbor Cafe" and date D give "Lunch - at Harbor Cafe (D)".
                                photo.setUploadedDatetime(checkInDO.getWhenDate());
                                photo.setMessage(checkInDO.getMessage()+" - at "+checkInDO.getPlaceName()+" ("+checkInDO.getWhenDate()+")");
                                checkinPhotosListTemp.add(photo);


                            }

                            // Cover fields are rewritten only when at least one photo exists. The
                            // owner rewrites them directly; any other viewer does so only after a
                            // realtime-database read of connections/{uid}/{owner} finds the type
                            // spouse.
                            if (checkinPhotosListTemp.size() > 0) {
                                System.out.println("--- Check in detail :: first check in photo " + checkinPhotosListTemp.get(0).getPhotoId());

                                if (FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(checkInByUserID)) {
                                    updateCheckInCoverPics(checkinPhotosListTemp);
                                } else {
                                    Helper.getInstance().getReference()
                                            .child("connections")
                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child(checkInByUserID)
                                            .addListenerForSingleValueEvent(
                                                    new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                                            if (dataSnapshot.exists()) {
                                                                ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                                                                if (connectionDO.getType() != null &&
                                                                        "spouse".equalsIgnoreCase(connectionDO.getType())) {
                                                                    updateCheckInCoverPics(checkinPhotosListTemp);
                                                                }
                                                            }

                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });
                                }
                            }





                            // The grid is rebuilt when the list was empty before, when the newest
                            // photo id changed, or when the count changed. A snapshot with the
                            // same newest id and the same count is skipped even if other entries
                            // changed. An empty snapshot always rebuilds.
                            if (checkinPhotosListTemp.size() > 0) {
                                if (checkinPhotosList == null || checkinPhotosList.size() == 0) {
                                    checkinPhotosList = checkinPhotosListTemp;
                                    populateView();
                                } else if (!checkinPhotosListTemp.get(0).getPhotoId().equalsIgnoreCase(checkinPhotosList.get(0).getPhotoId())) {
                                    checkinPhotosList = checkinPhotosListTemp;
                                    populateView();
                                } else {
                                    if (checkinPhotosListTemp.size() != checkinPhotosList.size()) {
                                        checkinPhotosList = checkinPhotosListTemp;
                                        populateView();
                                    }
                                }
                            } else {
                                checkinPhotosList = checkinPhotosListTemp;
                                populateView();
                            }
                        }
                    }
            });
        }
    }

    /**
     * Writes totalPhotos as a string, plus up to four cover thumbnails. The list is newest first,
     * so walking it from the end fills photo1 with the oldest photo. For example, with six photos
     * the last four indices (5, 4, 3, 2) become photo1 to photo4. Entries without a thumb URL are
     * skipped without using up a slot.
     */
    private void updateCheckInCoverPics(ArrayList<PhotoDO> checkinPhotosListTemp) {

        int counter = 0;

        HashMap<String, Object> updatePhotoMap = new HashMap<>();
        updatePhotoMap.put("totalPhotos", ""+checkinPhotosListTemp.size());
        int i;
        for(i=checkinPhotosListTemp.size()-1;i>=0;i--) {
            if(checkinPhotosListTemp.get(i).getThumbPhotoURL()!=null) {
                if (counter == 0) {
                    updatePhotoMap.put("photo1",checkinPhotosListTemp.get(i).getThumbPhotoURL());
                    counter++;
                } else if (counter == 1) {
                    updatePhotoMap.put("photo2",checkinPhotosListTemp.get(i).getThumbPhotoURL());
                    counter++;
                } else if (counter == 2) {
                    updatePhotoMap.put("photo3",checkinPhotosListTemp.get(i).getThumbPhotoURL());
                    counter++;
                } else if (counter == 3) {
                    updatePhotoMap.put("photo4",checkinPhotosListTemp.get(i).getThumbPhotoURL());
                    counter++;
                }
            }
        }


        // The owner's copy is updated without a completion handler. Each tagged user's copy below
        // is updated with the same map, and only those writes log their outcome.
        Helper.getFirestoreInstance().collection("users")
                .document(checkInByUserID)
                .collection("checkIns")
                .document(checkInID).update(updatePhotoMap);

        // Each tagged user holds a copy of this check-in under their own users/{id}/checkIns path,
        // so the cover fields must be written to each copy to keep them in step.
        ArrayList<UserMiniDO> users = checkInDO.getUsers();


        for(i=0;i<users.size();i++) {
            Helper.getFirestoreInstance().collection("users")
                    .document(users.get(i).getUserId())
                    .collection("checkIns")
                    .document(checkInID).update(updatePhotoMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                          if(task.isSuccessful()) {
                              System.out.println("--- HH66 #0 ");
                          }
                          else {
                              System.out.println("--- HH66 #1 "+task.getException().getMessage());
                          }
                        }
                    });
        }



    }


    /**
     * Fills the header from checkInDO: user name, date, images, distance, action text, the
     * tagged-users list and the detail text. It needs both checkInDO and loggedInUserDO to be
     * loaded.
     */
    private void populateCheckInDetail() {
        System.out.println("===>> checkInDetailActivity ...");
        FirebaseStorage storage = Helper.getFirebaseStorage();
        StorageReference storageRef = storage.getReference();

        checkInUserName.setText(checkInDO.getCheckedInUserName());
        checkInPlace.setText(String.format("%s" , checkInDO.getPlaceName()));
        checkInDate.setText(checkInDO.getWhenDate());


        // Builds a Google Static Maps image URL centred on the check-in coordinates, with a single
        // marker at the same point, at zoom 15 and 600x600 pixels.
        String snapshotURL = "https://maps.googleapis.com/maps/api/staticmap?center=" + checkInDO.getLatitude() + "," + checkInDO.getLongitude() + "&zoom=15&scale=1&size=600x600&maptype=roadmap&format=png&visual_refresh=true&markers=size:large%7Ccolor:0xff820a%7Clabel:1%7C" + checkInDO.getLatitude() + "," + checkInDO.getLongitude();

        // Any exception thrown while starting these Glide loads is swallowed, so the rest of the
        // header still gets filled.
        try {
            GlideApp.with(this).load(checkInDO.getCheckedInUserProfilePic()).fitCenter().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkInUserImage);
            GlideApp.with(this).load(snapshotURL).fitCenter().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkInMapImage);
            GlideApp.with(this).load(checkInDO.getProfilePic()).fitCenter().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkInImage);
        }
        catch(Exception e) {

        }

        // Distance is shown only when the viewer has stored coordinates. For example, a computed
        // 12.3 becomes round(110 × 12.3 / 100) = round(13.53) = 14. The result is stored in a
        // double, so the text reads "14.0 km ".
        if(loggedInUserDO.getLatitude()!=null && loggedInUserDO.getLongitude()!=null) {
        double distanceInKm = Helper.distance(Double.parseDouble(loggedInUserDO.getLatitude()), Double.parseDouble(loggedInUserDO.getLongitude()), Double.parseDouble(checkInDO.getLatitude()), Double.parseDouble(checkInDO.getLongitude()),'K');
        distanceInKm = Math.round(110.0 * distanceInKm / 100.0);
        checkInDistance.setText(""+distanceInKm+" km ");
        }


        // Replaces the place name set a few lines above with a fixed label. Events and phone-based
        // auth get the event label instead.
        checkInPlace.setText("Checked in here");


        if(Helper.isPhoneBasedAuth() || checkInDO!=null &&
                checkInDO.getType()!=null &&
                "event".equalsIgnoreCase(checkInDO.getType())) {
            checkInPlace.setText("Created this Event");
        }



        checkInMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the coordinates and place name in the Maps app, selected by explicit
                // package and class name.
                String strUri = "http://maps.google.com/maps?q=loc:" + checkInDO.getLatitude() + "," + checkInDO.getLongitude() + " (" + checkInDO.getPlaceName() + ")";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        });

        ArrayList<UserMiniDO> users = checkInDO.getUsers();

        // The adapter receives the same list both in its constructor and through setConnections
        // before being told to refresh.
        checkinWith = users;
        checkinWithAdapter = new CheckedInWithAdapter(this, checkinWith, false);
        checkinWithRecyclerView.setAdapter(checkinWithAdapter);
        checkinWithAdapter.setConnections(checkinWith);
        checkinWithAdapter.notifyDataSetChanged();


        // Joins each tagged user as name(relation) with comma separators. For example, two users
        // give "A(sister), B(friend)". With no users, the detail text ends in "with ".
        String message="";
        int i;
        for(i=0;i<users.size();i++) {
            UserMiniDO userMiniDO = users.get(i);
            message+=userMiniDO.getName()+"("+userMiniDO.getRelation()+")";
            if(i<users.size()-1) {
                message+=", ";
            }
        }

        checkInDetailTextView.setText("Checked in at "+checkInDO.getPlaceName()+ " with "+ message);
        // Uses the same event or phone-auth test as the title logic in onCreate. In that case the
        // place address replaces the "Checked in at" sentence.
        if(Helper.isPhoneBasedAuth() || checkInDO!=null &&
                checkInDO.getType()!=null &&
                "event".equalsIgnoreCase(checkInDO.getType())) {
            checkInDetailTextView.setText(checkInDO.getPlaceAddress());
        }

        ArrayList<String> userIds =  checkInDO.getUserIds();
        boolean found = false;
        for(i=0;i<userIds.size();i++) {
            if(userIds.get(i).equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                found = true;
                break;
            }
        }

    }


    /**
     * Rebuilds the photo rows, grants owner or spouse rights, and marks an existing like. Rows
     * hold three photos each, with a shorter last row. For example, seven photos give rows of
     * indices {0,1,2}, {3,4,5} and {6}.
     */
    private void populateView() {

        System.out.println("NO_OF_IMAGES "+checkinPhotosList.size());
        try {

            photoGridList = new ArrayList<ThreeGridPhotoDO>();
            for (int i = 0; i < checkinPhotosList.size(); i += 3) {
                System.out.println("===<< " + i);
                ThreeGridPhotoDO threeGridPhotoDO = new ThreeGridPhotoDO();
                threeGridPhotoDO.setPhoto1(checkinPhotosList.get(i));
                System.out.println("===<< Setting " + i);
                if (checkinPhotosList.size() > i + 1) {
                    threeGridPhotoDO.setPhoto2(checkinPhotosList.get(i + 1));
                    System.out.println("===<< Setting " + (i + 1));
                    if (checkinPhotosList.size() > i + 2) {
                        threeGridPhotoDO.setPhoto3(checkinPhotosList.get(i + 2));
                        System.out.println("===<< Setting " + (i + 2));
                        photoGridList.add(threeGridPhotoDO);
                    } else {
                        photoGridList.add(threeGridPhotoDO);
                        System.out.println("===<< Continue from " + (i + 2));
                    }
                } else {
                    photoGridList.add(threeGridPhotoDO);
                    System.out.println("===<< Continue from " + (i + 1));
                }
            }

            // The adapter is created only once. Later snapshots swap in new rows through
            // setImages, which keeps the RecyclerView's adapter in place.
            if (latestPhotosAdapter == null) {
                System.out.println("--- check in here #1");
                latestPhotosAdapter = new LatestPhotosGridAdapter(this, photoGridList);
                latestPhotosAdapter.setLoggedInUserDO(loggedInUserDO);
                latestPhotosAdapter.setIsCheckinImageData(true);
                latestPhotosAdapter.setCheckInByWhichUser(checkInByUserID);
                latestPhotosRecyclerView.setAdapter(latestPhotosAdapter);
            } else {
                System.out.println("--- check in here #2");
                latestPhotosAdapter.setImages(photoGridList);
                latestPhotosAdapter.notifyDataSetChanged();
            }
        }
        catch(Exception ex) {
            System.out.println("---- :::: "+ex.getMessage());
        }

        // The owner gets check-in rights at once. Any other viewer is checked against the
        // realtime-database connection type, and only spouse grants the same rights. Every branch
        // then pushes the rows with setData.
        if(checkInByUserID!=null && checkInByUserID.equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            latestPhotosAdapter.setIsMyCheckIn("1");
            showMenu = true;
            invalidateOptionsMenu();
            fab.setVisibility(View.VISIBLE);
            latestPhotosAdapter.setCheckInId(checkInID);
            latestPhotosAdapter.setCheckInByUserId(checkInByUserID);

            latestPhotosAdapter.setData(photoGridList);
            latestPhotosAdapter.notifyDataSetChanged();
        }
        else {


            Helper.getInstance().getReference()
                    .child("connections")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child(checkInByUserID)
                    .addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    if(dataSnapshot.exists()) {
                                        ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                                        if(connectionDO.getType()!=null &&
                                                "spouse".equalsIgnoreCase(connectionDO.getType())) {
                                            latestPhotosAdapter.setIsMyCheckIn("1");
                                            showMenu = true;
                                            invalidateOptionsMenu();
                                            fab.setVisibility(View.VISIBLE);
                                            latestPhotosAdapter.setCheckInId(checkInID);
                                            latestPhotosAdapter.setCheckInByUserId(checkInByUserID);


                                        }
                                        latestPhotosAdapter.setData(photoGridList);
                                        latestPhotosAdapter.notifyDataSetChanged();
                                    }

                                    else {
                                        latestPhotosAdapter.setData(photoGridList);
                                        latestPhotosAdapter.notifyDataSetChanged();
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });


        }

        System.out.println("===>> checkInDetailActivity ... Checking likes checkInLikes/"+checkInID+"____"+checkInByUserID+"/users/"+FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Looks for this viewer's like document. If it exists, the filled icon and liked flag are
        // set. This method only ever turns the like on; it never resets the icon.
        Helper.getFirestoreInstance().collection("checkInLikes")
                .document(checkInID+"____"+checkInByUserID)
                .collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        System.out.println("===>> checkInDetail ... HERE");
                        if(task.isSuccessful()) {
                            System.out.println("===>> checkInDetail ... TASK SUccessful");
                            if (task.getResult().exists()) {
                                System.out.println("===>> checkInDetail ... Show unlike button");
                               liked = true;
                               checkInBtnLike.setImageResource(R.drawable.ic_obvono_likegreyfill);

                            }
                            else {
                                System.out.println("===>> checkInDetail ... Show like button");
                            }
                        }
                        else {
                            System.out.println("===>> checkInDetail ... Show like button #1");
                        }
                    }
                });

    }


    /**
     * Takes a View, so it can serve as a layout click handler. It asks for storage read permission
     * before opening the picker.
     */
    public void permission_check(View view) {
        askForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXST);
    }
    private void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request, so a permission that was denied before is
            // simply asked for again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                //This is called if user has denied the permission before
                //In this case I am just asking the permission again
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {

            // Already granted, so the picker opens at once, with the picture type set to PROFILE
            // first.
            Imageutils.PICTURE_TYPE = Imageutils.Picture.PROFILE;
            Log.d("IMAGE", Imageutils.PICTURE_TYPE.toString());

            imageutils.imagepicker(1);


        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks whether permissions[0] is granted now rather than reading grantResults. A denial,
        // or an empty permissions array, falls through without opening the picker.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {


                case 4:
                    Imageutils.PICTURE_TYPE = Imageutils.Picture.PROFILE;
                    Log.d("IMAGE", Imageutils.PICTURE_TYPE.toString());
                    imageutils.imagepicker(1);

                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Only stores the returned URI and logs it; no upload starts from here. A null URI shows a
     * toast asking for a gallery image.
     */
    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {
        mSelectedImageUri = uri;

        Log.d("IMAGE_ATTACHMENT", pictureType.toString());

        if (mSelectedImageUri != null) {

            Log.d("Selected_image_uri", mSelectedImageUri.toString());

        } else {
            Toast.makeText(this, "Select an image from the Gallery", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Stores the bitmap and file name, writes a copy into an ImageAttach folder on external
     * storage through Imageutils, then uploads with attachPhoto. bitmap must be assigned before
     * attachPhoto reads it.
     */
    @Override
    public void setAndUploadImage(int from, String filename, Bitmap file, Uri uri,Imageutils.Picture pictureType) {
        bitmap = file;
        file_name = filename;

        if(profile_pic_upload){

        }


        String path = Environment.getExternalStorageDirectory()
                + File.separator + "ImageAttach" + File.separator;
        imageutils.createImage(file, filename, path, false);
        String urlpath = path + filename;
        File dummy = new File(urlpath);
        Date d = new Date();

        attachPhoto();

    }

    /**
     * Uploads the current bitmap to Firebase Storage under image/users/{uid}/ with a random .png
     * name. On success it records a PhotoDO in the check-in's photoSets and tracks the new id for
     * finishAdding.
     */
    private void attachPhoto() {

        showProgressDialog();

        // Get the data from the bitmap as bytes
        FirebaseStorage storage = Helper.getFirebaseStorage();
        StorageReference storageRef = storage.getReference().child("image").child("users").child(auth.getCurrentUser().getUid()).child(UUID.randomUUID().toString()+".png");


        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageData = baos.toByteArray();

        UploadTask uploadTask = storageRef.putBytes(imageData);

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                hideProgressDialog();
                // On failure, the progress dialog closes and a snackbar appears. totalPhotoAdded
                // and newPhotoIds stay unchanged.
                Helper.showSnackBar(parentLayout,"Error while uploading photo");
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                Uri downloadUrl = taskSnapshot.getDownloadUrl();

                uploadedPhotoURL = downloadUrl.toString();
                System.out.println("===>> uploadedPhotoURL: "+uploadedPhotoURL);

                PhotoDO photoDO = new PhotoDO();
                // The photo id is a fresh random UUID, separate from the storage file name.
                // finishAdding matches photoSets entries by this id.
                photoDO.setPhotoId(UUID.randomUUID().toString());
                photoDO.setUploadedDatetime(Helper.getCurrentDatetime());
                photoDO.setPhotoURL(uploadedPhotoURL);

                // The Firestore write is not awaited. The progress dialog closes and the counters
                // update as soon as the upload itself succeeds.
                Helper.getFirestoreInstance().collection("users").document(checkInByUserID)
                        .collection("checkIns").document(checkInID).collection("photoSets").document(photoDO.getPhotoId()).set(photoDO);

                hideProgressDialog();

                // Builds the comma list without a leading comma. For example, "" becomes "a", and
                // "a" becomes "a,b".
                if(newPhotoIds==null) newPhotoIds = "";
                if("".equals(newPhotoIds)) {
                    newPhotoIds = photoDO.getPhotoId();
                }
                else {
                    newPhotoIds += ","+photoDO.getPhotoId();
                }

                totalPhotoAdded += 1;


            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {}
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("request_code", String.valueOf(requestCode )+" "+String.valueOf(requestCode )+" "+data);
        // Results with any other request code are dropped here, so Imageutils only sees camera and
        // gallery results.
        if(requestCode == CAMERA_IMAGE_REQUEST_CODE || requestCode == GALLERY_IMAGE_REQUEST_CODE){

            imageutils.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Created on first use from the current datetime and reused afterwards, so every photo-set
     * write from this instance targets the same document.
     */
    private String getPhotoSetId() {
        if(photoSetId==null) photoSetId = Helper.getCurrentDatetime();
        return photoSetId;
    }

    /**
     * With uploads pending, reads photoSets and counts how many of this session's ids already have
     * a thumbnail. If all of them do, the id list goes to generateCheckInPhotoFeed; otherwise it
     * goes to newCheckInPhotos. For example, "a,b" with a thumb only on a gives 1 ≠ 2, so
     * newCheckInPhotos. The home screen opens without waiting for either write.
     */
    public void finishAdding(View view) {
        if(totalPhotoAdded>0) {
            final Map<String, Object> val = new HashMap<String, Object>();
            val.put("photoIds", newPhotoIds);

            Helper.getFirestoreInstance().collection("users").document(checkInByUserID)
                    .collection("checkIns").document(checkInID).collection("photoSets")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // A failed read writes nothing to either collection, while navigation
                            // to home still happens below.
                            if (!task.isSuccessful()) return;
                            ArrayList<PhotoDO> photos = new ArrayList<PhotoDO>();
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {

                                PhotoDO photo = document.toObject(PhotoDO.class);
                                if (photo.getThumbPhotoURL() != null) {
                                    photos.add(photo);
                                }
                            }

                            int i, j;
                            String[] newPhotoIdsArr = newPhotoIds.split(",");

                            int totalProcessed = 0;

                            for (i = 0; i < photos.size(); i++) {
                                for (j = 0; j < newPhotoIdsArr.length; j++) {
                                    // Ids are compared without case against each photo that has a
                                    // thumb. Photos without thumbs were already left out above.
                                    if (newPhotoIdsArr[j].equalsIgnoreCase(photos.get(i).getPhotoId())) {
                                        totalProcessed += 1;
                                    }
                                }
                            }

                            if(totalProcessed == newPhotoIdsArr.length) {
                                Helper.getFirestoreInstance().collection("users").document(checkInByUserID).collection("generateCheckInPhotoFeed")
                                        .document(checkInID).collection("photoIds")
                                        .document(getPhotoSetId())
                                        .set(val);
                            }
                            else {
                                Helper.getFirestoreInstance().collection("users").document(checkInByUserID).collection("newCheckInPhotos")
                                        .document(checkInID).collection("photoIds")
                                        .document(getPhotoSetId())
                                        .set(val);
                            }
                        }
                    });
        }

        startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
    }


    /**
     * Reads the like document before writing, so a second tap only shows a toast. A new LikeDO is
     * keyed by the viewer's uid, which allows one like per user. The shown count is the on-screen
     * number plus one, parsed from the text. A failed read does nothing.
     */
    public void likeCheckIn(View view) {

        Helper.getFirestoreInstance().collection("checkInLikes")
                .document(checkInID+"____"+checkInByUserID)
                .collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        if(task.isSuccessful()) {
                            if (task.getResult().exists()) {
                               Toast.makeText(getApplicationContext(),"You had already liked this check-in",Toast.LENGTH_SHORT).show();
                            }
                            else {

                                LikeDO likeDO = new LikeDO();
                                likeDO.setUserName(loggedInUserDO.getName());
                                likeDO.setCreatedDatetime(Helper.getCurrentDatetime());
                                likeDO.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                likeDO.setUserProfilePic(loggedInUserDO.getProfilePic());

                                Helper.getFirestoreInstance().collection("checkInLikes")
                                        .document(checkInID+"____"+checkInByUserID)
                                        .collection("users")
                                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(likeDO);

                                Toast.makeText(getApplicationContext(),"You liked this check-in",Toast.LENGTH_SHORT).show();
                                liked = true;
                                // Assumes the count view holds a number, which viewAllLikes sets
                                // once its read completes. For example, "2" becomes "3".
                                int count = Integer.valueOf(checkInLikeCount.getText().toString())+1;
                                checkInLikeCount.setText(""+count);
                                checkInBtnLike.setImageResource(R.drawable.ic_obvono_likegreyfill);
                            }

                        }

                    }
                });
    }
    /**
     * Deletes the viewer's like document without reading it first. The shown count drops by one
     * straight away, so "3" becomes "2", and the empty-heart icon is restored.
     */
    public void unlike(View view) {

        Helper.getFirestoreInstance().collection("checkInLikes")
                .document(checkInID+"____"+checkInByUserID)
                .collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).delete();

        liked = false;
        int count = Integer.valueOf(checkInLikeCount.getText().toString())-1;
        checkInLikeCount.setText(""+count);

        checkInBtnLike.setImageResource(R.drawable.ic_obvono_likegrey);

    }


    /**
     * Counts the documents under the like document's users collection and shows the total. The
     * View argument is ignored, which lets the startup chain call it with null.
     */
    public void viewAllLikes(View view) {
        Helper.getFirestoreInstance().collection("checkInLikes")
                .document(checkInID+"____"+checkInByUserID)
                .collection("users")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {

                            List<LikeDO> likesByUsers = new ArrayList<>();
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                LikeDO likeDO = document.toObject(LikeDO.class);
                                likesByUsers.add(likeDO);
                            }

                            checkInLikeCount.setText(""+likesByUsers.size());
                        }



                    }
                });
    }

    /**
     * Trims the input and rejects blank text. Otherwise it stores a CommentDO under a random id in
     * the check-in's comments. The text field and the comment count stay unchanged; the count only
     * moves when viewAllComments runs again.
     */
    public void postComment(View view) {

        String comment = commentText.getText().toString().trim();

        if("".equalsIgnoreCase(comment)) {
            Toast.makeText(getApplicationContext(),"Please enter a valid comment",Toast.LENGTH_SHORT).show();
        }
        else {

            CommentDO commentDO = new CommentDO();
            commentDO.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
            commentDO.setCommentId(UUID.randomUUID().toString());
            commentDO.setCommentText(comment);
            commentDO.setCreatedDatetime(Helper.getCurrentDatetime());
            commentDO.setUserName(loggedInUserDO.getName());
            commentDO.setUserProfilePic(loggedInUserDO.getProfilePic());

            Helper.getFirestoreInstance().collection("checkInComments")
                    .document(checkInID+"____"+checkInByUserID)
                    .collection("comments")
                            .document(commentDO.getCommentId())
                            .set(commentDO);
        }
    }

    /**
     * Counts the documents in the check-in's comments collection and shows the total. A failed
     * read leaves the previous count in place.
     */
    public void viewAllComments(View view) {
        Helper.getFirestoreInstance().collection("checkInComments")
                .document(checkInID+"____"+checkInByUserID)
                .collection("comments")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {

                            List<CommentDO> comments = new ArrayList<>();
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                CommentDO comment = document.toObject(CommentDO.class);
                                comments.add(comment);
                            }

                            checkInCommentCount.setText(""+comments.size());
                        }



                    }
                });
    }


    @Override
    public void onBackPressed() {
        // With uploads in this session, asks whether to share them. Share runs finishAdding, which
        // opens the home screen; don't share just closes. The photos are already in photoSets
        // either way.
        if(totalPhotoAdded>0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("New photos added.");
            builder.setMessage("You added "+totalPhotoAdded+" new photos to this checkin. Share to add them to your feed.");

            String positiveText = getString(R.string.string_share);
            builder.setPositiveButton(positiveText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // positive button logic
                            finishAdding(null);
                        }
                    });

            String negativeText = getString(R.string.string_dont_share);
            builder.setNegativeButton(negativeText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // negative button logic
                            finish();
                        }
                    });

            AlertDialog dialog = builder.create();
            // display dialog
            dialog.show();
        }
        else {
            finish();
        }

    }

    /**
     * Stops the live photo query while the screen is not visible. onResume attaches a fresh
     * listener.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(checkInPhotoListner!=null) {
            checkInPhotoListner.remove();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(checkInPhotoListner!=null) {
            checkInPhotoListner.remove();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.post.CheckInDetailActivity");

        super.onResume();
        // Reattaches the photo listener. On the first resume, query is usually still null, so this
        // does nothing until the startup chain attaches it.
        attachCheckInPhotoListner();
    }

    @Override
    public void onUserClicked(String materialIntroViewId) {

    }

    /**
     * Shows a dismissible guide bubble on the given view after 200 ms. The id is passed as the
     * usage id, which is the same key that showIntroForce clears.
     */
    public void showIntro(View view, String id, String text, Focus focusType, ShapeType shape) {

        new GuideView.Builder(this)
                .enableDotAnimation(false)
                .enableIcon(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(focusType)

                .dismissOnTouch(true)
                .dismissOnBackPress(true)

                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .setListener(this)

                .performClick(true)
                .setInfoText(text)
                .setTarget(view)
                .setUsageId(id) //UNIQUE ID
                .setShape(shape)
                .show();
    }
    /**
     * Only clears the stored state for id through PrefManager. The guide itself appears when
     * showIntro later runs with the same id from onCreateOptionsMenu.
     */
    public void showIntroForce(View view, String id, String text, Focus focusType, ShapeType shape) {
        PrefManager prefManager = new PrefManager(this);
        prefManager.reset(id);


    }

    @Override
    protected void onStart() {
        // Records this activity's start time with the same performance trace used in onCreate and
        // onResume.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.post.CheckInDetailActivity");

        super.onStart();
    }
}
