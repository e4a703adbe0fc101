/*
 * Lists the user's connections so that one group can be shared with them. Each row shows a
 * connection's name, title and picture, and tapping it opens a confirmation dialog. Confirming
 * reads the group at groups/<invitedToGroupId> and stops with a toast if the connection's uid is
 * already among its users. Otherwise it reads users/<uid> and, if that user exists, writes the
 * group name under inviteToGroup/<current uid>/<groupId>/<connection uid>. Results appear as
 * toasts, a snackbar on parentLayout and a changed row subtitle, and isBoundTo keeps that subtitle
 * off rows recycled while the reads were pending.
 */
package com.obvono.android.user.group.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyNetworkAdapter extends RecyclerView.Adapter<MyNetworkAdapter.GroupViewHolder> {

    private Context context;
    private List<ConnectionDO> connections;
    private UserDO loggedInUser;
    private RelativeLayout parentLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * One field shared by all rows; each tap overwrites it, and both dialog buttons dismiss
     * whatever dialog it holds when they are pressed.
     */
    private AlertDialog dialog;
    private String inviteDeepLink;
    private String invitedToGroupId;
    private String betaMode;

    /**
     * The list is kept by reference and drives both getItemCount and isBoundTo.
     */
    public MyNetworkAdapter(Context context, List<ConnectionDO> connections, String betaMode) {
        this.connections = connections;
        this.context = context;
        this.betaMode = betaMode;
    }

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
     * Swaps the reference only, so the caller must notify the adapter. isBoundTo compares against
     * this new list, so rows still waiting on a read stop matching once their object is gone.
     */
    public void setConnections(List<ConnectionDO> connections) {
        this.connections = connections;
    }

    /**
     * Child key of the group being shared. It is read only when Yes is pressed, so it must be set
     * before any confirmation.
     */
    public void setInvitedToGroupId(String invitedToGroupId) {
        this.invitedToGroupId = invitedToGroupId;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_group_invitation, parent, false);
        return new GroupViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return connections.size();
    }

    @Override
    public void onBindViewHolder(final GroupViewHolder holder, int position) {
        // Final so that the nested click and Firebase callbacks capture the connection this bind
        // showed.
        final ConnectionDO connectionDO = connections.get(position);
        // The row layout holds views this list does not use, so they are hidden on every bind and
        // a recycled holder never shows them.
        holder.onlineStatusTextView.setVisibility(View.GONE);
        holder.nameTextView.setText(connectionDO.getName());
        holder.connectionTitleTextView.setText(connectionDO.getConnectionTitle());
        // thumbnail(0.5f) first shows a half-size load, and DiskCacheStrategy.ALL caches both the
        // fetched and the transformed image on disk.
        GlideApp.with(context).load(connectionDO.getProfilePic()).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.profilePicImageView);
        holder.totalNewMessagesTextView.setVisibility(View.GONE);
        holder.options.setVisibility(View.GONE);
        holder.joinGroupButton.setVisibility(View.GONE);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                // Inflated without a parent because the dialog supplies its container through
                // setView.
                final View mView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirmation, null);
                TextView deleteDescription = (TextView) mView.findViewById(R.id.deleteDesc);
                deleteDescription.setText("Do you want to share this group with " + connectionDO.getName());
                Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
                proceedBtn.setText("Yes");
                Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
                mBuilder.setView(mView);
                dialog = mBuilder.create();
                // A transparent window background leaves only the inflated layout's own drawing
                // visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();

                    }
                });
                // Starts the asynchronous group read and then dismisses the dialog at once. The
                // outcome arrives later through the Firebase callbacks.
                proceedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            System.out.println("===>> Tring Tring ...");
                            // Reads the group node once and does not keep listening.
                            Helper.getInstance().getReference().child("groups").child(invitedToGroupId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // A missing group node ends with no toast or snackbar.
                                    if (dataSnapshot.exists()) {
                                        final GroupDO groupDO = dataSnapshot.getValue(GroupDO.class);

                                        // The group must have a users map, because it is iterated
                                        // without a null check.
                                        HashMap<String, TrimmedUserForGroupDO> groupUsers = groupDO.getUsers();
                                        boolean alreadyJoined = false;
                                        // Membership is matched against the map's keys ignoring
                                        // case, e.g. uid "AbC" matches key "abc". The first hit
                                        // ends the scan.
                                        for (Map.Entry<String, TrimmedUserForGroupDO> entry : groupUsers.entrySet()) {
                                            if (connectionDO.getUid().equalsIgnoreCase(entry.getKey())) {
                                                System.out.println("===>> Tring Tring ...  // " + connectionDO.getUid() + " // " + entry.getKey());
                                                alreadyJoined = true;
                                                break;
                                            }
                                        }


                                        if (alreadyJoined) {
                                            Toast.makeText(context, connectionDO.getName() + " is already a member of " + groupDO.getName() + " group", Toast.LENGTH_SHORT).show();
                                            // Overwrites the subtitle of the holder captured at
                                            // bind time while it still shows this connection. The
                                            // next bind restores the connection title.
                                            if (isBoundTo(holder, connectionDO)) {
                                                holder.connectionTitleTextView.setText("Already a member of this group");
                                            }
                                            return;
                                        }

                                        // Reads the invitee's user node so the invite is written
                                        // only for an existing user and the snackbar can use that
                                        // stored name.
                                        Helper.getInstance().getReference().child("users").child(connectionDO.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {
                                                    UserDO selectedUserDO = dataSnapshot.getValue(UserDO.class);


                                                    // Needs a signed-in current user. Keyed by inviter,
                                                    // group and invitee, so inviting the same person to
                                                    // the same group again overwrites one entry with the
                                                    // group name rather than adding a second.
                                                    Helper.getInstance().getReference().child("inviteToGroup").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                            .child(groupDO.getGroupId()).child(connectionDO.getUid())
                                                            .setValue(groupDO.getName());


                                                    // Uses the name from the users node, which may
                                                    // differ from the name on the row.
                                                    Helper.showSnackBar(parentLayout, "Successfully shared group information with " + selectedUserDO.getName());

                                                    if (isBoundTo(holder, connectionDO)) {
                                                        holder.connectionTitleTextView.setText("Sent group detail");
                                                    }

                                                    return;
                                                }
                                                // Reached when the users node for this uid does not
                                                // exist, so no invite is written.
                                                Toast.makeText(context, "Unable to invite.", Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                // The user read failed or was denied, and nothing
                                                // was written.
                                                Toast.makeText(context, "Unable to invite.", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                        return;
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // The group read failed or was denied, so the membership check
                                    // never ran.
                                    Toast.makeText(context, "Unable to invite.", Toast.LENGTH_SHORT).show();
                                }
                            });


                        }

                        dialog.dismiss();
                    }
                });

                dialog.show();


            }
        });
    }

    /**
     * True only if the holder still has an adapter position, that position is inside the current
     * list, and the list holds the very same ConnectionDO object there (reference equality).
     * NO_POSITION covers holders removed or awaiting layout, and the size check covers a list
     * shortened since binding. E.g. a holder bound to item 2 and then rebound to item 5 finds a
     * different object, so a late callback leaves its text alone.
     */
    private boolean isBoundTo(GroupViewHolder holder, ConnectionDO connectionDO) {
        int pos = holder.getAdapterPosition();
        return pos != RecyclerView.NO_POSITION && pos < connections.size() && connections.get(pos) == connectionDO;
    }

    /**
     * Caches the row's views once per inflation; several of them exist only to be hidden.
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
}
