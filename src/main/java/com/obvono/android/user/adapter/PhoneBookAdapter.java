/*
 * Shows phone book contacts as rows, each with the contact's name, phone number and an Invite
 * button. The list arrives through the constructor or through setPhoneBookEntries, and only the
 * setter sorts it by name. Tapping Invite reads the number once under "phoneNumberUserMap" in the
 * Firebase database. If a user id is stored there, DoYouKnowThisUserActivity opens for that user.
 * Otherwise the InvitationActivity set through setInvitationActivity sends an SMS invite, and the
 * row changes to an invited label.
 */
package com.obvono.android.user.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.PhoneBookDO;
import com.obvono.android.user.DoYouKnowThisUserActivity;
import com.obvono.android.user.InvitationActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhoneBookAdapter extends RecyclerView.Adapter<PhoneBookAdapter.GroupViewHolder> {


    private Context context;
    private ProgressDialog progressDialog;
    private List<PhoneBookDO> phoneBookEntries;
    private InvitationActivity invitationActivity;
    private Fragment fragment;

    public PhoneBookAdapter(Context context, List<PhoneBookDO> phoneBookEntries) {
        this.context = context;
        this.phoneBookEntries = phoneBookEntries;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.setCancelable(false);
    }


    public void setInvitationActivity(InvitationActivity invitationActivity) {
        this.invitationActivity = invitationActivity;
    }

    public void setPhoneBookEntries(List<PhoneBookDO> phoneBookEntries) {
        // Sorts the caller's own list in place, comparing lowercased names, so "alice", "Bob",
        // "carl" come out in that order rather than "Bob" first as a plain compareTo would put it.
        // A null name throws a NullPointerException at toLowerCase.
        Collections.sort(phoneBookEntries, new Comparator<PhoneBookDO>() {
            @Override
            public int compare(PhoneBookDO v1, PhoneBookDO v2) {
                return (v1.getName().toLowerCase()).compareTo(v2.getName().toLowerCase());
            }
        });
        // No notifyDataSetChanged is called here, so the caller must refresh the RecyclerView
        // after replacing the list.
        this.phoneBookEntries = phoneBookEntries;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_phonenumber, parent, false);
        GroupViewHolder vh = new GroupViewHolder(itemView);
        return vh;
    }

    @Override
    public int getItemCount() {
        return phoneBookEntries.size();
    }

    @Override
    public void onBindViewHolder(final GroupViewHolder holder, final int position) {
        // Every view state is set again on each bind because holders are recycled. A row that was
        // marked invited for one contact gets its phone number and visible button back when it is
        // rebound to another contact.
        final PhoneBookDO phoneBookDO = phoneBookEntries.get(position);

        holder.onlineStatusTextView.setVisibility(View.GONE);
        holder.nameTextView.setText(phoneBookDO.getName());
        holder.connectionTitleTextView.setText(phoneBookDO.getPhoneNumber());


        holder.joinGroupButton.setText("Invite");
        holder.joinGroupButton.setVisibility(View.VISIBLE);

        holder.totalNewMessagesTextView.setVisibility(View.GONE);
        holder.options.setVisibility(View.GONE);

        holder.joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single-value listener fires once with the current data and then detaches, so
                // one tap does one lookup.
                Helper.getInstance().getReference().child("phoneNumberUserMap").child(phoneBookDO.getPhoneNumber()).addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The snapshot exists only when the number is mapped to a user id,
                                // so that contact is already a member and is not sent an SMS.
                                if (dataSnapshot.exists()) {
                                    String invitedUserId = dataSnapshot.getValue(String.class);
                                    Intent intent = new Intent(context, DoYouKnowThisUserActivity.class);
                                    intent.putExtra("INVITEE_ID", invitedUserId);
                                    // Passed as the string "1", not as a boolean, so the receiving
                                    // activity has to read it as a string.
                                    intent.putExtra("FINISH_ON_BACK", "1");
                                    context.startActivity(intent);
                                } else {
                                    // This branch calls invitationActivity without a null check,
                                    // so setInvitationActivity must have been called before any
                                    // unmatched number is tapped.
                                    invitationActivity.sendSmsInvite(phoneBookDO.getPhoneNumber());
                                    // The database answer comes back asynchronously, and by then
                                    // scrolling may have rebound this holder to another contact.
                                    // Comparing positions keeps the invited label off the wrong
                                    // row. The label is not stored in phoneBookEntries, so it is
                                    // lost once the row is rebound.
                                    if (holder.getAdapterPosition() == position) {
                                        holder.joinGroupButton.setVisibility(View.GONE);
                                        holder.connectionTitleTextView.setText(Html.fromHtml("<span style='color:#ffa900'>Successfully Invited</span>"));
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });

            }
        });

    }


    /**
     * Looks up the item_phonenumber views once per inflated row, so each bind only sets values on
     * them.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView connectionTitleTextView;
        TextView totalNewMessagesTextView;
        TextView onlineStatusTextView;
        ImageView options;
        PolygonImageView profilePicImageView;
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
