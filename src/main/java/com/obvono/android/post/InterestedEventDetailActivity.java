/*
 * Shows the detail screen for one event post: who posted it, the event's title, venue, dates,
 * distance, image, category tags and days to go, plus its likes and comments. onCreate binds the
 * views and reads the intent extras. It then gets the PostDO either from the current user's
 * Firestore feed by POST_ID or straight from the INTERESTED_EVENT extra, and on both paths runs
 * populateEventData, showAllWhoCommented and showLikes in that order. eventDatObject is the shared
 * state: the like button edits its allLikes map, showLikes replaces that map with the server's
 * likes, and the like and comment handlers do nothing while it is null. New likes and comments are
 * written through Helper and echoed locally without a refetch.
 */
package com.obvono.android.post;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.CheckInDO;
import com.obvono.android.dataobject.CommentDO;
import com.obvono.android.dataobject.LikeDO;
import com.obvono.android.dataobject.PostDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.feed.KidEventDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.adapter.HorizontalLikesAdapter;
import com.obvono.android.user.adapter.LikesAndCommentsAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.Imageutils;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout's root view is handed to initLilhive in onCreate; the many view fields are bound
 * there once and reused by every method below.
 */
public class InterestedEventDetailActivity extends LilHiveParentActivity{
    static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
    static final Integer READ_EXST = 4;

    EditText commentEditTExt;
    Button postCommentButton;
    /**
     * Null until the Firestore read finishes when GET_POST_FROM_DB is set; every display and like
     * or comment step reads from this object.
     */
    PostDO eventDatObject;
    /**
     * Comes from the LOGGED_IN_USER extra and is read without a null check, both for the author
     * fields of new likes and comments and for the user's coordinates in the distance calculation.
     */
    UserDO loggedInUserDO;
    /**
     * When true, the post is loaded by postId and the INTERESTED_EVENT extra is not used.
     */
    boolean getPostFromDB=false;
    String postId;

    TextView actionDone;
    RelativeLayout parentLayout;
    TextView title;
    TextView subTitle;
    TextView delete_btn;
    PolygonImageView kidProfilePic;
    TextView kid_name;
    TextView postedByTitle;
    TextView postedTime;
    ImageView event_image;
    TextView event_detail;
    TextView distance_from_my_location;
    TextView days_to_do;
    TextView eventTitle;
    TextView event_date;
    TextView tag1;
    TextView tag2;
    TextView tag3;
    LinearLayout event_layout;
    LinearLayout interested_in_event;
    TextView noCommentsInfo;
    private AlertDialog dialog;

    ImageButton feedLikeBtn;

    TextView allLikes;

    LikesAndCommentsAdapter likesAndCommentsAdapter;
    HorizontalLikesAdapter likesAdapter;
    LinearLayout likesLayout;


    /**
     * Each list is recreated by its show method and then filled by the Firestore callback, so it
     * stays empty until that read completes.
     */
    List<CommentDO> usersWhoCommented;
    List<LikeDO> usersWhoLiked;

