/*
 * Binds a list of check-in records to rows inflated from layout_hive_item. Every bind first resets
 * the parts of the reused row that it controls. It then loads either the check-in's picture or a
 * static map of its coordinates, and shows up to two companion avatars with a "+N" overflow. It
 * also fills in the sharing text, photo count and distance from the user's saved position,
 * swapping message and place name under phone-based auth, and sets the date. Tapping a row opens
 * CheckInDetailActivity for that check-in's id. The list is held by reference and read on every
 * count and bind.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.storage.FirebaseStorage;
import com.obvono.android.R;
import com.obvono.android.dataobject.CheckInDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.post.CheckInDetailActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;
import java.util.List;

public class CheckInListAdapter extends RecyclerView.Adapter<CheckInListAdapter.checkInViewHolder> {

    private List<CheckInDO> checkIns;
    private Context context;


    /**
     * Keeps the caller's list by reference rather than copying it; getItemCount dereferences it,
     * so it must not be null.
     */
    public CheckInListAdapter(Context context, List<CheckInDO> checkIns) {
        this.context = context;
        this.checkIns = checkIns;
    }

    /**
     * Only swaps the reference; nothing here notifies the RecyclerView, so the caller has to
     * request a refresh afterwards.
     */
    public void setCheckIns(List<CheckInDO> checkIns) {
        this.checkIns = checkIns;
    }

    @Override
    public checkInViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent but without attaching gives the row layout params from the
        // RecyclerView. The holder constructor relies on these to read the bottom margin.
        View itemView = LayoutInflater.from(context).
                inflate(R.layout.layout_hive_item, parent, false);

        checkInViewHolder postViewHolder = new checkInViewHolder(itemView);
        return postViewHolder;

    }


    @Override
    public void onBindViewHolder(checkInViewHolder holder, int position) {

        FirebaseStorage storage = Helper.getFirebaseStorage();
        storage.getReference();

        final CheckInDO checkInDO = checkIns.get(position);

        // Forces a zero top margin on every bound row, whatever the inflated layout declares.
        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        params1.topMargin = 0;

        // Under phone-based auth the "check in with" block is hidden and the date label reads
        // "Event Date".
        if(Helper.isPhoneBasedAuth()){
            holder.check_in_with_layout.setVisibility(View.GONE);
            holder.check_in_date_label.setText("Event Date");
        }

        // The four post thumbnails are hidden on every bind; no branch in this adapter makes them
        // visible again.
        holder.imageView1.setVisibility(View.GONE);
        holder.imageView2.setVisibility(View.GONE);
        holder.imageView3.setVisibility(View.GONE);
        holder.imageView4.setVisibility(View.GONE);

        System.out.println("-- check in list : "+checkInDO.getProfilePic());

        // A non-null profile picture wins. Otherwise the image becomes a 600x600 road map at zoom
        // 15, centred on the check-in's latitude and longitude with a large marker at that same
        // point.
        if(checkInDO.getProfilePic() != null){
            GlideApp
                    .with(context)
                    .load(checkInDO.getProfilePic())
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.checkinImage);
        }else{
            String snapshotURL = "https://maps.googleapis.com/maps/api/staticmap?center="+checkInDO.getLatitude()+","+checkInDO.getLongitude()+"&zoom=15&scale=1&size=600x600&maptype=roadmap&format=png&visual_refresh=true&markers=size:large%7Ccolor:0xff820a%7Clabel:1%7C"+checkInDO.getLatitude()+","+checkInDO.getLongitude();
            GlideApp
                    .with(context)
                    .load(snapshotURL)
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.checkinImage);
        }



        // Indexes 0 and 1 each fill one avatar slot and make it and its border visible, and every
        // further user only raises the counter. For example, 5 users show two avatars and "+3",
        // while 1 user shows one avatar and no count. A null users list throws at size().
        ArrayList<UserMiniDO> users = checkInDO.getUsers();

        int totalOthers = 0;
        // Both avatar slots are hidden before the loop so that a recycled row never keeps avatars
        // from its previous check-in.
        holder.friend_pic1.setVisibility(View.GONE);
        holder.friend_pic2.setVisibility(View.GONE);
        holder.friend_pic1_border.setVisibility(View.GONE);
        holder.friend_pic2_border.setVisibility(View.GONE);
        for(int i = 0; i < users.size(); i++){
            UserMiniDO user = users.get(i);
            if(i == 0) {
                GlideApp
                        .with(context)
                        .load(user.getProfilePic())
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.friend_pic1);
                holder.friend_pic1.setVisibility(View.VISIBLE);
                holder.friend_pic1_border.setVisibility(View.VISIBLE);
            }
            else if(i == 1){
                GlideApp
                        .with(context)
                        .load(user.getProfilePic())
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.friend_pic2);
                holder.friend_pic2.setVisibility(View.VISIBLE);
                holder.friend_pic2_border.setVisibility(View.VISIBLE);
            }
            else{
                totalOthers++;
            }
        }
        if(totalOthers > 0){
            holder.friends_count.setText("+"+totalOthers);
            holder.friends_count.setVisibility(View.VISIBLE);
        }else{
            holder.friends_count.setVisibility(View.GONE);
        }


        holder.hiveName.setText(checkInDO.getPlaceName());


        // Each flag counts only when it equals "1", compared case-insensitively. When neither flag
        // is set, the text is cleared.
        if("1".equalsIgnoreCase(checkInDO.getShareWithFamily()) && "1".equalsIgnoreCase(checkInDO.getShareWithFriend())){
            holder.distance.setText("Shared with Family and Friend");
        }else if("1".equalsIgnoreCase(checkInDO.getShareWithFamily())){
            holder.distance.setText("Shared with Family");
        }else if("1".equalsIgnoreCase(checkInDO.getShareWithFriend())){
            holder.distance.setText("Shared with Friend");
        }else{
            holder.distance.setText("");
        }

        // A null count or a count up to 4 hides the extra-photo block; a higher one sets "+N", for
        // example 7 gives "+3". A non-numeric count throws NumberFormatException, which nothing
        // here catches.
        if(
            checkInDO.getTotalPhotos() == null ||
            ( checkInDO.getTotalPhotos() != null && Integer.parseInt(checkInDO.getTotalPhotos()) <= 4)
        ){
            holder.morePhotos_layout.setVisibility(View.GONE);
        }else{
            holder.morePhotosNumber.setText("+"+(Integer.parseInt(checkInDO.getTotalPhotos())-4));
        }

        // The count badge shows the raw string only when it parses to more than 0.
        if(checkInDO.getTotalPhotos() != null && Integer.parseInt(checkInDO.getTotalPhotos()) > 0){
            holder.checkinImageCount.setVisibility(View.VISIBLE);
            holder.checkinImageCount.setText(checkInDO.getTotalPhotos());
        }else{
            holder.checkinImageCount.setVisibility(View.GONE);
        }


        // Hides the extra-photo block for every row, whichever branch ran above.
        holder.morePhotos_layout.setVisibility(View.GONE);

        // The user's last position is stored as strings. The "" default makes parseDouble throw,
        // and the catch below then clears the distance text.
        SharedPreferences pref = context.getSharedPreferences("lilhive_pref", Context.MODE_PRIVATE);
        String longitude = pref.getString("USER_LONGITUDE", "");
        String latitude = pref.getString("USER_LATITUDE", "");

        try {
            // The value from Helper.distance is multiplied by 110, divided by 100 and rounded,
            // which scales it by 1.1. Math.round returns a long that is stored back into a double,
            // so a result of 25 gives 2750, then 27.5, then 28, and the text reads "~28.0 km from
            // your place".
            double checkinDistance = Helper.distance(Double.parseDouble(latitude), Double.parseDouble(longitude), Double.parseDouble(checkInDO.getLatitude()), Double.parseDouble(checkInDO.getLongitude()), 'K');
            checkinDistance = checkinDistance * 110;
            checkinDistance = Math.round(checkinDistance / 100);
            holder.duration.setText("~" + checkinDistance + " km from your place");
        }catch(Exception e){
            // missing or malformed coordinates: no distance shown
            holder.duration.setText("");
        }

        // When the check-in has a message, it overwrites whatever distance text was set just
        // above.
        if(checkInDO.getMessage() != null){
            holder.duration.setText(checkInDO.getMessage());
        }


        // With phone-based auth and a message, the two text fields swap roles: the title shows the
        // message and the second line shows the place name.
        if(Helper.isPhoneBasedAuth()){

            if(checkInDO.getMessage() != null){
                holder.hiveName.setText(checkInDO.getMessage());
                holder.duration.setText(checkInDO.getPlaceName());
            }
        }


        // Despite the field's name, this view receives the check-in's date string.
        holder.checkinDistance.setText(checkInDO.getWhenDate());

        // The listener captures this row's checkInDO, so each tap opens the detail screen for the
        // id bound here. It starts the activity from the constructor's context.
        holder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, CheckInDetailActivity.class);
                intent.putExtra("CHECKIN_ID",checkInDO.getCheckInId());

                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the current list on every call; a null list throws here.
        return checkIns.size();
    }


    /**
     * Looks up every child view once per inflated row, so binds only set values and visibility.
     */
    public class checkInViewHolder extends RecyclerView.ViewHolder {

        final TextView check_in_date_label;
        final LinearLayout check_in_with_layout;
        final PolygonImageView logoImage;
        final TextView hiveName;
        final ImageView checkinImage;
        final TextView typeOrStandard;
        final TextView duration;
        final TextView distance;
        final TextView postCaption;
        final TextView checkinDistance;
        final ImageView imageView1;
        final ImageView imageView2;
        final ImageView imageView3;
        final ImageView imageView4;
        final RelativeLayout morePhotos_layout;
        final TextView morePhotosNumber;
        final RelativeLayout hiveInfoLayout;
        final int marginBottom;
        final PolygonImageView friend_pic1;
        final ImageView friend_pic1_border;
        final PolygonImageView friend_pic2;
        final ImageView friend_pic2_border;
        final TextView friends_count;
        final TextView checkinImageCount;
        final RelativeLayout hive_info_layout;
        final LinearLayout item_layout;
        final LinearLayout checkinImageLayout;


        public checkInViewHolder(View itemView) {
            super(itemView);
            check_in_date_label = (TextView) itemView.findViewById(R.id.check_in_date_label);
            check_in_with_layout = (LinearLayout) itemView.findViewById(R.id.check_in_with_layout);
            logoImage = (PolygonImageView) itemView.findViewById(R.id.hive_logo);
            hiveName = (TextView) itemView.findViewById(R.id.hive_name);
            checkinImage = (ImageView) itemView.findViewById(R.id.checkin_image);
            typeOrStandard = (TextView) itemView.findViewById(R.id.type_or_standard);
            duration = (TextView) itemView.findViewById(R.id.duration);
            distance = (TextView) itemView.findViewById(R.id.distance);
            postCaption = (TextView) itemView.findViewById(R.id.ivFeedBottom);
            checkinDistance = (TextView) itemView.findViewById(R.id.checkin_distance);
            imageView1 = (ImageView) itemView.findViewById(R.id.hive_post1);
            imageView2 = (ImageView) itemView.findViewById(R.id.hive_post2);
            imageView3 = (ImageView) itemView.findViewById(R.id.hive_post3);
            imageView4 = (ImageView) itemView.findViewById(R.id.hive_post4);
            morePhotos_layout = (RelativeLayout) itemView.findViewById(R.id.more_photos_number_layout);
            morePhotosNumber = (TextView) itemView.findViewById(R.id.more_photos_number);
            hiveInfoLayout = (RelativeLayout) itemView.findViewById(R.id.hive_info_layout);
            // Read once, when the holder is created, from the params that inflation gave the row;
            // the cast needs them to be margin params.
            marginBottom = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;
            friend_pic1 = (PolygonImageView) itemView.findViewById(R.id.friend_pic1);
            friend_pic1_border = (ImageView) itemView.findViewById(R.id.friend_pic1_border);
            friend_pic2 = (PolygonImageView) itemView.findViewById(R.id.friend_pic2);
            friend_pic2_border = (ImageView) itemView.findViewById(R.id.friend_pic2_border);
            friends_count = (TextView) itemView.findViewById(R.id.friends_count);
            checkinImageCount = (TextView) itemView.findViewById(R.id.checkin_image_count);
            // Uses the same id as hiveInfoLayout, so both fields point to one view.
            hive_info_layout = (RelativeLayout) itemView.findViewById(R.id.hive_info_layout);
            item_layout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            checkinImageLayout = (LinearLayout) itemView.findViewById(R.id.checkin_image_layout);

        }

    }
}
