/*
 * Binds a group's member records into list rows showing name, an admin tag, a title line, the
 * distance from the logged-in user, and accept or reject buttons for admins on pending join
 * requests. Two lists back the adapter: the full members list and mFilteredData, which the search
 * Filter replaces, and every bind and count reads the filtered one. Admin status comes from an
 * admins map shared with the caller, which this adapter also edits when an admin is set or unset.
 * Member actions write flags under groups/{groupId}/users/{userId} and related Firebase nodes, so
 * each action records a request in the database instead of changing any list shown here. Both
 * dialogs cast the context to GroupDetailTabsActivity.
 */
package com.obvono.android.user.group.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements Filterable so a search box can narrow the rows; RecyclerView only ever sees
 * mFilteredData, never members directly.
 */
public class GroupMemberAdapter  extends RecyclerView.Adapter<GroupMemberAdapter.GroupMemberViewHolder> implements Filterable {

    /**
     * The complete member list as last supplied; every filter pass starts from it.
     */
    private List<TrimmedUserForGroupDO> members = new ArrayList<>();
    /**
     * The rows currently shown. It starts as the same list object as members and is replaced by a
     * new list when a non-empty query is filtered.
     */
    private List<TrimmedUserForGroupDO> mFilteredData = new ArrayList<>();
    private Context context;
    /**
     * Group admins keyed by user id; a key with a non-null value marks an admin. The caller shares
     * this map, and the set/unset admin action adds and removes entries in it.
     */
    private Map<String, String> admins;
    private GroupDO groupDO;
    /**
     * Whichever admin dialog is open. Click handlers dismiss through this field, so it must point
     * at the new dialog before that dialog's buttons can be used.
     */
    private AlertDialog dialog;
    /**
     * Supplies the viewer's coordinates for the distance label; while it is unset, binding hides
     * the distance row through the catch block.
     */
    private UserDO loggedInUserDO;
    private String apartmentMode;

    /**
     * Both list fields get the same reference, so the adapter starts unfiltered and, once
     * notified, shows later changes the caller makes to that list object.
     */
    public GroupMemberAdapter(List<TrimmedUserForGroupDO> members, Context context, Map<String, String> admins, GroupDO groupDO) {
        this.members = members;
        this.mFilteredData = members;
        this.context = context;
        this.admins = admins;
        this.groupDO = groupDO;
    }

    /**
     * Set this before rows are bound, or every row's distance is hidden.
     */
    public void setLoggedInUserDO(UserDO loggedInUserDO) {
        this.loggedInUserDO = loggedInUserDO;
    }

    public void setApartmentMode(String apartmentMode){
        this.apartmentMode = apartmentMode;
    }
    /**
     * Replaces the data and drops any active filter by pointing both fields at the new list; the
     * caller has to notify the adapter afterwards for the new rows to appear.
     */
    public void setMembers(List<TrimmedUserForGroupDO> members) {
        this.members = members;
        this.mFilteredData = members;
    }

