/*
 * Shows a group's member list and lets the signed-in user set their identity in that group.
 * onCreateView wires the views, the identity dialog and the search box, and builds a Firebase
 * listener for groups/<groupId>. onResume attaches that listener through populateView, and onPause
 * and onDestroy detach it, so the list updates live only while the fragment is resumed. Each
 * snapshot turns the group's users map into a filtered, ordered member list and hands it to a
 * GroupMemberAdapter, which is created on the first snapshot and reused after. The search box
 * filters that adapter, so typing has no effect until a snapshot has arrived.
 */
package com.obvono.android.user.group.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.user.group.adapter.GroupHivesAdapter;
import com.obvono.android.user.group.adapter.GroupMemberAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupHivesFragment extends Fragment {

    private RecyclerView groupHiveList;
    private List<HiveDO> hives;
    /**
     * Replaced by a new list on every snapshot with a named group; the adapter receives each new
     * list through setMembers.
     */
    private List<TrimmedUserForGroupDO> members = new ArrayList<>();
    private GroupHivesAdapter groupHivesAdapter;
    /**
     * Created lazily on the first non-empty snapshot, with that snapshot's admins map and GroupDO;
     * later snapshots keep this instance and only swap its members.
     */
    private GroupMemberAdapter memberAdapter;
    /**
     * Read from the arguments in onCreateView; the Firebase paths in populateView, onPause and
     * onDestroy all build on it.
     */
    private String groupId;
    private String apartmentMode;
    private UserDO loggedInUserDO;
    private GroupDO groupDO;
    /**
     * Built in onCreateView only when arguments are present; the same instance is added and
     * removed, so Firebase can match it on removal.
     */
    private ValueEventListener valueEventListener;
    /**
     * Shared by the identity dialog's two buttons, which read it at click time, after create() has
     * assigned it.
     */
    private AlertDialog dialog;

    /**
     * Passed to the adapter on every snapshot, so a value set later takes effect on the next
     * update.
     */
    public void setApartmentMode(String apartmentMode){
        this.apartmentMode = apartmentMode;
    }


    private static final String ARG_GROUP_ID = "GROUP_ID";

    /**
     * The group id travels in the arguments Bundle, which the system keeps when it recreates the
     * fragment; the setter-held fields are plain fields and are not kept that way.
     */
    public static GroupHivesFragment newInstance(String groupId){
        GroupHivesFragment fragment = new GroupHivesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_ID,groupId);
        fragment.setArguments(args);
        return fragment;
    }

    public GroupHivesFragment(){

    }

    /**
     * The Members page of the GroupDetailActivity preview; setShowOnlyMembers(true) follows.
     */
    public static GroupHivesFragment newInstanceShowOnlyMembers(String groupId){
        return newInstance(groupId);
    }

    private boolean showOnlyMembers = false;

    /**
     * When true only the member list shows: the "update your group identity" row is hidden, since
     * a visitor has no identity in the group yet. Set before the view is created.
     */
    public void setShowOnlyMembers(boolean showOnlyMembers){
        this.showOnlyMembers = showOnlyMembers;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_group_kids_hives,container,false);
        hives = new ArrayList<>();
        groupHiveList = (RecyclerView) rootView.findViewById(R.id.groupMemberList);
        groupHiveList.setHasFixedSize(true);
        groupHiveList.setLayoutManager(new LinearLayoutManager(getContext()));


        LinearLayout udpate_identity_layout = (LinearLayout)rootView.findViewById(R.id.udpate_identity_layout);
        // Only hides the row; the click listener below is still attached to it.
        if (showOnlyMembers) {
            udpate_identity_layout.setVisibility(View.GONE);
        }

        udpate_identity_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the chat-topic dialog layout, relabelling its title and confirm button
                // for the identity edit.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                View mView = getLayoutInflater().inflate(R.layout.dialog_create_chat_topic_in_group, null);

                TextView addKidToHiveTextView = (TextView) mView.findViewById(R.id.addKidToHiveTextView);
                addKidToHiveTextView.setText("Update your group identity");

                final EditText topicName = (EditText) mView.findViewById(R.id.topicName);
                final Button createTopicButton = (Button) mView.findViewById(R.id.create_topic_button);

                createTopicButton.setText("Update");

                Button cancelButton = (Button) mView.findViewById(R.id.cancel_button);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                createTopicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimmed first, so input of only spaces counts as empty and writes
                        // nothing; the dialog closes in both cases.
                        String topicNameStr = topicName.getText().toString().trim();

                        if(topicNameStr.equalsIgnoreCase("")) {
                            // No identity entered. So do nothing
                        } else {
                            // Save the current user's identity in this group
                            Helper.getInstance().getReference().child("groups")
                                    .child(groupId).child("users")
                                    .child(FirebaseAuth.getInstance()
                                            .getCurrentUser().getUid()).child("groupIdentity").setValue(topicNameStr);

                        }

                        dialog.dismiss();
                    }
                });

                mBuilder.setView(mView);

                dialog = mBuilder.create();

                // Clears the default dialog window background, so only what the inflated layout
                // draws is visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color
                        .TRANSPARENT));

                dialog.show();

            }
        });

        // Coordinates are read once per view creation and captured by the listener below; an empty
        // string stands for no stored location.
        final SharedPreferences pref = getActivity().getSharedPreferences("lilhive_pref",
                Context.MODE_PRIVATE);

        final String longitude = pref.getString("USER_LONGITUDE", "");
        final String latitude = pref.getString("USER_LATITUDE", "");

        groupHiveList.addOnItemTouchListener(new RecyclerTouchListener(getContext(), groupHiveList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        if(getArguments() != null){

            groupId = getArguments().getString(ARG_GROUP_ID);

            valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // A missing group node yields null and leaves the current list unchanged.
                    if(dataSnapshot.getValue() == null){
                        Log.d("SNAPSHOT","no snapshot");
                    } else {
                        Log.d("SNAPSHOT", "snapshot exists");
                        groupDO = dataSnapshot.getValue(GroupDO.class);

                        if(null == memberAdapter)
                        {
                            memberAdapter = new GroupMemberAdapter(members,getActivity(),groupDO.getAdmins(),groupDO);
                        }

                        // A group with no name is only logged, and the member list is not rebuilt
                        // for that snapshot.
                        if(groupDO.getName() == null) {

                            Log.d("SNAPSHOT", "group name null"+groupDO.getHives().toString());
                        } else {
                            members = new ArrayList<>();
                            ArrayList<TrimmedUserForGroupDO> existingMembers = new ArrayList<>();
                            ArrayList<TrimmedUserForGroupDO> newUsers  = new ArrayList<>();
                            // Each users entry is keyed by user id; rejected members and kid
                            // entries are dropped before anything is written onto them.
                            for(Map.Entry<String,TrimmedUserForGroupDO> entry :  groupDO.getUsers().entrySet()){
                                TrimmedUserForGroupDO trimmedUserForGroupDO = entry.getValue();
                                if(trimmedUserForGroupDO.getRejectedFlag() != null && "1".equals(trimmedUserForGroupDO.getRejectedFlag())){
                                    continue;
                                }

                                // This check must run before the type is overwritten below, which
                                // would erase the kid marker.
                                if("kid".equals(trimmedUserForGroupDO.getType())){
                                    continue;
                                }

                                // The id exists only as the map key, so it is copied onto the
                                // object for the admin lookup and for the adapter.
                                trimmedUserForGroupDO.setUserId(entry.getKey());


                                // Type is reused as a display label: "Admin" when admins maps this
                                // user id to "1", otherwise blank.
                                if(groupDO.getAdmins() != null && groupDO.getAdmins().get(trimmedUserForGroupDO.getUserId()) != null && "1".equals(groupDO.getAdmins().get(trimmedUserForGroupDO.getUserId()))){
                                    trimmedUserForGroupDO.setType("Admin");
                                }else{
                                    trimmedUserForGroupDO.setType("");
                                }

                                double distanceInKm;

                                // Any failure leaves the distance blank. One example is
                                // Double.parseDouble throwing NumberFormatException on the empty
                                // string stored when no location is saved.
                                try {
                                    if(trimmedUserForGroupDO.getLongitude() != null && trimmedUserForGroupDO.getLatitude() != null){

                                        distanceInKm = Helper.distance(Double.parseDouble(latitude), Double.parseDouble(longitude),
                                                Double.parseDouble(trimmedUserForGroupDO.getLatitude()), Double.parseDouble(trimmedUserForGroupDO.getLongitude()), 'K');
                                        // Scales by 1.1 and rounds to whole km. Math.round returns
                                        // a long that widens back to double, so 12.3 becomes
                                        // 13.53, then 14, shown as "14.0 km".
                                        distanceInKm = Math.round((110 * distanceInKm)/100);

                                        trimmedUserForGroupDO.setDistanceFromYourLocation(distanceInKm + " km");
                                    } else {
                                        trimmedUserForGroupDO.setDistanceFromYourLocation("");
                                    }
                                } catch (Exception e) {
                                    trimmedUserForGroupDO.setDistanceFromYourLocation("");
                                }

                                System.out.println("=== ?? "+trimmedUserForGroupDO.getName() +" // "+trimmedUserForGroupDO.getAcceptedOn());

                                // A null acceptedOn marks a pending request. Such users are kept
                                // only when the signed-in user's own entry in admins is "1";
                                // otherwise they are left out entirely.
                                if(trimmedUserForGroupDO.getAcceptedOn() == null ){
                                    // this is a pending approval account. Show this only to admins
                                    System.out.println("===>> accepted on flag null :: new user");

                                    if(groupDO.getAdmins() != null && groupDO.getAdmins().get(FirebaseAuth.getInstance().getCurrentUser().getUid()) != null && "1".equals(groupDO.getAdmins().get(FirebaseAuth.getInstance().getCurrentUser().getUid()))){

                                        System.out.println("===>> group admin . show new user as well "+ FirebaseAuth.getInstance().getCurrentUser().getUid());
                                        newUsers.add(trimmedUserForGroupDO);
                                    }
                                } else {
                                    existingMembers.add(trimmedUserForGroupDO);
                                }

                            }

                            // Pending users are listed before accepted members; within each part
                            // the order follows the users map iteration.
                            members.addAll(newUsers);
                            members.addAll(existingMembers);
                            memberAdapter.setMembers(members);
                            memberAdapter.setApartmentMode(apartmentMode);
                            groupHiveList.setAdapter(memberAdapter);
                            // With no cached user, the signed-in user's record under users/<uid>
                            // is fetched once and given to the adapter before the refresh; if that
                            // record does not exist, the list still refreshes without it.
                            if(null != loggedInUserDO)
                            {
                                memberAdapter.setLoggedInUserDO(loggedInUserDO);
                                memberAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot)
                                    {
                                        if(dataSnapshot.exists())
                                        {
                                            UserDO userDO = dataSnapshot.getValue(UserDO.class);

                                            System.out.println("--- :: 55 "+userDO.getName() +userDO.getLatitude());

                                            memberAdapter.setLoggedInUserDO(userDO);
                                        }

                                        memberAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }

                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

        }

        EditText searchText = (EditText)rootView.findViewById(R.id.search_edit_text);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                System.out.println("--- search text : "+charSequence.toString() );
                // The adapter stays null until the first snapshot creates it, so text typed before
                // that is not applied to the list that arrives later.
                if(memberAdapter != null)
                memberAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds a continuous listener: Firebase delivers the current group at once and again on every
     * change until the listener is removed.
     */
    public void populateView(){
        System.out.println("=== groupId "+groupId);
        Helper.getInstance().getReference().child("groups").child(groupId).addValueEventListener(valueEventListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the removal in onPause, so the listener is attached only while the fragment
        // is resumed.
        populateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance that populateView added, whether or not onPause has
        // already removed it.
        Helper.getInstance().getReference().child("groups").child(groupId).removeEventListener(valueEventListener);

    }

    @Override
    public void onPause() {
        super.onPause();
        Helper.getInstance().getReference().child("groups").child(groupId).removeEventListener(valueEventListener);

    }


}
