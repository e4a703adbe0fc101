/*
 * Shows a grid of kids taking part in an activity, each cell holding the kid's profile picture in
 * a polygon image view and the kid's name, and tapping a cell opens KidHomeActivity for that kid.
 * The grid reads the list given to the constructor or to setData, and Glide loads each picture
 * with a centre crop, a half-size thumbnail first and both original and resized images kept in the
 * disk cache.
 */
package com.obvono.android.user.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.List;

public class ActivityDetailWithKidsGridAdapter extends RecyclerView.Adapter<ActivityDetailWithKidsGridAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Read directly by getItemCount and onBindViewHolder, so it must not be null; setData swaps it
     * wholesale.
     */
    private List<UserMiniDO> kidsInTheActivity;

    public ActivityDetailWithKidsGridAdapter(Context context, List<UserMiniDO> kidsInTheActivity) {
        this.mContext = context;
        this.kidsInTheActivity = kidsInTheActivity;
    }

    /**
     * Only replaces the list reference, so the RecyclerView is not told; the caller must follow
     * with a notify call before the grid shows the new kids.
     */
    public void setData(List<UserMiniDO> kidsInTheActivity) {
        this.kidsInTheActivity = kidsInTheActivity;
    }

    @Override
    public ActivityDetailWithKidsGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent is still
        // passed so the item root's layout params resolve against it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_kid_in_activity, parent, false);
        ActivityDetailWithKidsGridAdapter.ViewHolder vh = new ActivityDetailWithKidsGridAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener created below can capture this row's kid.
        final UserMiniDO userMiniDO = kidsInTheActivity.get(position);

        System.out.println("kid title : " + userMiniDO.getTitle());

        // Loading profile image
        GlideApp
                .with(mContext)
                .load(userMiniDO.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.kidImage);

        holder.kidName.setText(userMiniDO.getName());
        // Each bind installs a fresh listener over the one left by the holder's previous item, so
        // a recycled cell always opens the kid it currently shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext needs to be an Activity here, because the intent carries no new-task
                // flag, which Android requires when starting from a non-Activity context.
                Intent intent = new Intent(mContext, KidHomeActivity.class);
                // The kid's user id travels under the "KID_ID" extra for the opened screen to
                // read.
                intent.putExtra("KID_ID", userMiniDO.getUserId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return kidsInTheActivity.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private PolygonImageView kidImage;
        private TextView kidName;
        private LinearLayout itemLayout;

        /**
         * Looks up the three child views once per inflated item so each bind can reuse them
         * without calling findViewById again.
         */
        public ViewHolder(View v) {
            super(v);
            kidImage = (PolygonImageView) v.findViewById(R.id.kid_image);
            kidName = (TextView) v.findViewById(R.id.kid_name);
            itemLayout = (LinearLayout)v.findViewById(R.id.item_layout);
        }
    }

}
