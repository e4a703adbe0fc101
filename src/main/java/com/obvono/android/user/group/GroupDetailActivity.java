/*
 * Shows one group to a signed-in user and lets them ask to join it, with a Members tab and an
 * Events tab under a custom action bar. onCreate checks sign-in, builds the share dialog and reads
 * the navigation extras. It starts two one-shot checks: one for a pending join request and one for
 * existing membership, which sends members to GroupDetailTabsActivity. It then loads the user
 * profile, which triggers populateView to load the group and any hive details. Joining runs
 * joinGroup, then joinGroupActual, which builds the "join as" choices from the user's kid
 * connections, then joinGroupWithKidIdentity, which writes the join request and leaves the screen.
 * State filled by earlier callbacks (loggedInUser, groupDO, myKids and the hive name and
 * description) is read by the later steps, so the join path needs the profile and the group loaded
 * first.
 */
package com.obvono.android.user.group;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.AddKidActivity;
import com.obvono.android.user.UpdateProfileActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.adapter.GroupMemberAdapter;
import com.obvono.android.user.group.event.CreateEventActivity;
import com.obvono.android.user.group.fragment.GroupEventsFragment;
import com.obvono.android.user.group.fragment.GroupKidsFragment;
import com.obvono.android.user.group.fragment.GroupHivesFragment;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.SignInWithPhoneNumberActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen's state is filled in stages by separate one-shot database callbacks rather than in
 * one place, so any field here may still hold its initial value when a later step reads it.
 */
public class GroupDetailActivity extends LilHiveParentActivity {

    private PolygonImageView actionbar_profile_pic;
    private TextView myActionBarTitle, myActionBarSubTitle;
    private Button editGroupBtn, inviteUserBtn;

    /**
     * groupId comes from the GROUP_ID extra and keys every group read and write below. inputKidId
     * comes from KID_ID; when set, joinGroupActual considers only that one kid and the request is
     * flagged as a hive group connection.
     */
    private String groupId, inputKidId;
    /**
     * Assigned only in populateView once the group record loads. The email share subject,
     * editGroup and the whole join path dereference it, so they need that load to have finished.
     */
    private GroupDO groupDO;
    private List<TrimmedUserForGroupDO> members = new ArrayList<>();
    private GroupMemberAdapter groupMemberAdapter;

    private RecyclerView groupMemberList;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private GroupKidsFragment groupKidsFragment;
    private GroupEventsFragment groupEventsFragment;
    private GroupHivesFragment groupMemebersFragment;

    /**
     * Loaded in onCreate before populateView runs. joinGroup redirects instead of joining while
     * this is null, and joinGroupWithKidIdentity copies the name, location and picture from it.
     */
    private UserDO loggedInUser;
    /**
     * Rebuilt from scratch on each joinGroupActual call. joinGroupWithKidIdentity looks up kid
     * details here by uid, so it must run after that rebuild.
     */
    private List<ConnectionDO> myKids;

    private MenuItem editMenuItem, inviteMenuItem;

    /**
     * Navigation flags copied from the extras. Only whether each one is null matters; their string
     * values are never compared, just forwarded unchanged to UpdateProfileActivity.
     */
    private String goBackToHome, finishOnBack, goBackToHomeActivity, showJoinDialog;

    /**
     * Filled asynchronously from the group's hive record and used only in the "not going to this
     * hive" message. Both start as empty strings in onCreate.
     */
    private String selectedHiveName, selectedHiveDescription;

    /**
     * Joined as "title. description. - url" to form the body of both the email and the plain-text
     * share.
     */
    private String invitationTitle, invitationDescription, inviteURL;

    /**
     * Captured in onCreateOptionsMenu. populateView only changes its visibility when it is already
     * set, so a group that loads before the menu exists leaves the item as the menu resource
     * defines it.
     */
    private MenuItem joinMenuItem;
    private Button joinBtn;

    /**
     * Inflates the join menu and keeps the join item so populateView can reveal it for
     * non-members.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_join_group, menu);
        joinMenuItem = menu.findItem(R.id.join_group);
        return true;
    }


    /**
     * Returns true for every item, including unmatched ones, so no selection falls through to the
     * superclass handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Runs the same path that populateView triggers on its own when SHOW_JOIN_DIALOG is
            // present.
            case R.id.join_group:
                joinGroup();
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * The anchor for every snackbar on this screen. It is looked up right after setContentView,
     * before any callback can post a message.
     */
    CoordinatorLayout parentLayout;

