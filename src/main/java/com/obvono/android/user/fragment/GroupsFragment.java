/*
 * Lists the signed-in user's connections from the Realtime Database in a vertical list. For the
 * group variant it also shows a horizontal strip of recommendations read from Firestore. The type
 * argument picks both the database path and whether parent connections are filtered by relation.
 * onCreateView builds the adapters and the value listener, and onResume and onPause attach and
 * detach that listener, so updates arrive only while the fragment is resumed. Recommendations are
 * read once each time the view is created, and the adapter can hide their strip again through
 * hideRecommendedGroupLayout.
 */
package com.obvono.android.user.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.NotificationDO;
import com.obvono.android.user.adapter.GroupAdapter;
import com.obvono.android.user.adapter.RecommendedGroupAdapter;
import com.obvono.android.utility.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tabs 1 ("parents", the "Network" tab) and 2 ("groups"), listed through GroupAdapter.
 * "parents" lists the parents the user is connected with, connections/{uid} of type friend, family
 * or spouse. "groups" lists the user's group connections, groupConnections/{uid}, and above them the
 * group recommendations from Firestore groupRecommendation/{uid}/groups, which
 * RecommendedGroupAdapter joins or dismisses.
 */
public class GroupsFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_MODE = "mode";

    private String type;
    private String mode;

    /**
     * Both are created in onCreateView and used by onResume and onPause; the same listener object
     * must be passed to remove it.
     */
    private DatabaseReference groupConnectionRef;
    private ValueEventListener groupConnectionsValueEventListener;
    /**
     * Both lists are replaced rather than changed in place on each load, and the adapters receive
     * the new list through setConnections.
     */
    private List<ConnectionDO> groupConnections = new ArrayList<>();
    private List<NotificationDO> recommendedGroups = new ArrayList<>();

    private RecyclerView groupsRecyclerView, recommendedGroupsRecyclerView;
    private GroupAdapter groupAdapter;
    private RecommendedGroupAdapter recommendedGroupAdapter;
    private LinearLayout recommendedGroupLayout;
    private TextView noGroupsTextView;

    public GroupsFragment() {
        // Required empty public constructor
    }

    public static GroupsFragment newInstance(String type) {
        // Same as the two-argument form with a null mode.
        return newInstance(type, null);
    }

    /**
     * mode is the variant the phone-based home passes ("1" for tab 0, "2" for tab 2).
     */
    public static GroupsFragment newInstance(String type, String mode) {
        GroupsFragment fragment = new GroupsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putString(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
            mode = getArguments().getString(ARG_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_groups, container, false);

        recommendedGroupLayout = (LinearLayout) rootView.findViewById(R.id.recommended_group_layout);
        noGroupsTextView = (TextView) rootView.findViewById(R.id.no_groups_text);

        groupsRecyclerView = (RecyclerView) rootView.findViewById(R.id.groupsRecyclerView);
        groupsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        groupAdapter = new GroupAdapter(getContext(), groupConnections, this, false);
        groupAdapter.setShowConnectionTitle(true);
        groupsRecyclerView.setAdapter(groupAdapter);

        recommendedGroupsRecyclerView = (RecyclerView) rootView.findViewById(R.id.recommendedGroupsRecyclerView);
        recommendedGroupsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recommendedGroupAdapter = new RecommendedGroupAdapter(getContext(), recommendedGroups);
        // Set before the adapter is attached, because an empty list calls back into this fragment.
        recommendedGroupAdapter.setGroupsFragment(this);
        recommendedGroupsRecyclerView.setAdapter(recommendedGroupAdapter);

        // The constant is the receiver, so a null type gives false and the fragment reads
        // groupConnections.
        final boolean parents = "parents".equalsIgnoreCase(type);
        // Requires a signed-in user, since getCurrentUser() is used without a check.
        groupConnectionRef = Helper.getInstance().getReference().child(parents ? "connections" : "groupConnections")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        groupConnectionsValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A new list on every event, so entries deleted in the database also leave the
                // screen.
                groupConnections = new ArrayList<>();
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                    // GroupAdapter sorts by name, so unnamed entries are left out.
                    if (connectionDO.getName() == null) {
                        continue;
                    }
                    String connectionType = connectionDO.getType();
                    // In the parents tab only the three relation types pass, and an entry of any
                    // other type or with no type is dropped. In the groups tab every named entry
                    // is kept.
                    if (!parents || "friend".equals(connectionType) || "family".equals(connectionType)
                            || "spouse".equals(connectionType)) {
                        groupConnections.add(connectionDO);
                    }
                }
                groupAdapter.setConnections(groupConnections);
                groupAdapter.notifyDataSetChanged();
                // The empty text follows the filtered count, so a parents list whose entries are
                // all filtered out still shows it.
                noGroupsTextView.setVisibility(groupConnections.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // Recommendations are loaded only for the groups tab and never in the parents tab.
        if (!parents) {
            populateRecommendedGroups();
        }

        return rootView;
    }

    /**
     * Reads groupRecommendation/{uid}/groups once. The document id is the group id.
     */
    private void populateRecommendedGroups() {
        Helper.getFirestoreInstance().collection("groupRecommendation")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection("groups").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        List<NotificationDO> groups = new ArrayList<>();
                        // On failure the list stays empty, which replaces any earlier
                        // recommendations with none.
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot document : task.getResult()) {
                                NotificationDO notificationDO = document.toObject(NotificationDO.class);
                                // A document with no groupId field takes the document id, so every
                                // recommendation handed to the adapter carries a group id.
                                if (notificationDO.getGroupId() == null) {
                                    notificationDO.setGroupId(document.getId());
                                }
                                groups.add(notificationDO);
                            }
                        }
                        recommendedGroups = groups;
                        // This callback only makes the strip visible; hiding it again goes through
                        // hideRecommendedGroupLayout.
                        if (recommendedGroups.size() > 0) {
                            recommendedGroupLayout.setVisibility(View.VISIBLE);
                        }
                        recommendedGroupAdapter.setConnections(recommendedGroups);
                        recommendedGroupAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Called by RecommendedGroupAdapter when no recommendation is left.
     */
    public void hideRecommendedGroupLayout() {
        // Guards against a call made before onCreateView has bound the layout.
        if (recommendedGroupLayout != null) {
            recommendedGroupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adding the listener delivers the current value at once and then each change, so the list
        // refreshes every time the fragment resumes.
        groupConnectionRef.addValueEventListener(groupConnectionsValueEventListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing in onPause pairs with the add in onResume, so the listener is never registered
        // twice.
        groupConnectionRef.removeEventListener(groupConnectionsValueEventListener);
    }
}
