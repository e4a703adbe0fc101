/*
 * Shows the signed-in user's kid connections, their own kids and incoming invitations, kept live
 * from the Firebase Realtime Database. onCreateView builds the views, the three adapters, three
 * references under the current uid and four listeners, but attaches none of them. onResume
 * attaches the connections, pending-invitation and online-status listeners, and onPause detaches
 * them. Each listener rebuilds its own field lists and then calls updateListView. That method
 * merges online status into a sorted copy of the connections, writes an unread total back to the
 * database, refreshes the adapters and shows intro hints. The connections listener also pulls
 * group kids from Firestore, and after any change beyond the first it starts a custom-token
 * re-sign-in through the refreshCustomToken node.
 */
package com.obvono.android.user.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.InvitationDO;
import com.obvono.android.dataobject.OnlineStatusDO;
import com.obvono.android.user.InvitationActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.adapter.KidsFeedTopViewAdapter;
import com.obvono.android.user.adapter.MessagesAdapter;
import com.obvono.android.user.adapter.UserInvitationAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.RecyclerTouchListener;
import com.obvono.android.utility.guide_view.shape.Focus;
import com.obvono.android.utility.guide_view.shape.ShapeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Every database callback replaces these list fields with new objects rather than editing them, so
 * the adapters only see fresh data when updateListView passes the current lists to them through
 * setConnections.
 */
public class MessageFragment extends Fragment {

    private OnFragmentInteractionListener listener;

    /**
     * Points at connections/<uid>. It is assigned in onCreateView and has valueEventListener
     * attached between onResume and onPause.
     */
    private DatabaseReference connectionRef;
    /**
     * Points at users/<uid>/pendingInvitations. Each child there is read as an InvitationDO.
     */
    private DatabaseReference pendingInvitationRef;
    /**
     * Points at connectionsOnlineStatus/<uid>. Its child keys are matched against connection uids
     * in updateListView.
     */
    private DatabaseReference connectionOnlineStatusRef;
    private LinearLayout userInvitationLayout;
    private RelativeLayout noDataLayout;
    private RelativeLayout addKidactionLayout;
    private CardView searchView;
    private ImageView imageViewSeperator;

    private RecyclerView mMessageRecyclerView, mGroupsRecyclerView;
    private MessagesAdapter mMessageAdapter;
    private UserInvitationAdapter mUserInvitationAdapter;
    private LinearLayoutManager groupChatLayoutManager;
    /**
     * Holds family and friend kid connections plus group kids added from Firestore. It is replaced
     * on every connections snapshot and again in onResume.
     */
    private List<ConnectionDO> connections = new ArrayList<ConnectionDO>();
    private List<ConnectionDO> groupConnections = new ArrayList<ConnectionDO>();
    private ProgressBar mProgressBar;
    private DatabaseReference mFirebaseDatabaseReference;
    /**
     * A re-sorted copy of connections with online status applied. This is the list handed to
     * mMessageAdapter, and long clicks index into it.
     */
    private List<ConnectionDO> finalConnections = new ArrayList<ConnectionDO>();
    /**
     * Connections of type "kid". They feed the horizontal top strip through topViewAdapter and
     * count toward the unread total.
     */
    private List<ConnectionDO> myKids = new ArrayList<ConnectionDO>();
    /**
     * Only incoming invitations are displayed. Outgoing ones are collected and logged but not
     * shown.
     */
    private List<InvitationDO> incomingInvitations = new ArrayList<InvitationDO>();
    private List<InvitationDO> outgoingInvitations = new ArrayList<InvitationDO>();
    /**
     * Maps a connection uid to its online value. It is rebuilt only when the status node exists,
     * so a deleted node leaves the previous map in place.
     */
    private HashMap<String, String> userOnlineStatus = new HashMap<String, String>();
    private LinearLayout createGroupRecyclerButton;
    private KidsFeedTopViewAdapter topViewAdapter;

    /**
     * All three are built in onCreateView. The token listener is attached only from the
     * connections listener, never from onResume.
     */
    private ValueEventListener connectionOnlineStatusValueEventListener, pendingInvitationValueEventListner, generateCustomTokenValueEventListner;
    private LinearLayout checkin_title_layout;
    private RecyclerView topStoryRecyclerView;
    private android.support.v7.widget.LinearLayoutManager topStoryLayoutManager;
    /**
     * -1 means no connections snapshot has arrived yet. The first snapshot only records the count,
     * and every later one triggers the token refresh. The field is never reset to -1, so after a
     * pause and resume the re-delivered snapshot counts as a later one.
     */
    private int totalConnections = -1;
    /**
     * Checked before each of the two intro hints in updateListView is shown.
     */
    private boolean guidedViewIsVisible = false;