    /**
     * Most work here is asynchronous. The order of the database callbacks is not fixed, so the
     * membership redirect, the pending-request snackbar and populateView can arrive in any order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the activity creation time for the performance trace under this class's name,
        // before super.onCreate.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.group.GroupDetailActivity");
        super.onCreate(savedInstanceState);

        auth = FirebaseAuth.getInstance();
        // With nobody signed in, only the sign-in screen is started. No layout is set and none of
        // the setup below runs.
        if(auth.getCurrentUser() == null){
            //verify/register by phone number
            startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));
        }else{

            setContentView(R.layout.activity_group_detail);
            parentLayout = (CoordinatorLayout) findViewById(R.id.parent_layout);
            initLilhive(parentLayout, this);
            // Starting these as empty strings makes the hive message read "going to  ()" rather
            // than printing "null" if the hive reads have not finished yet.
            selectedHiveName = "";
            selectedHiveDescription = "";

            // The share dialog is only built and stored here. Its buttons read groupDO and the
            // invitation fields when they are clicked, not at build time.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("Invite user to Group");
            builder.setMessage("How would you like to share group invitation link?");

            // Set up the buttons
            String positiveText = "Email";
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    // The subject and body go in as query parameters on the mailto URI, and
                    // appendQueryParameter encodes spaces and punctuation. The subject needs
                    // groupDO, so this button depends on the group having loaded.
                    Uri.Builder uriBuilder = Uri.parse("mailto:" + "info@share.example").buildUpon()
                            .appendQueryParameter("subject", "Invitation to Join " + groupDO.getName() + " group")
                            .appendQueryParameter("body", (invitationTitle + ". " + invitationDescription + ". - " + inviteURL));
                    Uri uri = uriBuilder.build();

                    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                    // addresses.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(Intent.createChooser(emailIntent, "Email Share"));


                }
            });



            String negativeText = "WhatsApp";
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The plain-text share is pinned to one app package. If that package is not
                    // installed, startActivity throws ActivityNotFoundException, which the catch
                    // turns into a snackbar.
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, (invitationTitle + ". " + invitationDescription + ". - " + inviteURL));
                    try {
                        startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException ex) {
                        Helper.showSnackBar(parentLayout, "WhatsApp is not installed. Try SMS or Email.");
                    }
                }
            });

            System.out.println("=== display invitation dialog");
            // The dialog is only created at this point; nothing in onCreate shows it.
            inviteUsingDialog = builder.create();


            Intent intent = getIntent();

            // Every extra is read from getExtras(), so a missing bundle finishes the activity
            // before any database read. GROUP_ID itself may still be absent; that case leaves
            // through goToAfterLoginActivity before any read.
            if (intent != null && intent.getExtras() != null) {
            } else {
                finish();
                return;
            }

            // Bundle.getString returns null both for an absent key and for a value that is not a
            // String. Either case counts as "flag not set" in the null checks further down.
            groupId = intent.getExtras().getString("GROUP_ID");
            goBackToHome = intent.getExtras().getString("GO_BACK_TO_HOME");
            goBackToHomeActivity = intent.getExtras().getString("GO_BACK_TO_HOME_ACTIVITY");
            showJoinDialog = intent.getExtras().getString("SHOW_JOIN_DIALOG");
            finishOnBack = intent.getExtras().getString("FINISH_ON_BACK");
            inputKidId = intent.getExtras().getString("KID_ID");
            // Leaving here skips the listeners, the pager and the action bar setup, so the title
            // and subtitle views stay unassigned.
            if (groupId == null) {
                goToAfterLoginActivity();
                return;
            }


            // The record at userGroupJoinPendingApproval/<uid>/<groupId> only produces a snackbar
            // showing the title the user asked to join as. It does not block a second join
            // attempt.
            Helper.getInstance().getReference().child("userGroupJoinPendingApproval").child(auth.getCurrentUser().getUid()).child(groupId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                //record found
                                TrimmedUserForGroupDO trimmedUserForGroupDO = dataSnapshot.getValue(TrimmedUserForGroupDO.class);
                                Helper.showSnackBar(parentLayout, "You have already joined this group as " + trimmedUserForGroupDO.getConnectionTitle());
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

            // Existing members are sent on to GroupDetailTabsActivity with GO_BACK_TO_HOME set to
            // "1", and this screen is finished. joinGroup repeats the same check right before
            // joining.
            Helper.getInstance().getReference().child("groupUsers").child(groupId).child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                finish();
                                Toast.makeText(getApplicationContext(), "You are already a member of this group", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(getApplicationContext(), GroupDetailTabsActivity.class);
                                intent.putExtra("GROUP_ID", groupId);
                                intent.putExtra("GO_BACK_TO_HOME", "1");
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


            tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            viewPager = (ViewPager) findViewById(R.id.pager);
            final ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            System.out.println("=== groupId in groupdetail " + groupId);
            // Members goes in first and Events second, so they are pages 0 and 1. Both are added
            // before setAdapter so the adapter's count is already correct when the pager binds.
            groupMemebersFragment = GroupHivesFragment.newInstanceShowOnlyMembers(groupId);
            groupMemebersFragment.setShowOnlyMembers(true);

            viewPagerAdapter.addFragment(groupMemebersFragment, "Members");
            groupEventsFragment = GroupEventsFragment.newInstance(groupId);
            viewPagerAdapter.addFragment(groupEventsFragment, "Events");
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // The subtitle is chosen by comparing page titles, not positions, so reordering
                // the tabs keeps the right text. The null check covers a page change before the
                // custom action bar view has been found.
                @Override
                public void onPageSelected(int position) {
                    if (myActionBarSubTitle != null) {
                        if ("Events".equalsIgnoreCase(viewPagerAdapter.getPageTitle(position).toString())) {
                            myActionBarSubTitle.setText("Group Events");
                        } else if ("Members".equalsIgnoreCase(viewPagerAdapter.getPageTitle(position).toString())) {
                            myActionBarSubTitle.setText("Group Members");
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            viewPager.setAdapter(viewPagerAdapter);
            // setupWithViewPager builds one tab per page from getPageTitle, which is why it runs
            // after setAdapter.
            tabLayout.setupWithViewPager(viewPager);


            final ActionBar actionBar = getSupportActionBar();
            // Passing only DISPLAY_SHOW_CUSTOM hides the default title and home views, leaving the
            // custom layout. Its children are then found through the activity's findViewById.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_group_activity);
            myActionBarTitle = (TextView) findViewById(R.id.myActionBarTitle);
            myActionBarSubTitle = (TextView) findViewById(R.id.myActionBarSubTitle);
            actionbar_profile_pic = (PolygonImageView) findViewById(R.id.actionbar_profile_pic);
            RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_action_button);
            // The flags are checked in priority order: FINISH_ON_BACK closes only this screen,
            // GO_BACK_TO_HOME clears the stack to AfterLoginActivity, and GO_BACK_TO_HOME_ACTIVITY
            // opens the home navigation. Otherwise the back handling below applies, which repeats
            // the last two checks.
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finishOnBack != null) {
                        finish();
                    } else if (goBackToHome != null) {
                        finishAffinityFunction();
                    } else if (goBackToHomeActivity != null) {
                        startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                    } else {
                        onBackPressed();
                    }
                }
            });

            // The group loads only after the user record arrives. populateView can therefore rely
            // on loggedInUser being set, and if that record is missing the header is never filled
            // from here.
            Helper.getInstance().getReference()
                    .child("users").child(auth.getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.getValue() != null) {
                                loggedInUser = (UserDO) dataSnapshot.getValue(UserDO.class);
                                populateView(null);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

        }
    }

    /**
     * Fetches the group once and fills the action bar. It decides whether to offer joining and can
     * start joinGroup by itself. The View argument is not read.
     */
    public void populateView(View view) {

        // A null or empty id redirects without touching the database.
        if (groupId != null && !"".equals(groupId)) {
            Helper.getInstance().getReference().child("groups").child(groupId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A missing group record, or one without a name, is treated as not
                            // found and redirects.
                            if (dataSnapshot.getValue() == null) {
                                goToAfterLoginActivity();
                            } else {
                                groupDO = (GroupDO) dataSnapshot.getValue(GroupDO.class);
                                if (groupDO.getName() == null) {
                                    goToAfterLoginActivity();
                                } else {

                                    // Only groups of type "hive" with a non-empty hiveId fetch the
                                    // hive name and description. These are two independent reads,
                                    // and each one leaves its field at the previous value if the
                                    // child is absent.
                                    if (groupDO.getHiveId() != null && !"".equals(groupDO.getHiveId()) && "hive".equals(groupDO.getType())) {
                                        Helper.getInstance().getReference().child("hives").child(groupDO.getHiveId()).child("name")
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        if (dataSnapshot.exists()) {
                                                            selectedHiveName = dataSnapshot.getValue(String.class);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });

                                        Helper.getInstance().getReference().child("hives").child(groupDO.getHiveId()).child("description")
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        if (dataSnapshot.exists()) {
                                                            selectedHiveDescription = dataSnapshot.getValue(String.class);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                    }


                                    myActionBarTitle.setText(groupDO.getName());
                                    myActionBarSubTitle.setVisibility(View.VISIBLE);
                                    // This initial subtitle is replaced by "Group Members" or
                                    // "Group Events" on the first page change.
                                    myActionBarSubTitle.setText("Group Members!");

                                    // The group picture is center-cropped into the polygon view. A
                                    // half-size thumbnail shows first, and DiskCacheStrategy.ALL
                                    // caches both the source and the transformed image on disk.
                                    GlideApp.with(GroupDetailActivity.this)
                                            .load(groupDO.getProfilePic())
                                            .centerCrop()
                                            .thumbnail(0.5f)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(actionbar_profile_pic);

                                    // Editing is offered only when the admins map holds the string
                                    // "1" under the current uid and the edit item exists. Any
                                    // other value leaves the item as it was.
                                    if (groupDO.getAdmins() != null && groupDO.getAdmins().get(auth.getCurrentUser().getUid()) != null && "1".equals(groupDO.getAdmins().get(auth.getCurrentUser().getUid())) && editMenuItem != null) {
                                        editMenuItem.setVisible(true);
                                    }

                                    Map<String, TrimmedUserForGroupDO> users = groupDO.getUsers();
                                    // A user whose uid is absent from the group's users map is
                                    // treated as a non-member: invite is hidden and join is shown.
                                    // loggedInUser is already set whenever this runs, so an
                                    // automatic joinGroup goes straight to the database checks.
                                    if (users.get(auth.getCurrentUser().getUid()) == null || "".equals(users.get(auth.getCurrentUser().getUid()))) {
                                        if (inviteMenuItem != null) {
                                            inviteMenuItem.setVisible(false);
                                        }
                                        if (joinMenuItem != null) {
                                            joinMenuItem.setVisible(true);
                                            if(showJoinDialog != null) {
                                                joinGroup();
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed or denied group read redirects the same way a missing group
                            // does.
                            goToAfterLoginActivity();
                        }
                    });

        } else {
            goToAfterLoginActivity();
        }
    }

    /**
     * Chooses where to send the user when this screen cannot continue. A signed-in user without a
     * profile record goes to UpdateProfileActivity with the group id and flags, so the join can
     * resume later. A user with a profile, a failed read or no signed-in user goes to
     * AfterLoginActivity. This screen itself is not finished here.
     */
    private void goToAfterLoginActivity(){
        System.out.println("--- I AM HERE #00-1 : " + groupId);
        if(FirebaseAuth.getInstance().getCurrentUser() != null){
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (!dataSnapshot.exists()) {
                                System.out.println("--- I AM HERE #00 : " + groupId);
                                Intent intent = new Intent(getApplicationContext(), UpdateProfileActivity.class);
                                intent.putExtra("GROUP_ID", groupId);
                                intent.putExtra("GO_BACK_TO_HOME", goBackToHome);
                                intent.putExtra("SHOW_JOIN_DIALOG", showJoinDialog);
                                startActivity(intent);
                            }else{
                                System.out.println("--- I AM HERE #00-2 : " + groupId);
                                startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            System.out.println("--- I AM HERE #00-3 : " + groupId);
                            startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));
                        }
                    });
        }else {
            System.out.println("--- I AM HERE #00-4 : " + groupId);
            startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));
        }
    }

    /**
     * Calling finish first only schedules this screen's removal, so the tabs activity still starts
     * and this screen is not left underneath it.
     */
    public void goToGroupChat() {
        finish();
        Intent intent = new Intent(getApplicationContext(), GroupDetailTabsActivity.class);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("GO_BACK_TO_HOME", "1");
        startActivity(intent);
    }

    /**
     * Uses the id from the loaded record rather than the extra, so it needs groupDO to be set.
     */
    public void editGroup() {
        Intent intent = new Intent(getApplicationContext(), CreateGroupActivity.class);
        intent.putExtra("GROUP_ID", groupDO.getGroupId());
        startActivity(intent);
    }

    /**
     * Profile and membership are read again here rather than trusting the reads from onCreate. A
     * membership read error still proceeds to join. A profile read error is reported.
     */
    public void joinGroup() {
        System.out.println("==joingroup #1");
        // The redirect re-reads the profile itself, so a user with no record still ends up on the
        // profile screen.
        if (loggedInUser == null) {
            goToAfterLoginActivity();
        } else {

            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                Helper.getInstance().getReference().child("groupUsers").child(groupId).child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // An existing member gets the same redirect as the
                                                // check in onCreate.
                                                if (dataSnapshot.exists()) {
                                                    finish();
                                                    Toast.makeText(getApplicationContext(), "You are already a member of this group", Toast.LENGTH_LONG).show();
                                                    Intent intent = new Intent(getApplicationContext(), GroupDetailTabsActivity.class);
                                                    intent.putExtra("GROUP_ID", groupId);
                                                    intent.putExtra("GO_BACK_TO_HOME", "1");
                                                    startActivity(intent);
                                                } else {

                                                    joinGroupActual();

                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                System.out.println("==joingroup #ERR2 " + databaseError.getMessage());
                                                joinGroupActual();
                                            }
                                        });
                            } else {
                                System.out.println("--- I AM HERE #0 : " + groupId);
                                // Without a profile record, the flags are forwarded so the profile
                                // screen can return to this group.
                                Intent intent = new Intent(getApplicationContext(), UpdateProfileActivity.class);
                                intent.putExtra("GROUP_ID", groupId);
                                intent.putExtra("GO_BACK_TO_HOME", goBackToHome);
                                intent.putExtra("SHOW_JOIN_DIALOG", showJoinDialog);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Helper.showSnackBar(parentLayout, "Could not join the group. Please try again.");
                        }
                    });

        }
    }

    /**
     * Reads every connection of the current user and keeps those whose type is "kid", ignoring
     * case. When KID_ID is set, only the kid with that uid is kept. For example, connections A
     * (kid), B (kid) and C (spouse) with inputKidId B leave myKids as [B] and totalKids as 1. The
     * "join as" labels are then built from the kept kids.
     */
    private void joinGroupActual() {
        Helper.getInstance().getReference()
                .child("connections").child(auth.getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        int totalKids = 0;
                        myKids = new ArrayList<>();
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                                if ("kid".equalsIgnoreCase(connectionDO.getType())) {
                                    if(inputKidId != null) {
                                        if(inputKidId.equalsIgnoreCase(connectionDO.getUid())) {
                                            totalKids++;
                                            myKids.add(connectionDO);
                                        }
                                    }else {
                                        totalKids++;
                                        myKids.add(connectionDO);
                                    }
                                }
                            }
                        }

                        System.out.println("==joingroup #2 total my kids " + myKids.size());

                        System.out.println("==joingroup #3 group type " + groupDO.getType());

                        // Hive groups need at least one kid, and the prompt sends the group id on
                        // to AddKidActivity. Other group types continue even with no kids.
                        if ("hive".equals(groupDO.getType()) && totalKids == 0) {

                            new AlertDialog.Builder(GroupDetailActivity.this, R.style.MyDialogTheme)
                                    .setTitle("Something missing!")
                                    .setMessage("You need to add your kid to create or join a group. Do you want to add kid ?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent intent = new Intent(getApplicationContext(), AddKidActivity.class);
                                            intent.putExtra("GROUP_ID", groupId);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, null).show();
                        } else {
                            // One label per kid, using "'s Father" when gender is exactly "male"
                            // and "'s Mother" otherwise, including a null gender. The map turns a
                            // label back into kid uids. Two kids with the same first name produce
                            // the same label, and the map keeps the later uid.
                            Map<String, String> joinAsDataMap = new HashMap<>();
                            List<String> joinAsDataList = new ArrayList<>();
                            for (int i = 0; i < myKids.size(); i++) {
                                if ("male".equals(loggedInUser.getGender())) {
                                    joinAsDataList.add(myKids.get(i).getFirstName() + "'s Father");
                                    joinAsDataMap.put(myKids.get(i).getFirstName() + "'s Father", myKids.get(i).getUid());
                                } else {
                                    joinAsDataList.add(myKids.get(i).getFirstName() + "'s Mother");
                                    joinAsDataMap.put(myKids.get(i).getFirstName() + "'s Mother", myKids.get(i).getUid());
                                }
                            }

                            // Appends one combined entry: names joined with ", " and " & " before
                            // the last, with uids joined by commas. For Ann, Ben and Cy this gives
                            // "Ann, Ben & Cy's Mother" mapped to "a,b,c". With one kid it repeats
                            // that kid's own label and uid.
                            if (myKids.size() > 0) {
                                String allKidTitle = "";
                                String kidIds = "";
                                for (int i = 0; i < myKids.size(); i++) {
                                    if (allKidTitle.equals("")) {
                                        allKidTitle = myKids.get(i).getFirstName();
                                        kidIds = myKids.get(i).getUid();
                                    } else {
                                        if (i == myKids.size() - 1) {
                                            allKidTitle = allKidTitle + " & " + myKids.get(i).getFirstName();
                                        } else {
                                            allKidTitle = allKidTitle + ", " + myKids.get(i).getFirstName();
                                        }
                                        kidIds = kidIds + "," + myKids.get(i).getUid();
                                    }
                                }
                                if ("male".equals(loggedInUser.getGender())) {
                                    allKidTitle = allKidTitle + "'s Father";
                                } else {
                                    allKidTitle = allKidTitle + "'s Mother";
                                }
                                joinAsDataList.add(allKidTitle);
                                joinAsDataMap.put(allKidTitle, kidIds);
                            }
                            // The combined entry is always last, which the hive branch and the
                            // non-hive branch both depend on.
                            String[] joinAsDataArr = joinAsDataList.toArray(new String[0]);


                            // With n kids the array has n+1 entries, and the hive branch shows
                            // only the first n. Because the zero-kid case was diverted above, the
                            // array here has at least two entries.
                            if ("hive".equals(groupDO.getType())) {

                                // A hive group is joined through a single kid, so drop the combined "all kids" entry
                                if (joinAsDataArr.length > 1) {
                                    String[] joinAsDataArrTemp = new String[joinAsDataArr.length - 1];
                                    for (int i = 0; i < (joinAsDataArr.length - 1); i++) {
                                        joinAsDataArrTemp[i] = joinAsDataArr[i];
                                    }
                                    joinAsDataArr = joinAsDataArrTemp;
                                }
                                final String[] joinAsDataArrFinal = joinAsDataArr;

                                // Position -1 starts the dialog with nothing checked. The null
                                // item listener means tapping only checks a row, and the choice is
                                // read when OK is pressed.
                                int selectedPosition = -1;
                                new android.app.AlertDialog.Builder(GroupDetailActivity.this, R.style.MyDialogTheme)
                                        .setTitle("Join As")
                                        .setSingleChoiceItems(joinAsDataArrFinal, selectedPosition, null)
                                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                dialog.dismiss();
                                                // getCheckedItemPosition gives -1 when no row was
                                                // checked, and then OK does nothing.
                                                int selectedPosition = ((android.app.AlertDialog) dialog)
                                                        .getListView()
                                                        .getCheckedItemPosition();

                                                if (selectedPosition != -1) {
                                                    // Removing both suffixes leaves the kid's first name
                                                    // for the mismatch message.
                                                    String selectedKid = joinAsDataArrFinal[selectedPosition].replace("'s Father", "").replace("'s Mother", "");
                                                    String selectedKidFinal = selectedKid;

                                                    // Reads users/<kidUid>/hives and joins only if some
                                                    // child's hiveId equals the group's hiveId. No
                                                    // match, no hives node or a read error each show the
                                                    // same "not going to this hive" dialog.
                                                    Helper.getInstance().getReference().child("users/" + joinAsDataMap.get(joinAsDataArrFinal[selectedPosition]) + "/hives")
                                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {

                                                                    if(dataSnapshot.exists()){
                                                                        boolean found = false;
                                                                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                                                            HiveDO hiveDO = dsp.getValue(HiveDO.class);
                                                                            if(hiveDO.getHiveId().equals(groupDO.getHiveId())){
                                                                                found = true;
                                                                                break;
                                                                            }
                                                                        }
                                                                        if(!found){
                                                                            new AlertDialog.Builder(GroupDetailActivity.this)
                                                                                    .setTitle("Opps!")
                                                                                    .setMessage("This group is for kids going to " + selectedHiveName + " (" + selectedHiveDescription + "). Looks like " + selectedKidFinal + " is not going to this hive.")
                                                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                                                    .setNegativeButton(android.R.string.no, null).show();
                                                                        }else{
                                                                            //found show join
                                                                            joinGroupWithKidIdentity(joinAsDataMap.get(joinAsDataArrFinal[selectedPosition]), joinAsDataArrFinal[selectedPosition]);
                                                                        }
                                                                    }else{
                                                                        new AlertDialog.Builder(GroupDetailActivity.this)
                                                                                .setTitle("Opps! ")
                                                                                .setMessage("This group is for kids going to " + selectedHiveName + " (" + selectedHiveDescription + "). Looks like " + selectedKidFinal + " is not going to this hive.")
                                                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                                                .setNegativeButton(android.R.string.no, null).show();
                                                                    }

                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                    new AlertDialog.Builder(GroupDetailActivity.this)
                                                                            .setTitle("Opps! ")
                                                                            .setMessage("This group is for kids going to " + selectedHiveName + " (" + selectedHiveDescription + "). Looks like " + selectedKidFinal + " is not going to this hive.")
                                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                                            .setNegativeButton(android.R.string.no, null).show();


                                                                }
                                                            });
                                                }
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                // Non-hive groups join without asking. With no kids the id and
                                // title are empty. Otherwise the last entry is used, which is the
                                // combined "all kids" label. For Ann and Ben with a male parent
                                // that is "Ann & Ben's Father" and "a,b".
                                if (joinAsDataArr.length == 0) {
                                    joinGroupWithKidIdentity("", "");
                                } else {
                                    joinGroupWithKidIdentity(joinAsDataMap.get(joinAsDataArr[joinAsDataArr.length - 1]), joinAsDataArr[joinAsDataArr.length - 1]);
                                }
                            }
                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println("==joingroup #ERR1 " + databaseError.getMessage());
                        // A failed connections read stops the join and shows a snackbar; no
                        // request is written.
                        Helper.showSnackBar(parentLayout, "Could not join the group. Please try again.");
                    }
                });
    }

    /**
     * joinedAsKids is a comma-separated list of kid uids. Each uid found in myKids becomes a kid
     * entry in the request, and any uid not found there is skipped. The request is written without
     * waiting for the result, and then the screen is left.
     */
    public void joinGroupWithKidIdentity(String joinedAsKids, String joinedAsTitle) {

        System.out.println("==joingroup #6 joinedAsKids " + joinedAsKids);
        System.out.println("==joingroup #7 joinedAsTitle " + joinedAsTitle);
        TrimmedUserForGroupDO trimmedUserForGroupDO = new TrimmedUserForGroupDO();
        trimmedUserForGroupDO.setName(loggedInUser.getName());
        trimmedUserForGroupDO.setLongitude(loggedInUser.getLongitude());
        trimmedUserForGroupDO.setLatitude(loggedInUser.getLatitude());
        trimmedUserForGroupDO.setJoinedOn(Helper.getCurrentDatetime());
        trimmedUserForGroupDO.setProfilePic(loggedInUser.getProfilePic());
        trimmedUserForGroupDO.setConnectionTitle(joinedAsTitle);
        trimmedUserForGroupDO.setJoinedAsKids(joinedAsKids);
        // Set only when the screen was opened for a specific kid. Otherwise the field is not set.
        if(inputKidId != null){
            trimmedUserForGroupDO.setHiveGroupConnection("1");
        }
        // The kid entries are keyed by uid. Each one takes its location from the parent's profile,
        // and the inner loop stops at the first matching connection.
        HashMap<String, UserDO> kids = new HashMap<>();
        String[] joinedAsKidsArr = joinedAsKids.split(",");
        for(int i = 0; i < joinedAsKidsArr.length; i++){
            for(int j = 0; j < myKids.size(); j++){
                if(myKids.get(j).getUid().equals(joinedAsKidsArr[i])){
                    UserDO userDO = new UserDO();
                    userDO.setDateOfBirth(myKids.get(j).getBirthday());
                    userDO.setName(myKids.get(j).getName());
                    userDO.setProfilePic(myKids.get(j).getProfilePic());
                    userDO.setTitle(myKids.get(j).getConnectionTitle());
                    userDO.setUserId(myKids.get(j).getUid());
                    userDO.setLongitude(loggedInUser.getLongitude());
                    userDO.setLatitude(loggedInUser.getLatitude());
                    kids.put(myKids.get(j).getUid(), userDO);
                    break;
                }
            }
        }
        trimmedUserForGroupDO.setKids(kids);

        System.out.println("=== groups/" + groupDO.getGroupId() + "/newUsers" + loggedInUser.getUserId());
        // The request goes under groups/<groupId>/newUsers/<uid>, not into the members list.
        // setValue replaces any earlier request from the same user, and the toast is shown without
        // waiting for the write to finish.
        Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("newUsers").child(auth.getCurrentUser().getUid()).setValue(trimmedUserForGroupDO);
        Toast.makeText(getApplicationContext(), "We have sent a request to group admin. We will notify you once your request is accepted.", Toast.LENGTH_LONG).show();


        // Removes this group from the user's group recommendations in Firestore. Like the write
        // above, its result is not awaited.
        Helper.getFirestoreInstance().collection("groupRecommendation").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection("groups").document(groupDO.getGroupId()).delete();


        // Uses the same priority as the back handling: clear to AfterLoginActivity, open the home
        // navigation, or close just this screen.
        if (goBackToHome != null) {
            finishAffinityFunction();
        } else if (goBackToHomeActivity != null) {
            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
        } else {
            finish();
        }
    }


    /**
     * Opens the home navigation without finishing this screen. The View argument is not read.
     */
    public void goHome(View view) {
        startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
    }

    /**
     * super.onBackPressed runs first. Afterwards GO_BACK_TO_HOME clears the stack to
     * AfterLoginActivity, GO_BACK_TO_HOME_ACTIVITY opens the home navigation, and otherwise finish
     * is called.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (goBackToHome != null) {
            finishAffinityFunction();
        } else if (goBackToHomeActivity != null) {
            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
        } else {
            finish();
        }
    }

    /**
     * Passes the extra's group id, so this works before the group record has loaded.
     */
    public void createEvent(View view) {
        Intent intent = new Intent(getApplicationContext(), CreateEventActivity.class);
        intent.putExtra("GROUP_ID", groupId);
        startActivity(intent);
    }

    /**
     * finishAffinity closes this activity and those below it in the task that share its affinity.
     * AfterLoginActivity is then started as the new destination.
     */
    private void finishAffinityFunction() {
        finishAffinity();
        startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));
    }


    @Override
    protected void onResume() {
        // Records the resume time for the performance trace before super.onResume.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.group.GroupDetailActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time for the performance trace before super.onStart.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.group.GroupDetailActivity");
        super.onStart();
    }

    /**
     * Keeps two parallel lists, so the fragment and title at the same index describe one page.
     * getItem returns the stored instance each time, and FragmentPagerAdapter asks for it only
     * when no fragment is attached for that position yet.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Pages must be added before the adapter is set on the pager. A later addition would not
         * appear until the pager is told the data changed.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
