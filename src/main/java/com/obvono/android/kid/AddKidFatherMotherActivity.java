/*
 * Lets the logged-in user pick the kid's other parent from their family connections, after
 * checking which of father or mother the kid already has. onCreate sets up the list and reads
 * USER_ID from the intent. It then reads the logged-in user and then that user record from the
 * users node, and populateView fills the header and loads family connections into the list.
 * Tapping a connection writes its uid to the record's fatherId or motherId; that path and skip
 * both open AddKidToHiveActivity. Missing extras, an empty id, a missing record or a failed read
 * send the user to UserHomeNavigationActivity instead.
 */
package com.obvono.android.kid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.hive.AddKidToHiveActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.adapter.MessagesAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class AddKidFatherMotherActivity extends LilHiveParentActivity {

    private TextView fatherMotherTextView;

    private TextView fatherMotherNameTextView;

    private TextView fatherMotherSelectTextView;

    private PolygonImageView fatherMotherProfilePic;

    private RecyclerView connectionList;

    private MessagesAdapter mMessageAdapter;

    private UserDO kidDO;

    private String userId;

    /**
     * Stays empty unless populateView finds exactly one parent id set. selectParent treats
     * "father" in any case as the father and every other value, empty included, as the mother.
     */
    private String needToSelect = "";

    private UserDO loggedInUserDO;

    /**
     * Family-type connections of the logged-in user, built in populateView; the click handler
     * indexes into this list, which is the same list handed to the adapter.
     */
    private List<ConnectionDO> members;
    private RelativeLayout parentLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the create time with Firebase Performance before calling super; onStart and
        // onResume do the same for their own stages.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.kid.AddKidFatherMotherActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_kid_father_mother);
        parentLayout= (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout,this);
        getSupportActionBar().setTitle("");
        setFullScreenLayout();
        connectionList = findViewById(R.id.connectionList);
        connectionList.setHasFixedSize(true);
        connectionList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter position from the tap indexes members, so the list and the adapter rows stay
        // in the same order.
        connectionList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), connectionList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // selectParent moves on to the next screen itself
                selectParent(members.get(position).getUid());
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        connectionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                recyclerView.getLayoutManager().getItemCount();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        // Starts with an empty list; rows arrive through setConnections once the connection read
        // returns.
        mMessageAdapter = new MessagesAdapter(getApplicationContext(), new ArrayList<>());
        mMessageAdapter.setDoNotAttachOnClick(true);
        mMessageAdapter.setShowSimpleListWithOutMessageCounter(true);
        connectionList.setAdapter(mMessageAdapter);

        Intent intent = getIntent();

        // With no extras there is no id to load, so the user is sent to the home screen.
        if (intent.getExtras() == null) {
            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
        } else {
            userId = intent.getExtras().getString("USER_ID");

            if (userId == null || "".equals(userId)) {
                startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
            } else {
                // The logged-in user is read first and the kid inside its callback, so
                // populateView always sees both. If the logged-in user's record is missing, nothing
                // further happens; if the read fails, the user is sent home.
                Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            loggedInUserDO = dataSnapshot.getValue(UserDO.class);

                            Helper.getInstance().getReference().child("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.getValue() == null) {
                                        startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                                    } else {
                                        kidDO = dataSnapshot.getValue(UserDO.class);
                                        populateView();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                    }
                });
            }
        }
    }

    private void populateView() {
        System.out.println("=== Populate View");

        // Views are looked up here rather than in onCreate. connectionList is looked up again,
        // which yields the view already configured in onCreate.
        fatherMotherProfilePic = (PolygonImageView) findViewById(R.id.fatherMotherProfilePic);
        fatherMotherTextView = (TextView) findViewById(R.id.fatherMotherTextView);
        fatherMotherNameTextView = (TextView) findViewById(R.id.fatherMotherNameTextView);
        fatherMotherSelectTextView = (TextView) findViewById(R.id.fatherMotherSelectTextView);
        connectionList = (RecyclerView) findViewById(R.id.connectionList);

        GlideApp.with(this)
                .load(loggedInUserDO.getProfilePic()).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(fatherMotherProfilePic);

        fatherMotherNameTextView.setText(loggedInUserDO.getName());

        System.out.println("=== Father ID " + kidDO.getFatherId());
        System.out.println("=== Mother ID " + kidDO.getMotherId());

        // Example: fatherId null and motherId "m1" give the header "Mother", the prompt "Invite
        // Father" and needToSelect "father". When both ids are set, both are null, or the absent
        // one is an empty string rather than null, neither block runs. The layout's own texts then
        // stay, and a later pick is written as motherId.
        if (kidDO.getFatherId() == null && (kidDO.getMotherId() != null && !"".equals(kidDO.getMotherId()))) {
            fatherMotherTextView.setText("Mother");
            fatherMotherSelectTextView.setText("Invite Father");
            needToSelect = "father";
        }

        if (kidDO.getMotherId() == null && (kidDO.getFatherId() != null && !"".equals(kidDO.getFatherId()))) {
            fatherMotherTextView.setText("Father");
            fatherMotherSelectTextView.setText("Invite Mother");
            needToSelect = "mother";
        }

        // A fresh list on each call, filled asynchronously, so it stays empty until the connection
        // read returns.
        members = new ArrayList<>();

        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                        // Only connections whose type equals "family", ignoring case, are offered
                        // for selection.
                        if ("family".equalsIgnoreCase(connectionDO.getType())) {
                            members.add(connectionDO);
                        }
                    }
                    // Called on both branches and on cancel, so the adapter receives members in
                    // every case: empty when nothing matches or the read fails.
                    populateMemberListView();
                } else {
                    populateMemberListView();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                populateMemberListView();
            }
        });
    }

    private void populateMemberListView() {
        mMessageAdapter.setConnections(members);
        mMessageAdapter.notifyDataSetChanged();
    }

    /**
     * The parameter shadows the userId field: the chosen connection's uid is written under the
     * record from kidDO.getUserId(). setValue is not awaited, so skip runs right after the write
     * starts.
     */
    private void selectParent(final String userId) {
        if ("father".equalsIgnoreCase(needToSelect)) {
            Helper.getInstance().getReference().child("users").child(kidDO.getUserId()).child("fatherId").setValue(userId);
        } else {
            Helper.getInstance().getReference().child("users").child(kidDO.getUserId()).child("motherId").setValue(userId);
        }
        skip(null);
    }

    /**
     * Public with a View parameter so it can serve as a layout onClick handler; selectParent calls
     * it with null. KID_ID carries the userId field taken from the intent.
     */
    public void skip(View view) {
        Intent intent = new Intent(getApplicationContext(), AddKidToHiveActivity.class);
        intent.putExtra("KID_ID", userId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.kid.AddKidFatherMotherActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.kid.AddKidFatherMotherActivity");
        super.onStart();
    }
}
