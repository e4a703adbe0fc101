/*
 * Shows suggested users in a RecyclerView, reusing the group-invitation row layout. Each row shows
 * the user's name, either their title or their "invited as" value, and a profile picture loaded
 * through Glide. Its button opens DoYouKnowThisUserActivity for that user's id. The list is held
 * by reference, so after setYouMightKnowList the caller must notify the adapter before the rows
 * change.
 */
package com.obvono.android.user.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.DoYouKnowThisUserActivity;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.List;

public class YouMightKnowAdapter extends RecyclerView.Adapter<YouMightKnowAdapter.GroupViewHolder> {

    private Fragment fragment;
    private Context context;
    private List<UserMiniDO> youMightKnowList;
    private ProgressDialog progressDialog;

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list show up on the next
     * bind or notify.
     */
    public YouMightKnowAdapter(Context context, List<UserMiniDO> youMightKnowList) {
        this.context = context;
        this.youMightKnowList = youMightKnowList;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.setCancelable(false);
    }

    /**
     * Only swaps the reference. Nothing is redrawn until the caller calls notifyDataSetChanged or
     * a similar notify method.
     */
    public void setYouMightKnowList(List<UserMiniDO> youMightKnowList) {
        this.youMightKnowList = youMightKnowList;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself. The
        // parent is still passed so the row's layout params resolve against it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_group_invitation, parent, false);
        GroupViewHolder viewHolder = new GroupViewHolder(itemView);
        return viewHolder;

    }

    @Override
    public int getItemCount() {
        // The list must be non-null. An empty list simply shows no rows.
        return youMightKnowList.size();
    }

    @Override
    public void onBindViewHolder(final GroupViewHolder holder, int position) {
        UserMiniDO userMiniDO = youMightKnowList.get(position);
        // Every field is set on each bind because holders are recycled and would otherwise keep
        // the previous row's state.
        holder.onlineStatusTextView.setVisibility(View.GONE);
        holder.nameTextView.setText(userMiniDO.getName());
        holder.connectionTitleTextView.setText(userMiniDO.getTitle());

        // Reset to "Invite" first, so a recycled holder that showed "Invited" for another user
        // does not carry it over.
        holder.joinGroupButton.setText("Invite");
        // A non-null invitedAs marks the user as already invited. The title line then shows that
        // value instead of the user's title.
        if (userMiniDO.getInvitedAs() != null) {
            holder.joinGroupButton.setText("Invited");
            holder.connectionTitleTextView.setText(userMiniDO.getInvitedAs());
        }

        // Center-crops into the polygon view and shows a half-size thumbnail first.
        // DiskCacheStrategy.ALL caches both the source and the transformed image on disk.
        GlideApp.with(context)
                .load(userMiniDO.getProfilePic())
                .centerCrop()
                .thumbnail( 0.5f )
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.profilePicImageView);

        // The shared row layout has an unread count and an options icon that do not apply to
        // suggestions.
        holder.totalNewMessagesTextView.setVisibility(View.GONE);
        holder.options.setVisibility(View.GONE);

        // A new listener is set on each bind and captures this position's user, so a recycled
        // button never opens the previous user.
        holder.joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DoYouKnowThisUserActivity.class);
                // FINISH_ON_BACK is passed as the string "1", not a boolean, so the receiving
                // activity must read it as a string.
                intent.putExtra( "INVITEE_ID", userMiniDO.getUserId());
                intent.putExtra( "FINISH_ON_BACK", "1");
                context.startActivity(intent);

            }
        });


    }

    /**
     * Looks up the row's child views once per inflated row, so binds do not repeat findViewById.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView connectionTitleTextView;
        TextView totalNewMessagesTextView;
        TextView onlineStatusTextView;
        PolygonImageView profilePicImageView;
        ImageView options;
        Button joinGroupButton;
        RelativeLayout itemLayout;

        public GroupViewHolder(View v) {
            super(v);
            nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            connectionTitleTextView = (TextView) v.findViewById(R.id.connectionTitleTextView);
            totalNewMessagesTextView = (TextView) v.findViewById(R.id.totalNewMessagesTextView);
            onlineStatusTextView = (TextView) v.findViewById(R.id.onlineStatusTextView);
            profilePicImageView = (PolygonImageView) v.findViewById(R.id.profilePicImageView);
            options = (ImageView) v.findViewById(R.id.chat_options);
            joinGroupButton = (Button) v.findViewById(R.id.join_group_btn);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
        }
    }


    /**
     * Builds the same intent as the row button's listener, with the extras in the opposite order,
     * and prints the id first.
     */
    private void openDoYouKnowActivity(String userId) {
        System.out.println("--- UU " + userId);
        Intent intent = new Intent(context, DoYouKnowThisUserActivity.class);
        intent.putExtra( "FINISH_ON_BACK", "1");
        intent.putExtra( "INVITEE_ID", userId);
        context.startActivity(intent);

    }

}