    @Override
    public GroupMemberAdapter.GroupMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false lets the row use the parent's layout
        // params while RecyclerView does the attaching.
        View itemView = LayoutInflater.from(context).inflate(R.layout.cell_group_member, parent, false);
        return new GroupMemberAdapter.GroupMemberViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final GroupMemberAdapter.GroupMemberViewHolder holder, int position) {
        // The position indexes the filtered list, which matches getItemCount.
        final TrimmedUserForGroupDO trimmedUserForGroupDO = mFilteredData.get(position);

        // A row whose name is null or blank is collapsed in the else branch at the end, but it
        // still takes up a position.
        if (trimmedUserForGroupDO.getName() != null && !trimmedUserForGroupDO.getName().trim().equalsIgnoreCase("")) {

            holder.item_layout.setVisibility(View.VISIBLE);
            holder.view2.setVisibility(View.VISIBLE);
            holder.groupMemberName.setText(trimmedUserForGroupDO.getName());
            Log.d("SNAPSHOT",trimmedUserForGroupDO.getName()+", "+trimmedUserForGroupDO.getType()+", "+trimmedUserForGroupDO.getConnectionTitle());
            holder.groupMemberType.setText(trimmedUserForGroupDO.getType());
            // The type line shows only when the type has text; setText above has already run, so a
            // null type simply leaves the view gone.
            if (trimmedUserForGroupDO.getType() != null && !"".equalsIgnoreCase(trimmedUserForGroupDO.getType())) {
                holder.groupMemberType.setVisibility(View.VISIBLE);
            } else {
                holder.groupMemberType.setVisibility(View.GONE);
            }

            // The name is HTML-escaped before the coloured tag is added, so a name such as "Tom &
            // Jo" shows its characters as typed instead of being read as markup.
            if (admins.get(trimmedUserForGroupDO.getUserId()) != null) {
                holder.admin_layout.setVisibility(View.GONE);
                holder.groupMemberName.setText(Html.fromHtml(TextUtils.htmlEncode(trimmedUserForGroupDO.getName()) + " (<span style='color:#ffa900'>Admin</span>)"));
            } else {
                holder.admin_layout.setVisibility(View.GONE);
            }

            System.out.println("--- <<< "+trimmedUserForGroupDO.getConnectionTitle()+" // "+trimmedUserForGroupDO.getGroupIdentity());
            // The connection title is the default, and a non-empty group identity overwrites it.
            holder.groupMemeberTitle.setText(trimmedUserForGroupDO.getConnectionTitle());
            if(trimmedUserForGroupDO.getGroupIdentity() != null && !"".equalsIgnoreCase(trimmedUserForGroupDO.getGroupIdentity())){
                holder.groupMemeberTitle.setText(trimmedUserForGroupDO.getGroupIdentity());
            }
            // The title line stays visible when either source has text.
            if ((trimmedUserForGroupDO.getConnectionTitle() != null && !"".equalsIgnoreCase(trimmedUserForGroupDO.getConnectionTitle()))
                    || (trimmedUserForGroupDO.getGroupIdentity() != null && !"".equalsIgnoreCase(trimmedUserForGroupDO.getGroupIdentity()))) {
                holder.groupMemeberTitle.setVisibility(View.VISIBLE);
            } else {
                holder.groupMemeberTitle.setVisibility(View.GONE);

            }


            try {
                System.out.println("--- :: 1 : "+trimmedUserForGroupDO.getLatitude()+","+trimmedUserForGroupDO.getLongitude());
                System.out.println("--- :: 2 : "+loggedInUserDO.getLatitude()+","+loggedInUserDO.getLongitude());
                // Any failure here lands in the catch and hides the distance row instead of
                // showing a figure. That covers null coordinates, which make Double.parseDouble
                // throw, non-numeric text, and loggedInUserDO not yet set.
                double userDistance = Helper.distance(Double.parseDouble(trimmedUserForGroupDO.getLatitude()), Double.parseDouble(trimmedUserForGroupDO.getLongitude()), Double.parseDouble(loggedInUserDO.getLatitude()), Double.parseDouble(loggedInUserDO.getLongitude()), 'K');
                // Scales the result by 1.1 and rounds to a whole number: 4.6 becomes 5.06, then 5.
                // Math.round returns a long, which is widened back to double, so the label reads
                // "5.0 km".
                userDistance = Math.round((userDistance * 110)/100);

                System.out.println("--- :: 3 : "+userDistance);

                // Any result below about 0.45 before scaling rounds to 0 and is shown as "Nearby".
                if (userDistance == 0)
                    holder.userDistance.setText("Nearby");
                else
                    holder.userDistance.setText(userDistance + " km");
                holder.distance_from_my_location.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                holder.distance_from_my_location.setVisibility(View.INVISIBLE);
            }

            String acceptedOn = trimmedUserForGroupDO.getAcceptedOn();
            // updates_layout is reset to hidden first so a recycled view does not keep it from an
            // earlier row; only the admin branch below shows it again.
            holder.updates_layout.setVisibility(View.GONE);
            // A non-empty acceptedOn means the request is already settled, so no action buttons
            // are shown.
            if(acceptedOn != null && !"".equals(acceptedOn)){
                holder.acceptBtn.setVisibility(View.GONE);
                holder.rejectBtn.setVisibility(View.GONE);

            }else if(FirebaseAuth.getInstance().getCurrentUser() != null && admins.get(FirebaseAuth.getInstance().getCurrentUser().getUid()) != null){
                holder.acceptBtn.setVisibility(View.VISIBLE);
                holder.rejectBtn.setVisibility(View.VISIBLE);
                holder.updates_layout.setVisibility(View.VISIBLE);
                holder.distance_from_my_location.setVisibility(View.GONE);

            }else if(FirebaseAuth.getInstance().getCurrentUser() != null && trimmedUserForGroupDO.getUserId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                holder.acceptBtn.setVisibility(View.GONE);
                holder.rejectBtn.setVisibility(View.GONE);

            }
            // Approval fans out several separate writes: flags, a timestamp and the approver's id
            // under the member's entry, the groupUsers index, and a ConnectionDO under
            // groupConnections keyed by the member and the group.
            holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("===>> groups/"+groupDO.getGroupId()+"/users/"+trimmedUserForGroupDO.getUserId()+" :: "+ FirebaseAuth.getInstance().getCurrentUser().getUid());
                    Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("users").child(trimmedUserForGroupDO.getUserId()).child("acceptedFlag").setValue("1");
                    Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("users").child(trimmedUserForGroupDO.getUserId()).child("acceptedOn").setValue(Helper.getCurrentDatetime());
                    Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("users").child(trimmedUserForGroupDO.getUserId()).child("acceptedByUserId").setValue( FirebaseAuth.getInstance().getCurrentUser().getUid());
                    Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("users").child(trimmedUserForGroupDO.getUserId()).child("processGroupJoin").setValue("1"); //This is to process the join process
                    Helper.getInstance().getReference().child("groupUsers").child(groupDO.getGroupId()).child(trimmedUserForGroupDO.getUserId()).setValue("1");
                    // The connection record copies the group's name, picture, type and hive id,
                    // starts both counters at "0", and carries the member's kids value.
                    ConnectionDO connectionDO = new ConnectionDO();
                    connectionDO.setName(groupDO.getName());
                    connectionDO.setProfilePic(groupDO.getProfilePic());
                    connectionDO.setTotalNewMessages("0");
                    connectionDO.setTotalUpdates("0");
                    connectionDO.setGroupId(groupDO.getGroupId());
                    connectionDO.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    connectionDO.setType("group");
                    connectionDO.setCategory(groupDO.getType());
                    connectionDO.setKids(trimmedUserForGroupDO.getKids());
                    connectionDO.setHiveId(groupDO.getHiveId());
                    Helper.getInstance().getReference().child("groupConnections").child(trimmedUserForGroupDO.getUserId()).child(groupDO.getGroupId()).setValue(connectionDO);
                }
            });
            // Rejection first asks for confirmation; only the positive button writes, and the null
            // negative listener just closes the dialog.
            holder.rejectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setTitle("Reject Request?")
                            .setMessage("Do you really want to reject this request?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("users").child(trimmedUserForGroupDO.getUserId()).child("rejectedFlag").setValue("1");
                                    Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("users").child(trimmedUserForGroupDO.getUserId()).child("processGroupJoin").setValue("1"); //This is to process the join failure process
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
            });

            // An admin tapping another member gets the admin action dialog. Every other tap, from
            // a non-admin or an admin on their own row, opens the mini profile when the host is a
            // GroupDetailTabsActivity. The uid comparison ignores case.
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (admins.get(FirebaseAuth.getInstance().getCurrentUser().getUid()) != null) {
                        if(FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(trimmedUserForGroupDO.getUserId())){
                            if (context instanceof GroupDetailTabsActivity) {
                                    ((GroupDetailTabsActivity) context).displayUserMiniProfile(trimmedUserForGroupDO.getUserId());
                            }
                        }else {
                            groupAdminActionDialog(trimmedUserForGroupDO.getUserId(), holder.admin_layout);
                        }
                    } else {
                        if (context instanceof GroupDetailTabsActivity) {
                            ((GroupDetailTabsActivity) context).displayUserMiniProfile(trimmedUserForGroupDO.getUserId());
                        }
                    }


                }
            });
            // Glide shows a half-size thumbnail first and caches both the original and the
            // transformed image on disk.
            GlideApp.with(context)
                    .load(trimmedUserForGroupDO.getProfilePic())
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.groupMemberProfilePic);
        } else {
            // The hidden row keeps its slot, and its divider is hidden too so no empty separator
            // shows.
            holder.item_layout.setVisibility(View.GONE);
            holder.view2.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the member's admin node once and builds the dialog only inside the callback, so the
     * button label follows the stored state rather than the local admins map. The context must be
     * a GroupDetailTabsActivity, because it is cast for the inflater and for the profile call.
     */
    private void groupAdminActionDialog(String selectedUserId, LinearLayout adminLayout) {
        Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("admins").child(selectedUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean admin = false;
                // Admin status depends only on whether the node exists, not on its value.
                if (dataSnapshot.exists()) {
                    admin = true;
                }
                // The copy is needed because the click listeners below capture it, and admin
                // cannot be captured after being reassigned above.
                final boolean adminFinal = admin;

                // Brings the tapped row's admin marker in line with what the database holds.
                if (adminFinal) {
                    adminLayout.setVisibility(View.VISIBLE);
                } else {
                    adminLayout.setVisibility(View.GONE);
                }

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                View mView = ((GroupDetailTabsActivity) context).getLayoutInflater().inflate(R.layout.dialog_group_admin, null);
                Button removeBtn = (Button) mView.findViewById(R.id.remove_btn);
                Button makeAdminBtn = (Button) mView.findViewById(R.id.make_admin_btn);
                Button viewProfileBtn = (Button) mView.findViewById(R.id.view_profile_btn);

                // The label names the action the button will take, which is the opposite of the
                // current state.
                if (admin) {
                    makeAdminBtn.setText("Unset Admin");
                } else {
                    makeAdminBtn.setText("Set Admin");
                }

                // Removal closes this menu and opens a second confirmation. The dialog field is
                // reassigned, so cancel and proceed dismiss the confirmation, not the menu that is
                // already closed.
                removeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                        View mView = ((GroupDetailTabsActivity) context).getLayoutInflater().inflate(R.layout.dialog_delete_confirmation, null);
                        ((TextView) mView.findViewById(R.id.deleteDesc)).setText("Do you really want to remove this member? There is no undo!");
                        Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
                        Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        proceedBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Toast.makeText(context, "Success! We will remove the member from this group in few minutes.", Toast.LENGTH_SHORT).show();
                                // Removal is only requested, by a flag under the member's entry;
                                // the list is not changed here, which fits the toast's promise of
                                // removal in a few minutes.
                                Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("users").child(selectedUserId).child("deleteConnection").setValue("1");

                            }
                        });
                        mBuilder.setView(mView);
                        dialog = mBuilder.create();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();


                    }
                });
                // The toggle updates the local admins map and the database node together, so later
                // binds render the (Admin) tag without another read. The adapter is not notified
                // here, so the name label changes only on the next rebind.
                makeAdminBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (adminFinal) {
                            adminLayout.setVisibility(View.GONE);
                            admins.remove(selectedUserId);
                            Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("admins").child(selectedUserId).removeValue();
                        } else {
                            adminLayout.setVisibility(View.VISIBLE);
                            admins.put(selectedUserId, "1");
                            Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("admins").child(selectedUserId).setValue("1");
                        }
                    }
                });
                // Hands the member id to the host activity's mini profile after closing the menu.
                viewProfileBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        ((GroupDetailTabsActivity) context).displayUserMiniProfile(selectedUserId);
                    }
                });
                mBuilder.setView(mView);
                // The dialog field is set before show so that every button in this menu dismisses
                // this menu.
                dialog = mBuilder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }

            // A failed read is ignored: no dialog appears and the row is unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Each call builds a new Filter. As with android.widget.Filter, performFiltering runs on a
     * worker thread and publishResults runs on the main thread.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<TrimmedUserForGroupDO> resultList;

                // An empty query returns the members list itself, so clearing the search restores
                // the full list reference.
                if (charString.isEmpty()) {
                    resultList = members;
                } else {
                    // The query is lowercased once, and each field is lowercased in turn, making
                    // the match a case-insensitive substring test.
                    charString = charString.toLowerCase();
                    List<TrimmedUserForGroupDO> filteredList = new ArrayList<>();
                    int counter = 0;
                    for (TrimmedUserForGroupDO connection: members) {
                        counter++;
                        Log.e("search_text_data", String.valueOf(connection.getName()));
                        System.out.println("-- >> -- >> -- "+connection.getName()+" // "+connection.getConnectionTitle());
                        // The title falls back from getTitle to getConnectionTitle and then to
                        // empty text, so a member with neither can still match by name or group
                        // identity.
                        String title = connection.getTitle();
                        if(title == null)title = connection.getConnectionTitle();
                        if(title == null)title = "";
                        // For example, the query "Ann" becomes "ann" and matches the name
                        // "Joanne", a title "Annual rep", or a group identity that contains "ann".
                        // A member is added only once even when several fields match.
                        if ((connection.getName() != null && connection.getName().toLowerCase().contains(charString)) || title.toLowerCase().contains(charString) || (connection.getGroupIdentity() != null && connection.getGroupIdentity().toLowerCase().contains(charString))) {
                           Log.e("search_text_found", String.valueOf(connection.getName()));
                            filteredList.add(connection);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the result and redraws every row. The cast holds because
                // performFiltering always stores a List of these records.
                mFilteredData = (List<TrimmedUserForGroupDO>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // The count includes rows hidden for having a blank name.
        return mFilteredData.size();
    }

    /**
     * Holds the view lookups, done once per inflated row, so binding does not search the layout
     * again.
     */
    public class GroupMemberViewHolder extends RecyclerView.ViewHolder {
        private PolygonImageView groupMemberProfilePic;
        private TextView groupMemberName;
        private TextView groupMemeberTitle;
        private TextView groupMemberType;
        private TextView userDistance;
        private LinearLayout infoLayout;
        private LinearLayout actionLayout;
        private Button acceptBtn, rejectBtn;
        private LinearLayout updates_layout, admin_layout, distance_from_my_location;
        private ImageView view2;
        private RelativeLayout item_layout;

        public GroupMemberViewHolder(View v) {
            super(v);
            this.groupMemberProfilePic = (PolygonImageView) v.findViewById(R.id.profilePic);
            this.groupMemberName = (TextView) v.findViewById(R.id.title);
            this.groupMemeberTitle = (TextView) v.findViewById(R.id.groupMemberTitle);
            this.groupMemberType = (TextView) v.findViewById(R.id.groupMemberType);
            this.userDistance = (TextView) v.findViewById(R.id.user_distance);
            this.infoLayout = (LinearLayout) v.findViewById(R.id.info_layout);
            this.actionLayout = (LinearLayout) v.findViewById(R.id.action_layout);
            this.acceptBtn = (Button) v.findViewById(R.id.acceptBtn);
            this.rejectBtn = (Button) v.findViewById(R.id.rejectBtn);
            this.updates_layout = (LinearLayout) v.findViewById(R.id.updates_layout);
            this.item_layout = (RelativeLayout) v.findViewById(R.id.item_layout);
            this.admin_layout = (LinearLayout) v.findViewById(R.id.admin_layout);
            this.distance_from_my_location = (LinearLayout) v.findViewById(R.id.distance_from_my_location);
            this.view2 = (ImageView) v.findViewById(R.id.view2);
        }
    }

    /**
     * Opens group detail with the id passed as the GROUP_ID extra; FLAG_ACTIVITY_NEW_TASK allows
     * the start from a context that is not an Activity.
     */
    private void goToGroupDetail(String groupId) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("GROUP_ID", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the home navigation screen in a new task, with the flag set for the same reason.
     */
    private void goToHome() {
        Intent intent = new Intent(context, UserHomeNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
