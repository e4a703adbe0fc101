/*
 * Shows a full-screen, swipeable slideshow of the photos passed in the fragment arguments, with a
 * metadata panel, like and comment actions, and a delete action. onCreateView reads the arguments
 * and builds MyViewPagerAdapter over the same list held in images. The page listener keeps
 * selectedPosition and the metadata panel in step with the visible slide. onCreate loads the
 * signed-in user's profile from the Realtime Database; the like action and comment posting do
 * nothing until it arrives. Deleting picks one of several Firestore or Realtime Database paths
 * from the arguments, removes the slide through the adapter, and dismisses the fragment when no
 * slides remain.
 */
package com.obvono.android.kid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.obvono.android.R;
import com.obvono.android.dataobject.AgeAvatarDO;
import com.obvono.android.dataobject.ChatMessageDO;
import com.obvono.android.dataobject.CommentDO;
import com.obvono.android.dataobject.EventDO;
import com.obvono.android.dataobject.LikeDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.adapter.LikesAndCommentsAdapter;
import com.obvono.android.utility.CustomViewPager;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.SetupConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Full-screen dialog fragment configured entirely through its arguments bundle. For the kid-feed
 * and group-event delete paths, the host activity must implement DataChangeListener.
 */
public class SlideshowDialogFragment extends DialogFragment {


    /**
     * Callback to the host activity after a delete. The fragment reaches it by casting
     * getActivity(), so a host that triggers those delete paths without implementing this
     * interface gets a ClassCastException.
     */
    public interface DataChangeListener {
        /**
         * Called with true only after a successful kid-feed or group-event delete; no call in this
         * class passes false.
         */
        void onFinishUserDialog(boolean success);
    }

    /**
     * Log tag taken from the class's simple name.
     */
    private String TAG = SlideshowDialogFragment.class.getSimpleName();
    /**
     * Photos being shown. The same list object is handed to MyViewPagerAdapter, so removing a page
     * there also removes it here and keeps indices in both aligned.
     */
    private ArrayList<PhotoDO> images;
    private CustomViewPager viewPager;

    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout likeCommentLayout;
    private LinearLayout userInfoLayout;
    private LinearLayout deleteLayout;
    private TextView lblCount, lblTitle, lblDate, lblKidName,lblSharedWith, lblPhotoTags;
    /**
     * Index of the slide on screen. It starts from the "position" argument, is updated by the page
     * listener, and is read by the edit and delete actions to pick their photo.
     */
    private int selectedPosition = 0;
    private boolean isFeedImageDisplay = false;

    private PolygonImageView kidImage;

    /**
     * Fade animations played on the metadata panel when a tap on the photo toggles it.
     */
    Animation animFadeIn, animFadeOut;
    private LinearLayout metadatLayout;
    /**
     * Whether the metadata panel is shown; hideAnsShowMetadata flips it on every tap.
     */
    private boolean metadataVisible = true;
    /**
     * Shared by the nested callbacks of one delete. The chat-node and group-event paths reset it
     * to false before deciding whether to drop the slide.
     */
    private boolean fileDeleted=false;
    /**
     * Uploader profiles keyed by user id, from the "usersMap" argument. They supply a fallback
     * avatar and name when a photo has no kid profile picture. The map is never null after
     * onCreateView.
     */
    private HashMap<String, TrimmedUserForGroupDO> usersMap = new HashMap<>();
    FirebaseStorage storage = Helper.getFirebaseStorage();
    /**
     * Storage root; photo URLs that are not http or https are resolved as child paths of this
     * reference.
     */
    StorageReference storageRef = storage.getReference();
    /**
     * Signed-in user's profile, filled asynchronously by onCreate. It stays null until that read
     * returns, and the like action and comment posting do nothing while it is null.
     */
    private UserDO loggedInUserDO;
    private String featuredPhotoEdit;
    ImageButton feedLikeBtn,feedCommentBtn;
    /**
     * Post id of the slide on screen, refreshed by displayMetaInfo. The like and comment buttons
     * act on whatever it holds when they are clicked.
     */
    private String photoPostId;
    private TextView totalLikes,totalComments;
    /**
     * The flags are compared with "1" case-insensitively. A non-null kidId selects the kid-feed
     * delete path and always hides the uploader row.
     */
    private String isMyKid, kidId;
    /**
     * A non-empty checkInId selects the check-in delete path, which also needs checkInByUserId to
     * build its document path.
     */
    private String isMyCheckin, checkInId, checkInByUserId;
    /**
     * Group and event ids for the last delete path; both must be non-empty for it to run.
     */
    private String groupId,eventId;
    private View top_line;
    /**
     * Delete confirmation dialog. It is a field so the cancel and proceed listeners, created
     * before the dialog exists, can dismiss it.
     */
    private AlertDialog dialog;
    private boolean publicPhoto=false;
    /**
     * The delete button is shown or hidden per slide in displayMetaInfo.
     */
    private RelativeLayout delete_action, edit_action;
    /**
     * The value "1" hides the like and comment bar, the uploader row and the divider line.
     */
    private String hideCommentLike;

    /**
     * chatNode is a slash-separated Realtime Database path that deletePhoto splits. Three segments
     * select the group-chat layout and four the direct-chat layout. A non-null group_topic_id is
     * appended to the second segment only in the three-segment case.
     */
    private String chatNode,group_topic_id;

    /**
     * Returns a bare instance. The caller must set the arguments bundle, including a non-null
     * "images" list, before the view is created.
     */
    public static SlideshowDialogFragment newInstance() {
        SlideshowDialogFragment f = new SlideshowDialogFragment();
        return f;    }

