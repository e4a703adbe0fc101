/*
 * Shows the signed-in user's invitation screen: incoming user invitations read from the Firebase
 * Realtime Database, and a "you might know" list of Facebook friends who are not yet connections.
 * onCreateView wires each RecyclerView to an adapter, then starts two independent asynchronous
 * reads whose completion order is not fixed. The suggestion path is a chain of callbacks: a
 * connections read, then the user record for the Facebook id, then a second connections read that
 * fills myConnectionsFBMap, and only then the Graph friends request. Both paths share the no-data
 * views and only ever hide them. A signed-in Firebase user is required, because getCurrentUser()
 * is dereferenced directly.
 */
package com.obvono.android.user.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.ListenerRegistration;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.GroupInvitationDO;
import com.obvono.android.dataobject.InvitationDO;
import com.obvono.android.dataobject.PhoneInvitationDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.user.adapter.GroupInvitationAdapter;
import com.obvono.android.user.adapter.UserInvitationAdapter;
import com.obvono.android.user.adapter.YouInvitedPhoneNumberAdapter;
import com.obvono.android.user.adapter.YouMightKnowAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitesFragment extends Fragment {
    private String userPhone;

    /**
     * Views
     */
    private RelativeLayout no_data_layout;
    /**
     * Hidden together with no_data_layout whenever a section has entries; nothing in this class
     * makes them visible again.
     */
    private ImageView no_data_layout_line1;
    private ImageView no_data_layout_line2;
    private LinearLayout userInvitationLayout;
    private RecyclerView userInvitationRecyclerView;
    private LinearLayoutManager userInvitesLayoutManager;
    private UserInvitationAdapter mUserInvitationAdapter;
    private LinearLayout groupInvitationLayout;
    private LinearLayoutManager groupInvitationLayoutManager;
    private RecyclerView mGroupInvitationsRecyclerView;
    private GroupInvitationAdapter mGrouprInvitationAdapter;

    private LinearLayout youMightKnowLayout;
    private RecyclerView youMightKnowRecycleView;

    private LinearLayout phoneNumberInvitationLayout;
    private RecyclerView phoneNumberInvitationRecycleView;

    /**
     * Starts as the empty list given to the adapter. The pendingInvitations callback replaces the
     * reference, so the adapter only sees new data once updateListView passes it in with
     * setConnections.
     */
    private List<InvitationDO> incomingInvitations = new ArrayList<>();
    private List<GroupInvitationDO> groupInvitations = new ArrayList<>();
    private List<PhoneInvitationDO> youInvitedPhoneNumbersList;
    private YouInvitedPhoneNumberAdapter youInvitedPhoneNumberAdapter;
    private ListenerRegistration youInvitedPhoneNumberListner;
    /**
     * Rebuilt from scratch on every Graph response, and handed to the adapter only when it ends up
     * non-empty.
     */
    private List<UserMiniDO> youMightKnowList;
    private YouMightKnowAdapter youMightKnowAdapter;
    /**
     * Works as a set of the Facebook ids of the user's connections; values are always "1" and only
     * presence is checked. It is filled before the friends request is sent and is never cleared,
     * so ids from earlier calls on this fragment instance stay in it.
     */
    private HashMap<String, String> myConnectionsFBMap = new HashMap<>();

    /**
     * Points at users/<uid>/pendingInvitations and is read once per onCreateView.
     */
    private DatabaseReference pendingInvitationRef;
    private ValueEventListener pendingInvitationValueEventListner;
    private DatabaseReference pendingGroupInvitationRef;
    private ValueEventListener pendingGroupInvitationValueEventListner;

    private boolean pendingInvitationCalled=false;
    private boolean pendingGroupInvitationCalled=false;
    private boolean pendingYouMightKnowCalled=false;


    public InvitesFragment() {
        // Required empty public constructor
    }

    /**
     * Passes no argument Bundle, so all state comes from preferences and Firebase in onCreateView.
     */
    public static InvitesFragment newInstance() {
        return new InvitesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_invites, container, false);

        // Reads the phone number from the private preferences file; it falls back to "" when the
        // key was never written.
        SharedPreferences settings = getContext().getSharedPreferences("lilhive_pref", Context.MODE_PRIVATE);
        userPhone = settings.getString("LOGGED_IN_USER_PHONE_NUMBER", "");

        no_data_layout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
        no_data_layout_line1 = (ImageView) rootView.findViewById(R.id.no_data_layout_line1);
        no_data_layout_line2 = (ImageView) rootView.findViewById(R.id.no_data_layout_line2);

        userInvitationLayout = (LinearLayout) rootView.findViewById(R.id.user_invitation_layout);
        userInvitationRecyclerView = (RecyclerView) rootView.findViewById(R.id.user_invitation_recycler_view);
        userInvitationRecyclerView.setHasFixedSize(true);

        userInvitesLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        userInvitationRecyclerView.setLayoutManager(userInvitesLayoutManager);
        // The adapter receives the initial empty list; later data arrives through setConnections.
        mUserInvitationAdapter = new UserInvitationAdapter(getContext(), incomingInvitations);
        userInvitationRecyclerView.setAdapter(mUserInvitationAdapter);


        groupInvitationLayout = (LinearLayout) rootView.findViewById(R.id.group_invitations_layout);
        groupInvitationLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mGroupInvitationsRecyclerView = (RecyclerView) rootView.findViewById(R.id.group_invites_recycler_view);
        mGroupInvitationsRecyclerView.setHasFixedSize(true);
        mGroupInvitationsRecyclerView.setLayoutManager(groupInvitationLayoutManager);
        mGrouprInvitationAdapter = new GroupInvitationAdapter(getContext(), groupInvitations);
        mGroupInvitationsRecyclerView.setAdapter(mGrouprInvitationAdapter);
        mGroupInvitationsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(),
                mGroupInvitationsRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        })
        );

        youMightKnowLayout = (LinearLayout) rootView.findViewById(R.id.you_might_know_layout);
        youMightKnowRecycleView = (RecyclerView) rootView.findViewById(R.id.you_might_know_recycler_view);
        youMightKnowRecycleView.setHasFixedSize(true);
        youMightKnowRecycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Starts empty; populateYouMightKnow installs the list with setYouMightKnowList once
        // friends are filtered.
        youMightKnowAdapter = new YouMightKnowAdapter(getContext(), new ArrayList<UserMiniDO>());
        youMightKnowRecycleView.setAdapter(youMightKnowAdapter);

        phoneNumberInvitationLayout = (LinearLayout) rootView.findViewById(R.id.phone_number_invitation_layout);
        phoneNumberInvitationRecycleView = (RecyclerView) rootView.findViewById(R.id.phone_number_invitation_recycle_view);
        phoneNumberInvitationRecycleView.setHasFixedSize(true);
        phoneNumberInvitationRecycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        youInvitedPhoneNumberAdapter = new YouInvitedPhoneNumberAdapter(getContext(), new ArrayList<PhoneInvitationDO>());
        youInvitedPhoneNumberAdapter.setThisContext(getActivity());
        phoneNumberInvitationRecycleView.setAdapter(youInvitedPhoneNumberAdapter);


        // Both the suggestion load and the invitation read below are asynchronous, so either may
        // finish first; each only hides the no-data views when it has entries.
        loadYouMightKnowList();

        pendingInvitationRef = Helper.getInstance().getReference().child("users")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("pendingInvitations");
        pendingInvitationValueEventListner = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // exists() is false when the node is missing or has no children; that branch
                // resets the badge counter instead of refreshing the list.
                if (dataSnapshot.exists()) {
                    // A fresh list is built on each delivery and only children whose type is
                    // "incoming" are kept. For example, children typed incoming, outgoing and
                    // incoming give a size of 2.
                    incomingInvitations = new ArrayList<InvitationDO>();
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        InvitationDO invitationDO = dsp.getValue(InvitationDO.class);
                        if ("incoming".equals(invitationDO.getType())) {
                            incomingInvitations.add(invitationDO);
                        }

                    }
                    Log.d("Pending Invitations", incomingInvitations.size() + "");
                    updateListView();
                } else {
                    System.out.println("===>> no pending invitations");
                    // The counter is written as the string "0", not as a number.
                    Helper.getInstance().getReference().child("users")
                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("totalNewInvites").setValue("0");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Errors are only logged; the list and the views keep their previous state.
                System.out.println("===>> databaseError " + databaseError.getMessage());
            }
        };


        // Single-value listener: the data is read once, with no live updates, and Firebase
        // detaches the listener after it fires.
        pendingInvitationRef.addListenerForSingleValueEvent(pendingInvitationValueEventListner);

        return rootView;
    }




    /**
     * Reads connections/<uid> and keeps entries whose type is non-null and does not contain "kid"
     * anywhere. For example, types "parent", "kid_parent" and null keep only "parent", since
     * indexOf("kid") on "kid_parent" is 0. On cancel it still calls populateYouMightKnow with an
     * empty list, so suggestions load without that filter.
     */
    private void loadYouMightKnowList() {
        youMightKnowList = new ArrayList<>();
        Helper.getInstance().getReference().child("connections")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<ConnectionDO> connections = new ArrayList<ConnectionDO>();
                if (dataSnapshot.exists()) {
                    ConnectionDO connectionDO;
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        connectionDO = dsp.getValue(ConnectionDO.class);
                        if(connectionDO.getType()!=null && connectionDO.getType().indexOf("kid") == -1) {
                            connections.add(connectionDO);
                        }

                    }
                }

                populateYouMightKnow(connections);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                populateYouMightKnow(new ArrayList<ConnectionDO>());

            }
        });
    }

    /**
     * Reads the user's record to get their Facebook id and builds a Graph request for that id's
     * friends. The request is sent only from inside a second connections read, after that read has
     * added every connection's Facebook id to myConnectionsFBMap. The Graph callback then drops
     * friends found in either the map or myConnections and shows the rest.
     */
    private void populateYouMightKnow(final ArrayList<ConnectionDO> myConnections) {

        youMightKnowList = new ArrayList<>();

        System.out.println("===>> INVI populateYouMightKnow");

        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {
                            UserDO userDO = dataSnapshot.getValue(UserDO.class);

                            final String fbID = userDO.getFacebookUserId();

                            System.out.println("--- FB " + fbID);

                            final AccessToken token = AccessToken.getCurrentAccessToken();

                            // Building the request does not send it; executeAsync further down
                            // sends it once the map is filled.
                            final GraphRequest request = GraphRequest.newGraphPathRequest(
                                    token,
                                    "/" + fbID + "/friends",
                                    new GraphRequest.Callback() {
                                        @Override
                                        public void onCompleted(GraphResponse response) {
                                            try {

                                                // Reads the "data" array of the friends response.
                                                // Any failure here, such as a missing key or no JSON
                                                // body, jumps to the catch and leaves the adapter
                                                // untouched.
                                                JSONArray arrayOfUsersInFriendList = response.getJSONObject().getJSONArray("data");

                                                // Initialize list
                                                youMightKnowList = new ArrayList<>();
                                                // Keep only Facebook friends who are not already connections
                                                for(int i = 0; i < arrayOfUsersInFriendList.length(); i++){

                                                    JSONObject user = arrayOfUsersInFriendList.getJSONObject(i);

                                                    // A friend is skipped if their id is in the map,
                                                    // which is built from all connections regardless of
                                                    // type. For example, a friend with id "123" is
                                                    // dropped when any connection has Facebook id "123".
                                                    if(myConnectionsFBMap.get(user.getString("id")) == null) {
                                                        boolean found = false;
                                                        for(int k = 0; k < myConnections.size(); k++) {
                                                            // This second check compares the id
                                                            // case-insensitively with the type-filtered
                                                            // connections. Connections with a null Facebook id
                                                            // never match, because equalsIgnoreCase(null) is
                                                            // false.
                                                            if(user.getString("id") != null && user.getString("id").equalsIgnoreCase(myConnections.get(k).getFacebookUserId())) {
                                                                found = true;
                                                                break;
                                                            }
                                                        }
                                                        if(!found) {
                                                            UserMiniDO userMiniDO = new UserMiniDO();
                                                            userMiniDO.setName(user.getString("name"));
                                                            userMiniDO.setFacebookId(user.getString("id"));
                                                            // The avatar URL is the Graph picture endpoint for
                                                            // the friend's id.
                                                            userMiniDO.setProfilePic("https://graph.facebook.com/" + user.getString("id") + "/" + "picture");
                                                            youMightKnowList.add(userMiniDO);
                                                        }
                                                    }
                                                }

                                                // When no friends remain, the adapter and the
                                                // section layout are left as they were.
                                                if(youMightKnowList.size() > 0) {
                                                    youMightKnowAdapter.setYouMightKnowList(youMightKnowList);
                                                    youMightKnowAdapter.notifyDataSetChanged();
                                                    youMightKnowLayout.setVisibility(View.VISIBLE);
                                                    no_data_layout.setVisibility(View.GONE);
                                                    no_data_layout_line1.setVisibility(View.GONE);
                                                    no_data_layout_line2.setVisibility(View.GONE);
                                                }
                                            } catch (Exception e) {
                                                // Exceptions are only printed; no view changes are
                                                // made.
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                            // This read is unfiltered by type, so kid-type connections' Facebook
                            // ids are also excluded from suggestions.
                            Helper.getInstance().getReference().child("connections")
                                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    if (dataSnapshot.exists()) {

                                        ConnectionDO connectionDO;
                                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                            connectionDO = dsp.getValue(ConnectionDO.class);
                                            System.out.println("-- HHJJKK " + connectionDO.getName() + " :: " + connectionDO.getFacebookUserId());
                                            // Null ids are skipped so the map never holds a null
                                            // key.
                                            if(connectionDO.getFacebookUserId() != null) {
                                                myConnectionsFBMap.put(connectionDO.getFacebookUserId(), "1");
                                            }
                                        }

                                    }

                                    try {
                                        // Sending from inside this callback guarantees the map
                                        // already holds this read's ids when onCompleted filters.
                                        // Any exception from sending is swallowed.
                                        request.executeAsync();
                                    }catch(Exception e) {}
                                }

                                // On cancel the Graph request is never sent, so no suggestions
                                // appear.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });


                        }

                    }

                    // On cancel nothing further runs: no connections read and no Graph request.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Shows the invitation section when the list has entries and hides the no-data views.
     * Otherwise it hides the section and writes "0" to totalNewInvites, the same reset used when
     * the node is missing.
     */
    private void updateListView() {
        if (incomingInvitations.size() > 0) {
            userInvitationLayout.setVisibility(View.VISIBLE);
            no_data_layout.setVisibility(View.GONE);
            no_data_layout_line1.setVisibility(View.GONE);
            no_data_layout_line2.setVisibility(View.GONE);
        } else {
            userInvitationLayout.setVisibility(View.GONE);
            Helper.getInstance().getReference().child("users")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("totalNewInvites").setValue("0");
        }

        // Needed because incomingInvitations now refers to a new list, not the one the adapter was
        // constructed with.
        mUserInvitationAdapter.setConnections(incomingInvitations);
        mUserInvitationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A callback contract through which a hosting activity can receive a Uri from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
