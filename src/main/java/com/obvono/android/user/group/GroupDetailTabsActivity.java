/*
 * Shows one group as a screen of swipeable tabs, with actions to invite people, create chat topics
 * and create photo albums for that group. onCreate reads the intent extras and loads the signed-in
 * user's record once; only then does initView load the group record, build the pager, fill the
 * action bar and wire the back button, the floating button and the tabs. The floating button acts
 * on selectedTabIndex, which the page listener updates: pages 0 and 1 open the invite dialog and
 * page 2 opens the album dialog. Invitations go out through share choosers, SMS or the contacts
 * picker, and a group without a stored deep link gets a short dynamic link that is saved back onto
 * the group. Topics and albums are written to the database, or to Firestore for albums, and each
 * one also pushes an announcement message into the group's chat node. onResume reads the group
 * again and refreshes its name and picture.
 */
package com.obvono.android.user.group;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.dataobject.ChatMessageDO;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.EventDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.GroupTopicDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.ChatActivity;
import com.obvono.android.user.adapter.SettingsFamilyAdapter;
import com.obvono.android.user.group.fragment.GroupDetailFragment;
import com.obvono.android.user.group.fragment.GroupEventsFragment;
import com.obvono.android.user.group.fragment.GroupHivesFragment;
import com.obvono.android.user.group.fragment.GroupKidsFragment;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GroupDetailTabsActivity extends LilHiveParentActivity {
    static Typeface robotoMedium, roundedRegular;
    TextView title,subTitle;
    AssetManager am;
    String rounded_r,roboto_m;
    /**
     * Labels for the custom tab views, indexed by tab position in prepareTabView; unreadCount is
     * the parallel array of badge counts for the same positions.
     */
    String[] tabTitle={"Detail","Kids","Hives","Albums"};
    /**
     * A badge shows only for a count above zero. Nothing in this class changes these values, so
     * every badge stays hidden.
     */
    int[] unreadCount={0,0,0,0};
    /**
     * Its icon, its visibility and what a tap does all follow selectedTabIndex, which the page
     * listener sets.
     */
    private android.support.design.widget.FloatingActionButton fab; // Floating Action Button
    private TabLayout tabLayout;
    /**
     * Written only by onPageScrolled and read by the floating button's click handler. It starts at
     * 0, so a tap before any swipe opens the invite dialog.
     */
    private int selectedTabIndex;
    private PolygonImageView userProfilePic;
    /**
     * Connection lists for kids and the user's network; the methods shown here never read or fill
     * them.
     */
    private List<ConnectionDO> kids = new ArrayList<>();
    private Button connectBtn, chatBtn;

    /**
     * Null until the group read in initView returns, and replaced again by each onResume read.
     * Menu handlers, dialog buttons, tab setup and the page listener dereference it, so they rely
     * on that read having finished.
     */
    private GroupDO groupDO;
    /**
     * Taken from the GROUP_ID extra. Ids that contain "enterprise_" get the two-tab layout, no
     * options menu, and a snackbar instead of the edit screen.
     */
    private String groupId;
    /**
     * Coordinates from the LOC_LATITUDE and LOC_LONGITUDE extras, passed unchanged to the detail
     * fragment.
     */
    private String latitude,longitude;

    private CoordinatorLayout parentLayout;
    private TextView userName;
    private TextView userAddress;
    private TextView userDistance;

    PolygonImageView profile_pic;
    private List<ConnectionDO> myConnections = new ArrayList<>();
    private TextView spouseName;
    private ImageView spouseProfilePic;
    private Button spouseProfileBtn;
    private List<ConnectionDO> myKids;
    private SettingsFamilyAdapter connectedKidsAdapter;
    /**
     * Set by the contact lookup. The id drives the phone-number query, and the name is reused in
     * the success toasts of inviteUser1 and by startInvite.
     */
    private String contactID;
    private String contactName;
    private Uri uriContact;
    /**
     * Request code for the runtime contacts-permission prompt started in inviteFamilyAndFriends.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1001;
    /**
     * Request code for the contacts picker; onActivityResult uses it to send the picked contact
     * into the phone lookup.
     */
    private static final int REQUEST_CODE_PICK_CONTACTS_FROM_GROUP = 4000;

    /**
     * Loaded in onCreate before initView runs. The invite dialog reads its name and title to build
     * the share message and the subject line.
     */
    private UserDO loggedInUser;
    /**
     * Shared by inviteUserToGroup and createEvent. Each call replaces it, and the button handlers
     * read the field at click time, so they close whichever dialog was built last.
     */
    AlertDialog dialog;

    /**
     * When the INVITE_MEMBER extra is "1", the invite dialog opens as soon as the group record has
     * loaded.
     */
    private String openInviteDialog;
    private RecyclerView kidsList;

    Bundle bundle;
    private ConnectionDO spouse = new ConnectionDO();
    /**
     * Class mode ("1") renames the tabs to Parents and Classmates; apartment mode ("1") renames
     * the kids tab and changes the hive-group subtitle.
     */
    private String classMode;
    private String apartmentMode;

    private String userId = "";
    private UserDO selectedUserDO;

    /**
     * An OPEN_TAB value of "MEMBER" (any case) selects page 0 once the group has loaded.
     */
    private String openTab;
    /**
     * Non-empty values replace the group's name and the computed subtitle in the action bar, and
     * the subtitle is also passed to the detail fragment.
     */
    private String classModeActionBarTitle;
    private String classModeActionBarSubtitle;
    Button editGroupBtn;

    /**
     * Kept so the admin-only visibility of item 0 can be set from whichever finishes later, menu
     * creation or the group read.
     */
    private Menu actiobarMenu;
    /**
     * Any non-null GO_BACK_TO_HOME value makes the custom back button call finish() instead of
     * onBackPressed().
     */
    private String goBackToHome;
    RelativeLayout picLayout;
    private String profilePic;
    private String hiveMode;
    /**
     * Set to "1" in initView for any group whose type is not "hive_group", before setupViewPager
     * hands it to the detail fragment.
     */
    private String parentsManagedGroup;
    private UserDO userDO;
    private UserDO kidDO;
    /**
     * Filled by prepareInvitationText just before either share button in showInvitationDialog uses
     * them.
     */
    private String invitationTitle;
    private String invitationDescription;
    private String inviteURL;
    private String kidId;

    /**
     * Held in a field so the listener can remove itself from the refreshCustomToken node once the
     * flag disappears.
     */
    private ValueEventListener generateCustomTokenValueEventListner;


    private Toolbar toolbar;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's create time with the performance trace before any other work
        // runs.
        AppStartTrace.setLauncherActivityOnCreateTime(GroupDetailTabsActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_detail_tabs);
        parentLayout = (CoordinatorLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout,this);

        // The custom action bar layout must be set first, because the title, subtitle, picture and
        // edit button looked up next live inside it.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_group_activity);

        title= (TextView) findViewById(R.id.myActionBarTitle);
        subTitle= (TextView) findViewById(R.id.myActionBarSubTitle);
        profile_pic = (PolygonImageView) findViewById(R.id.actionbar_profile_pic);
        picLayout = (RelativeLayout) findViewById(R.id.pic_layout);
        editGroupBtn = (Button) findViewById(R.id.edit_group_btn);
        // Hidden from the start; editing is reached through the options menu item instead.
        editGroupBtn.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.pager);

        Intent intent = getIntent();
        // finish() does not stop onCreate. Without extras the fields stay null, so the
        // invite dialog is never opened and no data is loaded.
        if (intent.getExtras() == null) {
            finish();
        } else {
            // Each extra may be absent, which leaves its field null; later checks compare against
            // "1" or null so that missing extras fall back to the default layout.
            openInviteDialog = intent.getExtras().getString("INVITE_MEMBER");
            goBackToHome = intent.getExtras().getString("GO_BACK_TO_HOME");
            openTab = intent.getExtras().getString("OPEN_TAB");

            groupId = intent.getExtras().getString("GROUP_ID");
            latitude = intent.getExtras().getString("LOC_LATITUDE");
            longitude = intent.getExtras().getString("LOC_LONGITUDE");
            profilePic = intent.getExtras().getString("GROUP_PROFILE_PIC");
            hiveMode = intent.getExtras().getString("HIVE_MODE");
            apartmentMode = intent.getExtras().getString("APARTMENT_MODE");
            classMode = intent.getExtras().getString("CLASS_MODE");
            classModeActionBarTitle = intent.getExtras().getString("CLASS_MODE_ACTION_BAR_TITLE");
            classModeActionBarSubtitle = intent.getExtras().getString("CLASS_MODE_ACTION_BAR_SUBTITLE");
            Log.d("GROUP_ID",groupId);
            // Reads the signed-in user once. initView runs only when that record exists, so
            // without it the group data, tabs, floating button and back button are never set up.
            Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        loggedInUser = dataSnapshot.getValue(UserDO.class);
                        initView();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // Once the refresh flag is gone, sign in again with the stored custom token
            generateCustomTokenValueEventListner = new ValueEventListener() {
                // While refreshCustomToken exists nothing happens. Once it is gone the listener
                // detaches itself, reads customToken once and signs in again with that token; an
                // empty completion handler ignores the sign-in result.
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        System.out.println("===>> Refresh token exists");

                    } else {
                        System.out.println("===>> Refresh token is null");

                        // Detaching first stops later changes to the flag from starting another
                        // token read and sign-in.
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").removeEventListener(generateCustomTokenValueEventListner);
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

            // Only a NEWLY_CREATED value of exactly "1" starts the token-refresh watch.
            String newlyCreated = intent.getExtras().getString("NEWLY_CREATED");
            if(newlyCreated != null && "1".equals(newlyCreated)) {
                // The flag is written before the listener is attached, so the listener's first
                // call finds it present and does nothing; a sign-in happens only after the flag is
                // later removed.
                Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").setValue("2");
                // A persistent listener, unlike the single reads elsewhere, so it keeps watching
                // the flag until the callback removes it.
                Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").addValueEventListener(generateCustomTokenValueEventListner);
            }
        }

    }

    /**
     * No menu is inflated in hive mode "1" or for "enterprise_" group ids. Otherwise item 0 is
     * shown only to admins, which can be decided only if groupDO has already loaded; returning
     * true still displays the menu in every case.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Intent intent = getIntent();
        if(intent.getExtras()!= null && intent.getExtras().getString("HIVE_MODE") != null && "1".equalsIgnoreCase(intent.getExtras().getString("HIVE_MODE"))) {

        } else {
            Intent intent1 = getIntent();
            if (intent1 != null && intent1.getExtras() != null) {
                String inputGroupId = intent1.getExtras().getString("GROUP_ID");
                if (inputGroupId != null) {
                    if (inputGroupId.indexOf("enterprise_") == -1) {
                        // Inflate the menu; this adds items to the action bar if it is present.
                        getMenuInflater().inflate(R.menu.menu_group_detail, menu);
                        actiobarMenu = menu;
                        if (groupDO != null) {
                            if (groupDO.getAdmins() == null) {
                                actiobarMenu.getItem(0).setVisible(false);
                            } else {
                                // Admin means the admins map holds "1" under the current uid. For
                                // example {uid: "1"} shows the item, while {uid: "0"} or a missing
                                // entry hides it.
                                if (groupDO.getAdmins().get(auth.getCurrentUser().getUid()) != null && "1".equals(groupDO.getAdmins().get(auth.getCurrentUser().getUid()))) {
                                    actiobarMenu.getItem(0).setVisible(true);
                                } else {
                                    actiobarMenu.getItem(0).setVisible(false);
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        // Menu ids route to the edit screen or the group chat; any other item goes to the parent's
        // handler.
        switch (item.getItemId()) {
            case R.id.edit:
                // Passes null because editGroup also serves as a layout click handler taking a
                // View it does not read.
                editGroup(null);
                retValue = true;
                break;
            case R.id.open_group_chat:
                goToGroupChat();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }
    /**
     * Starts the single group read and, without waiting for it, wires the back button, floating
     * button and tabs. The pager's adapter, title, subtitle, picture and menu visibility are set
     * only when that read returns.
     */
    private void initView() {
        // A null or empty id sends the user to the post-login screen at once, with no read
        // attempted.
        if(groupId != null && !"".equals(groupId)) {
            Helper.getInstance().getReference().child("groups").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() == null) {
                        // A missing record, a record without a name, or a cancelled read all open
                        // the post-login screen; this activity is not finished and stays on the
                        // back stack.
                        goToAfterLoginActivity();
                    } else {
                        groupDO = dataSnapshot.getValue(GroupDO.class);
                        if(groupDO.getName() == null) {
                            goToAfterLoginActivity();
                        } else {
                            title.setText(groupDO.getName());
                            // A "hive_group" in apartment mode gets the apartment-kids subtitle
                            // and any other hive group the official subtitle; every other type
                            // shows "Group Detail" and is marked parent-managed.
                            if(groupDO.getType() != null && "hive_group".equalsIgnoreCase(groupDO.getType())) {
                                if(apartmentMode != null && "1".equalsIgnoreCase(apartmentMode))
                                    subTitle.setText("Your Apartment Kids");
                                else
                                    subTitle.setText("School Admin Managed Group (OFFICIAL)");
                            } else {
                                subTitle.setText("Group Detail");
                                parentsManagedGroup = "1";
                            }

                            // Must come after parentsManagedGroup is set, because setupViewPager
                            // passes that value to the detail fragment, and it needs groupDO to
                            // decide whether an Albums tab exists.
                            setupViewPager(viewPager);
                            // The class-mode overrides are applied after the group name and
                            // subtitle so that they win when present.
                            if(classModeActionBarTitle != null && !"".equalsIgnoreCase(classModeActionBarTitle))
                                title.setText(classModeActionBarTitle);

                            if(classModeActionBarSubtitle != null && !"".equalsIgnoreCase(classModeActionBarSubtitle))
                                subTitle.setText(classModeActionBarSubtitle);

                            // Loads the group picture into the action bar image, center-cropped,
                            // with a half-size thumbnail shown first and both the source and the
                            // result cached on disk.
                            GlideApp.with(getApplicationContext())
                                    .load(groupDO.getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(profile_pic);

                            // Repeats the admin check from onCreateOptionsMenu, because the menu
                            // may have been built before groupDO existed, in which case that check
                            // was skipped.
                            if(actiobarMenu != null) {
                                /** If group has admin then only admins can edit */
                                if(groupDO.getAdmins() == null) {
                                    actiobarMenu.getItem(0).setVisible(false);
                                } else {
                                    if(groupDO.getAdmins().get(auth.getCurrentUser().getUid()) != null && "1".equals(groupDO.getAdmins().get(auth.getCurrentUser().getUid()))) {
                                        actiobarMenu.getItem(0).setVisible(true);
                                    } else {
                                        actiobarMenu.getItem(0).setVisible(false);
                                    }
                                }
                            }

                            if(openTab != null && "MEMBER".equalsIgnoreCase(openTab)) {
                                System.out.println("===== >> " + openTab);
                                // Page 0 holds the members list in the non-enterprise layout.
                                viewPager.setCurrentItem(0);
                            }

                            // The dialog's buttons read groupDO and loggedInUser, so it opens only
                            // once both are loaded.
                            if(openInviteDialog != null && "1".equalsIgnoreCase(openInviteDialog)) {
                                inviteUserToGroup();
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    goToAfterLoginActivity();
                }
            });
        } else {
            goToAfterLoginActivity();
        }

        RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom back button finishes directly when the caller asked to go home or the
                // group is system-generated ("1"); otherwise it falls through to normal back
                // handling.
                System.out.println("=== ... "+goBackToHome);
                if(goBackToHome != null){
                    finish();
                } else {
                    if(groupDO != null) {
                        if("1".equals(groupDO.getSystemGenerated())) {
                            finish();
                        } else {
                            onBackPressed();
                        }
                    } else {
                        onBackPressed();
                    }
                }
            }
        });

        // The button's icon and visibility are set only by the page listener, so until the first
        // page event it keeps the layout's defaults.
        fab = (android.support.design.widget.FloatingActionButton) findViewById(R.id.invite_member);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pages 0 and 1 open the invite dialog and page 2 (Albums) creates an album. Any
                // other index does nothing.
                switch(selectedTabIndex){
                    case 0:
                        inviteUserToGroup();
                        break;
                    case 1:
                        inviteUserToGroup();
                        break;
                    case 2:
                        createEvent(view);
                        break;
                }
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Binds the tabs to the pager, so the tab texts come from the adapter's page titles once
        // setupViewPager installs it.
        tabLayout.setupWithViewPager(viewPager);
        // setupTabIcons reads groupDO and fetches tabs by index, so any exception it throws is
        // caught and printed rather than stopping the page listener below from being attached.
        try {
            setupTabIcons();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a swipe, position is the left-hand visible page, so selectedTabIndex
                // follows that page until the swipe settles. For systemGenerated "1" the FAB is
                // hidden on pages 0 and 1. Page 2 (Albums) only switches the icon and shows the
                // FAB for other groups.
                switch (position) {
                    case 0:
                        selectedTabIndex = 0;
                        fab.setImageResource(R.drawable.ic_floating_invitepeople);
                        // Shown for groups whose systemGenerated is anything but "1", compared
                        // ignoring case, including a null value.
                        if(!("1".equalsIgnoreCase(groupDO.getSystemGenerated()))) {
                            fab.setVisibility(View.VISIBLE);
                        } else {
                            fab.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        selectedTabIndex = 1;
                        fab.setImageResource(R.drawable.ic_floating_invitepeople);

                        if(!("1".equalsIgnoreCase(groupDO.getSystemGenerated()))) {
                            fab.setVisibility(View.VISIBLE);
                        } else {
                            fab.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        selectedTabIndex = 2;

                        if(!("1".equalsIgnoreCase(groupDO.getSystemGenerated()))) {
                            fab.setVisibility(View.VISIBLE);
                            fab.setImageResource(R.drawable.ic_obvono_albumaddimage);
                        }

                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Moves to the page that was just selected, without animation.
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    // Add Fragments to Tabs
    private void setupViewPager(ViewPager viewPager) {
        // Pages appear in the order addFragment is called, so the branches below fix which
        // fragment sits at each index that the floating button and goto methods rely on.
        GroupDetailTabsActivity.ViewPagerAdapter adapter = new GroupDetailTabsActivity.ViewPagerAdapter(getSupportFragmentManager());

        // The detail fragment is configured here but added only in the enterprise layout; the kids
        // and albums fragments are created in both cases and used only in the other one.
        GroupDetailFragment tab1 = GroupDetailFragment.newInstance(groupId,null, latitude, longitude,profilePic);
        tab1.setApartmentMode(apartmentMode);
        tab1.setParentsManagedGroup(parentsManagedGroup);
        tab1.setHiveMode(hiveMode);
        tab1.setClassMode(classMode);
        tab1.setClassModeSubtitle(classModeActionBarSubtitle);

        GroupKidsFragment tab2 = GroupKidsFragment.newInstance(groupId);
        tab2.setHiveMode(hiveMode);
        tab2.setApartmentMode(apartmentMode);

        GroupHivesFragment tab3 = GroupHivesFragment.newInstance(groupId);
        tab3.setApartmentMode(apartmentMode);

        GroupEventsFragment tab4 = GroupEventsFragment.newInstance(groupId);
        // Enterprise ids give two pages, profile then group members. Others give members, then
        // kids, then Albums unless systemGenerated is "1". For example class mode "1" with a
        // non-system group gives Parents, Classmates, Albums.
        if(groupId.indexOf("enterprise_")>=0) {
            adapter.addFragment(tab1, "Kid's Profile");
            adapter.addFragment(tab3,"Group Members");
        } else {
            if(classMode!=null && "1".equalsIgnoreCase(classMode)) {
                adapter.addFragment(tab3,"Parents");
            } else {
                adapter.addFragment(tab3,"Members");
            }

            // Apartment mode takes precedence over class mode for the kids tab label.
            if(apartmentMode != null && "1".equalsIgnoreCase(apartmentMode)) {
                adapter.addFragment(tab2, "Apartment Kids");
            } else if(classMode!=null && "1".equalsIgnoreCase(classMode)) {
                adapter.addFragment(tab2,"Classmates");
            } else {
                adapter.addFragment(tab2,"Kids");
            }
            if(!("1".equals(groupDO.getSystemGenerated()))) {
                adapter.addFragment(tab4, "Albums");
            }
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Gives every one of the four label positions a custom view for normal groups, but only
     * positions 0 and 2 for system-generated ("1") groups.
     */
    private void setupTabIcons() {

        for(int i=0; i < tabTitle.length; i++) {
            if(!("1".equals(groupDO.getSystemGenerated()))) {
                tabLayout.getTabAt(i).setCustomView(prepareTabView(i));
            } else {
                if(i==0 || i==2) {
                    tabLayout.getTabAt(i).setCustomView(prepareTabView(i));
                }
            }

        }
    }

    /**
     * Builds one tab view from custom_tab with the label for pos and a badge. A count of 3 shows
     * "3"; a count of 0 hides the badge.
     */
    private View prepareTabView(int pos) {
        View view = getLayoutInflater().inflate(R.layout.custom_tab, null);
        TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
        TextView tv_count=(TextView)view.findViewById(R.id.tv_count);
        tv_title.setText(tabTitle[pos]);
        if(unreadCount[pos]>0){
            tv_count.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the int into its decimal text for the badge.
            tv_count.setText(""+unreadCount[pos]);
        }
        else{
            tv_count.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Keeps fragments and their titles in two parallel lists; addFragment appends to both so that
     * one index always names the same page in each. All pages must be added before the adapter is
     * set on the pager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager rather than creating a new one, so each
            // page keeps the modes set on it.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Starts the post-login screen without finishing this one, so this activity stays beneath it.
     */
    private void goToAfterLoginActivity() {
        Intent intent = new Intent(getApplicationContext(), AfterLoginActivity.class);
        startActivity(intent);
    }

    public void editGroup(View v)
    {
        // Enterprise ids are refused with a snackbar; any other group opens the edit screen with
        // the id from the loaded record, so groupDO must have loaded.
        if(groupId.indexOf("enterprise_")>=0)
        {
            Helper.showSnackBar(parentLayout, "This is system generated group. You can not edit the name of this group");
        } else
        {
            Intent intent = new Intent(getApplicationContext(),EditGroupActivity.class);
            intent.putExtra("GROUP_ID", groupDO.getGroupId());
            startActivity(intent);
        }

    }

    /**
     * Opens the shared chat screen at the group's node under groupChats, built from the loaded
     * record's id; the GROUP_ID extra carries the id from the intent.
     */
    public void goToGroupChat() {
        Intent intent = new Intent(getApplicationContext(),ChatActivity.class);
        intent.putExtra("MESSAGES_CHILD", "groupChats/" + groupDO.getGroupId());
        intent.putExtra("GROUP_ID", groupId);
        startActivity(intent);
    }

    /**
     * The SMS goes out directly with no chooser. Any exception shows a failure toast, so the success
     * toast appears only when sendTextMessage did not throw. The toast uses the name from the last
     * contact lookup when one exists.
     */
    public void inviteUser1(String phoneNumber) {
        try {
            // The link text comes from remote config under this key, so it can change without an
            // app update.
            String inviteDeepLink = getmFirebaseRemoteConfig().getString("obvono_invite_deep_link");
            String invitationMessage = "I am inviting you to join " + groupDO.getName() + ".\n\nClick on the below link to use Zyve App.\n\n" + inviteDeepLink;
            SmsManager smsManager = SmsManager.getDefault();
            // Sent as a single SMS with no sent or delivery callbacks, so success here only means
            // the call returned.
            smsManager.sendTextMessage(phoneNumber, null, invitationMessage, null, null);

            if (contactName == null) {
                Toast.makeText(getApplicationContext(), "Successfully invited " + phoneNumber, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Successfully invited " + contactName + " (" + phoneNumber + ")", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Unable to send invitation to " + phoneNumber, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void inviteFamilyAndFriends(View view) {
        // invitationType is recorded with each sent invitation id when the invite flow returns to
        // onActivityResult.
        invitationType = "family";

        // From Android M on, READ_CONTACTS is a runtime permission. When it is missing this call
        // only asks for it and does not open the picker; earlier versions grant it at install, so
        // the picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                startActivityForResult(
                        new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                        REQUEST_CODE_PICK_CONTACTS_FROM_GROUP);
            }
        } else {
            startActivityForResult(
                    new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                    REQUEST_CODE_PICK_CONTACTS_FROM_GROUP);
        }
    }

    /**
     * Handles two flows: a picked contact goes to the phone lookup, and a successful
     * REQUEST_INVITE result stores each invitation id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("===>> GGG ");

        // A cancelled pick (result not OK) does nothing, and data is read only after RESULT_OK.
        if (requestCode == REQUEST_CODE_PICK_CONTACTS_FROM_GROUP && resultCode == RESULT_OK) {
            Log.d(LOG_TAG, "Response: " + data.toString());
            uriContact = data.getData();
            System.out.println("===>> GGG #0");
            retrieveContactNumberAndNameForGroupInvite(uriContact);
        } else if (requestCode == REQUEST_INVITE) {
            System.out.println("===>> GGG #1");
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                    Log.d(LOG_TAG, "onActivityResult: sent invitation " + id);
                    // Each invitation is stored under invitations/<id> as "<type>::<uid>", for
                    // example "family::abc123" after inviteFamilyAndFriends.
                    Helper.getInstance().getReference().child("invitations/" + id).setValue(invitationType + "::" + auth.getCurrentUser().getUid());
                }
            }
        }
    }

    /**
     * Runs two provider queries: the contact id from the picked URI, then the first phone number
     * of that contact among the mobile, home, other, main and work types. A usable number leads to
     * a share chooser rather than an SMS; no number leads to a snackbar.
     */
    public void retrieveContactNumberAndNameForGroupInvite(Uri uriContact) {
        System.out.println("===>>> GGG 1");
        String contactNumber = null;
        // getting contacts ID
        this.uriContact = uriContact;
        // Projects only the _ID column, and only the first row is read.
        Cursor cursorID = getContentResolver().query(uriContact,
                new String[]{ContactsContract.Contacts._ID},
                null, null, null);

        if (cursorID.moveToFirst()) {
            contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
        }

        cursorID.close();

        Log.d(LOG_TAG, "Contact ID: " + contactID);

        // Using the contact ID now we will get contact phone number
        Cursor cursorPhone = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " +
                        "(" + ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE + " OR " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_HOME + " OR " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_OTHER + " OR " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_MAIN + " OR " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK + ")",
                new String[]{contactID},
                null);

        if (cursorPhone.moveToFirst()) {
            contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Removes whitespace and hyphens only. For example "+1 555-010-2030" becomes
            // "+15550102030"; a plus sign or brackets would stay.
            contactNumber= contactNumber.replaceAll("\\s","").replaceAll("-", "");
        }

        cursorPhone.close();

        Log.d(LOG_TAG, "Contact Phone Number: " + contactNumber);

        // Also sets the contactName field, which the SMS toasts and startInvite reuse later.
        contactName = retrieveContactNameForGroup(uriContact);

        if (contactNumber != null) {
            if (contactNumber.length() > 10) {
                // Keeps the last ten characters of longer numbers: "+15550102030" is 12 long, so
                // substring(2) gives "5550102030".
                contactNumber = contactNumber.substring(contactNumber.length() - 10);
            }

            // Anything left that is not exactly ten characters, for example "12345", is rejected
            // with a snackbar and nothing is shared.
            if (contactNumber.length() != 10) {
                Snackbar snackbar = Snackbar.make(parentLayout, "Invalid phone number", Snackbar.LENGTH_SHORT);
                snackbar.show();
            } else {
                String inviteDeepLink = getmFirebaseRemoteConfig().getString("obvono_invite_deep_link");
                String desc="I am inviting you to join Zyve - India\u2019s most trusted community for parents and kids. Click on the below link to install the app.";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the fixed description, then the deep link from remote config,
                // then a line naming the group to join.
                sendIntent.putExtra(Intent.EXTRA_TEXT, desc + "\n\n" + inviteDeepLink + "\n\nOnce installed, go to invites to join '" + groupDO.getName() + "' group");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Group Detail"));
            }
        } else {
            Snackbar snackbar = Snackbar.make(parentLayout, "Looks like there is no phone number attached to this contact.", Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    /**
     * Clears contactName before the lookup, so a contact without a readable row leaves null rather
     * than the previous contact's name. It reads DISPLAY_NAME from the first row and also returns
     * it.
     */
    private String retrieveContactNameForGroup(Uri uriContact) {
        // querying contact data store
        contactName = null;
        this.uriContact = uriContact;
        Cursor cursor = getContentResolver().query(uriContact, null, null, null, null);

        if (cursor.moveToFirst()) {

            // DISPLAY_NAME = The display name for the contact.

            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }

        cursor.close();

        Log.d(LOG_TAG, "Contact Name: " + contactName);

        return contactName;
    }

    /**
     * Reads DISPLAY_NAME from the stored uriContact into a local variable and, unlike
     * retrieveContactNameForGroup, leaves the contactName field unchanged.
     */
    private String retrieveContactName() {
        String contactName = null;

        // querying contact data store
        Cursor cursor = getContentResolver().query(uriContact, null, null, null, null);

        if (cursor.moveToFirst()) {

            // DISPLAY_NAME = The display name for the contact.

            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }

        cursor.close();

        Log.d(LOG_TAG, "Contact Name: " + contactName);

        return contactName;
    }


    /**
     * Builds a two-choice dialog: one choice opens the add-from-network screen, the other shares a
     * text invite carrying the group's deep link. The dialog is kept in the shared field before it
     * is shown, so both handlers can dismiss it.
     */
    public void inviteUserToGroup() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(GroupDetailTabsActivity.this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_invite_to_group_v2, null);

        LinearLayout invite_connection = (LinearLayout) mView.findViewById(R.id.invite_connection);
        LinearLayout invite_others = (LinearLayout) mView.findViewById(R.id.invite_others);

        invite_connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Passes the group id and the loaded group name to the screen that picks people
                // from the user's network.
                Intent intent = new Intent(getApplicationContext(), AddMemberFromMyNetworkActivity.class);
                intent.putExtra("GROUP_ID", groupId);
                intent.putExtra("GROUP_NAME", groupDO.getName());
                startActivity(intent);

        } });

        invite_others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Defaults to the user's profile title, which a non-null per-group identity in the
                // group's users map replaces; the try block keeps the default when the map or the
                // entry cannot be read.
                String groupIdentity = loggedInUser.getTitle();
                try {
                    if(groupDO.getUsers().get(FirebaseAuth.getInstance().getCurrentUser().getUid()) != null) {
                        if(groupDO.getUsers().get(FirebaseAuth.getInstance().getCurrentUser().getUid()).getGroupIdentity() != null) {
                            groupIdentity = groupDO.getUsers().get(FirebaseAuth.getInstance().getCurrentUser().getUid()).getGroupIdentity();
                        }
                    }
                } catch (Exception e) {

                }

                String groupInviteMessage = getResources().getString(R.string.group_invite_message);
                // String.replace swaps every occurrence of the GROUP_NAME, USER_NAME and
                // USER_TITLE tokens in the template resource.
                groupInviteMessage = groupInviteMessage.replace("GROUP_NAME", groupDO.getName());
                groupInviteMessage = groupInviteMessage.replace("USER_NAME", loggedInUser.getName()).replace("USER_TITLE", groupIdentity);
                // A final copy is needed because the async link callback below reads the message.
                final String groupInviteMessageFinal = groupInviteMessage;

                // A stored deep link is shared straight away; only when it is null or empty is a
                // new short link requested first.
                if(groupDO.getDeepLink() != null && !"".equalsIgnoreCase(groupDO.getDeepLink())) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Zyve Group Join Request from " + loggedInUser.getName());
                    sendIntent.putExtra(Intent.EXTRA_TEXT, groupInviteMessage + "\n\n" + groupDO.getDeepLink());
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.group_invite_title)));

                } else {
                    showProgressDialogCancelable();
                    setProgressDialogmessageCancelable("Creating Invitation Link...");

                    /** Creating Firebase Dynamic Link */
                    FirebaseDynamicLinks.getInstance().createDynamicLink()
                            .setLink(Uri.parse("https://www.groups.example/?group_"+groupId))
                            .setDynamicLinkDomain(getmFirebaseRemoteConfig().getString("dynamic_link_base_url"))
                            // Open links with this app on Android
                            .setAndroidParameters(
                                    new DynamicLink.AndroidParameters.Builder().build())
                            .buildShortDynamicLink()
                            .addOnCompleteListener(GroupDetailTabsActivity.this, new OnCompleteListener<ShortDynamicLink>() {
                                @Override
                                public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                    // The progress dialog is hidden before the result is checked,
                                    // so it closes on failure too.
                                    hideProgressDialogCancelable();
                                    if (task.isSuccessful()) {
                                        // Short link created
                                        Uri shortLink = task.getResult().getShortLink();
                                        Uri flowchartLink = task.getResult().getPreviewLink();

                                        // Saving the short link on the group sends every later
                                        // invite down the stored-link branch with no new request.
                                        Helper.getInstance().getReference().child("groups").child(groupId).child("deepLink").setValue(shortLink.toString());

                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Zyve Group Join Request from " + loggedInUser.getName());
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, groupInviteMessageFinal + "\n\n" + shortLink.toString());
                                        sendIntent.setType("text/plain");
                                        startActivity(Intent.createChooser(sendIntent,getResources().getString(R.string.group_invite_title)));
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Unable to generate Invitation Link ... ", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
            } });

        mBuilder.setView(mView);
        dialog = mBuilder.create();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Hands the number, the last looked-up contact name and the remote-config deep link and beta
     * flag to the shared helper for this group.
     */
    public void startInvite(String phoneNumber){
        String inviteDeepLink = getmFirebaseRemoteConfig().getString("obvono_invite_deep_link");
        String betaMode = getmFirebaseRemoteConfig().getString("beta_mode");
        Helper.startGroupInvite(phoneNumber,null,parentLayout,loggedInUser,groupId, groupDO,inviteDeepLink,contactName,getApplicationContext(), betaMode);
    }

    /**
     * Offers email or a messaging app. Both buttons call prepareInvitationText first, so the text
     * always reflects the current group name and the current remote-config link.
     */
    public void showInvitationDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("Invite user to Group");
        builder.setMessage("How would you like to share group invitation link?");

        final String positiveText = "Email";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        prepareInvitationText();
                        Uri uri = Uri.parse("mailto:info@mail.example")
                                .buildUpon()
                                .appendQueryParameter("subject", "Invitation to Join " + groupDO.getName() + " group")
                                .appendQueryParameter("body", invitationTitle + ". " + invitationDescription + ". - " + inviteURL)
                                .build();

                        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                        // email.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(Intent.createChooser(emailIntent, "Email Share"));
                    }
                });

        final String negativeText = "WhatsApp";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        prepareInvitationText();
                        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                        whatsappIntent.setType("text/plain");
                        // Restricting the intent to one package throws ActivityNotFoundException
                        // when that app is absent, which the catch turns into a snackbar.
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, invitationTitle + ". " + invitationDescription + ". - " + inviteURL);
                        try {
                            startActivity(whatsappIntent);
                        } catch (ActivityNotFoundException ex) {
                            Helper.showSnackBar(parentLayout, "WhatsApp is not installed. Try SMS or Email.");
                        }
                    }
                });

        System.out.println("=== display invitation dialog");
        // inviteUsingDialog is a field of the parent class, so the parent can reach this dialog
        // once it is shown.
        inviteUsingDialog = builder.create();
        inviteUsingDialog.show();
    }

    private void prepareInvitationText() {
        invitationTitle = "Invitation to Join " + groupDO.getName() + " group";
        invitationDescription = "I am inviting you to join " + groupDO.getName();
        inviteURL = getmFirebaseRemoteConfig().getString("obvono_invite_deep_link");
    }

    /**
     * Shows a topic-name dialog. On confirm the trimmed name is checked against the group's
     * existing topics; a new one is stored under the group's topics and announced in the group
     * chat.
     */
    public void createTopic(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupDetailTabsActivity.this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.dialog_create_chat_topic_in_group, null))
                // Add action buttons
                .setPositiveButton("Create Topic", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The field is found through the dialog passed to the handler, because the
                        // inflated view is not kept anywhere.
                        EditText topicName = (EditText) ((Dialog) dialog).findViewById(R.id.topicName);
                    String topic = topicName.getText().toString().trim();

                    // An empty or all-space name only shows a snackbar; nothing is read or
                    // written.
                    if ("".equals(topic)) {
                        Helper.showSnackBar(parentLayout, "Please enter a valid topic name");
                    } else {
                        // Reads the topics once, so the duplicate check sees the list as it stood
                        // at that moment.
                        Helper.getInstance().getReference().child("groups").child(groupId).child("topics").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    boolean found = false;

                                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                        GroupTopicDO groupTopicDO = dsp.getValue(GroupTopicDO.class);
                                        // Exact, case-sensitive comparison of trimmed names: "
                                        // Homework " matches an existing "Homework", while
                                        // "homework" is created as a new topic.
                                        if (groupTopicDO.getTopicName().equals(topic)) {
                                            // Duplicate topic exists
                                            found = true;
                                            break;
                                        }
                                    }

                                    if (!found) {
                                        GroupTopicDO groupTopicDO = new GroupTopicDO();
                                        groupTopicDO.setTopicName(topic);
                                        groupTopicDO.setCreateDatetime(Helper.getCurrentDatetime());
                                        groupTopicDO.setCreatedByUserId(auth.getCurrentUser().getUid());
                                        // push() generates the key on the client, so the same id
                                        // becomes both the child key and the stored topicId before
                                        // anything is written.
                                        String topicId = Helper.getInstance().getReference().child("groups").child(groupId).child("topics").push().getKey();

                                        groupTopicDO.setTopicId(topicId);
                                        Helper.getInstance().getReference().child("groups").child(groupId).child("topics").child(topicId).setValue(groupTopicDO);
                                        ChatMessageDO chatMessageDO = new ChatMessageDO();
                                        chatMessageDO.setType("topic");
                                        chatMessageDO.setTypeId(topicId);
                                        chatMessageDO.setTypeId1(groupId);
                                        chatMessageDO.setText("Created a topic <" + topic + ">. Tap here to start the topic chat.");
                                        chatMessageDO.setUserId(auth.getCurrentUser().getUid());
                                        // The announcement links to the topic through typeId
                                        // (topic id) and typeId1 (group id), with type "topic".
                                        Helper.getInstance().getReference().child("groupChats").child(groupId).push().setValue(chatMessageDO);
                                    } else {
                                        Helper.showSnackBar(parentLayout,"Duplicate topic");
                                    }

                                } else {
                                    // When the topics node does not exist yet, the same record and
                                    // announcement are written without any duplicate check.
                                    GroupTopicDO groupTopicDO = new GroupTopicDO();
                                    groupTopicDO.setTopicName(topic);
                                    groupTopicDO.setCreateDatetime(Helper.getCurrentDatetime());
                                    groupTopicDO.setCreatedByUserId(auth.getCurrentUser().getUid());
                                    String topicId = Helper.getInstance().getReference().child("groups").child(groupId).child("topics").push().getKey();

                                    groupTopicDO.setTopicId(topicId);
                                    Helper.getInstance().getReference().child("groups").child(groupId).child("topics").child(topicId).setValue(groupTopicDO);
                                    System.out.println("=== groups/" + groupId + "/topics/" + topicId);
                                    ChatMessageDO chatMessageDO = new ChatMessageDO();
                                    chatMessageDO.setType("topic");
                                    chatMessageDO.setTypeId(topicId);
                                    chatMessageDO.setTypeId1(groupId);
                                    chatMessageDO.setText("Created a topic <" + topic + ">. Tap here to start the topic chat.");
                                    chatMessageDO.setUserId(auth.getCurrentUser().getUid());
                                    Helper.getInstance().getReference().child("groupChats").child(groupId).push().setValue(chatMessageDO);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Reuses the topic dialog layout for an album name. Confirming writes an album record to
     * Firestore and pushes an "event" announcement to the group chat; either button then closes
     * the dialog.
     */
    public void createEvent(View view) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(GroupDetailTabsActivity.this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_create_chat_topic_in_group, null);

        TextView addKidToHiveTextView = (TextView) mView.findViewById(R.id.addKidToHiveTextView);

        EditText topicName = (EditText) mView.findViewById(R.id.topicName);

        // The keyboard request is posted to the field's queue so that it runs after the focus
        // change, and the requestFocus call below triggers it when the dialog opens.
        topicName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                topicName.post(new Runnable() {

                    @Override
                    public void run() {

                        InputMethodManager imm = (InputMethodManager) GroupDetailTabsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.showSoftInput(topicName, InputMethodManager.SHOW_IMPLICIT);

                    }
                });
            }
        });

        topicName.requestFocus();

        Button createTopicButton = (Button) mView.findViewById(R.id.create_topic_button);
        Button cancelButton = (Button) mView.findViewById(R.id.cancel_button);

        // Relabels the shared layout's heading for albums.
        addKidToHiveTextView.setText("Enter Album Name");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View view1 = GroupDetailTabsActivity.this.getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) GroupDetailTabsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the clicked view's window token, and only when some
                    // view in the activity has focus.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                dialog.dismiss();
            }
        });

        createTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view1 = GroupDetailTabsActivity.this.getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) GroupDetailTabsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                String topic = topicName.getText().toString().trim();
                // An empty name shows a snackbar, and the dismiss after this block still closes
                // the dialog.
                if ("".equals(topic)) {
                    Helper.showSnackBar(parentLayout, "Please enter a valid name");
                } else {
                    EventDO eventDO = new EventDO();
                    eventDO.setGroupId(groupId);
                    eventDO.setCreatedByUserId(auth.getCurrentUser().getUid());
                    eventDO.setCreatedDatetime(Helper.getCurrentDatetime());
                    eventDO.setEventName(topic);
                    // Albums keep the literal "Group Album" in the start-date field, and all
                    // counters begin at zero.
                    eventDO.setStartDate("Group Album");
                    eventDO.setTotalPhotos(0);
                    eventDO.setTotalComments(0);
                    eventDO.setTotalLikes(0);
                    // A random UUID made on the client serves as the Firestore document id and as
                    // the chat message's typeId, so both can be written without waiting for each
                    // other.
                    eventDO.setEventId(UUID.randomUUID().toString());
                    eventDO.setEventPhoto(getmFirebaseRemoteConfig().getString("default_group_event_photo"));
                    System.out.println("=== group event groups/"+groupId+"/events/"+eventDO.getEventId());

                    // Written under groups/<groupId>/events/<eventId> in Firestore; the completion
                    // toast shows either success or the exception's message.
                    Helper.getFirestoreInstance().collection("groups").document(groupId).collection("events").document(eventDO.getEventId()).set(eventDO)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(GroupDetailTabsActivity.this.getApplicationContext(), "Album Created", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(GroupDetailTabsActivity.this.getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    ChatMessageDO chatMessageDO = new ChatMessageDO();
                    chatMessageDO.setTypeId(eventDO.getEventId());
                    chatMessageDO.setCreateDatetime(Helper.getCurrentDatetime());
                    chatMessageDO.setTypeId1(groupId);
                    chatMessageDO.setType("event");
                    chatMessageDO.setText("Created an Album <" + topic + ">. Click here to view it and upload your photos.");
                    chatMessageDO.setUserId(auth.getCurrentUser().getUid());
                    // The chat announcement is pushed at once, without waiting for the Firestore
                    // write to finish.
                    Helper.getInstance().getReference().child("groupChats").child(groupId).push().setValue(chatMessageDO);

                    dialog.cancel();
                }

                dialog.dismiss();
            }
        });

        mBuilder.setView(mView);
        dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Layout click handlers that select pages by index. In the non-enterprise layout page 0 is the
     * members list, which is why gotoMembers and gotoHives both go there.
     */
    public void gotoMembers(View view) {
        viewPager.setCurrentItem(0);
    }

    public void gotoEvents(View view) {
        // Page 2 is Albums when it exists; when there are fewer pages, ViewPager clamps the index
        // to the last one.
        viewPager.setCurrentItem(2);
    }
    public void gotoKids(View view) {
        viewPager.setCurrentItem(1);
    }
    public void gotoHives(View view) {
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(GroupDetailTabsActivity.class.getName());
        super.onResume();

        // Reads the group again on every resume, including the first, so edits made elsewhere show
        // up in the title and picture; subtitle and tabs are left as they are.
        Helper.getInstance().getReference().child("groups").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    // Replaces the shared groupDO, so handlers that run later see the newest
                    // record.
                    groupDO = dataSnapshot.getValue(GroupDO.class);
                    GlideApp.with(getApplicationContext())
                            .load(groupDO.getProfilePic())
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(profile_pic);
                    title.setText(groupDO.getName());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onStart() {
        // Records this activity's start time with the performance trace before the superclass
        // call.
        AppStartTrace.setLauncherActivityOnStartTime(GroupDetailTabsActivity.class.getName());
        super.onStart();
    }
}
