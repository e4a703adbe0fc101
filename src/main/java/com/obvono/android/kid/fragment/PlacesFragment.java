/*
 * Shows one kid's check-ins in two lists: regular check-ins in a vertical list and local check-ins
 * in a horizontal strip. When the view is built with a kid id, two one-time Realtime Database
 * reads run. The first, under users/kidId, picks the empty-state text. The second, under
 * connections/currentUid/kidId, fills connectionType. Check-ins are then queried from Firestore
 * under users/kidId/checkIns and split between the two adapters. The list reloads on
 * pull-to-refresh and once, 5 seconds after each resume; onPause cancels any reload still pending.
 * connectionType lives on the fragment instance, so a view rebuilt on the same instance loads
 * straight away without reading the connection again.
 */
package com.obvono.android.kid.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.obvono.android.R;
import com.obvono.android.dataobject.CheckInDO;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.user.adapter.CheckInListAdapter;
import com.obvono.android.user.adapter.LatestCheckinsAdapter;
import com.obvono.android.utility.Helper;

import java.util.ArrayList;
import java.util.List;

public class PlacesFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Bundle key used to save kidId and restore it after the framework recreates the fragment.
     */
    private static final String STATE_KID_ID = "kidId";

    /**
     * Both lists are replaced with new instances on every load rather than cleared, and each
     * successful load hands the new instances to the adapters.
     */
    List<CheckInDO> checkIns = new ArrayList<>();
    List<CheckInDO> localCheckIns = new ArrayList<>();
    private LinearLayout events_interested;
    private LinearLayout local_checkin_layout;
    private LinearLayout placesLayout;
    private RelativeLayout noDataLayout;
    private TextView no_data_layout_text_places;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CheckInListAdapter checkInListAdapter;
    private LatestCheckinsAdapter localCheckinAdapter;
    private LinearLayoutManager localCheckLayoutManager;
    private RecyclerView localCheckinRecyclerView;

    //set your kid id
    private String kidId;

    /**
     * Posts the delayed reload scheduled in onResume; onPause clears everything pending on it.
     */
    private Handler handler = new Handler();
    /**
     * Gates loading: loadCheckInList does nothing but stop the spinner while this is null, and a
     * non-null value is kept for the life of the instance.
     */
    private String connectionType = null;

    /**
     * Read when the view is created and on every reload. It is kept in the saved instance state,
     * so a fragment recreated by the framework gets it back in onCreate.
     */
    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PlacesFragment.
     */
    public static PlacesFragment newInstance(String param1, String param2) {
        PlacesFragment fragment = new PlacesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PlacesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; when present, both values are only stored in fields.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // A kid id set through setKidId before onCreate takes priority; the saved value is used
        // only when the field is still null.
        if (savedInstanceState != null && kidId == null) {
            kidId = savedInstanceState.getString(STATE_KID_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_KID_ID, kidId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_places, container, false);

        events_interested = (LinearLayout) rootView.findViewById(R.id.events_interested);
        local_checkin_layout = (LinearLayout) rootView.findViewById(R.id.local_checkin_layout);
        placesLayout = (LinearLayout) rootView.findViewById(R.id.places_layout);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
        no_data_layout_text_places = (TextView) rootView.findViewById(R.id.no_data_layout_text_places);


        //check in list start
        RecyclerView checkInsRecycleView = (RecyclerView) rootView.findViewById(R.id.checkInsRecycleView);
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter contents
        // change.
        checkInsRecycleView.setHasFixedSize(true);
        checkInsRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Starts empty; loadCheckInList swaps in the fetched list.
        checkInListAdapter = new CheckInListAdapter(getActivity(), new ArrayList<CheckInDO>());
        checkInsRecycleView.setAdapter(checkInListAdapter);
        //check in list end


        //local check ins start
        localCheckinRecyclerView = (RecyclerView) rootView.findViewById(R.id.localCheckinRecyclerView);
        localCheckinRecyclerView.setHasFixedSize(true);
        //local check ins end


        localCheckinRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        localCheckinAdapter = new LatestCheckinsAdapter(getActivity(), new ArrayList<CheckInDO>());
        localCheckinRecyclerView.setAdapter(localCheckinAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentLight, R.color.colorAccent, R.color.colorAccentDark);

        //pull to Refresh
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // If connectionType has not arrived yet, this call only hides the refresh
                        // spinner.
                        loadCheckInList();
                    }
                }
        );


        // Without a kid id no reads are made, so both lists stay empty and the layouts keep their
        // inflated visibility.
        if(kidId==null){
            System.out.println("===>> kid id is null");
        }else {

            // Pick the empty-state text depending on whether the current user is a parent of the kid
            Helper.getInstance().getReference().child("users").child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // If the user record is missing, the empty-state text keeps its layout
                    // default.
                    if (dataSnapshot.exists()) {
                        UserDO userDO = dataSnapshot.getValue(UserDO.class);

                        // parents
                        if (FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(userDO.getFatherId()) || FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(userDO.getMotherId())) {
                            no_data_layout_text_places.setText("No Check-ins.\nYou can checkin places you take your kid.");
                        }else {
                            no_data_layout_text_places.setText("No Check-ins");
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // On the first view for this instance the type is fetched; later views reuse the
            // cached value and load at once.
            if (connectionType == null) {
                Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // With no connection record, connectionType stays null, so no check-ins
                        // load now and every later reload returns early.
                        if (dataSnapshot.exists()) {
                            ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                            connectionType = connectionDO.getType();
                            loadCheckInList();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            } else {
                loadCheckInList();
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


        // Schedules a single reload 5000 ms after resume, not a repeating poll.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCheckInList();
            }
        },5000);

    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every pending callback and message, so the delayed reload never
        // runs after the fragment pauses.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * family_kid and friend_kid connections see only check-ins whose share flag is the string "1".
     * Any other type gets every check-in; while the type is null nothing is loaded. Results are ordered newest first by
     * createDatetime.
     */
    private void loadCheckInList() {
        // The lists are reset even on the early return below.
        checkIns = new ArrayList<>();
        localCheckIns = new ArrayList<>();

        if (connectionType == null) {
            // Hides the spinner in case a pull-to-refresh started this call.
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        if(kidId!=null) {
            Query collectionReference = Helper.getFirestoreInstance().collection("users").document(kidId).collection("checkIns");
            // Type checks ignore case, so "Family_Kid" also adds the shareWithFamily filter. Both
            // filters compare against the string "1", so a numeric 1 in a document does not match.
            if (connectionType != null && connectionType.equalsIgnoreCase("family_kid")) {
                collectionReference = collectionReference.whereEqualTo("shareWithFamily", "1");
            }
            if (connectionType != null && connectionType.equalsIgnoreCase("friend_kid")) {
                collectionReference = collectionReference.whereEqualTo("shareWithFriend", "1");
            }
            // Newest check-ins come first, and both lists keep this order because documents are
            // appended in result order.
            collectionReference.orderBy("createDatetime", Query.Direction.DESCENDING).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                // Fresh lists are built here as well, so this callback never
                                // appends to lists created by another load that ran in between.
                                checkIns = new ArrayList<>();
                                localCheckIns = new ArrayList<>();

                                int totalCheckIns = 0;
                                for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                    CheckInDO checkInDO = documentSnapshot.toObject(CheckInDO.class);
                                    // Counts every document, whichever list it ends up in.
                                    totalCheckIns++;
                                    // For phone-auth kids every check-in goes to the main list, so
                                    // the local strip stays empty and hidden.
                                    if (Helper.isPhoneBasedAuth(kidId)) {
                                        checkIns.add(checkInDO);
                                    } else {
                                        // A null localCheckIn marks a regular check-in. Example:
                                        // three documents, one with localCheckIn set, give two
                                        // main entries, one local entry and a total of 3.
                                        if (checkInDO.getLocalCheckIn() == null) {
                                            checkIns.add(checkInDO);
                                        } else {
                                            localCheckIns.add(checkInDO);
                                        }
                                    }
                                }

                                // The check uses the total, so when every check-in is local the
                                // places layout is still shown with an empty main list.
                                if (totalCheckIns > 0) {
                                    placesLayout.setVisibility(View.VISIBLE);
                                    noDataLayout.setVisibility(View.GONE);

                                    checkInListAdapter.setCheckIns(checkIns);
                                    checkInListAdapter.notifyDataSetChanged();

                                    if (localCheckIns.size() > 0) {
                                        localCheckinAdapter.setCheckIns(localCheckIns);
                                        localCheckinAdapter.notifyDataSetChanged();
                                        // The local strip and events_interested become visible
                                        // only when there is at least one local check-in.
                                        local_checkin_layout.setVisibility(View.VISIBLE);
                                        events_interested.setVisibility(View.VISIBLE);
                                    } else {
                                        local_checkin_layout.setVisibility(View.GONE);
                                    }
                                } else {
                                    // No documents at all shows the empty-state layout with the
                                    // text chosen earlier.
                                    placesLayout.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            } else {
                                // On failure the adapters keep whatever the previous successful
                                // load gave them.
                                System.out.println("--- 000 --- " + task.getException().getMessage());
                            }
                            // Runs after both success and failure, so the spinner always stops
                            // once the query completes.
                            if(swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
        }
    }
}
