/*
 * Lists group invitations and recommendations and lets the signed-in user act on them.
 * onBindViewHolder picks the row text and the button handler by whether the item carries a hive
 * invitation and whether a join is already pending. A plain recommendation opens
 * GroupDetailActivity, while a hive invitation goes through acceptInvitationFromHive. That method
 * loads the user's kid connections into the shared myKids field, builds Father, Mother or Parent
 * labels for the invited kids, and passes one label and its kid ids to joinGroupWithKidIdentity,
 * which writes the user's entry under the group's newUsers node and shows a progress dialog for a
 * fixed time. myKids must be filled before joinGroupWithKidIdentity runs.
 */
package com.obvono.android.user.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.GroupInvitationDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupInvitationAdapter extends RecyclerView.Adapter<GroupInvitationAdapter.GroupViewHolder>{
    private boolean showSimpleListWithOutMessageCounter;
    private Context context;
    private Fragment fragment;
    private List<GroupInvitationDO> connections;
    private boolean doNotAttachOnClick;
    /**
     * The adapter has one dialog, built as non-cancelable in the constructor, so the back key
     * cannot dismiss it while a join is shown as running.
     */
    private ProgressDialog progressDialog;
    /**
     * Rebuilt by acceptInvitationFromHive on each accept and read by joinGroupWithKidIdentity to
     * look up kid details; null until the first accept.
     */
    private ArrayList<ConnectionDO> myKids;

    public GroupInvitationAdapter(Context context, List<GroupInvitationDO> connections) {
        this.connections = connections;
        this.context = context;
        fragment = fragment;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.setCancelable(false);
        this.showSimpleListWithOutMessageCounter = false;
        this.doNotAttachOnClick = false;
    }

    /**
     * Swaps the list reference only; the caller must notify the adapter before the change shows.
     */
    public void setConnections(List<GroupInvitationDO> connections) {
        this.connections = connections;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_group_invitation, parent, false);
        GroupViewHolder holder = new GroupViewHolder(itemLayoutView);
        return holder;
    }

    public void setDoNotAttachOnClick(boolean doNotAttachOnClick) {
        this.doNotAttachOnClick = doNotAttachOnClick;
    }

    public void setShowSimpleListWithOutMessageCounter(boolean showSimpleListWithOutMessageCounter) {
        this.showSimpleListWithOutMessageCounter = showSimpleListWithOutMessageCounter;
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        final GroupInvitationDO connectionDO = this.connections.get(position);

        holder.nameTextView.setText(connectionDO.getGroupName());

        // With no hive invitation, another user recommended the group, so the subtitle names that
        // user and their title. Otherwise the subtitle names the join-as title, or uses a generic
        // chat label when that title is null.
        if(connectionDO.getHiveInvitation()==null)
        {
            holder.connectionTitleTextView.setText(connectionDO.getFromUserName() + " ("+connectionDO.getFromUserTitle()+") recommended this group for you.");
            holder.joinGroupButton.setText("Join");
        }else{
            if(connectionDO.getJoinAsTitle()!= null)
            {
                holder.connectionTitleTextView.setText("Group invitation for " +connectionDO.getJoinAsTitle());
            }
            else
                {
                    holder.connectionTitleTextView.setText("Chat with Hive Admin");
                }

            holder.joinGroupButton.setText("Accept");
        }

        // A non-null joinedOn marks a pending join: it replaces the subtitle set above and hides
        // the button. The else branch shows the button again because a recycled holder may have
        // hidden it.
        if(connectionDO.getJoinedOn() != null){
            holder.joinGroupButton.setText("Pending Approval");
            holder.connectionTitleTextView.setText("Pending Approval");
            holder.joinGroupButton.setVisibility(View.GONE);
        }else {
            holder.joinGroupButton.setText("Join");
            holder.joinGroupButton.setVisibility(View.VISIBLE);
        }

        // The message counter and options icon of the shared row layout are hidden for every
        // invitation row.
        holder.totalNewMessagesTextView.setVisibility(View.GONE);
        holder.options.setVisibility(View.GONE);

        //load avatar
        GlideApp.with(this.context)
                .load(connectionDO.getGroupProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.profilePicImageView);

        // The handler uses the same hive-invitation test as the text above and is replaced on
        // every bind, so a recycled holder gets the handler for its current item.
        if(connectionDO.getHiveInvitation()==null) {
            holder.joinGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // joinedOn is read again at click time from the captured item, so a pending
                    // request shows a toast and does not open the group.
                    if (connectionDO.getJoinedOn() == null) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("GROUP_ID", connectionDO.getGroupId());
                    context.startActivity(intent);
                    }
                    else
                        {
                            Toast.makeText(context, "Waiting for the admin to approve your join request!",
                                    Toast.LENGTH_SHORT).show();
                        }
                }
            });
        }else {
            holder.joinGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The invited kid ids are passed as one comma-separated string and split
                    // inside acceptInvitationFromHive.
                    acceptInvitationFromHive(connectionDO.getGroupId(), connectionDO.getJoinAsKidId());
                }
            });
        }
    }

    /**
     * Turns a comma-separated list of invited kid ids into a single join identity. It reads the
     * user's connections once, keeps those of type kid in myKids, and matches the ids
     * case-insensitively against each kid's uid. Each invited kid, in myKids order, gets one label
     * whose wording depends on the stored gender, and the map links that label to the kid's uid.
     * The last label in the list is the one used, so the combined label wins whenever it is added.
     */
    public void acceptInvitationFromHive(final String groupId, String joinAsKidId)
    {
        // A null id list is treated as an empty one so the split below does not fail.
        if(joinAsKidId == null)
        {
            joinAsKidId = "";
        }

        // For example "k1,k2" gives two ids; ids are not trimmed before matching.
        final String[] joinedKidIds = joinAsKidId.split(",");

        //get all kids.
        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // myKids is rebuilt on every read. When the connections node is missing it stays
                // empty and the join goes ahead with no kid identity.
                myKids = new ArrayList<ConnectionDO>();
                int totalKids = 0;
                if(dataSnapshot.exists()){

                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                        // Only connections whose type is "kid", in any letter case, are kept;
                        // other connection types are ignored.
                        if("kid".equalsIgnoreCase(connectionDO.getType())){
                            totalKids+=1;
                            myKids.add(connectionDO);
                        }
                    }
                }

                    SharedPreferences pref = context.getSharedPreferences("lilhive_pref", Context.MODE_PRIVATE);
                    // Gender comes from shared preferences. Only exact lowercase "male" or
                    // "female" changes the wording; a missing or different value gives "Parent".
                    String gender = pref.getString("LOGGED_IN_USER_GENDER", "");
                    final Map<String, String> joinAsDataMap = new HashMap<String, String>();
                    List<String> joinAsDataList = new ArrayList<String>();

                    // The map is keyed by label, so two invited kids with the same first name
                    // share one key, and it holds the uid of the later one.
                    for (int i = 0; i < myKids.size(); i++) {
                        boolean flagFound = false;
                        for (int k = 0; k < joinedKidIds.length; k++) {
                            if (joinedKidIds[k].equalsIgnoreCase(myKids.get(i).getUid())) {
                                flagFound = true;
                                break;
                            }
                        }

                        if (flagFound) {
                            if ("male".equals(gender)) {
                                joinAsDataList.add(myKids.get(i).getFirstName() + "'s Father");
                                joinAsDataMap.put(myKids.get(i).getFirstName() + "'s Father", myKids.get(i).getUid());
                            } else if ("female".equals(gender)) {
                                joinAsDataList.add(myKids.get(i).getFirstName() + "'s Mother");
                                joinAsDataMap.put(myKids.get(i).getFirstName() + "'s Mother", myKids.get(i).getUid());
                            } else {
                                joinAsDataList.add(myKids.get(i).getFirstName() + "'s Parent");
                                joinAsDataMap.put(myKids.get(i).getFirstName() + "'s Parent", myKids.get(i).getUid());
                            }
                        }
                    }
                    // The combined label is added when the user has more than one kid in total
                    // and at least one was invited, whether or not all of them were. For example, invited Ann, Ben and
                    // Cy, with Cy last in myKids, give "Ann, Ben & Cy's Mother" with ids "a,b,c".
                    // " & " is used only when the invited kid is last in myKids; otherwise every
                    // separator is a comma.
                    if (myKids.size() > 1) {
                        // Both start empty until an invited kid is seen, so the first match starts
                        // the title with no separator.
                        String allKidTitle = "";
                        String kidIds = "";
                        for (int i = 0; i < myKids.size(); i++) {
                            boolean flagFound = false;
                            for (int k = 0; k < joinedKidIds.length; k++) {
                                if (joinedKidIds[k].equalsIgnoreCase(myKids.get(i).getUid())) {
                                    flagFound = true;
                                    break;
                                }
                            }
                            if (flagFound) {
                                if (allKidTitle.equals("")) {
                                    allKidTitle = myKids.get(i).getFirstName();
                                    kidIds = myKids.get(i).getUid();
                                } else {
                                    if (i == myKids.size() - 1) {
                                        allKidTitle = allKidTitle + " & " + myKids.get(i).getFirstName();
                                    } else {
                                        allKidTitle = allKidTitle + ", " + myKids.get(i).getFirstName();
                                    }

                                    kidIds = kidIds + "," + myKids.get(i).getUid();
                                }
                            }
                        }

                        if ("male".equals(gender)) {
                            allKidTitle += "'s Father";
                        } else if ("female".equals(gender)) {
                            allKidTitle += "'s Mother";
                        } else {
                            allKidTitle += "'s Parent";
                        }
                        // kidIds is still empty when no kid matched, and the title that would hold
                        // only the suffix is then dropped.
                        if (!kidIds.equals("")) {
                            joinAsDataList.add(allKidTitle);
                            joinAsDataMap.put(allKidTitle, kidIds);
                        }
                    }

                    // For example, with kids Ann (a) and Ben (b) both invited and gender female,
                    // the list is "Ann's Mother", "Ben's Mother", "Ann & Ben's Mother", so the
                    // last entry sends ids "a,b". With no label at all, the user joins with empty
                    // ids and title.
                    String[] joinAsDataArr = joinAsDataList.toArray(new String[joinAsDataList.size()]);
                    if (joinAsDataArr.length == 0) {
                        joinGroupWithKidIdentity("", "", groupId);
                    } else {
                        joinGroupWithKidIdentity(joinAsDataMap.get(joinAsDataArr[joinAsDataArr.length - 1]), joinAsDataArr[joinAsDataArr.length - 1], groupId);
                    }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value
                Toast.makeText(context, "Could not accept the invitation. Please try again.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the user's join request and writes it under the group's newUsers node, keyed by the
     * user's uid. Name, avatar and location come from shared preferences and are empty strings
     * when missing. Each comma-separated id in joinedAsKids is looked up in myKids and copied into
     * a UserDO keyed by uid, and ids that match no kid are skipped. For example, ids "a,c" with
     * kids a, b and c store entries for a and c only. myKids must already be filled by
     * acceptInvitationFromHive.
     */
    public void joinGroupWithKidIdentity(String joinedAsKids, String joinedAsTitle, String groupId) {
        //get logged in user name
        SharedPreferences pref = this.context.getSharedPreferences("lilhive_pref", Context.MODE_PRIVATE);
        String loggedInUserName = pref.getString("LOGGED_IN_USER_NAME", "");
        String loggedInUserProfilePic = pref.getString("LOGGED_IN_USER_AVATAR", "");
        String longitude = pref.getString("USER_LONGITUDE", "");
        String latitude = pref.getString("USER_LATITUDE", "");

        TrimmedUserForGroupDO trimmedUserForGroupDO = new TrimmedUserForGroupDO();
        trimmedUserForGroupDO.setName(loggedInUserName);
        trimmedUserForGroupDO.setJoinedOn(Helper.getCurrentDatetime());
        trimmedUserForGroupDO.setProfilePic(loggedInUserProfilePic);
        trimmedUserForGroupDO.setConnectionTitle(joinedAsTitle);
        trimmedUserForGroupDO.setJoinedAsKids(joinedAsKids);
        HashMap<String, UserDO> kids = new HashMap<String, UserDO>();
        String[] joinedAsKidsArr = joinedAsKids.split(",");
        for(int i = 0; i < joinedAsKidsArr.length; i++)
        {
            for(int j = 0; j < myKids.size(); j++)
            {
                // This match is exact and case-sensitive, unlike the case-insensitive match in
                // acceptInvitationFromHive; the break keeps the first kid with that uid.
                if(myKids.get(j).getUid().equals(joinedAsKidsArr[i]))
                {
                    UserDO userDO = new UserDO();
                    userDO.setDateOfBirth(myKids.get(j).getBirthday());
                    userDO.setName(myKids.get(j).getName());
                    userDO.setProfilePic(myKids.get(j).getProfilePic());
                    userDO.setTitle(myKids.get(j).getConnectionTitle());
                    userDO.setUserId(myKids.get(j).getUid());
                    // Every kid entry gets the logged-in user's stored location, not a location of
                    // its own.
                    userDO.setLongitude(longitude);
                    userDO.setLatitude(latitude);
                    kids.put(myKids.get(j).getUid(), userDO);
                    break;
                }
            }
        }

        trimmedUserForGroupDO.setKids(kids);
        // setValue replaces the whole child at this uid, so a new request overwrites any earlier
        // one from the same user for this group.
        Helper.getInstance().getReference().child("groups").child(groupId).child("newUsers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(trimmedUserForGroupDO, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    Toast.makeText(context, "Success. Go to chats tab to chat with hive admin.",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Could not join the group. Please try again.",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // The dialog runs on a fixed 5000 ms timer and is not tied to the outcome of the
        // setValue call above; the toast reports that outcome.
        showProgressDialog();
        // new Handler() binds to the Looper of the calling thread. The click and the Firebase
        // callback that lead here run on the main thread, so the dismiss is posted there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        }, 5000);
    }

    protected void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * dismiss() keeps the dialog instance so the next join can show it again.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public int getItemCount() {
        return this.connections.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row so later binds avoid repeated
     * findViewById calls.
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
