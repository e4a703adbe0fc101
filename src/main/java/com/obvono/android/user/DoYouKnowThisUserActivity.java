/*
 * Shows another user's profile so the signed-in user can invite them as friend, family or spouse,
 * or opens a chat when they are already connected. onCreate takes the invitee id from the
 * INVITEE_ID extra, or looks it up from a FACEBOOK_USER_ID extra, and refuses self-invites.
 * populateView first checks connections/{me}/{invitee}. If there is no connection, it loads the
 * current user's profile into fromUser and then the invitee's fields into toUser, one nested read
 * after another. inviteUser needs both objects. It writes an outgoing and an incoming invitation,
 * a Firestore notification and an invitedAs label, then leaves by the same exit rules used on
 * every other path.
 */
package com.obvono.android.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.InvitationDO;
import com.obvono.android.dataobject.NotificationDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.LilHiveParentActivity;

public class DoYouKnowThisUserActivity extends LilHiveParentActivity {

    /**
     * Looked up only once the invitee's profile picture has loaded, just before the name is shown.
     */
    private TextView userName;
    /**
     * Comes from the INVITEE_ID extra or from the FacebookIDUserIDMap lookup. populateView and
     * inviteUser both read it, so it must be set before either runs.
     */
    private String toUserId;
    /**
     * Null until the current user's users node has loaded in populateView. inviteUser copies it
     * into both invitation records and the notification.
     */
    private UserDO fromUser;
    /**
     * Assigned only after all four invitee reads succeed. inviteUser calls toUser.getFirstName(),
     * so no invite may be confirmed before that point.
     */
    private UserDO toUser;
    /**
     * Collects name, gender, firstName and profilePic across the chained single-value reads, each
     * of which adds one field.
     */
    private UserDO fetchedUserDO;
    private TextView successMessage;
    private Button addFriendBtn;
    private Button addFamilyBtn;
    private Button homeButton;
    /**
     * This extra and the next two are only tested against null, so any value, even an empty
     * string, switches on their exit behaviour.
     */
    private String goBackToHome;
    private String goBackToHomeActivity;
    private String finishOnBack;

    /**
     * Kept in a field so the Cancel listener built inside inviteUser can dismiss the dialog that
     * is created after it.
     */
    private AlertDialog dialog;

    /**
     * Null or "" means connect mode. Any other value makes an existing connection open a chat
     * instead of showing a toast.
     */
    private String connectOrChatMode;

    RelativeLayout parentLayout;
    /**
     * ---------------------------------------- On Create ------------------------------------------
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this screen's create time with Firebase Performance's app-start trace before
        // super.onCreate runs. onStart and onResume do the same for their events.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.DoYouKnowThisUserActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_you_know_this_user);

        getSupportActionBar().setTitle("");
        // The up arrow this enables is routed through onOptionsItemSelected to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setFullScreenLayout();
        changeStatusBarColor();
        parentLayout=(RelativeLayout)findViewById(R.id.parent_layout);
        initLilhive(parentLayout,this);

        // The auth field is assigned here and later used by populateView and inviteUser to get the
        // current uid.
        auth = FirebaseAuth.getInstance();

        homeButton = (Button)findViewById(R.id.homeBtn);
        successMessage = (TextView)findViewById(R.id.successMessage);
        addFriendBtn = (Button)findViewById(R.id.addFriendBtn);
        addFamilyBtn = (Button)findViewById(R.id.addFamilyBtn);

        Intent intent = getIntent();

        // With no extras every flag is still null, so gotoHome falls through to starting
        // UserHomeNavigationActivity.
        if(intent.getExtras()==null){
            gotoHome(null);
        } else {

            toUserId = intent.getExtras().getString("INVITEE_ID");
            goBackToHome = intent.getExtras().getString("GO_BACK_TO_HOME");
            goBackToHomeActivity = intent.getExtras().getString("GO_BACK_TO_HOME_ACTIVITY");

            connectOrChatMode = intent.getExtras().getString("CONNECT_OR_CHAT_MODE");
            finishOnBack = intent.getExtras().getString("FINISH_ON_BACK");
            // This line and the next call getCurrentUser().getUid() without a null check, so a
            // signed-in user is a precondition of this screen.
            System.out.println("===>> " + toUserId + " // "+ FirebaseAuth.getInstance().getCurrentUser().getUid());
            // Self-check ignores case, so an id that differs from the current uid only in letter
            // case is still refused. A null toUserId skips the check and goes to the lookup
            // branch.
            if (toUserId != null && toUserId.equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.trying_to_connect_with_yourself), Toast.LENGTH_SHORT).show();
                // Exit rule repeated on several paths: GO_BACK_TO_HOME clears the task and
                // restarts AfterLoginActivity. Otherwise GO_BACK_TO_HOME_ACTIVITY opens
                // UserHomeNavigationActivity with this screen left underneath. Otherwise the
                // screen just finishes.
                if (goBackToHome != null) {
                    finishAffinityFunction();
                } else if (goBackToHomeActivity != null) {
                    startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                } else {
                    finish();
                }
            } else {
                // A direct INVITEE_ID wins, and the Facebook id is only consulted when that extra
                // is absent.
                if(toUserId!=null)
                    populateView();
                else{
                    String facebookUserId = intent.getExtras().getString("FACEBOOK_USER_ID");
                    if(facebookUserId!=null){
                        // resolve the app user id from the Facebook user id
                        Helper.getInstance().getReference().child("FacebookIDUserIDMap").child(facebookUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The map node holds the app uid as a plain string. It is stored
                                // into toUserId before populateView, which builds its paths from
                                // that field.
                                if (dataSnapshot.exists()) {
                                    toUserId = dataSnapshot.getValue(String.class);
                                    populateView();
                                }else{
                                    if (goBackToHome != null) {
                                        finishAffinityFunction();
                                    } else if (goBackToHomeActivity != null) {
                                        startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                                    } else {
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                // A cancelled lookup finishes outright and ignores the home flags.
                                finish();
                            }
                        });
                    }else{
                        // Neither INVITEE_ID nor FACEBOOK_USER_ID was given, so there is no one to
                        // show.
                        if (goBackToHome != null) {
                            finishAffinityFunction();
                        } else if (goBackToHomeActivity != null) {
                            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                        } else {
                            finish();
                        }
                    }

                }
            }
        }


    }

    /**
     * ---------------------------------------- Populate View --------------------------------------
     */

