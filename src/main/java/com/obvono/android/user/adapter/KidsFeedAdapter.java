/*
 * Binds a list of PostDO feed entries to RecyclerView rows. Every row uses one inflated layout
 * that holds a section for each entry type. onBindViewHolder hides all sections, then shows the
 * ones picked by the entry's type string and its photo count. Rows read the device's saved
 * coordinates from shared preferences and the logged-in user's UserDO to show rounded distances,
 * load pictures with Glide from URLs or Firebase Storage paths, and wire taps to activities,
 * dialogs and a slideshow fragment. Like and comment counts change in the row right after the
 * Helper calls that write them, and the options dialog drops a post from the shared posts list
 * before marking it deleted in Firestore.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.obvono.android.R;
import com.obvono.android.dataobject.CommentDO;
import com.obvono.android.dataobject.LikeDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.PostDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.dataobject.feed.KidEventDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.AddKidActivity;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.kid.SlideshowDialogFragment;
import com.obvono.android.post.CheckInDetailActivity;
import com.obvono.android.post.InterestedEventDetailActivity;
import com.obvono.android.user.ChatActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.SquaredFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KidsFeedAdapter extends RecyclerView.Adapter<KidsFeedAdapter.KidsFeedViewHolder> {


    /**
     * Held by reference, so the caller and this adapter share one list. removeItem deletes from
     * it, and each bind edits its PostDO objects in place (message text, posted-by title,
     * thumbnail URLs), so those edits are seen by anyone else holding the list.
     */
    private List<PostDO> posts;
    /**
     * Starts empty. Each bind that finds photos points it at that row's freshly built photo list,
     * and shoePhotoSlideShow clears and refills whatever list it points at, then hands it to the
     * slideshow in a bundle.
     */
    private List<PhotoDO> images;
    /**
     * Used for inflation, Glide, shared preferences and starting activities. Several tap handlers
     * check whether it is a UserHomeNavigationActivity or KidHomeActivity and call methods on that
     * host, and do nothing when the host is some other type.
     */
    private Context context;
    /**
     * Null until setLoggedInUserDO is called. The like and comment handlers dereference it, and
     * the hive and event distances need its latitude and longitude strings, so it must be set
     * before those paths run.
     */
    private UserDO loggedInUserDO;
    /**
     * Its fragment manager hosts the photo slideshow dialog, so the fragment must still be
     * attached when a photo is tapped.
     */
    private Fragment fragment;

    public KidsFeedAdapter(Context context, List<PostDO> posts,Fragment fragment) {
        this.posts = posts;
        this.context = context;
        this.fragment = fragment;
        images = new ArrayList<>();

    }

    public void setLoggedInUserDO(UserDO loggedInUserDO){
        this.loggedInUserDO = loggedInUserDO;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so a notify call has to follow
     * before rows change. From then on removeItem edits this new list.
     */
    public void setFeedData(List<PostDO> posts){
        this.posts = posts;
    }

    /**
     * Holds every section of the single row layout. Views are looked up once per holder and reused
     * when the holder is recycled, which is why onBindViewHolder resets each section's visibility
     * on every bind.
     */
    public class KidsFeedViewHolder extends RecyclerView.ViewHolder {
        /**
         * header_action_layout is hidden for admin-authored rows and for kid_added entries.
         * parentLayout is hidden for deleted posts and is passed to feedItemOptions from the
         * options button.
         */
        LinearLayout header_action_layout,parentLayout;
        RelativeLayout pic_layout;
        ImageView event_image;
        /**
         * Views of the interested_in_event section. tag1 receives the whole joined category
         * string, while tag2 and tag3 are only ever hidden.
         */
        TextView event_detail, distance_from_my_location,days_to_do,eventTitle,event_date, tag1,tag2,tag3;
        LinearLayout event_layout;
        LinearLayout interested_in_event;

        /**
         * Shows the activity type picture, used only by my_kid_joined_hive entries.
         */
        PolygonImageView feed_hive_type_pic;

        PolygonImageView kidProfilePic;
        TextView kid_name, postedByTitle;
        ImageButton postOptions;
        TextView message;
        ImageView postPhoto;
        TextView totalLikes, totalComments, postedTime;
        LinearLayout userInfoLayout;
        /**
         * For new_group_created entries actionBtn, action1Btn and action3Btn become Chat, Explore
         * and Invite. action2Btn is only hidden.
         */
        Button actionBtn, action1Btn, action2Btn, action3Btn;
        ImageButton feedLikeBtn, feedCommentBtn;

        SquaredFrameLayout squaredFrameLayout;

        private LinearLayout like_comment_layout;
        private LinearLayout post_message_layout;
        private LinearLayout post_tags_layout;
        private TextView post_message, post_tags;

        //Next steps
        LinearLayout addKidLayout;
        ImageButton addKidBtn,inviteSpouseBtn,inviteFriendsBtn;

        //New Kid Added
        LinearLayout kidAddedLayout;
        TextView kidAddedMessage;
        PolygonImageView kidParentPic, kidaddedPic;
        TextView parentName, kidName;

        //Title Updated
        LinearLayout titleUpdatedLayout;
        TextView titleUpdatedMessage;

        //Found your classmate
        LinearLayout classmateFoundLayout;
        TextView classmateFoundMessage;
        PolygonImageView classmatePic;

        //You kid has Joined the Hive
        LinearLayout kidJoinedHiveLayout;
        TextView hiveDistance;
        ImageView hiveProfilePic;
        TextView hiveName;

        //Relocated to a new location
        LinearLayout relocatedLayout;
        TextView relocatedMessage, distanceFromYourPlace;
        ImageView relocateLocationSnapshot;

        //Check-in
        LinearLayout checkinLayout;
        LinearLayout checkInDesc;
        TextView checkinMessage, checkinDistance;
        ImageView checkin_image;

        //You may know layout
        LinearLayout youMayKnowLayout;
        TextView youMayKnowMessage;
        ImageView youMayKnowLocationSnapshot;
        Button viewProfilebutton;

        //Create Hive Group
        LinearLayout groupCreatedLayout;
        TextView groupCreatedMessage;
        PolygonImageView groupHivePic;
        PolygonImageView createdGroupPic;
        TextView groupHiveName, createdGroupName;
        Button joinGroupButton;

        //Recommended Friends
        LinearLayout recommendedFriendsLayout;
        TextView recommendedFriendsMessage;

        //Recommended Friend 1
        LinearLayout rf1Layout;
        PolygonImageView rf1Pic;
        TextView rf1Name;
        Button inviteRf1;

        //Recommended Friend 2
        LinearLayout rf2Layout;
        PolygonImageView rf2Pic;
        TextView rf2Name;
        Button inviteRf2;

        //Recommended Friend 3
        LinearLayout rf3Layout;
        PolygonImageView rf3Pic;
        TextView rf3Name;
        Button inviteRf3;

        //Two Photos Layout
        SquaredFrameLayout twoPhotosLayout;
        ImageView twoPhoto1;
        ImageView twoPhoto2;

        //Three Photos Layout
        SquaredFrameLayout threePhotosLayout;
        ImageView threePhoto1;
        ImageView threePhoto2;
        ImageView threePhoto3;

        //Four Photos Layout
        SquaredFrameLayout fourPhotosLayout;
        ImageView fourPhoto1;
        ImageView fourPhoto2;
        ImageView fourPhoto3;
        ImageView fourPhoto4;

        //Five Photos Layout
        LinearLayout fivePhotosLayout;

        ImageView fivePhoto1;
        ImageView fivePhoto2;
        ImageView fivePhoto3;
        ImageView fivePhoto4;
        ImageView fivePhoto5;
        /**
         * Overlay on the fifth tile that shows "+N" when a post has more than five photos. Tapping
         * it opens the slideshow at the fifth photo.
         */
        RelativeLayout morePhotosNumberLayout;
        TextView morePhotosNumber;

        //Comment
        LinearLayout commentLayout;
        /**
         * Tapping this inline field opens the full comments dialog rather than typing in place.
         * postCommentButton is hidden on every bind.
         */
        EditText commentEditText;
        Button postCommentButton;

        /**
         * Each lookup runs once per holder rather than once per bind. Every cast must match the
         * view class that the item layout declares for that id.
         */
        public KidsFeedViewHolder(View v) {
            super(v);
            header_action_layout = (LinearLayout) v.findViewById(R.id.header_action_layout);
            parentLayout = (LinearLayout) v.findViewById(R.id.parent_layout);
            pic_layout = (RelativeLayout) v.findViewById(R.id.pic_layout);
            event_image = (ImageView) v.findViewById(R.id.event_image);
            event_detail = (TextView) v.findViewById(R.id.event_detail);
            distance_from_my_location = (TextView) v.findViewById(R.id.distance_from_my_location);
            days_to_do = (TextView) v.findViewById(R.id.days_to_do);
            eventTitle = (TextView) v.findViewById(R.id.event_title);
            event_date = (TextView) v.findViewById(R.id.event_date);
            tag1 = (TextView) v.findViewById(R.id.tag1);
            tag2 = (TextView) v.findViewById(R.id.tag2);
            tag3 = (TextView) v.findViewById(R.id.tag3);

            event_layout = (LinearLayout) v.findViewById(R.id.event_layout);
            interested_in_event = (LinearLayout) v.findViewById(R.id.interested_in_event);

            feed_hive_type_pic = (PolygonImageView) v.findViewById(R.id.feed_hive_type_pic);
            kidProfilePic = (PolygonImageView) v.findViewById(R.id.feed_kid_profile_pic);
            kid_name = (TextView) v.findViewById(R.id.feed_kid_name);
            postedByTitle = (TextView) v.findViewById(R.id.feed_posted_by);
            postOptions = (ImageButton) v.findViewById(R.id.feed__btn_options);
            message = (TextView) v.findViewById(R.id.feed_post_message);
            postPhoto = (ImageView) v.findViewById(R.id.feed_photo);
            totalLikes = (TextView) v.findViewById(R.id.feed_like_count);
            totalComments = (TextView) v.findViewById(R.id.feed_comments_count);
            postedTime = (TextView) v.findViewById(R.id.timeAgo);
            userInfoLayout = (LinearLayout) v.findViewById(R.id.user_info_layout);
            actionBtn = (Button) v.findViewById(R.id.actionBtn);
            action1Btn = (Button) v.findViewById(R.id.action1Btn);
            action2Btn = (Button) v.findViewById(R.id.action2Btn);
            action3Btn = (Button) v.findViewById(R.id.action3Btn);
            feedLikeBtn = (ImageButton) v.findViewById(R.id.feed_btn_like);
            feedCommentBtn = (ImageButton) v.findViewById(R.id.feed_btn_comments);
            squaredFrameLayout = (SquaredFrameLayout) v.findViewById(R.id.vImageRoot);
            like_comment_layout = (LinearLayout) v.findViewById(R.id.like_comment_layout);
            post_message_layout = (LinearLayout) v.findViewById(R.id.post_message_layout);
            post_tags_layout = (LinearLayout) v.findViewById(R.id.post_tags_layout);
            post_message = (TextView) v.findViewById(R.id.post_message);
            post_tags = (TextView) v.findViewById(R.id.post_tags);

            //NextSteps
            addKidLayout = (LinearLayout) v.findViewById(R.id.add_kid_layout);
            addKidBtn = (ImageButton) v.findViewById(R.id.addKidBtn);
            inviteSpouseBtn = (ImageButton) v.findViewById(R.id.inviteSpouseBtn);
            inviteFriendsBtn = (ImageButton) v.findViewById(R.id.inviteFriendsBtn);

            //Kid Added
            kidAddedLayout = (LinearLayout) v.findViewById(R.id.kid_added_layout);
            kidAddedMessage = (TextView) v.findViewById(R.id.kid_added_message);
            kidParentPic = (PolygonImageView) v.findViewById(R.id.parent_profile_pic);
            kidaddedPic = (PolygonImageView) v.findViewById(R.id.kid_pic);
            parentName = (TextView) v.findViewById(R.id.parent_name);
            kidName = (TextView) v.findViewById(R.id.kid_name);

            //Title Updated
            titleUpdatedLayout = (LinearLayout) v.findViewById(R.id.title_updated_layout);
            titleUpdatedMessage = (TextView) v.findViewById(R.id.title_updated_message);

            //Found your classmate
            classmateFoundLayout = (LinearLayout) v.findViewById(R.id.classmate_found_layout);
            classmateFoundMessage = (TextView) v.findViewById(R.id.classmate_found_message);
            classmatePic = (PolygonImageView) v.findViewById(R.id.classmate_profile_pic);

            //You kid has Joined the Hive
            kidJoinedHiveLayout = (LinearLayout) v.findViewById(R.id.kid_joined_hive_layout);
            hiveDistance = (TextView) v.findViewById(R.id.hive_distance);
            hiveProfilePic = (ImageView) v.findViewById(R.id.hive_profile_pic);
            hiveName = (TextView) v.findViewById(R.id.joined_hive_name);

            //Relocated to a new location
            relocatedLayout = (LinearLayout) v.findViewById(R.id.relocated_layout);
            relocatedMessage = (TextView) v.findViewById(R.id.relocated_message);
            distanceFromYourPlace = (TextView) v.findViewById(R.id.distance_from_your_place);
            relocateLocationSnapshot = (ImageView) v.findViewById(R.id.relocate_location_snapshot);

            checkinLayout = (LinearLayout) v.findViewById(R.id.checkin_layout);
            checkInDesc = (LinearLayout) v.findViewById(R.id.checkin_desc);
            checkinMessage = (TextView) v.findViewById(R.id.checkin_message);
            checkinDistance = (TextView) v.findViewById(R.id.checkin_distance);
            checkin_image = (ImageView) v.findViewById(R.id.checkin_image);

            //You may know
            youMayKnowLayout = (LinearLayout) v.findViewById(R.id.you_may_know_layout);
            youMayKnowMessage = (TextView) v.findViewById(R.id.you_may_know_message);
            youMayKnowLocationSnapshot = (ImageView) v.findViewById(R.id.you_may_know_location_snapshot);
            viewProfilebutton = (Button) v.findViewById(R.id.view_profile_button);

            //Create Hive Group
            groupCreatedLayout = (LinearLayout) v.findViewById(R.id.hive_group_created_layout);
            groupCreatedMessage = (TextView) v.findViewById(R.id.hive_group_created_message);
            groupHivePic = (PolygonImageView) v.findViewById(R.id.group_hive_profile_pic);
            createdGroupPic = (PolygonImageView) v.findViewById(R.id.created_group_pic);
            groupHiveName = (TextView) v.findViewById(R.id.group_hive_name);
            createdGroupName = (TextView) v.findViewById(R.id.created_group_name);
            joinGroupButton = (Button) v.findViewById(R.id.join_group_button);

            //Recommended Friends
            recommendedFriendsLayout = (LinearLayout) v.findViewById(R.id.recommended_friends_layout);
            recommendedFriendsMessage = (TextView) v.findViewById(R.id.recommended_friends_message);

            //Recommended Friend 1st
            rf1Layout = (LinearLayout) v.findViewById(R.id.rf1_layout);
            rf1Pic = (PolygonImageView) v.findViewById(R.id.rf1_profile_pic);
            rf1Name = (TextView) v.findViewById(R.id.rf1_name);
            inviteRf1 = (Button) v.findViewById(R.id.invite_rf1);
            //Recommended Friend 2nd
            rf2Layout = (LinearLayout) v.findViewById(R.id.rf2_layout);
            rf2Pic = (PolygonImageView) v.findViewById(R.id.rf2_profile_pic);
            rf2Name = (TextView) v.findViewById(R.id.rf2_name);
            inviteRf2 = (Button) v.findViewById(R.id.invite_rf2);
            //Recommended Friend 3rd
            rf3Layout = (LinearLayout) v.findViewById(R.id.rf3_layout);
            rf3Pic = (PolygonImageView) v.findViewById(R.id.rf3_profile_pic);
            rf3Name = (TextView) v.findViewById(R.id.rf3_name);
            inviteRf3 = (Button) v.findViewById(R.id.invite_rf3);

            //Two Photos Layout
            twoPhotosLayout = (SquaredFrameLayout) v.findViewById(R.id.two_photo_layout);
            twoPhoto1 = (ImageView) v.findViewById(R.id.two_photo_1);
            twoPhoto2 = (ImageView) v.findViewById(R.id.two_photo_2);

            //Three Photos Layout
            threePhotosLayout = (SquaredFrameLayout) v.findViewById(R.id.three_photo_layout);
            threePhoto1 = (ImageView) v.findViewById(R.id.three_photo_1);
            threePhoto2 = (ImageView) v.findViewById(R.id.three_photo_2);
            threePhoto3 = (ImageView) v.findViewById(R.id.three_photo_3);

            //Four Photos Layout
            fourPhotosLayout = (SquaredFrameLayout) v.findViewById(R.id.four_photo_layout);
            fourPhoto1 = (ImageView) v.findViewById(R.id.four_photo_1);
            fourPhoto2 = (ImageView) v.findViewById(R.id.four_photo_2);
            fourPhoto3 = (ImageView) v.findViewById(R.id.four_photo_3);
            fourPhoto4 = (ImageView) v.findViewById(R.id.four_photo_4);

            //Five Photos Layout
            fivePhotosLayout = (LinearLayout) v.findViewById(R.id.five_photo_layout);
            fivePhoto1 = (ImageView) v.findViewById(R.id.five_photo_1);
            fivePhoto2 = (ImageView) v.findViewById(R.id.five_photo_2);
            fivePhoto3 = (ImageView) v.findViewById(R.id.five_photo_3);
            fivePhoto4 = (ImageView) v.findViewById(R.id.five_photo_4);
            fivePhoto5 = (ImageView) v.findViewById(R.id.five_photo_5);
            morePhotosNumberLayout = (RelativeLayout) v.findViewById(R.id.more_photos_number_layout);
            morePhotosNumber = (TextView) v.findViewById(R.id.more_photos_number);

            //Comment
            commentLayout = (LinearLayout) v.findViewById(R.id.comment_edittext_layout);
            commentEditText = (EditText) v.findViewById(R.id.commentText);
            postCommentButton = (Button) v.findViewById(R.id.post_comment_button);
        }
    }

    @Override
    public KidsFeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.layout_item_demo, parent, false);
        new KidsFeedViewHolder(itemView);
        return new KidsFeedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final KidsFeedViewHolder holder, final int position) {
        // Recycled holders keep whatever the previous entry showed, so every optional section is
        // forced back to its default before this entry is applied. A section left out of this
        // reset would carry over from one row to the next.
        holder.like_comment_layout.setVisibility(View.VISIBLE);
        holder.totalLikes.setVisibility(View.VISIBLE);
        holder.totalComments.setVisibility(View.VISIBLE);
        holder.interested_in_event.setVisibility(View.GONE);
        holder.squaredFrameLayout.setVisibility(View.GONE);
        holder.message.setVisibility(View.GONE);
        holder.actionBtn.setVisibility(View.GONE);
        holder.postPhoto.setVisibility(View.GONE);
        holder.action1Btn.setVisibility(View.GONE);
        holder.action2Btn.setVisibility(View.GONE);
        holder.action3Btn.setVisibility(View.GONE);
        holder.addKidLayout.setVisibility(View.GONE);
        holder.kidAddedLayout.setVisibility(View.GONE);
        holder.titleUpdatedLayout.setVisibility(View.GONE);
        holder.kidJoinedHiveLayout.setVisibility(View.GONE);
        holder.relocatedLayout.setVisibility(View.GONE);
        holder.checkinLayout.setVisibility(View.GONE);
        holder.youMayKnowLayout.setVisibility(View.GONE);
        holder.groupCreatedLayout.setVisibility(View.GONE);
        holder.recommendedFriendsLayout.setVisibility(View.GONE);
        holder.rf1Layout.setVisibility(View.GONE);
        holder.rf2Layout.setVisibility(View.GONE);
        holder.rf3Layout.setVisibility(View.GONE);
        holder.twoPhotosLayout.setVisibility(View.GONE);
        holder.threePhotosLayout.setVisibility(View.GONE);
        holder.fourPhotosLayout.setVisibility(View.GONE);
        holder.fivePhotosLayout.setVisibility(View.GONE);
        holder.morePhotosNumberLayout.setVisibility(View.GONE);
        holder.classmateFoundLayout.setVisibility(View.GONE);
        holder.postCommentButton.setVisibility(View.GONE);

        // The outline icon is the not-liked default. The like block further down switches to the
        // filled icon when the current user's id is a key in the post's like map.
        holder.feedLikeBtn.setImageResource(R.drawable.ic_clap_outline);

        // Both coordinates are stored as strings and come back empty when nothing was saved. The
        // relocation case checks for that empty default, while the check-in case relies on
        // catching the parse failure.
        SharedPreferences pref = context.getSharedPreferences("lilhive_pref", Context.MODE_PRIVATE);
        String longitude = pref.getString("USER_LONGITUDE", "");
        String latitude = pref.getString("USER_LATITUDE", "");

        PostDO postDO = posts.get(position);
        // The rewrite is stored back on the shared PostDO, so later binds run it again on the
        // rewritten text. replaceAll takes a regular expression, and this literal has no special
        // characters, so it matches as plain text. getMessage must not be null here.
        postDO.setMessage(postDO.getMessage().replaceAll("ObvoNo","Zyve"));

        //Don't display deleted posts
        holder.parentLayout.setVisibility(View.VISIBLE);
        if (postDO.getDelete() != null) {
            holder.parentLayout.setVisibility(View.GONE);
        }

        if(postDO.getPostedByUserId() != null && postDO.getPostedByUserId().equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getUid())){
        }

        // Both the message row and the tag row start hidden. The photo-post block below and the
        // check_in case are the places that reopen the message row.
        holder.post_message_layout.setVisibility(View.GONE);
        holder.post_tags_layout.setVisibility(View.GONE);

        System.out.println("--- FEED ADAPTER "+postDO.getType());
        // A null type counts as a photo post. The text shown is the post message when non-empty.
        // Otherwise it is the first photo with a non-empty message, searched in getPhotosMap or,
        // only when that map is null, in getPhotos. HashMap order is unspecified, so with several
        // captioned photos the caption chosen is not fixed.
        if (postDO.getType() == null || "photo_post".equalsIgnoreCase(postDO.getType())) {
            if(postDO.getMessage() != null && !"".equalsIgnoreCase(postDO.getMessage())){
                holder.post_message_layout.setVisibility(View.VISIBLE);
                holder.post_message.setText(postDO.getMessage());
            }else{
                HashMap<String, PhotoDO> postPhotos = postDO.getPhotosMap();
                if (postPhotos != null) {
                    for (Map.Entry<String, PhotoDO> entry : postPhotos.entrySet()) {
                        if(entry.getValue().getMessage() != null && !"".equalsIgnoreCase(entry.getValue().getMessage())){
                            holder.post_message_layout.setVisibility(View.VISIBLE);
                            holder.post_message.setText(entry.getValue().getMessage());
                            break;
                        }
                    }
                }else{
                    postPhotos = postDO.getPhotos();
                    if (postPhotos != null) {
                        for (Map.Entry<String, PhotoDO> entry : postPhotos.entrySet()) {
                            if(entry.getValue().getMessage() != null && !"".equalsIgnoreCase(entry.getValue().getMessage())){
                                holder.post_message_layout.setVisibility(View.VISIBLE);
                                holder.post_message.setText(entry.getValue().getMessage());
                                break;
                            }
                        }
                    }
                }
            }

            // Tags are built only from getPhotosMap, so posts whose photos exist only in getPhotos
            // get no tag row. Each photo adds its kid age and then its tag, skipping any value
            // already in the list regardless of letter case.
            HashMap<String, PhotoDO> postPhotos = postDO.getPhotosMap();

            if (postPhotos != null) {
                ArrayList<String> tags = new ArrayList<>();
                for (Map.Entry<String, PhotoDO> photo : postDO.getPhotosMap().entrySet()) {
                    PhotoDO photoDO = photo.getValue();
                    if (photoDO.getKidAge() != null) {
                        boolean kidAgeExists=false;
                        for(int i=0;i<tags.size();i++) {
                            if(tags.get(i).equalsIgnoreCase(photoDO.getKidAge())){
                                kidAgeExists=true;
                                break;
                            }
                        }
                        if(!kidAgeExists){
                            tags.add(photoDO.getKidAge());
                        }
                    }
                    if (photoDO.getTag() != null) {
                        boolean tagExists=false;
                        for(int i=0;i<tags.size();i++) {
                            if(tags.get(i).equalsIgnoreCase(photoDO.getTag())){
                                tagExists=true;
                                break;
                            }
                        }
                        if(!tagExists){
                            tags.add(photoDO.getTag());
                        }
                    }
                }
                // Tags are joined with a '#' prefix and four spaces between them. For example, a
                // photo with age 3 and tag Park, visited before a photo tagged park, gives "#3
                // #Park", because park matches Park when case is ignored.
                if (tags.size() > 0) {
                    String tagText = "";
                    for (int i = 0; i < tags.size(); i++) {
                        if(tagText.equalsIgnoreCase(""))
                            tagText = "#" + tags.get(i);
                        else
                            tagText = tagText + '\u0020' + '\u0020' + '\u0020' + '\u0020' + "#" + tags.get(i);
                    }
                    holder.post_tags_layout.setVisibility(View.VISIBLE);
                    holder.post_tags.setText(tagText);
                }
            }
        }

        // Header picture: the kid's picture when one is set, except kid_added entries, which load
        // a fixed default image instead. Without a kid picture, the poster's picture is used. All
        // three loads crop to fill, use a half-size thumbnail first and cache every variant on
        // disk.
        if (postDO.getKidProfilePic() != null) {
            if("kid_added".equalsIgnoreCase(postDO.getType())){
                GlideApp
                        .with(context)
                        .load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fzuzu_logo.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                        .centerCrop()
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.kidProfilePic);
            }else{
                GlideApp
                        .with(context)
                        .load(postDO.getKidProfilePic())
                        .centerCrop()
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.kidProfilePic);
            }
        } else if (postDO.getUserProfilePic() != null) {
            GlideApp
                    .with(context)
                    .load(postDO.getUserProfilePic())
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.kidProfilePic);
        }

        holder.header_action_layout.setVisibility(View.VISIBLE);

        // A null or empty kid name falls back to the poster's name. A kid_added entry that has a
        // kid name shows the admin display name and hides the header actions, which also trips the
        // admin check that follows.
        if (postDO.getKidName() == null || "".equals(postDO.getKidName())) {
            holder.kid_name.setText(postDO.getUserName());
        } else {
            if("kid_added".equalsIgnoreCase(postDO.getType())){
                holder.kid_name.setText("Zyve Admin");
                holder.header_action_layout.setVisibility(View.GONE);
            }else{
                holder.kid_name.setText(postDO.getKidName());
            }
        }

        // A row whose shown name matches either of the two admin display names, ignoring case,
        // loses its like and comment controls and header actions. The same name test also gates
        // the comment count further down, so the two tests must change together.
        if(holder.kid_name.getText().toString().toLowerCase().equalsIgnoreCase("obvono admin") || holder.kid_name.getText().toString().equalsIgnoreCase("zyve admin")){
            holder.like_comment_layout.setVisibility(View.GONE);
            holder.totalComments.setVisibility(View.GONE);
            holder.totalLikes.setVisibility(View.GONE);
            holder.header_action_layout.setVisibility(View.GONE);
        }
        // Helper.userFriendlyTimeInListItem turns the stored posted datetime into the text shown
        // beside the name.
        holder.postedTime.setText(Helper.userFriendlyTimeInListItem(postDO.getPostedDatetime()));


        // The two parenthesised role suffixes are removed and the result is saved back on the
        // PostDO, so later binds of the same post read the already stripped title. replace is
        // literal and leaves any surrounding spaces.
        String postedByTitle = postDO.getPostedByTitle();
        if (postedByTitle != null) {
            postedByTitle = postedByTitle.replace("(Father)", "");
            postedByTitle = postedByTitle.replace("(Mother)", "");
            postDO.setPostedByTitle(postedByTitle);
        }
        holder.postedByTitle.setText(postDO.getPostedByTitle());


        final String type = postDO.getType();
        System.out.println("===>>FEED_TYPE : " + type);
        // Render the feed item according to its type
        if (type != null) {
            // A type with no matching case, and classmate_found, adds no section, so the row shows
            // only the common header, photos and counters. Listeners set in the cases below stay
            // on the recycled views, but the sections holding them are hidden for other types.
            switch (type) {
                // The add-kid button opens AddKidActivity. The invite-friends button works only
                // when the host is UserHomeNavigationActivity, and it passes 0 to that host's
                // shareInvite.
                case "next_step":
                    holder.addKidLayout.setVisibility(View.VISIBLE);

                    holder.addKidBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AddKidActivity.class);

                            context.startActivity(intent);
                        }
                    });

                    holder.inviteFriendsBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(context instanceof UserHomeNavigationActivity){
                                UserHomeNavigationActivity activity = ((UserHomeNavigationActivity)context);
                                activity.shareInvite(v,0);
                            }
                        }
                    });

                    holder.inviteSpouseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;

                case "new_group_created":
                    //set up the chat, explore and invite buttons
                    holder.actionBtn.setVisibility(View.VISIBLE);
                    holder.action1Btn.setVisibility(View.VISIBLE);
                    holder.action3Btn.setVisibility(View.VISIBLE);
                    holder.actionBtn.setText("Chat");
                    holder.actionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("GROUP_ID", postDO.getGroupId());
                            intent.putExtra("MESSAGES_CHILD", "groupChats/" + postDO.getGroupId());

                            context.startActivity(intent);
                        }
                    });


                    holder.action1Btn.setText("Explore");
                    holder.action1Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, GroupDetailTabsActivity.class);
                            intent.putExtra("GROUP_ID", postDO.getGroupId());
                            context.startActivity(intent);
                        }
                    });


                    holder.action3Btn.setText("Invite");
                    holder.action3Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, GroupDetailTabsActivity.class);
                            intent.putExtra("GROUP_ID", postDO.getGroupId());
                            intent.putExtra("INVITE_MEMBER", "1");
                            context.startActivity(intent);
                        }
                    });
                    break;

                case "kid_added":
                    // The message is parsed as HTML before display. Tapping the parent picture
                    // shows the poster's mini profile when the host is UserHomeNavigationActivity.
                    // Tapping the kid picture opens KidHomeActivity for the post's kid id.
                    holder.kidAddedLayout.setVisibility(View.VISIBLE);
                    holder.kidAddedMessage.setText(Html.fromHtml(postDO.getMessage()));

                    GlideApp
                            .with(context)
                            .load(postDO.getUserProfilePic())
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.kidParentPic);

                    GlideApp
                            .with(context)
                            .load(postDO.getKidProfilePic())
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.kidaddedPic);

                    holder.parentName.setText(postDO.getUserName());
                    holder.kidName.setText(postDO.getKidName());

                    holder.kidParentPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(context instanceof UserHomeNavigationActivity){
                                UserHomeNavigationActivity activity = ((UserHomeNavigationActivity)context);
                                activity.displayUserMiniProfile(postDO.getPostedByUserId());
                            }
                        }
                    });

                    holder.kidaddedPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, KidHomeActivity.class);
                            intent.putExtra("KID_ID", postDO.getKidId());

                            context.startActivity(intent);
                        }
                    });
                    break;

                case "title_updated":
                    // Shows only the HTML-rendered message; no tap handlers are attached for this
                    // type.
                    holder.titleUpdatedLayout.setVisibility(View.VISIBLE);
                    holder.titleUpdatedMessage.setText(Html.fromHtml(postDO.getMessage()));
                    break;

                case "moved_to_a_new_location":
                    holder.relocatedLayout.setVisibility(View.VISIBLE);

                    // The Static Maps URL is centred on the post's own coordinates, with one large
                    // marker there. '%7C' is the URL-encoded '|' that separates the marker
                    // options.
                    String url = "https://maps.googleapis.com/maps/api/staticmap?" +
                            "center=" + postDO.getLatitude() + "," + postDO.getLongitude() + "&" +
                            "zoom=13&" +
                            "scale=1&" +
                            "size=600x300&" +
                            "maptype=roadmap&" +
                            "format=png&" +
                            "visual_refresh=true&" +
                            "markers=size:large%7Ccolor:0xff820a%7Clabel:1%7C" + postDO.getLatitude() + "," + postDO.getLongitude();

                    GlideApp
                            .with(context)
                            .load(url)
                            .fitCenter()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.relocateLocationSnapshot);
                    holder.relocatedMessage.setText(Html.fromHtml(postDO.getMessage()));
                    // Cleared first so a recycled row never shows another post's distance when
                    // this post has no saved location to compare.
                    holder.distanceFromYourPlace.setText("");
                    // The saved location defaults to an empty string when none is stored
                    if (latitude != null && longitude != null && !latitude.isEmpty() && !longitude.isEmpty()) {
                        // The post's coordinates must parse as numbers here, because this case has
                        // no try around the parse.
                        double distance = Helper.distance(Double.parseDouble(latitude), Double.parseDouble(longitude), Double.parseDouble(postDO.getLatitude()), Double.parseDouble(postDO.getLongitude()), 'K');
                        // The result from Helper.distance is raised by ten percent and then
                        // rounded. For 12.34 that gives 13.574, which rounds to 14. Because the
                        // long from Math.round is stored back in a double, the text reads "14.0
                        // km".
                        distance = (distance * 110) / 100;
                        distance = Math.round(distance);
                        holder.distanceFromYourPlace.setText(distance + " km");
                    }

                    break;

                case "check_in":
                    // A non-empty check-in user message opens the post message row. The picture
                    // and the message text both open CheckInDetailActivity with the check-in id.
                    // The distance text opens a map at the post's coordinates.
                    holder.checkinLayout.setVisibility(View.VISIBLE);
                    holder.message.setText(Html.fromHtml(postDO.getMessage()));
                    if (postDO.getCheckInUserMessage() != null && !"".equalsIgnoreCase(postDO.getCheckInUserMessage())) {
                        holder.post_message_layout.setVisibility(View.VISIBLE);
                        holder.post_message.setText(postDO.getCheckInUserMessage());
                    }

                    holder.checkin_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, CheckInDetailActivity.class);
                            intent.putExtra("CHECKIN_ID", postDO.getCheckInId());
                            System.out.println("=== ?? "+postDO.getCheckInId());
                            context.startActivity(intent);
                        }
                    });
                    holder.checkinMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, CheckInDetailActivity.class);
                            intent.putExtra("CHECKIN_ID", postDO.getCheckInId());
                            context.startActivity(intent);
                        }
                    });

                    holder.checkinDistance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The place name goes in parentheses after the coordinates, so 1.5,
                            // 2.5 and Park give "loc:1.5,2.5 (Park)". setClassName pins the intent
                            // to the Google Maps activity, so it resolves only when that app is
                            // installed.
                            String uri = "http://maps.google.com/maps?q=loc:" + postDO.getLatitude() + "," + postDO.getLongitude() + " (" + postDO.getPlaceName() + ")";
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                            context.startActivity(intent);
                        }
                    });

                    GlideApp
                            .with(context)
                            .load(postDO.getPlaceProfilePic())
                            .fitCenter()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.checkin_image);
                    holder.checkinMessage.setText(Html.fromHtml(postDO.getMessage()));
                    holder.checkinDistance.setText("");
                    if (latitude != null && longitude != null) {
                        try {
                            // Unlike the relocation case, only null is checked here. An empty
                            // saved coordinate makes parseDouble throw, the catch absorbs it, and
                            // the distance text stays empty for this
                            // bind.
                            double distance = Helper.distance(Double.parseDouble(latitude), Double.parseDouble(longitude), Double.parseDouble(postDO.getLatitude()), Double.parseDouble(postDO.getLongitude()), 'K');
                            // Same ten-percent raise and rounding as the relocation case. On
                            // success the HTML message is set again together with the distance.
                            distance = (distance * 110) / 100;
                            distance = Math.round(distance);
                            holder.checkinMessage.setText(Html.fromHtml(postDO.getMessage()));
                            holder.checkinDistance.setText(distance + " km");
                        }catch (Exception e){

                        }
                    }

                    // checkInDesc is made visible on every bind. When the post carries an event,
                    // the description and both message rows are hidden and the header lines are
                    // reused: the title line shows "On " plus the check-in date, and the name line
                    // shows the user's check-in message.
                    holder.checkInDesc.setVisibility(View.VISIBLE);
                    if(postDO.getEvent() != null){
                        holder.checkInDesc.setVisibility(View.GONE);
                        holder.message.setVisibility(View.GONE);
                        holder.post_message_layout.setVisibility((View.GONE));
                        holder.postedByTitle.setText("On "+postDO.getCheckInDate());
                        holder.kid_name.setText(postDO.getCheckInUserMessage());
                    }

                    break;

                case "you_might_know":
                    holder.youMayKnowLayout.setVisibility(View.VISIBLE);

                    // This map is centred on the viewer's own saved coordinates, not on the
                    // post's. With no saved location, both values are empty, so the centre and
                    // marker parameters in the URL are empty as well.
                    String youMayKNowSnapshotURL = "https://maps.googleapis.com/maps/api/staticmap?" +
                            "center=" + latitude + "," + longitude + "&" +
                            "zoom=13&" +
                            "scale=1&" +
                            "size=600x300&" +
                            "maptype=roadmap&" +
                            "format=png&" +
                            "visual_refresh=true&" +
                            "markers=size:large%7Ccolor:0xff820a%7Clabel:1%7C" + latitude + "," + longitude;

                    GlideApp
                            .with(context)
                            .load(youMayKNowSnapshotURL)
                            .fitCenter()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.youMayKnowLocationSnapshot);
                    holder.youMayKnowMessage.setText(postDO.getMessage());

                    holder.viewProfilebutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    break;

                case "new_hive_group_created":
                    // Shows the message, both the hive and group pictures (cropped to fill) and
                    // both names taken from the post.
                    holder.groupCreatedLayout.setVisibility(View.VISIBLE);

                    holder.groupCreatedMessage.setText(postDO.getMessage());

                    GlideApp
                            .with(context)
                            .load(postDO.getHiveProfilePic())
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.groupHivePic);

                    GlideApp
                            .with(context)
                            .load(postDO.getGroupProfilePic())
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.createdGroupPic);

                    holder.groupHiveName.setText(postDO.getHiveName());
                    holder.createdGroupName.setText(postDO.getGroupName());

                    holder.joinGroupButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;

                case "recommended_friends":
                    holder.recommendedFriendsLayout.setVisibility(View.VISIBLE);

                    holder.recommendedFriendsMessage.setText(postDO.getMessage());

                    final List<UserMiniDO> recommendedFriendList = postDO.getUsers();
                    // At most three friends are shown. Sizes 1 and 2 have their own cases, and
                    // every other size falls to the default. The default reads indexes 0 to 2, so
                    // there the list must hold at least three users, and getUsers must not be
                    // null.
                    switch (recommendedFriendList.size()) {
                        case 1:
                            holder.rf1Layout.setVisibility(View.VISIBLE);
                            GlideApp
                                    .with(context)
                                    .load(recommendedFriendList.get(0).getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(holder.rf1Pic);

                            holder.rf1Name.setText(recommendedFriendList.get(0).getName());

                            holder.inviteRf1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            break;

                        case 2:
                            holder.rf1Layout.setVisibility(View.VISIBLE);
                            holder.rf2Layout.setVisibility(View.VISIBLE);
                            GlideApp
                                    .with(context)
                                    .load(recommendedFriendList.get(0).getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(holder.rf1Pic);

                            holder.rf1Name.setText(recommendedFriendList.get(0).getName());

                            holder.inviteRf1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });

                            holder.rf2Layout.setVisibility(View.VISIBLE);
                            GlideApp
                                    .with(context)
                                    .load(recommendedFriendList.get(1).getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(holder.rf2Pic);

                            holder.rf2Name.setText(recommendedFriendList.get(1).getName());
                            holder.inviteRf2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            break;
                        default:
                            holder.rf1Layout.setVisibility(View.VISIBLE);
                            holder.rf2Layout.setVisibility(View.VISIBLE);
                            holder.rf3Layout.setVisibility(View.VISIBLE);
                            GlideApp
                                    .with(context)
                                    .load(recommendedFriendList.get(0).getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(holder.rf1Pic);

                            holder.rf1Name.setText(recommendedFriendList.get(0).getName());

                            holder.inviteRf1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });

                            holder.rf2Layout.setVisibility(View.VISIBLE);
                            GlideApp
                                    .with(context)
                                    .load(recommendedFriendList.get(1).getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(holder.rf2Pic);

                            holder.rf2Name.setText(recommendedFriendList.get(1).getName());
                            holder.inviteRf2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });


                            holder.rf3Layout.setVisibility(View.VISIBLE);
                            GlideApp
                                    .with(context)
                                    .load(recommendedFriendList.get(2).getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(holder.rf3Pic);

                            holder.rf3Name.setText(recommendedFriendList.get(2).getName());
                            holder.inviteRf3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            break;
                    }
                    break;

                case "classmate_found":
                    break;

                case "my_kid_joined_hive":

                    // This distance uses loggedInUserDO's stored coordinates rather than the
                    // shared-preference values the other cases read.
                    holder.kidJoinedHiveLayout.setVisibility(View.VISIBLE);

                    holder.hiveDistance.setText("");
                    try {

                        // loggedInUserDO and both coordinate pairs must be present and numeric.
                        // Any null or parse failure is swallowed, leaving hiveDistance
                        // empty.
                        double distance = Helper.distance(Double.parseDouble(loggedInUserDO.getLatitude()), Double.parseDouble(loggedInUserDO.getLongitude()), Double.parseDouble(postDO.getLatitude()), Double.parseDouble(postDO.getLongitude()), 'K');
                        // With 5.0 from Helper.distance this gives 5.5, which Math.round takes up
                        // to 6, shown as "6.0 km".
                        distance = (distance * 110) / 100;
                        distance = Math.round(distance);

                        String distanceMessage = "~"+distance + " km from your place";

                        holder.hiveDistance.setText(distance + " km");
                    }catch (Exception e){
                    }

                    // feed_hive_type_pic is shown or hidden only in this case. It appears only
                    // when the post has an activity type photo.
                    if (postDO.getActivityTypePhoto() != null) {
                        System.out.println("YAHOO >> " + postDO.getActivityTypePhoto());

                        GlideApp
                                .with(context)
                                .load(postDO.getActivityTypePhoto())
                                .centerCrop()
                                .thumbnail(0.5f)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.feed_hive_type_pic);
                        holder.feed_hive_type_pic.setVisibility(View.VISIBLE);
                    } else {
                        holder.feed_hive_type_pic.setVisibility(View.GONE);
                    }

                    // The HTML-parsed message is shown as the hive name. getKidName must not be
                    // null at this point, because it is split on spaces.
                    holder.hiveName.setText(Html.fromHtml(postDO.getMessage()));

                    String[] names = postDO.getKidName().split(" ");

                    break;

                case "interested_in_event":
                    // getKidEventDO must not be null for this type. The venue address is shown
                    // HTML-parsed after a "Venue: " label.
                    holder.interested_in_event.setVisibility(View.VISIBLE);

                    final KidEventDO event = postDO.getKidEventDO();
                    holder.eventTitle.setText(event.getTitle());

                    holder.event_detail.setText(Html.fromHtml("Venue: "+event.getVenue_address()));

                    // Human-readable dates are used when both are present. Equal start and end
                    // give a single "Date:" line, otherwise start and end are shown on two lines
                    // split by <br/>. If either is missing, the raw start and end strings are
                    // compared the same way, and getStart_date must then be non-null.
                    if(event.getStart_date_human_readable() != null && event.getEnd_date_human_readable()!=null) {
                        if (event.getStart_date_human_readable().equalsIgnoreCase(event.getEnd_date_human_readable())) {
                            holder.event_date.setText(Html.fromHtml("Date: " + event.getStart_date_human_readable()));
                        } else {
                            holder.event_date.setText(Html.fromHtml("Start Date: " + event.getStart_date_human_readable()+"<br/>End Date: "+event.getEnd_date_human_readable()));
                        }
                    }else{
                        if(event.getStart_date().equalsIgnoreCase(event.getEnd_date())){
                            holder.event_date.setText(Html.fromHtml("Date: "+ event.getStart_date()));
                        }else{
                            holder.event_date.setText(Html.fromHtml("Start Date: "+event.getStart_date()+"<br/>End Date: "+event.getEnd_date()));
                        }
                    }

                    // The distance is computed only when both venue coordinates are nonzero and
                    // the logged-in user is set with coordinates.
                    holder.distance_from_my_location.setText("");
                    if(event.getVenue_lat() != 00 && event.getVenue_lng()!=00 && loggedInUserDO != null && loggedInUserDO.getLatitude() != null && loggedInUserDO.getLongitude() != null){
                        double distance = Helper.distance(event.getVenue_lat(), event.getVenue_lng(), Double.parseDouble(loggedInUserDO.getLatitude()), Double.parseDouble(loggedInUserDO.getLongitude()),  'K');
                        distance = (distance * 110) / 100;
                        distance = Math.round(distance);
                        holder.distance_from_my_location.setText(distance+ " km");
                    }

                    GlideApp
                            .with(context)
                            .load(event.getImage_url())
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.event_image);

                    // Every category goes into tag1. Splitting "music,kids" gives " #music #kids",
                    // with a leading space, and a string with no commas gives one tag.
                    holder.tag1.setVisibility(View.GONE);
                    holder.tag2.setVisibility(View.GONE);
                    holder.tag3.setVisibility(View.GONE);

                    String cats = event.getCats();
                    if(cats !=null){
                        String[] catsArr = cats.split(",");
                        System.out.println("---99 "+catsArr.length);
                        if(catsArr !=null && catsArr.length >=0){
                            String tags = "";
                            for(int i=0;i<catsArr.length;i++){
                                tags+=" #"+catsArr[i];
                            }
                            holder.tag1.setText(tags);
                            holder.tag1.setVisibility(View.VISIBLE);
                        }
                    }


                    // The days-to-go text is hidden by default and shown only when the event
                    // supplies one.
                    holder.days_to_do.setVisibility(View.GONE);
                    if(event.getDaysToGo() != null) {
                        holder.days_to_do.setText(event.getDaysToGo());
                        holder.days_to_do.setVisibility(View.VISIBLE);
                    }

                    // Tapping anywhere in the event section opens InterestedEventDetailActivity
                    // with the PostDO and loggedInUserDO as extras. These putExtra calls compile
                    // only because both types are Serializable or Parcelable.
                    holder.interested_in_event.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, InterestedEventDetailActivity.class);
                            intent.putExtra("INTERESTED_EVENT", postDO);
                            intent.putExtra("LOGGED_IN_USER",loggedInUserDO);
                            System.out.println("=== ?? "+postDO.getCheckInId());
                            context.startActivity(intent);
                        }
                    });
                    break;
            }
        }

        // Opens the delete dialog for this post. The position is captured at bind time, but
        // removeItem finds the post by equality in the list instead.
        holder.postOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedItemOptions(postDO, holder.parentLayout, position);
            }
        });
        if (postDO.getType() != null && !"kid_added".equals(postDO.getType()) && !"my_kid_joined_hive".equals(postDO.getType()) && !"new_school_group_created".equals(postDO.getType()) && !"new_hive_group_created".equals(postDO.getType()) && !"next_step".equals(postDO.getType())) {

        }
        // For a single photo and for every grid, thumbnail values are resolved as child paths
        // under the storage root.
        FirebaseStorage storage = Helper.getFirebaseStorage();
        StorageReference storageRef = storage.getReference();

        // Photos come from getPhotosMap, falling back to getPhotos only when that is null.
        // shoePhotoSlideShow uses the same order, so while the map is unchanged a tile's index
        // matches its slideshow position.
        HashMap<String, PhotoDO> photoMap = postDO.getPhotosMap();
        if(photoMap==null){
            photoMap = postDO.getPhotos();
        }
        List<PhotoDO> photoList = new ArrayList<PhotoDO>();

        if (photoMap == null) {
            holder.postPhoto.setVisibility(View.GONE);
        } else {
            int totalPhotos = 0;
            for (Map.Entry<String, PhotoDO> entry : photoMap.entrySet()) {

                PhotoDO photoDO = entry.getValue();
                // A missing thumbnail path is filled from the full photo URL, and the change is
                // written into the post's own PhotoDO.
                if(photoDO.getThumbPhotoURL() == null){
                    photoDO.setThumbPhotoURL(photoDO.getPhotoURL());
                }

                totalPhotos++;
                photoList.add(photoDO);
            }

            // images now points at this row's list, so the row bound most recently decides what it
            // holds.
            images = photoList;
            System.out.println("===>> totalPhotos : " + totalPhotos);
            for (PhotoDO ph : photoList) {
                System.out.println("image_url" + ph.getThumbPhotoURL());
            }

            // Exactly one photo view is chosen by the count: 0 hides the single photo, 1 to 4 use
            // their own layouts, and any larger count uses the five-tile layout.
            switch (totalPhotos) {
                case 0:
                    holder.postPhoto.setVisibility(View.GONE);
                    break;

                case 1:
                    holder.postPhoto.setVisibility(View.VISIBLE);

                    final PhotoDO photo = photoList.get(0);

                    if (photo.getThumbPhotoURL() == null) {

                        GlideApp
                                .with(context)
                                .load(photo.getPhotoURL())
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.postPhoto);
                    } else {

                        GlideApp
                                .with(context)
                                .load(storageRef.child(photo.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.postPhoto);
                    }
                    break;

                case 2:

                    // Each tile loads storageRef.child of its thumbnail value, scaled to fit, so
                    // each value must be a path inside the storage bucket.
                    holder.twoPhotosLayout.setVisibility(View.VISIBLE);

                    final PhotoDO twoPhoto1 = photoList.get(0);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(twoPhoto1.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.twoPhoto1);

                    final PhotoDO twoPhoto2 = photoList.get(1);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(twoPhoto2.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.twoPhoto2);

                    break;

                case 3:

                    holder.threePhotosLayout.setVisibility(View.VISIBLE);

                    final PhotoDO threePhoto1 = photoList.get(0);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(threePhoto1.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.threePhoto1);

                    final PhotoDO threePhoto2 = photoList.get(1);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(threePhoto2.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.threePhoto2);

                    final PhotoDO threePhoto3 = photoList.get(2);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(threePhoto3.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.threePhoto3);
                    break;

                case 4:

                    holder.fourPhotosLayout.setVisibility(View.VISIBLE);

                    final PhotoDO fourPhoto1 = photoList.get(0);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(fourPhoto1.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.fourPhoto1);

                    final PhotoDO fourPhoto2 = photoList.get(1);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(fourPhoto2.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.fourPhoto2);

                    final PhotoDO fourPhoto3 = photoList.get(2);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(fourPhoto3.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.fourPhoto3);

                    final PhotoDO fourPhoto4 = photoList.get(3);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(fourPhoto4.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.fourPhoto4);

                    break;

                default:

                    // The default needs at least five photos and loads only the first five. Any
                    // extra photos are counted by the overlay below.
                    holder.fivePhotosLayout.setVisibility(View.VISIBLE);

                    final PhotoDO fivePhoto1 = photoList.get(0);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(fivePhoto1.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.fivePhoto1);

                    final PhotoDO fivePhoto2 = photoList.get(1);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(fivePhoto2.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.fivePhoto2);

                    final PhotoDO fivePhoto3 = photoList.get(2);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(fivePhoto3.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.fivePhoto3);

                    final PhotoDO fivePhoto4 = photoList.get(3);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(fivePhoto4.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.fivePhoto4);

                    final PhotoDO fivePhoto5 = photoList.get(4);
                    GlideApp
                            .with(context)
                            .load(storageRef.child(fivePhoto5.getThumbPhotoURL()))
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.fivePhoto5);

                    // For 8 photos, the five tiles load and the overlay reads "+3".
                    if (photoList.size() > 5) {
                        holder.morePhotosNumberLayout.setVisibility(View.VISIBLE);
                        holder.morePhotosNumber.setText("+" + (photoList.size() - 5));
                    }

                    break;
            };
        }

        // Each tile opens the slideshow at its own index, passing the tag text on screen at tap
        // time. The single photo and the first tile of every grid start at index 0.
        holder.postPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),0);
            }
        });

        holder.twoPhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),0);
            }
        });

        holder.twoPhoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),1);
            }
        });

        holder.threePhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),0);
            }
        });

        holder.threePhoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),1);
            }
        });

        holder.threePhoto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),2);
            }
        });

        holder.fourPhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),0);
            }
        });

        holder.fourPhoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),1);
            }
        });

        holder.fourPhoto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),2);
            }
        });

        holder.fourPhoto4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),3);
            }
        });

        holder.fivePhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),0);
            }
        });

        holder.fivePhoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),1);
            }
        });

        holder.fivePhoto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),2);
            }
        });

        holder.fivePhoto4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),3);
            }
        });

        holder.fivePhoto5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),4);
            }
        });

        // The overlay covers the fifth tile, so it opens at index 4, the fifth photo.
        holder.morePhotosNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoePhotoSlideShow(postDO,holder.post_tags.getText().toString(),4);
            }
        });

        // A post with no like map, or an empty one, hides the count. More than one like reads
        // "Likes", otherwise "Like".
        if (postDO.getAllLikes() == null || postDO.getAllLikes().isEmpty()) {
            System.out.println("LIKES_TOTAL_NULL: " + postDO.getPostId());
            holder.totalLikes.setText("0 Likes");
            holder.totalLikes.setVisibility(View.GONE);
        } else {
            holder.totalLikes.setVisibility(View.VISIBLE);
            System.out.println("LIKES_TOTAL_NOT_NULL: " + postDO.getAllLikes().toString() + "\n LOGGED_IN_USER : " + FirebaseAuth.getInstance().getCurrentUser().getUid());
            if (postDO.getAllLikes().size() > 1) {
                holder.totalLikes.setText(String.valueOf(postDO.getAllLikes().size()) + " Likes");
            } else {
                holder.totalLikes.setText(String.valueOf(postDO.getAllLikes().size()) + " Like");
            }

            // Keys of the like map are compared with the current user's id, so FirebaseAuth must
            // have a signed-in user whenever a row with likes is bound.
            if (postDO.getAllLikes().containsKey(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                System.out.println("LIKES_TOTAL_NOT_NULL_USER: " + FirebaseAuth.getInstance().getCurrentUser().getUid());
                holder.feedLikeBtn.setImageResource(R.drawable.ic_clap_fill);
            } else {
                holder.feedLikeBtn.setImageResource(R.drawable.ic_clap_outline);
            }
        }

        // The count comes from getTotalComments. Zero, or an admin row, clears and hides it. 1
        // reads "1 Comment" and 3 reads "3 Comments", the format the comments dialog later parses.
        if (postDO.getTotalComments() != 0 && !(holder.kid_name.getText().toString().toLowerCase().equalsIgnoreCase("obvono admin") || holder.kid_name.getText().toString().equalsIgnoreCase("zyve admin"))) {
            holder.totalComments.setVisibility(View.VISIBLE);
            if (postDO.getTotalComments() > 1) {
                holder.totalComments.setText(String.valueOf(postDO.getTotalComments()) + " Comments");
            } else {
                holder.totalComments.setText(String.valueOf(postDO.getTotalComments()) + " Comment");
            }
        } else {
            holder.totalComments.setText("");
            holder.totalComments.setVisibility(View.GONE);
        }

        // Helper.toggleLikeForPost runs first, and the local map is then changed to match without
        // waiting for it. If the current user has no entry, one is added with the current
        // datetime, otherwise it is removed. Removing the viewer from two likes leaves "1 Like",
        // and removing the last like hides the count.
        holder.feedLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("LIKED_POST : " + postDO.getPostId());
                Helper.toggleLikeForPost(postDO.getPostId(),loggedInUserDO.getProfilePic(),loggedInUserDO.getName(),loggedInUserDO.getTitle());
                HashMap<String, String> currentLikes = postDO.getAllLikes();
                if (currentLikes == null) {
                    currentLikes = new HashMap<>();
                    postDO.setAllLikes(currentLikes);
                }

                if (currentLikes.get(FirebaseAuth.getInstance().getCurrentUser().getUid()) == null) {
                    holder.feedLikeBtn.setImageResource(R.drawable.ic_clap_fill);
                    postDO.getAllLikes().put(FirebaseAuth.getInstance().getCurrentUser().getUid(), Helper.getCurrentDatetime());
                } else {
                    holder.feedLikeBtn.setImageResource(R.drawable.ic_clap_outline);
                    postDO.getAllLikes().remove(FirebaseAuth.getInstance().getCurrentUser().getUid());
                }

                int totalLikes = 0;
                for (Map.Entry<String, String> entry : postDO.getAllLikes().entrySet()) {
                    totalLikes++;
                }

                if (totalLikes > 0) {
                    if (totalLikes == 1) {
                        holder.totalLikes.setText(totalLikes + " Like");
                    } else {
                        holder.totalLikes.setText(totalLikes + " Likes");
                    }
                    holder.totalLikes.setVisibility(View.VISIBLE);
                } else {
                    holder.totalLikes.setVisibility(View.GONE);
                }
            }
        });

        // The comment button, the count and the inline field all open the same comments dialog,
        // which can update this row's count text.
        holder.feedCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllWhoCommented(postDO,holder.totalComments);
            }
        });
        // The old listener is cleared so a recycled row does not keep another post's profile
        // target. A post with a kid id opens that kid's home, except kid_added entries, and
        // nothing opens when already inside KidHomeActivity. Otherwise a user id shows a mini
        // profile through whichever host type is present.
        holder.userInfoLayout.setOnClickListener(null);
        if (postDO.getKidId() != null) {
            if(!"kid_added".equalsIgnoreCase(postDO.getType())){
                holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!(context instanceof KidHomeActivity)) {
                            Intent intent = new Intent(context, KidHomeActivity.class);
                            intent.putExtra("KID_ID", postDO.getKidId());

                            context.startActivity(intent);
                        }
                    }
                });
            }
        } else if (postDO.getUserId() != null) {
            holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(context instanceof UserHomeNavigationActivity){
                        UserHomeNavigationActivity activity = ((UserHomeNavigationActivity)context);
                        activity.displayUserMiniProfile(postDO.getUserId());
                    }else if(context instanceof KidHomeActivity){
                        KidHomeActivity activity = ((KidHomeActivity)context);
                        activity.displayKidMiniProfile(postDO.getUserId());
                    }
                }
            });
        }

        // Tapping the like count opens the list of users who liked the post.
        holder.totalLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllWhoLiked(postDO);
            }
        });

        holder.totalComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllWhoCommented(postDO,holder.totalComments);
            }
        });

        holder.commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllWhoCommented(postDO, holder.totalComments);
            }
        });

        // Sends the inline text through Helper.addCommentForPost with the logged-in user's
        // picture, name and title. Unlike the dialog path, it does not close anything or change
        // the count.
        holder.postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("COMMENTED_ON_POST : " + postDO.getPostId());
                Helper.addCommentForPost(context, postDO.getPostId(), holder.commentEditText.getText().toString(),loggedInUserDO.getProfilePic(),loggedInUserDO.getName(),loggedInUserDO.getTitle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Rebuilds the post's photo list, copies each photo into a new PhotoDO for display, and shows
     * SlideshowDialogFragment opened at index. Nothing happens when the post has neither photo
     * map.
     */
    private void shoePhotoSlideShow(PostDO post,String postTags,int index){

        System.out.println("-- #1 "+post.getKidProfilePic());
        System.out.println("-- #1 "+post.getUserProfilePic());

        FirebaseStorage storage = Helper.getFirebaseStorage();
        storage.getReference();

        HashMap<String, PhotoDO> photoMap = post.getPhotosMap();
        if(photoMap==null){
            photoMap = post.getPhotos();
        }
        List<PhotoDO> photoList = new ArrayList<PhotoDO>();

        if(photoMap != null){
            int totalPhotos = 0;
            for (Map.Entry<String, PhotoDO> entry : photoMap.entrySet()) {

                PhotoDO photoDO = entry.getValue();
                if(photoDO.getThumbPhotoURL() == null){
                    photoDO.setThumbPhotoURL(photoDO.getPhotoURL());
                }

                totalPhotos++;
                photoList.add(photoDO);
            }

            // images here is the list built by the most recent bind. Clearing it leaves every
            // PostDO untouched, since the bind built that list fresh.
            images.clear();
            for (PhotoDO photo : photoList) {
                final PhotoDO image = new PhotoDO();
                image.setPhotoId(photo.getPhotoId());
                // The copy's photoURL is the thumbnail path, which the loop above filled from the
                // full URL when it was missing. Like and comment totals are set to zero.
                image.setPhotoURL(photo.getThumbPhotoURL());
                image.setTotalComments(0);
                image.setTotalLikes(0);
                image.setUploadedByUserId(photo.getUploadedByUserId());
                image.setUploadedDatetime(photo.getUploadedDatetime());
                image.setKidAge(photo.getKidAge());
                image.setMessage(photo.getMessage());

                // A photo with no message but with a place name gets " - at " plus the place, so
                // Park gives " - at Park".
                if((photo.getMessage() == null || "".equalsIgnoreCase(photo.getMessage())) && (photo.getCheckInPlaceName() != null && !"".equalsIgnoreCase(photo.getCheckInPlaceName()))){
                    image.setMessage(" - at "+photo.getCheckInPlaceName());
                }

                // Each copy carries the kid picture, or the poster's picture when the post has no
                // kid picture, and the kid name.
                if(post.getKidProfilePic() !=null ){
                    image.setKidProfilePic(post.getKidProfilePic());
                }else if(post.getUserProfilePic() !=null ){
                    image.setKidProfilePic(post.getUserProfilePic());
                }

                image.setKidName(post.getKidName());
                images.add(image);
            }

            System.out.println("===>> totalPhotos : " + images);
            for (PhotoDO ph : images) {
                System.out.println("image_url" + ph.getPhotoURL());
            }

            // Bundle keys passed to the slideshow: images as a Serializable list, the start
            // position, the post message, the tag text and feedDisplay set to true. The cast
            // succeeds because images is always an ArrayList.
            Bundle bundle = new Bundle();
            bundle.putSerializable("images", (Serializable) images);
            bundle.putInt("position", index);
            bundle.putString("message",post.getMessage());
            bundle.putString("tags",postTags);
            bundle.putBoolean("feedDisplay",true);

            // Shown through the fragment's manager under the tag "slideshow".
            FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
            SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
            newFragment.setArguments(bundle);
            newFragment.show(ft, "slideshow");
        }
    }

    /**
     * Opens a dialog at once with an empty list while Firestore reads the post's likes
     * subcollection. On success each document is mapped to a LikeDO and the adapter refreshes. On
     * failure only a log line is written and the list stays empty.
     */
    public void showAllWhoLiked(PostDO postDO){
        final List<LikeDO> usersWhoLiked = new ArrayList<>();
        final LikesAndCommentsAdapter likesAndCommentsAdapter = new LikesAndCommentsAdapter(context,usersWhoLiked,null,true,"likes");

        Helper
                .getFirestoreInstance()
                .collection("post")
                .document(postDO.getPostId())
                .collection("likes")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        System.out.println("task_complete");
                        if (task.isSuccessful()) {
                            System.out.println("task_complete_successful");
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                LikeDO userDO = document.toObject(LikeDO.class);

                                usersWhoLiked.add(userDO);
                            }
                            // The adapter gets back the same list object it was built with, and it
                            // is refreshed only when at least one like was found.
                            if(usersWhoLiked.size()>0){
                                likesAndCommentsAdapter.setConnections(usersWhoLiked,null);
                                likesAndCommentsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            System.out.println("task_complete_unsuccessful");
                        }
                    }
                });

        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_likes_and_comments, null);
        RecyclerView myKidsRecyclerView = (RecyclerView) mView.findViewById(R.id.my_kids_recycler_view);
        final LinearLayoutManager graphRecyclerViewLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        myKidsRecyclerView.setHasFixedSize(true);
        myKidsRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);
        myKidsRecyclerView.setAdapter(likesAndCommentsAdapter);
        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText("Liked by");
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        // A fully transparent background lets the inflated layout's own shape show in place of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }


    /**
     * Works like showAllWhoLiked but for the comments subcollection, and adds an input for a new
     * comment. totalCommentsTextView is the row's count view, which the post button updates.
     */
    public void showAllWhoCommented(PostDO postDO, final TextView totalCommentsTextView){
        final List<CommentDO> usersWhoCommented = new ArrayList<>();

        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_likes_and_comments, null);
        final TextView noCommentsInfo = (TextView) mView.findViewById(R.id.no_comments_info);
        final LikesAndCommentsAdapter likesAndCommentsAdapter = new LikesAndCommentsAdapter(context,null,usersWhoCommented,true,"comments");
        Helper
                .getFirestoreInstance()
                .collection("post")
                .document(postDO.getPostId())
                .collection("comments")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        System.out.println("task_complete");
                        if (task.isSuccessful()) {
                            System.out.println("task_complete_successful");
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                CommentDO userDO = document.toObject(CommentDO.class);

                                usersWhoCommented.add(userDO);
                            }
                            if(usersWhoCommented.size()>0){
                                likesAndCommentsAdapter.setConnections(null,usersWhoCommented);
                                likesAndCommentsAdapter.notifyDataSetChanged();
                                // The no-comments hint is set only after a successful fetch. After
                                // a failure its visibility stays as the layout declares.
                                noCommentsInfo.setVisibility(View.GONE);
                            }else{
                                noCommentsInfo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            System.out.println("task_complete_unsuccessful");
                        }
                    }
                });

        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        RecyclerView myKidsRecyclerView = (RecyclerView) mView.findViewById(R.id.my_kids_recycler_view);
        final LinearLayoutManager graphRecyclerViewLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        myKidsRecyclerView.setHasFixedSize(true);
        myKidsRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);
        myKidsRecyclerView.setAdapter(likesAndCommentsAdapter);
        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText("Comments");
        LinearLayout commentLayout = (LinearLayout) mView.findViewById(R.id.comment_edittext_layout);
        commentLayout.setVisibility(View.VISIBLE);
        final EditText commentEditTExt = (EditText) mView.findViewById(R.id.commentText);
        commentEditTExt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Showing the keyboard is queued on the view so it runs after the focus change
                // completes. It is requested whether focus was gained or lost, since hasFocus is
                // not checked.
                commentEditTExt.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(commentEditTExt, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Asks the field for focus so the listener above can bring up the keyboard.
        commentEditTExt.requestFocus();
        Button postCommentButton = (Button) mView.findViewById(R.id.post_comment_button);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Sends the comment through Helper, closes the dialog, and raises the count from the
        // number before the first space. Empty text becomes "1 Comment", "1 Comment" becomes "2
        // Comments", and "3 Comments" becomes "4 Comments". Non-empty count text must start with
        // an integer, or parseInt throws.
        postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.addCommentForPost(context, postDO.getPostId(), commentEditTExt.getText().toString(),loggedInUserDO.getProfilePic(),loggedInUserDO.getName(),loggedInUserDO.getTitle());
                dialog.dismiss();

                String totalComments = totalCommentsTextView.getText().toString();
                if(totalComments == null || "".equalsIgnoreCase(totalComments)){
                    totalComments = "1 Comment";
                }else{
                    String totalCommentsArr[] = totalComments.split(" ");
                    totalComments = (Integer.parseInt(totalCommentsArr[0])+1)+" Comments";
                }

                totalCommentsTextView.setText(totalComments);
                totalCommentsTextView.setVisibility(View.VISIBLE);
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation, worded by whether the current user posted the item. Confirming
     * removes the post from this adapter and then sets a delete datetime on
     * users/{uid}/feed/{postId}, the field the bind checks to hide deleted posts.
     */
    public void feedItemOptions(final PostDO post,final LinearLayout parentLayout, final int position) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        final View mView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirmation, null);
        TextView deleteDescription = (TextView) mView.findViewById(R.id.deleteDesc);

        if(post.getPostedByUserId() != null && post.getPostedByUserId().equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getUid())){
            deleteDescription.setText("Do you want to delete this post?");
        }else{
            deleteDescription.setText("Do you want to delete this from your feed?");
        }
        Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
        proceedBtn.setText("Delete");
        Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local removal comes first, and the completion listener does not act on the
                // result, so the row stays removed whatever the update returns.
                removeItem(post);
                final Map<String, Object> updateVal = new HashMap<>();
                updateVal.put("delete", Helper.getCurrentDatetime());
                System.out.println("-- == -- "+"users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/feed/" + post.getPostId());
                // Firestore update changes only an existing document, so the user's feed document
                // for this post must already exist for the write to succeed.
                Helper.getFirestoreInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("feed").document(post.getPostId())
                        .update(updateVal)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if(task.isSuccessful()){
                                }
                            }
                        });

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Finds the post by equals in the shared list, removes it, and notifies only that position so
     * the RecyclerView animates a single removal. The post must still be in the list, because
     * indexOf returns -1 otherwise and remove(-1) throws.
     */
    private void removeItem(PostDO post) {
        int currentPosition = posts.indexOf(post);
        posts.remove(currentPosition);
        notifyItemRemoved(currentPosition);
    }
}