    /**
     * onCreateView overwrites this from the "featured_photo_edit" argument, so a value set here
     * before the view exists does not survive.
     */
    public void setFeaturedPhotoEdit(String featuredPhotoEdit) {
        this.featuredPhotoEdit = featuredPhotoEdit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Views are bound first, then the arguments are read, and the pager is wired last, because
        // setCurrentItem renders metadata into the views bound here.
        View v = inflater.inflate(R.layout.fragment_image_slider, container, false);
        viewPager = (CustomViewPager) v.findViewById(R.id.viewpager);
        lblCount = (TextView) v.findViewById(R.id.lbl_count);
        lblTitle = (TextView) v.findViewById(R.id.title);
        lblDate = (TextView) v.findViewById(R.id.date);
        lblKidName = (TextView) v.findViewById(R.id.feed_kid_name);
        lblSharedWith = (TextView) v.findViewById(R.id.shared_with);
        lblPhotoTags = (TextView) v.findViewById(R.id.photo_tags);
        lblSharedWith.setVisibility(View.GONE);
        kidImage=(PolygonImageView) v.findViewById(R.id.feed_kid_profile_pic);
        metadatLayout = (LinearLayout) v.findViewById(R.id.metadata_layout);
        feedLikeBtn = (ImageButton) v.findViewById(R.id.feed_btn_like);
        feedCommentBtn = (ImageButton) v.findViewById(R.id.feed_btn_comments);
        totalLikes = (TextView) v.findViewById(R.id.feed_like_count);
        totalComments = (TextView) v.findViewById(R.id.feed_comments_count);

        animFadeIn  = AnimationUtils.loadAnimation(getContext(), R.anim.metadata_fade_in);
        animFadeOut  = AnimationUtils.loadAnimation(getContext(), R.anim.metadata_fade_out);


        // Required argument: images.size() is logged below, so a missing list fails here.
        images = (ArrayList<PhotoDO>) getArguments().getSerializable("images");
        featuredPhotoEdit = (String) getArguments().getString("featured_photo_edit");
        isMyKid = (String) getArguments().getString("is_my_kid");
        kidId =  (String) getArguments().getString("kid_id");
        isMyCheckin = (String) getArguments().getString("is_my_checkin");
        checkInId = (String) getArguments().getString("checkin_id");
        checkInByUserId = (String) getArguments().getString("checkin_by_user_id");
        // Optional map. It is replaced with an empty one when absent, so the lookups in
        // displayMetaInfo need no null check on the map.
        usersMap = (HashMap<String, TrimmedUserForGroupDO>) getArguments().getSerializable("usersMap");
        if(usersMap==null){
            usersMap = new HashMap<>();
        }
        groupId = getArguments().getString("group_id");
        eventId = getArguments().getString("event_id");
        chatNode = getArguments().getString("chat_node");
        if(chatNode!=null){
            System.out.println("--- CHAT_NODE "+chatNode);
        }
        group_topic_id = getArguments().getString("group_topic_id");

        likeCommentLayout = (LinearLayout) v.findViewById(R.id.like_comment_layout);
        userInfoLayout = (LinearLayout) v.findViewById(R.id.user_info_layout);
        top_line = (View) v.findViewById(R.id.top_line);
        deleteLayout = (LinearLayout) v.findViewById(R.id.delete_layout);
        delete_action = (RelativeLayout) v.findViewById(R.id.delete_action);

        // Opens a confirmation dialog first; nothing is deleted until the user proceeds.
        delete_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePhoto();
            }
        });

        edit_action = (RelativeLayout) v.findViewById(R.id.edit_action);
        edit_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only photos that carry an AgeAvatarDO open the avatar editor, with its extras
                // copied from that object. For other photos the click does nothing.
                AgeAvatarDO ageAvatarDO = images.get(selectedPosition).getAgeAvatarDO();
                if(ageAvatarDO!=null){
                    Intent ageAvatarIntent = new Intent(getContext(), UpdateAgeAvatarActivity.class);
                    ageAvatarIntent.putExtra("KID_ID", ageAvatarDO.getKidId());
                    ageAvatarIntent.putExtra("AGE", ageAvatarDO.getAge());
                    ageAvatarIntent.putExtra("KID_NAME", ageAvatarDO.getKidName());
                    ageAvatarIntent.putExtra("KID_GENDER", ageAvatarDO.getGender());
                    getContext().startActivity(ageAvatarIntent);
                }
            }
        });

        if(featuredPhotoEdit!=null && "1".equalsIgnoreCase(featuredPhotoEdit)){
        }
        // Read before any metadata is shown, because displayMetaInfo re-applies this flag to the
        // uploader row on every page.
        hideCommentLike = (String) getArguments().getString("hide_comment_like");
        if(hideCommentLike!=null && "1".equalsIgnoreCase(hideCommentLike)){
            likeCommentLayout.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.GONE);
            top_line.setVisibility(View.GONE);
        }

        // Starting slide; getInt returns 0 when "position" is absent.
        selectedPosition = getArguments().getInt("position");
        isFeedImageDisplay =  getArguments().getBoolean("feedDisplay");
        // These texts are provisional. setCurrentItem runs displayMetaInfo, which overwrites the
        // title and date with the selected slide's values whenever the list is non-empty.
        lblTitle.setText(getArguments().getString("message"));
        lblDate.setText(getArguments().getString("tags"));
        publicPhoto = getArguments().getBoolean("piublicPhoto");
        Log.e(TAG, "position: " + selectedPosition);
        Log.e(TAG, "images size: " + images.size());

        // The adapter shares the images list rather than copying it.
        myViewPagerAdapter = new MyViewPagerAdapter(images);
        viewPager.setAdapter(myViewPagerAdapter);
        // The listener is registered before the jump, so later swipes update selectedPosition.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // setCurrentItem also fills the metadata panel. The listeners installed next read
        // photoPostId only at click time.
        setCurrentItem(selectedPosition);
        setListenersForLikesAndComments();
        return v;
    }

    /**
     * The handlers read photoPostId when clicked, so they target the slide on screen at that
     * moment. Likes are ignored until the profile loaded in onCreate is available.
     */
    public void setListenersForLikesAndComments(){
        feedLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(loggedInUserDO!=null){
                    Helper.toggleLikeForPost(photoPostId,loggedInUserDO.getProfilePic(),loggedInUserDO.getName(),loggedInUserDO.getTitle());
                }
            }
        });
        feedCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the comment dialog for the current post; its list fills in after the
                // dialog appears.
                showAllWhoCommented(getActivity(), photoPostId,totalComments);
            }
        });

    }
    /**
     * Jumps without smooth scrolling. Metadata is rendered directly instead of waiting for the
     * page listener, so the first slide is labelled even when no page change is reported. It
     * renders selectedPosition, which equals position when called from onCreateView.
     */
    private void setCurrentItem(int position) {
        viewPager.setCurrentItem(position, false);
        displayMetaInfo(selectedPosition);
    }

    //	page change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Keeps selectedPosition in step with swipes and redraws the metadata for the new slide;
        // scroll progress and state events are ignored.
        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            displayMetaInfo(selectedPosition);
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    /**
     * Refreshes every metadata view for the slide at position and decides which actions are
     * visible; an empty list changes nothing. Later steps win for the uploader row: it is set from
     * hideCommentLike, hidden if no avatar source exists, and finally hidden whenever kidId is
     * set.
     */
    private void displayMetaInfo(int position) {
        if(images.size()!=0){
            // The count is shown 1-based: position 2 of five photos reads "3 of 5".
            lblCount.setText((position + 1) + " of " + images.size());
            PhotoDO image = images.get(position);
            // Stored for the like and comment buttons, which act on this post id.
            photoPostId = image.getPostId();
            System.out.println("IMAGE_POST_ID "+image.getPostId());
            if(!"".equals(image.getMessage()) && image.getMessage()!=null){
                lblTitle.setVisibility(View.VISIBLE);
            }else{
                lblTitle.setVisibility(View.GONE);
            }
            lblTitle.setText(image.getMessage());
            // A photo with no message but with a check-in place gets a title such as " - at Park"
            // instead of being hidden.
            if(((image.getMessage() == null) || "".equalsIgnoreCase(image.getMessage())) && (image.getCheckInPlaceName()!=null && !"".equalsIgnoreCase(image.getCheckInPlaceName()))){
                lblTitle.setVisibility(View.VISIBLE);
                lblTitle.setText(" - at "+image.getCheckInPlaceName());
            }
            // tags starts empty, so the kid's current standard, if present, becomes the first
            // part, and the tag is appended after " | ". For example, "Grade 2" and "Birthday"
            // give "Grade 2 | Birthday", and a tag alone gives "Birthday". An empty result hides
            // the label.
            String tags = "";
            if(image.getKidCurrentStandard()!=null && !"".equals(image.getKidCurrentStandard())){
                if("".equals(tags)){
                    tags = image.getKidCurrentStandard();
                }else{
                    tags = tags+" | "+image.getKidCurrentStandard();
                }
            }
            if(image.getTag()!=null && !"".equals(image.getTag())){
                if("".equals(tags)){
                    tags = image.getTag();
                }else{
                    tags = tags+" | "+image.getTag();
                }
            }
            lblPhotoTags.setText(tags);
            if("".equals(tags) || tags == null){
                lblPhotoTags.setVisibility(View.GONE);
            }else{
                lblPhotoTags.setVisibility(View.VISIBLE);
            }
            // The date row hides when the upload time is empty or null; the text is still
            // formatted below either way.
            if("".equals(image.getUploadedDatetime()) || image.getUploadedDatetime()==null){
                lblDate.setVisibility(View.GONE);
            }else{
                lblDate.setVisibility(View.VISIBLE);
            }
            if("".equals(image.getUploadedDatetime()) || image.getUploadedDatetime()==null){
                lblDate.setVisibility(View.GONE);
            }
            lblDate.setText(Helper.userFriendlyTimeInListItem(image.getUploadedDatetime()));
            lblKidName.setText(image.getKidName());
            lblSharedWith.setText(Helper.postSharedWith(image.getAllowFriend(), image.getAllowFamily()));
            // The uploader row starts visible unless hideCommentLike is "1"; the avatar checks and
            // the kidId check below may hide it again.
            userInfoLayout.setVisibility("1".equalsIgnoreCase(hideCommentLike) ? View.GONE : View.VISIBLE);
            // Avatar sources are tried in order: the kid's own profile picture, then the
            // uploader's picture and name from usersMap, else the whole uploader row is hidden.
            if(image.getKidProfilePic()!=null && !"".equalsIgnoreCase(image.getKidProfilePic())){
                GlideApp.with(getActivity())
                        .load(image.getKidProfilePic())
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(kidImage);
            }else if(usersMap.get(image.getUploadedByUserId())!=null){
                GlideApp.with(getActivity())
                        .load(usersMap.get(image.getUploadedByUserId()).getProfilePic())
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(kidImage);
                // With the uploader fallback, the name label shows the uploader instead of the kid
                // name set above.
                lblKidName.setText(usersMap.get(image.getUploadedByUserId()).getName());
            }else{
                userInfoLayout.setVisibility(View.GONE);
            }
            // Delete is offered when the current user uploaded the photo, or when the host flagged
            // it as the user's kid or check-in; otherwise it is hidden. getCurrentUser() is
            // dereferenced, so a signed-in user is required.
            if(images.get(position).getUploadedByUserId()!=null && images.get(position).getUploadedByUserId().equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                delete_action.setVisibility(View.VISIBLE);
            }else if("1".equalsIgnoreCase(isMyKid)){
                delete_action.setVisibility(View.VISIBLE);
            }else if("1".equalsIgnoreCase(isMyCheckin)){
                delete_action.setVisibility(View.VISIBLE);
            } else{
                delete_action.setVisibility(View.GONE);
            }
            // In the kid-feed context the uploader row is always hidden, overriding the choices
            // above.
            if(kidId!=null){
                userInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps an empty or null string to GONE and anything else to VISIBLE.
     */
    public int setVisibilityState(String string) {
        if ("".equals(string) || string == null) {
            return View.GONE;
        } else {
            return View.VISIBLE;
        }
    }

    /**
     * The full-screen theme without a title bar is applied in onCreate, before the dialog is
     * built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // One-shot read of users/<uid> from the Realtime Database. It completes asynchronously, so
        // loggedInUserDO may still be null when the view appears. A missing node or a cancelled
        // read leaves it null.
        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Toggles the metadata panel on each tap of a photo. INVISIBLE keeps the panel's space in the
     * layout, so the photo does not shift when it hides.
     */
    public void hideAnsShowMetadata(){
        System.out.println("VIEW_PAGER_TOUCHED");
        if(metadataVisible){
            metadatLayout.setVisibility(View.INVISIBLE);
            metadatLayout.startAnimation(animFadeOut);
            metadataVisible = false;
        }else{
            metadatLayout.setVisibility(View.VISIBLE);
            metadatLayout.startAnimation(animFadeIn);
            metadataVisible = true;
        }
    }
    /**
     * Shows a dialog listing the documents under post/<id>/likes in Firestore. The dialog opens at
     * once with an empty list, and the query callback fills the shared list and refreshes the
     * adapter. With no likes or a failed query, the list stays empty.
     */
    public void showAllWhoLiked(Context context, String photoPostId){
        final List<LikeDO> usersWhoLiked = new ArrayList<LikeDO>();
        final LikesAndCommentsAdapter likesAndCommentsAdapter = new LikesAndCommentsAdapter(context, usersWhoLiked,null,true,"likes");
        Helper.getFirestoreInstance().collection("post").document(photoPostId)
                .collection("likes").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        System.out.println("task_complete");
                        if(task.isSuccessful()){
                            System.out.println("task_complete_successful");
                            // Each document is mapped to LikeDO and appended to the list the
                            // adapter already holds.
                            for(DocumentSnapshot document: task.getResult().getDocuments()){
                                LikeDO userDO = document.toObject(LikeDO.class);
                                usersWhoLiked.add(userDO);
                            }
                            if(usersWhoLiked.size()>0) {
                                likesAndCommentsAdapter.setConnections(usersWhoLiked,null);
                                likesAndCommentsAdapter.notifyDataSetChanged();
                            }
                        }else{
                            System.out.println("task_complete_unsuccessful");
                        }
                    }
                });

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        final View mView = LayoutInflater.from(context).inflate(R.layout.dialog_likes_and_comments, null);

        RecyclerView myKidsRecyclerView = (RecyclerView) mView.findViewById(R.id.my_kids_recycler_view);
        // A vertical list with fixed size, since the dialog's height does not depend on the
        // adapter contents.
        RecyclerView.LayoutManager graphRecyclerViewLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        myKidsRecyclerView.setHasFixedSize(true);
        myKidsRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);
        myKidsRecyclerView.setAdapter(likesAndCommentsAdapter);
        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText("Liked by");
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        // A transparent window background, so only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    /**
     * Same flow as showAllWhoLiked, but reading post/<id>/comments and adding an input row for
     * posting a new comment.
     */
    public void showAllWhoCommented(Context context, String photoPostId, TextView totalCommentsTextView){
        final List<CommentDO> usersWhoCommented = new ArrayList<CommentDO>();
        final LikesAndCommentsAdapter likesAndCommentsAdapter = new LikesAndCommentsAdapter(context, null,usersWhoCommented,true,"comments");
        Helper.getFirestoreInstance().collection("post").document(photoPostId)
                .collection("comments").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        System.out.println("task_complete");
                        if(task.isSuccessful()){
                            System.out.println("task_complete_successful");
                            // Comments are mapped to CommentDO and passed to the adapter in the
                            // second slot, with the likes slot left null.
                            for(DocumentSnapshot document: task.getResult().getDocuments()){
                                CommentDO userDO = document.toObject(CommentDO.class);
                                usersWhoCommented.add(userDO);
                            }
                            if(usersWhoCommented.size()>0) {
                                likesAndCommentsAdapter.setConnections(null,usersWhoCommented);
                                likesAndCommentsAdapter.notifyDataSetChanged();
                            }
                        }else{
                            System.out.println("task_complete_unsuccessful");
                        }
                    }
                });

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        final View mView = LayoutInflater.from(context).inflate(R.layout.dialog_likes_and_comments, null);

        RecyclerView myKidsRecyclerView = (RecyclerView) mView.findViewById(R.id.my_kids_recycler_view);
        RecyclerView.LayoutManager graphRecyclerViewLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        myKidsRecyclerView.setHasFixedSize(true);
        myKidsRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);
        myKidsRecyclerView.setAdapter(likesAndCommentsAdapter);
        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText("Comments");
        LinearLayout commentEditTExtLayout = (LinearLayout) mView.findViewById(R.id.comment_edittext_layout);
        commentEditTExtLayout.setVisibility(View.VISIBLE);
        final EditText commentEditTExt = (EditText) mView.findViewById(R.id.commentText);
        Button postCommentButton = (Button) mView.findViewById(R.id.post_comment_button);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Posting needs the loaded profile for the author fields, and the dialog closes either
        // way. The new comment is not added to the list shown here.
        postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loggedInUserDO!=null){
                    Helper.addCommentForPost(context, photoPostId, commentEditTExt.getText().toString(),loggedInUserDO.getProfilePic(),loggedInUserDO.getName(),loggedInUserDO.getTitle());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Builds the confirmation dialog. The proceed handler picks exactly one delete path by
     * priority: a non-empty checkInId, then a non-null kidId, then a non-null chatNode, then a
     * non-empty groupId plus eventId. With none of these, proceeding only closes the dialog.
     */
    public void deletePhoto(){
        android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(getContext());
        View mView = getLayoutInflater().inflate(R.layout.dialog_delete_confirmation, null);
        TextView deleteDesc = (TextView) mView.findViewById(R.id.deleteDesc);

        deleteDesc.setText("Do you want to delete this photo? ");

        Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
        Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("--- CHECK IN : "+checkInId+" // "+checkInByUserId);
                // Check-in path: deletes
                // users/<checkInByUserId>/checkIns/<checkInId>/checkin_photos/<checkInId>/photos/<photoId>,
                // with the check-in id used at two levels. On success only the slide is removed;
                // the host is not notified.
                if(checkInId!=null && !"".equalsIgnoreCase(checkInId)){
                    Helper.getFirestoreInstance().collection("users")
                            .document(checkInByUserId).collection("checkIns")
                            .document(checkInId).collection("checkin_photos")
                            .document(checkInId).collection("photos")
                            .document(images.get(selectedPosition).getPhotoId())
                            .delete()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if(task.isSuccessful()){
                                        updateSlideShowData();
                                    }else{
                                        Toast.makeText(getContext(),"Error while deleting photo!",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }else if(kidId!=null){
                    // This path marks the photo with a "delete" timestamp instead of removing the
                    // document. The slide is removed and the host notified only when the update
                    // succeeds.
                    HashMap updateVal = new HashMap<>();
                    updateVal.put("delete", Helper.getCurrentDatetime());
                    Helper.getFirestoreInstance().collection("users")
                            .document(kidId).collection("photo_feed")
                            .document(images.get(selectedPosition).getPhotoId())
                            .update(updateVal)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if(!task.isSuccessful()){
                                        Toast.makeText(getContext(),"Error while deleting photo!",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    updateSlideShowData();
                                    // Only this path and the group-event path notify the host, and
                                    // both require the host activity to implement
                                    // DataChangeListener.
                                    DataChangeListener dataChangeListener = (DataChangeListener) getActivity();
                                    dataChangeListener.onFinishUserDialog(true);
                                }
                            });
                }else if(chatNode!=null){
                    // For example, "groupChats/g1/m1" splits into three segments and "chats/a/b/m"
                    // into four. Any other count deletes nothing.
                    final String[] chatNodeArr = chatNode.split("/");
                    if(chatNodeArr.length==3){
                        // With group_topic_id "t1", the chat key becomes "g1/t1", so the removal
                        // targets groupChats/g1/t1/m1/photos/<photoId>. Without a topic, the key
                        // is just "g1".
                        String topicChat = "";
                        if(group_topic_id!=null){
                            topicChat = topicChat+"/"+group_topic_id;
                        }
                        final String groupChatKey = chatNodeArr[1]+topicChat;
                        // Captured before any asynchronous work, so the later callbacks remove
                        // this exact photo even if the user swipes in the meantime.
                        final PhotoDO deletingPhoto = images.get(selectedPosition);
                        System.out.println("--- chat node deleting ... "+chatNodeArr[0]+"/"+chatNodeArr[1]+"/"+chatNodeArr[2]+"/photos/"+images.get(selectedPosition).getPhotoId());
                        // Step one removes the photo from the chat message's photos in the
                        // Realtime Database. The Firestore mirror is touched only if this
                        // succeeds.
                        Helper.getInstance().getReference().child(chatNodeArr[0]).child(chatNodeArr[1]+topicChat).child(chatNodeArr[2]).child("photos")
                                .child(images.get(selectedPosition).getPhotoId()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if(task.isSuccessful()){
                                    // Step two: the photo is mirrored in one of the group's
                                    // events. The events are scanned for the one named "Shared
                                    // Photos", compared case-insensitively.
                                    Helper.getFirestoreInstance().collection("groups")
                                            .document(chatNodeArr[1]).collection("events")
                                            .get()
                                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                    // Reset for this delete. It stays false when the
                                                    // events query fails or no Shared Photos event
                                                    // exists, and then the slide is kept.
                                                    fileDeleted=false;
                                                    if(task.isSuccessful()){
                                                        for(DocumentSnapshot doc:task.getResult().getDocuments()){
                                                            EventDO eventDO = doc.toObject(EventDO.class);
                                                            if(eventDO.getEventName()!=null && "Shared Photos".equalsIgnoreCase(eventDO.getEventName())){
                                                                // Deletes the mirrored photo document; on success,
                                                                // its callback updates the event count, the cover
                                                                // and the chat message.
                                                                Helper.getFirestoreInstance().collection("groups")
                                                                        .document(chatNodeArr[1]).collection("events")
                                                                        .document(eventDO.getEventId()).collection("photos")
                                                                        .document(deletingPhoto.getPhotoId())
                                                                        .delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        if(task.isSuccessful()){
                                                                            fileDeleted=true;
                                                                            // Decrements the event's stored photo count in a
                                                                            // transaction.
                                                                            reduceGroupEventTotalPhotos(chatNodeArr[1],eventDO.getEventId());
                                                                            // Recomputes the event cover. The loop breaks after
                                                                            // the first document, so the first remaining photo's
                                                                            // thumbnail becomes eventPhoto: remaining [p2, p5]
                                                                            // gives p2's thumbnail, and no photos left gives
                                                                            // SetupConfig.EVENT_PHOTO.
                                                                            Helper.getFirestoreInstance().collection("groups")
                                                                                    .document(chatNodeArr[1]).collection("events")
                                                                                    .document(eventDO.getEventId())
                                                                                    .collection("photos")
                                                                                    .get()
                                                                                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                                                        @Override
                                                                                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                                                            if(task.isSuccessful()){
                                                                                                boolean photoFound = false;
                                                                                                if(task.getResult() != null){
                                                                                                    for(DocumentSnapshot doc: task.getResult().getDocuments()){
                                                                                                        PhotoDO photoDO = doc.toObject(PhotoDO.class);
                                                                                                        HashMap updateMap = new HashMap();
                                                                                                        updateMap.put("eventPhoto",photoDO.getThumbPhotoURL());
                                                                                                        Helper.getFirestoreInstance().collection("groups")
                                                                                                                .document(chatNodeArr[1]).collection("events")
                                                                                                                .document(eventDO.getEventId()).update(updateMap);
                                                                                                        photoFound = true;
                                                                                                        break;
                                                                                                    }
                                                                                                }
                                                                                                if(!photoFound){
                                                                                                    HashMap updateMap = new HashMap();
                                                                                                    updateMap.put("eventPhoto",SetupConfig.EVENT_PHOTO);
                                                                                                    System.out.println("--- eventPhoto #2 "+groupId+"/events/"+eventId);
                                                                                                    Helper.getFirestoreInstance().collection("groups")
                                                                                                            .document(chatNodeArr[1]).collection("events")
                                                                                                            .document(eventDO.getEventId()).update(updateMap);
                                                                                                }else{
                                                                                                    System.out.println("--- eventPhoto #00001");
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    });

                                                                            // Step three reads
                                                                            // groupChats/<groupChatKey>/<message>. If the
                                                                            // message's photos map is now null, the whole
                                                                            // message node is removed.
                                                                            Helper.getInstance().getReference().child("groupChats").child(groupChatKey).child(chatNodeArr[2])
                                                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                        @Override
                                                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                            if(dataSnapshot.exists()){
                                                                                                ChatMessageDO chatMessageDO = dataSnapshot.getValue(ChatMessageDO.class);
                                                                                                HashMap<String, PhotoDO> photos = chatMessageDO.getPhotos();
                                                                                                if(photos == null){
                                                                                                    Helper.getInstance().getReference().child("groupChats").child(groupChatKey).child(chatNodeArr[2]).removeValue();
                                                                                                }

                                                                                            }
                                                                                        }

                                                                                        @Override
                                                                                        public void onCancelled(DatabaseError databaseError) {

                                                                                        }
                                                                                    });
                                                                        }else{
                                                                            Log.w(TAG, "Event photo delete failed", task.getException());
                                                                        }
                                                                    }
                                                                });
                                                                // Set as soon as the delete is issued, before its
                                                                // callback runs. The slide below is therefore
                                                                // removed once a Shared Photos event is found,
                                                                // whatever that delete's result.
                                                                fileDeleted=true;
                                                                // Only the first matching Shared Photos event is
                                                                // processed.
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // Removes the slide by object, not by
                                                    // selectedPosition; the host is not notified on the
                                                    // chat paths.
                                                    if(fileDeleted)
                                                      removeSlide(deletingPhoto);
                                                }
                                            });
                                }else{
                                    System.out.println("--- chat node deleting unable to delete "+task.getException().getMessage());
                                }
                            }
                        });

                    }else if(chatNodeArr.length==4){
                        // Four-segment case, such as "chats/a/b/m": the same three steps as above.
                        // The Realtime Database path is followed segment by segment, and the
                        // Firestore group id is "a____b".
                        final PhotoDO deletingPhoto = images.get(selectedPosition);
                        Helper.getInstance().getReference().child(chatNodeArr[0]).child(chatNodeArr[1]).child(chatNodeArr[2]).child(chatNodeArr[3]).child("photos")
                                .child(images.get(selectedPosition).getPhotoId()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if(task.isSuccessful()){
                                    // The group document id joins the second and third path
                                    // segments with "____".
                                    Helper.getFirestoreInstance().collection("groups")
                                            .document(chatNodeArr[1]+"____"+chatNodeArr[2]).collection("events")
                                            .get()
                                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                    fileDeleted=false;
                                                    if(task.isSuccessful()){
                                                        for(DocumentSnapshot doc:task.getResult().getDocuments()){
                                                            EventDO eventDO = doc.toObject(EventDO.class);
                                                            if(eventDO.getEventName()!=null && "Shared Photos".equalsIgnoreCase(eventDO.getEventName())){
                                                                Helper.getFirestoreInstance().collection("groups")
                                                                        .document(chatNodeArr[1]+"____"+chatNodeArr[2]).collection("events")
                                                                        .document(eventDO.getEventId()).collection("photos")
                                                                        .document(deletingPhoto.getPhotoId())
                                                                        .delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        if(task.isSuccessful()){
                                                                            fileDeleted=true;
                                                                            // Same count decrement as above, keyed by the joined
                                                                            // group id.
                                                                            reduceGroupEventTotalPhotos(chatNodeArr[1]+"____"+chatNodeArr[2],eventDO.getEventId());
                                                                            Helper.getFirestoreInstance().collection("groups")
                                                                                    .document(chatNodeArr[1]+"____"+chatNodeArr[2]).collection("events")
                                                                                    .document(eventDO.getEventId())
                                                                                    .collection("photos")
                                                                                    .get()
                                                                                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                                                        @Override
                                                                                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                                                            if(task.isSuccessful()){
                                                                                                if(task.getResult() != null){
                                                                                                    boolean photoFound = false;
                                                                                                    for(DocumentSnapshot doc: task.getResult().getDocuments()){
                                                                                                        PhotoDO photoDO = doc.toObject(PhotoDO.class);
                                                                                                        HashMap updateMap = new HashMap();
                                                                                                        updateMap.put("eventPhoto",photoDO.getThumbPhotoURL());
                                                                                                        Helper.getFirestoreInstance().collection("groups")
                                                                                                                .document(chatNodeArr[1]+"____"+chatNodeArr[2]).collection("events")
                                                                                                                .document(eventDO.getEventId()).update(updateMap);
                                                                                                        photoFound = true;
                                                                                                        break;
                                                                                                    }
                                                                                                    if(!photoFound){
                                                                                                        HashMap updateMap = new HashMap();
                                                                                                        updateMap.put("eventPhoto",SetupConfig.EVENT_PHOTO);
                                                                                                        Helper.getFirestoreInstance().collection("groups")
                                                                                                                .document(chatNodeArr[1]+"____"+chatNodeArr[2]).collection("events")
                                                                                                                .document(eventDO.getEventId()).update(updateMap);
                                                                                                    }
                                                                                                }
                                                                                            }else{
                                                                                                // Unlike the three-segment case, a failed photos
                                                                                                // query here also resets the cover to the default.
                                                                                                HashMap updateMap = new HashMap();
                                                                                                updateMap.put("eventPhoto",SetupConfig.EVENT_PHOTO);
                                                                                                Helper.getFirestoreInstance().collection("groups")
                                                                                                        .document(chatNodeArr[1]+"____"+chatNodeArr[2]).collection("events")
                                                                                                        .document(eventDO.getEventId()).update(updateMap);
                                                                                            }
                                                                                        }
                                                                                    });
                                                                            // Reads chats/<a>/<b>/<m> and removes that message
                                                                            // once its photos map is null.
                                                                            Helper.getInstance().getReference().child("chats").child(chatNodeArr[1]).child(chatNodeArr[2]).child(chatNodeArr[3])
                                                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                        @Override
                                                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                            if(dataSnapshot.exists()){
                                                                                                ChatMessageDO chatMessageDO = dataSnapshot.getValue(ChatMessageDO.class);
                                                                                                HashMap<String, PhotoDO> photos = chatMessageDO.getPhotos();
                                                                                                if(photos == null){
                                                                                                    Helper.getInstance().getReference().child("chats").child(chatNodeArr[1]).child(chatNodeArr[2]).child(chatNodeArr[3]).removeValue();
                                                                                                }

                                                                                            }
                                                                                        }

                                                                                        @Override
                                                                                        public void onCancelled(DatabaseError databaseError) {

                                                                                        }
                                                                                    });
                                                                        }
                                                                    }
                                                                });
                                                                // As in the three-segment case, the flag is set when
                                                                // the delete is issued, not when it completes.
                                                                fileDeleted=true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // The slide goes only when a Shared Photos event was
                                                    // found for the joined group id.
                                                    if(fileDeleted)
                                                        removeSlide(deletingPhoto);
                                                }
                                            });
                                }
                            }
                        });


                    }

                }else{
                    System.out.println("--- eventPhoto #0");
                    // Group-event path: it runs only when both ids are non-empty; otherwise
                    // nothing is deleted.
                    if((groupId!=null && !"".equalsIgnoreCase(groupId))
                            && (eventId!=null && !"".equalsIgnoreCase(eventId))){
                        System.out.println("--- eventPhoto #00");
                        // Cleared before the delete, so a failed delete leaves the slide in place
                        // and the host un-notified.
                        fileDeleted=false;
                        Helper.getFirestoreInstance().collection("groups")
                                .document(groupId).collection("events")
                                .document(eventId).collection("photos")
                                .document(images.get(selectedPosition).getPhotoId())
                                .delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if(task.isSuccessful()){
                                    fileDeleted=true;
                                    // The count decrement and cover refresh run in the background;
                                    // the slide removal below does not wait for them.
                                    reduceGroupEventTotalPhotos(groupId,eventId);
                                    System.out.println("--- eventPhoto #000");
                                    Helper.getFirestoreInstance().collection("groups")
                                            .document(groupId).collection("events")
                                            .document(eventId)
                                            .collection("photos")
                                            .get()
                                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                    System.out.println("--- eventPhoto #0000");
                                                    if(task.isSuccessful()){
                                                        if(task.getResult() != null){
                                                            boolean photoFound = false;
                                                            // Only the first remaining photo is used; its
                                                            // thumbnail becomes the event cover.
                                                            for(DocumentSnapshot doc: task.getResult().getDocuments()){
                                                                PhotoDO photoDO = doc.toObject(PhotoDO.class);
                                                                HashMap updateMap = new HashMap();
                                                                updateMap.put("eventPhoto",photoDO.getThumbPhotoURL());
                                                                Helper.getFirestoreInstance().collection("groups")
                                                                        .document(groupId).collection("events")
                                                                        .document(eventId).update(updateMap);
                                                                photoFound = true;
                                                                break;
                                                            }
                                                            if(!photoFound){
                                                                HashMap updateMap = new HashMap();
                                                                updateMap.put("eventPhoto",SetupConfig.EVENT_PHOTO);
                                                                System.out.println("--- eventPhoto #2 "+groupId+"/events/"+eventId);
                                                                Helper.getFirestoreInstance().collection("groups")
                                                                        .document(groupId).collection("events")
                                                                        .document(eventId).update(updateMap);
                                                            }else{
                                                                System.out.println("--- eventPhoto #00001");
                                                            }

                                                        }
                                                    }else{
                                                        // A failed photos query falls back to the default
                                                        // cover from SetupConfig.
                                                        HashMap updateMap = new HashMap();
                                                        updateMap.put("eventPhoto",SetupConfig.EVENT_PHOTO);
                                                        System.out.println("--- eventPhoto #1 "+groupId+"/events/"+eventId);
                                                        Helper.getFirestoreInstance().collection("groups")
                                                                .document(groupId).collection("events")
                                                                .document(eventId).update(updateMap);
                                                    }
                                                }
                                            });

                                }else{
                                    System.out.println("--- eventPhoto #01");
                                }
                                // Reached on every completion, but acts only when this delete
                                // succeeded.
                                if(fileDeleted) {
                                    updateSlideShowData();
                                    DataChangeListener dataChangeListener = (DataChangeListener) getActivity();
                                    dataChangeListener.onFinishUserDialog(true);
                                }


                            }
                        });
                    }

                }

                // Closes the confirmation immediately; the delete work started above keeps running
                // in its callbacks.
                dialog.dismiss();
            }
        });
        mBuilder.setView(mView);
        // Assigned before show, so the listeners created above find it when clicked.
        dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Decrements totalPhotos on groups/<groupId>/events/<eventId> inside a Firestore transaction,
     * which reads and writes atomically and is retried on contention. The count is clamped at
     * zero: 3 becomes 2, and 0 stays 0. The result is written as a double, and the outcome is only
     * logged.
     */
    public void reduceGroupEventTotalPhotos(String groupId, String eventId){
        DocumentReference sfDocRef = Helper.getFirestoreInstance().collection("groups").document(groupId)
                .collection("events").document(eventId);

        Helper.getFirestoreInstance().runTransaction(new com.google.firebase.firestore.Transaction.Function<Void>() {
            @Override
            public Void apply(com.google.firebase.firestore.Transaction transaction) throws FirebaseFirestoreException {
                DocumentSnapshot snapshot = transaction.get(sfDocRef);
                // getDouble returns a boxed value that is unboxed here, so the field must exist on
                // the event document.
                double newTotalPhotos = snapshot.getDouble("totalPhotos") - 1;

                if(newTotalPhotos<0){
                    newTotalPhotos = 0;
                }
                transaction.update(sfDocRef, "totalPhotos", newTotalPhotos);

                // Success
                return null;
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "Transaction success!");
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Transaction failure.", e);
                    }
                });
    }

    /**
     * Removes the slide at selectedPosition through the adapter and dismisses the fragment once no
     * slides remain. Used by the check-in, kid-feed and group-event delete paths.
     */
    public void updateSlideShowData(){
        Log.e(TAG, "delete_position: " + selectedPosition);
        myViewPagerAdapter.deletePage(selectedPosition);
        if(myViewPagerAdapter.getCount()==0){
            SlideshowDialogFragment.this.dismiss();
        }
    }

    /**
     * Removes the given photo by its index in images, so the result does not depend on
     * selectedPosition, which may have changed while the asynchronous calls ran. It then re-reads
     * the pager's current item and dismisses the fragment when the list is empty.
     */
    private void removeSlide(PhotoDO photo){
        myViewPagerAdapter.deletePage(images.indexOf(photo));
        selectedPosition = viewPager.getCurrentItem();
        if(myViewPagerAdapter.getCount()==0){
            SlideshowDialogFragment.this.dismiss();
        }
    }


    /**
     * Pager adapter that inflates one zoomable PhotoView page per photo. It holds the same list as
     * images. getItemPosition returns POSITION_NONE, so every page is rebuilt after deletePage
     * calls notifyDataSetChanged.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private ArrayList<PhotoDO> slideShowImages;
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter(ArrayList<PhotoDO> slideShowImages) {
            this.slideShowImages = slideShowImages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater comes from the hosting activity, so pages can only be created while the
            // fragment is attached.
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.image_fullscreen_preview, container, false);

            PhotoView imageViewPreview = (PhotoView) view.findViewById(R.id.image_preview);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.image_loading_progress);
            PhotoDO image = slideShowImages.get(position);
            // Tapping the photo toggles the fragment's shared metadata panel.
            imageViewPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAnsShowMetadata();
                }
            });
            if(image.getPhotoURL()!=null && (image.getPhotoURL().indexOf("http://")>=0 || image.getPhotoURL().indexOf("https://")>=0)){
                GlideApp.with(getActivity())
                        .load(image.getPhotoURL())
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageViewPreview);
            }else{
                // Storage path branch: the StorageReference child is itself the model Glide loads.
                GlideApp.with(getActivity())
                        .load(storageRef.child(image.getPhotoURL()))
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageViewPreview);
            }



            // Adds the page to the container and returns the same view as the page key, which
            // isViewFromObject compares by identity.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            // The count follows the shared list, so it drops as soon as deletePage removes an
            // entry.
            return slideShowImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == ((View) obj);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view, which is the key returned by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE;
        }

        /**
         * Removes the photo from the shared list, rebuilds the pages, and then shows metadata for
         * whatever the pager reports as current. The position must be in range, since
         * ArrayList.remove throws otherwise.
         */
        public void deletePage(int position) {
            slideShowImages.remove(position);
            notifyDataSetChanged();
            displayMetaInfo(viewPager.getCurrentItem());
        }
    }

}
