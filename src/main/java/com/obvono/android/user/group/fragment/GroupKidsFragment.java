/*
 * Shows the kids of a group, a per-activity bar chart and a row of activities listing the kids
 * doing each. onCreate builds a one-shot Firebase listener for groups/<groupId>. onCreateView sets
 * up the three lists, picks the activities title from the mode flags and calls populateView, so
 * the group is read once per view creation rather than kept live. The callback derives kids and
 * activity groupings through Helper and builds fresh adapters on each read. The mode setters need
 * to run before onCreateView, where the title is chosen.
 */
package com.obvono.android.user.group.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ActivityDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.user.group.adapter.BarChartDataAdapter;
import com.obvono.android.user.group.adapter.GroupDetailKidsActivityAdapter;
import com.obvono.android.user.group.adapter.GroupKidsAdapter;
import com.obvono.android.user.group.adapter.GroupMemberAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupKidsFragment extends Fragment {
    private RecyclerView groupMemberList;
    private List<UserDO> kids;
    private List<TrimmedUserForGroupDO> members = new ArrayList<>();
    private GroupKidsAdapter groupKidsAdapter;
    private GroupMemberAdapter groupMemberAdapter;
    private String groupId;
    private String apartmentMode;
    private ValueEventListener valueEventListener;
    private GroupDO groupDO;
    private  RecyclerView kidActivitiesRecyclerView;
    private LinearLayoutManager kidActivitiesRecyclerViewLayoutManager;
    private GroupDetailKidsActivityAdapter activityKidsAdapter;
    private TextView numberOfKids;
    private TextView kid_doing_activity_title;
    private String classMode;
    private String hiveMode;
    private RecyclerView graphRecyclerView;
    private BarChartDataAdapter barDataAdapter;
    /**
     * Reassigned for each activity in the loop, so after a read it holds only the last one built.
     */
    private ActivityDO activityDO;
    /**
     * Rebuilt on each read; the bar chart adapter and the activities adapter are both given this
     * same list.
     */
    List<ActivityDO> activitiesAndKids = new ArrayList<>();

    public void setApartmentMode(String apartmentMode){
        this.apartmentMode = apartmentMode;
    }

    public void setClassMode(String classMode){
        this.classMode = classMode;
    }

    public void setHiveMode(String hiveMode){
        this.hiveMode = hiveMode;
    }

    private static final String ARG_GROUP_ID = "GROUP_ID";

    /**
     * The group id is kept in arguments, which onCreate reads to build the listener.
     */
    public static GroupKidsFragment newInstance(String groupId){
        GroupKidsFragment fragment = new GroupKidsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_ID,groupId);
        fragment.setArguments(args);
        return fragment;
    }

    public GroupKidsFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab_group_members_list,container,false);
        kids = new ArrayList<>();
        kid_doing_activity_title = (TextView)rootView.findViewById(R.id.kid_doing_activity_title);
        // Horizontal, so activities scroll sideways; the bar chart list below uses the same
        // orientation.
        kidActivitiesRecyclerViewLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);
        kidActivitiesRecyclerView = (RecyclerView)rootView.findViewById(R.id.kid_activities_recycler_view);

        kidActivitiesRecyclerView.setHasFixedSize(true);
        kidActivitiesRecyclerView.setLayoutManager(kidActivitiesRecyclerViewLayoutManager);



        numberOfKids = (TextView)rootView.findViewById(R.id.kids_number);
        groupMemberList = (RecyclerView) rootView.findViewById(R.id.groupMemberList);
        groupMemberList.setHasFixedSize(true);
        groupMemberList.setLayoutManager(new LinearLayoutManager(getContext()));


        graphRecyclerView = (RecyclerView) rootView.findViewById(R.id.kid_activities_bar_recycler_view);
        LinearLayoutManager graphRecyclerViewLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false);

        graphRecyclerView.setHasFixedSize(true);
        graphRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);

        groupMemberList.addOnItemTouchListener(new RecyclerTouchListener(getContext(), groupMemberList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        EditText searchText = (EditText)rootView.findViewById(R.id.search_edit_text);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                System.out.println("--- search text : "+charSequence.toString() );
                // Set only after a read completes, so text typed earlier is not applied to the
                // list that arrives later.
                if(groupKidsAdapter != null)
                    groupKidsAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Priority is hive, then apartment, then class mode, each switched on by "1" in any letter
        // case. With none set, a group id containing "enterprise_" gets the single-kid wording.
        if(hiveMode != null && "1".equalsIgnoreCase(hiveMode)){
            kid_doing_activity_title.setText("Activities of these Kids");
        } else if(apartmentMode != null && "1".equalsIgnoreCase(apartmentMode)) {
            kid_doing_activity_title.setText("Activities of your Apartment Kids");
        } else if(classMode != null && "1".equalsIgnoreCase(classMode)){
            kid_doing_activity_title.setText("Activities of this Class Kids");
        } else {
            if(groupId.indexOf("enterprise_") >= 0 ){
                kid_doing_activity_title.setText("Activities of this Kid");
            } else {
                kid_doing_activity_title.setText("Activities of this Group Kids");
            }
        }

        // Started here rather than in onResume, so returning to the fragment without recreating
        // its view does not read the group again.
        populateView();

        return rootView;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, no listener is built.
        if(getArguments() != null){

            groupId = getArguments().getString(ARG_GROUP_ID);

            valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // getActivity() is checked because the one-shot read can return after the
                    // fragment has been detached; without the check, the preferences call below
                    // would throw.
                    if(dataSnapshot.getValue() != null && getActivity() != null){


                        // Location is read at callback time, so each read uses whatever
                        // coordinates are stored at that moment.
                        final SharedPreferences pref = getActivity().getSharedPreferences("lilhive_pref",
                                Context.MODE_PRIVATE);

                        String longitude = pref.getString("USER_LONGITUDE", "");
                        String latitude = pref.getString("USER_LATITUDE", "");

                        groupDO = dataSnapshot.getValue(GroupDO.class);
                        System.out.println("===>> // "+groupDO.getGroupId());
                        kids = Helper.getKidsFromGroup(groupDO, longitude, latitude);

                        // The count is shown in parentheses; for example, three kids gives "(3)".
                        numberOfKids.setText("("+kids.size()+")");

                        System.out.println("===>> // listing all kids");
                        for(int i = 0; i < kids.size(); i++){
                            System.out.println("===>> // "+kids.get(i).getFirstName()+" // "+kids.get(i).getDateOfBirth());

                        }

                        // A new adapter is built on each read; distances are hidden in this list
                        // even though coordinates are passed to the kid lookup.
                        groupKidsAdapter = new GroupKidsAdapter(getContext(), kids);
                        groupKidsAdapter.setHiveMode(hiveMode);
                        groupKidsAdapter.setDoNotShowDistance(true);
                        groupKidsAdapter.setApartmentMode(apartmentMode);
                        groupMemberList.setAdapter(groupKidsAdapter);
                        groupKidsAdapter.setConnections(kids);
                        groupKidsAdapter.notifyDataSetChanged();


                        activitiesAndKids = new ArrayList<>();
                        Map<String,String> activities = Helper.getGroupKidActivities(groupDO);
                        Log.d("ACTIVITIES",activities.toString());
                        // Tracks the largest kid count across all activities and passes it to the
                        // bar chart adapter. With activities of 3 and 5 kids it ends at 5; with no
                        // activities it stays 0.
                        int max_kids_in_an_activity = 0;
                        for(Map.Entry pair :activities.entrySet()){
                            activityDO = new ActivityDO();
                            System.out.println(pair.getKey()+" "+pair.getValue());
                            // The map key is the activity name; the map value is only logged.
                            Map<String,UserMiniDO> kidsInActivity = Helper.getGroupKidsDoingActivity(groupDO,(String)pair.getKey());
                            activityDO.setActivityName((String)pair.getKey());
                            activityDO.setNumberOfKids(kidsInActivity.size());
                            activityDO.setKidsDoingThisActivity(kidsInActivity);
                            max_kids_in_an_activity = (kidsInActivity.size() > max_kids_in_an_activity) ? kidsInActivity.size():max_kids_in_an_activity;
                            activitiesAndKids.add(activityDO);
                            Log.d("ACTIVITIES_KIDS",pair.getKey()+" : "+kidsInActivity.size()+" : "+kidsInActivity+" : "+activityDO.toString());
                        }
                        barDataAdapter = new BarChartDataAdapter(getContext(),activitiesAndKids,max_kids_in_an_activity);
                        graphRecyclerView.setAdapter(barDataAdapter);
                        barDataAdapter.setConnections(activitiesAndKids);
                        barDataAdapter.notifyDataSetChanged();

                        // Receives activitiesAndKids both through its constructor and through
                        // setActivitiesAndKids below.
                        activityKidsAdapter = new GroupDetailKidsActivityAdapter(getContext(),activitiesAndKids, groupDO);
                        activityKidsAdapter.setHiveMode(hiveMode);
                        activityKidsAdapter.setActivitiesAndKids(activitiesAndKids);
                        kidActivitiesRecyclerView.setAdapter(activityKidsAdapter);
                        activityKidsAdapter.notifyDataSetChanged();


                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e("GroupKidsFragment", "Group read cancelled: " + databaseError.getMessage(), databaseError.toException());
                }
            };
        }
    }

    public void populateView(){
        System.out.println("=== groupId "+groupId);
        // Single-value read: the callback fires once and the listener is not kept, so there is
        // nothing to detach in onPause or onDestroy.
        Helper.getInstance().getReference().child("groups").child(groupId).addListenerForSingleValueEvent(valueEventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
