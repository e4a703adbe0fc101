/*
 * Shows the signed-in user's own profile screen: their picture, kid and spouse connections, and
 * their check-ins. Two Firebase Realtime Database listeners follow the user's node under "users"
 * and their node under "connections", and a Firestore snapshot listener follows the user's
 * "checkIns" subcollection, newest first. onCreateView builds the views, references, adapters and
 * listeners; onResume attaches the Realtime Database listeners and onPause and onDestroy detach
 * them. getCheckinData replaces the Firestore registration each time it is called. When
 * Helper.isPhoneBasedAuth() is true, check-ins are labelled as events, several sections are
 * hidden, and check-ins are not split into a separate local list.
 */
package com.obvono.android.user.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.obvono.android.R;
import com.obvono.android.dataobject.CheckInDO;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.UpdateProfileActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.adapter.CheckInListAdapter;
import com.obvono.android.user.adapter.LatestCheckinsAdapter;
import com.obvono.android.user.adapter.SettingsFamilyAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.guide_view.shape.Focus;
import com.obvono.android.utility.guide_view.shape.ShapeType;

import java.util.ArrayList;
import java.util.List;

public class MyselfFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView familyRecyclerView, checkInsRecycleView, localCheckinRecyclerView;
    private RelativeLayout noDataLayout;
    private LinearLayoutManager familyLayoutManager, localCheckLayoutManager;
    private SettingsFamilyAdapter familyAdapter;
    private CheckInListAdapter checkInListAdapter;
    private LatestCheckinsAdapter localCheckinAdapter;
    /**
     * Both lists are replaced with fresh ones by getCheckinData and by every snapshot, so the
     * adapters are handed a new list and never one being appended to.
     */
    private List<CheckInDO> checkIns = new ArrayList<>();
    private List<CheckInDO> localCheckIns = new ArrayList<>();
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private ImageButton addSpouseImageButton;
    private PolygonImageView profilePic, spouseProfilePic;
    private UserDO loggedInUserDO;
    private ArrayList<ConnectionDO> myFamily;
    private TextView spouseName;
    private LinearLayout spouse_layout;
    private LinearLayout events_interested;
    private TextView userPhoneNumber;
    private ImageView user_profile_pic;
    private ImageView editTag;
    TextView places_i_visited;
    private LinearLayout checkin_title_layout;
    /**
     * Gates the upload-picture click handler; when false, tapping the upload button does nothing.
     */
    private boolean editMode = true;
    private Query checkInRef;
    /**
     * The active Firestore registration; getCheckinData removes any previous one before making a
     * new one, and onPause and onDestroy remove it.
     */
    private ListenerRegistration checkInRefListener;
    private DatabaseReference myselfRef;
    /**
     * Created once in onCreateView and attached only in onResume, so each resume adds exactly one
     * of each after the matching removal in onPause.
     */
    private ValueEventListener myselfValueEventListner, valueEventListener;
    LinearLayout localCheckinRecyclerView_layout;
    private DatabaseReference connectionRef;

    public MyselfFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyselfFragment.
     */
    public static MyselfFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle, so they are restored with the fragment
        // rather than passed through the constructor.
        MyselfFragment fragment = new MyselfFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_myself, container, false);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
        addSpouseImageButton = (ImageButton) rootView.findViewById(R.id.addSpouseImageButton);
        spouseName = (TextView) rootView.findViewById(R.id.spouse_name);
        spouseProfilePic = (PolygonImageView) rootView.findViewById(R.id.spouse_profilePic);
        checkin_title_layout = (LinearLayout) rootView.findViewById(R.id.checkin_title_layout);
        spouse_layout = (LinearLayout) rootView.findViewById(R.id.spouse_layout);
        // Under phone-based sign-in the check-in area is relabelled for events and the spouse, kid
        // achievement and local check-in sections are hidden.
        if (Helper.isPhoneBasedAuth()) {
            ((TextView) rootView.findViewById(R.id.checkin_label)).setText("My Events");
            ((TextView) rootView.findViewById(R.id.whenDateText)).setText("Create Event");
            spouse_layout.setVisibility(View.GONE);


            LinearLayout layout1 = (LinearLayout) rootView.findViewById(R.id.layout1);
            LinearLayout layout2 = (LinearLayout) rootView.findViewById(R.id.layout2);
            ImageView imageViewSeperator = (ImageView) rootView.findViewById(R.id.imageViewSeperator);
            CardView kid_achievements_card = (CardView) rootView.findViewById(R.id.kid_achievements_card);
            // These locals shadow the same-named fields, so only the views are hidden here; the
            // fields themselves are filled from the same ids after this block, which the snapshot
            // listener relies on.
            LinearLayout checkin_title_layout = (LinearLayout) rootView.findViewById(R.id.checkin_title_layout);
            LinearLayout events_interested = (LinearLayout) rootView.findViewById(R.id.events_interested);
            LinearLayout localCheckinRecyclerView_layout = (LinearLayout) rootView.findViewById(R.id.localCheckinRecyclerView_layout);
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            imageViewSeperator.setVisibility(View.GONE);
            kid_achievements_card.setVisibility(View.GONE);
            checkin_title_layout.setVisibility(View.GONE);
            events_interested.setVisibility(View.GONE);
            localCheckinRecyclerView_layout.setVisibility(View.GONE);
        }

        places_i_visited = (TextView) rootView.findViewById(R.id.places_i_visited);
        localCheckinRecyclerView_layout = (LinearLayout) rootView.findViewById(R.id.localCheckinRecyclerView_layout);
        events_interested = (LinearLayout) rootView.findViewById(R.id.events_interested);
        editTag = (ImageView) rootView.findViewById(R.id.edit_tag);
        userPhoneNumber = (TextView) rootView.findViewById(R.id.my_title);
        profilePic = (PolygonImageView) rootView.findViewById(R.id.user_profilePic);
        user_profile_pic = (ImageView) rootView.findViewById(R.id.uploadPicBtn);
        // Opens UpdateProfileActivity only while editMode is true.
        user_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    Intent intent = new Intent(getActivity(), UpdateProfileActivity.class);
                    startActivity(intent);
                }
            }
        });


        getContext().getSharedPreferences("lilhive_pref", 0);
        familyLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        familyRecyclerView = (RecyclerView) rootView.findViewById(R.id.family_recycler_view);
        familyRecyclerView.setHasFixedSize(true);
        familyRecyclerView.setLayoutManager(familyLayoutManager);

        // Path is users/<uid>; getCurrentUser() must return a signed-in user, or getUid() throws a
        // NullPointerException before any view is returned.
        myselfRef = Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        myselfValueEventListner = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node leaves loggedInUserDO and the picture as they were.
                if (dataSnapshot.exists()) {
                    loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                    GlideApp.with(getContext()).load(loggedInUserDO.getProfilePic()).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(profilePic);
                    populateUser();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        myFamily = new ArrayList<>();
        // Path is connections/<uid>; each child is read as one ConnectionDO.
        connectionRef = Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The adapter starts with the empty list and is later handed each rebuilt list through
        // setConnections.
        familyAdapter = new SettingsFamilyAdapter(getContext(), myFamily, true);
        familyRecyclerView.setAdapter(familyAdapter);
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The list is rebuilt on every change so connections removed on the server
                    // also disappear from the row.
                    myFamily = new ArrayList<>();
                    boolean spouseFound = false;
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                        // Kids are matched case-sensitively and skipped when they have no name;
                        // the spouse check below ignores case, so "Spouse" matches there but "Kid"
                        // does not match here.
                        if ("kid".equals(connectionDO.getType()) && connectionDO.getName() != null) {
                            System.out.println("===>> my family " + connectionDO.getName());
                            myFamily.add(connectionDO);
                        }
                        // If several children are spouses, the last one read sets the name and
                        // picture.
                        if ("spouse".equalsIgnoreCase(connectionDO.getType())) {
                            spouseFound = true;
                            spouseName.setText(connectionDO.getName());
                            addSpouseImageButton.setVisibility(View.GONE);
                            GlideApp.with(getActivity()).load(connectionDO.getProfilePic()).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(spouseProfilePic);
                            spouseProfilePic.setVisibility(View.VISIBLE);
                        }
                    }
                    // With no spouse and not phone-based sign-in, the host is asked to show an
                    // intro pointing at the add-spouse button; any exception, including a
                    // ClassCastException when the host is not UserHomeNavigationActivity, is
                    // ignored.
                    if (!spouseFound && !Helper.isPhoneBasedAuth()) {
                        try {
                            ((UserHomeNavigationActivity) getActivity()).showIntro(addSpouseImageButton, "addSpouseButton", "Invite or connect with your spouse. ", Focus.ALL, ShapeType.CIRCLE);

                        } catch (Exception e) {

                        }
                    }
                    familyAdapter.setConnections(myFamily);
                    familyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // The check-in list is vertical and the local check-in list is horizontal; both adapters
        // start empty and are filled only by the snapshot listener.
        checkInsRecycleView = (RecyclerView) rootView.findViewById(R.id.checkInsRecycleView);
        checkInsRecycleView.setHasFixedSize(true);
        checkInsRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        checkInListAdapter = new CheckInListAdapter(getActivity(), new ArrayList<CheckInDO>());
        checkInsRecycleView.setAdapter(checkInListAdapter);

        localCheckinRecyclerView = (RecyclerView) rootView.findViewById(R.id.localCheckinRecyclerView);
        localCheckinRecyclerView.setHasFixedSize(true);
        localCheckinRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        localCheckinAdapter = new LatestCheckinsAdapter(getActivity(), new ArrayList<CheckInDO>());
        localCheckinRecyclerView.setAdapter(localCheckinAdapter);

        // Registers the Firestore listener now; onResume calls it again, and the removal at the
        // start of getCheckinData keeps only one registration live.
        getCheckinData();
        return rootView;
    }

    /**
     * Loads the profile picture into the hexagon view with centre crop, a half-size thumbnail
     * first, and full disk caching.
     */
    private void populateUser() {
        GlideApp.with(getActivity()).load(loggedInUserDO.getProfilePic()).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(profilePic);
    }

    /**
     * Forwards the uri to the host's listener only when one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Realtime Database delivers the current value to a newly added ValueEventListener, so the
        // views refresh on every resume.
        connectionRef.addValueEventListener(valueEventListener);
        myselfRef.addValueEventListener(myselfValueEventListner);

        getCheckinData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching on pause stops callbacks from touching views while the fragment is not in the
        // foreground.
        connectionRef.removeEventListener(valueEventListener);
        myselfRef.removeEventListener(myselfValueEventListner);
        // checkInRefListener was set by the getCheckinData call in onCreateView, so it is not null
        // here.
        checkInRefListener.remove();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the detaching done in onPause.
        connectionRef.removeEventListener(valueEventListener);
        myselfRef.removeEventListener(myselfValueEventListner);
        checkInRefListener.remove();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Registers a snapshot listener on users/<uid>/checkIns ordered by createDatetime descending,
     * and sorts each delivered snapshot into the two adapters.
     */
    public void getCheckinData() {

        // Drop the previous registration so only one snapshot listener is active
        if (checkInRefListener != null) {
            checkInRefListener.remove();
        }
        // The query is rebuilt on each call from the current user's uid.
        checkInRef = Helper.getFirestoreInstance()
                .collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("checkIns")
                .orderBy("createDatetime", Query.Direction.DESCENDING);
        checkIns = new ArrayList<>();
        localCheckIns = new ArrayList<>();
        checkInRefListener = checkInRef.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                // Counts every document, so a user whose check-ins are all local still counts as
                // having data.
                int totalCheckIns = 0;
                // On an error nothing is changed and the previous lists and visibility stay on
                // screen.
                if (e == null) {
                    checkIns = new ArrayList<>();
                    localCheckIns = new ArrayList<>();
                    for (DocumentSnapshot doc : documentSnapshots) {
                        totalCheckIns++;
                        CheckInDO checkInDO = doc.toObject(CheckInDO.class);
                        // Under phone-based sign-in every document goes to the main list;
                        // otherwise a non-null localCheckIn sends it to the local list. For
                        // example, three documents with one local give two main entries and one
                        // local entry.
                        if (Helper.isPhoneBasedAuth()) {
                            checkIns.add(checkInDO);
                        } else if (checkInDO.getLocalCheckIn() == null) {
                            checkIns.add(checkInDO);
                        } else {
                            localCheckIns.add(checkInDO);
                        }
                    }

                    System.out.println("Total local check ins " + localCheckIns.size());
                    // With no documents the empty-state layout replaces the lists, except under
                    // phone-based sign-in, where the empty-state layout is hidden as well.
                    if (totalCheckIns == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        checkInsRecycleView.setVisibility(View.GONE);
                        events_interested.setVisibility(View.GONE);
                        localCheckinRecyclerView_layout.setVisibility(View.GONE);
                        if (Helper.isPhoneBasedAuth()) {
                            noDataLayout.setVisibility(View.GONE);
                        }
                    }

                    if (totalCheckIns > 0) {

                        // The main adapter is updated whenever there is any document, even if
                        // every one was local and the main list is empty.
                        checkInListAdapter.setCheckIns(checkIns);
                        checkInListAdapter.notifyDataSetChanged();


                        // The interested-events section shows only when the main list has entries.
                        if (checkIns.size() > 0) {
                            events_interested.setVisibility(View.VISIBLE);
                        } else {
                            events_interested.setVisibility(View.GONE);
                        }
                        // The local section and its heading show only when at least one document
                        // had localCheckIn set.
                        if (localCheckIns.size() > 0) {
                            localCheckinRecyclerView.setVisibility(View.VISIBLE);
                            places_i_visited.setVisibility(View.VISIBLE);
                            localCheckinRecyclerView_layout.setVisibility(View.VISIBLE);

                            localCheckinAdapter.setCheckIns(localCheckIns);
                            localCheckinAdapter.notifyDataSetChanged();
                            System.out.println("Total local check ins #1 " + localCheckIns.size());
                        } else {
                            localCheckinRecyclerView.setVisibility(View.GONE);
                            places_i_visited.setVisibility(View.GONE);
                            localCheckinRecyclerView_layout.setVisibility(View.GONE);
                        }
                        // Any data hides the empty-state layout and shows the main check-in list.
                        noDataLayout.setVisibility(View.GONE);
                        checkInsRecycleView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