    private void populateView(){

        // check for existing connection
        Helper.getInstance()
                .getReference()
                .child("connections")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child(toUserId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // A node at connections/{me}/{invitee} means the two users are already
                        // connected, whatever its contents.
                        if (dataSnapshot.exists()) {

                            ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                            // In connect mode the toast reads, for example, "You are already
                            // connected with Sam as family", built from the stored firstName and
                            // type.
                            if (connectOrChatMode == null || "".equalsIgnoreCase(connectOrChatMode)) {
                                Toast.makeText(getApplicationContext(), "You are already connected with " + connectionDO.getFirstName() + " as " + connectionDO.getType(), Toast.LENGTH_LONG).show();
                                if (goBackToHome != null) {
                                    finishAffinityFunction();
                                } else if (goBackToHomeActivity != null) {
                                        startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                                    } else {
                                        finish();
                                    }
                            }else {
                                // The chat partner's uid comes from the stored connection record,
                                // not from toUserId.
                                String chatWithUserUid = connectionDO.getUid();
                                String loggedUserUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                // If either uid is null this branch does nothing: no chat opens
                                // and the screen neither navigates nor finishes.
                                if (chatWithUserUid != null && loggedUserUid != null) {

                                    String messagesSuffix = "";

                                    // Orders the two uids so both users derive the same chat path.
                                    // For uids "b7" and "a3", either side gets "a3/b7". Equal uids
                                    // fall to the else branch.
                                    if (chatWithUserUid.compareTo(loggedUserUid) < 0) {
                                        messagesSuffix = chatWithUserUid + "/" + loggedUserUid;
                                    } else {
                                        messagesSuffix = loggedUserUid + "/" + chatWithUserUid;
                                    }

                                    Intent chatIntent = new Intent(getApplicationContext(), ChatActivity.class);
                                    // Passes the chat node path, for example "chats/a3/b7", to
                                    // ChatActivity.
                                    chatIntent.putExtra("MESSAGES_CHILD", "chats/" + messagesSuffix);

                                    // USER_ID becomes the logged-in uid only when the connection
                                    // record names the current user; otherwise it is the other
                                    // user's uid.
                                    if (FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(chatWithUserUid)) {
                                        chatIntent.putExtra("USER_ID", loggedUserUid);
                                    } else {
                                        chatIntent.putExtra("USER_ID", chatWithUserUid);
                                    }
                                    startActivity(chatIntent);
                                    // Finishing here keeps Back in the chat from returning to this
                                    // screen.
                                    finish();
                                }

                            }
                        } else {

                            // connection doesn't exist yet

                            // Setting From User
                            Helper.getInstance()
                                    .getReference()
                                    .child("users")
                                    .child(auth.getCurrentUser().getUid())
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                            // No users node for the current user sends them to
                                            // UpdateProfileActivity with the invitee id attached,
                                            // and this screen stays on the stack.
                                            if(dataSnapshot.getValue()==null){
                                                Intent updateProfileIntent = new Intent(getApplicationContext(), UpdateProfileActivity.class);
                                                updateProfileIntent.putExtra("INVITEE_ID", toUserId);
                                                startActivity(updateProfileIntent);
                                            } else {
                                                // Only name, gender, uid, profilePic and fcmToken
                                                // are copied into fromUser. The uid comes from auth,
                                                // not from the snapshot.
                                                UserDO fromUserDO =  dataSnapshot.getValue(UserDO.class);
                                                fromUser = new UserDO();
                                                fromUser.setName(fromUserDO.getName());
                                                fromUser.setGender(fromUserDO.getGender());
                                                fromUser.setUserId(auth.getCurrentUser().getUid());
                                                fromUser.setProfilePic(fromUserDO.getProfilePic());
                                                fromUser.setFcmToken(fromUserDO.getFcmToken());
                                                // The progress dialog stays up across the four
                                                // chained invitee reads. Every branch below either
                                                // hides it or hands off to a branch that does.
                                                showProgressDialog();
                                                setProgressDialogmessage("Fetching user detail...");

                                                // Fetching User Details
                                                Helper.getInstance()
                                                        .getReference()
                                                        .child("users")
                                                        .child(toUserId)
                                                        .child("name")
                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                // The invitee fields are read one child at a time in
                                                                // a fixed order: name, then gender, then firstName,
                                                                // then profilePic. Each read starts only if the
                                                                // previous one found a value, and any missing field
                                                                // hides the dialog and calls gotoHome.
                                                                if(dataSnapshot.exists()){
                                                                    // A fresh object is made for each run, so fields
                                                                    // from an earlier lookup cannot leak in.
                                                                    fetchedUserDO = new UserDO();
                                                                    fetchedUserDO.setName(dataSnapshot.getValue(String.class));

                                                                    Helper.getInstance()
                                                                            .getReference()
                                                                            .child("users")
                                                                            .child(toUserId)
                                                                            .child("gender")
                                                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                @Override
                                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                    // A missing gender stops the chain here, exactly as
                                                                                    // a missing name does.
                                                                                    if(dataSnapshot.exists()){
                                                                                        fetchedUserDO.setGender(dataSnapshot.getValue(String.class));

                                                                                        Helper.getInstance()
                                                                                                .getReference()
                                                                                                .child("users")
                                                                                                .child(toUserId)
                                                                                                .child("firstName")
                                                                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                    @Override
                                                                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                                        // firstName is needed later for the invite dialog
                                                                                                        // text and the success message.
                                                                                                        if(dataSnapshot.exists()){
                                                                                                            fetchedUserDO.setFirstName(dataSnapshot.getValue(String.class));

                                                                                                            Helper.getInstance()
                                                                                                                    .getReference()
                                                                                                                    .child("users")
                                                                                                                    .child(toUserId)
                                                                                                                    .child("profilePic")
                                                                                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                        @Override
                                                                                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                                                            if(dataSnapshot.exists()) {
                                                                                                                                // Hiding the dialog before filling the views means
                                                                                                                                // the user sees the profile as soon as the last
                                                                                                                                // field arrives.
                                                                                                                                hideProgressDialog();
                                                                                                                                fetchedUserDO.setProfilePic(dataSnapshot.getValue(String.class));

                                                                                                                                // Once toUser is assigned, inviteUser has everything
                                                                                                                                // it needs.
                                                                                                                                toUser = new UserDO();
                                                                                                                                toUser.setName(fetchedUserDO.getName());
                                                                                                                                toUser.setFirstName(fetchedUserDO.getFirstName());
                                                                                                                                toUser.setGender(fetchedUserDO.getGender());
                                                                                                                                toUser.setUserId(toUserId);
                                                                                                                                toUser.setProfilePic(fetchedUserDO.getProfilePic());
                                                                                                                                toUser.setFcmToken(fetchedUserDO.getFcmToken());

                                                                                                                                // Setting View Details
                                                                                                                                userName = (TextView) findViewById(R.id.userName);
                                                                                                                                userName.setText(toUser.getName());

                                                                                                                                PolygonImageView profilePic = (PolygonImageView) findViewById(R.id.profilePic);
                                                                                                                                // Glide crops the picture to fill the polygon view
                                                                                                                                // and first shows a half-size thumbnail.
                                                                                                                                // DiskCacheStrategy.ALL keeps both the source and
                                                                                                                                // the transformed image on disk.
                                                                                                                                GlideApp.with(getApplicationContext())
                                                                                                                                        .load(toUser.getProfilePic())
                                                                                                                                        .centerCrop()
                                                                                                                                        .thumbnail(0.5f)
                                                                                                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                                                                                        .into(profilePic);
                                                                                                                            } else {
                                                                                                                                // A missing profilePic blocks the invite screen just
                                                                                                                                // like the other missing fields.
                                                                                                                                hideProgressDialog();
                                                                                                                                gotoHome(null);
                                                                                                                            }
                                                                                                                        }

                                                                                                                        @Override
                                                                                                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                                                                            // Cancelled reads in this chain only hide the
                                                                                                                            // dialog. The screen stays without invitee details
                                                                                                                            // and does not navigate.
                                                                                                                            hideProgressDialog();
                                                                                                                        }
                                                                                                                    });
                                                                                                        } else {
                                                                                                            hideProgressDialog();
                                                                                                            gotoHome(null);
                                                                                                        }
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                                                        hideProgressDialog();
                                                                                                    }
                                                                                                });
                                                                                    } else {
                                                                                        hideProgressDialog();
                                                                                        gotoHome(null);
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                                    hideProgressDialog();
                                                                                }
                                                                            });

                                                                } else {
                                                                    hideProgressDialog();
                                                                    gotoHome(null);
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                hideProgressDialog();
                                                            }
                                                        });
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            // Nothing has shown the progress dialog yet at this
                                            // point, so this path only navigates.
                                            gotoHome(null);

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // Failure of the connection check is handled like having no invitee:
                        // gotoHome picks the destination.
                        gotoHome(null);
                    }
                });
    }

    /**
     * This handler and the two below take a single View, the form an XML android:onClick handler
     * needs. Each fixes the connectionType string that is stored in the invitations and shown in
     * the texts.
     */
    public void inviteAsSpouse(View v){
        inviteUser("spouse");
    }

    public void inviteAsFriend(View v){
        inviteUser("friend");
    }

    public void inviteAsFamilyMember(View v){
        inviteUser("family");
    }

    /**
     * Asks for confirmation in a dialog built from the delete-confirmation layout. Both fromUser
     * and toUser must already be loaded, because the texts and records read them.
     */
    private void inviteUser(final String connectionType){

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(DoYouKnowThisUserActivity.this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_delete_confirmation, null);
        TextView deleteDescription = (TextView) mView.findViewById(R.id.deleteDesc);
        // For example, "Do you want to invite Sam as family", using the raw type string.
        deleteDescription.setText("Do you want to invite "+toUser.getFirstName()+" as "+connectionType);
        Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
        Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned below before show(), so it is set by the time either button
                // can be tapped.
                dialog.dismiss();
            }
        });
        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting Invitation Object
                InvitationDO invitationDO = new InvitationDO();
                // The outgoing copy is keyed by the invitee's uid under the sender's node.
                // setValue replaces whatever is at that key, so inviting the same person again
                // overwrites the earlier outgoing record.
                invitationDO.setFromUser(fromUser);
                invitationDO.setToUser(toUser);
                invitationDO.setType("outgoing");
                invitationDO.setConnectionType(connectionType);
                Helper.getInstance()
                        .getReference()
                        .child("users")
                        .child(auth.getCurrentUser().getUid())
                        .child("pendingInvitations")
                        .child(invitationDO.getToUser().getUserId())
                        .setValue(invitationDO);

                // The incoming copy goes to the shared pendingInvitations node under a push() key.
                // That key is new on every confirm, so each confirmation adds another entry.
                InvitationDO invitationDO1 = new InvitationDO();
                invitationDO1.setFromUser(fromUser);
                invitationDO1.setToUser(toUser);
                invitationDO1.setType("incoming");
                invitationDO1.setConnectionType(connectionType);
                Helper.getInstance()
                        .getReference()
                        .child("pendingInvitations")
                        .push()
                        .setValue(invitationDO1);
                // Mode 0 is MODE_PRIVATE. commit() writes synchronously, so INVITATION_ID is gone
                // before the next line runs.
                SharedPreferences pref = getApplicationContext().getSharedPreferences("lilhive_pref", 0); // 0 - for private mode
                SharedPreferences.Editor editor = pref.edit();
                editor.remove("INVITATION_ID");
                editor.commit();

                // Hides the friend and family buttons kept in fields and replaces their area with
                // the success text.
                addFriendBtn.setVisibility(View.GONE);
                addFamilyBtn.setVisibility(View.GONE);
                successMessage.setText("Successfully Invited. Once "+toUser.getFirstName()+" accepts your request, we will let you know.");
                //  Send Notification
                NotificationDO notificationDO = new NotificationDO();
                // The notification carries the sender's name, uid and picture so the recipient can
                // see who invited them.
                notificationDO.setIdentifier(fromUser.getName());
                notificationDO.setMessage("Invited you as "+connectionType);
                notificationDO.setUserId(fromUser.getUserId());
                notificationDO.setProfilePic(fromUser.getProfilePic());
                // The document id is the sender's uid plus "__INVITE", for example "u1__INVITE".
                // set() replaces that document, so the recipient keeps one invite notification per
                // sender.
                notificationDO.setNotificationID(fromUser.getUserId()+ "__INVITE");
                notificationDO.setCreateDatetime(Helper.getCurrentDatetime());
                notificationDO.setNotificationType("open_invited_tab");
                Helper.getFirestoreInstance()
                        .collection("notifications")
                        .document(toUserId)
                        .collection("messages")
                        .document(notificationDO.getNotificationID())
                        .set(notificationDO);

                // saving in firestore
                Helper.getFirestoreInstance()
                        .collection("youMightKnow")
                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .collection("users")
                        .document(toUserId)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // The invitedAs label is written only when the read succeeds, the
                                // document exists and it maps to an object with a userId.
                                // Otherwise the result is dropped silently.
                                if (task.isSuccessful()) {
                                    if (task.getResult().exists()) {
                                        UserMiniDO userMiniDO = task.getResult().toObject(UserMiniDO.class);
                                        if (userMiniDO != null && userMiniDO.getUserId() != null) {
                                            // Stores, for example, "Invited as spouse", and then
                                            // rewrites the whole youMightKnow document with the
                                            // updated object.
                                            userMiniDO.setInvitedAs("Invited as " + connectionType);
                                            Helper.getFirestoreInstance()
                                                    .collection("youMightKnow")
                                                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                    .collection("users")
                                                    .document(toUserId)
                                                    .set(userMiniDO);
                                        }
                                    }
                                }
                            }
                        });

                // Runs straight after the writes are started, without waiting for any of them. The
                // youMightKnow callback touches no views, so it can complete after this screen is
                // gone.
                showSuccessMessage();
            }
        });
        mBuilder.setView(mView);
        dialog = mBuilder.create();
        // A transparent window background lets the inflated layout's own background form the
        // dialog's visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


    /**
     * ---------------------------------------- Success Message ------------------------------------
     */

    public void showSuccessMessage() {

        try {
            Toast.makeText(getApplicationContext(), "Invitation Sent. Once accepted, we will let you know.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Invitation Sent. Once accepted, we will let you know.", Toast.LENGTH_LONG).show();
        }

        // Unlike gotoHome, this exit ignores FINISH_ON_BACK. With no home flags set it simply
        // finishes.
        if (goBackToHome != null) {
            finishAffinityFunction();
        } else if (goBackToHomeActivity != null) {
            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
        } else {
            finish();
        }

    }

    /**
     * ---------------------------------------- Go to Home -----------------------------------------
     */

    public void gotoHome(View view) {

        // Picks the exit in order: GO_BACK_TO_HOME restarts from AfterLoginActivity,
        // GO_BACK_TO_HOME_ACTIVITY opens UserHomeNavigationActivity, and FINISH_ON_BACK just
        // finishes. If none is set it opens UserHomeNavigationActivity. Only this method consults
        // FINISH_ON_BACK.
        if (goBackToHome != null) {
            finishAffinityFunction();
        } else if (goBackToHomeActivity != null) {
            // Starts the home screen without finishing this one, so it stays in the back stack.
            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
        } else if (finishOnBack != null) {
            finish();
        } else {
            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
        }

    }

    private void finishAffinityFunction(){
        // finishAffinity() closes this activity and those below it in the task. AfterLoginActivity
        // is then started from the finishing activity and becomes the new entry point.
        finishAffinity();

        startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Routing the up arrow through onBackPressed gives both the same exit behaviour.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this screen. gotoHome then decides what opens
        // next, so with no flags set Back leads to UserHomeNavigationActivity.
        super.onBackPressed();

        gotoHome(null);
    }

    @Override
    protected void onResume() {
        // Records the resume time before super.onResume, as onCreate does for creation.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.DoYouKnowThisUserActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time before super.onStart, as onCreate does for creation.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.DoYouKnowThisUserActivity");
        super.onStart();
    }
}
