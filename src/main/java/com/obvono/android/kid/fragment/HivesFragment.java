/*
 * Shows a kid's schools and other hives (school or hobby-center groups) and lets a parent open the
 * screen for adding the kid to a new hive. The host supplies the kid id, class standards,
 * connection type and ownership flag through setters before the view is built. onCreateView hides
 * or shows sections from those values, sets up two list adapters and calls populateView.
 * populateView reads the kid's user record from Firebase and turns its hives into a sorted school
 * strip, a de-duplicated list of age-tagged hives and, for group connections, the parents' names
 * and pictures. onResume repeats the load, and each pass rebuilds the shared lists rather than
 * adding to them.
 */
package com.obvono.android.kid.fragment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ActivityDO;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.hive.AddKidToHiveActivity;
import com.obvono.android.kid.adapter.KidHivesAdapter;
import com.obvono.android.user.adapter.HiveTopHorizontalAdapter;
import com.obvono.android.user.group.adapter.GroupDetailKidsActivityAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * The kid-specific state (kidId, isMyKid, classStandard, connectionType) comes from the setters,
 * not from the argument bundle. It is kept across recreation through onSaveInstanceState and
 * onCreate.
 */
public class HivesFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores its first argument. onCreate reads it back into
     * mParam1.
     */
    private static final String ARG_PARAM1 = "KID_ID";
    /**
     * Bundle key for newInstance's second argument, read back into mParam2 in onCreate.
     */
    private static final String ARG_PARAM2 = "CLASS_STANDARD";

    /**
     * Filled from the ARG_PARAM1 argument in onCreate. The kid id that the Firebase reads and
     * intents use comes from kidId instead.
     */
    private String mParam1;

    /**
     * Filled from the ARG_PARAM2 argument in onCreate. The sorting of schools uses classStandard
     * instead.
     */
    private String mParam2;

    private ImageButton addSchoolButton;

    private RecyclerView mySchoolRecycleView;
    private LinearLayoutManager topStoryLayoutManager;
    private HiveTopHorizontalAdapter hiveTopAdapter;
    private RecyclerView topStoryRecyclerView;
    private RecyclerView recyclerView;
    private GroupDetailKidsActivityAdapter activityKidsAdapter;
    private RecyclerView kidActivitiesRecyclerView;
    /**
     * Firebase user key of the kid being shown. The connection lookup, populateView and every
     * add-hive intent read it, and populateView does nothing while it is null.
     */
    private String kidId;
    /**
     * Comma-separated list of class standards. It is read from last to first to order the school
     * strip, and schools whose standard is not listed are left out.
     */
    private String classStandard;
    /**
     * Compared case-insensitively with "group". A match shows the limited-access and parent
     * panels; any other value, including null, shows the hive list.
     */
    private String connectionType;
    private LinearLayoutManager kidActivitiesRecyclerViewLayoutManager;
    private CoordinatorLayout fragmentContainer;
    private NestedScrollView dataLayout;
    private RelativeLayout noDataLayout;

    /**
     * Opened in Google Maps when the current-school block is tapped, but only while it and both of
     * its coordinates are non-null.
     */
    private ConnectionDO currentSchool;
    private LinearLayout currentSchooDatalayout;

    private TextView currentSchoolName;
    private TextView currentStandard;
    private ImageView currentShoolImage;
    private LinearLayout currentSchoolayout;
    private LinearLayout fatherMother;
    private LinearLayout fatherPicLayout;
    private LinearLayout motherPicLayout;

    private PolygonImageView motherProfilePic;
    private PolygonImageView fatherProfilePic;

    private TextView father_title;
    private TextView mother_title;


    private RecyclerView hivesRecycleView;
    KidHivesAdapter hiveAdapter;
    /**
     * School hives taken from the kid's record. populateView replaces this list on every load, and
     * entries without an added date are left out.
     */
    private List<ConnectionDO> schoolList = new ArrayList<ConnectionDO>();

    /**
     * Age-tagged, non-school hives shown by hiveAdapter. populateView swaps in a new list at the
     * start of each successful load and then passes that new list to the adapter.
     */
    private List<ConnectionDO> groupConnections = new ArrayList<>();

    private LinearLayout limitedAccess;
    private LinearLayout limitedAccessBottomBorder;

    /**
     * One entry per distinct hive type, rebuilt on each load of the kid's record.
     */
    private ArrayList<ActivityDO> activitiesAndKids;
    private LinearLayoutManager layoutManager;

    /**
     * Passed to both hiveTopAdapter and hiveAdapter when the view is created, so later changes do
     * not reach adapters that already exist.
     */
    private boolean isMyKid;

    private LinearLayout hiveListTitle;

    private TextView add_hive_button_layout;
    private TextView add_hive1_button_layout;
    private TextView no_data_layout_text;

    AssetManager assetManager;
    String roboto_r;
    /**
     * Static, so every instance shares the typeface that the most recent onCreate loaded.
     */
    static Typeface robotoRegular;
    String roboto_m;
    static Typeface robotoMedium;
    String roboto_l;
    String roboto_t;


    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * state set by the setters is saved and restored through the instance-state bundle.
     */
    public HivesFragment() {
        // Required empty public constructor
    }

    /**
     * Must be set before the view is created: onCreateView hands the value to both adapters and to
     * the Firebase path for the connection lookup.
     */
    public void setKidId(String kidId) {
        this.kidId = kidId;
    }
    /**
     * Copied into the adapters in onCreateView, so it only takes effect if called before then.
     */
    public void setIsMyKid(boolean isMyKid) {
        this.isMyKid = isMyKid;
    }
    /**
     * Read in populateView to order the school strip. A null value leaves that strip empty
     * whenever the kid has schools.
     */
    public void setClassStandard(String classStandard) {
        this.classStandard = classStandard;
    }

    /**
     * Read once in onCreateView for panel visibility and again in populateView to decide whether
     * to fetch the parents.
     */
    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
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
        // Stores both strings in the argument bundle. Neither the kidId nor the classStandard
        // field is filled from it.
        HivesFragment fragment = new HivesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);



        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            Log.d("kid_id",mParam1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
        // Restores the saved values only when no setter has filled kidId. This is the case when
        // the system recreates the fragment through the empty constructor.
        if (savedInstanceState != null && kidId == null) {
            kidId = savedInstanceState.getString("kidId");
            isMyKid = savedInstanceState.getBoolean("isMyKid");
            classStandard = savedInstanceState.getString("classStandard");
            connectionType = savedInstanceState.getString("connectionType");
        }
        // The fonts are read from the application's assets on every onCreate and stored in fields,
        // two of which are static.
        assetManager= getContext().getApplicationContext().getAssets();
        roboto_m = "fonts/Roboto-Medium.ttf";
        robotoMedium = Typeface.createFromAsset(assetManager,roboto_m);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(assetManager,roboto_r);

    }

    /**
     * Saves the setter-supplied values so that the restore branch in onCreate can bring them back
     * after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("kidId", kidId);
        outState.putBoolean("isMyKid", isMyKid);
        outState.putString("classStandard", classStandard);
        outState.putString("connectionType", connectionType);
    }

    /**
     * Finds the views, wires the click handlers and sets default visibilities. It then starts the
     * asynchronous loads; the lists fill in when the Firebase callbacks arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_hives, container, false);
        hiveListTitle = (LinearLayout) rootView.findViewById(R.id.hiveListTitle);
        currentShoolImage = (ImageView) rootView.findViewById(R.id.school_image);
        currentSchoolName = (TextView) rootView.findViewById(R.id.current_school_name);
        currentStandard = (TextView) rootView.findViewById(R.id.current_standard);
        currentSchoolayout = (LinearLayout) rootView.findViewById(R.id.current_school_layout);
        currentSchooDatalayout = (LinearLayout) rootView.findViewById(R.id.current_school_data_layout);
        // Tapping the current-school block launches a map view. Without both coordinates, or with
        // currentSchool null, the tap does nothing.
        currentSchooDatalayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentSchool != null && currentSchool.getLongitude()!=null && currentSchool.getLatitude() !=null){
                    String strUri = "http://maps.google.com/maps?q=loc:" + currentSchool.getLatitude() + "," + currentSchool.getLongitude() + " (" + currentSchool.getName() + ")";
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(strUri));

                    // Pins the intent to the Google Maps activity by class name, so the view
                    // action goes to that app rather than to a chooser.
                    intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");

                    getActivity().startActivity(intent);

                }
            }
        });

        hivesRecycleView = (RecyclerView) rootView.findViewById(R.id.hives_recycle_view);


        // This button sends SCHOOL_ADD="1", the same extras as addSchoolButton. The second
        // add-hive button below leaves that extra out.
        add_hive_button_layout = (TextView) rootView.findViewById(R.id.add_hive_button_layout);

        add_hive_button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddKidToHiveActivity.class);
                intent.putExtra("SCHOOL_ADD","1");
                intent.putExtra("KID_ID",kidId);
                intent.putExtra("FINISH_ON_SKIP","1");
                startActivity(intent);
            }
        });

        // A one-time read of the current user's connection record for this kid. Its callback sets
        // the visibility of both add-hive buttons, including add_hive1_button_layout, which is
        // looked up further down in this method. A failed read is ignored.
        Helper.getInstance().getReference().child("connections/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+ "/"+kidId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // If the record is missing, both buttons keep the visibility they were
                        // given in the layout.
                        if(dataSnapshot.exists()) {
                            ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                            // Only a connection whose type is "kid" (case-insensitive) shows the
                            // add-hive buttons. Any other type, or a null type, hides both.
                            if(connectionDO.getType() != null && "kid".equalsIgnoreCase(connectionDO.getType())){
                                add_hive_button_layout.setVisibility(View.VISIBLE);
                                add_hive1_button_layout.setVisibility(View.VISIBLE);
                            }else{
                                add_hive_button_layout.setVisibility(View.GONE);
                                add_hive1_button_layout.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        add_hive1_button_layout = (TextView) rootView.findViewById(R.id.add_hive1_button_layout);
        // Same as the first add-hive button but without SCHOOL_ADD, so AddKidToHiveActivity
        // receives only KID_ID and FINISH_ON_SKIP.
        add_hive1_button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddKidToHiveActivity.class);
                intent.putExtra("KID_ID",kidId);
                intent.putExtra("FINISH_ON_SKIP","1");
                startActivity(intent);
            }
        });

        // Starts AddKidToHiveActivity with the same three extras as add_hive_button_layout.
        addSchoolButton = (ImageButton) rootView.findViewById(R.id.addSchoolButton);

        addSchoolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),AddKidToHiveActivity.class);
                intent.putExtra("SCHOOL_ADD","1");
                intent.putExtra("KID_ID",kidId);
                intent.putExtra("FINISH_ON_SKIP","1");
                startActivity(intent);

            }
        });

        // Starts with an empty list. populateView later gives it the sorted school list through
        // setConnectionsNoSorting.
        hiveTopAdapter = new HiveTopHorizontalAdapter(getContext(), new ArrayList<ConnectionDO>(), this,"hives");
        hiveTopAdapter.setOpenMap("1");
        hiveTopAdapter.setIsMyKid(isMyKid);
        hiveTopAdapter.setKidId(kidId);

        // Horizontal strip of the kid's schools, fed by hiveTopAdapter.
        mySchoolRecycleView = (RecyclerView) rootView.findViewById(R.id.mySchoolRecycleView);
        mySchoolRecycleView.setHasFixedSize(true);
        mySchoolRecycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mySchoolRecycleView.setAdapter(hiveTopAdapter);

        dataLayout = (NestedScrollView) rootView.findViewById(R.id.data_layout);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
        no_data_layout_text = (TextView) rootView.findViewById(R.id.no_data_layout_text_in_hive);
        limitedAccess = (LinearLayout) rootView.findViewById(R.id.limitedAccess);
        limitedAccessBottomBorder = (LinearLayout) rootView.findViewById(R.id.limitedAccessBottomBorder);
        fatherMother = (LinearLayout) rootView.findViewById(R.id.fatherMother);
        fatherPicLayout = (LinearLayout) rootView.findViewById(R.id.fatherPicLayout);
        motherPicLayout = (LinearLayout) rootView.findViewById(R.id.motherPicLayout);

        // Every optional section starts hidden, and the connectionType check below reveals one
        // set. The father and mother picture blocks stay hidden until their user records load.
        hiveListTitle.setVisibility(View.GONE);
        hivesRecycleView.setVisibility(View.GONE);
        limitedAccess.setVisibility(View.GONE);
        limitedAccessBottomBorder.setVisibility(View.GONE);
        fatherMother.setVisibility(View.GONE);
        fatherPicLayout.setVisibility(View.GONE);
        motherPicLayout.setVisibility(View.GONE);

        father_title = (TextView) rootView.findViewById(R.id.father_title);
        mother_title = (TextView) rootView.findViewById(R.id.mother_title);
        fatherProfilePic = (PolygonImageView) rootView.findViewById(R.id.fatherProfilePic);
        motherProfilePic = (PolygonImageView) rootView.findViewById(R.id.motherProfilePic);

        // A "group" connection gets the limited-access banner and parents panel instead of the
        // hive list. Any other type shows the hive list and its title.
        if("group".equalsIgnoreCase(connectionType)){
            limitedAccess.setVisibility(View.VISIBLE);
            limitedAccessBottomBorder.setVisibility(View.VISIBLE);
            fatherMother.setVisibility(View.VISIBLE);
        }else{
            hiveListTitle.setVisibility(View.VISIBLE);
            hivesRecycleView.setVisibility(View.VISIBLE);
        }
        hivesRecycleView.setHasFixedSize(true);
        hivesRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Starts from the still-empty groupConnections with age -1, the same age used later when
        // the kid has no date of birth.
        hiveAdapter = new KidHivesAdapter(getContext(),Helper.adaptToAgeHives(groupConnections,-1),groupConnections);
        hiveAdapter.setSelectedKidId(kidId);
        hiveAdapter.setIsMyKid(isMyKid);
        hivesRecycleView.setAdapter(hiveAdapter);

        // Horizontal layout for the kid-activities list. This fragment sets no adapter on it.
        kidActivitiesRecyclerViewLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);
        kidActivitiesRecyclerView = (RecyclerView)rootView.findViewById(R.id.kid_activities_recycler_view);
        kidActivitiesRecyclerView.setHasFixedSize(true);
		kidActivitiesRecyclerView.setLayoutManager(kidActivitiesRecyclerViewLayoutManager);


        // Starts the first load here. onResume loads again, so a first showing triggers two passes
        // over the same record.
        populateView();

        return rootView;
    }

    /**
     * Reads users/<kidId> once and builds three results from it: the school strip, the age-tagged
     * hive list and, for group connections, the parents panel. A second read of the same record
     * then supplies the date of birth that filters the hive list.
     */
    private void populateView(){
        if(kidId != null) {
            Helper.getInstance().getReference().child("users").child(kidId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // When the record is missing, none of the lists are touched, but the
                            // data layout is still shown below.
                            if(dataSnapshot.exists()){
                                // The lists are replaced rather than cleared, so repeated loads
                                // from onResume never accumulate entries.
                                activitiesAndKids = new ArrayList<>();
                                groupConnections = new ArrayList<>();
                                Map<String, UserMiniDO> kidsInActivity = new HashMap<>();
                                UserDO userDO = dataSnapshot.getValue(UserDO.class);

                                // A null parent id never matches the current user's id. In that
                                // case the viewer gets the shorter no-data text.
                                if(FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(userDO.getFatherId()) ||
                                        FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(userDO.getMotherId())
                                        ){
                                    no_data_layout_text.setText("No Data\nEnroll your kid to school or hobby center.");
                                }else{
                                    no_data_layout_text.setText("No School or Hobby Center");
                                }
                                // Only group connections fetch the parents. Each parent is a
                                // separate one-time read that reveals its own picture block when
                                // it succeeds.
                                if("group".equalsIgnoreCase(connectionType)){
                                    if(userDO.getFatherId() != null){
                                        Helper.getInstance().getReference().child("users").child(userDO.getFatherId())
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        // The name is set before the context check, so a
                                                        // detached fragment still gets the text but skips
                                                        // the Glide load.
                                                        if(dataSnapshot.exists()) {
                                                            UserDO father = dataSnapshot.getValue(UserDO.class);
                                                            fatherPicLayout.setVisibility(View.VISIBLE);

                                                            father_title.setText(father.getName());
                                                            // getContext() is null once the fragment is
                                                            // detached, and Glide needs a context, so the image
                                                            // load stops here.
                                                            if(getContext() == null){
                                                                return;
                                                            }
                                                            GlideApp.with(getContext())
                                                                    .load(father.getProfilePic())
                                                                    .centerCrop()
                                                                    .thumbnail(0.5f)
                                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                    .into(fatherProfilePic);
                                                        }

                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                    }
                                    // Same as the father branch: it reveals motherPicLayout, sets
                                    // the name and loads the picture only while attached.
                                    if(userDO.getMotherId() != null){
                                        Helper.getInstance().getReference().child("users").child(userDO.getMotherId())
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        if(dataSnapshot.exists()) {
                                                            UserDO mother = dataSnapshot.getValue(UserDO.class);
                                                            motherPicLayout.setVisibility(View.VISIBLE);
                                                            mother_title.setText(mother.getName());
                                                            if(getContext() == null){
                                                                return;
                                                            }
                                                            GlideApp.with(getContext())
                                                                    .load(mother.getProfilePic())
                                                                    .centerCrop()
                                                                    .thumbnail(0.5f)
                                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                    .into(motherProfilePic);
                                                        }


                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                    }

                                }
                                // The hives map's keys are split on "__" below. Each key in
                                // ageHiveMapping packs an age, a hive key and a type.
                                HashMap<String,HiveDO> hives = userDO.getHives();
                                HashMap<String,String> ageHiveMapping = userDO.getAgeHiveMapping();

                                HashMap<String,HiveDO> filteredHives = new HashMap<>();


                                schoolList = new ArrayList<>();
                                // Splits the hives in one pass. School entries become group
                                // connections for the top strip, and every other entry is kept at
                                // most once per two-part key prefix in filteredHives.
                                if(hives != null){
                                    for(Map.Entry<String,HiveDO>  entry : hives.entrySet()){
                                        // A school hive becomes a ConnectionDO of type "group"
                                        // whose group id is the hive id. Its class standard is
                                        // kept for the sort that follows.
                                        if(entry.getValue().getType() !=null && "school".equalsIgnoreCase(entry.getValue().getType())){
                                            HiveDO hiveDO = entry.getValue();
                                            ConnectionDO connectionDO = new ConnectionDO();
                                            connectionDO.setHiveId(hiveDO.getHiveId());
                                            System.out.println( " // // #1 "+ hiveDO.getName());
                                            connectionDO.setName(hiveDO.getName());
                                            connectionDO.setProfilePic(hiveDO.getProfilePic());
                                            connectionDO.setSubtitle(hiveDO.getType());
                                            connectionDO.setConnectionTitle(hiveDO.getType());
                                            connectionDO.setCategory("hive_group");
                                            connectionDO.setLongitude(hiveDO.getLongitude());
                                            connectionDO.setLatitude(hiveDO.getLatitude());
                                            connectionDO.setSystemGenerated("1");
                                            connectionDO.setType("group");
                                            connectionDO.setGroupId(hiveDO.getHiveId());
                                            connectionDO.setClassStandard(hiveDO.getClassStandard());
                                            connectionDO.setAddedDatetime(hiveDO.getAddedDatetime());
                                            // Schools without an added date are built but left out
                                            // of the list.
                                            if(hiveDO.getAddedDatetime() != null){
                                                schoolList.add(connectionDO);
                                            }

                                        }else{
                                            // Each non-school key needs at least one "__", because
                                            // keyArr[1] is read unconditionally. For example,
                                            // "h1__music__x" and "h1__music__y" share the prefix
                                            // "h1__music", so whichever comes first in the
                                            // HashMap's iteration order is kept.
                                            String key =  entry.getKey();
                                            String []keyArr = key.split("__");
                                            // keep only the first named hive for each "<part0>__<part1>" key prefix
                                            if(filteredHives.get(keyArr[0] + "__" + keyArr[1]) == null){
                                                // Entries with a null or empty name are not stored,
                                                // so a later entry with the same prefix that does
                                                // have a name can still take the slot.
                                                if(entry.getValue().getName() != null && !"".equalsIgnoreCase(entry.getValue().getName())){
                                                    filteredHives.put(keyArr[0] + "__" + keyArr[1],entry.getValue());
                                                    System.out.println("=== >>>> "  + keyArr[0] + "__" + keyArr[1] + " // "+ entry.getValue().getName());
                                                }

                                            }
                                        }
                                    }
                                    // From here on, hives holds only the de-duplicated non-school
                                    // entries, so the second loop never sees schools.
                                    hives = filteredHives;
                                }

                                // When there are no schools, the top adapter is not updated and
                                // keeps what it showed before.
                                if(schoolList.size()>0){
                                    List<ConnectionDO> sortedSchoolList = new ArrayList<>();
                                    if(classStandard != null){

                                        // Walks the standards from last to first. With
                                        // classStandard "1,2,3", schools in standard 3 come first,
                                        // then 2, then 1, and a school whose standard is not
                                        // listed is dropped.
                                        String []classStandardArr = classStandard.split(",");
                                        for(int i=classStandardArr.length-1;i>=0;i--){
                                            for(int j=0;j<schoolList.size();j++){
                                                if(classStandardArr[i].equalsIgnoreCase(schoolList.get(j).getClassStandard())){
                                                    sortedSchoolList.add(schoolList.get(j));
                                                }
                                            }
                                        }
                                    }
                                    // When classStandard is null, this passes an empty list even
                                    // though schools exist.
                                    hiveTopAdapter.setConnectionsNoSorting(sortedSchoolList);
                                    hiveTopAdapter.notifyDataSetChanged();
                                }

                                // Converts each filtered hive into a connection that uses the
                                // hive's own type. It then collects the ages at which the kid was
                                // mapped to that hive.
                                if(hives != null){
                                    for(Map.Entry<String,HiveDO>  entry : hives.entrySet()){
                                        HiveDO hiveDO = entry.getValue();
                                        ConnectionDO connectionDO = new ConnectionDO();
                                        connectionDO.setHiveId(hiveDO.getHiveId());
                                        System.out.println( " // // #2 "+ hiveDO.getName() + " // " + hiveDO.getType());
                                        connectionDO.setName(hiveDO.getName());
                                        connectionDO.setProfilePic(hiveDO.getProfilePic());
                                        if("school".equalsIgnoreCase(hiveDO.getType())){
                                            connectionDO.setSubtitle(hiveDO.getType());
                                        }else{
                                            connectionDO.setSubtitle(hiveDO.getType());
                                        }
                                        connectionDO.setConnectionTitle(hiveDO.getType());
                                        connectionDO.setCategory("hive_group");
                                        connectionDO.setLongitude(hiveDO.getLongitude());
                                        connectionDO.setLatitude(hiveDO.getLatitude());
                                        connectionDO.setSystemGenerated("1");
                                        connectionDO.setType(hiveDO.getType());
                                        connectionDO.setGroupId(hiveDO.getHiveId());
                                        // Label shown next to the ages of each hive entry.
                                        connectionDO.setExtraTitle("AT AGE");
                                        // Without an age mapping, no hive enters groupConnections,
                                        // so the hive list stays empty.
                                        if(ageHiveMapping != null){
                                            HashMap<String, ArrayList<String>> agesMap  = new HashMap<>();

                                            ArrayList<String> l1;
                                            // mapping keys have the form "<age>::::<hiveId>__...::::<type>"
                                            for(Map.Entry<String,String> entry1 : ageHiveMapping.entrySet()){
                                                // Each key needs at least three "::::" parts. For a
                                                // key "5::::h1__x::::music", ageEntryArr is ["5",
                                                // "h1__x", "music"] and hiveIdArr[0] is "h1".
                                                String[] ageEntryArr = entry1.getKey().split("::::");
                                                String[] hiveIdArr= ageEntryArr[1].split("__");
                                                // Matches on hive id plus type. The example key
                                                // above matches a hive whose id is "h1" and type is
                                                // "music", and adds age "5" under "h1::::music".
                                                if((hiveIdArr[0]+ageEntryArr[2]).equalsIgnoreCase(hiveDO.getHiveId()+hiveDO.getType())){
                                                    // The first match creates the bucket, and every
                                                    // match, including the first, then adds its age.
                                                    if(agesMap.get(hiveIdArr[0]+ "::::" + ageEntryArr[2]) == null){
                                                        System.out.println("===>>>> " + ageEntryArr[1] + "::::" + ageEntryArr[2]);
                                                        agesMap.put( hiveIdArr[0]+ "::::" + ageEntryArr[2],new ArrayList<String>());
                                                    }
                                                    agesMap.get(hiveIdArr[0]+ "::::" + ageEntryArr[2]).add(ageEntryArr[0]);
                                                }
                                            }
                                            // Only a hive with at least one mapped age goes on to
                                            // the duplicate check and into groupConnections.
                                            if(agesMap.get((hiveDO.getHiveId()+ "::::" + hiveDO.getType())) != null){
                                                l1 = agesMap.get(hiveDO.getHiveId()+ "::::" + hiveDO.getType());
                                                // Removes repeated ages while keeping first-seen
                                                // order. For example, ["5", "6", "5"] becomes ["5",
                                                // "6"].
                                                ArrayList<String> l2 = new ArrayList<String>();
                                                for(String l: l1){
                                                    if(!l2.contains(l)){
                                                        l2.add(l);
                                                    }
                                                }
                                                connectionDO.setAges(l2);
                                                // A new connection is skipped when an existing one
                                                // has the same hive id and type (case-insensitive)
                                                // and shares at least one age. For example, an
                                                // existing entry with ages [5, 6] blocks a new one
                                                // with [6, 7], but a new one with [8] is added, so
                                                // one hive can appear twice with disjoint ages.
                                                boolean found = false;
                                                for(int i=0;i<groupConnections.size();i++){
                                                    ConnectionDO connectionDO1 = groupConnections.get(i);
                                                    // getHiveId() and getType() are dereferenced here,
                                                    // so both must be non-null for a hive that reaches
                                                    // this check.
                                                    if(connectionDO.getHiveId().equalsIgnoreCase(connectionDO1.getHiveId()) &&
                                                            connectionDO.getType().equalsIgnoreCase(connectionDO1.getType())){
                                                        ArrayList<String> ages1 = connectionDO1.getAges();
                                                        ArrayList<String> ages2 = connectionDO.getAges();
                                                        boolean found1 = false;
                                                        // The labeled break leaves both age loops at the
                                                        // first shared age. The outer break then stops the
                                                        // scan of groupConnections.
                                                        A:for(int j=0;j<ages1.size();j++){
                                                            for(int k=0;k<ages2.size();k++){
                                                                if(ages1.get(j).equalsIgnoreCase(ages2.get(k))){
                                                                    found1 = true;
                                                                    break A;
                                                                }
                                                            }
                                                        }
                                                        if(found1 == true){
                                                            found = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if(found == false){
                                                    groupConnections.add(connectionDO);
                                                }
                                            }
                                        }

                                        // Adds one activity per distinct hive type. Each one
                                        // counts a single kid and refers to the same
                                        // kidsInActivity map, which stays empty.
                                        ActivityDO activityDO = new ActivityDO();
                                        activityDO.setActivityName(hiveDO.getType());
                                        activityDO.setNumberOfKids(1);
                                        activityDO.setKidsDoingThisActivity(kidsInActivity);
                                        boolean found = false;
                                        for(int k=0;k<activitiesAndKids.size();k++){
                                            String activityName = activitiesAndKids.get(k).getActivityName();
                                            // Compares null names with null types and other names
                                            // case-insensitively, so "Music" and "music" count as
                                            // one activity.
                                            if(activityName == null ? hiveDO.getType() == null : activityName.equalsIgnoreCase(hiveDO.getType())){
                                                found = true;
                                                break;
                                            }
                                        }
                                        if(found == false){
                                            activitiesAndKids.add(activityDO);
                                        }
                                    }
                                }

                                // Prints each connection's ages to standard output. ageStr starts
                                // with a separator, so ages [5, 6] print as ", 5, 6".
                                for(int i=0;i<groupConnections.size();i++){
                                    ArrayList<String> ages = groupConnections.get(i).getAges();
                                    String ageStr= "";
                                    for(int j=0;j<ages.size();j++){
                                        ageStr = ageStr + ", "+ ages.get(j);
                                    }
                                    System.out.println("------ " +i +" : " +groupConnections.get(i).getName() + "::" +groupConnections.get(i).getType()+ "::" + ageStr);
                                }




                                // Reads the same user record again to get the date of birth. The
                                // kid's age then decides which of the built groupConnections the
                                // hive adapter shows.
                                Helper.getInstance().getReference().child("users").child(kidId)
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if(dataSnapshot.exists()) {
                                                    UserDO kidDO = dataSnapshot.getValue(UserDO.class);
                                                    String dateOfBirth = kidDO.getDateOfBirth();

                                                    if(dateOfBirth != null) {
                                                        // date of birth is stored as day/month/year
                                                        String[] dateOfBirthArr = dateOfBirth.split("/");
                                                        // The array is read in reverse, so the year, month
                                                        // and day parts go to LocalDate in that order. A
                                                        // value without two "/" separators, or with a
                                                        // non-numeric part, throws here.
                                                        LocalDate birthdate = new LocalDate(Integer.parseInt(dateOfBirthArr[2]), Integer.parseInt(dateOfBirthArr[1]), Integer.parseInt(dateOfBirthArr[0]));
                                                        LocalDate now = new LocalDate();
                                                        // Counts only completed years, so the age rises on
                                                        // the birthday itself and not before.
                                                        Years age = Years.yearsBetween(birthdate, now);
                                                        // Passes both the age-adapted view and the full
                                                        // groupConnections list, replacing the list the
                                                        // adapter was built with in onCreateView.
                                                        hiveAdapter.setConnections(Helper.adaptToAgeHives(groupConnections, age.getYears()), groupConnections);
                                                        hiveAdapter.notifyDataSetChanged();
                                                    }else{
                                                        // With no date of birth, the adapter gets age -1,
                                                        // the same value used when it was first created.
                                                        hiveAdapter.setConnections(Helper.adaptToAgeHives(groupConnections, -1), groupConnections);
                                                        hiveAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });


                            }
                            // Runs whether or not the record existed, so after any successful
                            // callback the data layout is visible and the no-data layout is
                            // hidden.
                            dataLayout.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);


                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
    }

    /**
     * Reloads the kid's record every time the fragment comes to the foreground, so hives added in
     * AddKidToHiveActivity appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        populateView();
    }
}
