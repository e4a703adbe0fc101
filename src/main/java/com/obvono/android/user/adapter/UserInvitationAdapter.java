/*
 * Lists connection invitations the signed-in user has received and lets them accept, reject or
 * open a chat with the sender. onBindViewHolder fills a row from an InvitationDO and picks which
 * of the accept, reject and chat buttons are visible from the accepted and connected fields. It
 * also attaches click listeners that write to the Firebase Realtime Database through Helper.
 * Because writes finish asynchronously and rows are recycled, each holder records the invitation
 * it currently shows, and completion callbacks compare against it before touching views. An
 * optional InvitationActivity is told when an accept or reject starts.
 */
package com.obvono.android.user.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.obvono.android.R;
import com.obvono.android.dataobject.InvitationDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.ChatActivity;
import com.obvono.android.user.InvitationActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.List;
import java.util.UUID;

public class UserInvitationAdapter extends RecyclerView.Adapter<UserInvitationAdapter.GroupViewHolder>{

    private List<InvitationDO> connections;
    private Context context;
    private Fragment fragment;
    /**
     * Stays null unless setInvitationActivity is called; both click handlers check for null before
     * calling it.
     */
    private InvitationActivity invitationActivity;
    private ProgressDialog pd;
    private boolean showSimpleListWithOutMessageCounter;
    private boolean doNotAttachOnClick;


    /**
     * Accept and reject tell the InvitationActivity set through setInvitationActivity, when there is
     * one.
     */
    public UserInvitationAdapter(Context context, List<InvitationDO> connections) {
        this.connections = connections;
        this.context = context;
        this.fragment = fragment;
        this.showSimpleListWithOutMessageCounter = false;
        doNotAttachOnClick = false;
        pd = new ProgressDialog(context);
    }

    public void setInvitationActivity(InvitationActivity invitationActivity) {
        this.invitationActivity = invitationActivity;
    }

