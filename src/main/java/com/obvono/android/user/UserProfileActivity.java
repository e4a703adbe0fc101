/*
 * Shows another member's profile, chosen by the USER_ID extra: name, address, photo, kid
 * connections and spouse, with chat or connect buttons. onCreate sends signed-out users to phone
 * sign-in, wires the views and starts getMyConnections. That method reads the signed-in user's own
 * connections into myConnections and only then calls loadProfile, because the kid-tap routing and
 * the chat/connect choice both look the shown profile up in that list. The spouse button calls
 * viewSpouseProfile, which swaps the userId field and reloads. chatWithUser and connectWithUser
 * then act on whichever profile is shown.
 */
package com.obvono.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.kid.KidInNotInNetworkActivity;
import com.obvono.android.user.adapter.SettingsFamilyAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.RecyclerTouchListener;
import com.obvono.android.utility.SignInWithPhoneNumberActivity;

import java.util.ArrayList;
import java.util.List;

public class UserProfileActivity extends LilHiveParentActivity {

    private RelativeLayout parentLayout;

    private TextView userName, userAddress, userDistance;
    private ImageView userProfilePic;
    private Button connectBtn, chatBtn;

    private TextView spouseName;
    private ImageView spouseProfilePic;
    private Button spouseProfileBtn;
    /**
     * Not read anywhere in this class; loadProfile uses its own local UserDO.
     */
    private UserDO userDO;
    /**
     * Holds the spouse found by the last spouse read; viewSpouseProfile takes its uid.
     */
    private ConnectionDO spouse = new ConnectionDO();
    private RecyclerView kidsList;
    private SettingsFamilyAdapter connectedKidsAdapter;

    /**
     * The signed-in user's connections of every type, filled once by getMyConnections.
     */
    private List<ConnectionDO> myConnections = new ArrayList<>();

    /**
     * The profile currently shown; set from the intent and replaced by viewSpouseProfile.
     */
    private String userId = "";

