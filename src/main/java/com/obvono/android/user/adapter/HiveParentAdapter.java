/*
 * Lists users as candidates to invite into one group and starts the invitation when a row is
 * tapped. A tap makes two one-shot Firebase reads in order: the group at
 * groups/<invitedToGroupId>, to check whether the user is already a member, then the user's full
 * record at users/<userId>. Only when the user is not a member and the record exists does it call
 * Helper.startGroupInvite. Along with betaMode, every value that call takes comes from fields
 * filled by the setters, so those must be set before rows can be tapped. Failed reads end in a
 * toast asking to invite by phone number instead.
 */
package com.obvono.android.user.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiveParentAdapter extends RecyclerView.Adapter<HiveParentAdapter.GroupViewHolder> {

    private List<TrimmedUserForGroupDO> users;
    private Context context;
    private Fragment fragment;
    /**
     * Only passed through to Helper.startGroupInvite.
     */
    private String betaMode;
    private String invitedToGroupId;
    private String inviteDeepLink;
    private ProgressDialog progressDialog;
    private UserDO loggedInUser;
    private RelativeLayout parentLayout;
    private CoordinatorLayout coordinatorLayout;

    public HiveParentAdapter(Context context, List<TrimmedUserForGroupDO> users, String betaMode) {
        this.context = context;
        this.users = users;
        this.betaMode = betaMode;
        // Built once per adapter with the given Context, non-cancelable, so it cannot be dismissed
        // by the back button.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.setCancelable(false);
    }

    /**
     * These setters only store references; nothing is read until a row is tapped, so loggedInUser
     * and the layouts must be set by then.
     */
    public void setLoggedInUser(UserDO loggedInUser) {
        this.loggedInUser = loggedInUser;
    }

    public void setParentLayout(RelativeLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setCoordinatorLayout(CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    public void setInviteDeepLink(String inviteDeepLink) {
        this.inviteDeepLink = inviteDeepLink;
    }

    /**
     * The click handler builds the database path from this id, so it must be set to a group id
     * before any row is tapped.
     */
    public void setInvitedToGroupId(String invitedToGroupId) {
        this.invitedToGroupId = invitedToGroupId;
    }

    /**
     * Replaces the list without notifying the RecyclerView; the caller must request the refresh.
     */
    public void setUsers(List<TrimmedUserForGroupDO> users) {
        this.users = users;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_group_invitation, parent, false);
        GroupViewHolder holder = new GroupViewHolder(v);

        return holder;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(final GroupViewHolder holder, final int position) {

        final TrimmedUserForGroupDO trimmedUserForGroupDO = users.get(position);

        // Status text, badge, options icon and join button are not used for invitation rows and
        // are hidden on every bind because holders are recycled.
        holder.onlineStatusTextView.setVisibility(View.GONE);
        holder.nameTextView.setText(trimmedUserForGroupDO.getName());
        holder.connectionTitleTextView.setText(trimmedUserForGroupDO.getTitle());
        GlideApp.with(context)
                .load(trimmedUserForGroupDO.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.profilePicImageView);


        holder.totalNewMessagesTextView.setVisibility(View.GONE);
        holder.options.setVisibility(View.GONE);
        holder.joinGroupButton.setVisibility(View.GONE);
        // The whole row is the click target; the listener captures this bind's user, so a recycled
        // row invites whoever it currently shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // addListenerForSingleValueEvent fires once with the current group data and then
                // detaches, so repeated taps each make a fresh read.
                Helper.getInstance().getReference().child("groups").child(invitedToGroupId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // When the group does not exist nothing happens: no toast and no invite.
                        if (dataSnapshot.exists()) {
                            final GroupDO groupDO = dataSnapshot.getValue(GroupDO.class);

                            // The group's users map is keyed by user id; the loop compares keys
                            // case-insensitively, so an id "AbC" matches a key "abc" and counts as
                            // already a member.
                            HashMap<String, TrimmedUserForGroupDO> groupUsers = groupDO.getUsers();

                            boolean alreadyAGroupMember = false;
                            for (Map.Entry<String, TrimmedUserForGroupDO> entry : groupUsers.entrySet()) {
                                if (trimmedUserForGroupDO.getUserId().equalsIgnoreCase(entry.getKey())) {
                                    alreadyAGroupMember = true;
                                    break;
                                }
                            }
                            // A member gets only a toast naming the user and the group; no second
                            // read is made.
                            if (alreadyAGroupMember) {
                                Toast.makeText(context, trimmedUserForGroupDO.getName() + " is already a member of " + groupDO.getName() + " group", Toast.LENGTH_SHORT).show();

                            } else {

                                // Second read loads the full UserDO, whose phone number and name
                                // are passed on to start the invite.
                                Helper.getInstance().getReference().child("users").child(trimmedUserForGroupDO.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            UserDO selectedUserDO = dataSnapshot.getValue(UserDO.class);

                                            // Hands off the invitee's phone number and name
                                            // together with the stored layouts, logged-in user,
                                            // group id, loaded group, deep link and beta mode.
                                            Helper.startGroupInvite(selectedUserDO.getPhoneNumber(), parentLayout, coordinatorLayout, loggedInUser, invitedToGroupId, groupDO, inviteDeepLink, selectedUserDO.getName(), context, betaMode);

                                        } else {
                                            // A missing user record gets the same fallback toast
                                            // as a failed read.
                                            Toast.makeText(context, "Unable to invite. Please use phone number to invite " + trimmedUserForGroupDO.getName(), Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        Toast.makeText(context, "Unable to invite. Please use phone number to invite " + trimmedUserForGroupDO.getName(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }

                    // A cancelled group read gives the same toast as the user-read failures, so
                    // the caller sees one message for every failed path.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(context, "Unable to invite. Please use phone number to invite " + trimmedUserForGroupDO.getName(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Caches the invitation row's child views once per inflated layout; itemLayout is the row's
     * click target.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView, connectionTitleTextView, totalNewMessagesTextView, onlineStatusTextView;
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
}
