/*
 * Shows a kid's or an organization's profile as a tabbed pager, but only once the signed-in user
 * is confirmed to be connected to it. onCreate reads the intent extras and then runs a chain of
 * single-value Firebase reads: the signed-in user, that user's connection to the kid, the kid's
 * user record, and the connection again. Only after that chain does it call initView, which fills
 * the custom action bar, builds the page fragments in setupViewPager and wires the floating action
 * button. The relationWithKid, isMyKid and groupKidConnection fields set during the chain decide
 * the menu, the pages, FAB visibility and what the fragments receive, so they must be set before
 * initView runs. The shared dialog field holds the dialog created most recently, and back presses
 * go first to the page fragments, then finish, return to the home screen or ask to exit.
 */
package com.obvono.android.kid;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.hive.AddKidToHiveActivity;
import com.obvono.android.kid.fragment.ClassmatesFragment;
import com.obvono.android.kid.fragment.ExploreMoreAboutKidFragment;
import com.obvono.android.kid.fragment.FollowersFragment;
import com.obvono.android.kid.fragment.HivesFragment;
import com.obvono.android.kid.fragment.KidAlbumFragment;
import com.obvono.android.kid.fragment.PlacesFragment;
import com.obvono.android.kid.fragment.feed.FeedFragment;
import com.obvono.android.post.CheckInActivity;
import com.obvono.android.post.CreatePostActivity;
import com.obvono.android.user.DoYouKnowThisUserActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.BaseFragment;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.PrefManager;
import com.obvono.android.utility.guide_view.animation.GuideViewListener;
import com.obvono.android.utility.guide_view.shape.Focus;
import com.obvono.android.utility.guide_view.shape.FocusGravity;
import com.obvono.android.utility.guide_view.shape.ShapeType;
import com.obvono.android.utility.guide_view.view.GuideView;

import java.util.ArrayList;
import java.util.List;

public class KidHomeActivity extends LilHiveParentActivity implements GuideViewListener, SlideshowDialogFragment.DataChangeListener {

    /**
     * Shared by deleteKid, onBackPressed, createPost and invitePhoneNumberToEnterprise; each one
     * overwrites it, and the click listeners read it at click time, so they dismiss the dialog
     * that was created last.
     */
    AlertDialog dialog;

    private ViewPager viewPager;
    AssetManager am;
    String rounded_r, roboto_m;
    /**
     * Static, so these typefaces are shared across instances and reloaded from assets each time
     * initView runs.
     */
    static Typeface robotoMedium;
    static Typeface roundedRegular;
    private FloatingActionButton fab;
    private Toolbar toolbar;
    Bundle bundle;
    private TabLayout tabLayout;
    /**
     * Page index the FAB handler switches on; it is written only inside onPageScrolled, so it
     * starts at 0 until the pager reports a scroll.
     */
    private int selectedTabIndex;
    TabLayout tabs;
    View tabsView;
    /**
     * Both flags are filled in by the Firebase callbacks in onCreate before initView builds the
     * fragments; isMyKid is true only when the stored connection type is "kid", and
     * groupKidConnection is true only when the CONNECTION_TYPE extra is "group".
     */
    private boolean isMyKid = false, groupKidConnection = false;
    /**
     * Kept as a field because onFinishUserDialog calls back into the album fragment after
     * setupViewPager has created it.
     */
    KidAlbumFragment tab3;
    private String kidId;
    /**
     * enterpriseHome equal to "1" (case-insensitive) hides the back button and turns back presses
     * into an exit prompt; currentTabPosition is a numeric string giving the page to open first.
     */
    private String enterpriseHome, currentTabPosition;
    private UserDO kidDO;
    private String albumName, relationWithKid;
    private CoordinatorLayout parentLayout;
    private UserDO loggedInUserDO;
    /**
     * Titles drawn into each tab's custom view by prepareTabView, indexed by tab position;
     * onCreate renames them all for phone-based profiles, and the kid-data callback overwrites
     * index 1 for group connections.
     */
    String tabTitle[] = new String[]{"Feed", "Schools", "Photos", "Places I Visited"};
    /**
     * Per-tab unread badge counts read by prepareTabView; a badge shows only for counts above
     * zero.
     */
    int unreadCount[] = new int[]{0, 0, 0, 0};
    /**
     * Copy of the pager's fragments in page order, filled in setupViewPager, so onBackPressed can
     * offer the back press to each fragment in turn.
     */
    List<Fragment> fragmentList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this screen's create time with Firebase Performance before any other work, so
        // the measurement covers the whole setup.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.kid.KidHomeActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_home);

