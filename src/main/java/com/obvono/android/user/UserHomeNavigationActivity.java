/*
 * Runs the signed-in user's home screen. It builds one fragment per bottom tab and swaps the
 * chosen one into R.id.frameLayout, while Realtime Database listeners on the user's node, the
 * new-notification node and the phone-number enterprise map keep tab badges, action-bar badges,
 * update prompts and an enterprise invitation dialog current. onCreate creates these listeners and
 * attaches the user listener; onResume reattaches them and marks the user online to friend, family
 * and spouse connections, and onPause detaches them and marks the user offline. Most actions first
 * read the user's connections once to check for a kid, then open a dialog or another activity.
 * Nearly every dialog is stored in the one shared dialog field, and loggedInUserDO stays null
 * until the first user snapshot arrives.
 */
package com.obvono.android.user;

import android.animation.Animator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlacePhotoMetadata;
import com.google.android.gms.location.places.PlacePhotoMetadataBuffer;
import com.google.android.gms.location.places.PlacePhotoMetadataResult;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.obvono.android.R;
import com.obvono.android.algolia.activity.SearchGroupActivity;
import com.obvono.android.algolia.activity.SearchUserActivity;
import com.obvono.android.dataobject.BirthdayWishDO;
import com.obvono.android.dataobject.CheckInDO;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.EnterpriseInviteDO;
import com.obvono.android.dataobject.NewKidDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.AddKidActivity;
import com.obvono.android.kid.HiveAddedKidActivity;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.post.CheckInActivity;
import com.obvono.android.post.CheckInDetailActivity;
import com.obvono.android.post.CreatePostActivity;
import com.obvono.android.shared_gallrey.CustomGalleryViewPagerActivity;
import com.obvono.android.user.adapter.BottomTabViewPagerAdapter;
import com.obvono.android.user.adapter.ConnectedKidsAdapter;
import com.obvono.android.user.fragment.CheckInFragment;
import com.obvono.android.kid.fragment.PlacesFragment;
import com.obvono.android.user.fragment.EventsFragment;
import com.obvono.android.user.fragment.ExploreFragment;
import com.obvono.android.user.fragment.GroupsFragment;
import com.obvono.android.user.fragment.MessageFragment;
import com.obvono.android.user.fragment.MyselfFragment;
import com.obvono.android.user.fragment.QnAFragment;
import com.obvono.android.user.fragment.feed.KidsFeedFragment;
import com.obvono.android.user.group.CreateNewGroupActivity;
import com.obvono.android.utility.BadgeDrawable;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.PrefManager;
import com.obvono.android.utility.Session;
import com.obvono.android.utility.SignInWithPhoneNumberActivity;
import com.obvono.android.utility.guide_view.animation.GuideViewListener;
import com.obvono.android.utility.guide_view.shape.Focus;
import com.obvono.android.utility.guide_view.shape.FocusGravity;
import com.obvono.android.utility.guide_view.shape.ShapeType;
import com.obvono.android.utility.guide_view.view.GuideView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.LocalDate;

