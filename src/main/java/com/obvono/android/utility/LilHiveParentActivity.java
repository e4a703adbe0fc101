/*
 * Base activity that screens extend to share offline banners, progress dialogs, Remote Config,
 * contact and SMS invitations, logout, mini-profile dialogs and image cropping. A subclass calls
 * initLilhive with its root view and itself. That call creates the progress dialogs, the Firebase
 * auth handle, the push receiver and a placeholder snackbar, which the lifecycle methods and
 * helpers later use. The invitation flow passes data through shared fields: inviteFamilyAndFriends
 * sets invitationType, the picker result goes to inviteContact, and inviteContact fills
 * contactName and phoneNo before inviteBySms and sendSMS read them inside database callbacks. The
 * profile dialogs read the realtime database through Helper with single-value reads, and many of
 * those reads are nested inside the previous read's callback.
 */
package com.obvono.android.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.login.LoginManager;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.yalantis.ucrop.UCrop;
import com.obvono.android.LilhiveApplication;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.PhoneInvitationDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.ChatActivity;
import com.obvono.android.user.DoYouKnowThisUserActivity;
import com.obvono.android.user.PrivacyPolicyActivity;
import com.obvono.android.user.adapter.SettingsFamilyAdapter;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the connection receiver's listener so that network changes reach
 * onNetworkConnectionChanged while this activity is the registered listener, which onResume
 * arranges.
 */
public class LilHiveParentActivity extends AppCompatActivity implements ConnectionReceiver.ConnectionReceiverListener {

    /**
     * The tag is the simple name of android.app.Application, so every subclass logs under the tag
     * "Application" rather than under its own class name.
     */
    protected static final String LOG_TAG = Application.class.getSimpleName();

    /**
     * Request code for the system contact picker; onActivityResult matches it to start the SMS
     * invitation for the picked contact.
     */
    private final static int REQUEST_CODE_PICK_CONTACTS = 1000;
    /**
     * Request code sent with the READ_CONTACTS request in inviteFamilyAndFriends when that
     * permission is not yet granted.
     */
    private final static int PERMISSIONS_REQUEST_READ_CONTACTS = 1001;

    /**
     * Request code for the SEND_SMS request that sendSMS makes when the permission is missing.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS =2009;
    /**
     * SMS body last built in sendSMS: the description, then " App link - ", then the deep link.
     */
    private  String smsMessage;

    /**
     * Contact URI from the picker; retrieveContactName also stores its argument here.
     */
    private Uri uriContact;
    private String contactID;
    /**
     * Set to "family" or "friend" by the invite entry points. It becomes invitedAs in the saved
     * phone invitation and the prefix of the value written for each sent app invitation.
     */
    protected String invitationType;
    /**
     * Display name of the invitee. retrieveContactName sets it, inviteBySms overwrites it with its
     * argument, and sendSMS copies it into the saved invitation.
     */
    private String contactName;
    private String contactNumber = null;
    /**
     * Single offline/online banner shared by all network notices. initLilhive creates an empty one
     * so that onNetworkConnectionChanged always has an object to test and dismiss.
     */
    private Snackbar snackbar;


    /**
     * Firebase auth handle, set in initLilhive; onActivityResult and the profile dialogs read the
     * current user through it.
     */
    protected FirebaseAuth auth;
    /**
     * for invitation from friends or family
     */
    protected int REQUEST_INVITE = 123;

    /**
     * Logout confirmation dialog. Both button listeners read this field, and logout assigns it
     * with create() before the dialog is shown, so it is set by the time either button can be
     * tapped.
     */
    private AlertDialog dialog;
    /**
     * Dialog that a subclass may show; inviteFriend hides it before starting the friend
     * invitation.
     */
    protected AlertDialog dialogInFragment;
    protected AlertDialog inviteUsingDialog;
    /**
     * Request codes available to subclasses for storage read and write access, for example through
     * requestPermission.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    /**
     * Dialog last shown by showAlertDialog; onStop dismisses it if it is still showing.
     */
    private AlertDialog mAlertDialog;

    /**
     * Views of the user mini-profile dialog. displayUserMiniProfile rebinds these fields to each
     * dialog it inflates, and its database callbacks update whatever views the fields hold when
     * the data arrives.
     */
    private Button connectBtn, chatBtn;
    private TextView spouseName;
    private ImageView spouseProfilePic;
    private Button spouseProfileBtn;