    /**
     * Swaps the list only; the caller has to notify the adapter for rows to refresh.
     */
    public void setConnections(List<InvitationDO> connections) {
        this.connections = connections;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_user_invitation, parent, false);
        return new GroupViewHolder(itemView);
    }

    public void setDoNotAttachOnClick(boolean doNotAttachOnClick) {
        this.doNotAttachOnClick = doNotAttachOnClick;
    }

    public void setShowSimpleListWithOutMessageCounter(boolean showSimpleListWithOutMessageCounter) {
        this.showSimpleListWithOutMessageCounter = showSimpleListWithOutMessageCounter;
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        final InvitationDO invitationDO = connections.get(position);
        // Records which invitation this holder now shows, so async callbacks started from an
        // earlier binding of the same recycled holder can tell they are stale.
        holder.invitation = invitationDO;
        // The sender's name is the title and the subtitle reads "As " plus the connection type,
        // e.g. "As T".
        holder.title.setText(invitationDO.getFromUser().getName());
        holder.subTitle.setText("As "+invitationDO.getConnectionType());
        holder.subTitle.setVisibility(View.VISIBLE);
        // Accepted equal to "1" (any case) switches to the chat button; any other value, including
        // null, offers accept and reject. The connected check further down runs later and
        // overrides this choice.
        if(invitationDO.getAccepted() != null && "1".equalsIgnoreCase(invitationDO.getAccepted())){
            holder.acceptBtn.setVisibility(View.GONE);
            holder.rejectBtn.setVisibility(View.GONE);
            holder.chatBtn.setVisibility(View.VISIBLE);
        } else {
            holder.acceptBtn.setVisibility(View.VISIBLE);
            holder.rejectBtn.setVisibility(View.VISIBLE);
            holder.chatBtn.setVisibility(View.GONE);
        }

        // The sender's profile picture is loaded with the same Glide settings as the other
        // adapters: a half-size thumbnail first, then full disk caching.
        GlideApp.with(context)
                .load(invitationDO.getFromUser().getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.profilePic);

        // Listeners are reattached on every bind and capture this binding's invitationDO, so a
        // click always acts on the invitation shown at that moment.
        holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accept runs three writes in sequence, each started only when the previous one
                // succeeded. First invitations/<uuid> gets "<type>::<senderId>", then
                // users/<me>/connect/<uuid>::<type>::<senderId> is set to "1", then
                // users/<me>/pendingInvitations/<senderId> is removed. For type T, sender s1 and
                // uuid u, that is invitations/u = "T::s1" and connect key "u::T::s1". A failure at
                // any step shows a toast and stops, leaving earlier writes in place.
                final String invitationId = UUID.randomUUID().toString();
                final String key = invitationDO.getConnectionType()+"::"+invitationDO.getFromUser().getUserId();
                // The activity is notified before any write, whether or not the writes later
                // succeed.
                if (invitationActivity != null) invitationActivity.processingAcceptRequest(invitationDO.getFromUser().getUserId());
                Helper.getInstance().getReference().child("invitations").child(invitationId)
                        .setValue(key).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()) {
                            // FirebaseAuth.getCurrentUser() returns null when nobody is signed in,
                            // so this flow assumes a signed-in user.
                            Helper.getInstance().getReference().child("users").
                                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("connect")
                                    .child(invitationId+"::"+key).setValue("1")
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()) {
                                                Helper.getInstance().getReference().child("users")
                                                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                        .child("pendingInvitations").child(invitationDO.getFromUser().getUserId())
                                                        .removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if(task.isSuccessful()) {
                                                            // Skips the view update if the holder has since been
                                                            // rebound to a different sender's invitation.
                                                            if (!TextUtils.equals(holder.invitation.getFromUser().getUserId(), invitationDO.getFromUser().getUserId())) return;
                                                            holder.acceptBtn.setVisibility(View.GONE);
                                                            holder.rejectBtn.setVisibility(View.GONE);
                                                            holder.subTitle.setText("Processing ...");
                                                        } else {
                                                            Toast.makeText(context,"Unable to accept. Please try later!", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            } else {
                                                Toast.makeText(context,"Unable to accept. Please try later!", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                        } else {
                            Toast.makeText(context,"Unable to accept. Please try later!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        holder.rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reject marks the local object as rejected and writes the whole object back over
                // users/<me>/pendingInvitations/<senderId> instead of removing it. The same
                // stale-holder check guards the view update.
                if (invitationActivity != null) invitationActivity.processingRejectRequest(invitationDO.getFromUser().getUserId());
                invitationDO.setRejected("1");
                Helper.getInstance().getReference().child("users").
                        child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("pendingInvitations").child(invitationDO.getFromUser().getUserId())
                        .setValue(invitationDO).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()) {
                            if (!TextUtils.equals(holder.invitation.getFromUser().getUserId(), invitationDO.getFromUser().getUserId())) return;
                            holder.acceptBtn.setVisibility(View.GONE);
                            holder.rejectBtn.setVisibility(View.GONE);
                            holder.subTitle.setText("Successfully rejected");
                        } else {
                            Toast.makeText(context,"Unable to process. Please try later!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });


        holder.chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both users derive the same chat path by putting the smaller ID first. For IDs
                // "b7" and "a3" the key is "a3/b7", so ChatActivity opens chats/a3/b7 from either
                // side.
                String key = null;

                String firebaseId1 = invitationDO.getFromUser().getUserId();
                String firebaseId2 = FirebaseAuth.getInstance().getCurrentUser().getUid();
                if(firebaseId1.compareTo(firebaseId2) < 0) {
                    key = firebaseId1+"/"+firebaseId2;
                } else {
                    key = firebaseId2+"/"+firebaseId1;
                }

                // The chat screen receives the database path under MESSAGES_CHILD and the sender's
                // ID under USER_ID.
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("MESSAGES_CHILD", "chats/"+key);
                intent.putExtra("USER_ID",invitationDO.getFromUser().getUserId());
                context.startActivity(intent);
            }
        });

        // Connected status wins over the accepted flag. Any non-null value other than
        // Processing... or Rejected shows only the chat button, with the value as subtitle.
        // Processing... and Rejected hide all three buttons, and null leaves the earlier choice.
        // Matching ignores case.
        if(invitationDO.getConnected() != null &&
                !("Processing...".equalsIgnoreCase(invitationDO.getConnected()) || "Rejected".equalsIgnoreCase(invitationDO.getConnected())) ) {
            holder.acceptBtn.setVisibility(View.GONE);
            holder.rejectBtn.setVisibility(View.GONE);
            holder.chatBtn.setVisibility(View.VISIBLE);
            holder.subTitle.setText(invitationDO.getConnected());
            holder.subTitle.setVisibility(View.VISIBLE);
        } else if("Processing...".equalsIgnoreCase(invitationDO.getConnected())){
            holder.acceptBtn.setVisibility(View.GONE);
            holder.rejectBtn.setVisibility(View.GONE);
            holder.chatBtn.setVisibility(View.GONE);
            holder.subTitle.setText(invitationDO.getConnected());
        } else if("Rejected".equalsIgnoreCase(invitationDO.getConnected())){
            holder.acceptBtn.setVisibility(View.GONE);
            holder.rejectBtn.setVisibility(View.GONE);
            holder.chatBtn.setVisibility(View.GONE);
            holder.subTitle.setText("Rejected request");
        }

    }

    @Override
    public int getItemCount() {
        return connections.size();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView subTitle;
        PolygonImageView profilePic;
        Button acceptBtn;
        Button rejectBtn;
        Button chatBtn;
        RelativeLayout item_layout;
        InvitationDO invitation;

        /**
         * Each ID must exist in item_user_invitation with the cast type; invitation stays null
         * until the first bind.
         */
        public GroupViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            subTitle = (TextView) v.findViewById(R.id.subtitle);
            profilePic = (PolygonImageView) v.findViewById(R.id.profilePic);
            acceptBtn = (Button) v.findViewById(R.id.acceptBtn);
            rejectBtn = (Button) v.findViewById(R.id.rejectBtn);
            chatBtn = (Button) v.findViewById(R.id.chatBtn);
            item_layout = (RelativeLayout) v.findViewById(R.id.item_layout);
        }
    }
}
