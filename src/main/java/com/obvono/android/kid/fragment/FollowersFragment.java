/*
 * Lists the users connected to the id passed in the KID_ID argument. onCreate reads the argument,
 * and onCreateView builds the RecyclerView with an empty adapter. When the id is set,
 * populateFollowers reads connections/{id} once, turns each child ConnectionDO into a UserMiniDO
 * and gives the whole list to the adapter.
 */
package com.obvono.android.kid.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.kid.adapter.FollowerListAdapter;
import com.obvono.android.utility.BaseFragment;
import com.obvono.android.utility.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * "Followers" page of an enterprise profile (argument KID_ID holds the enterprise id). A follow
 * shows up as a connection between the user and the enterprise (see FollowHivesActivity), so the
 * followers are the connections listed under connections/{enterpriseId}.
 */
public class FollowersFragment extends BaseFragment {

    private String kidId;
    private FollowerListAdapter followerListAdapter;
    private TextView noFollowers;

    public FollowersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments kidId stays null and onCreateView skips the read, leaving the list
        // empty.
        if (getArguments() != null) {
            kidId = getArguments().getString("KID_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_followers, container, false);
        noFollowers = (TextView) rootView.findViewById(R.id.no_followers_text);
        RecyclerView followersRecyclerView = (RecyclerView) rootView.findViewById(R.id.followers_recycler_view);
        followersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with an empty list so the view has one before the read completes.
        followerListAdapter = new FollowerListAdapter(getContext(), new ArrayList<UserMiniDO>());
        followersRecyclerView.setAdapter(followerListAdapter);
        if (kidId != null) {
            populateFollowers();
        }
        return rootView;
    }

    private void populateFollowers() {
        Helper.getInstance().getReference().child("connections").child(kidId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        List<UserMiniDO> followers = new ArrayList<>();
                        // Every child becomes a row whatever its connection type; none is filtered
                        // out.
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                                UserMiniDO user = new UserMiniDO();
                                // The stored uid is used when present and the child's key
                                // otherwise; a child keyed "u1" with no uid gives userId "u1".
                                user.setUserId(connectionDO.getUid() != null ? connectionDO.getUid() : dsp.getKey());
                                user.setName(connectionDO.getName());
                                user.setFirstName(connectionDO.getFirstName());
                                user.setProfilePic(connectionDO.getProfilePic());
                                user.setType(connectionDO.getType());
                                followers.add(user);
                            }
                        }
                        // The adapter's list is replaced as a whole, so a second read does not
                        // append duplicates.
                        followerListAdapter.setUsers(followers);
                        followerListAdapter.notifyDataSetChanged();
                        noFollowers.setVisibility(followers.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    // A cancelled read leaves the empty list and the no-followers text as they
                    // were.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }
}
