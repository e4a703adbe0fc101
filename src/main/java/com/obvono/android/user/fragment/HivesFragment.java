/*
 * Shows the signed-in user's group connections in a vertical list and one entry per hive in a
 * horizontal row, both read from the user's node under "groupConnections" in the Firebase
 * database. onResume attaches a value listener that keeps system-generated rows; each of its
 * snapshots then attaches a second listener on the same node, which links hive group connections
 * to those rows by hive id and calls updateListView. updateListView sorts, merges, filters and
 * splits the rows between the two adapters, then shows the empty state and intro guides. onPause
 * and onDestroy detach both listeners.
 */
package com.obvono.android.user.fragment;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.adapter.GroupAdapter;
import com.obvono.android.user.adapter.HiveTopHorizontalAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.Session;
import com.obvono.android.utility.guide_view.shape.Focus;
import com.obvono.android.utility.guide_view.shape.ShapeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HivesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HivesFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView topHivesRecyclerView;
    private HiveTopHorizontalAdapter hiveTopAdapter;
    private LinearLayoutManager topHivesLayoutManager;
    /**
     * One connection per distinct hive id, rebuilt on each updateListView pass and shown by
     * hiveTopAdapter in the horizontal row.
     */
    private List<ConnectionDO> hiveHorizontalList = new ArrayList<>();

    RelativeLayout no_data_layout;
    RelativeLayout addHiveButtonLayout;
    LinearLayout explore_group_label;
    TextView explore_groups_label;
    AppBarLayout appBarLayout;
    ImageView imageViewSeperator;
    /**
     * Connections whose type is "group", added by the hive listener; updateListView uses them to
     * add "family" rows missing from groupConnections.
     */
    private List<ConnectionDO> myGroupsList = new ArrayList<>();
    /**
     * Rows of the vertical list; this field is replaced by new list objects in several places, so
     * the adapter only sees the current rows through setConnections.
     */
    private List<ConnectionDO> groupConnections = new ArrayList<>();
   private List<ConnectionDO> hiveGroupConnections = new ArrayList<>();
    /**
     * Both listeners are attached to this same node, so one database change delivers a snapshot to
     * each of them.
     */
    private DatabaseReference groupConnectionRef ;
    private ValueEventListener groupConnectionsValueEventListner, hiveGroupConnectionsValueEventListner;
    private RecyclerView mGroupsRecyclerView;
    private GroupAdapter mGroupsAdapter;
    private ProgressBar mProgressBar;
    AssetManager am;
    String roboto_t, roboto_m, roboto_r,roboto_l;
    private String mParam1;
    private String mParam2;
    private String test;
    /**
     * Static, so every instance shares them, and each onCreate loads them again from assets.
     */
    static Typeface robotoMedium;
    static Typeface robotoRegular;
    /**
     * Position of the row whose hive id equals Session.newPlaceId, used to scroll the list to it.
     */
    int newRowIndex = 0;
    public HivesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HivesFragment.
     */
    public static HivesFragment newInstance(String param1, String param2) {
        // Values are stored in the arguments Bundle so they survive recreation of the fragment;
        // onCreate reads them back.
        HivesFragment fragment = new HivesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public void setTest(String test){
        this.test = test;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When built through the empty constructor there are no arguments and mParam1 and mParam2
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // getContext() needs the fragment to be attached, which holds by the time onCreate runs.
        am = getContext().getApplicationContext().getAssets();

        roboto_m = "fonts/Roboto-Medium.ttf";
        robotoMedium = Typeface.createFromAsset(am,roboto_m);

        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am,roboto_r);



    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        explore_groups_label = (TextView) rootView.findViewById(R.id.explore_groups_label);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBar);
        explore_group_label = (LinearLayout) rootView.findViewById(R.id.explore_group_label);
        no_data_layout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
        addHiveButtonLayout = (RelativeLayout) rootView.findViewById(R.id.add_hive_button_layout);
        imageViewSeperator = (ImageView) rootView.findViewById(R.id.imageViewSeperator);
        mGroupsRecyclerView = (RecyclerView) rootView.findViewById(R.id.groupsRecyclerView);
        mGroupsRecyclerView.setHasFixedSize(true);
        // Requires a signed-in user when the view is created; getCurrentUser() returns null
        // otherwise and getUid() would throw.
        groupConnectionRef = Helper.getInstance().getReference().child("groupConnections").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Both adapters receive the initial lists here; later passes give them replacement lists
        // through setConnections.
        mGroupsAdapter = new GroupAdapter(getContext(), groupConnections,this, false);
        hiveTopAdapter = new HiveTopHorizontalAdapter(getContext(), hiveHorizontalList,this, "hives");
        mGroupsRecyclerView.setAdapter(mGroupsAdapter);
        mGroupsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        topHivesLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        topHivesRecyclerView = (RecyclerView) rootView.findViewById(R.id.topStoryRecyclerView);
        topHivesRecyclerView.setHasFixedSize(true);
        topHivesRecyclerView.setLayoutManager(topHivesLayoutManager);
        topHivesRecyclerView.setAdapter(hiveTopAdapter);
        // Receives the whole user node again; it gathers hive group connections, attaches them to
        // matching groupConnections rows, then renders.
        hiveGroupConnectionsValueEventListner = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()) {
                    System.out.println("===>><< ....");
                    // A new list per snapshot, so rows from earlier snapshots are not carried
                    // over.
                    hiveGroupConnections = new ArrayList<>();
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                        String category = connectionDO.getCategory();
                        // Rows without a category are never treated as hive group connections.
                        if(category != null) {
                            if (category.equalsIgnoreCase("user_hive_connection_group") ||
                                    category.equalsIgnoreCase("hive_group")) {
                                hiveGroupConnections.add(connectionDO);
                                System.out.println("HIVE_GROUP_CONN" + connectionDO.getName() );
                            }
                        }
                    }
                    // Second pass over the same children, selecting by type rather than category,
                    // for the family merge in updateListView.
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                        if("group".equalsIgnoreCase(connectionDO.getType())) {
                            myGroupsList.add(connectionDO);
                        }

                    }
                    System.out.println("HIVE_GROUP_CONN_SIZE "+hiveGroupConnections.size());
                    System.out.println("GROUP_CONN_SIZE "+myGroupsList.size());
                    // With no hive group connections, groupConnections rows keep whatever
                    // connected connections and counts they already had.
                    if(hiveGroupConnections.size() > 0) {
                        System.out.println("===>><< total "+hiveGroupConnections.size());
                        // Example: a row with hive id "h1" and two hive group connections with
                        // hive id "H1" gets both as connected connections, since the match ignores
                        // case.
                        for (int i = 0; i < groupConnections.size(); i++) {
                            String groupHive = groupConnections.get(i).getHiveId();
                            if(groupHive != null) {
                                int totalUpdates = 0;
                                ArrayList<ConnectionDO> connectedConnections = new ArrayList<>();
                                for (int j = 0; j < hiveGroupConnections.size(); j++) {
                                    System.out.println("===>><< " + groupHive + " // " + hiveGroupConnections.get(j).getHiveId());
                                    if (groupHive.equalsIgnoreCase(hiveGroupConnections.get(j).getHiveId())) {
                                        if (hiveGroupConnections.get(j).getTotalNewMessages() != null) {
                                            // Integer.parseInt throws NumberFormatException if a
                                            // message count is not a plain integer string.
                                            totalUpdates = totalUpdates + Integer.parseInt(hiveGroupConnections.get(j).getTotalNewMessages());
                                        }
                                        connectedConnections.add(hiveGroupConnections.get(j));
                                    }
                                }
                                System.out.println("===>><< setting connected connections as " + connectedConnections.size());
                                groupConnections.get(i).setConnectedConnections(connectedConnections);
                                // The row's own unread count is set to "0" whatever totalUpdates
                                // comes to.
                                groupConnections.get(i).setTotalNewMessages("0");
                                System.out.println("===>><< total messages " + groupConnections.get(i).getName() + " // " + totalUpdates);
                            }
                        }
                    }
                    updateListView();
                } else {
                    updateListView();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation the screen is still rendered from the current groupConnections.
                updateListView();
            }
        };

        // Rebuilds groupConnections on each change of the node and then starts the hive pass.
        groupConnectionsValueEventListner = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Fresh list per snapshot; rows need a non-null name and a systemGenerated
                    // value of exactly "1".
                    groupConnections = new ArrayList<>();
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                        if(connectionDO.getName() != null) {

                        if("1".equals(connectionDO.getSystemGenerated())) {
                            System.out.println("=== connected group " + connectionDO.getName() + " : " + connectionDO.getHiveId());
                            groupConnections.add(connectionDO);
                        }}
                    }
                    // The hive listener is attached only here, after groupConnections is filled,
                    // so its matching runs against current rows; if the node does not exist
                    // neither listener renders and the empty state is not shown.
                    groupConnectionRef.addValueEventListener(hiveGroupConnectionsValueEventListner);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        return rootView;
    }

    /**
     * Sorts the rows, adds missing family groups, moves non-place rows into the horizontal list,
     * puts apartment groups first, then pushes both lists to the adapters and updates visibility,
     * scroll position and intro guides.
     */
    private void updateListView() {


        // Rows with a lastAccessTime come first, newest first. The rest follow in descending
        // name, with nameless rows last.
        Collections.sort(groupConnections, new Comparator<ConnectionDO>() {
            @Override
            public int compare(ConnectionDO c1, ConnectionDO c2) {
                if (c2.getLastAccessTime() != null && c1.getLastAccessTime() != null)
                    return c2.getLastAccessTime().compareTo(c1.getLastAccessTime());
                if (c1.getLastAccessTime() != null) return -1;
                if (c2.getLastAccessTime() != null) return 1;
                if (c1.getName() == null || c2.getName() == null)
                    return c1.getName() == null ? (c2.getName() == null ? 0 : 1) : -1;
                return c2.getName().compareTo(c1.getName());
            }
        });

        // Adds each "family" entry of myGroupsList whose group id (compared ignoring case) is not
        // already present; these are appended after the sorted rows.
        for( int i = 0; i < myGroupsList.size(); i++) {
            boolean found = false;
            for( int j = 0; j < groupConnections.size(); j++) {
                if(groupConnections.get(j).getGroupId().equalsIgnoreCase(myGroupsList.get(i).getGroupId())) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                if(myGroupsList.get(i).getCategory() != null) {
                    if ("family".equalsIgnoreCase(myGroupsList.get(i).getCategory())) {
                        groupConnections.add(myGroupsList.get(i));
                    }
                }
            }
        }

        // Set when at least one apartment group with enough members is kept.
        boolean apartmentFound = false;
        mGroupsAdapter.setShowConnectionTitle(true);
        List<ConnectionDO> allConnections = new ArrayList<>();
        for( int i = 0; i < groupConnections.size(); i++) {
            allConnections.add(groupConnections.get(i));
        }
        // Snapshot of all rows before filtering; when there are none, hiveTopAdapter keeps its
        // earlier set.
        if(allConnections.size() > 0) {
            hiveTopAdapter.setAllConnections(allConnections);
        }
        hiveHorizontalList = new ArrayList<>();
        // Walks backwards so remove(i) only shifts rows already visited.
        for (int i = (groupConnections.size() -1); i >= 0; i--) {
            ConnectionDO connection = groupConnections.get(i);
            if(connection.getCategory() != null && "apartment_group".equalsIgnoreCase(connection.getCategory())) {
                // An apartment group with a missing member count, or one below 3 such as "2", is
                // dropped; a non-numeric count makes parseInt throw.
                if(connection.getTotalMembers() == null) {
                    groupConnections.remove(i);
                } else if( Integer.parseInt(connection.getTotalMembers()) < 3) {
                    groupConnections.remove(i);
                } else {
                    apartmentFound = true;
                }
            } else if(!"family".equalsIgnoreCase(connection.getCategory())) {
                // Non-family rows whose group id lacks "place_" leave the vertical list and move
                // to the horizontal row; rows containing "place_" stay.
                if(connection.getGroupId().indexOf("place_") == -1) {
                    groupConnections.remove(i);
                    boolean found = false;
                    // Keeps one entry per hive id; because the walk is backwards, of sorted rows A
                    // and B both in hive "h1", B is kept and A is skipped.
                    for( int j = 0; j < hiveHorizontalList.size(); j++) {
                        if(hiveHorizontalList.get(j).getHiveId().equalsIgnoreCase(connection.getHiveId())) {
                            found = true;
                            break;
                        }
                    }
                    if(!found) {
                        hiveHorizontalList.add(connection);
                    }
                }
            }

        }
        // Stable split: with rows [g1, apt, g2] the list becomes [apt, g1, g2], keeping order
        // inside each part.
        if(apartmentFound) {
            explore_groups_label.setText("Explore groups and your apartment");
            List<ConnectionDO> groupConnectionsTemp = new ArrayList<>();
            for (int i = 0; i < groupConnections.size(); i++) {
                ConnectionDO connection = groupConnections.get(i);
                if (connection.getCategory() != null && "apartment_group".equalsIgnoreCase(connection.getCategory())) {
                    groupConnectionsTemp.add(connection);
                }
            }
            for (int i = 0; i < groupConnections.size(); i++) {
                ConnectionDO connection = groupConnections.get(i);
                if (connection.getCategory() == null || !"apartment_group".equalsIgnoreCase(connection.getCategory())) {
                    groupConnectionsTemp.add(connection);
                }
            }
            groupConnections = groupConnectionsTemp;
        }



        // Needed because groupConnections may now be a different list object from the one the
        // adapter holds.
        mGroupsAdapter.setConnections(groupConnections);
        mGroupsAdapter.notifyDataSetChanged();

        // The label and separator are shown when rows exist but are not hidden again here when the
        // list is empty.
        if(groupConnections.size() > 0)  {
            explore_group_label.setVisibility(View.VISIBLE);
            imageViewSeperator.setVisibility(View.VISIBLE);
        }

        hiveTopAdapter.setShowConnectionTitle(true);
        // An empty horizontal list leaves the adapter showing its previous entries.
        if (hiveHorizontalList.size() > 0) {
            hiveTopAdapter.setConnections(hiveHorizontalList);
            hiveTopAdapter.notifyDataSetChanged();
        }

        // Scrolls to the first row whose hive id equals Session.newPlaceId; rows without a hive id
        // are skipped.
        for( int i = 0; i < groupConnections.size(); i++) {
            ConnectionDO connection = groupConnections.get(i);
            if(connection.getHiveId() != null) {
                if(connection.getHiveId().equals(Session.newPlaceId)) {
                    System.out.println("PLACEID_IN_LIST"+connection.getHiveId()+":"+connection.getGroupId()+":"+Session.newPlaceId);
                    newRowIndex = i;
                    mGroupsRecyclerView.scrollToPosition(newRowIndex);

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 1000); // 1000 is time in ms

                    break;
                }
            }
        }


        // Empty state only when both the vertical and horizontal lists are empty.
        if(groupConnections.size() == 0 && hiveHorizontalList.size() == 0) {
            no_data_layout.setVisibility(View.VISIBLE);
            // Any exception, including a failed cast when the host is not
            // UserHomeNavigationActivity, is caught and ignored.
            try{
                ((UserHomeNavigationActivity)getActivity()).showIntro(addHiveButtonLayout,"add_kid_to_hive", "Tell us where your kid is learning", Focus.ALL, ShapeType.RECTANGLE);
            } catch(Exception e){
            }
        }
        // Runs on every pass, whether or not the empty state was shown.
        try{
            ((UserHomeNavigationActivity)getActivity()).showIntro(appBarLayout,"explore_hives", "Find the parents of your kids' classmates by exploring the school or hobby center.", Focus.ALL, ShapeType.RECTANGLE);
        } catch(Exception e){
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("=== MessageFragment attached listener on Resume");
        // Starts from an empty list so rows from before the pause are not shown while the first
        // snapshot loads.
        groupConnections = new ArrayList<>();
        groupConnectionRef.addValueEventListener(groupConnectionsValueEventListner);
    }
    @Override
    public void onPause() {
        super.onPause();
        System.out.println("=== MessageFragment PAUSED");
        // Both listeners are removed so no snapshot calls updateListView while the fragment is
        // paused.
        groupConnectionRef.removeEventListener(groupConnectionsValueEventListner);
        if(hiveGroupConnectionsValueEventListner != null) {

            groupConnectionRef.removeEventListener(hiveGroupConnectionsValueEventListner);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("=== MessageFragment DESTROYED");
        // Removes the same listeners again in case the fragment is destroyed without a matching
        // pause.
        groupConnectionRef.removeEventListener(groupConnectionsValueEventListner);
        if(hiveGroupConnectionsValueEventListner != null) {
            groupConnectionRef.removeEventListener(hiveGroupConnectionsValueEventListner);
        }
    }
}
