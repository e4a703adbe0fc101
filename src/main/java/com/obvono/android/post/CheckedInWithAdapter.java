/*
 * Shows a list of users in a RecyclerView: each row gets the user's name, relation and profile
 * picture, and tapping a row whose type is kid opens KidHomeActivity with that user's id. The row
 * list and the selected-ID list are held by reference, so callers can swap them through the
 * setters. The editable flag and check-in mode are stored when they are passed in or set.
 */
package com.obvono.android.post;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;
import java.util.List;

public class CheckedInWithAdapter extends RecyclerView.Adapter<CheckedInWithAdapter.familyViewHolder> {
    private List<UserMiniDO> connections;
    private Context context;
    private boolean editable;
    private boolean checkInMode = false;
    /**
     * Starts empty rather than null, so the getter always returns a list. The getter hands out
     * this same instance, so changes the caller makes to it are seen here.
     */
    private ArrayList<String> selectedUserIdsForCheckIn = new ArrayList<>();

    public CheckedInWithAdapter(Context context, List<UserMiniDO> list, boolean isEditable) {
        this.connections = list;
        this.context = context;
        this.editable = isEditable;
        Log.d("EDITABLE", "" + isEditable);
    }

    public ArrayList<String> getSelectedUserIdsForCheckIn() {
        return this.selectedUserIdsForCheckIn;
    }

    public void setSelectedUserIdsForCheckIn(ArrayList<String> selectedUserIds) {
        this.selectedUserIdsForCheckIn = selectedUserIds;
    }

    public void setCheckInMode(boolean mode) {
        this.checkInMode = mode;
    }

    /**
     * Only swaps the reference. Rows already on screen keep their old content until RecyclerView
     * is told through one of its notify calls.
     */
    public void setConnections(List<UserMiniDO> list) {
        this.connections = list;
    }

    @Override
    public CheckedInWithAdapter.familyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_checkin_detail_with, parent, false);
        new familyViewHolder(itemView);
        return new familyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final familyViewHolder holder, final int position) {
        // The position comes from RecyclerView and indexes the current list, so the list must not
        // be null and must match getItemCount.
        final UserMiniDO connectionDO = (UserMiniDO) this.connections.get(position);
        // Holders are recycled, so the badge is hidden again on each bind.
        holder.badgeValue.setVisibility(View.GONE);
        holder.kid_name.setText(connectionDO.getName());
        holder.subtitle.setText(connectionDO.getRelation());
        // Glide shows a half-size thumbnail first and then the full picture, centre-cropped.
        // DiskCacheStrategy.ALL keeps both the source image and the cropped result on disk.
        GlideApp.with(this.context).
                load(connectionDO.getProfilePic()).
                centerCrop().
                thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.KidImage);
        // Only kid entries open a detail screen
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling equalsIgnoreCase on the literal means a null type simply does not match,
                // and "KID" matches too.
                if ("kid".equalsIgnoreCase(connectionDO.getType())) {
                    Intent intent = new Intent(CheckedInWithAdapter.this.context, KidHomeActivity.class);
                    // Reads the list again when the tap happens, using the position from bind
                    // time. If the list was replaced since then, the id comes from the new list,
                    // not from connectionDO.
                    intent.putExtra("KID_ID", ((UserMiniDO) CheckedInWithAdapter.this.connections.get(position)).getUserId());
                    CheckedInWithAdapter.this.context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.connections.size();
    }

    /**
     * Looks each row's views up once when the row is inflated, so binding only sets content.
     */
    public class familyViewHolder extends RecyclerView.ViewHolder {
        TextView kid_name;
        PolygonImageView KidImage;
        TextView subtitle;
        TextView badgeValue;
        LinearLayout itemLayout;
        ImageView editTag;
        ImageView selectedTag;

        public familyViewHolder(View v) {
            super(v);
            this.kid_name = (TextView) v.findViewById(R.id.topItemTitle);
            this.subtitle = (TextView) v.findViewById(R.id.topItemSubTitle);
            this.badgeValue = (TextView) v.findViewById(R.id.badge_value);
            this.KidImage = (PolygonImageView) v.findViewById(R.id.tsImageView);
            this.itemLayout = (LinearLayout) v.findViewById(R.id.item_layout);
            this.editTag = (ImageView) v.findViewById(R.id.edit_tag);
            this.selectedTag = (ImageView) v.findViewById(R.id.selected_tag);
        }
    }
}