    /**
     * Creates the fragment with no arguments bundle. All of its state comes from the database once
     * it resumes.
     */
    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        return fragment;
    }

    public MessageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Listener for connections/<uid>. It is attached in onResume and removed in onPause and again
     * in onDestroy.
     */
    private ValueEventListener valueEventListener;

    /**
     * Reads getCurrentUser().getUid() without a null check, so a user must already be signed in
     * when the view is created. Listeners built here capture rootView's widgets through the fields
     * assigned below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_kids_tab, container, false);
        createGroupRecyclerButton = (LinearLayout) rootView.findViewById(R.id.create_group_recycler_button);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        userInvitationLayout = (LinearLayout) rootView.findViewById(R.id.user_invitation_layout);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
        addKidactionLayout = (RelativeLayout) rootView.findViewById(R.id.add_kid_action_layout);

        // Opens InvitationActivity with the extra OPEN_JOIN_CODE set to "1".
        RelativeLayout join_hive_btn = (RelativeLayout) rootView.findViewById(R.id.join_hive_btn);
        join_hive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InvitationActivity.class);
                intent.putExtra("OPEN_JOIN_CODE", "1");
                startActivity(intent);
            }
        });
        AppBarLayout appBar = (AppBarLayout) rootView.findViewById(R.id.appBar);

        // With phone-based auth the app bar and the add-kid action are both hidden. onResume hides
        // the add-kid action again on every resume.
        if (Helper.isPhoneBasedAuth()) {
            appBar.setVisibility(View.GONE);
        }

        if (Helper.isPhoneBasedAuth()) {
            addKidactionLayout.setVisibility(View.GONE);
        }

        searchView = (CardView) rootView.findViewById(R.id.search_view);
        EditText searchText = (EditText) rootView.findViewById(R.id.search_edit_text);
        // Text changes can only arrive after this method returns, and by then mMessageAdapter has
        // been assigned further down.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("search_text", s.toString());
                // Each keystroke reruns the adapter's filter over its current list, which is the
                // list last given by updateListView.
                mMessageAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imageViewSeperator = (ImageView) rootView.findViewById(R.id.imageViewSeperator);

        mMessageRecyclerView = (RecyclerView) rootView.findViewById(R.id.messageRecyclerView);
        mMessageRecyclerView.setHasFixedSize(true);
        // This horizontal manager ends up laid out for the incoming-invitations strip
        // (mGroupsRecyclerView), not for the messages list.
        groupChatLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        mGroupsRecyclerView = (RecyclerView) rootView.findViewById(R.id.user_invitation_recycler_view);
        mGroupsRecyclerView.setHasFixedSize(true);
        mGroupsRecyclerView.setLayoutManager(groupChatLayoutManager);

        topStoryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        topStoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.topStoryRecyclerView);
        topStoryRecyclerView.setHasFixedSize(true);
        topStoryRecyclerView.setLayoutManager(topStoryLayoutManager);
        // The adapter starts with the initial empty myKids object. Later kid lists reach it only
        // through setConnections in updateListView.
        topViewAdapter = new KidsFeedTopViewAdapter(getContext(), myKids);
        topStoryRecyclerView.setAdapter(topViewAdapter);

        System.out.println("===>> message fragment connections/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The three paths below all use the current uid, for example connections/<uid>,
        // users/<uid>/pendingInvitations and connectionsOnlineStatus/<uid>.
        connectionRef = Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        pendingInvitationRef = Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("pendingInvitations");
        connectionOnlineStatusRef = Helper.getInstance().getReference().child("connectionsOnlineStatus").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        System.out.println("=== groupConnections/" + FirebaseAuth.getInstance().getCurrentUser().getUid());

        // The adapters start with the current list objects. Because the listeners replace those
        // fields, the new lists are pushed in explicitly later.
        mMessageAdapter = new MessagesAdapter(getContext(), this.connections);
        mMessageRecyclerView.setAdapter(mMessageAdapter);

        mUserInvitationAdapter = new UserInvitationAdapter(getContext(), this.incomingInvitations);
        mGroupsRecyclerView.setAdapter(mUserInvitationAdapter);

        mMessageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // A long click looks up finalConnections by adapter position. That is the same list last
        // passed to mMessageAdapter.
        mMessageRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), mMessageRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {
                if ("group".equals(finalConnections.get(position).getType())) {
                }
            }
        }));

        mMessageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                                     @Override
                                                     public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                         super.onScrollStateChanged(recyclerView, newState);

                                                         recyclerView.getLayoutManager().getItemCount();
                                                     }

                                                     @Override
                                                     public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                     }
                                                 }
        );

        mGroupsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), mGroupsRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {
                // Long clicks here index incomingInvitations, the list last passed to
                // mUserInvitationAdapter.
                if ("group".equals(incomingInvitations.get(position).getType())) {
                }
            }
        }));

        mGroupsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                                    @Override
                                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                        super.onScrollStateChanged(recyclerView, newState);

                                                        recyclerView.getLayoutManager().getItemCount();
                                                    }

                                                    @Override
                                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                    }
                                                }
        );

        // Rebuilds the uid-to-online map from every child and re-renders the list. When the node
        // does not exist, nothing is rebuilt or re-rendered.
        connectionOnlineStatusValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("===>> inside connectionOnlineStatusValueEventListener");
                if (dataSnapshot.exists()) {
                    userOnlineStatus = new HashMap<String, String>();

                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        OnlineStatusDO onlineStatusDO = dsp.getValue(OnlineStatusDO.class);
                        // The child key is the connection's uid. updateListView looks entries up
                        // with ConnectionDO.getUid().
                        userOnlineStatus.put(dsp.getKey(), onlineStatusDO.getOnline());
                    }

                    updateListView();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("===>> DB ERROR " + databaseError.getMessage());
            }
        };

        // Splits the pending invitations by type. Any type other than "incoming", including null,
        // lands in outgoingInvitations.
        pendingInvitationValueEventListner = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    incomingInvitations = new ArrayList<InvitationDO>();
                    outgoingInvitations = new ArrayList<InvitationDO>();

                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        InvitationDO invitationDO = dsp.getValue(InvitationDO.class);

                        if ("incoming".equals(invitationDO.getType())) {
                            incomingInvitations.add(invitationDO);
                        } else {
                            outgoingInvitations.add(invitationDO);
                        }
                    }

                    // The invitation strip is visible only while at least one incoming invitation
                    // exists.
                    if (incomingInvitations.size() > 0) {
                        userInvitationLayout.setVisibility(View.VISIBLE);
                    } else {
                        userInvitationLayout.setVisibility(View.GONE);
                    }

                    // updateListView passes the new incomingInvitations list to
                    // mUserInvitationAdapter.
                    updateListView();
                    System.out.println("===>> total incoming / outgoing " + incomingInvitations.size() + " / " + outgoingInvitations.size());
                } else {
                    System.out.println("===>> no pending invitations");
                    userInvitationLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("===>> databaseError " + databaseError.getMessage());
            }
        };

        // Watches users/<uid>/refreshCustomToken after the connections listener has written "2"
        // there. An existing value is ignored. Once the node reads as absent, it detaches itself,
        // deletes the node, reads users/<uid>/customToken once and signs in with that token.
        generateCustomTokenValueEventListner = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists() == false) {
                    // Detaching before removeValue keeps the deletion below from firing this
                    // listener again.
                    Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").removeEventListener(generateCustomTokenValueEventListner);
                    Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").removeValue();

                    Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("customToken").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                // The sign-in runs only when a customToken value exists. A missing
                                // token leaves the current auth session as it is.
                                String customToken = dataSnapshot.getValue(String.class);


                                FirebaseAuth.getInstance().signInWithCustomToken(customToken)
                                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                            @Override
                                            public void onComplete(@NonNull Task<AuthResult> task) {
                                                if (task.isSuccessful()) {
                                                }

                                            }
                                        });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Rebuilds myKids and connections from connections/<uid>. It then merges in group kids
        // from Firestore before rendering.
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    myKids = new ArrayList<ConnectionDO>();
                    connections = new ArrayList<ConnectionDO>();

                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                        // flag connections without a type so the missing attributes get updated
                        if (connectionDO.getType() == null) {
                            // The flag is written under the connection's own child key. Typeless
                            // connections go into neither list.
                            Helper.getInstance().getReference().child("connectionsMissingAttr").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(dsp.getKey()).child("updateMissingType").setValue("1");
                        } else {
                            // Connections that have a subtype are skipped entirely. Only those
                            // with a null subtype are sorted into the lists.
                            if (connectionDO.getSubtype() == null) {
                                System.out.println("===>> Tringg " + connectionDO.getType() + "::" + connectionDO.getConnectionTitle());
                                // Type matching ignores case. For example, "Friend_Kid" or
                                // "family_kid" joins connections, "kid" joins myKids, and any
                                // other type, such as "spouse", is dropped from both.
                                if (("family_kid".equalsIgnoreCase(connectionDO.getType()) || "friend_kid".equalsIgnoreCase(connectionDO.getType())) && !"_kid".equalsIgnoreCase(connectionDO.getType())) {
                                    connections.add(connectionDO);
                                }

                                if ("kid".equalsIgnoreCase(connectionDO.getType())) {
                                    myKids.add(connectionDO);
                                }

                            }
                        }
                    }

                    // The first snapshot only stores the count. Every later snapshot stores it and
                    // also sets up the token refresh below.
                    if (totalConnections == -1) {
                        totalConnections = connections.size();
                    } else {
                        totalConnections = connections.size();

                        // Writes "2", then removes and re-adds the listener. Repeated changes
                        // therefore leave a single registration instead of stacking copies.
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").setValue("2");
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").removeEventListener(generateCustomTokenValueEventListner);
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").addValueEventListener(generateCustomTokenValueEventListner);
                    }

                    //get group kids for missing kids
                    Helper.getFirestoreInstance().collection("userGroupKidMap").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("kids").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // For each Firestore kid document, searches connections and then
                            // myKids for a uid equal to its userId, ignoring case. Unmatched kids
                            // are appended as group kids. This runs after the snapshot callback
                            // has returned, so it appends to whatever list the connections field
                            // holds by then.
                            boolean found = false;

                            if (task.isSuccessful()) {
                                for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                    ConnectionDO connectionDO = document.toObject(ConnectionDO.class);
                                    System.out.println("===<<<< " + connectionDO.getUserId() + " // " + connectionDO.getName());
                                    // Reset for each document, so a match found for one kid does
                                    // not carry over to the next.
                                    found = false;

                                    for (int i = 0; i < connections.size(); i++) {
                                        System.out.println("===<<<< #11 " + connections.get(i).getUid() + " // " + connections.get(i).getName());

                                        if (connections.get(i).getUid() != null && connections.get(i).getUid().equalsIgnoreCase(connectionDO.getUserId())) {
                                            found = true;

                                            System.out.println("===<<<< MATCHED #11 " + connectionDO.getName());
                                            break;
                                        }
                                    }

                                    if (found == false) {
                                        for (int i = 0; i < myKids.size(); i++) {
                                            System.out.println("===<<<< #22 " + myKids.get(i).getUid() + " // " + myKids.get(i).getName());

                                            if (myKids.get(i).getUid() != null && myKids.get(i).getUid().equalsIgnoreCase(connectionDO.getUserId())) {
                                                found = true;

                                                System.out.println("===<<<< MATCHED #22 " + connectionDO.getName());
                                                break;
                                            }
                                        }
                                    }

                                    if (found == false) {
                                        //not found in my connections then it means it is a group kid
                                        connectionDO.setType("group_kid");
                                        System.out.println("===<<<< ADDING " + connectionDO.getName());
                                        // Using userId as the uid lets updateListView find this
                                        // group kid's online status under the same key.
                                        connectionDO.setUid(connectionDO.getUserId());
                                        connectionDO.setTotalNewMessages("0");
                                        // The label is stored in the last-activity field, so the
                                        // row shows this text where a timestamp would otherwise
                                        // appear.
                                        connectionDO.setLastActivityDatetime("Group Kid");
                                        connections.add(connectionDO);
                                    }
                                }
                            }

                            // Runs whether or not the Firestore query succeeded. On failure, only
                            // the Realtime Database connections are shown.
                            updateListView();
                        }
                    });
                } else {
                    // With no connections node, the lists keep their current contents and are
                    // simply re-rendered.
                    updateListView();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read also re-renders whatever the lists currently hold.
                updateListView();
            }
        };
        return rootView;
    }

    /**
     * Builds the displayed state from the shared fields. It is called by all three listeners and
     * by the Firestore callback, so it can run several times per change.
     */
    private void updateListView() {
        finalConnections = new ArrayList<ConnectionDO>();
        // addAll copies references, so the ConnectionDO objects are shared with connections and
        // setOnline below changes them there too.
        finalConnections.addAll(connections);

        for (int i = 0; i < finalConnections.size(); i++) {
            // Only uids that have a status entry are updated. Others keep whatever online value
            // the object already had.
            if (userOnlineStatus.get(finalConnections.get(i).getUid()) != null) {
                finalConnections.get(i).setOnline(userOnlineStatus.get(finalConnections.get(i).getUid()));
            }
        }
        System.out.println("===>> updateListView :: " + finalConnections.size());
        // Orders by totalUpdates plus totalNewMessages, highest first, with null counted as 0.
        // Example: A has "2" and "1" (3), B has "0" and "5" (5), so compare(A, B) returns 2 and B
        // comes first. A non-numeric string throws NumberFormatException out of the sort.
        Collections.sort(finalConnections, new Comparator<ConnectionDO>() {
            @Override
            public int compare(ConnectionDO connectionDO, ConnectionDO t1) {
                int totalUpdatesV1 = 0, totalUpdatesV2 = 0;

                if (connectionDO.getTotalUpdates() != null) {
                    totalUpdatesV1 = Integer.parseInt(connectionDO.getTotalUpdates());
                }
                if (t1.getTotalUpdates() != null) {
                    totalUpdatesV2 = Integer.parseInt(t1.getTotalUpdates());
                }

                int totalNewMessagesV1 = 0, totalNewMessagesV2 = 0;
                if (connectionDO.getTotalNewMessages() != null) {
                    totalNewMessagesV1 = Integer.parseInt(connectionDO.getTotalNewMessages());
                }
                if (t1.getTotalNewMessages() != null) {
                    totalNewMessagesV2 = Integer.parseInt(t1.getTotalNewMessages());
                }

                totalUpdatesV1 = totalUpdatesV1 + totalNewMessagesV1;
                totalUpdatesV2 = totalUpdatesV2 + totalNewMessagesV2;

                return totalUpdatesV2 - totalUpdatesV1;
            }
        });

        // Applies the same descending order to myKids, in place, using the same summed score.
        Collections.sort(myKids, new Comparator<ConnectionDO>() {
            @Override
            public int compare(ConnectionDO connectionDO, ConnectionDO t1) {
                int totalUpdatesV1 = 0, totalUpdatesV2 = 0;

                if (connectionDO.getTotalUpdates() != null) {
                    totalUpdatesV1 = Integer.parseInt(connectionDO.getTotalUpdates());
                }
                if (t1.getTotalUpdates() != null) {
                    totalUpdatesV2 = Integer.parseInt(t1.getTotalUpdates());
                }

                int totalNewMessagesV1 = 0, totalNewMessagesV2 = 0;
                if (connectionDO.getTotalNewMessages() != null) {
                    totalNewMessagesV1 = Integer.parseInt(connectionDO.getTotalNewMessages());
                }
                if (t1.getTotalNewMessages() != null) {
                    totalNewMessagesV2 = Integer.parseInt(t1.getTotalNewMessages());
                }

                totalUpdatesV1 = totalUpdatesV1 + totalNewMessagesV1;
                totalUpdatesV2 = totalUpdatesV2 + totalNewMessagesV2;

                return totalUpdatesV2 - totalUpdatesV1;
            }
        });

        //calculate total kid updates
        int totalKidUpdates = 0;

        // Unlike the sort, this adds only one count per connection: totalUpdates if it is non-null
        // and not "0", otherwise totalNewMessages. Example: updates "3" with messages "4" adds 3,
        // while updates "0" with messages "4" adds 4.
        for (int i = 0; i < finalConnections.size(); i++) {
            if (finalConnections.get(i).getTotalUpdates() != null && !"0".equalsIgnoreCase(finalConnections.get(i).getTotalUpdates())) {
                totalKidUpdates = totalKidUpdates + Integer.parseInt(finalConnections.get(i).getTotalUpdates());
            } else {
                if (finalConnections.get(i).getTotalNewMessages() != null && !"0".equalsIgnoreCase(finalConnections.get(i).getTotalNewMessages())) {
                    totalKidUpdates = totalKidUpdates + Integer.parseInt(finalConnections.get(i).getTotalNewMessages());
                }
            }
        }

        // Own kids are counted the same way and added to the same total.
        for (int i = 0; i < myKids.size(); i++) {
            if (myKids.get(i).getTotalUpdates() != null && !"0".equalsIgnoreCase(myKids.get(i).getTotalUpdates())) {
                totalKidUpdates = totalKidUpdates + Integer.parseInt(myKids.get(i).getTotalUpdates());
            } else {
                if (myKids.get(i).getTotalNewMessages() != null && !"0".equalsIgnoreCase(myKids.get(i).getTotalNewMessages())) {
                    totalKidUpdates = totalKidUpdates + Integer.parseInt(myKids.get(i).getTotalNewMessages());
                }
            }
        }

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // The total is stored as a string, for example "7", under
            // users/<uid>/totalNewKidMessages.
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("totalNewKidMessages").setValue("" + totalKidUpdates);
        }

        // All three adapters get the current list objects and a full refresh, whichever listener
        // triggered the call.
        topViewAdapter.setConnections(myKids);
        topViewAdapter.notifyDataSetChanged();
        mMessageAdapter.setConnections(finalConnections);
        mMessageAdapter.notifyDataSetChanged();
        mUserInvitationAdapter.setConnections(incomingInvitations);
        mUserInvitationAdapter.notifyDataSetChanged();

        // The empty state depends only on connections and kids. Pending invitations do not count
        // toward it.
        if (finalConnections.size() == 0 && myKids.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }

        // The separator is only ever made visible here. Emptying the list does not hide it again.
        if (finalConnections.size() > 0) {
            imageViewSeperator.setVisibility(View.VISIBLE);
        }

        // With no kids, asks the hosting activity to highlight the add-kid action. Any exception,
        // such as a different host activity or a detached fragment, is swallowed.
        if (myKids.size() == 0) {
            if (guidedViewIsVisible == false) {
                try {
                    ((UserHomeNavigationActivity) this.getActivity()).showIntro(addKidactionLayout, "addKidButton", "Click on + icon to add your kid", Focus.ALL, ShapeType.RECTANGLE);
                    guidedViewIsVisible = false;
                } catch (Exception e) {
                }
            }
        } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // With kids, a one-time read of connections/<uid> checks whether any connection has
            // type "spouse", ignoring case. Every such call starts a new read.
            Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        boolean spouseFound = false;
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                            if (connectionDO.getType() != null) {
                                if ("spouse".equalsIgnoreCase(connectionDO.getType())) {
                                    spouseFound = true;
                                    break;
                                }
                            }
                        }

                        // The spouse hint is never shown with phone-based auth. Otherwise it
                        // appears on bottom tab 4 when no spouse connection was found.
                        if (!Helper.isPhoneBasedAuth()) {
                            if (spouseFound == false && guidedViewIsVisible == false) {
                                try {
                                    ((UserHomeNavigationActivity) getActivity()).showIntroOnBottomTab(4, "settings_bottom_tab", "You can also add or connect with your spouse from your profile settings.", Focus.ALL, ShapeType.CIRCLE);
                                    guidedViewIsVisible = false;
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Clears the connection lists before attaching, so the initial snapshots fill fresh lists.
     * myKids and incomingInvitations are not cleared and keep their last contents until their
     * snapshots arrive.
     */
    @Override
    public void onResume() {
        super.onResume();

        System.out.println("=== MessageFragment attached listener on Resume");
        connections = new ArrayList<ConnectionDO>();
        groupConnections = new ArrayList<ConnectionDO>();
        finalConnections = new ArrayList<ConnectionDO>();
        // Attaching makes Firebase deliver the current data to each listener right away, which
        // repopulates and renders the screen.
        connectionRef.addValueEventListener(valueEventListener);
        pendingInvitationRef.addValueEventListener(pendingInvitationValueEventListner);
        connectionOnlineStatusRef.addValueEventListener(connectionOnlineStatusValueEventListener);

        if (Helper.isPhoneBasedAuth()) {
            addKidactionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches all four listeners. The token listener is removed only when a user is still signed
     * in, since its path needs the uid.
     */
    @Override
    public void onPause() {
        super.onPause();
        System.out.println("=== MessageFragment PAUSED");
        connectionRef.removeEventListener(valueEventListener);
        pendingInvitationRef.removeEventListener(pendingInvitationValueEventListner);
        connectionOnlineStatusRef.removeEventListener(connectionOnlineStatusValueEventListener);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").removeEventListener(generateCustomTokenValueEventListner);
        }
    }

    /**
     * Removes the connections listener once more. The pending-invitation and online-status
     * listeners are removed only in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        System.out.println("=== MessageFragment DESTROYED");
        connectionRef.removeEventListener(valueEventListener);
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
