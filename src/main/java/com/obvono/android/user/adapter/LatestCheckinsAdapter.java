/*
 * Shows recent check-ins as cards with the place image and name, up to two attendee avatars and a
 * "+N" count for the rest; a tap opens CheckInDetailActivity for that check-in. The constructor
 * loads two Roboto typefaces from the app's assets into static fields, so each new adapter reloads
 * them and overwrites the values that all instances share. setCheckIns and setAvatars both replace
 * the same list reference without notifying the RecyclerView.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.CheckInDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.post.CheckInDetailActivity;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;
import java.util.List;

public class LatestCheckinsAdapter extends RecyclerView.Adapter<LatestCheckinsAdapter.ViewHolder> {
    private List<CheckInDO> checkins;
    private Context context;
    AssetManager am;
    String roboto_l;
    static Typeface robotoLight;
    String roboto_r;
    static Typeface robotoRegular;
    private String myKid;

    public void setMyKid(String kidId) {
        this.myKid = kidId;

    }

    public LatestCheckinsAdapter(Context context, List<CheckInDO> checkins) {
        this.checkins = checkins;
        this.context = context;

        // Fonts are read through the application context's AssetManager, using paths relative to
        // the assets folder.
        am = context.getApplicationContext().getAssets();
        roboto_l = "fonts/Roboto-Light.ttf";
        robotoLight = Typeface.createFromAsset(am, roboto_l);
        roboto_r = "fonts/Roboto-Regular.ttf";

        robotoRegular = Typeface.createFromAsset(am, roboto_r);
    }

    public void setCheckIns(List<CheckInDO> checkins) {
        this.checkins = checkins;

    }

    public void setAvatars(List<CheckInDO> checkins) {
        this.checkins = checkins;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_latest_checkin, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // checkin is final so the click listener captures this check-in's id rather than a
        // position.
        final CheckInDO checkin = checkins.get(position);
        // The place image is center-cropped, unlike the avatars below, which get no explicit crop.
        GlideApp.with(context)
                .load(checkin.getProfilePic())
                .centerCrop()


                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.placeImage);
        holder.placeName.setText(checkin.getPlaceName());

        ArrayList<UserMiniDO> users = checkin.getUsers();
        int totalOthers = 0;
        // All three attendee slots start hidden on each bind because a recycled holder may still
        // show avatars or a count from a check-in with more attendees.
        holder.user1.setVisibility(View.GONE);
        holder.user2.setVisibility(View.GONE);
        holder.userCount.setVisibility(View.GONE);

        // Index 0 fills the first avatar, index 1 the second, and every later user only raises
        // totalOthers; for example 5 users show two avatars and "+3", 2 users show both avatars
        // and no count, and an empty list leaves all slots hidden.
        for (int i = 0; i < users.size(); i++) {
            UserMiniDO user = users.get(i);
            if (i == 0) {
                GlideApp.with(context)
                        .load(user.getProfilePic())
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.userPic1);
                holder.user1.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                GlideApp.with(context)
                        .load(user.getProfilePic()).thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.userPic2);


                holder.user2.setVisibility(View.VISIBLE);
            } else {
                totalOthers++;
            }
        }

        // The count appears only when there are more than two attendees.
        if (totalOthers > 0) {
            holder.userCount.setText("+" + totalOthers);
            holder.userCount.setVisibility(View.VISIBLE);

        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, CheckInDetailActivity.class);
                i.putExtra("CHECKIN_ID", checkin.getCheckInId());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return checkins.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView placeName;
        TextView topItemSubTitle;
        ImageView placeImage;
        PolygonImageView userPic1;
        PolygonImageView userPic2;
        TextView userCount;
        RelativeLayout user1, user2;
        LinearLayout itemLayout;

        /**
         * Each view is looked up once per inflated row; itemView is the same view as v, because
         * the ViewHolder constructor stores the view passed to super.
         */
        public ViewHolder(View v) {
            super(v);
            placeName = (TextView) v.findViewById(R.id.topItemTitle);
            topItemSubTitle = (TextView) v.findViewById(R.id.topItemSubTitle);
            placeImage = (ImageView) v.findViewById(R.id.place_image);
            user1 = (RelativeLayout) v.findViewById(R.id.user1);
            user2 = (RelativeLayout) v.findViewById(R.id.user2);
            userPic1 = (PolygonImageView) itemView.findViewById(R.id.user1_image);
            userPic2 = (PolygonImageView) itemView.findViewById(R.id.user2_image);
            userCount = (TextView) itemView.findViewById(R.id.friends_count);
            itemLayout = (LinearLayout) v.findViewById(R.id.item_layout);
        }
    }
}