    private TextView my_family_label;
    private TextView userName;
    private TextView userAddress, userDistance;
    private PolygonImageView userProfilePic ;
    private UserDO me, userDO,invitedUser;
    private String invitedUserId;
    private RecyclerView kidsList;
    /**
     * Adapter for the viewed user's kid and spouse connections in the mini-profile.
     */
    private SettingsFamilyAdapter connectedKidsAdapter;
    private ConnectionDO spouse = new ConnectionDO();
    /**
     * Current user's connections, refilled by displayUserMiniProfile to choose between the chat
     * and the connect button.
     */
    private List<ConnectionDO> myConnections = new ArrayList<>();
    /**
     * Kid and spouse connections of the viewed user. The field is cleared before the adapter is
     * built, then replaced by a new list inside the read callback.
     */
    private List<ConnectionDO> kids = new ArrayList<>();

    /**
     * Local receiver for "pushNotification" broadcasts. It is registered in onResume and
     * unregistered in onPause and onDestroy.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Remote Config instance set up in initLilhive; inviteBySms reads the fallback invite link
     * from it and sendSMS reads beta_mode.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Root view that anchors every snackbar.
     */
    private View parentLayout;
    /**
     * Activity passed to initLilhive. It is the context for snackbar colors, progress dialogs,
     * Glide loads, chat intents and the crop screen.
     */
    private Activity whichActivity;
    /**
     * Progress dialog the user cannot cancel; hideProgressDialog hides it and onDestroy dismisses
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * Progress dialog the user can cancel, since setCancelable is left at the dialog default; its
     * hide method dismisses it.
     */
    private ProgressDialog progressDialogCancelable;
    static final Integer READ_EXST=0x4;

    /**
     * Ten-digit number of the current invitee; sendSMS uses it as the SMS destination and as the
     * document id of the saved invitation.
     */
    private String phoneNo;



