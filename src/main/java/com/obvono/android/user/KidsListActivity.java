/*
 * Lists the signed-in user's kid connections and offers a dialog for adding a kid or inviting
 * family and friends. onCreate builds the action bar, the add button and a RecyclerView whose
 * adapter starts on an empty list. It also creates a value listener on the user's connections node
 * but does not attach it. onResume attaches the listener and onPause removes it, so the list
 * reloads from Firebase each time the screen comes to the foreground and follows live changes only
 * while visible. Each update rebuilds the list with the user's own kids first and family and
 * friends' kids after them.
 */
package com.obvono.android.user;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.kid.AddKidActivity;
import com.obvono.android.user.adapter.ConnectedKidsAdapter;
import com.obvono.android.utility.Header;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.RecyclerTouchListener;

import java.util.ArrayList;

public class KidsListActivity extends LilHiveParentActivity {
    /**
     * This list is bound to the adapter. The listener replaces this field with a new list on each
     * update, so the adapter has to be handed the new list explicitly.
     */
    private ArrayList<ConnectionDO> connections = new ArrayList<>();
    /**
     * Holds family_kid and friend_kid entries during one update, before they are appended after
     * the user's own kids.
     */
    private ArrayList<ConnectionDO> friendsConnections = new ArrayList<>();
    private DatabaseReference connectionRef;
    private ValueEventListener valueEventListener;
    private ConnectedKidsAdapter mMessageAdapter;
    private RecyclerView kidsRecyclerView;
    private RelativeLayout parentLayout;
    AlertDialog dialog;
    FloatingActionButton fab;

    /**
     * This field is static, so the typeface is shared by all instances; onCreate still loads it
     * again from the asset each time.
     */
    static Typeface roundedRegular;

    AssetManager assetManager;
    String asset_rounded;

    public static KidsListActivity newInstance() {
        return new KidsListActivity();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.KidsListActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_kids_list);
        parentLayout = (RelativeLayout) findViewById(R.id.kid_fragment_layout);
        initLilhive(parentLayout, this);


        assetManager = getApplicationContext().getApplicationContext().getAssets();
        asset_rounded = "fonts/ArialRoundedMTStd.otf";
        roundedRegular = Typeface.createFromAsset(assetManager, asset_rounded);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        // Shows the up arrow; pressing it arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = (TextView) findViewById(R.id.myActionBarTitle);
        title.setTypeface(roundedRegular);
        title.setText("Kids");

        // The floating button opens the choice dialog built in AddKid.
        fab = (FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddKid();
            }
        });

        // Points at the connections node under the current user's uid, which requires a signed-in
        // user; the listener is attached to and removed from this one reference.
        connectionRef = Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        kidsRecyclerView = (RecyclerView) findViewById(R.id.kids);

        kidsRecyclerView.setHasFixedSize(true);

        kidsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        kidsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, kidsRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        kidsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int lastCompletelyVisibleItem =
                        recyclerView.getLayoutManager().getItemCount();

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

        });


        // The third argument is passed as false, and the adapter starts with the still-empty
        // connections list.
        mMessageAdapter = new ConnectedKidsAdapter(this, connections, false);
        kidsRecyclerView.setAdapter(mMessageAdapter);


        // The listener is created here but attached only in onResume, so the removals in onPause
        // and onDestroy refer to the same instance.
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node is missing nothing changes, so the rows from the previous update
                // stay on screen.
                if (dataSnapshot.exists()) {
                    // Fresh lists on each update keep repeated callbacks from adding duplicate
                    // rows.
                    connections = new ArrayList<ConnectionDO>();
                   friendsConnections = new ArrayList<ConnectionDO>();
                    for (DataSnapshot dsp:dataSnapshot.getChildren()) {
                        ConnectionDO connection = dsp.getValue(ConnectionDO.class);

                        // Types are compared ignoring case, and any type other than these three is
                        // left out of the list.
                        if ("kid".equalsIgnoreCase(connection.getType())) {
                            connections.add(connection);
                        } else if ("family_kid".equalsIgnoreCase(connection.getType())) {
                            friendsConnections.add(connection);
                        } else if ("friend_kid".equalsIgnoreCase(connection.getType())) {
                            friendsConnections.add(connection);
                        }
                    }
                    // Own kids keep snapshot order and family or friends' kids follow in their own
                    // snapshot order. For example, children friend_kid A, kid B, family_kid C, kid
                    // D give B, D, A, C.
                    connections.addAll(friendsConnections);
                    // This call is needed because connections now points to a new list, not the
                    // one given to the adapter in onCreate.
                    mMessageAdapter.setConnections(connections);
                    mMessageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        };
    }

    /**
     * Returns a new Header titled Kids on each call.
     */
    public Header getHeader() {
        Header header_object = new Header();
        header_object.setHeader("Kids");
        return header_object;
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.KidsListActivity");
        super.onResume();
        // Firebase delivers the node's current value right after the listener is attached, so each
        // resume reloads the list.
        connectionRef.addValueEventListener(valueEventListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here stops updates while the activity is in the background.
        connectionRef.removeEventListener(valueEventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connectionRef.removeEventListener(valueEventListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like the back button, returning to the previous screen rather than to
                // a fixed parent.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds and shows a new dialog on each call and stores it in dialog, which the button
     * handlers and addKid dismiss. The add button goes through addKid; the invite button calls
     * inviteFamilyAndFriends first and then dismisses.
     */
    public void AddKid()
    {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(KidsListActivity.this);

        View mView = getLayoutInflater().inflate(R.layout.dialog_add_kid,null);
        Button add_my_kid_btn = (Button) mView.findViewById(R.id.add_my_kid_btn);
        Button invite_family_and_friends_btn = (Button) mView.findViewById(R.id.invite_family_friend_btn);

        add_my_kid_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addKid(v);
            }
        });

        invite_family_and_friends_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                inviteFamilyAndFriends(v);
                dialog.dismiss();
            }
        });

        mBuilder.setView(mView);
        dialog = mBuilder.create();
        // The window background is made transparent so that only the inflated layout's own drawing
        // shows around the buttons.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Expects dialog to have been set by AddKid. AddKidActivity is started before the dialog is
     * dismissed, and this activity is not finished, so it stays underneath.
     */
    public void addKid(View view) {
        startActivity(new Intent(KidsListActivity.this, AddKidActivity.class));
        dialog.dismiss();
    }


    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.KidsListActivity");
        super.onStart();
    }
}
