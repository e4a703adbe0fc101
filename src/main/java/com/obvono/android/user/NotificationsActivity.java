/*
 * Shows the signed-in user's notifications from Firestore as a paged list, with sections below it
 * for phone numbers the user invited and people the user might know. onCreate wires the views and
 * starts two loads. loadNotificationData fetches pages of 20, appends each page to one shared
 * list, and runs again when the list is scrolled to the bottom. A Firestore snapshot listener on
 * invited phone numbers refreshes that section on each change, then calls loadYouMightKnowList,
 * which reads connections from the Realtime Database and hands them to populateYouMightKnow to
 * filter suggestions. The listener is removed in onDestroy, and a two-tab pager is built by
 * initUi.
 */
package com.obvono.android.user;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.GroupInvitationDO;
import com.obvono.android.dataobject.InvitationDO;
import com.obvono.android.dataobject.NotificationDO;
import com.obvono.android.dataobject.PhoneInvitationDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.user.adapter.GroupInvitationAdapter;
import com.obvono.android.user.adapter.NotiificationAdapter;
import com.obvono.android.user.adapter.UserInvitationAdapter;
import com.obvono.android.user.adapter.YouInvitedPhoneNumberAdapter;
import com.obvono.android.user.adapter.YouMightKnowAdapter;
import com.obvono.android.user.fragment.InvitesFragment;
import com.obvono.android.user.fragment.notofication_fragments.GeneralNotifications;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields below hold the Firebase listeners, list data and views that onCreate sets up and the
 * asynchronous callbacks later read and update.
 */
public class NotificationsActivity extends LilHiveParentActivity {
    private DatabaseReference pendingInvitationRef;
    private ValueEventListener pendingInvitationValueEventListner;
    private DatabaseReference pendingGroupInvitationRef;
    private ValueEventListener pendingGroupInvitationValueEventListner;
    private ValueEventListener valueEventListener;
    private String userPhone;
    private ValueEventListener notificationValueEventListner;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Tab titles, in the same order as the fragments added in setupViewPager; setupTabIcons loops
     * over this array's length, so it sets exactly two custom tab views.
     */
    String[] tabTitle = {"Notifications", "Invites"};
    /**
     * Badge count per tab position, read by prepareTabView; only indexes 0 and 1 are reached
     * because the tab loop runs over tabTitle, and a zero count hides the badge.
     */
    int[] unreadCount = {0, 0, 0, 0};

    private LinearLayoutManager userInvitesLayoutManager;
    private LinearLayoutManager groupInvitationLayoutManager;


    private UserInvitationAdapter mUserInvitationAdapter;

    private GroupInvitationAdapter mGrouprInvitationAdapter;


    private ListenerRegistration youInvitedPhoneNumberListner;

    /**
     * Backing list shared with the notification adapter; each loaded page is appended to it and
     * nothing in this class clears it, so it grows across pages.
     */
    private List<NotificationDO> notifications = new ArrayList<>();

    /**
     * populateYouMightKnow drops suggested users who appear here as the sender; while the list is
     * empty that check excludes no one.
     */
    private List<InvitationDO> incomingInvitations = new ArrayList<>();

    private List<GroupInvitationDO> groupInvitations = new ArrayList<>();


    private List<UserMiniDO> youMightKnowList;
    /**
     * Null until the first phone-number snapshot arrives, which is why populateYouMightKnow checks
     * for null before matching numbers.
     */
    private List<PhoneInvitationDO> youInvitedPhoneNumbersList;

    private int selectedTabIndex;

    private LinearLayout groupInvitationLayout;
    private LinearLayout userInvitationLayout;
    private LinearLayout phoneNumberInvitationLayout;
    private LinearLayout youMightKnowLayout;

    private RecyclerView mNotificationRecyclerView;
    private RecyclerView mGroupInvitationsRecyclerView;
    private RecyclerView userInvitationRecyclerView;
    private RecyclerView phoneNumberInvitationRecycleView;
    private RecyclerView youMightKnowRecycleView;