    Button addPhotoBtn;
    private Bitmap bitmap;
    String checkInByUserID;
    CheckInDO checkInDO;
    String checkInID;
    private ListenerRegistration checkInPhotoListner;
    private ValueEventListener checkWhetherThumbGotGeneratedEventListener;
    private String file_name;
    Button finishAddingBtn;
    Imageutils imageutils;
    Button likeBtn;
    private Uri mSelectedImageUri;
    private String photoSetId;
    private Query query;
    TextView totalPhotosUploadedTextView;
    Button unlikeBtn;
    private String uploadedPhotoURL;
    boolean liked = false;
    boolean profile_pic_upload = false;
    private int GALLERY_IMAGE_REQUEST_CODE = 1001;
    private int CAMERA_IMAGE_REQUEST_CODE = 1000;
    private int totalPhotoAdded = 0;
    private String newPhotoIds = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.post.InterestedEventDetailActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interested_event_detail);
        parentLayout = (RelativeLayout)findViewById(R.id.parent_layout);
        // Must follow setContentView, because parentLayout only exists once the layout has been
        // inflated.
        initLilhive(parentLayout,this);

        // The title and subtitle views looked up next live in the custom action bar layout, so
        // setCustomView has to run before those findViewById calls.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);

        title = (TextView)findViewById(R.id.myActionBarTitle);
        title.setText("Event Detail");

        subTitle = (TextView)findViewById(R.id.myActionBarSubTitle);
        subTitle.setVisibility(View.GONE);

        delete_btn = (TextView)findViewById(R.id.delete_btn);
        delete_btn.setVisibility(View.GONE);

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });






        RelativeLayout back_button = (RelativeLayout)findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterestedEventDetailActivity.this.finish();
            }
        });

        actionDone = (TextView)findViewById(R.id.action_done);
        actionDone.setText("Add Photos");
        actionDone.setVisibility(View.GONE);
        actionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



        kidProfilePic = (PolygonImageView)findViewById(R.id.feed_kid_profile_pic);
        kid_name = (TextView)findViewById(R.id.feed_kid_name);
        postedByTitle = (TextView)findViewById(R.id.feed_posted_by);
        postedTime = (TextView)findViewById(R.id.timeAgo);
        event_image = (ImageView)findViewById(R.id.event_image);
        event_detail = (TextView)findViewById(R.id.event_detail);
        distance_from_my_location = (TextView)findViewById(R.id.distance_from_my_location);
        days_to_do = (TextView)findViewById(R.id.days_to_do);
        eventTitle = (TextView)findViewById(R.id.event_title);
        event_date = (TextView)findViewById(R.id.event_date);
        tag1 = (TextView)findViewById(R.id.tag1);
        tag2 = (TextView)findViewById(R.id.tag2);
        tag3 = (TextView)findViewById(R.id.tag3);
        event_layout = (LinearLayout) findViewById(R.id.event_layout);
        interested_in_event = (LinearLayout)findViewById(R.id.interested_in_event);
        allLikes = (TextView)findViewById(R.id.all_likes);
        allLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the list as it stands at click time, which holds only the likes that
                // showLikes has loaded so far.
                showAllWhoLiked(usersWhoLiked);
            }
        });
        noCommentsInfo = (TextView)findViewById(R.id.no_comments_info);
        likesLayout = (LinearLayout)findViewById(R.id.likesLayout);


        //did we get the post or we are trying to load it from DB
        eventDatObject = (PostDO)getIntent().getSerializableExtra("INTERESTED_EVENT");
        // GET_POST_FROM_DB defaults to false, and on that path INTERESTED_EVENT must hold a post
        // because the display methods dereference it.
        loggedInUserDO = (UserDO)getIntent().getSerializableExtra("LOGGED_IN_USER");
        getPostFromDB = getIntent().getBooleanExtra("GET_POST_FROM_DB",false);
        postId = getIntent().getStringExtra("POST_ID");



        //post a comment
        commentEditTExt=(EditText)findViewById(R.id.commentText);
        postCommentButton = (Button)findViewById(R.id.post_comment_button);
        postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });

        feedLikeBtn = (ImageButton)findViewById(R.id.event_btn_like);

        feedLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the post is still loading from Firestore.
                if(eventDatObject==null){
                    return;
                }
                System.out.println("LIKED_POST : "+eventDatObject.getPostId());
                // Sends the toggle to the server first; the local map update below mirrors it
                // right away without waiting for a result.
                Helper.toggleLikeForPost(eventDatObject.getPostId(),loggedInUserDO.getProfilePic(),loggedInUserDO.getName(),loggedInUserDO.getTitle());
                HashMap<String,String> currentLikes =  eventDatObject.getAllLikes();


                // A post with no likes map gets an empty one, attached to the post so that the
                // getAllLikes() calls below return this same map.
                if(currentLikes==null){
                    currentLikes = new HashMap<String,String>();
                    eventDatObject.setAllLikes(currentLikes);
                }
                // Whether the current uid is a key decides the direction. If it is absent, the tap
                // is a like: the filled icon is set and the current datetime is stored. If it is
                // present, the tap is an unlike. Example: with the map {me}, a tap removes me, the
                // count drops to 0 and the likes row is hidden.
                if(currentLikes.get(FirebaseAuth.getInstance().getCurrentUser().getUid())==null){
                    feedLikeBtn.setImageResource(R.drawable.ic_clap_fill);
                    eventDatObject.getAllLikes().put(FirebaseAuth.getInstance().getCurrentUser().getUid(),Helper.getCurrentDatetime());
                }else{
                    feedLikeBtn.setImageResource(R.drawable.ic_clap_outline);
                    eventDatObject.getAllLikes().remove(FirebaseAuth.getInstance().getCurrentUser().getUid());
                }
                // Counts the entries one by one, which gives the map's size.
                int likesCount=0;
                for (Map.Entry<String, String> entry : eventDatObject.getAllLikes().entrySet()) {
                    likesCount ++;
                }
                // Only the row's visibility follows the new count; the avatars in the horizontal
                // list stay as showLikes last loaded them.
                if(likesCount>0){
                    likesLayout.setVisibility(View.VISIBLE);
                }else{
                    likesLayout.setVisibility(View.GONE);
                }




            }
        });


        //we are supposed to load this event from DB
        if(getPostFromDB){
            System.out.println("EVENT_POST_ID1 : "+postId);

            // Reads the post from the signed-in user's own feed, at users/{uid}/feed/{postId}. The
            // likes and comments are read later from the post collection, using the id stored in
            // the loaded object.
            Helper.getFirestoreInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .collection("feed").document(postId).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                // A missing document and a failed task are handled the same way: a
                                // toast, then the activity closes.
                                if (document != null && document.exists()) {
                                    System.out.println("EVENT_POST_ID2 : "+postId);
                                    PostDO post = document.toObject(PostDO.class);
                                    // Assigned before the display calls so that the like and
                                    // comment handlers stop returning early from here on.
                                    eventDatObject = post;
                                    populateEventData(eventDatObject);
                                    showAllWhoCommented(eventDatObject);
                                    showLikes(eventDatObject);
                                } else {
                                    System.out.println("EVENT_POST_ID3 : "+postId);
                                    Toast.makeText(getApplicationContext(), "Unable to load detail!", Toast.LENGTH_SHORT).show();
                                    InterestedEventDetailActivity.this.finish();
                                }
                            } else {
                                System.out.println("EVENT_POST_ID3 : "+postId+task.getException());
                                Toast.makeText(getApplicationContext(), "Unable to load detail!", Toast.LENGTH_SHORT).show();
                                InterestedEventDetailActivity.this.finish();
                            }
                        }
                    });


        }



        else{
            // Uses the serialized post from the intent as it is, with no server refresh of its
            // fields.
            populateEventData(eventDatObject);
            showAllWhoCommented(eventDatObject);
            showLikes(eventDatObject);
        }

    }



    /**
     * Builds a like from the logged-in user's profile, uid and the current datetime and appends it
     * only to the horizontal adapter. It writes nothing to the server and needs showLikes to have
     * created likesAdapter first.
     */
    public void likeThisPost(){
        LikeDO likeDO = new LikeDO();
        likeDO.setCreatedDatetime(Helper.getCurrentDatetime());
        likeDO.setUserProfilePic(loggedInUserDO.getProfilePic());
        likeDO.setUserName(loggedInUserDO.getName());
        likeDO.setTitle(loggedInUserDO.getTitle());
        likeDO.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
        likesAdapter.addLike(likeDO);
    }


    /**
     * The avatar comes from the kid picture when one is present. kid_added posts show a fixed logo
     * instead. Without a kid picture the user picture is used, and with neither the view is
     * untouched. The name follows the same order: a non-empty kid name, replaced by "ObvoNo
     * Admin" for kid_added posts, or else the user's name. The post must carry a KidEventDO.
     */
    public void populateEventData(PostDO post){
        if(post.getKidProfilePic()!=null){



            if("kid_added".equalsIgnoreCase(post.getType())) {

                GlideApp.with(this)
                        .load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fzuzu_logo.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                        .centerCrop()
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(kidProfilePic);
            }else{
                GlideApp.with(this)
                        .load(post.getKidProfilePic())
                        .centerCrop()
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(kidProfilePic);
            }
        }else if(post.getUserProfilePic()!=null){
            GlideApp.with(this)
                    .load(post.getUserProfilePic())
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(kidProfilePic);
        }
        if(post.getKidName()!=null&&!"".equals(post.getKidName())){


                if("kid_added".equalsIgnoreCase(post.getType())) {
                    kid_name.setText("ObvoNo Admin");
                }else{
                    kid_name.setText(post.getKidName());
                }
        }else{
            kid_name.setText(post.getUserName());
        }

        postedByTitle.setText(post.getPostedByTitle());
        postedTime.setText(Helper.userFriendlyTimeInListItem(post.getPostedDatetime()));

        // The event fields below are read without null checks, so a post without a KidEventDO
        // fails here.
        KidEventDO event =  post.getKidEventDO();

        eventTitle.setText(event.getTitle());
        // Html.fromHtml renders any markup in the venue text, and the date lines below rely on it
        // to turn <br/> into a line break.
        event_detail.setText(Html.fromHtml("Venue: "+event.getVenue_address()));


        // The human-readable pair is used only when both values are present. Otherwise the raw
        // start and end dates are compared, and the start date must then be non-null. Equal dates,
        // ignoring case, give a single "Date:" line; different dates give a start line and an end
        // line.
        if(event.getStart_date_human_readable()!=null&&event.getEnd_date_human_readable()!=null){
            if(event.getStart_date_human_readable().equalsIgnoreCase(event.getEnd_date_human_readable())){
                event_date.setText(Html.fromHtml("Date: "+event.getStart_date_human_readable()));
            }else{
                event_date.setText(Html.fromHtml("Start Date: "+event.getStart_date_human_readable()+"<br/>End Date: "+event.getEnd_date_human_readable()));
            }
        }else{
            if(event.getStart_date().equalsIgnoreCase(event.getEnd_date())){
                event_date.setText(Html.fromHtml("Date: "+event.getStart_date()));
            }else{
                event_date.setText(Html.fromHtml("Start Date: "+event.getStart_date()+"<br/>End Date: "+event.getEnd_date()));
            }
        }




        // A venue latitude or longitude of exactly 0.0 counts as unknown, and the distance text is
        // then left as inflated, as it is when the user has no latitude or longitude. Otherwise the
        // user's latitude and longitude must be numeric strings, because Double.parseDouble throws on anything else.
        if(event.getVenue_lat()!=0.0&&event.getVenue_lng()!=0.0&&loggedInUserDO.getLatitude()!=null&&!loggedInUserDO.getLatitude().isEmpty()&&loggedInUserDO.getLongitude()!=null&&!loggedInUserDO.getLongitude().isEmpty()){
            // Venue coordinates come first, then the user's, with 'K' passed as the unit flag to
            // Helper.distance.
            double distance = Helper.distance(event.getVenue_lat(),event.getVenue_lng(),Double.parseDouble(loggedInUserDO.getLatitude()),Double.parseDouble(loggedInUserDO.getLongitude()),'K');
            // Scales the result by 1.1 and rounds it to a whole number. Example: 12.3 becomes
            // 13.53 and rounds to 14, and because distance is a double the text reads "14.0 km".
            distance = Math.round(distance*110/100.0);
            distance_from_my_location.setText(distance+" km");
        }

        GlideApp.with(this)
                .load(event.getImage_url())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(event_image);


            // All three tag views start hidden; only tag1 is used, and it shows every category
            // joined together.
            tag1.setVisibility(View.GONE);
            tag2.setVisibility(View.GONE);
            tag3.setVisibility(View.GONE);
            String cats = event.getCats();
            if(cats!=null){
                // Each comma-separated category gets a " #" prefix, so "art,music" shows as " #art
                // #music". Spaces after commas are kept, so "art, music" gives " #art # music",
                // and an empty string yields the single tag " #".
                String []catsArr = cats.split(",");
                System.out.println("---99 "+ catsArr.length);
                if(catsArr.length>=0){
                    String tags="";
                    for(int i=0;i<catsArr.length;i++){
                        tags+=" #"+catsArr[i];
                    }
                    tag1.setText(tags);
                    tag1.setVisibility(View.VISIBLE);
                }

            }

            // The days-to-go text is shown exactly as stored, and stays hidden when it is null.
            days_to_do.setVisibility(View.GONE);
            if(event.getDaysToGo()!=null){
                days_to_do.setText(event.getDaysToGo());
                days_to_do.setVisibility(View.VISIBLE);
            }

    }

    /**
     * Recreates the list and adapter on each call and attaches the adapter right away below, so
     * the row starts empty and fills in when the one-time read of post/{postId}/likes completes.
     */
    public void showLikes(PostDO postDO){

        usersWhoLiked = new ArrayList<LikeDO>();

        likesAdapter = new HorizontalLikesAdapter(this,usersWhoLiked,true);

        Helper.getFirestoreInstance().collection("post").
                document(postDO.getPostId())
                .collection("likes").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        System.out.println("task_complete");
                        // Keys are user ids and every value is "1", unlike the datetimes the like
                        // button stores; both are only checked for presence.
                        HashMap<String,String> likesMap = new HashMap<String,String>();
                        if (task.isSuccessful()) {
                            System.out.println("task_complete_successful");
                            // once the current user's like is seen, later likes must not reset the button
                            boolean likedByMe = false;
                            // Each like document adds its author to the list and the map, and sets
                            // the button icon to filled or outline according to the rule noted
                            // below.
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {

                                LikeDO  userDO = document.toObject(LikeDO.class);
                                usersWhoLiked.add(userDO);
                                likesMap.put(userDO.getUserId(),"1");

                                if(userDO.getUserId().equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                                    likedByMe = true;
                                    feedLikeBtn.setImageResource(R.drawable.ic_clap_fill);
                                }else if(!likedByMe){
                                    feedLikeBtn.setImageResource(R.drawable.ic_clap_outline);
                                }
                            }
                            // Replaces the post's likes map with the server's set, so later button
                            // taps toggle against what the server returned.
                            eventDatObject.setAllLikes(likesMap);


                            // The adapter already holds usersWhoLiked; setConnections and
                            // notifyDataSetChanged make it redraw with the loaded entries.
                            if(usersWhoLiked.size()>0){
                                likesLayout.setVisibility(View.VISIBLE);
                                likesAdapter.setConnections(usersWhoLiked);
                                likesAdapter.notifyDataSetChanged();
                            }else{
                                likesLayout.setVisibility(View.GONE);
                            }
                        }else {
                            // On failure the likes row, the button icon and the post's likes map
                            // keep their earlier state.
                            System.out.println("task_complete_unsuccessful");
                        }
                    }
                });
        // Attached before the read returns, so the horizontal list is empty until the callback
        // notifies the adapter.
        RecyclerView myKidsRecyclerView = (RecyclerView)this.findViewById(R.id.likes_recycler_view);
        LinearLayoutManager graphRecyclerViewLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        myKidsRecyclerView.setHasFixedSize(true);
        myKidsRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);
        myKidsRecyclerView.setAdapter(likesAdapter);


    }

    public void showAllWhoLiked(List<LikeDO> likes){
        // separate adapter, so the comments list keeps its own
        LikesAndCommentsAdapter likesDialogAdapter = new LikesAndCommentsAdapter(this,likes,null,true,"likes");
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

        // Builds a new dialog on each tap from the dialog layout, with the comment input hidden
        // because this list is for likes only.
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_likes_and_comments, null);
        LinearLayout commentEditTextLinearLayout = (LinearLayout)mView.findViewById(R.id.comment_edittext_layout);
        commentEditTextLinearLayout.setVisibility(View.GONE);
        RecyclerView myKidsRecyclerView = (RecyclerView)mView.findViewById(R.id.my_kids_recycler_view);
        LinearLayoutManager graphRecyclerViewLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        myKidsRecyclerView.setHasFixedSize(true);
        myKidsRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);
        myKidsRecyclerView.setAdapter(likesDialogAdapter);

        TextView titleTView = (TextView)mView.findViewById(R.id.title);
        titleTView.setText("Liked by");

        mBuilder.setView(mView);
        // The dialog is kept in a local variable, so the dialog field is not set here.
        AlertDialog dialog = mBuilder.create();
        // A transparent window background leaves the inflated layout as the only visible
        // background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


    /**
     * Works like showLikes but for post/{postId}/comments: a new list and adapter each call, a
     * one-time read with no ordering requested, and results added in the order they are returned.
     */
    public void showAllWhoCommented(PostDO postDO){
        usersWhoCommented = new ArrayList<CommentDO>();

        likesAndCommentsAdapter = new LikesAndCommentsAdapter(this,null,usersWhoCommented,true,"comments");


        Helper.getFirestoreInstance().collection("post").
                document(postDO.getPostId())
                .collection("comments").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        System.out.println("task_complete");
                        if (task.isSuccessful()) {
                            System.out.println("task_complete_successful");
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {

                                CommentDO  userDO = document.toObject(CommentDO.class);
                                usersWhoCommented.add(userDO);
                            }


                            // An empty result shows the "no comments" hint; a failed read leaves
                            // the hint as it already was.
                            if(usersWhoCommented.size()>0){
                                likesAndCommentsAdapter.setConnections(null,usersWhoCommented);
                                likesAndCommentsAdapter.notifyDataSetChanged();
                                noCommentsInfo.setVisibility(View.GONE);
                            }else{
                                noCommentsInfo.setVisibility(View.VISIBLE);
                            }
                        }else {
                            System.out.println("task_complete_unsuccessful");
                        }
                    }
                });
        RecyclerView commentsRecyclerView = (RecyclerView)this.findViewById(R.id.comments_recycler_view);
        LinearLayoutManager graphRecyclerViewLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Not fixed size, unlike the likes row, because comment rows are added later by
        // postComment.
        commentsRecyclerView.setHasFixedSize(false);
        commentsRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);
        commentsRecyclerView.setAdapter(likesAndCommentsAdapter);


    }

    /**
     * Writes the comment through Helper, then appends a matching local CommentDO so it appears
     * without a refetch. The text is not checked for being empty and the input field is not
     * cleared. likesAndCommentsAdapter must already exist, which requires showAllWhoCommented to
     * have run.
     */
    public void postComment(){
        if(eventDatObject==null){
            return;
        }

        Helper.addCommentForPost(this,eventDatObject.getPostId(),commentEditTExt.getText().toString(),loggedInUserDO.getProfilePic(),loggedInUserDO.getName(),loggedInUserDO.getTitle());
        CommentDO commentDO = new CommentDO();
        commentDO.setCommentText(commentEditTExt.getText().toString());
        commentDO.setCreatedDatetime(Helper.getCurrentDatetime());
        commentDO.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
        commentDO.setUserProfilePic(loggedInUserDO.getProfilePic());
        commentDO.setUserName(loggedInUserDO.getName());
        commentDO.setTitle(loggedInUserDO.getTitle());
        likesAndCommentsAdapter.addComment(commentDO);

        // The first local comment hides the empty-state hint that the server read may have shown.
        if(noCommentsInfo.getVisibility()==View.VISIBLE){
            noCommentsInfo.setVisibility(View.GONE);
        }

    }









    @Override
    protected void onResume() {
        // Records the same start-trace timing as onCreate, again before calling super; onStart
        // below does the same.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.post.InterestedEventDetailActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.post.InterestedEventDetailActivity");
        super.onStart();
    }
}