public class UserHomeNavigationActivity extends LilHiveParentActivity implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, MessageFragment.OnFragmentInteractionListener,
        ExploreFragment.OnFragmentInteractionListener, MyselfFragment.OnFragmentInteractionListener, GuideViewListener{

    /**
     * Request code 4 passed to askForPermission by permission_check; onRequestPermissionsResult
     * matches it with a literal case 4, so changing this value means changing that case too.
     */
    final static Integer READ_EXST = 0x4;

    /**
     * Loaded from assets in onCreate before initUI runs; initUI passes robotoRegular to the bottom
     * bar, so a null typeface would reach it if that order changed.
     */
    static Typeface robotoRegular;
    static Typeface roundedRegular;

    /**
     * Request code matched in onRequestPermissionsResult, where a grant leads to reading the
     * device's phone contacts.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 9000;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 2009;
    private DatabaseReference connectionRef;
    private ValueEventListener valueEventListener;
    /**
     * Created on the main thread, so the delayed invites intro (5000 ms) and the delayed
     * checkForHiveInvitation call (10000 ms) both run on the UI thread.
     */
    private Handler handler = new Handler();

    private String contactID;     // contacts unique ID
    private Uri uriContact;

    private String invitedEnterpriseLogo;
    private String invitedEnterpriseName;

    /**
     * Shared with the delayed Runnable in the user listener: the Runnable reads this field when it
     * runs 5 s later, not the count at posting time, so a later snapshot that drops invites to 0
     * stops the intro from showing.
     */
    private int invites = 0;

    /**
     * Guide ids already shown in this activity instance, each mapped to "1"; the showIntro methods
     * skip any id already present, so each guide appears at most once until the activity is
     * recreated.
     */
    private HashMap<String, String> introShowed = new HashMap<String, String>();

    /**
     * Only created in onCreate when the stored phone number has at least 10 characters; onResume,
     * onPause and onDestroy test it for null before touching
     * phoneNumberEnterpriseMap/<phoneNumber>, so no listener is attached under a short or empty
     * key.
     */
    private ValueEventListener checkForEnterpriseConnectionRequestListner;

    private static final int REQUEST_CODE_PICK_CONTACTS = 1000;

    /**
     * The invitation read by the enterprise listener or by startKidAdditionToHive;
     * startKidAdditionToHiveDialog and its cancel path read its enterprise id, class name and
     * academic year, so it must be set before that dialog opens.
     */
    private EnterpriseInviteDO enterpriseInviteDO;

    /**
     * Counts the children under usersNewNotifications/<uid> and writes that count onto the bell
     * badge; attached in checkIncommingConnections and removed in onPause and onDestroy.
     */
    private ValueEventListener checkNewNotificationsValueEventListner;

    private List<NewKidDO> newKids;

    String[] tabTitle = { "Feed", "Chats", "Kids", "Hives", "Invites", "Settings"};
    int[] unreadCount = {0, 0, 0, 0, 0};
    List<Fragment> fragmentsArray = new ArrayList<>();
    /**
     * Tab fragments built in onCreate, except networkFragment, which is only built once the first
     * user snapshot arrives; the tab listener maps positions 0 to 4 onto kidFragment,
     * parentsFragment, groupsFragment, feedFragment and settingsFragment.
     */
    Fragment  feedFragment, groupsFragment, hivesFragment, parentsFragment, settingsFragment;
    Fragment networkFragment, kidFragment, checkInFragment, invitesFragment;
    private Fragment currentFragment;
	/**
	 * The BottomBar from R.id.bottomBar; the setBadgeOn...Tab helpers look tabs up on it by id,
	 * separately from the AHBottomNavigation bar that initUI sets up.
	 */
	BottomBar bottomNavigationView;
    private GoogleApiClient mGoogleApiClient;
    private Place place;
    private EditText placeNameEditText;
    private EditText placeAddressEditText;
    private EditText whenDateEditText;
    private String placeProfilePic;
    /**
     * Compared first in onActivityResult; a result with this code fills the place fields and
     * starts the photo upload.
     */
    private int PLACE_PICKER_REQUEST = 1;
    /**
     * Holds the last 10 characters of the stored phone number once onCreate trims it; used as the
     * key under phoneNumberEnterpriseMap when attaching and removing the enterprise listener.
     */
    private String phoneNumber;

    /**
     * Ids of kids already placed in kidsHavingUpcomingBirthdays, each mapped to "1", so a kid met
     * twice across the two birthday sources is listed only once.
     */
    private HashMap<String, String> kidHavingUpcomingBirthdaysMap;
    private ImageView kidsNetworkImage;
    /**
     * Shared by nearly every dialog method: each one overwrites it, so dismissDialog, searchGroup,
     * searchUser and the button handlers dismiss whichever dialog was stored last, and
     * startKidAdditionToHiveDialog uses it to avoid stacking dialogs.
     */
    AlertDialog dialog;
    /**
     * Counted asynchronously by getTotalKids on each resume; searchGroup reads it, so until that
     * read completes it can still be 0 for a user who has kids.
     */
    private int totalKids = 0;
    private RelativeLayout parentLayout;

    private ValueEventListener loggedInUserValueEventListner;
    private ValueEventListener generateCustomTokenValueEventListner;
    private DatabaseReference loggedInUserRef;
    private String currentUid;

    /**
     * Rebuilt by getTotalKids on every resume and handed to the adapter by showSelectKidDialog; it
     * holds only connections whose type is "kid" in any case.
     */
    private ArrayList<ConnectionDO> myKids;
    private ConnectedKidsAdapter kidsAdapter;
    /**
     * Set from users/<uid> by loggedInUserValueEventListner; null until the first snapshot, which
     * is why shareInvite shows a "still loading" toast instead of proceeding.
     */
    private UserDO loggedInUserDO;
    private AHBottomNavigation bottomNavigation;
    private AHBottomNavigationViewPager viewPager;
    private BottomTabViewPagerAdapter adapter;
    private AHBottomNavigationAdapter navigationAdapter;
    /**
     * Read from R.array.tab_colors in initUI and passed with the menu to the bottom navigation
     * adapter.
     */
    private int[] tabColors;

    /**
     * RoundedImage view
     * */
    PolygonImageView actionbar_user_pic;
    ImageButton zuzucam_action_button;
    ImageButton invites_action_button;
    ImageButton birthday_action_button;
    ImageButton notification_action_button;
    AssetManager am;
    String rounded_r;
    String roboto_r;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    FloatingActionButton fab;

	private MenuItem zuzucamMenu, notificationMenu;

    /**
     * Variables for Latitude and Longitude
     */
    private String longitude;
    /**
     * Set as strings from the picked place in onActivityResult and copied into the check-in by
     * createCheckIn.
     */
    private String latitude;

    private int selectedTabIndex;

    /**
     * Choosing date
     */
    private int mYear;
    /**
     * Filled with today's date by selectDate just before it opens the picker, so the picker always
     * starts on the current day.
     */
    private int mMonth;
    private int mDay;

    RelativeLayout user_pic;

    /**
     * Guards the refreshCustomToken handling in the user listener so it runs at most once per
     * activity instance, even though that listener fires on every change of the user node.
     */
    private boolean customTokenRefreshed = false;

    /**
     * Once true, goToCheckInDetail does nothing, so only the first check-in created in this
     * activity instance opens the detail screen.
     */
    private boolean navigatedToCheckInDetail = false;


	/**
	 * Builds fragments, the Places client, fonts, the action bar and its buttons and the bottom
	 * navigation, then, when a user is signed in, either forwards a pending invitation or creates
	 * the database listeners and attaches the user listener. It ends by deciding whether to open
	 * the invitation screen from LAST_OPENED_GROW_NETWORK.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate so the recorded launcher create time covers the whole of
        // this method.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.UserHomeNavigationActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_navigation);

        // Both maps must exist before populateConnectedKidsUpcomingBirthday is called further
        // down, because its callbacks write into them.
        kidsHavingUpcomingBirthdays = new HashMap<Integer, ArrayList<UserMiniDO>>();
        kidHavingUpcomingBirthdaysMap = new HashMap<String, String>();

        fab = findViewById(R.id.fab);
        bottomNavigationView = findViewById(R.id.bottomBar);

        kidsNetworkImage = findViewById(R.id.kids_network_image);

            // Tab 0 shows a groups list with the extra argument "1" for phone-number sign-in, and
            // the messages fragment otherwise.
            if (Helper.isPhoneBasedAuth()) {
                kidFragment = GroupsFragment.newInstance("groups", "1");
            } else {
                kidFragment = MessageFragment.newInstance();
            }

        parentLayout = findViewById(R.id.parent_layout);

        initLilhive(parentLayout, this);

        hivesFragment = QnAFragment.newInstance();

        parentsFragment = GroupsFragment.newInstance("parents");

        feedFragment = KidsFeedFragment.newInstance(getmFirebaseRemoteConfig().getString("enable_hive_follow_support"), null);

        // With phone-number sign-in the groups tab passes "2" as a second argument; the other
        // branch uses the single-argument factory.
        if (Helper.isPhoneBasedAuth()) {
            groupsFragment = GroupsFragment.newInstance("groups", "2");
        } else {
            groupsFragment = GroupsFragment.newInstance("groups");
        }

	    checkInFragment = CheckInFragment.newInstance();

	    invitesFragment = PlacesFragment.newInstance(FirebaseAuth.getInstance().getCurrentUser() != null ? FirebaseAuth.getInstance().getCurrentUser().getUid() : null, "param2");

	    settingsFragment = MyselfFragment.newInstance("param1", "param1");

        // Shows kidFragment right away so the frame matches tab 0, which is where the bottom bar
        // starts before any tab is tapped.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.frameLayout, kidFragment);
        fragmentTransaction.commit();

        // Dummy data.
        String dateEntered = "2017-10-30T13:09:18Z";

        System.out.println("===>> : " + dateEntered + " :: " + Helper.userFriendlyTimeInListItem(dateEntered));


        // enableAutoManage ties the client's connection to this activity's lifecycle; PhotoTask
        // uses this client for its blocking Places photo calls, so it must be built before a place
        // is picked.
        mGoogleApiClient = new GoogleApiClient
                .Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();

        mGoogleApiClient.connect();


        /**
         * Change actionbar font
         * */
        am = this.getApplicationContext().getApplicationContext().getAssets();
        rounded_r = "fonts/ArialRoundedMTStd.otf";
        roboto_r = "fonts/Roboto-Medium.ttf";
        // Loaded here so initUI, called later, can hand robotoRegular to the bottom navigation.
        roundedRegular = Typeface.createFromAsset(am, rounded_r);
        robotoRegular = Typeface.createFromAsset(am, roboto_r);

		/**
		 * Bottom Navigation bar
		 * */
		bottomNavigationView.setTabTitleTypeface(robotoRegular);

        // Replaces the action bar's default title with the custom actionbar_logo_center layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_logo_center);

        zuzucam_action_button = (ImageButton) findViewById(R.id.zuzucam_action_button);
        birthday_action_button = (ImageButton) findViewById(R.id.birthday_action_button);
        // Hidden at start; its click handler would open showUpcomingBirthdays.
        birthday_action_button.setVisibility(View.GONE);

        notification_action_button = (ImageButton) findViewById(R.id.notification_action_button);
        invites_action_button = (ImageButton) findViewById(R.id.invites_action_button);

        actionbar_user_pic=(PolygonImageView) findViewById(R.id.actionbar_user_pic);
        user_pic=(RelativeLayout)findViewById(R.id.user_pic_layout);

        user_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(v);
            }
        });

        zuzucam_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument is ignored: permission_check always asks for READ_EXTERNAL_STORAGE
                // with code 4 and opens the gallery when it is already granted.
                permission_check(1);
            }
        });

        birthday_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpcomingBirthdays();
            }
        });

        notification_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserHomeNavigationActivity.this, NotificationsActivity.class);
                startActivity(intent);
            }
        });

        invites_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserHomeNavigationActivity.this, InvitationActivity.class);
                startActivity(intent);
            }
        });

        // Must run before any user snapshot arrives, because the user listener writes badges
        // through bottomNavigation, which initUI creates.
        initUI();

        auth = FirebaseAuth.getInstance();
        if (auth == null) {
            startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));
        } else {

            // Preferences file opened in mode 0 (private); the same name is read again for the
            // stored phone number and LAST_OPENED_GROW_NETWORK.
            SharedPreferences pref = this.getApplicationContext().getSharedPreferences("lilhive_pref", 0);

            String fromInvitationId = pref.getString("INVITATION_ID", "");
            // Returning below skips every listener setup and the grow-network check; the lifecycle
            // methods test their listeners for null, so they attach nothing in that case.
            if (!"".equals(fromInvitationId)) {

                // Opened from an invitation: consume the stored id and show the inviting user.

                SharedPreferences.Editor editor = pref.edit();

                editor.remove("INVITATION_ID");
                // commit writes synchronously, so the id is already gone if this activity is
                // opened again right after the invite screen starts.
                editor.commit();

                Intent intent = new Intent(getApplicationContext(), DoYouKnowThisUserActivity.class);
                intent.putExtra("INVITEE_ID", fromInvitationId);
                startActivity(intent);

                return;
            }

            placeNameEditText = findViewById(R.id.placeNameEditText);
            placeAddressEditText = findViewById(R.id.placeAddressEditText);
            whenDateEditText = findViewById(R.id.whenDateEditText);

            // Attached to users/<uid>/refreshCustomToken only after the user listener writes "2"
            // there. It acts when that node no longer exists: it detaches itself first so it runs
            // once, removes the node, reads users/<uid>/customToken once and signs in again with
            // that token.
            generateCustomTokenValueEventListner = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (!dataSnapshot.exists()) {
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").removeEventListener(generateCustomTokenValueEventListner);
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").removeValue();

                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("customToken").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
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

            // Continues only with a signed-in user; otherwise the phone sign-in screen opens and
            // this activity finishes, so nothing below runs with a null user.
            if (auth == null || auth.getCurrentUser() == null) {
                startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));
                finish();
                return;
            }

            currentUid = auth.getCurrentUser().getUid();

            // Keeps only the last 10 characters, e.g. "+441234567890" becomes "1234567890", and
            // the 10-digit form that the profile form stores is used as it is. A number of fewer
            // than 10 characters gets no enterprise listener.
            phoneNumber = pref.getString("LOGGED_IN_USER_PHONE_NUMBER", "");


            if (!"".equals(phoneNumber) && (phoneNumber.length() >= 10)) {
                phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);


                // Runs a chain of three reads: the invite under
                // phoneNumberEnterpriseMap/<phoneNumber>, then enterprises/<id>/name, then
                // enterprises/<id>/logoURL. The invitation dialog opens only when all three exist,
                // and because this is a value listener the chain repeats on every change of the
                // invite node.
                checkForEnterpriseConnectionRequestListner = new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            enterpriseInviteDO = dataSnapshot.getValue(EnterpriseInviteDO.class);

                            Helper.getInstance().getReference().child("enterprises").child(enterpriseInviteDO.getEnterpriseId()).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        invitedEnterpriseName = dataSnapshot.getValue(String.class);

                                        Helper.getInstance().getReference().child("enterprises").child(enterpriseInviteDO.getEnterpriseId()).child("logoURL").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {
                                                    invitedEnterpriseLogo = dataSnapshot.getValue(String.class);

                                                    // startKidAdditionToHiveDialog returns early while a
                                                    // dialog is showing, so repeated invite changes do
                                                    // not stack several dialogs.
                                                    startKidAdditionToHiveDialog();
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
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };
            }

            // Badge text is the number of children under the node, e.g. three pending entries give
            // "3"; a missing node, zero children or a cancelled read all write "0".
            checkNewNotificationsValueEventListner = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        int totalNewNotifications = 0;

                        // The loop variable is not read; the loop only counts children, since the
                        // snapshot exposes them as an Iterable.
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            totalNewNotifications++;
                        }

                        if (totalNewNotifications > 0) {
                            if (notification_action_button != null) {
                                LayerDrawable notificationBadge = (LayerDrawable) notification_action_button.getDrawable();
                                setBadgeCount(getApplicationContext(), notificationBadge, "" + totalNewNotifications);

                                System.out.println("===>> BADGE SET TO " + totalNewNotifications);
                            }
                        } else {
                            if (notification_action_button != null) {
                                LayerDrawable notificationBadge = (LayerDrawable) notification_action_button.getDrawable();
                                setBadgeCount(getApplicationContext(), notificationBadge, "0");

                                System.out.println("===>> BADGE SET TO " + totalNewNotifications);
                            }
                        }
                    } else {
                        if (notification_action_button != null) {
                            LayerDrawable notificationBadge = (LayerDrawable) notification_action_button.getDrawable();
                            setBadgeCount(getApplicationContext(), notificationBadge, "0");
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (notification_action_button != null) {
                        LayerDrawable notificationBadge = (LayerDrawable) notification_action_button.getDrawable();
                        setBadgeCount(getApplicationContext(), notificationBadge, "0");
                    }
                }
            };

            connectionRef = Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

            valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        UserDO userDo = dataSnapshot.getValue(UserDO.class);

                        if (userDo.getTotalNewMessages() != null) {
                            setBadgeOnNetworkTab(Integer.valueOf(userDo.getTotalNewMessages()));
                        }

                        int invites = 0;

                        try {
                            if (userDo.getTotalNewGroupInvites() != null) {
                                invites += Integer.valueOf(userDo.getTotalNewGroupInvites());
                            }

                            if (userDo.getTotalNewInvites() != null) {
                                invites += Integer.valueOf(userDo.getTotalNewInvites());
                            }
                        } catch (Exception ex) {
                        }

                        if (invites > 0) {
                            setBadgeOnGroupsTab(invites);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            // Action depends on the tab last chosen: 0 and 1 open invitations, 2 runs CreateGroup,
            // 3 opens the post dialog and 4 opens the check-in screen; any other index does
            // nothing.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (selectedTabIndex) {
                        case 0:
                            startActivity(new Intent(getApplicationContext(), InvitationActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(getApplicationContext(), InvitationActivity.class));
                            break;
                        case 2:
                            CreateGroup();
                            break;
                        case 3:
                            createPost(view);
                            break;
                        case 4:
                            openCheckInActivity(null);
                            break;
                    }
                }
            });

            // Starts the birthday chain: connection kids first, then group kids from Firestore,
            // then the sorted log, each step called from the previous step's callback.
            populateConnectedKidsUpcomingBirthday();

            // Drives most live state from users/<uid>: action-bar photo, update prompts, tab and
            // action-bar badges, and the one-time custom-token refresh. A missing node or a
            // cancelled read logs the user out.
            loggedInUserValueEventListner = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {
                        loggedInUserDO = dataSnapshot.getValue(UserDO.class);

                        if (loggedInUserDO != null && loggedInUserDO.getProfilePic() != null) {
                            GlideApp.with(getApplicationContext())
                                    .load(loggedInUserDO.getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(actionbar_user_pic);
                        }

                        // The version from the user record is parsed as an int; a non-numeric
                        // value throws and is swallowed, so no update prompt appears.
                        try {
                            if (loggedInUserDO.getNewVersionNo() != null) {
                                int newVersionNo = Integer.parseInt(loggedInUserDO.getNewVersionNo());

                                int installedAppVersion = Helper.getInstalledAppVersion(getApplicationContext(), newVersionNo);

                                if (newVersionNo > installedAppVersion) {
                                    Helper.askForAppUpdate(UserHomeNavigationActivity.this, installedAppVersion, newVersionNo);
                                }
                            }
                        } catch (Exception ex) {
                        }


                        // Same comparison with the remote-config value current_version_no; an
                        // empty or non-numeric value throws NumberFormatException, which is
                        // caught, so no prompt appears. onResume repeats this check on every
                        // resume.
                        try {
                            String _currentVersionNo = getmFirebaseRemoteConfig().getString("current_version_no");
                            int currentVersionNoInt = Integer.parseInt(_currentVersionNo);

                            int installedAppVersion = Helper.getInstalledAppVersion(getApplicationContext(), currentVersionNoInt);

                            if (currentVersionNoInt > installedAppVersion) {
                                Helper.askForAppUpdate(UserHomeNavigationActivity.this, installedAppVersion, currentVersionNoInt);
                            }
                        } catch (Exception ex) {
                        }

                        // Built on first snapshot only, because EventsFragment needs the loaded
                        // user record.
                        if (settingsFragment == null) {
                            settingsFragment = MyselfFragment.newInstance(null, null);
                        }

                        if (networkFragment == null) {
                            networkFragment = EventsFragment.newInstance(loggedInUserDO);
                        }


                        // Tab 1 badge: null or "0" clears it with an empty string; any other value
                        // is shown as stored, e.g. "5" shows 5.
                        if (loggedInUserDO.getTotalNewMessages() == null) {
                            bottomNavigation.setNotification("", 1);
                        } else if (Integer.parseInt(loggedInUserDO.getTotalNewMessages()) == 0 ) {
                            bottomNavigation.setNotification("", 1);
                        } else {
                            bottomNavigation.setNotification(loggedInUserDO.getTotalNewMessages(), 1);
                        }

                        int totalNewGroupMessages = 0;
                        int totalNewHiveGroupMessages = 0;

                        if (loggedInUserDO.getTotalNewGroupMessages() != null) {
                            totalNewGroupMessages = Integer.parseInt(loggedInUserDO.getTotalNewGroupMessages());
                        }

                        if (loggedInUserDO.getTotalNewHiveGroupMessages() != null) {
                            totalNewHiveGroupMessages = Integer.parseInt(loggedInUserDO.getTotalNewHiveGroupMessages());
                        }

                        // With phone-number sign-in group messages go on tab 2 and hive group
                        // messages on tab 0; otherwise the two are summed on tab 2, e.g. 2 and 3
                        // show "5", and tab 0 shows kid messages instead.
                        if (Helper.isPhoneBasedAuth()) {
                            if (totalNewGroupMessages == 0) {
                                bottomNavigation.setNotification("", 2);
                            } else if (totalNewGroupMessages > 0) {
                                bottomNavigation.setNotification("" + totalNewGroupMessages, 2);
                            }

                            if (totalNewHiveGroupMessages == 0) {
                                bottomNavigation.setNotification("", 0);
                            } else if (totalNewHiveGroupMessages > 0) {
                                bottomNavigation.setNotification("" + totalNewHiveGroupMessages, 0);
                            }

                        } else {
                            totalNewGroupMessages += totalNewHiveGroupMessages;

                            if (totalNewGroupMessages == 0) {
                                bottomNavigation.setNotification("", 2);
                            } else if (totalNewGroupMessages > 0) {
                                bottomNavigation.setNotification("" + totalNewGroupMessages, 2);
                            }
                        }

                        if (!Helper.isPhoneBasedAuth()) {
                            if (loggedInUserDO.getTotalNewKidMessages() == null) {
                                bottomNavigation.setNotification("", 0);
                            } else if (Integer.parseInt(loggedInUserDO.getTotalNewKidMessages()) == 0 ) {
                                bottomNavigation.setNotification("", 0);
                            } else {
                                bottomNavigation.setNotification(loggedInUserDO.getTotalNewKidMessages(), 0);
                            }
                        }


                        // Tab 3 badge follows the same rule as tab 1, using the feed update count.
                        if (loggedInUserDO.getTotalFeedUpdates() == null) {
                            bottomNavigation.setNotification("", 3);
                        } else if (Integer.parseInt(loggedInUserDO.getTotalFeedUpdates()) == 0 ) {
                            bottomNavigation.setNotification("", 3);
                        } else {
                            bottomNavigation.setNotification(loggedInUserDO.getTotalFeedUpdates(), 3);
                        }

                        // The bell badge is written both here from the user record and by
                        // checkNewNotificationsValueEventListner from the notification node;
                        // whichever fires last sets the text.
                        if (notification_action_button != null) {
                            LayerDrawable notificationBadge = (LayerDrawable) notification_action_button.getDrawable();
                            setBadgeCount(getApplicationContext(), notificationBadge, loggedInUserDO.getTotalNewNotifications());
                        }

                        // Only the new-invites count feeds this badge, e.g. "2" sets the badge to
                        // 2 and schedules the invites guide 5 s later; a non-numeric value is
                        // swallowed and leaves the count at 0.
                        if (invites_action_button != null) {
                            invites = 0;

                            try {
                                if (loggedInUserDO.getTotalNewInvites() != null) {


                                    invites += Integer.valueOf(loggedInUserDO.getTotalNewInvites());


                                    System.out.println("===>>>> ... #2 " + loggedInUserDO.getTotalNewInvites());
                                }
                            } catch (Exception ex) {
                            }

                            System.out.println("===>>>> ...");

                            if (invites > 0) {

                                LayerDrawable invitesBadge = (LayerDrawable) invites_action_button.getDrawable();
                                setBadgeCount(getApplicationContext(), invitesBadge, "" + invites);


                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (invites > 0) {
                                            showIntro(invites_action_button, "invitesActionButton", "You have new invitations", Focus.ALL, ShapeType.CIRCLE);
                                        }
                                    }
                                }, 5000);
                            } else {
                                LayerDrawable invitesBadge = (LayerDrawable) invites_action_button.getDrawable();
                                setBadgeCount(getApplicationContext(), invitesBadge, "" + invites);
                            }
                        }

                        // When the record holds "1", writing "2" marks the request as taken and
                        // the token listener then waits for the node to be deleted;
                        // customTokenRefreshed stops a second attachment when the user node
                        // changes again.
                        if (!customTokenRefreshed) {
                            if (loggedInUserDO.getRefreshCustomToken() != null) {
                                if ("1".equalsIgnoreCase(loggedInUserDO.getRefreshCustomToken())) {
                                    Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").setValue("2");

                                    Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").addValueEventListener(generateCustomTokenValueEventListner);
                                    customTokenRefreshed = true;
                                }
                            }
                        }
                    } else {
                        // A missing user node is treated as a signed-out session.
                        logout(null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    logout(null);
                }
            };

            // The same listener is attached here and again in onResume after a remove, so after
            // the first resume it is attached exactly once.
            loggedInUserRef = Helper.getInstance().getReference().child("users").child(currentUid);

            System.out.println("===>>> ... attaching");
            loggedInUserRef.addValueEventListener(loggedInUserValueEventListner);
        }

        // An empty value opens the invitation screen straight away. Otherwise, when the stored
        // value differs from Helper.getCurrentDate(), the user's connections are read once and the
        // invitation screen opens only if none has type friend or family, in any case.
        String lastOpenedGrowNetwork = this.getApplicationContext().getSharedPreferences("lilhive_pref", 0).getString("LAST_OPENED_GROW_NETWORK", "");

        if ("".equalsIgnoreCase(lastOpenedGrowNetwork)) {

            startActivity(new Intent(getApplicationContext(), InvitationActivity.class));

        } else {
            if (!Helper.getCurrentDate().equalsIgnoreCase(lastOpenedGrowNetwork)) {
                // open the invitation screen if there is no friend or family connection yet
                Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        int totalConnections = 0;

                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                                if (connectionDO.getType() != null) {
                                    if ("friend".equalsIgnoreCase(connectionDO.getType()) || "family".equalsIgnoreCase(connectionDO.getType())) {
                                        totalConnections++;
                                    }
                                }
                            }

                        }

                        if (totalConnections == 0) {
                            startActivity(new Intent(getApplicationContext(), InvitationActivity.class));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }

    /**
     * Needs loggedInUserDO to be loaded, since its enterprise id keys the read of
     * enterpriseJoinCodeMap/<id>/join_code. The confirmation layout is reused to show the code
     * with both buttons hidden, so the dialog closes only by the default cancel on back or outside
     * touch; with no stored code nothing is shown.
     */
    public void invitePhoneNumberToEnterprise(View view) {
        Helper.getInstance().getReference().child("enterpriseJoinCodeMap").child(loggedInUserDO.getEnterpriseId()).child("join_code").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    String joinCode = dataSnapshot.getValue(String.class);

                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(UserHomeNavigationActivity.this, R.style.MyDialogTheme);
                    View mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_delete_confirmation, null);

                    TextView deleteDescription =  mView.findViewById(R.id.deleteDesc);

                    deleteDescription.setText(Html.fromHtml("Ask your colleague to join ObvoNo with the below join code"));

                    TextView deleteDescription1 =  mView.findViewById(R.id.deleteDesc1);
                    deleteDescription1.setText(joinCode);
                    deleteDescription1.setVisibility(View.VISIBLE);

                    Button proceedBtn =  mView.findViewById(R.id.proceed_btn);
                    proceedBtn.setVisibility(View.GONE);

                    Button cancelButton =  mView.findViewById(R.id.cancel_btn);
                    cancelButton.setText("Close");
                    cancelButton.setVisibility(View.GONE);
                    mBuilder.setView(mView);



                    dialog = mBuilder.create();

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Opens the invite dialog in mode 0, which offers connecting with friends and adding a kid.
     */
    public void addKidAction(View view) {
        shareInvite(view, 0);
    }

    /**
     * Sets up the AHBottomNavigation bar from a menu chosen by the sign-in mode, styles it,
     * registers the tab listener that swaps fragments, attaches the pager adapter and schedules
     * checkForHiveInvitation after 10 s.
     */
    private void initUI() {

        bottomNavigation =  findViewById(R.id.bottom_navigation);
        viewPager = (AHBottomNavigationViewPager) findViewById(R.id.view_pager);

        tabColors = this.getApplicationContext().getResources().getIntArray(R.array.tab_colors);
        if (!Helper.isPhoneBasedAuth()) {
            navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_navigation_menu_items);
        } else {
            navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_navigation_menu_items_enterprise);
        }

        System.out.println("phone number -- " + phoneNumber);

        if (Helper.isPhoneBasedAuth()) {
            // Item 1 is renamed before setupWithBottomNavigation, which builds the bottom items
            // from the menu, so the new title shows.
            navigationAdapter.getMenuItem(1).setTitle("HiveNet");
        } else {
            navigationAdapter.getMenuItem(1).setTitle("Network");
        }

        navigationAdapter.setupWithBottomNavigation(bottomNavigation, tabColors);

        setForceTitleHide(false);

        // Change colors
        bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.colorAccent));
        bottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.colorMediumGray));
        bottomNavigation.setNotificationBackground(ContextCompat.getDrawable(this, R.drawable.bottom_bar_badge));
        bottomNavigation.setNotificationTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        bottomNavigation.setTitleTextSizeInSp(12, 12);


        bottomNavigation.setTitleTypeface(robotoRegular);

        // Lets the bottom bar move the floating button together with itself as it hides and shows.
        bottomNavigation.manageFloatingActionButtonBehavior(fab);

        bottomNavigation.setTranslucentNavigationEnabled(true);

        // Set listeners
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                // Starts as kidFragment, so a position outside 0 to 4 still replaces the frame
                // with the tab 0 fragment.
                Fragment active=kidFragment;
                FragmentTransaction fragmentTransaction=null;

                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();

                switch (position) {
                    case 0:
                        selectedTabIndex = 0;
                        com.obvono.android.utility.Session.selectedTabIndex = 0;
                        Log.d("tab", "groups");

                        fab.setVisibility(View.VISIBLE);
                        fab.setImageResource(R.drawable.ic_add_white_24px);

                        active =kidFragment;

                        break;
                    case 1:
                    	selectedTabIndex = 1;
                        com.obvono.android.utility.Session.selectedTabIndex = 1;
                        active=parentsFragment;

                        fab.setImageResource(R.drawable.ic_add_white_24px);
                        fab.setVisibility(View.VISIBLE);

                        break;
                    case 2:
                        selectedTabIndex = 2;
                        com.obvono.android.utility.Session.selectedTabIndex = 2;

                        fab.setVisibility(View.VISIBLE);
                        fab.setImageResource(R.drawable.ic_add_white_24px);

                        active =groupsFragment;

                        // Opening tab 2 writes "0" to users/<uid>/totalNewFeedMessages on each
                        // selection.
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("totalNewFeedMessages").setValue("0");
                        break;

                    case 3:
                        selectedTabIndex = 3;
                        com.obvono.android.utility.Session.selectedTabIndex = 3;

                        fab.setVisibility(View.VISIBLE);
                        fab.setImageResource(R.drawable.ic_add_white_24px);

                        active =feedFragment;
                        break;

                    case 4:
                        selectedTabIndex = 4;
                        com.obvono.android.utility.Session.selectedTabIndex = 4;

                        // On tab 4 the floating button is shown only with phone-number sign-in.
                        if (!Helper.isPhoneBasedAuth()) {
                            fab.setVisibility(View.GONE);
                        } else {
                            fab.setVisibility(View.VISIBLE);
                        }

                        fab.setImageResource(R.drawable.ic_add_white_24px);

                        active = settingsFragment;
                        break;
                }

                // The replace is committed even when the tab was already selected, because
                // wasSelected is not checked.
                if (active != null) {
                    fragmentTransaction.replace(R.id.frameLayout, active);
                    fragmentTransaction.commit();
                }

                // Resets the button to invisible and zero size so the animation below pops it in
                // from nothing to full size over 300 ms with an overshoot.
                fab.setAlpha(0f);
                fab.setScaleX(0f);
                fab.setScaleY(0f);

                fab.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(300)
                        .setInterpolator(new OvershootInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Clearing the listener after the first run stops later animate()
                                // calls on the same button from calling back into this listener.
                                fab.animate()
                                        .setListener(null).setInterpolator(new LinearOutSlowInInterpolator())
                                        .start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        })
                        .start();

                return true;
            }
        });

        // Keeps up to four pages on each side of the current one alive in the pager instead of
        // recreating them.
        viewPager.setOffscreenPageLimit(4);

        adapter = new BottomTabViewPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkForHiveInvitation();
            }
        }, 10000);
    }

    /**
     * false gives ALWAYS_SHOW and true gives ALWAYS_HIDE; initUI passes false, so titles always
     * show.
     */
    public void setForceTitleHide(boolean forceTitleHide) {
        AHBottomNavigation.TitleState state = forceTitleHide ? AHBottomNavigation.TitleState.ALWAYS_HIDE : AHBottomNavigation.TitleState.ALWAYS_SHOW;
        bottomNavigation.setTitleState(state);
    }


    /**
     * Starts a fresh instance of this screen before finishing the current one, so the user never
     * sees an empty task.
     */
    public void reload() {
        startActivity(new Intent(this, UserHomeNavigationActivity.class));
        finish();
    }

    public int getBottomNavigationNbItems() {
        return bottomNavigation.getItemsCount();
    }

    /**
     * Puts a count on the R.id.ic_badge layer of a LayerDrawable, reusing the BadgeDrawable
     * already in that layer or creating one. Callers cast ImageButton drawables to LayerDrawable,
     * so a button whose drawable is not a layer list throws ClassCastException. The count string
     * is passed through unchanged, e.g. "0" or "12".
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        // mutate gives this icon its own drawable state, so changing its badge layer does not
        // change other icons loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Inflates the enterprise menu with phone-number sign-in and the standard home menu otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Helper.isPhoneBasedAuth()) {
            getMenuInflater().inflate(R.menu.enterprise_home_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.home_menu, menu);
        }
        return true;
    }

    /**
     * Edit opens the profile editor, logout signs out, invite shows the enterprise join code, and
     * org profile opens the home screen of the first connection whose type is "kid", doing nothing
     * when there is none. The item is then passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_edit) {
            Intent intent;
            intent = new Intent(this.getApplicationContext(), UpdateProfileActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_user_logout) {
            logout(null);
        } else if (id == R.id.action_invite) {
            invitePhoneNumberToEnterprise(null);
        } else if (id == R.id.action_org_profile) {
            Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String kidId = null;
                    if (dataSnapshot.exists()) {

                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                            if (connectionDO.getType() != null) {
                                if ("kid".equalsIgnoreCase(connectionDO.getType())) {
                                    kidId = connectionDO.getUid();

                                    break;
                                }
                            }
                        }
                    }

                    if (kidId != null) {
                        Intent intent = new Intent(getApplicationContext(), KidHomeActivity.class);
                        intent.putExtra("KID_ID", kidId);
                        startActivity(intent);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }




        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the app as running, recounts kids, publishes the online flag "1" and reattaches the
     * notification, enterprise-request and user listeners that onPause removed.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.UserHomeNavigationActivity");
        super.onResume();

        PrefManager prefManager;

        prefManager = new PrefManager(this);
        // Marked true here; the exit confirmation in onBackPressed marks it false.
        prefManager.setAppRunning(true);

        // Refreshes myKids and totalKids asynchronously, so searchGroup and showSelectKidDialog
        // use the counts from the last completed read.
        getTotalKids();

        makeOnline("1");
        checkIncommingConnections();

        if (loggedInUserDO != null) {
            checkForHiveInvitation();
        }

        // Removing before adding means the user listener is never attached twice, even though
        // onCreate already attached it before this first resume.
        if (loggedInUserValueEventListner != null && loggedInUserRef != null) {
            System.out.println("===>>> ... attaching");
            loggedInUserRef.removeEventListener(loggedInUserValueEventListner);
            loggedInUserRef.addValueEventListener(loggedInUserValueEventListner);
        }

        // Restores the tab last chosen; setCurrentItem fires the tab listener, which swaps in that
        // tab's fragment. Only non-zero indexes are applied.
        if (Session.selectedTabIndex != 0) {
            bottomNavigation.setCurrentItem(Session.selectedTabIndex);
        }


        // Repeats the remote-config version check on every resume; a parse failure is swallowed
        // and no prompt is shown.
        try {
            String _currentVersionNo = getmFirebaseRemoteConfig().getString("current_version_no");
            int currentVersionNoInt = Integer.parseInt(_currentVersionNo);

            int installedAppVersion = Helper.getInstalledAppVersion(getApplicationContext(), currentVersionNoInt);

            if (currentVersionNoInt > installedAppVersion) {
                Helper.askForAppUpdate(UserHomeNavigationActivity.this, installedAppVersion, currentVersionNoInt);
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Reads the user's connections once and, for each whose type is exactly friend, family or
     * spouse, writes the value to connectionsOnlineStatus/<connectionUid>/<myUid>/online, so each
     * connection finds this user's status under its own node. onResume passes "1" and onPause "0";
     * with no signed-in user nothing is written.
     */
    private void makeOnline(String online) {
        try {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {

                System.out.println("===>> Setting online status : " + online);
                Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                                String type = connectionDO.getType();

                                if ("friend".equals(type) || "family".equals(type) || "spouse".equals(type)) {
                                    Helper.getInstance().getReference().child("connectionsOnlineStatus").child(connectionDO.getUid()).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("online").setValue(online);
                                }

                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Attaches the notification listener through a first single read and then attaches the
     * enterprise listener under phoneNumberEnterpriseMap/<phoneNumber>; each step runs only when
     * its listener was created in onCreate.
     */
    private void checkIncommingConnections() {
        System.out.println("=== checkIncommingConnections - " + auth.getCurrentUser().getUid());


        if (checkNewNotificationsValueEventListner != null) {
            // The first read only decides whether the badge is zeroed first. The notifications
            // listener is then attached to usersNewNotifications/<uid> either way.
            Helper.getInstance().getReference().child("usersNewNotifications").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        Helper.getInstance().getReference().child("usersNewNotifications").child(auth.getCurrentUser().getUid()).addValueEventListener(checkNewNotificationsValueEventListner);
                    } else {
                        if (notification_action_button != null) {
                            LayerDrawable notificationBadge = (LayerDrawable) notification_action_button.getDrawable();
                            setBadgeCount(getApplicationContext(), notificationBadge, "0");
                        }

                        Helper.getInstance().getReference().child("usersNewNotifications").child(auth.getCurrentUser().getUid()).addValueEventListener(checkNewNotificationsValueEventListner);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        if (checkForEnterpriseConnectionRequestListner != null) {
            Helper.getInstance().getReference().child("phoneNumberEnterpriseMap").child(phoneNumber).addValueEventListener(checkForEnterpriseConnectionRequestListner);
        }
    }

    /**
     * Prefers the live signed-in uid, falls back to the uid saved in onCreate and returns "" when
     * neither exists.
     */
    private String getCurrentLoggedInUserId() {
        if (auth != null && auth.getCurrentUser() != null) {
            return auth.getCurrentUser().getUid();
        } else if (currentUid != null) {
            return currentUid;
        } else {
            return "";
        }
    }

    /**
     * Removes the three listeners attached in onResume, each inside its own try so a failure on
     * one still lets the others be removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (checkNewNotificationsValueEventListner != null && auth != null && auth.getCurrentUser() != null) {
                Helper.getInstance().getReference().child("usersNewNotifications").child(auth.getCurrentUser().getUid()).removeEventListener(checkNewNotificationsValueEventListner);
            }
        } catch (Exception ex) {
        }

        try {
            if (checkForEnterpriseConnectionRequestListner != null) {
                Helper.getInstance().getReference().child("phoneNumberEnterpriseMap").child(phoneNumber).removeEventListener(checkForEnterpriseConnectionRequestListner);
            }
        } catch (Exception ex) {
        }

        try {
            if (loggedInUserValueEventListner != null && loggedInUserRef != null) {
                System.out.println("===>>> ... DE-attaching");
                loggedInUserRef.removeEventListener(loggedInUserValueEventListner);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Detaches so badge and user callbacks stop while the screen is not visible. onResume
     * reattaches them.
     */
    @Override
    protected void onPause() {
        // Removes the same listeners as onDestroy and then publishes offline status, so badges and
        // the invitation dialog do not update while the screen is hidden.
        super.onPause();

        try {
            if (checkNewNotificationsValueEventListner != null && auth != null && auth.getCurrentUser() != null) {
                Helper.getInstance().getReference().child("usersNewNotifications").child(auth.getCurrentUser().getUid()).removeEventListener(checkNewNotificationsValueEventListner);
            }
        } catch (Exception ex) {
        }

        try {
            if (checkForEnterpriseConnectionRequestListner != null) {
                Helper.getInstance().getReference().child("phoneNumberEnterpriseMap").child(phoneNumber).removeEventListener(checkForEnterpriseConnectionRequestListner);
            }
        } catch (Exception ex) {
        }

        try {
            if (loggedInUserValueEventListner != null && loggedInUserRef != null) {
                System.out.println("===>>> ... DE-attaching");
                loggedInUserRef.removeEventListener(loggedInUserValueEventListner);
            }
        } catch (Exception ex) {
        }

        try {
            makeOnline("0");
        } catch (Exception ex) {

        }
    }

    /**
     * Resets the list and count, then fills them from a single read of the user's connections,
     * counting each whose type is "kid" in any case; a missing node leaves both empty.
     */
    private void getTotalKids() {
        myKids = new ArrayList<ConnectionDO>();
        totalKids = 0;

        Helper.getInstance().getReference().child("connections").child(getCurrentLoggedInUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                        if ("kid".equalsIgnoreCase(connectionDO.getType())) {
                            totalKids++;

                            myKids.add(connectionDO);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Shows the kids from the last getTotalKids read in a vertical list, with the dialog's action
     * buttons hidden, stored in the shared dialog field.
     */
    public void showSelectKidDialog() {
        kidsAdapter = new ConnectedKidsAdapter(this, myKids, true);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_select_kid, null);

        LinearLayout action_buttons = (LinearLayout) mView.findViewById(R.id.action_buttons);
        action_buttons.setVisibility(View.GONE);

        RecyclerView myKidsRecyclerView;

        myKidsRecyclerView = (RecyclerView) mView.findViewById(R.id.my_kids_recycler_view);

        RecyclerView.LayoutManager graphRecyclerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        myKidsRecyclerView.setHasFixedSize(true);
        myKidsRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);
        myKidsRecyclerView.setAdapter(kidsAdapter);

        kidsAdapter.setConnections(myKids);

        kidsAdapter.notifyDataSetChanged();

        mBuilder.setView(mView);

        dialog = mBuilder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Dismisses whichever dialog was stored last in the shared field.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Asks for confirmation instead of closing; on proceed it marks the app as not running and
     * moves the task to the background, so the activity is not finished and its onPause detaches
     * the listeners.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_delete_confirmation, null);

        TextView deleteDesc = (TextView) mView.findViewById(R.id.deleteDesc);
        deleteDesc.setText("Do you want to exit app?");

        Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
        Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefManager prefManager;

                prefManager = new PrefManager(UserHomeNavigationActivity.this);
                prefManager.setAppRunning(false);

                dialog.dismiss();

                UserHomeNavigationActivity.this.moveTaskToBack(true);
                return;
            }
        });


        mBuilder.setView(mView);

        dialog = mBuilder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Reads the connections once to learn whether the user has a kid, then shows dialog_add_kid.
     * mode 0 shows connecting with friends and adding a kid, mode 1 shows group creation and
     * connecting with friends, and mode 2 shows spouse connection and the share link; other values
     * leave the layout's own visibility. The message and link fill the share button.
     */
    public void AddKid(String message, String shareLink, int mode) {
        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean kidFound = false;
                if (dataSnapshot.exists()) {

                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                        if (connectionDO.getType() != null) {
                            if ("kid".equalsIgnoreCase(connectionDO.getType())) {
                                kidFound = true;
                                break;
                            }
                        }
                    }
                }

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(UserHomeNavigationActivity.this);
                View mView = getLayoutInflater().inflate(R.layout.dialog_add_kid, null);

                LinearLayout connect_with_spouse_layout = (LinearLayout) mView.findViewById(R.id.connect_with_spouse_layout);
                LinearLayout connect_with_friend_layout = (LinearLayout) mView.findViewById(R.id.connect_with_friend_layout);
                LinearLayout share_link_layout = (LinearLayout) mView.findViewById(R.id.share_link_layout);
                LinearLayout connect_with_hive = (LinearLayout) mView.findViewById(R.id.connect_with_hive);

                connect_with_hive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                        startActivity(new Intent(getApplicationContext(), FollowHivesActivity.class));
                    }
                });

                // The follow-hives option shows only when the remote-config value
                // enable_hive_follow_support is exactly "1", in any case.
                if (getmFirebaseRemoteConfig().getString("enable_hive_follow_support") != null) {
                    if ("1".equalsIgnoreCase(getmFirebaseRemoteConfig().getString("enable_hive_follow_support"))) {
                        connect_with_hive.setVisibility(View.VISIBLE);
                    } else {
                        connect_with_hive.setVisibility(View.GONE);
                    }
                } else {
                    connect_with_hive.setVisibility(View.GONE);
                }

                LinearLayout add_your_kid_layout = (LinearLayout) mView.findViewById(R.id.add_your_kid_layout);

                LinearLayout create_friends_family_group_layout = (LinearLayout) mView.findViewById(R.id.create_friends_family_group_layout);

                if (mode == 0) {
                    create_friends_family_group_layout.setVisibility(View.GONE);
                    connect_with_spouse_layout.setVisibility(View.GONE);
                    share_link_layout.setVisibility(View.GONE);
                    connect_with_friend_layout.setVisibility(View.VISIBLE);
                    add_your_kid_layout.setVisibility(View.VISIBLE);
                } else if (mode == 1) {
                    create_friends_family_group_layout.setVisibility(View.VISIBLE);
                    connect_with_spouse_layout.setVisibility(View.GONE);
                    share_link_layout.setVisibility(View.GONE);
                    connect_with_friend_layout.setVisibility(View.VISIBLE);
                    add_your_kid_layout.setVisibility(View.GONE);
                } else if (mode == 2) {
                    create_friends_family_group_layout.setVisibility(View.GONE);
                    connect_with_spouse_layout.setVisibility(View.VISIBLE);
                    share_link_layout.setVisibility(View.VISIBLE);
                    connect_with_friend_layout.setVisibility(View.GONE);
                    add_your_kid_layout.setVisibility(View.GONE);
                }

                TextView inviteFamilyFriend = (TextView) mView.findViewById(R.id.invite_family_friend_btn);
                TextView shareLinkText = (TextView) mView.findViewById(R.id.share_link);
                TextView friend_and_family_kid = (TextView) mView.findViewById(R.id.friend_and_family_kid);

                shareLinkText.setText(shareLink);

                Button inviteWithPhoneNumber = (Button) mView.findViewById(R.id.send_invite_to_phone);
                Button shareInvitationLinkButton = (Button) mView.findViewById(R.id.share_invite_btn);

                EditText phoneNumberEditText = (EditText) mView.findViewById(R.id.phone_number);

                // Final copy so the group click handler below can capture it.
                final boolean kidFoundFinal = kidFound;

                // Group creation is refused with a toast when the connection read found no kid.
                create_friends_family_group_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!kidFoundFinal) {
                            Toast.makeText(getApplicationContext(), "Please add your kid to create group", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();

                            Intent intent = new Intent(UserHomeNavigationActivity.this, CreateNewGroupActivity.class);
                            intent.putExtra("GROUP_TYPE", "FRIENDS_FAMILY");
                            startActivity(intent);
                        }
                    }
                });


                if (UserHomeNavigationActivity.this.selectedTabIndex == 0) {
                    friend_and_family_kid.setText("Invite Friends & Family");
                } else {
                    friend_and_family_kid.setText("Invite Friends & Family");
                }

                add_your_kid_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), AddKidActivity.class));

                        dialog.dismiss();
                    }
                });

                inviteWithPhoneNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });


                inviteFamilyFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inviteFamilyAndFriends(v);

                        dialog.dismiss();
                    }
                });

                connect_with_friend_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getApplicationContext(), InvitationActivity.class);
                        startActivity(intent);

                        dialog.dismiss();
                    }
                });

                shareInvitationLinkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);

                        // With the title "user", or with no title, the subject carries only the
                        // first name; any other title is appended in brackets after the first
                        // name.
                        if (loggedInUserDO.getTitle() != null && loggedInUserDO.getTitle().equalsIgnoreCase("user")) {
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ObvoNo connection request from " + loggedInUserDO.getFirstName());
                        } else {
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ObvoNo connection request from " + loggedInUserDO.getFirstName() + " (" + loggedInUserDO.getTitle() + ")");
                        }

                        // Body is the invite message, a blank line and then the link.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + shareLink);

                        sendIntent.setType("text/plain");

                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.connect_with_me_invitation_title)));

                        dialog.dismiss();
                    }
                });

                mBuilder.setView(mView);

                dialog = mBuilder.create();

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Reads the connections once; with no node or no connection of type "kid" it shows a toast,
     * otherwise it opens the kid selection dialog, which lists myKids from getTotalKids rather
     * than this snapshot.
     */
    public void AddHive(View view) {
        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    boolean kidFound = false;

                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                        if (connectionDO.getType() != null) {
                            if ("kid".equalsIgnoreCase(connectionDO.getType())){
                                kidFound = true;

                                break;
                            }
                        }
                    }

                    if (!kidFound) {
                        Toast.makeText(getApplicationContext(), "Please add your kid to start", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    showSelectKidDialog();
                } else {

                    Toast.makeText(getApplicationContext(), "Please add your kid to start", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the connections once. Without a kid it shows a confirmation dialog whose proceed
     * button opens AddKidActivity; with a kid it opens group creation with GROUP_TYPE
     * FRIENDS_FAMILY.
     */
    public void CreateGroup() {

        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                boolean kidFound = false;

                if (dataSnapshot.exists()) {

                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                        if (connectionDO.getType() != null) {
                            if ("kid".equalsIgnoreCase(connectionDO.getType())){
                                kidFound = true;
                                System.out.println("--- kid found " + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + connectionDO.getUid());
                                break;
                            }
                        }
                    }
                }

                if (!kidFound) {

                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(UserHomeNavigationActivity.this);
                    View mView = getLayoutInflater().inflate(R.layout.dialog_delete_confirmation, null);

                    TextView deleteDesc = (TextView) mView.findViewById(R.id.deleteDesc);
                    deleteDesc.setText("ObvoNo Groups are specially designed to discuss about kids. Please add your kid to continue.");

                    Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
                    Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
                    proceedBtn.setText("Add Kid");


                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    proceedBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                            startActivity(new Intent(getApplicationContext(), AddKidActivity.class));
                        }
                    });


                    mBuilder.setView(mView);

                    dialog = mBuilder.create();

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } else {
                    Intent intent;
                    intent = new Intent(UserHomeNavigationActivity.this, CreateNewGroupActivity.class);
                    intent.putExtra("GROUP_TYPE", "FRIENDS_FAMILY");
                    startActivity(intent);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Shows the dialog_upcoming_birthdays layout in the shared dialog field.
     */
    public void showUpcomingBirthdays() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_upcoming_birthdays, null);

        mBuilder.setView(mView);

        dialog = mBuilder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    // **********************************************************************************************
    public void addKid(View view) {
        startActivity(new Intent(this, AddKidActivity.class));
    }

    // **********************************************************************************************
    public void inviteHiveAdmin(View view) {
        Helper.showSnackBar(parentLayout, "Invite Hive here....");
    }

    /**
     * Maps the day value returned by Helper.isBirthdayInNextXDaysV2 to the kids with that value;
     * entries returning -1000 are left out, and keys are sorted ascending when logged.
     */
    private HashMap<Integer, ArrayList<UserMiniDO>> kidsHavingUpcomingBirthdays;

    // **********************************************************************************************
    public void startKidAdditionToHive(View view) {
        if (enterpriseInviteDO != null) {
            Intent intent = new Intent(this, AddKidActivity.class);
            intent.putExtra("ENROLL_TO_HIVE_ID", enterpriseInviteDO.getEnterpriseId());
            intent.putExtra("ENROLL_TO_CLASS_NAME", enterpriseInviteDO.getClassName());
            intent.putExtra("ENROLL_TO_ACADEMIC_YEAR", enterpriseInviteDO.getAcademicYear());
            startActivity(intent);
        } else {
            String phoneNumber = this.getApplicationContext().getSharedPreferences("lilhive_pref", 0).getString("LOGGED_IN_USER_PHONE_NUMBER", "");

            // Nothing happens for numbers of fewer than 10 characters, the same rule used when the
            // listener is created.
            if (!"".equals(phoneNumber) && phoneNumber.length() >= 10) {

                phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);

                Helper.getInstance().getReference().child("phoneNumberEnterpriseMap").child(phoneNumber).addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            enterpriseInviteDO = dataSnapshot.getValue(EnterpriseInviteDO.class);

                            Intent intent = new Intent(UserHomeNavigationActivity.this, AddKidActivity.class);
                            intent.putExtra("ENROLL_TO_HIVE_ID", enterpriseInviteDO.getEnterpriseId());
                            intent.putExtra("ENROLL_TO_CLASS_NAME", enterpriseInviteDO.getClassName());
                            intent.putExtra("ENROLL_TO_ACADEMIC_YEAR", enterpriseInviteDO.getAcademicYear());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }

    public void createGroup(View view) {
        CreateGroup();
    }

    /**
     * With no kids counted it asks whether to add one, otherwise it opens group search. It then
     * dismisses the shared dialog, so it expects to be called from a dialog such as
     * newChatRoomDialog.
     */
    public void searchGroup(View view) {
        if (totalKids == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Something missing!")
                    .setMessage("You need to add your kid to create or join a group. Do you want to add kid ?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            addKid(null);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        } else {
            startActivity(new Intent(getApplicationContext(), SearchGroupActivity.class));
        }

        dialog.dismiss();
    }

    /**
     * Opens user search and dismisses the shared dialog it was opened from.
     */
    public void searchUser(View view) {
        startActivity(new Intent(getApplicationContext(), SearchUserActivity.class));

        dialog.dismiss();
    }


    /**
     * Builds the chat options dialog; the search and group buttons call methods that dismiss the
     * shared dialog themselves, and the invite button dismisses it here.
     */
    public void newChatRoomDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_add_chat, null);

        Button searchUser = (Button) mView.findViewById(R.id.search_user_btn);
        Button inviteFamilyFriend = (Button) mView.findViewById(R.id.invite_family_friend_btn);
        Button searchGroup = (Button) mView.findViewById(R.id.search_group_btn);
        Button createGroup = (Button) mView.findViewById(R.id.create_group_btn);

        searchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUser(v);
            }
        });

        inviteFamilyFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteFamilyAndFriends(v);

                dialog.dismiss();
            }
        });

        searchGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchGroup(v);
            }
        });

        createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup(v);
            }
        });

        mBuilder.setView(mView);

        dialog = mBuilder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }




    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    // Multiple Image Single Select Code Start Here

    public void permission_check(int code) {
        askForPermission("android.permission.READ_EXTERNAL_STORAGE", READ_EXST);
    }

    /**
     * When the permission is missing it is requested in both branches and the result arrives in
     * onRequestPermissionsResult; when it is already granted the gallery opens at once with the
     * user's avatar.
     */
    private void askForPermission(String permission, Integer requestCode) {

        if (ContextCompat.checkSelfPermission(UserHomeNavigationActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(UserHomeNavigationActivity.this, permission)) {

                //This is called if user has denied the permission before
                //In this case I am just asking the permission again
                ActivityCompat.requestPermissions(UserHomeNavigationActivity.this, new String[]{permission}, requestCode);

            } else {

                ActivityCompat.requestPermissions(UserHomeNavigationActivity.this, new String[]{permission}, requestCode);
            }
        } else {
            Intent intent = new Intent(this, CustomGalleryViewPagerActivity.class);
            intent.putExtra("profilePic", getUserAvatar());
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the first permission again with checkSelfPermission rather than reading
        // grantResults, then acts on the request code: 4 opens the gallery, and the contacts code
        // reads the name and number of each phone row and closes the cursor. Other codes do
        // nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //Checking the request code of our request
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                case 4: {
                    Intent intent = new Intent(this, CustomGalleryViewPagerActivity.class);
                    intent.putExtra("profilePic", getUserAvatar());
                    startActivity(intent);
                    break;
                }
                case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
                    // If request is cancelled, the result arrays are empty.

                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        ArrayList<String> phoneNumberList = new ArrayList<String>();

                        String contactName;

                        // get contact from content resolver
                        Cursor phones = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null, null, null, null);

                        while (phones.moveToNext()) {


                            contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            phoneNumberList.add(phoneNumber);
                        }

                        phones.close();
                    }

                    return;

                default:
                    break;
            }
        }
    }

    /**
     * Open kids list.
     * @param v
     */
    public void openKidList(View v) {
        Intent intent = new Intent(this,KidsListActivity.class);
        startActivity(intent);
    }

    /**
     * Open all groups.
     * @param v
     */
    public void showAllGroups(View v) {
        // Selecting tab 2 fires the tab listener, which swaps in groupsFragment and writes "0" to
        // totalNewFeedMessages.
        bottomNavigation.setCurrentItem(2);
    }
    public void openUserProfile(View v) {
        startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
    }

    /**
     * Needs enterpriseInviteDO, invitedEnterpriseName and invitedEnterpriseLogo set beforehand, as
     * the enterprise listener does. The "already added" button opens a confirmation whose yes
     * button removes the invite, and whose cancel button reopens this dialog.
     */
    public void startKidAdditionToHiveDialog() {
        // Any dialog stored in the shared field and still showing blocks this one, including
        // dialogs opened by other actions.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        View mView = getLayoutInflater().inflate(R.layout.dialog_invite_from_hive, null);

        Button button = (Button) mView.findViewById(R.id.add_my_kid_btn);

        TextView pendingInvitationTitleTextView = (TextView) mView.findViewById(R.id.pendingInvitationTitleTextView);
        TextView pendingInvitationMessageTextView = (TextView) mView.findViewById(R.id.pendingInvitationMessageTextView);

        PolygonImageView pendingInvitationLogo = (PolygonImageView) mView.findViewById(R.id.pendingInvitationLogo);

        pendingInvitationTitleTextView.setText("Invitation from " + invitedEnterpriseName);
        pendingInvitationMessageTextView.setText(invitedEnterpriseName + " has added your kid in " + enterpriseInviteDO.getClassName() + " (" + enterpriseInviteDO.getAcademicYear() + ")");

        GlideApp.with(getApplicationContext())
                .load(invitedEnterpriseLogo)
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(pendingInvitationLogo);

        Button alreadyAddedBtn = (Button) mView.findViewById(R.id.already_added_btn);
        alreadyAddedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(UserHomeNavigationActivity.this, R.style.MyDialogTheme);

                builder.setIcon(R.mipmap.ic_launcher);

                builder.setTitle("Cancel Invitation");
                builder.setMessage("Do you want to cancel invitation from " + invitedEnterpriseName);

                String positiveText = getString(android.R.string.ok);
                builder.setPositiveButton("Yes. I am not interested.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // positive button logic

                        String phoneNumber = getApplicationContext().getSharedPreferences("lilhive_pref", 0).getString("LOGGED_IN_USER_PHONE_NUMBER", "");

                        // The number is cut to its last 10 characters only when longer than 10, so
                        // a number of 10 characters or fewer is used as it is in both removal
                        // paths.
                        if (!"".equals(phoneNumber)) {
                            if (phoneNumber.length() > 10) {
                                phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                            }

                            // Removes both the phone-number entry and the student entry at
                            // enterprises/<id>/students/<class>/<year>/<number>, so the invitation
                            // is not read back on the next listener call.
                            Helper.getInstance().getReference().child("phoneNumberEnterpriseMap").child(phoneNumber).removeValue();
                            Helper.getInstance().getReference().child("enterprises").child(enterpriseInviteDO.getEnterpriseId()).child("students").child(enterpriseInviteDO.getClassName()).child(enterpriseInviteDO.getAcademicYear()).child(phoneNumber).removeValue();


                            Toast.makeText(getApplicationContext(), "Successfully removed", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                String negativeText = getString(android.R.string.cancel);
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The shared field still points to the dismissed invitation dialog, so the
                        // isShowing guard passes and the dialog opens again.
                        startKidAdditionToHiveDialog();
                    }
                });

                // This local variable shadows the field, so the confirmation is never stored in
                // the shared dialog field.
                AlertDialog dialog = builder.create();
                // display dialog
                dialog.show();
            }
        });

        mBuilder.setView(mView);

        dialog = mBuilder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Looks the tab up by id on the BottomBar and sets its badge; getTabWithId must find
     * R.id.tab_kids in that bar.
     */
    public void setBadgeOnKidsTab(int count) {
        BottomBarTab nearby = bottomNavigationView.getTabWithId(R.id.tab_kids);
        nearby.setBadgeCount(count);
    }

    public void setBadgeOnNetworkTab(int count) {
    }

    public void setBadgeOnGroupsTab(int count) {
    }

    public void setBadgeOnExploreTab(int count) {
        BottomBarTab nearby = bottomNavigationView.getTabWithId(R.id.tab_explore);
        nearby.setBadgeCount(count);
    }

    public void setBadgeOnSettingsTab(int count) {
        BottomBarTab nearby = bottomNavigationView.getTabWithId(R.id.tab_settings);
        nearby.setBadgeCount(count);
    }

    /**
     * Hides the floating button; hideKidsNetworkArtWork shows it again.
     */
    public void showKidsNetworkArtWork() {
        fab.setVisibility(View.GONE);
    }

    public void hideKidsNetworkArtWork() {
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the place picker.
     */
    public void selectPlace(View view) {
        // Opens the place picker; any failure while building the intent is swallowed, so the
        // picker simply does not open.
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }



    /**
     * A place-picker result fills the name and address fields, stores the coordinates as strings,
     * e.g. a latitude of 12.5 becomes "12.5", and starts fetchPhoto. A contacts result passes the
     * picked contact's URI to inviteContact.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {

                place = PlacePicker.getPlace(data, this);

                EditText placeNameEditText = (EditText) findViewById(R.id.placeNameEditText);
                placeNameEditText.setText(String.format("%s", place.getName()));

                EditText placeAddressEditText = (EditText) findViewById(R.id.placeAddressEditText);
                placeAddressEditText.setText(String.format("%s", place.getAddress()));

                this.longitude = "" + place.getLatLng().longitude;
                this.latitude = "" + place.getLatLng().latitude;

                fetchPhoto();
            }
        } else if (requestCode == REQUEST_CODE_PICK_CONTACTS && resultCode == RESULT_OK) {
            Log.d(LOG_TAG, "Response: " + data.toString());
            uriContact = data.getData();
            inviteContact(uriContact);
    	}
    }

    /**
     * Loads a 200 by 200 photo of the picked place and uploads it as PNG to
     * image/hives/<placeId>/logo.png. placeProfilePic is set only when the upload succeeds, so a
     * check-in created before then carries the previous value.
     */
    private void fetchPhoto() {
        new UserHomeNavigationActivity.PhotoTask(200, 200) {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(AttributedPhoto attributedPhoto) {
                if (attributedPhoto != null) {

                    FirebaseStorage storage;
                    StorageReference storageReference;

                    storage = Helper.getFirebaseStorage();
                    storageReference = storage.getReference().child("image").child("hives").child(place.getId()).child("logo.png");

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 is passed, though PNG is lossless and ignores that argument.
                    attributedPhoto.bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] tourPicData = baos.toByteArray();

                    UploadTask uploadTask1 = storageReference.putBytes(tourPicData);
                    uploadTask1.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Handle unsuccessful uploads
                            hideProgressDialog();
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Uri downloadUrl = taskSnapshot.getDownloadUrl();

                            placeProfilePic = downloadUrl.toString();

                            hideProgressDialog();
                        }
                    });


                } else {
                    hideProgressDialog();
                }
            }

        }.execute(place.getId());
    }

    /**
     * Encapsulates an asynchronous task to download a photo in a worker thread, and then display
     * the bitmap and attribution on the UI thread.
     */
    abstract class PhotoTask extends AsyncTask<String, Void, PhotoTask.AttributedPhoto> {
        private int mHeight;
        private int mWidth;

        public PhotoTask(int width, int height) {
            mHeight = height;
            mWidth = width;
        }

        /**
         * Loads the first photo for a place id from the Geo Data API.
         * The place id must be the first (and only) parameter.
         */
        @Override
        protected AttributedPhoto doInBackground(String... params) {
            // Returns null, meaning no photo, unless exactly one place id is given; a failed
            // status, a place with no photos or a cancelled task also give null.
            if (params.length != 1) {
                return null;
            }
            final String placeId = params[0];
            AttributedPhoto attributedPhoto = null;

            // await blocks until the Places call finishes, which is allowed here because
            // doInBackground runs off the main thread.
            PlacePhotoMetadataResult result = Places.GeoDataApi
                    .getPlacePhotos(mGoogleApiClient, placeId).await();

            if (result.getStatus().isSuccess()) {
                PlacePhotoMetadataBuffer photoMetadataBuffer = result.getPhotoMetadata();
                if (photoMetadataBuffer.getCount() > 0 && !isCancelled()) {
                    // Get the first bitmap and its attributions.
                    PlacePhotoMetadata photo = photoMetadataBuffer.get(0);
                    CharSequence attribution = photo.getAttributions();
                    // Load a scaled bitmap for this photo.
                    Bitmap image = photo.getScaledPhoto(mGoogleApiClient, mWidth, mHeight).await()
                            .getBitmap();

                    attributedPhoto = new AttributedPhoto(attribution, image);
                }
                // The buffer is released after the first photo is read from it, and only on the
                // success path.
                photoMetadataBuffer.release();
            }
            return attributedPhoto;
        }

        /**
         * Holder for an image and its attribution.
         */
        class AttributedPhoto {

            public final CharSequence attribution;

            public final Bitmap bitmap;

            public AttributedPhoto(CharSequence attribution, Bitmap bitmap) {
                this.attribution = attribution;
                this.bitmap = bitmap;
            }
        }
    }

    /**
     * Opens a date picker starting on today and capped at the current time, so future dates cannot
     * be picked. monthOfYear is zero-based, matching Calendar.set, and the chosen date is written
     * into whenDateEditText as dd/MM/yyyy with two-digit day and month.
     */
    public void selectDate(View v) {
        // Process to get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();

                        calendar.set(year, monthOfYear, dayOfMonth);

                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        String dateString = dateFormat.format(calendar.getTime());

                        EditText whenDateEditText = (EditText) findViewById(R.id.whenDateEditText);
                        whenDateEditText.setText(dateString);
                    }
                }, mYear, mMonth, mDay);

        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Maps the chosen item to (friend, family) flags: Private 0/0, Friend 1/0, Family 0/1, Friend
     * & Family 1/1.
     */
    public void checkIn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Share this check in with ...");
        String[] animals = {"Private", "Friend", "Family", "Friend & Family"};
        builder.setItems(animals, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        createCheckIn("0", "0");
                        break;
                    case 1:
                        createCheckIn("1", "0");
                        break;
                    case 2:
                        createCheckIn("0", "1");
                        break;
                    case 3:
                        createCheckIn("1", "1");
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Checks message, place and date in that order and shows a toast for the first one missing. It
     * then reads the connections once and keeps each kid or spouse whose uid is in
     * Session.selectedUserIdsForCheckIn. With none selected it stops with a toast; otherwise the
     * check-in is saved in Firestore, the place and date fields are cleared and the detail screen
     * opens.
     */
    public void createCheckIn(String shareWithFriend, String shareWithFamily) {
        EditText messageEditText = (EditText) findViewById(R.id.messageEditText);
        String message = messageEditText.getText().toString();

        EditText placeNameEditText = (EditText) findViewById(R.id.placeNameEditText);
        String placeName = placeNameEditText.getText().toString();

        EditText placeAddressEditText = (EditText) findViewById(R.id.placeAddressEditText);
        String placeAddress = placeAddressEditText.getText().toString();

        EditText whenDateEditText = (EditText) findViewById(R.id.whenDateEditText);
        String whenDate = whenDateEditText.getText().toString();

        if ("".equals(message)) {
            Toast.makeText(getApplicationContext(), "Please enter your message", Toast.LENGTH_LONG).show();
        } else if ("".equals(placeName) || place == null) {
            Toast.makeText(getApplicationContext(), "Please select a place", Toast.LENGTH_LONG).show();
        } else if ("".equals(whenDate)) {
            Toast.makeText(getApplicationContext(), "Please select date", Toast.LENGTH_LONG).show();
        } else {

            ArrayList<UserMiniDO> usersWhoCheckedIn = new ArrayList<UserMiniDO>();

            CheckInDO checkInDO = new CheckInDO();
            checkInDO.setMessage(message);
            checkInDO.setPlaceName(placeName);
            checkInDO.setPlaceAddress(placeAddress);
            checkInDO.setProfilePic(placeProfilePic);
            checkInDO.setLongitude(longitude);
            checkInDO.setLatitude(latitude);
            checkInDO.setWhenDate(whenDate);
            checkInDO.setCheckedInUserId(auth.getCurrentUser().getUid());
            checkInDO.setCheckedInUserProfilePic(loggedInUserDO.getProfilePic());
            checkInDO.setCheckedInUserName(loggedInUserDO.getName());
            checkInDO.setCheckedInUserTitle(loggedInUserDO.getTitle());

            checkInDO.setShareWithFamily(shareWithFamily);
            checkInDO.setShareWithFriend(shareWithFriend);

            String whenDateHyphenVersion = whenDate;

            whenDateHyphenVersion = whenDateHyphenVersion.replace("/", "-").replace("/", "-");

            // Id is the date with slashes turned into dashes, then "::", then the place id, e.g.
            // "dd-MM-yyyy::<placeId>"; the same user, place and date give the same id, so set
            // overwrites the earlier check-in.
            String checkInId = whenDateHyphenVersion + "::" + place.getId();

            checkInDO.setCheckInId(checkInId);

            final ArrayList<String> userIds = new ArrayList<String>();

            // The current user is always the first id in the list, ahead of the selected kids and
            // spouses.
            userIds.add(auth.getCurrentUser().getUid());

            Helper.getInstance().getReference().child("connections").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                            if ("kid".equals(connectionDO.getType()) || "spouse".equals(connectionDO.getType())) {

                                boolean found = false;

                                for (int i = 0; i < Session.selectedUserIdsForCheckIn.size(); i++) {
                                    if (Session.selectedUserIdsForCheckIn.get(i).equals(connectionDO.getUid())) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (found) {
                                    userIds.add(connectionDO.getUid());

                                    UserMiniDO userMiniDO = new UserMiniDO();
                                    userMiniDO.setTitle(connectionDO.getConnectionTitle());
                                    userMiniDO.setFirstName(connectionDO.getFirstName());
                                    userMiniDO.setProfilePic(connectionDO.getProfilePic());
                                    userMiniDO.setUserId(connectionDO.getUid());
                                    userMiniDO.setType(connectionDO.getType());

                                    usersWhoCheckedIn.add(userMiniDO);
                                }
                            }
                        }

                        if (usersWhoCheckedIn.size() == 0) {
                            Toast.makeText(getApplicationContext(), "Please select your kid to checkin", Toast.LENGTH_LONG).show();
                        } else {
                            checkInDO.setUserIds(userIds);
                            checkInDO.setUsers(usersWhoCheckedIn);

                            // Stored under users/<uid>/checkIns/<checkInId>, so each user's
                            // check-ins are kept apart from other users'.
                            Helper.getFirestoreInstance().collection("users").document(auth.getCurrentUser().getUid()).collection("checkIns").document(checkInId).set(checkInDO);

                            EditText placeNameEditText = (EditText) findViewById(R.id.placeNameEditText);
                            placeNameEditText.setText("");

                            EditText placeAddressEditText = (EditText) findViewById(R.id.placeAddressEditText);
                            placeAddressEditText.setText("");

                            EditText whenDateEditText = (EditText) findViewById(R.id.whenDateEditText);
                            whenDateEditText.setText("");

                            goToCheckInDetail(checkInId);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Try again!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(getApplicationContext(), "Please Try again!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Opens the detail screen only once per activity instance; later calls are ignored.
     */
    public void goToCheckInDetail(String checkInID) {
        if (!navigatedToCheckInDetail) {
            navigatedToCheckInDetail = true;

            Intent intent = new Intent(getApplicationContext(), CheckInDetailActivity.class);
            intent.putExtra("CHECKIN_ID", checkInID);
            startActivity(intent);
        }
    }

    /**
     * Offers adding photos or a check-in; with phone-number sign-in the options are relabelled as
     * photos and events. The friend-connection option is hidden in both modes.
     */
    public void createPost(View view) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_create_post, null);

        TextView user_profile_name = (TextView) mView.findViewById(R.id.user_profile_name);

        TextView check_in_title = (TextView) mView.findViewById(R.id.check_in_title);

        TextView check_in_desc = (TextView) mView.findViewById(R.id.check_in_desc);

        LinearLayout createPostAddPhotos = (LinearLayout) mView.findViewById(R.id.add_photo_layout);

        LinearLayout createPostCheckin = (LinearLayout) mView.findViewById(R.id.check_in_layout);

        LinearLayout connect_with_friend_layout = (LinearLayout) mView.findViewById(R.id.connect_with_friend_layout);


        connect_with_friend_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), InvitationActivity.class);
                startActivity(intent);
            }
        });

        connect_with_friend_layout.setVisibility(View.GONE);

        if (Helper.isPhoneBasedAuth()) {
            user_profile_name.setText("Add Photos");

            check_in_title.setText("Add Event");
            check_in_desc.setText("E.g. Annual Day, Stage Show");

            connect_with_friend_layout.setVisibility(View.GONE);
        }

        createPostAddPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
                intent.putExtra("POST_TYPE", "photo");
                startActivity(intent);

                dialog.dismiss();
            }
        });

        createPostCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CheckInActivity.class);
                intent.putExtra("POST_TYPE", "checkin");
                startActivity(intent);

                dialog.dismiss();
            }
        });

        mBuilder.setView(mView);

        dialog = mBuilder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


    /**
     * Like createPost but the photo option passes SHARE_WITH_WORLD "1", and the check-in option is
     * hidden.
     */
    public void createPublicPost(View view) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_create_shared_post, null);

        LinearLayout createPostAddPhotos = (LinearLayout) mView.findViewById(R.id.add_photo_layout);

        LinearLayout createPostCheckin = (LinearLayout) mView.findViewById(R.id.check_in_layout);

        createPostCheckin.setVisibility(View.GONE);

        createPostAddPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
                intent.putExtra("POST_TYPE", "photo");
                intent.putExtra("SHARE_WITH_WORLD", "1");
                startActivity(intent);

                dialog.dismiss();
            }
        });

        createPostCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CheckInActivity.class);
                intent.putExtra("POST_TYPE", "checkin");
                startActivity(intent);

                dialog.dismiss();
            }
        });

        mBuilder.setView(mView);

        dialog = mBuilder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Resets all four buttons to the plain background; each selectGroupType method calls this
     * first, so exactly one button ends up highlighted.
     */
    private void unsetBtnBkg(View apartmentBtn, View familyKidsBtn, View withOtherParentsBtn, View forMyKidAtHiveBtn) {
        apartmentBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.topic_background));
        familyKidsBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.topic_background));
        withOtherParentsBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.topic_background));
        forMyKidAtHiveBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.topic_background));
    }

    public void selectGroupTypeApartment(View apartmentBtn, View familyKidsBtn, View withOtherParentsBtn, View forMyKidAtHiveBtn) {
        unsetBtnBkg(apartmentBtn, familyKidsBtn, withOtherParentsBtn, forMyKidAtHiveBtn);

        apartmentBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_topic_background));
    }

    public void selectGroupTypeFamily(View apartmentBtn, View familyKidsBtn, View withOtherParentsBtn, View forMyKidAtHiveBtn) {
        unsetBtnBkg(apartmentBtn, familyKidsBtn, withOtherParentsBtn, forMyKidAtHiveBtn);

        familyKidsBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_topic_background));
    }

    public void selectGroupTypeParent(View apartmentBtn, View familyKidsBtn, View withOtherParentsBtn, View forMyKidAtHiveBtn) {
        unsetBtnBkg(apartmentBtn, familyKidsBtn, withOtherParentsBtn, forMyKidAtHiveBtn);

        withOtherParentsBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_topic_background));
    }

    public void selectGroupTypeHive(View apartmentBtn, View familyKidsBtn, View withOtherParentsBtn, View forMyKidAtHiveBtn) {
        unsetBtnBkg(apartmentBtn, familyKidsBtn, withOtherParentsBtn, forMyKidAtHiveBtn);

        forMyKidAtHiveBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_topic_background));
    }


    /**
     * Reads the connections once and, for each whose type contains "_kid", asks
     * Helper.isBirthdayInNextXDaysV2 for a 10-day window; results other than -1000 are grouped by
     * that value and deduplicated by uid. The chain always moves on to the group kids, whether the
     * read succeeds, finds nothing or is cancelled.
     */
    private void populateConnectedKidsUpcomingBirthday() {
        Helper.getInstance().getReference().child("connections").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                        if (connectionDO.getType() != null && connectionDO.getType().indexOf("_kid") >= 0) {
                            System.out.println("===>> Birthday of conn " + connectionDO.getName() + " // "+ connectionDO.getBirthday());

                            int when = Helper.isBirthdayInNextXDaysV2(connectionDO.getBirthday(), 10);

                            if (when != -1000) {
                                UserMiniDO userMiniDO = new UserMiniDO();
                                userMiniDO.setTitle(connectionDO.getConnectionTitle());
                                userMiniDO.setName(connectionDO.getName());
                                userMiniDO.setFirstName(connectionDO.getFirstName());
                                userMiniDO.setProfilePic(connectionDO.getProfilePic());
                                userMiniDO.setBirthday(connectionDO.getBirthday());

                                // Creates the bucket on first use, e.g. two kids both returning 3
                                // share the list at key 3.
                                if (kidsHavingUpcomingBirthdays.get(new Integer(when)) == null) {
                                    kidsHavingUpcomingBirthdays.put(new Integer(when), new ArrayList<UserMiniDO>());
                                }

                                if (kidHavingUpcomingBirthdaysMap.get(connectionDO.getUid()) == null) {
                                    kidsHavingUpcomingBirthdays.get(new Integer(when)).add(userMiniDO);

                                    kidHavingUpcomingBirthdaysMap.put(connectionDO.getUid(), "1");
                                }
                            }
                        }
                    }

                    populateGroupKidsUpcomingBirthday();
                } else {
                    populateGroupKidsUpcomingBirthday();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                populateGroupKidsUpcomingBirthday();
            }
        });
    }

    /**
     * Reads userGroupKidMap/<uid>/kids from Firestore and adds each kid within the same 10-day
     * window, deduplicated by document id in the same map that holds connection uids. It then logs
     * the result whether or not the read succeeded.
     */
    private void populateGroupKidsUpcomingBirthday() {
        Helper.getFirestoreInstance().collection("userGroupKidMap").document(auth.getCurrentUser().getUid()).collection("kids").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    for (DocumentSnapshot document : task.getResult()) {
                        UserDO userDO = document.toObject(UserDO.class);

                        int when = Helper.isBirthdayInNextXDaysV2(userDO.getDateOfBirth(), 10);

                        System.out.println("===>> Birthday of :: " + userDO.getName() + " // "+ userDO.getDateOfBirth());

                        if (when != -1000) {
                            UserMiniDO userMiniDO = new UserMiniDO();
                            userMiniDO.setTitle(userDO.getTitle());
                            userMiniDO.setName(userDO.getName());
                            userMiniDO.setFirstName(userDO.getFirstName());
                            userMiniDO.setProfilePic(userDO.getProfilePic());
                            userMiniDO.setBirthday(userDO.getDateOfBirth());

                            if (kidsHavingUpcomingBirthdays.get(new Integer(when)) == null) {
                                kidsHavingUpcomingBirthdays.put(new Integer(when), new ArrayList<UserMiniDO>());
                            }

                            if (kidHavingUpcomingBirthdaysMap.get(document.getId()) == null) {
                                kidsHavingUpcomingBirthdays.get(new Integer(when)).add(userMiniDO);

                                kidHavingUpcomingBirthdaysMap.put(document.getId(), "1");
                            }
                        }
                    }

                    populateKidsUpcomingBirthday();
                } else {
                    populateKidsUpcomingBirthday();
                }
            }
        });
    }
    /**
     * Sorts the bucket keys ascending and logs each kid, e.g. keys 7 and 2 are printed as 2 then
     * 7.
     */
    private void populateKidsUpcomingBirthday() {

        List<Integer> sortedKeys=new ArrayList(kidsHavingUpcomingBirthdays.keySet());
        Collections.sort(sortedKeys);

        for (int i=0; i<sortedKeys.size(); i++) {
            ArrayList<UserMiniDO> users = kidsHavingUpcomingBirthdays.get(sortedKeys.get(i));

            for (int j=0; j<users.size(); j++) {
                System.out.println("===>> Birthday in " + sortedKeys.get(i) + " days : " + users.get(j).getName() + "on " + users.get(j).getBirthday());
            }
        }
    }

    /**
     * Splits the birthday on "/" and treats the first part as the birth year, so it expects a
     * year-first value; age is the current year minus that year. The wish is set at
     * birthdayWishes/<kidId>/age/<age>/users/<myUid>, so a second wish by the same user for the
     * same age overwrites the first. Needs loggedInUserDO loaded.
     */
    private void birthdayWish(String kidId, String birthday, String message, ArrayList<UserMiniDO> wishAsKids) {

        String[] birthdayArr = birthday.split("/");

        LocalDate now = new LocalDate();

        int year = now.getYear();
        int age = year - Integer.parseInt(birthdayArr[0]);

        BirthdayWishDO birthdayWishDO = new BirthdayWishDO();
        birthdayWishDO.setUserId(auth.getCurrentUser().getUid());
        birthdayWishDO.setName(loggedInUserDO.getName());
        birthdayWishDO.setFirstName(loggedInUserDO.getFirstName());
        birthdayWishDO.setProfilePic(loggedInUserDO.getProfilePic());
        birthdayWishDO.setWishDateTime(Helper.getCurrentDatetime());
        birthdayWishDO.setMessage(message);
        birthdayWishDO.setWishAsKids(wishAsKids);

        Helper.getFirestoreInstance().collection("birthdayWishes").document(kidId).collection("age").document("" + age).collection("users").document(auth.getCurrentUser().getUid()).set(birthdayWishDO);

        Helper.showSnackBar(parentLayout, "Successfully posted");
    }


    /**
     * Shows a guide over the given view once per id per activity instance, marking the id before
     * the guide is built; this activity receives the guide callbacks in onUserClicked.
     */
    public void showIntro(View view, String id, String text, Focus focusType, ShapeType shape) {
        if (introShowed.get(id) == null) {
            introShowed.put(id, "1");

            new GuideView.Builder(this)
                    .enableDotAnimation(false)
                    .enableIcon(true)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(focusType)
                    .dismissOnTouch(true)
                    .dismissOnBackPress(true)
                    .setDelayMillis(200)
                    .enableFadeAnimation(true)
                    .setListener(this)
                    .performClick(true)
                    .setInfoText(text)
                    .setTarget(view)
                    .setUsageId(id)
                    .setShape(shape)
                    .show();
        }
    }

    /**
     * Same guide as showIntro, fixed on the action-bar profile picture under the id
     * "settings_action_bar".
     */
    public void showIntroOnUserProfilePicInActionBar(String text, Focus focusType, ShapeType shape) {
        if (introShowed.get("settings_action_bar") == null) {
            introShowed.put("settings_action_bar", "1");

            new GuideView.Builder(this)
                    .enableDotAnimation(false)
                    .enableIcon(true)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(focusType)
                    .dismissOnTouch(true)
                    .dismissOnBackPress(true)
                    .setDelayMillis(200)
                    .enableFadeAnimation(true)
                    .setListener(this)
                    .performClick(true)
                    .setInfoText(text)
                    .setTarget(actionbar_user_pic)
                    .setUsageId("settings_action_bar")
                    .setShape(shape)
                    .show();
        }
    }

    /**
     * Same guide aimed at the bottom navigation item at the given index, which must exist in the
     * bar.
     */
    public void showIntroOnBottomTab(int bottomBarViewIndex, String id, String text, Focus focusType, ShapeType shape) {
        if (introShowed.get(id) == null) {
            introShowed.put(id, "1");

            new GuideView.Builder(this)
                    .enableDotAnimation(false)
                    .enableIcon(true)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(focusType)
                    .dismissOnTouch(true)
                    .dismissOnBackPress(true)
                    .setDelayMillis(200)
                    .enableFadeAnimation(true)
                    .setListener(this)
                    .performClick(true)
                    .setInfoText(text)
                    .setTarget(bottomNavigation.getViewAtPosition(bottomBarViewIndex))
                    .setUsageId(id)
                    .setShape(shape)
                    .show();
        }
    }

    @Override
    public void onUserClicked(String materialIntroViewId) {

    }

    private void checkForHiveInvitation() {
    }

    public void showFeed(View view) {
        startActivity(new Intent(getApplicationContext(), FeedActivity.class));
    }

    /**
     * Reads the number from the dialog's own view and shows a snackbar when it is not numeric or
     * not exactly 10 characters long, e.g. "12345" fails the length test.
     */
    public void addSpouse(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getLayoutInflater().inflate(R.layout.dialog_invite_spouse, null))
                .setPositiveButton("Invite Spouse", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        EditText phoneNumberEditText = ((Dialog)dialog).findViewById(R.id.spousePhoneNumber);

                        String pheNumber = phoneNumberEditText.getText().toString();

                        if (!NumberUtils.isNumber(pheNumber)) {
                            Helper.showSnackBar(parentLayout, "Please enter a valid phone number");
                        } else {
                            if (pheNumber.length() != 10) {
                                Helper.showSnackBar(parentLayout, "Please enter a valid phone number");
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void openCheckInActivity(View view) {
        startActivity(new Intent(getApplicationContext(), CheckInActivity.class));
    }

    public void openHiveInvitation(View view) {
        startActivity(new Intent(getApplicationContext(), HiveAddedKidActivity.class));
    }

    public void shareInviteWithSpouse(View view) {

        startActivity(new Intent(this.getApplicationContext(), InvitationActivity.class));
    }

    /**
     * Needs loggedInUserDO. It reads the connections once to join kid first names with ", ", fills
     * the placeholders in R.string.connect_with_me_text, then reuses the stored deep link or
     * creates a short dynamic link, saves it to users/<uid>/deepLink and opens AddKid with the
     * given mode. When link creation fails, only the progress dialog is hidden.
     */
    public void shareInvite(View view, int mode) {
        if (loggedInUserDO == null) {
            Toast.makeText(getApplicationContext(), "Still loading. Please wait ...", Toast.LENGTH_SHORT).show();
        } else {
            // Get kids name
            Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String kidNames = "";
                    if (dataSnapshot.exists()) {

                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                            if (connectionDO.getType() != null) {
                                if ("kid".equalsIgnoreCase(connectionDO.getType())) {

                                    if (kidNames.equalsIgnoreCase("")) {
                                        kidNames = connectionDO.getFirstName();
                                    } else {
                                        kidNames += ", " + connectionDO.getFirstName();
                                    }
                                }
                            }
                        }
                    }

                    String message = getResources().getString(R.string.connect_with_me_text);
                    message = message.replace("USER_NAME", loggedInUserDO.getName());
                    message = message.replace("USER1_NAME", loggedInUserDO.getFirstName());
                    message = message.replace("USER_TITLE", loggedInUserDO.getTitle() != null ? loggedInUserDO.getTitle() : "");

                    // Both pronoun placeholders get "her" for gender "female" in any case, and
                    // "his" for any other or missing gender.
                    if ("female".equalsIgnoreCase(loggedInUserDO.getGender())) {
                        message = message.replace("GENDER1", "her");
                        message = message.replace("GENDER3", "her");
                    } else {
                        message = message.replace("GENDER1", "his");
                        message = message.replace("GENDER3", "his");
                    }


                    message = message.replace("KIDS_NAMES", kidNames);

                    // With no kids the sentence about kids and the " (User)" marker are removed
                    // from the message.
                    if (kidNames == null || "".equalsIgnoreCase(kidNames)) {
                        message = message.replace(" and his kids ().", ".").replace(" and her kids ().", ".").replace(" (User)", "");
                    }

                    // Final copy so the link callback can capture the finished message.
                    String messageFinal = message;

                    // Check for existing deep link

                    if (loggedInUserDO.getDeepLink() == null || "".equalsIgnoreCase(loggedInUserDO.getDeepLink())) {
                        setProgressDialogmessage("Initializing...");
                        showProgressDialog();

                        FirebaseDynamicLinks.getInstance().createDynamicLink()
                                .setLink(Uri.parse("https://www.links.example/?user_" + FirebaseAuth.getInstance().getCurrentUser().getUid()))
                                .setDynamicLinkDomain(getmFirebaseRemoteConfig().getString("dynamic_link_base_url"))
                                // Open links with this app on Android
                                .setAndroidParameters(
                                        new DynamicLink.AndroidParameters.Builder().build()
                                )
                                .buildShortDynamicLink()
                                .addOnCompleteListener(UserHomeNavigationActivity.this, new OnCompleteListener<ShortDynamicLink>() {
                                    @Override
                                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                        hideProgressDialog();

                                        if (task.isSuccessful()) {
                                            // Short link created
                                            Uri shortLink = task.getResult().getShortLink();
                                            Uri flowchartLink = task.getResult().getPreviewLink();

                                            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("deepLink").setValue(shortLink.toString());

                                            AddKid(messageFinal, shortLink.toString(), mode);
                                        }
                                    }
                                });
                    } else {
                        AddKid(messageFinal, loggedInUserDO.getDeepLink(), mode);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Records the launcher start time before super.onStart, matching the create and resume traces.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.UserHomeNavigationActivity");
        super.onStart();
    }
}