        parentLayout = findViewById(R.id.parent_layout);
        // Gives the parent activity the root layout; this runs before the action bar calls, which
        // need the support action bar to exist.
        initLilhive(parentLayout, this);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_chat_window);

        tabs = findViewById(R.id.tabs);
        tabsView = findViewById(R.id.tabsView);

        Intent intent = getIntent();
        // Without extras there is no kid id to load, so the screen closes at once; the return
        // stops the rest of onCreate from using the missing id.
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }

        kidId = intent.getExtras().getString("KID_ID");
        enterpriseHome = intent.getExtras().getString("ENTERPRISE_HOME");
        currentTabPosition = intent.getExtras().getString("CURRENT_TAB_POSITION");

        // In enterprise-home mode the back button is hidden and onBackPressed shows an exit dialog
        // instead of leaving.
        if (enterpriseHome != null && ("1".equalsIgnoreCase(enterpriseHome))) {
            RelativeLayout back_button = findViewById(R.id.back_action_button);
            back_button.setVisibility(View.GONE);
        }

        // Phone-based profiles get their own tab titles; these four match the four pages that
        // setupViewPager adds for that case.
        if (Helper.isPhoneBasedAuth(kidId)) {
            tabTitle[0] = "Updates";
            tabTitle[1] = "Showcase";
            tabTitle[2] = "Events";
            tabTitle[3] = "Followers";

        }

        // First of the nested single-value reads; everything after depends on the signed-in user's
        // record existing, and if it is missing or the read is cancelled the screen stays with no
        // pages.
        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Stored for invitePhoneNumberToEnterprise, which needs the user's enterprise
                    // id; that menu item is inflated only after this chain completes.
                    loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                    // Checks for a connection under the signed-in user's id for this kid; with no
                    // such node the user is told why and the screen closes.
                    Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (!dataSnapshot.exists()) {

                                // Kid ids containing "enterprise_" are organization profiles, so
                                // the message asks the user to follow rather than to connect with
                                // parents.
                                if (kidId != null && kidId.indexOf("enterprise_") >= 0) {
                                    Toast.makeText(getApplicationContext(), "Please follow to view profile", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Sorry! You are not connected with this kid's parents. Connect with them to explore more", Toast.LENGTH_LONG).show();
                                }
                                finish();
                            } else {
                                Intent intent = getIntent();
                                // Re-reads the id from the launching intent rather than relying on
                                // the field set earlier in onCreate.
                                kidId = intent.getExtras().getString("KID_ID");

                                String connectionType = null;
                                connectionType = intent.getExtras().getString("CONNECTION_TYPE");
                                // A "group" connection only allows a limited view: the tab strip
                                // and its divider are hidden, and setupViewPager adds just two
                                // pages.
                                if (connectionType != null && ("group".equalsIgnoreCase(connectionType))) {
                                    groupKidConnection = true;
                                    tabs.setVisibility(View.GONE);
                                    tabsView.setVisibility(View.GONE);

                                }

                                // An empty or null id is treated as no access and the screen
                                // closes with a short toast.
                                if (kidId != null && !("".equals(kidId))) {
                                    System.out.println("===>> ... " + kidId);
                                    // Writes "0" to the connection's totalUpdates, so opening the
                                    // profile clears its pending-update count for this user.
                                    Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(kidId).child("totalUpdates").setValue("0");
                                    Helper.getInstance().getReference().child("users").child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // A missing kid record, or a cancelled read at
                                            // onCancelled below, closes the screen, because
                                            // initView needs kidDO for the name, picture and birth
                                            // date.
                                            if (dataSnapshot.getValue() == null) {
                                                finish();
                                            } else {
                                                kidDO = dataSnapshot.getValue(UserDO.class);

                                                if (groupKidConnection == true) {
                                                    // For group connections the second tab's custom
                                                    // title becomes an unlock prompt naming the kid;
                                                    // only tabs 0 and 1 get custom views in that case.
                                                    tabTitle[1] = "Unlock to see what " + kidDO.getName() + " is doing!";
                                                }
                                                // Reads the connection again to get its type;
                                                // relationWithKid drives the menu and FAB
                                                // visibility, so it is set before initView.
                                                Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        if (dataSnapshot.exists()) {
                                                            ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                                                            relationWithKid = connectionDO.getType();
                                                            System.out.println("===>> ... relationWithKid " + relationWithKid);
                                                            if (relationWithKid != null && ("kid".equalsIgnoreCase(relationWithKid))) {
                                                                isMyKid = true;
                                                            } else {
                                                                isMyKid = false;
                                                            }
                                                        }
                                                        // Called whether or not the connection snapshot
                                                        // exists, so the pages still build with isMyKid left
                                                        // false if the node has gone missing since the
                                                        // earlier check.
                                                        initView();
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            finish();

                                        }
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(), "Sorry! You do not have access to this profile", Toast.LENGTH_SHORT).show();
                                    finish();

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
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    /**
     * Logs the name it receives; the albumName field sent with the post intents is not assigned
     * here.
     */
    public void setAlbumName(String albumName) {
        System.out.println("--- ALBUM NAME : " + albumName);
    }

    /**
     * Menu items appear only when the user's relation to this profile is "kid"; onCreate finishes
     * before that relation is known, so initView calls invalidateOptionsMenu to run this again
     * once it is set.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (relationWithKid != null && ("kid".equalsIgnoreCase(relationWithKid))) {
            // Phone-based profiles get the enterprise menu, which holds the invite entry; other
            // profiles get the kid menu with edit and delete.
            if (Helper.isPhoneBasedAuth(kidId)) {
                getMenuInflater().inflate(R.menu.kid_home_enterprise_menu, menu);
            } else {
                getMenuInflater().inflate(R.menu.kid_home_menu, menu);
            }

        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_invite:
                // Passes null because the method is also usable as an XML click handler and
                // ignores its view.
                invitePhoneNumberToEnterprise(null);

                return true;

            case R.id.action_edit:
                // Opens the kid editor for this id, and that activity loads the kid itself from
                // the id.
                Intent intent = new Intent(this, AddKidActivity.class);
                intent.putExtra("KID_ID", kidId);
                startActivity(intent);
                return true;

            case R.id.action_user_logout:
                logout(null);

                return true;

            case R.id.action_kid_delete:
                deleteKid();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for confirmation in a custom dialog, then deletes the kid's user node and, only if that
     * succeeds, the signed-in user's connection to the kid; a failed first delete leaves both
     * nodes and shows a toast.
     */
    private void deleteKid() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_delete_confirmation, null);
        TextView deleteDescription = mView.findViewById(R.id.deleteDesc);
        // kidDO is set before initView runs, and the menu holding this action is inflated only
        // after that, so the name is available here.
        deleteDescription.setText("Do you want to delete " + kidDO.getFirstName() + "'s profile. There is no undo!");
        Button proceedBtn = mView.findViewById(R.id.proceed_btn);
        Button cancelButton = mView.findViewById(R.id.cancel_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses through the shared field, which at this point holds the dialog built
                // below.
                dialog.dismiss();
            }
        });

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Delete Kid Profile

                Helper.getInstance().getReference().child("users").child(kidId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // The connection node is removed second so the profile stays reachable
                            // from the user's connections if the user-node delete fails; this
                            // callback does not check its own task's result before reporting
                            // success and finishing.
                            Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(kidId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    Toast.makeText(getApplicationContext(), "Successfully deleted!", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            });
                        } else {
                            Toast.makeText(getApplicationContext(), "Unable to delete!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        mBuilder.setView(mView);
        dialog = mBuilder.create();
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Builds the visible screen from kidDO, kidId and the relation fields filled by onCreate's
     * callbacks, so it must run only after that chain; it sets the action-bar header, loads fonts,
     * builds the pager and tabs, wires the FAB and listens for page changes.
     */
    private void initView() {
        fab = (FloatingActionButton) findViewById(R.id.fab);

        TextView title = findViewById(R.id.myActionBarTitle);
        TextView subTitle = findViewById(R.id.myActionBarSubTitle);
        LinearLayout infoLayout = findViewById(R.id.info_layout);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the name and picture area opens the mini profile for this kid id.
                displayKidMiniProfile(kidId);
            }
        });
        // The intro guide pointing at the parents' info appears only for non-phone-based kid
        // profiles, as phone-based ones show an organization subtitle instead.
        if (!Helper.isPhoneBasedAuth(kidId)) {
            showIntroOnKidProfileInActionBar(infoLayout, "Tap here to see kid's parents.", Focus.ALL, ShapeType.RECTANGLE);
        }
        title.setText(kidDO.getName());
        if (!Helper.isPhoneBasedAuth(kidId)) {
            subTitle.setText(kidDO.getTitle());
        } else {
            subTitle.setText("Organization Profile");
        }
        PolygonImageView profile_pic = findViewById(R.id.actionbar_profile_pic);
        // Loads a half-size thumbnail first and then the center-cropped picture, caching both
        // original and transformed images on disk.
        GlideApp.with(getApplicationContext())
                .load(kidDO.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(profile_pic);

        RelativeLayout back_button = findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        am = getApplicationContext().getApplicationContext().getAssets();
        rounded_r = "fonts/ArialRoundedMTStd.otf";
        roboto_m = "fonts/Roboto-Regular.ttf";

        roundedRegular = Typeface.createFromAsset(am, rounded_r);
        robotoMedium = Typeface.createFromAsset(am, roboto_m);


          /*Tab implementation*/
        fab = (FloatingActionButton) findViewById(R.id.fab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager, which creates one tab per adapter
        // page; setupTabIcons then replaces those tabs' views.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // setupTabIcons walks the titles array, which can be longer than the tab count; any
        // exception here is caught so the rest of the screen still gets wired.
        try {
            setupTabIcons();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The action depends on the page last recorded by onPageScrolled; phone-based
                // profiles map pages 0 and 1 to a photo post, page 2 to a check-in and page 3 to a
                // check-in, while kid profiles map page 0 to the post-type dialog, page 1 to
                // adding the kid to a hive, page 2 to a photo post and page 3 to a check-in.
                switch (selectedTabIndex) {
                    case 0:
                        //For phone based auth, will create post immediately
                        if (Helper.isPhoneBasedAuth(kidId)) {
                            Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
                            intent.putExtra("POST_TYPE", "photo");
                            intent.putExtra("SELECTED_KID_ID", kidId);
                            intent.putExtra("SELECTED_KID_NAME", kidDO.getFirstName());
                            intent.putExtra("ALBUM_NAME", albumName);
                            startActivity(intent);
                        } else {
                            createPost(null);
                        }
                        break;
                    case 1:
                        if (Helper.isPhoneBasedAuth(kidId)) {
                            Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
                            intent.putExtra("POST_TYPE", "photo");
                            intent.putExtra("SELECTED_KID_ID", kidId);
                            intent.putExtra("SELECTED_KID_NAME", kidDO.getFirstName());
                            intent.putExtra("ALBUM_NAME", albumName);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), AddKidToHiveActivity.class);
                            intent.putExtra("KID_ID", kidId);
                            // FINISH_ON_SKIP "1" is sent to the hive screen so that skipping there
                            // can close it and come back to this profile.
                            intent.putExtra("FINISH_ON_SKIP", "1");
                            startActivity(intent);
                        }
                        break;
                    case 2:
                        if (Helper.isPhoneBasedAuth(kidId)) {
                            Intent intent = new Intent(getApplicationContext(), CheckInActivity.class);
                            intent.putExtra("POST_TYPE", "checkin");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
                            intent.putExtra("POST_TYPE", "photo");
                            intent.putExtra("SELECTED_KID_ID", kidId);
                            intent.putExtra("SELECTED_KID_NAME", kidDO.getFirstName());
                            intent.putExtra("ALBUM_NAME", albumName);
                            startActivity(intent);
                        }
                        break;
                    case 3:
                        Intent intent = new Intent(getApplicationContext(), CheckInActivity.class);
                        intent.putExtra("POST_TYPE", "checkin");
                        startActivity(intent);
                        break;
                }

            }
        });

        // Rebuilds the options menu now that relationWithKid is known, because the first menu pass
        // ran before it was set.
        invalidateOptionsMenu();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                switch (position) {
                    case 0:
                        selectedTabIndex = 0;
                        if (relationWithKid != null && ("kid".equalsIgnoreCase(relationWithKid))) {
                            fab.setVisibility(View.VISIBLE);
                        } else {
                            fab.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        selectedTabIndex = 1;
                        if (Helper.isPhoneBasedAuth()) {
                            fab.setVisibility(View.VISIBLE);
                        } else {
                            if (relationWithKid != null && ("kid".equalsIgnoreCase(relationWithKid))) {
                                fab.setVisibility(View.GONE);
                            } else {
                                fab.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 2:
                        selectedTabIndex = 2;

                        if (relationWithKid != null && ("kid".equalsIgnoreCase(relationWithKid))) {
                            fab.setVisibility(View.VISIBLE);
                        } else {
                            fab.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        // Under the no-argument phone-based check the FAB is hidden on page 3 and
                        // selectedTabIndex keeps its previous value; otherwise the index becomes 3
                        // and the FAB follows the "kid" relation.
                        if (Helper.isPhoneBasedAuth()) {
                            fab.setVisibility(View.GONE);
                        } else {
                            selectedTabIndex = 3;
                            if (relationWithKid != null && ("kid".equalsIgnoreCase(relationWithKid))) {
                                fab.setVisibility(View.VISIBLE);
                            } else {
                                fab.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Jumps straight to the selected page without a smooth scroll animation.
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Creates every candidate fragment, then adds four pages for phone-based profiles, four pages
     * for ordinary kid connections, or two pages for group connections, in that order, and finally
     * opens the page from the CURRENT_TAB_POSITION extra.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Fragments receive isMyKid at creation, so it must already hold the value read from the
        // connection node.
        FeedFragment tab1 = FeedFragment.newInstance(kidId, null, isMyKid);
        // Default avatar URLs come from Firebase Remote Config and are handed to the fragments
        // that draw kid pictures.
        tab1.setBoyDefaultAvatar(getmFirebaseRemoteConfig().getString("boy_default_avatar"));
        tab1.setGirlDefaultAvatar(getmFirebaseRemoteConfig().getString("girl_default_avatar"));

        String classStandard = getmFirebaseRemoteConfig().getString("class_standard");
        HivesFragment tab2 = new HivesFragment();
        tab2.setKidId(kidId);
        tab2.setIsMyKid(isMyKid);
        tab2.setClassStandard(classStandard);

        HivesFragment.newInstance(kidId, null);

        tab3 = KidAlbumFragment.newInstance(kidId);
        tab3.setIsMyKid(isMyKid);
        tab3.setBoyDefaultAvatar(getmFirebaseRemoteConfig().getString("boy_default_avatar"));
        tab3.setGirlDefaultAvatar(getmFirebaseRemoteConfig().getString("girl_default_avatar"));

        new ClassmatesFragment();

        // The places page gets the kid's name, picture and birth date through arguments, taken
        // from kidDO loaded in onCreate.
        Bundle bundle = new Bundle();
        bundle.putString("KID_NAME", kidDO.getName());
        bundle.putString("KID_PIC", kidDO.getProfilePic());
        bundle.putString("KID_DOB", kidDO.getDateOfBirth());

        PlacesFragment tab5 = new PlacesFragment();
        tab5.setArguments(bundle);
        tab5.setKidId(kidId);


        Bundle bundle1 = new Bundle();
        bundle1.putString("KID_ID", kidId);
        FollowersFragment tab7 = new FollowersFragment();
        tab7.setArguments(bundle1);

        ExploreMoreAboutKidFragment tab6 = new ExploreMoreAboutKidFragment();
        tab6.setKidId(kidId);



        /*Process phone based auth - START*/

        if (Helper.isPhoneBasedAuth(kidId)) {
            adapter.addFragment(tab1, "Updates");
            adapter.addFragment(tab3, "Photos");
            adapter.addFragment(tab5, "Events");
            adapter.addFragment(tab7, "Followers");
        } else {
            // Group connections see only the About page, marked with the group connection type,
            // and the explore page; ordinary connections see feed, about, photos and places.
            if (!groupKidConnection) {
                adapter.addFragment(tab1, "Feed");
                adapter.addFragment(tab2, "About");
                adapter.addFragment(tab3, "Photos");
                adapter.addFragment(tab5, "Places I Visited");
            } else {
                tab2.setConnectionType("group");
                adapter.addFragment(tab2, "About");
                adapter.addFragment(tab6, "Explore More About This Kid");
            }

        }

        viewPager.setAdapter(adapter);

        // Copies the pages in adapter order so onBackPressed offers the back press to them in the
        // same order as the tabs.
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment f = adapter.getItem(i);
            fragmentList.add(f);
        }
        // A numeric string such as "2" opens the third page with no animation; a non-numeric value
        // throws NumberFormatException, which is ignored, so the pager stays on page 0.
        try {
            if (currentTabPosition != null) {
                viewPager.setCurrentItem(Integer.parseInt(currentTabPosition), false);
            }
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * Replaces each tab's view with a custom title and badge view; for group connections only two
     * tabs exist, so the loop stops after index 1 instead of asking for tabs beyond them.
     */
    private void setupTabIcons() {
        for (int i = 0; i < tabTitle.length; i++) {
            tabLayout.getTabAt(i).setCustomView(prepareTabView(i));
            if ( groupKidConnection && i == 1) {
                break;
            }
        }
    }

    /**
     * Inflates one tab view for the given position; with unreadCount[pos] equal to 3 the badge
     * reads "3", and at 0 the badge is hidden.
     */
    private View prepareTabView(int pos) {
        View view = getLayoutInflater().inflate(R.layout.custom_tab, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_count = view.findViewById(R.id.tv_count);
        tv_title.setText(tabTitle[pos]);
        if (unreadCount[pos] > 0) {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("" + unreadCount[pos]);
        } else {
            tv_count.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Callback from the slideshow dialog; it always hides the album grid and ignores reloadData,
     * and it relies on setupViewPager having already created tab3.
     */
    @Override
    public void onFinishUserDialog(boolean reloadData) {
        tab3.hidePhotosGrid();
    }


    /**
     * View parameter lets this be used as an XML onClick handler; it opens the kid-in-hive screen
     * with no extras.
     */
    public void kidInHive(View view) {
        startActivity(new Intent(getApplicationContext(), KidInHiveActivity.class));
    }

    public void addAchievement(View view) {
        Intent intent = new Intent(getApplicationContext(), CreateAchievementActivity.class);
        intent.putExtra("KID_ID", kidId);
        startActivity(intent);
    }


    /**
     * Keeps fragments and titles in two parallel lists that stay index-aligned because addFragment
     * appends to both together; pages must be added before the adapter is set on the pager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance rather than creating a new one, so fragmentList holds
            // the same objects the pager shows.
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
            // These titles are what setupWithViewPager puts on the tabs before setupTabIcons swaps
            // in the custom views.
            return mFragmentTitleList.get(position);
        }

    }

    /**
     * Outside enterprise-home mode, each BaseFragment page is asked in order, and the first that
     * handles the press stops the loop; if none does, the activity finishes, opening the home
     * navigation screen first when this is the only activity in its task.
     */
    @Override
    public void onBackPressed() {
        if (enterpriseHome == null || !("1".equalsIgnoreCase(enterpriseHome))) {

            boolean handled = false;
            for (Fragment f : fragmentList) {
                if (f instanceof BaseFragment) {
                    handled = ((BaseFragment) f).onBackPressed();
                    if (handled) {
                        break;
                    }
                }
            }

            if (!handled) {
                // Looks at the top running task; if it holds just one activity and that activity
                // is this class, finishing would leave the app, so the home navigation screen is
                // started first.
                List<ActivityManager.RunningTaskInfo> taskList = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(10);
            /*If only one activity is in the stack, it is the root */
                if (taskList.get(0).numActivities == 1 && taskList.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
                    startActivity(new Intent(this, UserHomeNavigationActivity.class));
                    finish();
                    Log.i("ACTIVITY_STACK", "This is last activity in the stack");
                } else {
                    finish();
                }
            }
        } else {
            // In enterprise-home mode back asks before leaving; confirming marks the app as not
            // running in preferences and moves the whole task to the background instead of
            // finishing this activity.
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            View mView = getLayoutInflater().inflate(R.layout.dialog_delete_confirmation, null);
            TextView deleteDescription = (TextView) mView.findViewById(R.id.deleteDesc);
            deleteDescription.setText("Do you want to exit app?");
            Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
            Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
            mBuilder.setView(mView);
            dialog = mBuilder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            proceedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefManager prefManager = new PrefManager(KidHomeActivity.this);
                    prefManager.setAppRunning(false);

                    dialog.dismiss();
                    // moveTaskToBack(true) sends the task behind other apps even when this
                    // activity is not the task root, leaving the activity itself alive.
                    moveTaskToBack(true);
                    //Exit application from back button.
                }

            });
            dialog.show();
        }

    }

    /**
     * Offers a choice between a photo post and a check-in; each choice starts its activity and
     * then dismisses the shared dialog, which holds this dialog at that point.
     */
    public void createPost(View view) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_create_post, null);


        LinearLayout createPostAddPhotos = mView.findViewById(R.id.add_photo_layout);
        LinearLayout createPostCheckin = mView.findViewById(R.id.check_in_layout);

        TextView view1 = mView.findViewById(R.id.check_in_title);
        TextView view2 = mView.findViewById(R.id.user_profile_name);


        createPostAddPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo post is started for this kid with its first name, so the post screen
                // opens with the kid already selected.
                Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
                intent.putExtra("POST_TYPE", "photo");
                intent.putExtra("SELECTED_KID_ID", kidId);
                intent.putExtra("SELECTED_KID_NAME", kidDO.getFirstName());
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
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * GuideView listener callback; nothing happens when the user taps the intro guide.
     */
    @Override
    public void onUserClicked(String materialIntroViewId) {
    }


    /**
     * Fetches the kid's record fresh rather than using kidDO, then opens the invite screen for the
     * father's id; nothing happens if the record is missing or the read is cancelled.
     */
    public void inviteFather(View view) {
        Helper.getInstance().getReference().child("users").child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    UserDO kid = dataSnapshot.getValue(UserDO.class);
                    Intent intent = new Intent(getApplicationContext(), DoYouKnowThisUserActivity.class);
                    intent.putExtra("INVITEE_ID", kid.getFatherId());
                    startActivity(intent);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Same as inviteFather but passes the mother's id as the invitee.
     */
    public void inviteMother(View view) {
        Helper.getInstance().getReference().child("users").child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    UserDO kid = dataSnapshot.getValue(UserDO.class);
                    Intent intent = new Intent(getApplicationContext(), DoYouKnowThisUserActivity.class);
                    intent.putExtra("INVITEE_ID", kid.getMotherId());
                    startActivity(intent);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Shows a dismissible guide overlay on the given view after 200 ms, tagged with the usage id
     * "kid_action_bar"; this activity is the listener, and performClick(true) is passed to the
     * builder.
     */
    public void showIntroOnKidProfileInActionBar(View view, String text, Focus focusType, ShapeType shape) {
        System.out.println("KID_ACTIONBAR");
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
                .setUsageId("kid_action_bar")
                .setShape(shape)
                .show();
    }


    /**
     * Looks up the join code stored under the signed-in user's enterprise id and shows it in the
     * confirmation layout with both buttons hidden; if no code exists no dialog appears.
     */
    public void invitePhoneNumberToEnterprise(View view) {

        // loggedInUserDO is set in onCreate's first callback, which runs before the menu holding
        // this action can be inflated.
        Helper.getInstance().getReference().child("enterpriseJoinCodeMap").child(loggedInUserDO.getEnterpriseId()).child("join_code").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    String joinCode = dataSnapshot.getValue(String.class);
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(KidHomeActivity.this, R.style.MyDialogTheme);
                    View mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_delete_confirmation, null);
                    TextView deleteDescription = mView.findViewById(R.id.deleteDesc);
                    // The layout's second text line, hidden by default, is made visible to hold
                    // the code under the message.
                    deleteDescription.setText(Html.fromHtml("Ask your colleague to join ObvoNo with the below join code"));

                    TextView deleteDescription1 = mView.findViewById(R.id.deleteDesc1);
                    deleteDescription1.setText(joinCode);
                    deleteDescription1.setVisibility(View.VISIBLE);

                    Button proceedBtn = mView.findViewById(R.id.proceed_btn);
                    proceedBtn.setVisibility(View.GONE);

                    Button cancelButton = mView.findViewById(R.id.cancel_btn);
                    cancelButton.setText("Close");
                    // With both buttons hidden, the dialog can only be closed by the ways a
                    // default AlertDialog is cancelled, such as the back key or a touch outside.
                    cancelButton.setVisibility(View.GONE);

                    mBuilder.setView(mView);
                    dialog = mBuilder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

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


    //Track this activity resumption time.
    protected void onResume() {
        // Records the resume time with Firebase Performance before the superclass resumes the
        // activity.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.kid.KidHomeActivity");
        super.onResume();
    }

    //Track this activity navigation
    protected void onStart() {
        // Records the start time with Firebase Performance before the superclass starts the
        // activity, matching the create and resume hooks.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.kid.KidHomeActivity");
        super.onStart();
    }

}