    private NotiificationAdapter mInvitationAdapter;

    private YouMightKnowAdapter youMightKnowAdapter;
    private YouInvitedPhoneNumberAdapter youInvitedPhoneNumberAdapter;

    private boolean pendingInvitationCalled = false;
    private boolean pendingGroupInvitationCalled = false;
    /**
     * Set by loadYouInvitedPhoneNumber so its snapshot listener is registered at most once for
     * this activity instance.
     */
    private boolean pendingYouMightKnowCalled = false;



    private RelativeLayout parentLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.NotificationsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        parentLayout = findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);

        am = getApplicationContext().getApplicationContext().getAssets();
        rounded_r = "fonts/ArialRoundedMTStd.otf";
        roundedRegular = Typeface.createFromAsset(am, rounded_r);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        TextView title = (TextView) findViewById(R.id.myActionBarTitle);
        title.setText("Notifications");

        RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView done = (TextView) findViewById(R.id.action_done);
        done.setVisibility(View.GONE);
        no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
        mNotificationRecyclerView = findViewById(R.id.notificationRecyclerView);
        // Tells the RecyclerView that changes to the adapter's contents do not change the view's
        // own size, so appending a page needs no full relayout.
        mNotificationRecyclerView.setHasFixedSize(true);

        // The adapter gets the same list object that loadNotificationData appends to, and each
        // page is also passed again through setConnections.
        mInvitationAdapter = new NotiificationAdapter(this, notifications, parentLayout);
        mNotificationRecyclerView.setAdapter(mInvitationAdapter);

        mNotificationRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Top is tested before bottom, so a list too short to scroll either way takes the top
        // branch, and scrolling never requests a second page for it.
        mNotificationRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(-1)) {
                    onScrolledToTop();
                } else if (!recyclerView.canScrollVertically(1)) {
                    onScrolledToBottom();
                } else if (dy < 0) {
                    onScrolledUp();
                } else if (dy > 0) {
                    onScrolledDown();
                }
            }

            public void onScrolledUp() {
                System.out.println("== SCROLL UP");
            }

            public void onScrolledDown() {
                System.out.println("== SCROLL DOWN");
            }

            public void onScrolledToTop() {
                System.out.println("== SCROLL TOP");
            }

            public void onScrolledToBottom() {
                System.out.println("== SCROLL BOTTOM");
                try {
                    // Reaching the bottom asks for the next page; the loading flag in
                    // loadNotificationData drops this call if a page is still in flight. Any
                    // exception thrown while starting the load is caught and dropped.
                    loadNotificationData();
                } catch (Exception e) {
                }
            }
        });

        // The dialog is hidden only in the success branch of loadNotificationData's callback.
        showProgressDialogCancelable();

        // lastVisible is still null here, so this fetches the first page, the newest 20
        // notifications.
        loadNotificationData();

        // People you may know and numbers you invited, below the notifications.
        youMightKnowLayout = (LinearLayout) findViewById(R.id.you_might_know_layout);
        youMightKnowRecycleView = (RecyclerView) findViewById(R.id.you_might_know_recycler_view);
        youMightKnowRecycleView.setLayoutManager(new LinearLayoutManager(this));
        youMightKnowAdapter = new YouMightKnowAdapter(this, new ArrayList<UserMiniDO>());
        youMightKnowRecycleView.setAdapter(youMightKnowAdapter);
        phoneNumberInvitationLayout = (LinearLayout) findViewById(R.id.phone_number_invitation_layout);
        phoneNumberInvitationRecycleView = (RecyclerView) findViewById(R.id.phone_number_invitation_recycle_view);
        phoneNumberInvitationRecycleView.setLayoutManager(new LinearLayoutManager(this));
        youInvitedPhoneNumberAdapter = new YouInvitedPhoneNumberAdapter(this, new ArrayList<PhoneInvitationDO>());
        youInvitedPhoneNumberAdapter.setThisContext(this);
        phoneNumberInvitationRecycleView.setAdapter(youInvitedPhoneNumberAdapter);
        // The first snapshot event also starts the you-might-know load, so both sections fill in
        // only after their queries return.
        loadYouInvitedPhoneNumber();

        // Resets the user's new-notification counter in the Realtime Database when the screen
        // opens; it is written as the string "0", not a number.
        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("totalNewNotifications").setValue("0");
    }

    Query query;
    private boolean notificationLoading = false;

    /**
     * Loads up to 20 notifications for the signed-in user, newest first by createDatetime. When
     * lastVisible is set, the query resumes after that document. A successful call adds this page
     * to the shown list.
     */
    private void loadNotificationData() {
        // Only one page request runs at a time; the flag is cleared when the query completes,
        // whether it succeeded or failed.
        if (notificationLoading)
            return;
        notificationLoading = true;
        // The query is rebuilt on each call, so lastVisible is the only state carried from one
        // page to the next.
        query = Helper.getFirestoreInstance().collection("notifications")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("messages")
                .orderBy("createDatetime", Query.Direction.DESCENDING);
        if (lastVisible != null)
            query = query.startAfter(lastVisible);

        // Example: the first call returns documents 1 to 20 and lastVisible becomes the 20th; the
        // next call starts after it and gets 21 to 40. An empty page adds nothing and leaves
        // lastVisible unchanged, so a later scroll repeats the same query.
        query.limit(20)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The flag is cleared before the success check so a failed query does not
                        // block later loads; on failure the list, the views and the dialog stay as
                        // they were.
                        notificationLoading = false;
                        if (task.isSuccessful()) {
                            // Each page is added to the list, and its last document is where the
                            // next page starts.
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {

                                NotificationDO notificationDO = document.toObject(NotificationDO.class);

                                notifications.add(notificationDO);
                                lastVisible = document;
                            }
                            // The adapter is refreshed once per page, after the loop, rather than
                            // once per document.
                            mInvitationAdapter.setConnections(notifications);
                            mInvitationAdapter.notifyDataSetChanged();
                            hideProgressDialogCancelable();
                            // An empty list swaps the list for the no-data view. A non-empty
                            // one swaps them back.
                            if (notifications.size() == 0) {
                                mNotificationRecyclerView.setVisibility(View.GONE);
                                no_data_layout.setVisibility(View.VISIBLE);
                            } else {
                                mNotificationRecyclerView.setVisibility(View.VISIBLE);
                                no_data_layout.setVisibility(View.GONE);
                            }
                        }

                    }
                });
    }


    /**
     * Builds the pager first, because setupWithViewPager creates one tab per adapter page and
     * takes its text from getPageTitle; setupTabIcons then swaps each tab for a custom view, and
     * getTabAt would return null for a tab that does not exist. Any exception from that step is
     * printed and the tabs keep their plain titles.
     */
    private void initUi() {
        viewPager = (ViewPager) findViewById(R.id.notification_viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.notification_tabs);
        tabLayout.setupWithViewPager(viewPager);

        try {
            setupTabIcons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        NotificationsActivity.ViewPagerAdapter adapter = new NotificationsActivity.ViewPagerAdapter(getSupportFragmentManager());

        GeneralNotifications tab1 = GeneralNotifications.newInstance(null, null);
        InvitesFragment tab2 = new InvitesFragment();
        // Adding order fixes the pager positions, with Notifications at 0 and Invites at 1, which
        // matches the indexes of tabTitle and unreadCount.
        adapter.addFragment(tab1, "Notifications");
        adapter.addFragment(tab2, "Invites");
        viewPager.setAdapter(adapter);
    }

    private void setupTabIcons() {

        for (int i = 0; i < tabTitle.length; i++) {
            tabLayout.getTabAt(i).setCustomView(prepareTabView(i));
        }
    }

    /**
     * Inflates one custom tab with its title and an optional count. Example: if unreadCount[1]
     * were 3, tab 1 would show "Invites" with a visible "3"; with 0 the count view is GONE.
     */
    private View prepareTabView(int pos) {
        View view = getLayoutInflater().inflate(R.layout.custom_tab, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);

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
     * Reads the user's connections once, not as a live listener, and passes the kept ones to
     * populateYouMightKnow, which replaces youMightKnowList again.
     */
    private void loadYouMightKnowList() {
        youMightKnowList = new ArrayList<>();
        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<ConnectionDO> connections = new ArrayList<>();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                        // Connections with a null type are skipped, as are those whose type
                        // contains the substring "kid" anywhere; the match is case-sensitive, so
                        // "kidParent" is dropped and "parent" is kept.
                        if (connectionDO.getType() != null && connectionDO.getType().indexOf("kid") == -1)
                            connections.add(connectionDO);
                    }
                }
                populateYouMightKnow(connections);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read, suggestions still load, just without any connection
                // filtering.
                populateYouMightKnow(new ArrayList<ConnectionDO>());
            }
        });
    }

    private void loadYouInvitedPhoneNumber() {
        if (!pendingYouMightKnowCalled) {
            pendingYouMightKnowCalled = true;
            // The listener fires once with the current numbers and again on every change, until
            // onDestroy removes it.
            youInvitedPhoneNumberListner = Helper.getFirestoreInstance().collection("youInvitedPhoneNumber").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("phoneNumbers").addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@javax.annotation.Nullable QuerySnapshot queryDocumentSnapshots, @javax.annotation.Nullable FirebaseFirestoreException e) {
                    // On an error event nothing is updated and loadYouMightKnowList is not called.
                    if (e == null) {
                        youInvitedPhoneNumbersList = new ArrayList<>();
                        for (DocumentSnapshot document : queryDocumentSnapshots) {
                            PhoneInvitationDO phoneInvitationDO = document.toObject(PhoneInvitationDO.class);
                            youInvitedPhoneNumbersList.add(phoneInvitationDO);
                        }
                        System.out.println("===>> total phont numbers " + youInvitedPhoneNumbersList.size());
                        youInvitedPhoneNumberAdapter.setPhoneInvitations(youInvitedPhoneNumbersList);
                        youInvitedPhoneNumberAdapter.notifyDataSetChanged();
                        // The section is only ever made visible here; if every number is later
                        // removed, it stays shown with an empty list.
                        if (youInvitedPhoneNumbersList.size() > 0) {
                            phoneNumberInvitationLayout.setVisibility(View.VISIBLE);
                        }

                        // Called here so youInvitedPhoneNumbersList is filled before
                        // populateYouMightKnow matches against it; each snapshot event repeats
                        // both the connections read and the suggestions fetch.
                        loadYouMightKnowList();
                    }

                }
            });
        }
    }

    /**
     * Fetches the suggested users and keeps those who pass four checks: not already a connection,
     * not at an invited phone number, not the current user, and not the sender of an incoming
     * invitation. Example: a suggestion whose userId matches a connection's uid in any letter case
     * is dropped before the later checks can add it.
     */
    private void populateYouMightKnow(ArrayList<ConnectionDO> myConnections) {
        youMightKnowList = new ArrayList<>();
        System.out.println("===>> INVI populateYouMightKnow");
        Helper.getFirestoreInstance().collection("youMightKnow").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("users").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {

                    for (DocumentSnapshot document : task.getResult()) {

                        UserMiniDO userMiniDO = document.toObject(UserMiniDO.class);

                        //check if this user is already our connection
                        boolean isExist = false;


                        for (int i = 0; i < myConnections.size(); i++) {
                            // The comparison ignores case, so ids that differ only in letter case
                            // count as the same user.
                            if (userMiniDO.getUserId().equalsIgnoreCase(myConnections.get(i).getUid())) {
                                isExist = true;
                                break;
                            }
                        }

                        // A suggested user with no phone number is never excluded by this check.
                        if (youInvitedPhoneNumbersList != null && youInvitedPhoneNumbersList.size() > 0) {
                            for (int i = 0; i < youInvitedPhoneNumbersList.size(); i++) {
                                if (userMiniDO.getPhoneNumber() != null && userMiniDO.getPhoneNumber().equalsIgnoreCase(youInvitedPhoneNumbersList.get(i).getPhoneNumber())) {
                                    isExist = true;
                                    break;
                                }
                            }
                        }

                        // The current user is excluded even when the suggestions collection lists
                        // them.
                        if (!isExist && !userMiniDO.getUserId().equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            if (incomingInvitations != null) {
                                boolean isIncommingInvitationFromUser = false;
                                for (int i = 0; i < incomingInvitations.size(); i++) {
                                    System.out.println("===>> INVI from USER " + incomingInvitations.get(i).getFromUser().getUserId());
                                    System.out.println("===>> INVI userMiniDO " + userMiniDO.getUserId());
                                    if (incomingInvitations.get(i).getFromUser().getUserId().equalsIgnoreCase(userMiniDO.getUserId())) {
                                        isIncommingInvitationFromUser = true;
                                        break;
                                    }
                                }

                                //users who already sent us an invitation are left out of the list
                                if (!isIncommingInvitationFromUser) {
                                    youMightKnowList.add(userMiniDO);
                                }
                            } else {
                                youMightKnowList.add(userMiniDO);
                            }
                        }
                    }
                    // The section is only made visible here, never hidden. An empty result leaves
                    // its visibility as it was.
                    youMightKnowAdapter.setYouMightKnowList(youMightKnowList);
                    youMightKnowAdapter.notifyDataSetChanged();
                    if (youMightKnowList.size() > 0) {
                        youMightKnowLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * Pushes the current incomingInvitations list into the user-invitation adapter and redraws it.
     */
    private void updateListView() {
        mUserInvitationAdapter.setConnections(incomingInvitations);
                mUserInvitationAdapter.notifyDataSetChanged();
    }


    /**
     * Shows the group section once there is at least one invitation but never hides it, then
     * refreshes the adapter with the current list.
     */
    public void updateGroupInvitationList() {
        if (groupInvitations.size() > 0) {
            groupInvitationLayout.setVisibility(View.VISIBLE);
        }
        mGrouprInvitationAdapter.setConnections(groupInvitations);
                mGrouprInvitationAdapter.notifyDataSetChanged();
    }

    public void updateYouMightKnowList() {

    }


    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.NotificationsActivity");
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removing the registration stops Firestore from calling back into this destroyed
        // activity; the null check covers the case where the listener was never registered.
        if (youInvitedPhoneNumberListner != null) {
            youInvitedPhoneNumberListner.remove();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.NotificationsActivity");
        super.onStart();
    }

    /**
     * Static, so the font is shared by every instance of the activity and is loaded again from
     * assets in each onCreate.
     */
    static Typeface roundedRegular;
    AssetManager am;
    String rounded_r;
    RelativeLayout no_data_layout;
    /**
     * Last document of the most recent non-empty page, used as the startAfter cursor; it is null
     * until the first page arrives.
     */
    private DocumentSnapshot lastVisible;

    /**
     * Holds fragments and their titles in two lists with matching indexes; the pager asks it for
     * the page count, the page fragments and the titles by position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The position must be below getCount, which is the number of addFragment calls made
            // so far.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds the fragment and its title together so the two lists stay the same length; it must
         * be called before the adapter is attached for the pages to appear.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // TabLayout.setupWithViewPager uses this text for each tab until setupTabIcons
            // replaces the tab with a custom view.
            return mFragmentTitleList.get(position);
        }
    }
}