    /**
     * Only the parent setup happens here; the anchor view, dialogs, auth, receiver and Remote
     * Config come from initLilhive, which each subclass calls itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkConnection();
    }

    /**
     * Called with the new state once onResume has registered this activity. Going offline shows a
     * gray banner that stays until dismissed. Coming back online dismisses any shown banner and
     * shows a long "online" banner in the online color.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            snackbar = Snackbar
                    .make(parentLayout, "You are offline. No internet connection.", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(whichActivity,R.color.colorGray));
            snackbar.show();

        }else {
            // Relies on the placeholder snackbar created in initLilhive, so the first online event
            // has a snackbar object to test.
            if(snackbar.isShown()){
                snackbar.dismiss();
            }
            snackbar = Snackbar
                    .make(parentLayout, "Welcome back online.", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(whichActivity,R.color.online));

            snackbar.show();
        }
    }

    private void checkConnection() {
        boolean isConnected = ConnectionReceiver.isConnected();

    }


    /**
     * Each subclass calls this before using the helpers here. It stores the anchor view and
     * context and builds both progress dialogs. It creates the push receiver that onResume
     * registers, sets up and fetches Remote Config, and creates the placeholder snackbar.
     */
    protected void initLilhive(View parentLayout, Activity activity){
        this.whichActivity = activity;
        this.parentLayout = parentLayout;
        progressDialog = new ProgressDialog(whichActivity);
        progressDialog.setMessage("Processing...");
        progressDialog.setCancelable(false);

        progressDialogCancelable = new ProgressDialog(whichActivity);
        progressDialogCancelable.setMessage("Processing...");

        auth = FirebaseAuth.getInstance();

        // Any exception inside onReceive, such as one from a null action, is caught and only
        // printed to the console.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (intent.getAction().equals("pushNotification")) {
                        String message = intent.getStringExtra("message");
                    }
                }catch (Exception ex) {
                    System.out.println("=== Ex here");
                }
            }
        };

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Create Remote Config settings.
        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .build();
        // The settings come from the builder with nothing changed, so the library defaults apply.
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Set default Remote Config values from the xml file.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_default);



        // Fetch remote config.
        mFirebaseRemoteConfig.fetch(1800)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() { //1800 = 30 mins
                    // After a failed fetch nothing is activated, and getString keeps returning the
                    // values already active or the XML defaults set above.
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Once the config is successfully fetched it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });

        // Placeholder with empty text that is not shown here; it gives onNetworkConnectionChanged
        // a non-null snackbar to call isShown and dismiss on.
        snackbar = Snackbar
                .make(this.parentLayout, "", Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * Wraps the base context with Calligraphy so that inflated text views pick up the configured
     * custom fonts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * On API 21 and above, lets content draw under the status bar while the layout keeps stable
     * insets; older versions are left unchanged.
     */
    protected void setFullScreenLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Makes the status bar transparent on API 21 and above; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has
     * to be set for setStatusBarColor to take effect.
     */
    protected void changeStatusBarColor(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Handles the contact-picker and app-invitation results; results with other request codes only
     * reach super and the log.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(LOG_TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        System.out.println("===>> onActivityResult");

        // The picked contact is invited by SMS at once (inviteContact).
        if (requestCode == REQUEST_CODE_PICK_CONTACTS && resultCode == RESULT_OK) {
            // Get the URI that points to the selected contact
            Log.d(LOG_TAG, "Response: " + data.toString());
            // The picked contact URI is also kept in the uriContact field.
            uriContact = data.getData();
            inviteContact(uriContact);
        }  else if (requestCode == REQUEST_INVITE && resultCode == RESULT_OK) {
            // Get the invitation IDs of all sent invitations
            String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);

            // Each sent invitation id gets the value type + "::" + uid under invitations/<id>; for
            // example, type "friend" and uid "u1" give "friend::u1".
            for (String id : ids) {
                Log.d(LOG_TAG, "onActivityResult: sent invitation " + id);
                Helper.getInstance().getReference().child("invitations/"+id).setValue(invitationType + "::"+auth.getCurrentUser().getUid());
            }
        }
    }

    /**
     * Queries the picked contact's row and returns its display name, or null when the cursor is
     * empty. The result is also stored in contactName, and inviteContact uses the field rather
     * than the return value.
     */
    private String retrieveContactName(Uri uriContact) {
        contactName = null;
        this.uriContact = uriContact;
        // querying contact data store
        Cursor cursor = getContentResolver().query(uriContact, null, null, null, null);

        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }

        cursor.close();
        Log.d(LOG_TAG, "Contact Name: " + contactName);

        return contactName;
    }

    /**
     * Takes a picked contact's name and first number (its last ten digits) into contactName and
     * phoneNo and sends the SMS invitation. A contact without a number gets none.
     */
    protected void inviteContact(Uri uriContact) {
        // Called for its side effect on contactName, which is then passed to inviteBySms.
        retrieveContactName(uriContact);
        // Phone rows are matched on CONTACT_ID equal to the last path segment of the contact URI,
        // which is the contact id for a URI ending in contacts/123.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{uriContact.getLastPathSegment()}, null);
        // Only the first phone row is used, so a contact with several numbers is invited at
        // whichever number the provider returns first.
        if (phones.moveToFirst()) {
            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Non-digits are stripped and the last ten digits kept: "+1 (555) 123-4567" becomes
            // "15551234567" and then "5551234567". A number shorter than ten digits is kept whole.
            inviteBySms(StringUtils.right(number.replaceAll("[^0-9]", ""), 10), contactName, invitationType);
        }
        phones.close();
    }

    /**
     * Sets phoneNo and contactName and hands on to sendSMS, with the user's name in the title and
     * the user's link, or the app's invite link when the user has none yet.
     */
    public void inviteBySms(String phoneNumber, String name, final String type) {
        // Stored in fields because sendSMS reads them inside its own database callback rather than
        // taking them as arguments.
        phoneNo = phoneNumber;
        contactName = name;
        // Reads the current user's record once; nothing is sent if the record does not exist or
        // the read is cancelled.
        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    UserDO loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                    String inviteDeepLink = loggedInUserDO.getDeepLink();
                    // A missing or empty personal link falls back to the invite-link value from
                    // Remote Config.
                    if (inviteDeepLink == null || "".equals(inviteDeepLink)) {
                        inviteDeepLink = getmFirebaseRemoteConfig().getString("obvono_invite_deep_link");
                    }
                    // The title passed on is the user's name followed by " invited you"; sendSMS
                    // reads the same user record again for the beta code.
                    sendSMS("I am inviting you to connect with me and my family.", loggedInUserDO.getName() + " invited you", inviteDeepLink, type);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Returns the instance set in initLilhive; it is null until that call.
     */
    protected FirebaseRemoteConfig getmFirebaseRemoteConfig(){
        return mFirebaseRemoteConfig;
    }

    /**
     * Used as a view click handler. It shows a confirmation dialog. Proceeding signs out of
     * Firebase and LoginManager on a background thread, resets the selected tab index and then
     * opens the phone sign-in screen.
     */
    public void logout(View v){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(LilHiveParentActivity.this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_delete_confirmation, null);
        TextView message =  mView.findViewById(R.id.deleteDesc);
        message.setText("Do you want to logout?");
        Button proceedBtn = mView.findViewById(R.id.proceed_btn);
        Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // doInBackground returns null as its Boolean; onPostExecute ignores the value and
                // starts the sign-in screen in every case.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        FirebaseAuth.getInstance().signOut();
                        LoginManager.getInstance().logOut();
                        // Resets the shared tab selection to index 0 for the next session.
                        Session.selectedTabIndex =0;
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));
                    }

                    private void doOneThing(){

                    }
                }.execute();
            }
        });

        mBuilder.setView(mView);
        // The field is assigned after the listeners are attached; the listeners read it only when
        // a button is clicked, by which time it is set.
        dialog = mBuilder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

    }

    public void openPrivacyPolicy(View v){
        startActivity(new Intent(getApplicationContext(), PrivacyPolicyActivity.class));
    }

    /**
     * Each time the activity comes to the front, it registers the push receiver and becomes the
     * application's connection listener, so network changes go to the activity that resumed most
     * recently.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Register push notification receiver
        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));

        }

        // register connection status listener
        LilhiveApplication.getInstance().setConnectionListener(this);

    }

    @Override
    protected void onPause() {
        // Unregistering here limits the receiver to the span between onResume and onPause.
        super.onPause();

        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the non-cancelable progress dialog so that it does not stay attached to the
        // destroyed window; the cancelable dialog is not touched here.
        super.onDestroy();
        System.out.println("=====>> OnDestroy ... in lilhive parent activity ");
        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        }

        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    public void startActivityForInvite() {

    }

    /**
     * Marks the invitation as "family" and opens the contact picker. On API 23 and above without
     * READ_CONTACTS, this call only requests the permission and does not open the picker.
     */
    public void inviteFamilyAndFriends(View view){
        invitationType = "family";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CODE_PICK_CONTACTS);
            }
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CODE_PICK_CONTACTS);
        }
    }

    /**
     * Hides the subclass dialog if one exists, marks the invitation as "friend" and calls
     * startActivityForInvite.
     */
    public void inviteFriend(View view){
        if(dialogInFragment != null){
            dialogInFragment.hide();
        }
        invitationType = "friend";
        startActivityForInvite();
    }

    /**
     * Saves the invitation to Firestore and sends it by SMS. It reads contactName and phoneNo from
     * fields that inviteBySms set. It rereads the current user's record to add the beta code, then
     * stores the invitation and sends a shorter SMS body. Without SEND_SMS it only requests the
     * permission. If sending throws, it opens a share chooser instead.
     */
    public void sendSMS(String invitationDescription, String invitationTitleFinal,String inviteDeepLink, String type) {
        final String invitationDescFinal = invitationDescription;

        System.out.println("===>> HHHH");

        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                System.out.println("===>> CALLED ...");

                if (dataSnapshot.exists()) {
                    UserDO loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                            /*
                                Save invitation information
                             */
                    PhoneInvitationDO phoneInvitationDO = new PhoneInvitationDO();
                    phoneInvitationDO.setContactName(contactName);
                    phoneInvitationDO.setInviteDatetime(Helper.getCurrentDatetime());
                    // The saved message is the title, description and link separated by blank
                    // lines, for example "<name> invited you\n\nI am inviting you...\n\n<link>".
                    phoneInvitationDO.setMessage(invitationTitleFinal+ "\n\n" + invitationDescFinal  + "\n\n" + inviteDeepLink);
                    phoneInvitationDO.setPhoneNumber(phoneNo);
                    phoneInvitationDO.setInvitedAs(type);
                    // The invitation code is appended only when the user has one and beta_mode is
                    // exactly "1"; otherwise the message set above stays.
                    if(loggedInUserDO.getBetaInvitationCode() != null) {
                        String betaMode = getmFirebaseRemoteConfig().getString("beta_mode");
                        if(betaMode !=null && ("1").equals(betaMode) ){
                            final String message =  invitationTitleFinal+ "\n\n" + invitationDescFinal  + "\n\n" + inviteDeepLink +"\n\nInvitation Code : "+loggedInUserDO.getBetaInvitationCode();
                            phoneInvitationDO.setMessage(message);
                        }
                    }
                    // The phone number is the document id, so inviting the same number again
                    // overwrites the earlier record instead of adding a new one.
                    Helper.getFirestoreInstance().collection("youInvitedPhoneNumber").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .collection("phoneNumbers").document(phoneNo).set(phoneInvitationDO);

                    // The SMS body differs from the saved message: it has no title and no beta
                    // code, only the description, " App link - " and the link.
                    smsMessage = invitationDescFinal + " App link - " +inviteDeepLink ;
                    if (ContextCompat.checkSelfPermission(LilHiveParentActivity.this,Manifest.permission.SEND_SMS)
                            != PackageManager.PERMISSION_GRANTED) {

                        // When the system says a rationale should be shown, this branch does
                        // nothing; otherwise it requests the permission. In both cases this call
                        // sends no SMS.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(LilHiveParentActivity.this, Manifest.permission.SEND_SMS)) {
                        } else {
                            ActivityCompat.requestPermissions(LilHiveParentActivity.this, new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
                        }
                    }else {
                        try {
                            SmsManager smsManager = SmsManager.getDefault();
                            // The SMS goes to the ten-digit number with no sent or delivery
                            // intents, so the toast means only that the call did not throw.
                            smsManager.sendTextMessage(phoneNo, null, smsMessage, null, null);
                            Toast.makeText(getApplicationContext(), "Successfully invited ", Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // The fallback shares the full titled message as plain text through
                            // whatever app the user picks in the chooser.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT,invitationTitleFinal+ "\n\n" + invitationDescFinal  + "\n\n" + inviteDeepLink);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Share App Invitation Link"));
                        }
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Returns the stored avatar from the app's private preferences, or an empty string when none
     * has been saved.
     */
    protected String getUserAvatar(){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("lilhive_pref", MODE_PRIVATE);
        String loggedInUserAvatar = sharedPreferences.getString("LOGGED_IN_USER_AVATAR", "");
        return loggedInUserAvatar;
    }

    /**
     * Show and hide swallow any exception, so a failure to show or hide never reaches the caller.
     * Before initLilhive both do nothing because the dialog is null.
     */
    public void showProgressDialog(){
        if(progressDialog != null) {
            try {
                progressDialog.show();
            } catch (Exception ex){
                //Ignore
            }
        }
    }
    /**
     * hide keeps the dialog object so the next showProgressDialog can display it again.
     */
    public void hideProgressDialog(){
        if(progressDialog != null){
            try {
                progressDialog.hide();
            } catch (Exception ex){
                //Ignore
            }
        }
    }

    protected void setProgressDialogmessage(String processingMessage){
        if(progressDialog != null){
            progressDialog.setMessage(processingMessage);
        }
    }

    /**
     * Cancelable variant of the progress dialog; the user can dismiss it with Back.
     */
    public void showProgressDialogCancelable(){
        if(progressDialogCancelable != null) {
            try {
                progressDialogCancelable.show();
            } catch (Exception ex){
                //Ignore
            }
        }
    }
    /**
     * Unlike hideProgressDialog, this dismisses the dialog; a later show displays the same object
     * again.
     */
    public void hideProgressDialogCancelable(){
        if(progressDialogCancelable != null){
            try {
                progressDialogCancelable.dismiss();
            } catch (Exception ex){
                //Ignore
            }
        }
    }

    protected void setProgressDialogmessageCancelable(String processingMessage){
        if(progressDialogCancelable != null){
            progressDialogCancelable.setMessage(processingMessage);
        }
    }

    /**
     * Hides the keyboard for the focused view of the activity passed to initLilhive, while the
     * null check reads this activity's focus; the two are the same when a subclass passed itself.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    whichActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Focus is requested first so that the input method targets this view.
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Shows a dialog about another user: name, picture, their kid and spouse connections, and a
     * chat or connect button. Without a signed-in user it opens sign-in and still shows the
     * uninflated-data dialog; with a null or empty id the dialog shows its layout defaults. Data
     * arrives through nested single reads: the viewer's connections first, then the user's
     * connections and name, then the picture.
     */
    public void displayUserMiniProfile(String selectedUserId) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(LilHiveParentActivity.this);
        final View mView = LayoutInflater.from(this).inflate(R.layout.dialog_user_mini_profile, null);

        if (auth.getCurrentUser() == null) {
            startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));
        } else {

            if (selectedUserId != null && !"".equals(selectedUserId)) {

                my_family_label = (TextView) mView.findViewById(R.id.my_family_label);
                // The family label stays hidden unless the viewed user has at least one kid or
                // spouse connection.
                my_family_label.setVisibility(View.GONE);

                userName = (TextView) mView.findViewById(R.id.userName);
                userAddress = (TextView) mView.findViewById(R.id.userAddress);
                userProfilePic = mView.findViewById(R.id.userProfilePic);

                connectBtn = (Button) mView.findViewById(R.id.connectBtn);
                chatBtn = (Button) mView.findViewById(R.id.chatBtn);

                chatBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Generate unique key for chat id
                        String firebaseId1 = selectedUserId;
                        String firebaseId2 = FirebaseAuth.getInstance().getCurrentUser().getUid();

                        String key;
                        // Ordering the two ids lets both users build the same key; for example,
                        // "b1" and "a9" give "a9/b1" whichever side opens the chat.
                        if (firebaseId1.compareTo(firebaseId2) < 0) {
                            key = firebaseId1 + "/" + firebaseId2;
                        } else {
                            key = firebaseId2 + "/" + firebaseId1;
                        }

                        Intent intent = new Intent(whichActivity, ChatActivity.class);
                        intent.putExtra("MESSAGES_CHILD", "chats/" + key);
                        intent.putExtra("USER_ID", selectedUserId);
                        startActivity(intent);
                    }
                });

                connectBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), DoYouKnowThisUserActivity.class);
                        intent.putExtra("INVITEE_ID", selectedUserId);
                        // Opens the connect flow for this user; FINISH_ON_BACK is set here but not
                        // in the kid profile's connect buttons.
                        intent.putExtra("CONNECT_OR_CHAT_MODE","1");
                        intent.putExtra("FINISH_ON_BACK","1");
                        startActivity(intent);
                    }
                });

                kidsList = (RecyclerView) mView.findViewById(R.id.family_recycler_view);
                kidsList.setHasFixedSize(true); // itemview will not change its size by any changes
                kidsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

                // The adapter starts with an empty list; the callback below later hands it a new
                // list through setConnections.
                kids.clear();
                connectedKidsAdapter = new SettingsFamilyAdapter(this, kids, false);
                kidsList.setAdapter(connectedKidsAdapter);
                connectedKidsAdapter.setViewMode(true);


                // If the current user has no connections node, none of the nested reads run, so
                // the name, picture and buttons keep their layout defaults.
                Helper.getInstance().getReference().child("connections").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {
                            myConnections.clear();
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                myConnections.add(dsp.getValue(ConnectionDO.class));
                            }

                            Helper.getInstance().getReference().child("connections").child(selectedUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    if (dataSnapshot.exists()) {

                                        // A new list replaces the field instead of clearing the
                                        // list the adapter received at creation.
                                        kids = new ArrayList<>();
                                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                            ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                                            System.out.println("=== type " + connectionDO.getType());

                                            // Only kid and spouse entries are shown, compared
                                            // ignoring case; an entry with a null type is skipped.
                                            if ("kid".equalsIgnoreCase(connectionDO.getType()) || "spouse".equalsIgnoreCase(connectionDO.getType())) {
                                                kids.add(connectionDO);
                                            }
                                        }
                                        if (kids.size() > 0) {
                                            my_family_label.setVisibility(View.VISIBLE);
                                        }

                                        connectedKidsAdapter.setConnections(kids);
                                        connectedKidsAdapter.setViewMode(true);
                                        connectedKidsAdapter.setShowSubtitle(true);
                                        connectedKidsAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                            // The name read runs alongside the connections read above. The picture
                            // read is nested inside it, so the picture and buttons are set only
                            // when a name exists.
                            Helper.getInstance().getReference().child("users").child(selectedUserId).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {

                                        userName.setText(dataSnapshot.getValue(String.class));
                                        Helper.getInstance().getReference().child("users").child(selectedUserId).child("profilePic").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                if (dataSnapshot.exists()) {
                                                    GlideApp.with(whichActivity)
                                                            .load(dataSnapshot.getValue(String.class))
                                                            .centerCrop()
                                                            .thumbnail(0.5f)
                                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                            .into(userProfilePic);

                                                    // Both buttons are hidden first, then at most one is
                                                    // shown: chat if the viewed user is among the
                                                    // viewer's connections, connect otherwise, and
                                                    // neither on the viewer's own profile.
                                                    connectBtn.setVisibility(View.GONE);
                                                    chatBtn.setVisibility(View.GONE);

                                                    if (!selectedUserId.equals(auth.getCurrentUser().getUid())) {
                                                        boolean found = false;
                                                        for (int i = 0; i < myConnections.size(); i++) {
                                                            // Connection uids are compared ignoring case here,
                                                            // while the viewer's own uid is compared exactly.
                                                            if (selectedUserId.equalsIgnoreCase(myConnections.get(i).getUid())) {
                                                                found=true;
                                                                break;
                                                            }
                                                        }

                                                        if (found) {
                                                            if (!selectedUserId.equals(auth.getCurrentUser().getUid())) {
                                                                chatBtn.setVisibility(View.VISIBLE);
                                                            }
                                                        } else {
                                                            if (!selectedUserId.equals(auth.getCurrentUser().getUid())) {
                                                                connectBtn.setVisibility(View.VISIBLE);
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

                                @Override
                                public void onCancelled(DatabaseError databaseError) {}
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }

        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows a kid's profile with each parent's name and picture. A viewer who is neither parent
     * also gets, for each parent, a chat button if that parent is already a connection and a
     * connect button otherwise. A parent's layout appears only when that parent's record exists.
     */
    public void displayKidMiniProfile(String selectedUserId) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(LilHiveParentActivity.this);
        final View mView = LayoutInflater.from(this).inflate(R.layout.dialog_kid_mini_profile, null);

        if (auth.getCurrentUser() == null) {
            startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));
        } else {
            if (selectedUserId != null && !"".equals(selectedUserId)) {
                final LinearLayout father_layout = (LinearLayout) mView.findViewById(R.id.father_layout);
                final TextView father_name = (TextView) mView.findViewById(R.id.father_name);
                final Button connect_with_father = (Button) mView.findViewById(R.id.connect_with_father);
                final Button chat_with_father = (Button) mView.findViewById(R.id.chat_with_father);
                final  PolygonImageView father_profile_pic = (PolygonImageView) mView.findViewById(R.id.father_profile_pic);

                final LinearLayout mother_layout = (LinearLayout) mView.findViewById(R.id.mother_layout);
                final TextView mother_name = (TextView) mView.findViewById(R.id.mother_name);
                final Button connect_with_mother = (Button) mView.findViewById(R.id.connect_with_mother);
                final Button chat_with_mother = (Button) mView.findViewById(R.id.chat_with_mother);
                final  PolygonImageView mother_profile_pic = (PolygonImageView) mView.findViewById(R.id.mother_profile_pic);

                // Local views rather than the fields used by displayUserMiniProfile, so this
                // dialog keeps its own widgets.
                final PolygonImageView userProfilePic = mView.findViewById(R.id.userProfilePic);
                final TextView userName =  (TextView) mView.findViewById(R.id.userName);



                Helper.getInstance().getReference().child("users").child(selectedUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            final UserDO kidDO = dataSnapshot.getValue(UserDO.class);
                            // Either parent id may be null; each parent section runs only when its
                            // id is set.
                            if (kidDO.getFatherId() != null) {
                                Helper.getInstance().getReference().child("users").child(kidDO.getFatherId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            UserDO userDO = dataSnapshot.getValue(UserDO.class);
                                            father_layout.setVisibility(View.VISIBLE);
                                            father_name.setText(userDO.getName());
                                            GlideApp.with(whichActivity)
                                                    .load(userDO.getProfilePic())
                                                    .centerCrop()
                                                    .thumbnail(0.5f)
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(father_profile_pic);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // A viewer who is either parent gets no buttons for that parent;
                                // equalsIgnoreCase against a null id returns false, so a missing
                                // mother id does not block the test.
                                if (!FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(kidDO.getFatherId())
                                        && !FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(kidDO.getMotherId())) {
                                    // Whether connections/<viewer>/<fatherId> exists decides
                                    // between chat and connect.
                                    Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child(kidDO.getFatherId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                chat_with_father.setVisibility(View.VISIBLE);
                                                chat_with_father.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {

                                                        // Generate unique key for chat id
                                                        String firebaseId1 = kidDO.getFatherId();
                                                        String firebaseId2 = FirebaseAuth.getInstance().getCurrentUser().getUid();

                                                        String key;
                                                        // Builds the same ordered key as in
                                                        // displayUserMiniProfile, so chats opened from
                                                        // either dialog reach the same path.
                                                        if (firebaseId1.compareTo(firebaseId2) < 0) {
                                                            key = firebaseId1 + "/" + firebaseId2;
                                                        } else {
                                                            key = firebaseId2 + "/" + firebaseId1;
                                                        }

                                                        Intent intent = new Intent(whichActivity, ChatActivity.class);
                                                        intent.putExtra("MESSAGES_CHILD", "chats/" + key);
                                                        intent.putExtra("USER_ID", kidDO.getFatherId());
                                                        startActivity(intent);
                                                    }
                                                });

                                            } else {
                                                connect_with_father.setVisibility(View.VISIBLE);
                                                connect_with_father.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(getApplicationContext(), DoYouKnowThisUserActivity.class);
                                                        intent.putExtra("INVITEE_ID", kidDO.getFatherId());
                                                        intent.putExtra("CONNECT_OR_CHAT_MODE","1");
                                                        startActivity(intent);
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

                            if (kidDO.getMotherId() != null) {
                                Helper.getInstance().getReference().child("users").child(kidDO.getMotherId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            UserDO userDO = dataSnapshot.getValue(UserDO.class);
                                            mother_layout.setVisibility(View.VISIBLE);
                                            mother_name.setText(userDO.getName());

                                            GlideApp.with(whichActivity)
                                                    .load(userDO.getProfilePic())
                                                    .centerCrop()
                                                    .thumbnail(0.5f)
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(mother_profile_pic);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });

                                // The same viewer test as for the father; a null father id
                                // compares as false.
                                if (!FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(kidDO.getFatherId())
                                        && !FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(kidDO.getMotherId())) {
                                    Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child(kidDO.getMotherId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                chat_with_mother.setVisibility(View.VISIBLE);
                                                chat_with_mother.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {

                                                        // Generate unique key for chat id
                                                        String firebaseId1 = kidDO.getMotherId();
                                                        String firebaseId2 = FirebaseAuth.getInstance().getCurrentUser().getUid();

                                                        String key;
                                                        if (firebaseId1.compareTo(firebaseId2) < 0) {
                                                            key = firebaseId1 + "/" + firebaseId2;
                                                        } else {
                                                            key = firebaseId2 + "/" + firebaseId1;
                                                        }

                                                        Intent intent = new Intent(whichActivity, ChatActivity.class);
                                                        intent.putExtra("MESSAGES_CHILD", "chats/" + key);
                                                        intent.putExtra("USER_ID", kidDO.getMotherId());
                                                        startActivity(intent);
                                                    }
                                                });

                                            } else {
                                                connect_with_mother.setVisibility(View.VISIBLE);
                                                connect_with_mother.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(getApplicationContext(), DoYouKnowThisUserActivity.class);
                                                        intent.putExtra("INVITEE_ID", kidDO.getMotherId());
                                                        intent.putExtra("CONNECT_OR_CHAT_MODE","1");
                                                        startActivity(intent);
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

                            // The kid's own name and picture are set as soon as the kid record
                            // arrives, independent of the parent reads.
                            userName.setText(kidDO.getName());
                             GlideApp.with(whichActivity)
                                    .load(kidDO.getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(userProfilePic);

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        }

        // The dialog is built and shown at once, and its views fill in as the reads return.
        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Closes a dialog from showAlertDialog, such as a permission rationale, when the activity
        // leaves the screen.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Requests the permission.
     * <p>
     * If the permission has been denied previously, an alert dialog will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // When a rationale is due, the permission is requested only after the user taps OK; Cancel
        // has no listener and only closes the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(LilHiveParentActivity.this, new String[]{permission},
                                    requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * This method shows dialog with given title & message.
     * Also there is an option to pass onClickListener for positive & negative button.
     *
     * @param title                         - dialog title
     * @param message                       - dialog message
     * @param onPositiveButtonClickListener - listener for positive button
     * @param positiveText                  - positive button text
     * @param onNegativeButtonClickListener - listener for negative button
     * @param negativeText                  - negative button text
     */
    protected void showAlertDialog(@Nullable String title, @Nullable String message,
                                   @Nullable DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   @NonNull String positiveText,
                                   @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                                   @NonNull String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        // show builds and displays the dialog in one call; the returned dialog is kept so that
        // onStop can dismiss it.
        mAlertDialog = builder.show();
    }

    /**
     * Sends the URI to the Cropping activity.
     */
    public void startCropActivity(@NonNull Uri uri) {

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // The file name is "ObvoNoEdit" plus a "yyyy-MM-dd HH:mm:ss" stamp plus ".jpg", and it
        // contains spaces and colons. Two crops within the same second reuse the same cache file.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        String destinationFileName = "ObvoNoEdit";
        destinationFileName = destinationFileName + formattedDate;
        destinationFileName += ".jpg";

        // The cropped output goes to a file in the app's cache directory.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

        uCrop = basisConfig(uCrop);
        uCrop = advancedConfig(uCrop);

        // Imageutils is told a crop is starting before the crop screen opens; UCrop delivers the
        // crop result to the onActivityResult of the activity passed to start.
        Imageutils.onCropStarted();
        uCrop.start(whichActivity);
    }

    /**
     * Keeps the aspect ratio of the source image.
     *
     * @param uCrop - ucrop builder instance
     * @return - ucrop builder instance
     */
    private UCrop basisConfig(@NonNull UCrop uCrop) {
        // Starts the crop frame at the source image's own ratio; free-style cropping set in
        // advancedConfig still lets the user resize it.
        uCrop = uCrop.useSourceImageAspectRatio();
        return uCrop;
    }

    /**
     * Sometimes you want to adjust more options, it's done via {@link com.yalantis.ucrop.UCrop.Options} class.
     *
     * @param uCrop - ucrop builder instance
     * @return - ucrop builder instance
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // JPEG at quality 100, the highest setting, with the bottom controls shown and a freely
        // resizable crop frame.
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);

        return uCrop.withOptions(options);
    }
}