    /**
     * Replaced on each kids read and handed to the adapter, so tap positions index the rows on
     * screen.
     */
    private List<ConnectionDO> kids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reports this activity's create time to Firebase Performance's app-start trace under its
        // class name, before the superclass runs.
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.UserProfileActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        parentLayout = findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);

        // Later steps call auth.getCurrentUser().getUid(), so a signed-out user is sent to phone
        // sign-in and this screen closes.
        if(auth.getCurrentUser() == null){
            startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));
            finish();
        } else {

            Intent intent = getIntent();
            userId = intent.getExtras().getString("USER_ID");
            // A missing or empty USER_ID closes the screen before any view or database work
            // starts.
            if(userId == null || "".equals(userId)){
                finish();
            } else {
                userName = findViewById(R.id.userName);
                userAddress = findViewById(R.id.userAddress);
                userDistance = findViewById(R.id.userDistance);
                userProfilePic = findViewById(R.id.userProfilePic);
                connectBtn = findViewById(R.id.connectBtn);
                chatBtn = findViewById(R.id.chatBtn);

                spouseProfilePic = findViewById(R.id.spouseProfilePic);
                spouseName = findViewById(R.id.spouseName);
                spouseProfileBtn = findViewById(R.id.spouseProfileBtn);


                kidsList = findViewById(R.id.kidsList);
                kidsList.setHasFixedSize(true);


                // Kids are shown in one horizontal row.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                kidsList.setLayoutManager(linearLayoutManager);

                connectedKidsAdapter = new SettingsFamilyAdapter(this, kids, false);
                kidsList.setAdapter(connectedKidsAdapter);
                kidsList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), kidsList, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {


                        // Decides which kid screen opens: the tapped kid must appear in the
                        // viewer's own connections with type "kid", matched ignoring case.
                        boolean found = false;

                        for(ConnectionDO connectionDO: myConnections){
                            if("kid".equalsIgnoreCase(connectionDO.getType())) {
                                if (connectionDO.getUid().equals(kids.get(position).getUid())) {
                                    found = true;
                                    break;
                                }
                            }
                        }

                        // Both branches pass the tapped kid's uid as KID_ID; only the target
                        // screen differs.
                        if(found){
                            Intent intent = new Intent(getApplicationContext(), KidHomeActivity.class);
                            intent.putExtra("KID_ID", kids.get(position).getUid());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), KidInNotInNetworkActivity.class);
                            intent.putExtra("KID_ID", kids.get(position).getUid());
                            startActivity(intent);
                        }


                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

                // Started last, so every view field is assigned before any database callback can
                // touch it.
                getMyConnections();
            }
        }
    }



    /**
     * Reads connections/<current uid> once. Each child becomes a ConnectionDO in myConnections.
     * loadProfile is then called whether the node exists, is absent or the read is cancelled, so
     * the profile always loads; in the last two cases myConnections stays empty.
     */
    private void getMyConnections(){
        Helper.getInstance().getReference().child("connections").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){

                    for(DataSnapshot dsp: dataSnapshot.getChildren()){

                        myConnections.add(dsp.getValue(ConnectionDO.class));

                    }

                    loadProfile(userId);

                } else {

                    loadProfile(userId);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                loadProfile(userId);
            }
        });
    }

    /**
     * Performs three reads: the user's connections for kids, the user record, and then the
     * connections again for the spouse. viewSpouseProfile reuses this method after pointing the
     * userId field that connectWithUser sends at the spouse.
     */
    private void loadProfile(final String userId){



        // The kids read and the user read at 209 are issued together, and their results may arrive
        // in either order.
        Helper.getInstance().getReference().child("connections").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // When the connections node is absent, kids is replaced with an empty list, so no
                // previously shown list stays on screen.
                if(dataSnapshot.exists()){
                    kids = new ArrayList<>();
                    for(DataSnapshot dsp: dataSnapshot.getChildren()){
                        final ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                        System.out.println("=== type " + connectionDO.getType());
                        // Only children whose type is "kid" in any case go into the list, so a
                        // spouse or other connection is left out.
                        if("kid".equalsIgnoreCase(connectionDO.getType())){
                            kids.add(connectionDO);
                        }

                    }
                    connectedKidsAdapter.setConnections(kids);
                    connectedKidsAdapter.notifyDataSetChanged();
                } else {
                    kids = new ArrayList<>();
                    connectedKidsAdapter.setConnections(kids);
                    connectedKidsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Helper.getInstance().getReference().child("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // For an unknown id only a snackbar appears, and the fields keep whatever they
                // showed before.
                if(dataSnapshot.getValue() == null){
                    Helper.showSnackBar(parentLayout, "Invalid user");
                } else {
                    UserDO userDO = dataSnapshot.getValue(UserDO.class);
                    userName.setText(userDO.getName());
                    userAddress.setText(userDO.getAddress());
                    userDistance.setText("~2 km");

                    GlideApp.with(UserProfileActivity.this)
                            .load(userDO.getProfilePic())
                            .centerCrop()
                            .thumbnail(.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(userProfilePic);

                    // Both buttons are hidden on every load and then at most one is shown. Viewing
                    // your own profile shows neither, and switching to the spouse recomputes the
                    // choice.
                    connectBtn.setVisibility(View.GONE);
                    chatBtn.setVisibility(View.GONE);

                    if(!userId.equals(auth.getCurrentUser().getUid())) {

                        boolean found = false;

                        // Matches by uid against connections of any type. For example, with
                        // myConnections holding uids u1 and u2, showing u2 reveals Chat; showing
                        // u3 reveals Connect.
                        for (int i = 0; i < myConnections.size(); i++) {
                            if (myConnections.get(i).getUid().equals(userId)) {
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            if(!userId.equals(auth.getCurrentUser().getUid())) {
                                chatBtn.setVisibility(View.VISIBLE);
                            }
                        } else {

                            if(!userId.equals(auth.getCurrentUser().getUid())) {
                                connectBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }


                    // Nested inside the user callback, so spouse lookup happens only for a user
                    // record that exists.
                    Helper.getInstance().getReference().child("connections").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if(dataSnapshot.exists()){

                                boolean foundSpouse = false;

                                // The loop does not stop at a match, so with several spouse
                                // children the last one read wins.
                                for(DataSnapshot dsp: dataSnapshot.getChildren()){

                                    ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                                    // Unlike the kid check, this comparison is case-sensitive.
                                    if("spouse".equals(connectionDO.getType())){
                                        foundSpouse = true;
                                        spouse = connectionDO;
                                    }
                                }

                                // The spouse photo, name and button are shown or hidden together,
                                // so the button is visible only when the spouse field holds a
                                // fetched connection.
                                if(foundSpouse) {

                                    spouseProfilePic.setVisibility(View.VISIBLE);
                                    spouseName.setVisibility(View.VISIBLE);
                                    spouseProfileBtn.setVisibility(View.VISIBLE);

                                    spouseName.setText(spouse.getName());

                                    GlideApp.with(UserProfileActivity.this)
                                            .load(spouse.getProfilePic())
                                            .centerCrop()
                                            .thumbnail(.5f)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(spouseProfilePic);
                                } else {
                                    spouseProfilePic.setVisibility(View.GONE);
                                    spouseName.setVisibility(View.GONE);
                                    spouseProfileBtn.setVisibility(View.GONE);
                                }

                            } else {

                                spouseProfilePic.setVisibility(View.GONE);
                                spouseName.setVisibility(View.GONE);
                                spouseProfileBtn.setVisibility(View.GONE);

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Helper.showSnackBar(parentLayout, "Unable to fetch user");
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Helper.showSnackBar(parentLayout, "Invalid user");
            }
        });
    }

    /**
     * Repoints the whole screen at the spouse. The kids, buttons and spouse section are all
     * reloaded for the spouse's id.
     */
    public void viewSpouseProfile(View view){
        userId = spouse.getUid();
        loadProfile(userId);
    }

    public void chatWithUser(View view){
        String myId = auth.getCurrentUser().getUid();
        // Orders the two ids so both members build the same path. With ids "a1" and "b2", "a1"
        // sorts first, so the key is "a1/b2" whichever of the two opens the chat.
        String key = userId.compareTo(myId) < 0 ? userId + "/" + myId : myId + "/" + userId;
        Intent intent = new Intent(this, ChatActivity.class);
        // ChatActivity receives the database path under "chats/" plus the shown user's id.
        intent.putExtra("MESSAGES_CHILD", "chats/" + key);
        intent.putExtra("USER_ID", userId);
        startActivity(intent);
    }

    public void connectWithUser(View view){
        Intent intent = new Intent(getApplicationContext(), DoYouKnowThisUserActivity.class);
        // Sends the profile currently shown, including a spouse shown by viewSpouseProfile.
        intent.putExtra("INVITEE_ID", userId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Reports the resume time to the app-start trace, as onCreate does for creation.
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.UserProfileActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.UserProfileActivity");
        super.onStart();
    }
}
