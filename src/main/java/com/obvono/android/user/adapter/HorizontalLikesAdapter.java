/*
 * Shows one profile picture per like in a RecyclerView row, loading each picture with Glide and,
 * when tapped inside UserHomeNavigationActivity, opening that user's mini profile. addLike and
 * unlike edit the held list in place and report only that one change, so only that item animates.
 * setConnections swaps the list reference without a notify call, so the RecyclerView sees the new
 * list only after it is notified elsewhere.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.LikeDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.List;

public class HorizontalLikesAdapter extends RecyclerView.Adapter<HorizontalLikesAdapter.LikesAndCommentsViewHolder> {
    /**
     * Held by reference, not copied: addLike and unlike change the caller's list, so the list must
     * support add and remove.
     */
    private List<LikeDO> likesData;
    private Context context;

    public HorizontalLikesAdapter(Context context, List<LikeDO> likesData, boolean addKidToHive) {
        this.likesData = likesData;
        this.context = context;
    }

    public void setConnections(List<LikeDO> likesData) {
        this.likesData = likesData;

    }

    public void addLike(LikeDO like) {
        // Index 0 puts the newest like first, and notifyItemInserted(0) lets the existing items
        // shift right without a full rebind.
        likesData.add(0, like);
        notifyItemInserted(0);
    }

    public void unlike(LikeDO like) {
        // The index is read before removal because afterwards the item can no longer be located;
        // indexOf and remove both match by equals, so the first equal like is the one removed.
        int index = likesData.indexOf(like);
        likesData.remove(like);
        notifyItemRemoved(index);
    }


    @Override
    public LikesAndCommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_horizontal_likes, parent, false);

        LikesAndCommentsViewHolder likes = new LikesAndCommentsViewHolder(itemView);
        return new LikesAndCommentsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LikesAndCommentsViewHolder holder, final int position) {
        final LikeDO likeDO = likesData.get(position);
        GlideApp.with(context)
                .load(likeDO.getUserProfilePic())
                .centerCrop()

                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.userImage);
        // The listener captures likeDO, the item bound at this moment, rather than re-reading the
        // list by position on tap.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("USER_NAME  : " + likeDO.getUserName());
                // Outside UserHomeNavigationActivity a tap only prints the user name.
                if (context instanceof UserHomeNavigationActivity)
                    ((UserHomeNavigationActivity) context).displayUserMiniProfile(likeDO.getUserId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return likesData.size();
    }


    public class LikesAndCommentsViewHolder extends RecyclerView.ViewHolder {
        PolygonImageView userImage;
        RelativeLayout itemLayout;

        public LikesAndCommentsViewHolder(View v) {
            super(v);
            userImage = (PolygonImageView) v.findViewById(R.id.user_profile_pic);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
        }
    }
}
