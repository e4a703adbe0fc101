/*
 * Shows one group's detail screen, filled from the realtime database node groups/<groupId>: a
 * header with name, picture and totals, plus lists of members, hives, topics and kids' activities.
 * newInstance packs the ids into the arguments and onCreate unpacks them. The mode setters must be
 * called before onCreateView, which picks section titles from them, builds three database
 * listeners and attaches two of them. The members listener reads the group once and fills the
 * header, the member list and the activities. The hive and topics listeners stay attached and
 * rebuild their lists on every change. The groupDO field is written by both group listeners and
 * read by the sync button.
 */
package com.obvono.android.user.group.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ActivityDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.GroupNumbersDO;
import com.obvono.android.dataobject.GroupTopicDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.group.adapter.GroupDetailKidsActivityAdapter;
import com.obvono.android.user.group.adapter.GroupHivesAdapter;
import com.obvono.android.user.group.adapter.GroupMemberAdapter;
import com.obvono.android.user.group.adapter.GroupTopicsAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GroupDetailFragment extends Fragment {

    /**
     * Argument keys used by newInstance; onCreate reads the first four back, and ARG_GROUP_ID
     * carries the value passed as param1.
     */
    private static final String ARG_GROUP_ID = "GROUP_ID";
    private static final String ARG_LATITUDE = "LATITUDE";
    private static final String ARG_LONGITUDE = "LONGITUDE";
    private static final String ARG_PROFILE_PIC = "PROFILE_PIC";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    /**
     * Topics that have a kid safety topic; the topics listener replaces this list on each change
     * and hands the new list to topicsAdapter.
     */
    private ArrayList<GroupTopicDO> topics = new ArrayList<>();
    /**
     * Members shown in the member list, rebuilt by the members listener; pending members are
     * included only when the signed-in user is a group admin.
     */
    private List<TrimmedUserForGroupDO> members = new ArrayList<>();
    private DatabaseReference topicsDataRef;
    private DatabaseReference membersDataRef;
    private DatabaseReference groupHivesDataRef;
    /**
     * Static, so every instance shares one pair of typefaces; each onCreate that has arguments
     * loads them again from assets.
     */
    static Typeface robotoMedium;
    static Typeface robotoRegular;
    private ValueEventListener topicsValueEventListener;
    private ValueEventListener membersValueEventListener;
    /**
     * Listener on the whole group node that rebuilds the hive list; it is attached in onCreateView
     * and onResume, and detached in onPause and onDestroy.
     */
    private ValueEventListener valueEventListener;

    private CoordinatorLayout fragmentContainer;
    TextView numberOfTopics;
    TextView numberOfMembers;
    PolygonImageView groupPic;
    TextView groupName;
    TextView totalMembers;
    TextView totalKids;
    TextView totalEvents;
    TextView totalHives;
    LinearLayout groupHiveLayout;
    PolygonImageView hivePic;
    TextView numberOfReviews;
    /**
     * Set from the arguments in onCreate. onCreateView and the listeners build database paths from
     * it and call methods on it, so it must be set before the view is created.
     */
    private String groupId;
    private String hiveMode;
    private String parentsManagedGroup;
    /**
     * Start as the coordinates from the arguments, and getHiveInfo overwrites them with the hive's
     * position. Member distances in onCreateView do not use these fields: they use the stored user
     * location, held in local variables of the same names.
     */
    private String latitude;
    private String longitude;
    private String classModeSubtitle;
    private String classMode;
    private String apartmentMode;
    private String profilePic;
    CardView hiveCard;
    TextView hiveLocMessage;
    TextView hiveDistance;
    ImageView hiveLocationSnapshot;
    private RecyclerView groupHiveList;
    private GroupHivesAdapter groupHivesAdapter;
    private GroupTopicsAdapter topicsAdapter;
    private GroupDO groupDO;
    AssetManager am;
    private TextView kid_doing_activity_title;
    private TextView kids_in_this_group_go_to;
    private LinearLayout gdTopicLayout;

    /**
     * The mode setters store plain fields outside the arguments bundle. They must therefore be
     * called before onCreateView reads them, and their values are lost if the system recreates the
     * fragment with the empty constructor.
     */
    public void setClassModeSubtitle(String classModeSubtitle) {
        this.classModeSubtitle = classModeSubtitle;
    }

    public void setParentsManagedGroup(String parentsManagedGroup) {
        this.parentsManagedGroup = parentsManagedGroup;
    }

    public void setClassMode(String classMode) {
        this.classMode = classMode;
    }

    public void setApartmentMode(String apartmentMode) {
        this.apartmentMode = apartmentMode;
    }

    public void setHiveMode(String hiveMode) {
        this.hiveMode = hiveMode;
    }

    private GroupMemberAdapter memberAdapter;

    private ActivityDO activityDO;
    private Button viewAllKids;
    String roboto_l;
    String roboto_m;
    String roboto_r;
    String roboto_t;
    int membersCount;
    int topicsCount;
    private GroupDetailKidsActivityAdapter activityKidsAdapter;
    private RecyclerView kidActivitiesRecyclerView;
    private LinearLayoutManager kidActivitiesRecyclerViewLayoutManager;
    /**
     * Stores param1 as the group id, together with the coordinates, the picture and param2, in the
     * arguments bundle, so onCreate can read them back after the fragment is attached.
     */
    public static GroupDetailFragment newInstance(String param1, String param2, String latitude,
                                                  String longitude, String picture) {
        GroupDetailFragment fragment = new GroupDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_ID, param1);
        args.putString(ARG_LATITUDE, latitude);
        args.putString(ARG_LONGITUDE, longitude);
        args.putString(ARG_PROFILE_PIC, picture);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public GroupDetailFragment() {
        // Required empty public constructor
    }
    /**
     * Holds one ActivityDO per activity name; the members listener rebuilds it and hands it to
     * activityKidsAdapter.
     */
    List<ActivityDO> activitiesAndKids = new ArrayList<>();
    private ArrayList<HiveDO> hives = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids and the fonts are loaded only when arguments exist; without them groupId stays
        // null, and onCreateView needs it for its first database path.
        if (getArguments() != null) {
            groupId = getArguments().getString(ARG_GROUP_ID);
            latitude = getArguments().getString(ARG_LATITUDE);
            longitude = getArguments().getString(ARG_LONGITUDE);
            profilePic = getArguments().getString(ARG_PROFILE_PIC);
            Log.d("GROUP_ID_IN_DETAIL", groupId + ":" + latitude + ":" + longitude + ":" + profilePic);
            // Both typefaces are built from font files under the app's assets folder and stored in
            // the shared static fields.
            am = getContext().getApplicationContext().getAssets();
            roboto_m = "fonts/Roboto-Medium.ttf";
            robotoMedium = Typeface.createFromAsset(am, roboto_m);
            roboto_r = "fonts/Roboto-Regular.ttf";
            robotoRegular = Typeface.createFromAsset(am, roboto_r);
        }

    }
    private RecyclerView topicsRecyclerView;
    private LinearLayoutManager topicsRecyclerViewLayoutManager;
    private PopupWindow popWindow;
    private RecyclerView membersRecyclerView;
    private LinearLayoutManager membersRecyclerViewLayoutManager;



    /**
     * Inflates the layout, wires the sync button, sets section titles from the modes, creates the
     * topics adapter and the three listeners, then starts a one-time read of the group and a live
     * hive listener on the same node.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_group_detail, container, false);

        kid_doing_activity_title = (TextView) rootView.findViewById(R.id.kid_doing_activity_title);
        kids_in_this_group_go_to = (TextView) rootView.findViewById(R.id.kids_in_this_group_go_to);
        hiveCard = (CardView) rootView.findViewById(R.id.hive_card);
        hiveLocMessage = (TextView) rootView.findViewById(R.id.hive_location_message);
        hiveDistance = (TextView) rootView.findViewById(R.id.hive_distance);
        hiveLocationSnapshot = (ImageView) rootView.findViewById(R.id.hive_location_snapshot);

        // The sync banner marks each of the signed-in user's kids as newly added in this group and
        // then hides itself and its dotted divider.
        TextView sync_now = (TextView) rootView.findViewById(R.id.sync_now);
        final LinearLayout common_friend_title = (LinearLayout) rootView.findViewById(R.id.common_friend_title);
        final ImageView dotted_lines209 = (ImageView) rootView.findViewById(R.id.dotted_lines209);
        sync_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // groupDO is filled by either group listener. Before the first callback it is
                // null, so a tap then writes nothing and only shows the toast.
                final HashMap<String, TrimmedUserForGroupDO> users = groupDO != null ? groupDO.getUsers() : null;

                if (users != null) {

                    // Only the signed-in user's entry is written, and break ends the scan once it
                    // is found. For example, a user with kids k1 and k2 gets newlyAdded set to "1"
                    // under groups/<groupId>/users/<uid>/kids/k1 and under .../kids/k2.
                    for (Map.Entry<String, TrimmedUserForGroupDO> entry : users.entrySet()) {
                        if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            HashMap<String, UserDO> kids = entry.getValue().getKids();
                            if (kids != null) {
                                for (Map.Entry<String, UserDO> kidEntry : kids.entrySet()) {
                                    Helper.getInstance().getReference().child("groups")
                                            .child(groupId).child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child("kids").child(kidEntry.getKey()).child("newlyAdded").setValue("1");
                                }
                            }
                            break;
                        }
                    }
                    // Both branches show the same confirmation and hide the banner, whether or not
                    // any write was made.
                    Toast.makeText(getContext(), "Successfully Synced! We will add your kids data in a few minutes.", Toast.LENGTH_LONG).show();
                    common_friend_title.setVisibility(View.GONE);
                    dotted_lines209.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getContext(), "Successfully Synced! We will add your kids data in a few minutes.", Toast.LENGTH_LONG).show();
                    common_friend_title.setVisibility(View.GONE);
                    dotted_lines209.setVisibility(View.GONE);
                }
            }
        });

        // Modes are checked in a fixed order: hive, then apartment, then class, then an
        // "enterprise_" substring in the group id, then the default. For example, with hiveMode
        // and classMode both "1", the hive titles win.
        if (hiveMode != null && "1".equalsIgnoreCase(hiveMode)) {
            kid_doing_activity_title.setText("Activities of these Kids");
            kids_in_this_group_go_to.setText("Activity Schools of these Kids");
        } else {
            if (apartmentMode != null && "1".equalsIgnoreCase(apartmentMode)) {
                kid_doing_activity_title.setText("Activities of your Apartment Kids");
                kids_in_this_group_go_to.setText("Activity Schools of these Kids");
            } else {
                if (classMode != null && "1".equalsIgnoreCase(classMode)) {
                    kid_doing_activity_title.setText("Activities of this Class Kids");
                    kids_in_this_group_go_to.setText("Activity Schools of these Kids");
                } else {
                    // A group id containing "enterprise_" anywhere gets the singular "this Kid"
                    // titles.
                    if (groupId.indexOf("enterprise_") >= 0) {
                        kid_doing_activity_title.setText("Activities of this Kid");
                        kids_in_this_group_go_to.setText("Activity Schools of this Kid");
                    } else {
                        kid_doing_activity_title.setText("Activities of this Group Kids");
                        kids_in_this_group_go_to.setText("Activity Schools of these Kids");
                    }
                }
            }
        }

        // The topics reference and adapter are created before initView, so initView attaches a
        // non-null adapter to the topics list.
        topicsDataRef = Helper.getInstance().getReference().child("groups").child(groupId).child("topics");
        topicsAdapter = new GroupTopicsAdapter(getContext(), topics);

        initView(rootView);

        topicsAdapter.setGroupId(this.groupId);

        // Topics listener, attached only in onResume. It rebuilds the topic list from the group's
        // topics node on every change.
        topicsValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing topics node leaves the previous list, counter and section visibility
                // unchanged.
                if (dataSnapshot.exists()) {
                    System.out.println("===>> HERE HERE");
                    topics = new ArrayList<>();
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        GroupTopicDO topicsDO = dsp.getValue(GroupTopicDO.class);
                        // Topics without a kid safety topic are dropped, and the counter counts
                        // only the topics kept. For example, five children of which two lack it
                        // display "(3)".
                        if (topicsDO.getKidSafetyTopic() != null) {
                            Random rand = new Random();
                            topics.add(topicsDO);
                        }
                    }
                    numberOfTopics.setText("(" + topics.size() + ")");
                    topicsAdapter.setConnections(topics);
                    topicsAdapter.notifyDataSetChanged();
                    // The section is only ever made visible here; an update that brings the count
                    // down to zero leaves it shown.
                    if (topics.size() > 0) {
                        gdTopicLayout.setVisibility(View.VISIBLE);
                    }
                } else {

                    System.out.println("===>> HERE ....");
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("===>> HERE 5 ....");
            }
        };


        // These locals shadow the latitude and longitude fields, and the members listener below
        // captures them. Member distances are therefore measured from the stored user location,
        // and a missing key yields an empty string.
        SharedPreferences pref = getActivity().getSharedPreferences("lilhive_pref", Context.MODE_PRIVATE);
        final String longitude = pref.getString("USER_LONGITUDE", "");
        final String latitude = pref.getString("USER_LATITUDE", "");
        // Points to the same group node as membersDataRef, but stays attached for live updates.
        groupHivesDataRef = Helper.getInstance().getReference().child("groups").child(groupId);
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Callbacks that arrive while the fragment is detached, when getActivity is null,
                // are ignored.
                if (dataSnapshot.getValue() != null) {
                    if (getActivity() != null) {
                        // Preferences are read again on each change, so hive distances follow the
                        // latest stored user location.
                        SharedPreferences pref = getActivity().getSharedPreferences("lilhive_pref", Context.MODE_PRIVATE);
                        String longitude = pref.getString("USER_LONGITUDE", "");
                        String latitude = pref.getString("USER_LATITUDE", "");
                        groupDO = dataSnapshot.getValue(GroupDO.class);
                        hives = Helper.getHivesFromGroup(groupDO, longitude, latitude);
                        // A new adapter is built on every change and given the group and the mode
                        // flags before it is attached.
                        groupHivesAdapter = new GroupHivesAdapter(getContext(), hives);
                        groupHivesAdapter.setGroupDO(groupDO);
                        groupHivesAdapter.setParentsManagedGroup(parentsManagedGroup);
                        groupHivesAdapter.setClassMode(classMode);
                        groupHivesAdapter.setHiveMode(hiveMode);
                        groupHiveList.setAdapter(groupHivesAdapter);
                        groupHivesAdapter.setConnections(hives);
                        groupHivesAdapter.notifyDataSetChanged();
                        // The view held in numberOfMembers shows the hive count here.
                        numberOfMembers.setText("(" + hives.size() + ")");
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };


        membersDataRef = Helper.getInstance().getReference().child("groups").child(groupId);
        // Members listener, used for a single read of the group. It fills the header, the member
        // list and the kids' activities.
        membersValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.getValue()==null){
                    Log.d("SNAPSHOT","no snapshot");
                }else{
                    Log.d("SNAPSHOT","snapshot exists");

                    groupDO = dataSnapshot.getValue(GroupDO.class);
                    // An empty map stands in for a missing users node, so the member loop below
                    // can always iterate.
                    if (groupDO.getUsers() == null) {
                        groupDO.setUsers(new HashMap<String, TrimmedUserForGroupDO>());
                    }
                    // A group without a name is treated as not loaded: the header, members and
                    // activities are all left unfilled.
                    if(groupDO.getName()==null){
                        Log.d("SNAPSHOT","group name null" + groupDO.getHives());
                    }else{
                        // System-generated groups hide the join button and the top info section.
                        if("1".equals(groupDO.getSystemGenerated())){
                            Button join_group_btn = (Button) rootView.findViewById(R.id.join_group_btn);
                            join_group_btn.setVisibility(View.GONE);
                            LinearLayout groupDetailTopSection = (LinearLayout) rootView.findViewById(R.id.gd_group_info_layout);
                            groupDetailTopSection.setVisibility(View.GONE);
                        }

                        // The header totals come from Helper.getGroupNumbers, computed over the
                        // whole group object.
                        GroupNumbersDO groupNumbersDO = Helper.getGroupNumbers(groupDO);
                        totalMembers.setText(groupNumbersDO.getTotalMemebers());
                        totalKids.setText(groupNumbersDO.getTotalKids());
                        totalEvents.setText(groupNumbersDO.getTotalEvents());
                        totalHives.setText(groupNumbersDO.getTotalHives());
                        groupName.setText(groupDO.getName());

                        // The totals and name above are already set. When the fragment is
                        // detached, returning here skips the picture, the members and the
                        // activities.
                        if (getContext() == null) {
                            return;
                        }
                        GlideApp.with(getContext())
                                .load(groupDO.getProfilePic())
                                .centerCrop()
                                .thumbnail(0.5f)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(groupPic);

                        Log.d("SNAPSHOT","group name: " + groupDO.getName());
                        // The list and adapter are recreated and attached before the loop fills
                        // the list; setMembers then hands the filled list to the adapter.
                        members = new ArrayList<TrimmedUserForGroupDO>();
                        memberAdapter = new GroupMemberAdapter(members, getActivity(), groupDO.getAdmins(), groupDO);
                        membersRecyclerView.setAdapter(memberAdapter);
                        for (Map.Entry<String, TrimmedUserForGroupDO> entry : groupDO.getUsers().entrySet()) {

                            TrimmedUserForGroupDO trimmedUserForGroupDO = entry.getValue();
                            // Entries with the rejected flag "1" and entries of type "kid" are
                            // skipped, so only accepted or pending adults remain.
                            if(trimmedUserForGroupDO.getRejectedFlag() != null && "1".equals(trimmedUserForGroupDO.getRejectedFlag())) {
                                continue;
                            }
                            if("kid".equals(trimmedUserForGroupDO.getType())) {
                                continue;
                            }

                            // userId is taken from the map key. Type is then overwritten with
                            // "Admin" when the admins map holds "1" for that id, or with an empty
                            // string otherwise, which is why the "kid" check has to run first.
                            trimmedUserForGroupDO.setUserId(entry.getKey());
                            if (groupDO.getAdmins() != null && groupDO.getAdmins().get(trimmedUserForGroupDO.getUserId()) != null && "1".equals(groupDO.getAdmins().get(trimmedUserForGroupDO.getUserId()))) {
                                trimmedUserForGroupDO.setType("Admin");
                            } else {
                                trimmedUserForGroupDO.setType("");
                            }

                            // Distance is scaled by 1.1 and rounded. For example, a computed 10.0
                            // becomes 11.0 and shows as "11.0 km", because the long from
                            // Math.round is stored back in a double. Empty stored coordinates make
                            // parseDouble throw, and the catch leaves the distance blank.
                            try {
                                if (trimmedUserForGroupDO.getLongitude() != null && trimmedUserForGroupDO.getLatitude() != null) {
                                    double distanceInKm = Helper.distance(Double.parseDouble(latitude), Double.parseDouble(longitude), Double.parseDouble(trimmedUserForGroupDO.getLatitude()), Double.parseDouble(trimmedUserForGroupDO.getLongitude()), 'K');
                                    distanceInKm = Math.round(distanceInKm * 110.00 / 100.00);
                                    trimmedUserForGroupDO.setDistanceFromYourLocation(distanceInKm + " km");
                                } else {
                                    trimmedUserForGroupDO.setDistanceFromYourLocation("");
                                }
                            } catch (Exception e) {
                                trimmedUserForGroupDO.setDistanceFromYourLocation("");
                            }

                            // If new user only admin can see
                            if (trimmedUserForGroupDO.getAcceptedOn() == null) {
                                System.out.println("===>> accepted on flag null :: new user");
                                // The admin test checks the signed-in user, not the member, so a
                                // pending member is listed only when the current user has "1" in
                                // the admins map.
                                if (groupDO.getAdmins() != null && groupDO.getAdmins().get(FirebaseAuth.getInstance().getCurrentUser().getUid()) != null && "1".equals(groupDO.getAdmins().get(FirebaseAuth.getInstance().getCurrentUser().getUid()))) {
                                    System.out.println("===>> group admin . show new user as well " + FirebaseAuth.getInstance().getCurrentUser().getUid());
                                    members.add(trimmedUserForGroupDO);
                                }

                            } else {
                                members.add(trimmedUserForGroupDO);
                            }
                        }

                        System.out.println("=== Total memebers :: " + members.size());
                        memberAdapter.setMembers(members);
                        memberAdapter.notifyDataSetChanged();


                        // Helper.getGroupKidActivities maps each activity name to its kid count as
                        // a string; each count must be a plain integer for parseInt below.
                        activitiesAndKids = new ArrayList<>();
                        // Fire Activity and Kids data to Adapter
                        Map<String, String> activities = Helper.getGroupKidActivities(groupDO);
                        Log.d("ACTIVITIES", activities.toString());
                        Map<String, UserMiniDO> kidsInActivity;
                        for (Map.Entry<String, String> pair : activities.entrySet()) {

                            System.out.println("____---- " + pair.getKey() + " : " + pair.getValue());
                            activityDO = new ActivityDO();
                            System.out.println(pair.getKey() + " " + pair.getValue());
                            // The kids for each activity are looked up separately, so each
                            // ActivityDO holds the name, the count from the map and the map of
                            // kids.
                            kidsInActivity = Helper.getGroupKidsDoingActivity(groupDO, pair.getKey());

                            activityDO.setActivityName(pair.getKey());
                            activityDO.setNumberOfKids(Integer.parseInt(pair.getValue()));
                            activityDO.setKidsDoingThisActivity(kidsInActivity);
                            activitiesAndKids.add(activityDO);
                            Log.d("ACTIVITIES_KIDS", pair.getKey() + " : "  + kidsInActivity.size() + " : " + kidsInActivity + " : " + activityDO.toString());

                        }

                        Log.d("ACTIVITIES_KIDS_LIST", activitiesAndKids.toString());

                        // Fire an Adapter to display Activities and Kids

                        activityKidsAdapter = new GroupDetailKidsActivityAdapter(getContext(), activitiesAndKids, groupDO);
                        // The adapter is built with the list, then given the hive mode and the
                        // same list before it is attached and refreshed.
                        activityKidsAdapter.setHiveMode(hiveMode);
                        activityKidsAdapter.setActivitiesAndKids(activitiesAndKids);
                        kidActivitiesRecyclerView.setAdapter(activityKidsAdapter);
                        activityKidsAdapter.notifyDataSetChanged();



                        String groupHive = groupDO.getHiveId();
                        System.out.println("HIVE_OF_GROUP : " + groupHive);
                        if(groupHive != null && groupDO.getHives() != null) {
                            for (Map.Entry<String, HiveDO> hive : groupDO.getHives().entrySet()) {

                            }
                        }

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };



        // The group is read once for the header, members and activities, while the hive listener
        // stays attached and runs again on every change under the group node.
        membersDataRef.addListenerForSingleValueEvent(membersValueEventListener);
        groupHivesDataRef.addValueEventListener(valueEventListener);
        return rootView;
    }

    /**
     * Looks up the header views and the four lists, and gives each list a layout manager before
     * any adapter is attached.
     */
    private void initView(View view) {

        fragmentContainer = (CoordinatorLayout) view.findViewById(R.id.fragment_container1);
        numberOfTopics = (TextView) view.findViewById(R.id.topics_number);
        numberOfMembers = (TextView) view.findViewById(R.id.members_number);
        groupPic = (PolygonImageView) view.findViewById(R.id.group_pic);
        groupName = (TextView) view.findViewById(R.id.group_name);
        totalMembers = (TextView) view.findViewById(R.id.group_members);
        totalKids = (TextView) view.findViewById(R.id.group_kids);
        totalEvents = (TextView) view.findViewById(R.id.group_events);
        totalHives = (TextView) view.findViewById(R.id.group_hives);
        groupHiveLayout = (LinearLayout) view.findViewById(R.id.gd_group_hive_layout);
        hivePic = (PolygonImageView) view.findViewById(R.id.hive_pic);
        numberOfReviews = (TextView) view.findViewById(R.id.number_of_reviews);
        gdTopicLayout = (LinearLayout) view.findViewById(R.id.gd_topics_layout);

        // The activities and topics lists scroll horizontally, while the members and hives lists
        // scroll vertically.
        kidActivitiesRecyclerViewLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        kidActivitiesRecyclerView = (RecyclerView) view.findViewById(R.id.kid_activities_recycler_view);
        kidActivitiesRecyclerView.setHasFixedSize(true);
        kidActivitiesRecyclerView.setLayoutManager(kidActivitiesRecyclerViewLayoutManager);

        topicsRecyclerViewLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        topicsRecyclerView = (RecyclerView) view.findViewById(R.id.topics_recycler_view);
        topicsRecyclerView.setHasFixedSize(true);
        topicsRecyclerView.setLayoutManager(topicsRecyclerViewLayoutManager);

        membersRecyclerView = (RecyclerView) view.findViewById(R.id.group_members_recycler_view);
        membersRecyclerView.setHasFixedSize(true);

        membersRecyclerViewLayoutManager = new LinearLayoutManager(getActivity());
        membersRecyclerView.setLayoutManager(membersRecyclerViewLayoutManager);

        groupHiveList = (RecyclerView) view.findViewById(R.id.groupMemberList);
        groupHiveList.setHasFixedSize(true);
        groupHiveList.setLayoutManager(new LinearLayoutManager(getActivity()));


        membersRecyclerView.getLayoutManager().onSaveInstanceState();
        // On first creation memberAdapter, activityKidsAdapter and groupHivesAdapter are still
        // null; the listeners attach them later. Only topicsAdapter already exists.
        membersRecyclerView.setAdapter(memberAdapter);
        topicsRecyclerView.setAdapter(topicsAdapter);
        kidActivitiesRecyclerView.setAdapter(activityKidsAdapter);

        groupHiveList.setAdapter(groupHivesAdapter);


    }

    /**
     * Forwards the Uri to the host listener when one is set; with none set, the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * topicsDataRef is set in onCreateView, which runs before onResume, so it needs no null check;
     * topics load only from here on.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(groupHivesDataRef != null && valueEventListener != null) {
            groupHivesDataRef.addValueEventListener(valueEventListener);
        }
        topicsDataRef.addValueEventListener(topicsValueEventListener);
    }

    /**
     * Removes the same listener instances that onResume adds, so the fields must still point at
     * the listeners that were attached.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(groupHivesDataRef != null && valueEventListener != null) {
            groupHivesDataRef.removeEventListener(valueEventListener);
        }
        topicsDataRef.removeEventListener(topicsValueEventListener);
    }

    /**
     * Removes the hive listener once more; the topics listener was already removed in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(groupHivesDataRef != null && valueEventListener != null) {
            groupHivesDataRef.removeEventListener(valueEventListener);
        }
    }

    /**
     * Callback a host can implement to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * In hive mode, reads the signed-in user once and then the hive named by the group id. If the
     * hive has coordinates, it shows its distance from the user's home and sets up a map snapshot;
     * every other path hides the hive card.
     */
    private void getHiveInfo() {
        if (hiveMode != null && "1".equalsIgnoreCase(hiveMode)) {
            // The hive id is the first part of the group id
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                final UserDO loggedInUser = dataSnapshot.getValue(UserDO.class);

                                // The hive id is the part of groupId before the first "__". For
                                // example, "abc__xyz" gives "abc", and an id without "__" is used
                                // whole.
                                String[] groupIdArr = groupId.split("__");
                                Helper.getInstance().getReference().child("hives").child(groupIdArr[0]).addListenerForSingleValueEvent(new ValueEventListener(){
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            final HiveDO hiveDO = dataSnapshot.getValue(HiveDO.class);
                                            // A hive without a latitude hides the card. Below,
                                            // parseDouble needs the hive's and the user's
                                            // coordinates to be numeric strings.
                                            if (hiveDO.getLatitude() != null) {
                                                hiveCard.setVisibility(View.VISIBLE);
                                                // These lines assign the fields, so the hive's
                                                // coordinates replace the ones from the arguments.
                                                latitude = hiveDO.getLatitude();
                                                longitude = hiveDO.getLongitude();

                                                System.out.println("==>>== " + loggedInUser.getLatitude() + "," + loggedInUser.getLongitude() + " // " +  latitude + "," + longitude);
                                                double distanceInKm = Helper.distance(Double.parseDouble(loggedInUser.getLatitude()), Double.parseDouble(loggedInUser.getLongitude()), Double.parseDouble(latitude), Double.parseDouble(longitude), 'K');
                                                // The same 1.1 scaling and rounding as for members
                                                // applies here. For example, 4.6 km becomes 5.06,
                                                // which rounds to 5 and shows as "5.0 km".
                                                distanceInKm = Math.round(distanceInKm * 110.00 / 100.00);
                                                hiveLocMessage.setText(hiveDO.getName() + " is " + distanceInKm + " km from your home. Click to see on map.");
                                                hiveDistance.setText(distanceInKm + " km");
                                                // Build Snapshot URL
                                                String snapshotURL = "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=13&scale=1&size=600x200&maptype=roadmap&format=png&visual_refresh=true&markers=size:large%7Ccolor:0xff820a%7Clabel:1%7C" + latitude+ "," + longitude;



                                                // Loads a static map image centred on the hive, with
                                                // one large marker, into the snapshot view.
                                                GlideApp.with(getActivity())
                                                        .load(snapshotURL)
                                                        .fitCenter()
                                                        .thumbnail(0.5f)
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        .into(hiveLocationSnapshot);

                                                // Open in Map
                                                hiveLocationSnapshot.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // A click opens a map query for the hive's
                                                        // coordinates, labelled with its name, addressed to
                                                        // the maps app's activity class.
                                                        String strUri = "http://maps.google.com/maps?q=loc:" + hiveDO.getLatitude() + "," + hiveDO.getLongitude() + " (" + hiveDO.getName() + ")";
                                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
                                                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                                        getContext().startActivity(intent);
                                                    }
                                                });



                                                hiveLocationSnapshot.setVisibility(View.GONE);
                                            } else {
                                                hiveCard.setVisibility(View.GONE);
                                            }

                                        } else {
                                            hiveCard.setVisibility(View.GONE);
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        hiveCard.setVisibility(View.GONE);
                                    }
                                });



                            } else {
                                // A missing user record hides the card.
                                System.out.println("==>>== HERE");
                                hiveCard.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            hiveCard.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Outside hive mode the card is hidden without any database read.
            hiveCard.setVisibility(View.GONE);
            System.out.println("==>>== HIVE MODE " + hiveMode);
        }
    }

}
