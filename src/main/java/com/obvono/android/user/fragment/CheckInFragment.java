/*
 * Lists the signed-in user's family members for a check-in, read from the Firebase realtime
 * database node connections/<uid>. Only connections of type kid or spouse that have a name are
 * shown, in a horizontal list. Every one of them is preselected, and the selection is also copied
 * into Session.selectedUserIdsForCheckIn for other screens to read. The database listener is built
 * in onCreateView, attached in onResume and removed in onPause, so the list only updates while the
 * fragment is in the foreground. For phone-based sign-in the kid picker is hidden and the message
 * hint changes.
 */
package com.obvono.android.user.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.user.adapter.SelectKidsAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.Session;

import java.util.ArrayList;

public class CheckInFragment extends Fragment {

    private ValueEventListener myselfValueEventListner;
    private ArrayList<ConnectionDO> myFamily;
    private RecyclerView familyRecyclerView;
    private SelectKidsAdapter familyAdapter;
    private LinearLayoutManager familyLayoutManager;

    public static CheckInFragment newInstance() {
        return new CheckInFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_checkin, container, false);
        LinearLayout kid_select_layout = (LinearLayout) rootView.findViewById(R.id.kid_select_layout);
        EditText messageEditText = (EditText) rootView.findViewById(R.id.messageEditText);
        // Phone-based accounts do not pick kids. The picker is hidden and the message field is
        // relabelled as being about the event.
        if(Helper.isPhoneBasedAuth()) {
            kid_select_layout.setVisibility(View.GONE);
            messageEditText.setHint("About this event");
        }

        // Horizontal, non-reversed layout, so family members scroll sideways.
        familyLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        familyRecyclerView = (RecyclerView) rootView.findViewById(R.id.family_recycler_view);
        familyRecyclerView.setHasFixedSize(true);
        familyRecyclerView.setLayoutManager(familyLayoutManager);
        myFamily = new ArrayList<>();
        // Requires a signed-in user; with no current user, getUid is called on null and view
        // creation fails. connectionRef must be set here because onResume uses it.
        connectionRef = Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The adapter starts on an empty list and is filled by the listener below.
        familyAdapter = new SelectKidsAdapter(getContext(), myFamily, false);
        familyAdapter.setCheckInMode(true);
        familyRecyclerView.setAdapter(familyAdapter);


        // Only created here. It starts receiving data when onResume attaches it, and Firebase
        // delivers the current value right away and again on every change.
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A missing connections node has no children, so the list and selection are cleared.
                ArrayList<String> familyIds = new ArrayList<>();
                // Rebuilt from scratch on each snapshot, so repeated callbacks replace the list
                // instead of adding duplicates.
                myFamily = new  ArrayList<>();
                for ( DataSnapshot dsp : dataSnapshot.getChildren() ) {
                    ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                    // Both conditions are needed: the type must be kid or spouse, and the name
                    // must be non-null. For example, a kid entry with no name is skipped.
                    if(("kid".equals(connectionDO.getType()) || "spouse".equals(connectionDO.getType())) && connectionDO.getName() != null) {
                        System.out.println("===>> my family " + connectionDO.getName());
                        myFamily.add(connectionDO);
                        familyIds.add(connectionDO.getUid());
                    }

                }


                // The adapter and the shared Session get the same id list, so everyone shown
                // starts out selected for check-in.
                familyAdapter.setConnections(myFamily);
                familyAdapter.setSelectedUserIdsForCheckIn(familyIds);
                Session.selectedUserIdsForCheckIn = familyIds;

                // A full refresh, because the whole list and selection may have changed.
                familyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };



        return rootView;
    }

    /**
     * Declared after use but set in onCreateView, which always runs before onResume.
     */
    private ValueEventListener valueEventListener;
    private DatabaseReference connectionRef;
    private DatabaseReference myselfRef;
    @Override
    public void onResume() {
        super.onResume();

        // Attaching on each resume pairs with the removal in onPause, so only one registration is
        // active at a time.
        connectionRef.addValueEventListener(valueEventListener);


    }

    @Override
    public void onPause() {
        super.onPause();
        connectionRef.removeEventListener(valueEventListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also removes it when destroyed, covering any path where the listener is still attached.
        connectionRef.removeEventListener(valueEventListener);

    }

}
