/*
 * Shows a signed-in user's feed: a horizontal strip of kid connections read live from the Realtime
 * Database, and a paged list of posts read from a Firestore feed collection. onCreate loads the
 * fonts, builds a listener that signs the user in again with a custom token, and zeroes the feed
 * update counter. onCreateView inflates the layout and attaches a live listener on the user's
 * connections that rebuilds the strip through updateTopList. Once a user record is available,
 * either cached or freshly read, initFeedList wires the list and loadFeed fetches the first page.
 * loadFeedData then pages forty posts at a time, using lastVisible as its cursor. The nested
 * adapters bind fixed arrays of simple value objects to rows that show images loaded by Glide.
 */
package com.obvono.android.user.fragment.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.PostDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.feed.KidAddedDO;
import com.obvono.android.dataobject.feed.NewGroupCreatedDO;
import com.obvono.android.dataobject.feed.NewHiveGroupCreatedDO;
import com.obvono.android.dataobject.feed.NextStepDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.adapter.KidsFeedAdapter;
import com.obvono.android.user.adapter.KidsFeedTopViewAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.guide_view.shape.Focus;
import com.obvono.android.utility.guide_view.shape.ShapeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Depends on the host activity being a UserHomeNavigationActivity for its guided intros, and on a
 * signed-in Firebase user in every lifecycle step after onCreate.
 */
public class KidsFeedFragment extends Fragment {
    /**
     * newInstance stores param1 under this key and onCreate reads it back into mParam1. A value of
     * "1", in any case, switches the empty-state label to mention Hive as well.
     */
    private static final String ARG_PARAM1 = "FOLLOW_HIVE";
    private static final String ARG_PARAM2 = "param2";
    /**
     * This is static, so it outlives the fragment. Once a user has been loaded in this process,
     * later instances for the same signed-in uid skip the user fetch in onCreateView.
     */
    private static UserDO loggedInUserDO;
    /**
     * Uid of the record held in loggedInUserDO. onCreateView compares it with the current user's
     * uid, so that a cached record from a previously signed-in account is never reused.
     */
    private static String loggedInUserUid;
    /**
     * The user's own "kid" connections. updateTopList appends the sorted family and friend
     * connections to it and hands the combined list to topViewAdapter. The connections listener
     * replaces the list object on every snapshot, so entries are not doubled.
     */
    private List<ConnectionDO> myKids = new ArrayList<>();
    /**
     * Connections of type family_kid or friend_kid from the latest snapshot. They are kept apart
     * from myKids until updateTopList merges the two lists.
     */
    private List<ConnectionDO> connections = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView topStoryRecyclerView;
    private LinearLayoutManager topStoryLayoutManager;
    private LinearLayoutManager layoutManager;
    private CoordinatorLayout fragmentContainer;
    private LinearLayout feedLayout;
    private RelativeLayout noDataLayout;
    private TextView textView54;
    private KidsFeedTopViewAdapter topViewAdapter;
    private PopupWindow popWindow;
    private CollectionReference feedRef = null;
    private KidsFeedAdapter feedAdapter;
    /**
     * The feed rows currently shown. The first page replaces the list object and later pages
     * append to it. Because it lives on the fragment rather than on the view, a recreated view
     * with posts already present skips the initial load.
     */
    private ArrayList<PostDO> posts = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rebuilt on every loadFeedData call from feedRef, so it is only meaningful after loadFeed has
     * set feedRef.
     */
    Query query;
    /**
     * Last document of the most recent non-empty page. A null value means the next load starts
     * from the newest post and replaces posts instead of appending to them.
     */
    private DocumentSnapshot lastVisible;
    /**
     * These are static because the static TwoLinesViewHolder reads robotoRegular directly. They
     * are reassigned each time any instance runs onCreate.
     */
    static Typeface robotoMedium;
    static Typeface robotoRegular;
    AssetManager am;
    String roboto_m;
    String roboto_r;
    ImageButton addKidButton;

    /**
     * Live listener on connections/{uid} that rebuilds the top strip. It is attached in
     * onCreateView, detached in onPause and onDestroy, and reattached in onResume.
     */
    private ValueEventListener topViewValueEventListner;
    /**
     * Stays null until onCreateView runs. The lifecycle methods test for this before they touch
     * the listener.
     */
    private DatabaseReference connectionRef;
    /**
     * Built in onCreate and attached by updateTopList whenever the stored connection count is
     * missing or differs from the current one.
     */
    private ValueEventListener generateCustomTokenValueEventListner;
    /**
     * Checked before either guided intro is shown.
     */
    private boolean guidedViewIsVisible=false;

    private String mParam1;
    private String mParam2;

    public KidsFeedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment KidsFeedFragment.
     */
    public static KidsFeedFragment newInstance(String param1, String param2) {
        // The argument bundle is kept by the framework when the fragment is recreated, so both
        // parameters survive recreation, unlike values passed through a constructor.
        KidsFeedFragment fragment = new KidsFeedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the empty constructor is used directly, mParam1 stays null
        // and the label reads "Follow\nKids".
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        System.out.println("-- FEED ON_CREATE");
        // The assets come from the application context. getContext() is non-null here because
        // onCreate runs after the fragment is attached.
        am = getContext().getApplicationContext().getAssets();

        roboto_m = "fonts/Roboto-Medium.ttf";
        robotoMedium = Typeface.createFromAsset(am, roboto_m);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);

        // The listener acts only when the refreshCustomToken node is absent. While the flag that
        // updateTopList sets is still present, each callback does nothing.
        generateCustomTokenValueEventListner = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Once the refresh flag has been cleared, sign in again with the freshly issued custom token
                if (!dataSnapshot.exists()) {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        // The listener detaches itself before anything else. Later changes to the
                        // flag therefore do not start another sign-in until updateTopList attaches
                        // it again.
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").removeEventListener(generateCustomTokenValueEventListner);
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").removeValue();
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("customToken").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A missing customToken value skips the sign-in. A failed sign-in
                                // is not reported either, because the completion handler does
                                // nothing with the result.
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
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };


        // Opening the feed zeroes the user's feed update counter. The counter is written as the
        // string "0", the same string form that the comparators in updateTopList parse with
        // Integer.parseInt.
        if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getUid() != null) {
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("totalFeedUpdates").setValue("0");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        System.out.println("--- FEED Here #1 " + posts.size());
        // Layout fields are assigned here in order; the list and refresh views are only bound
        // later by initFeedList.
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
        textView54 = (TextView) rootView.findViewById(R.id.textView54);
        // Example: mParam1 "1" gives the two-line label "Follow\nKids / Hive". A null or any other
        // value gives "Follow\nKids".
        if (mParam1 != null && "1".equalsIgnoreCase(mParam1)) {
            textView54.setText("Follow\nKids / Hive");
        } else {
            textView54.setText("Follow\nKids");
        }

        // With phone-based auth the app bar is hidden entirely.
        if (Helper.isPhoneBasedAuth()) {
            AppBarLayout appbarLayout = (AppBarLayout) rootView.findViewById(R.id.appBar);
            appbarLayout.setVisibility(View.GONE);
        }

        addKidButton = (ImageButton) rootView.findViewById(R.id.imageButton);
        // The top strip scrolls horizontally, in normal order rather than reversed.
        topStoryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        topStoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.topStoryRecyclerView);
        topStoryRecyclerView.setHasFixedSize(true);
        topStoryRecyclerView.setLayoutManager(topStoryLayoutManager);

        // The adapter starts with the empty myKids list. updateTopList later supplies the rebuilt
        // list through setConnections, because the listener replaces the myKids object.
        topViewAdapter = new KidsFeedTopViewAdapter(getContext(), myKids);
        topStoryRecyclerView.setAdapter(topViewAdapter);

        // Each snapshot rebuilds the strip from scratch. A snapshot with no data leaves the
        // previous lists and the strip as they were.
        topViewValueEventListner = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    // Fresh lists are created so that connections deleted on the server drop out
                    // of the strip.
                    myKids = new ArrayList<>();
                    connections = new ArrayList<>();

                    for (DataSnapshot doc : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = doc.getValue(ConnectionDO.class);
                        // Type matching ignores case. Example: "Friend_Kid" goes to connections,
                        // "kid" goes to myKids, and any other type, such as "spouse", is left out
                        // of the strip.
                        if ("family_kid".equalsIgnoreCase(connectionDO.getType()) || "friend_kid".equalsIgnoreCase(connectionDO.getType())) {
                            if (!"_kid".equalsIgnoreCase(connectionDO.getType())) {
                                connections.add(connectionDO);
                            }
                        }
                        if ("kid".equalsIgnoreCase(connectionDO.getType())) {
                            myKids.add(connectionDO);
                        }
                    }

                    updateTopList();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Assumes a signed-in user. A null current user would throw here, before anything is
        // attached.
        connectionRef = Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        connectionRef.addValueEventListener(topViewValueEventListner);


        // The user record is read again when nothing is cached or the cache belongs to a different
        // uid. Otherwise the cached record is used straight away.
        if (loggedInUserDO == null || !FirebaseAuth.getInstance().getCurrentUser().getUid().equals(loggedInUserUid)) {
            System.out.println("--- FEED Here #1 - 2 " + posts.size());
            // Setup of the list and the first load wait for this single read. If the record does
            // not exist, the feed list is never initialised for this view.
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // The record and its uid are cached together in the static fields, so
                        // later instances for the same user take the else branch.
                        loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                        loggedInUserUid = dataSnapshot.getKey();
                        System.out.println("--- FEED Here #1 - 2 - 1 " + loggedInUserDO.getName());
                        // initFeedList must come first because it assigns swipeRefreshLayout,
                        // which the next line uses.
                        initFeedList(rootView);

                        swipeRefreshLayout.setRefreshing(true);
                        loadFeed();

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            System.out.println("--- FEED Here #1 - 3 " + posts.size());
            // Posts kept from an earlier view of this same fragment are shown again without a
            // request. A load starts only when the list is empty.
            initFeedList(rootView);

            if (posts.size() == 0) {
                swipeRefreshLayout.setRefreshing(true);
                loadFeed();
            }
        }

        return rootView;
    }


    /**
     * Merges the family and friend connections into myKids and orders the whole strip by activity.
     * It then pushes the list to the adapter, flags a custom-token refresh when the connection
     * count has changed, and may show a guided intro. It is called only from the connections
     * listener, after both lists have been rebuilt.
     */
    private void updateTopList() {

        ArrayList<ConnectionDO> finalConnections = new ArrayList<>();
        finalConnections.addAll(connections);

        System.out.println("===>> updateListView :: " + finalConnections.size());
        // Sorts a copy of connections in ascending order of updates plus new messages. Example:
        // totals 5 and 2 give 5 - 2 = 3, so the entry with 2 comes first.
        Collections.sort(finalConnections, new Comparator<ConnectionDO>() {
            @Override
            public int compare(ConnectionDO connectionDO1, ConnectionDO connectionDO2) {

                int totalUpdates1 = 0, totalUpdates2 = 0, totalMessages1 = 0, totalMessages2 = 0, total1, total2;

                // A null count is treated as 0. A count that is not a number throws
                // NumberFormatException from inside the sort.
                if (connectionDO1.getTotalUpdates() != null) {
                    totalUpdates1 = Integer.parseInt(connectionDO1.getTotalUpdates());
                }

                if (connectionDO2.getTotalUpdates() != null) {
                    totalUpdates2 = Integer.parseInt(connectionDO2.getTotalUpdates());
                }

                if (connectionDO1.getTotalNewMessages() != null) {
                    totalMessages1 = Integer.parseInt(connectionDO1.getTotalNewMessages());
                }

                if (connectionDO2.getTotalNewMessages() != null) {
                    totalMessages2 = Integer.parseInt(connectionDO2.getTotalNewMessages());
                }

                total1 = totalUpdates1 + totalMessages1;
                total2 = totalUpdates2 + totalMessages2;


                return total1 - total2;
            }
        });

        // myKids now holds the user's own kids followed by the sorted connections.
        myKids.addAll(finalConnections);
        // Sorts the combined list in descending order of activity, so the busiest entry comes
        // first. Example: an own kid with updates "3" and no message count totals 3, and a
        // friend's kid with "1" and "4" totals 5, so the friend's kid leads.
        Collections.sort(myKids, new Comparator<ConnectionDO>() {
            @Override
            public int compare(ConnectionDO connectionDO1, ConnectionDO connectionDO2) {
                int totalUpdates1 = 0, totalUpdates2 = 0, totalMessages1 = 0, totalMessages2 = 0, total1, total2;

                if (connectionDO1.getTotalUpdates() != null) {
                    totalUpdates1 = Integer.parseInt(connectionDO1.getTotalUpdates());
                }

                if (connectionDO2.getTotalUpdates() != null) {
                    totalUpdates2 = Integer.parseInt(connectionDO2.getTotalUpdates());
                }

                if (connectionDO1.getTotalNewMessages() != null) {
                    totalMessages1 = Integer.parseInt(connectionDO1.getTotalNewMessages());
                }

                if (connectionDO2.getTotalNewMessages() != null) {
                    totalMessages2 = Integer.parseInt(connectionDO2.getTotalNewMessages());
                }

                total1 = totalUpdates1 + totalMessages1;
                total2 = totalUpdates2 + totalMessages2;

                return total2 - total1;
            }
        });

        // The same list object is handed over first, then the whole strip is redrawn.
        topViewAdapter.setConnections(myKids);
        topViewAdapter.notifyDataSetChanged();

        // Mode 0 is private mode. TOTAL_CONNECTIONS stores the strip size as a string from the
        // last time it changed.
        SharedPreferences pref = getContext().getSharedPreferences("lilhive_pref", 0); // 0 - for private mode
        // The default "-1" marks a first run, when no count has been stored yet.
        String totalConnections = pref.getString("TOTAL_CONNECTIONS", "-1");
        // On a first run, or when the size differs from the stored one, the code sets the
        // refreshCustomToken flag and attaches the token listener. It then stores the new size
        // with commit, which writes synchronously. Example: stored "3" and 4 entries now, so the
        // flag is set and "4" is stored. An unchanged size does nothing.
        if ("-1".equalsIgnoreCase(totalConnections)) {
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").setValue("2");
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").addValueEventListener(generateCustomTokenValueEventListner);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("TOTAL_CONNECTIONS", "" + myKids.size());
            editor.commit();
        } else if (!totalConnections.equalsIgnoreCase("" + myKids.size())) {
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").setValue("2");
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refreshCustomToken").addValueEventListener(generateCustomTokenValueEventListner);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("TOTAL_CONNECTIONS", "" + myKids.size());
            editor.commit();
        }

        // With no entries at all, the add-kid button is highlighted. Any exception is swallowed,
        // including a failed cast when the host is a different activity.
        if (myKids.size() == 0) {
            if (!guidedViewIsVisible) {
                try {
                     ((UserHomeNavigationActivity)getActivity()).showIntro(addKidButton, "addKidButton", "Click on + icon to add your kid", Focus.ALL, ShapeType.RECTANGLE);
                     guidedViewIsVisible = false;
                }catch (Exception e){

                }
            }
        } else {
            // Otherwise the connections are read once more to look for a "spouse" entry. The loop
            // stops at the first match.
            Helper.getInstance().getReference()
                    .child("connections")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                boolean spouseFound = false;
                                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                    ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                                    if (connectionDO.getType() != null && "spouse".equalsIgnoreCase(connectionDO.getType())) {
                                        spouseFound = true;
                                        break;
                                    }
                                }

                                // The spouse hint points at bottom tab 4. It is skipped when a
                                // spouse exists or when phone-based auth is in use.
                                if(!spouseFound) {
                                    if(!Helper.isPhoneBasedAuth()) {
                                        if (!guidedViewIsVisible) {
                                            try {
                                                ((UserHomeNavigationActivity)getActivity()).showIntroOnBottomTab(4, "settings_bottom_tab", "You can also add or connect with your spouse from your profile settings.", Focus.ALL, ShapeType.CIRCLE);
                                                guidedViewIsVisible = false;
                                            }catch (Exception e){

                                            }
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


    /**
     * Binds the container, the refresh control and the feed list, and installs the paging scroll
     * listener and the adapter. It must run before loadFeed, because loadFeedData uses
     * swipeRefreshLayout, feedAdapter and feedLayout.
     */
    private void initFeedList(View view) {
        fragmentContainer = (CoordinatorLayout) view.findViewById(R.id.fragment_container1);
        feedLayout = (LinearLayout) view.findViewById(R.id.feed_layout);


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // Set the color scheme of the SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentLight,
                R.color.colorAccent,
                R.color.colorAccentDark);
        // Clearing the cursor makes the next successful load replace posts with the newest page.
        // The user's new-message and update counters are also set to "0".
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastVisible = null;
                Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("totalNewFeedMessages").setValue("0");
                loadFeed();
                Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("totalFeedUpdates").setValue("0");
            }
        });

        // Setting the recycler view
        recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView11);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.getLayoutManager().onSaveInstanceState();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The top check comes first. When the list is too short to scroll either way, only
                // the top branch runs, so scrolling never loads a further page.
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
            }

            public void onScrolledDown() {
            }

            public void onScrolledToTop() {
                System.out.println("== SCROLL TOP");
            }

            // The isRefreshing check keeps a page request from overlapping one already in flight.
            // loadFeedData then continues after lastVisible. Any exception is swallowed.
            public void onScrolledToBottom() {
                System.out.println("== SCROLL BOTTOM");
                try {
                    if (swipeRefreshLayout.isRefreshing()) {
                        return;
                    }
                    swipeRefreshLayout.setRefreshing(true);
                    loadFeedData();
                } catch (Exception e) {

                }
            }
        });

        // The adapter receives the current posts list and this fragment. Later pages pass new list
        // objects through setFeedData.
        feedAdapter = new KidsFeedAdapter(getContext(), posts, this);
        feedAdapter.setLoggedInUserDO(loggedInUserDO);
        recyclerView.setAdapter(feedAdapter);
    }

    /**
     * Called from outside the fragment. It does nothing until initFeedList has bound
     * fragmentContainer.
     */
    public void willBeHidden() {
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }


    /**
     * Points feedRef at users/{uid}/feed. feedRef starts out null, so this must precede any call
     * to loadFeedData.
     */
    private void loadFeed() {
        System.out.println("--- FEED ===>> loadFeed");
        feedRef = Helper.getFirestoreInstance().collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("feed");

        loadFeedData();
    }

    private void loadFeedData() {

        System.out.println("--- FEED Here #2 " + posts.size());

        // Newest posts come first, ordered by createdDatetime.
        query = feedRef.orderBy("createdDatetime", Query.Direction.DESCENDING);

        // Continue after the last loaded document when paging
        if (lastVisible != null) {
            query = query.startAfter(lastVisible);
        }

        // Pages hold at most 40 posts. Example: the first call returns 40 documents and
        // lastVisible becomes the 40th, so the next call starts at the 41st newest.
        query.limit(40).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshots) {

                System.out.println("===>> loadFeed inside");

                // A first page replaces the list object, while later pages append to it. The
                // adapter keeps the old list until setFeedData below.
                if (lastVisible == null) {
                    posts = new ArrayList<>();
                }


                try {

                    // An empty page keeps lastVisible; an empty first page shows the no-data view.
                    if (documentSnapshots.size() > 0) lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);

                    for (DocumentSnapshot doc : documentSnapshots) {
                        PostDO postDO = doc.toObject(PostDO.class);
                        System.out.println("===>> " + postDO.getPostId());

                        // Known types are unwrapped to their nested objects before they are added.
                        // Example: a "kid_added" post contributes getKidAddedDO() rather than
                        // itself. Unknown or missing types are added as plain PostDO.
                        if ("next_step".equalsIgnoreCase(postDO.getType())) {
                            NextStepDO nextStepDO = postDO.getNextStepDO();
                            posts.add(nextStepDO);
                        } else if ("kid_added".equalsIgnoreCase(postDO.getType())) {
                            KidAddedDO kidAddedDO = postDO.getKidAddedDO();
                            posts.add(kidAddedDO);
                        } else if ("new_group_created".equalsIgnoreCase(postDO.getType())) {
                            NewGroupCreatedDO newGroupCreatedDO = postDO.getNewGroupCreatedDO();
                            posts.add(newGroupCreatedDO);
                        } else if ("new_hive_group_created".equalsIgnoreCase(postDO.getType())) {
                            NewHiveGroupCreatedDO newHiveGroupCreatedDO = postDO.getNewHiveGroupCratedDO();
                            posts.add(newHiveGroupCreatedDO);
                        } else {
                            posts.add(postDO);
                        }
                    }

                    System.out.println("-- FEED ===>> total posts : " + posts.size());
                    feedAdapter.setFeedData(posts);
                    feedAdapter.notifyDataSetChanged();

                    // An empty first page clears the background and shows the no-data view.
                    // Otherwise the feed is shown on its own background.
                    if (posts.size() == 0) {
                        feedLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.color_transparent));
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        feedLayout.setVisibility(View.VISIBLE);
                        feedLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.feed_background));
                        noDataLayout.setVisibility(View.GONE);
                    }

                    // The spinner is stopped on every path: success, an exception while building
                    // rows, or a failed query.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                } catch (Exception e) {
                    // Any exception while converting documents or updating views is swallowed.
                    // Posts added before the exception are kept, but the adapter has not yet been
                    // told about them.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Pausing clears the cursor and detaches the live connections listener. onResume attaches it
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        lastVisible = null;
        if (connectionRef != null && topViewValueEventListner != null) {
            connectionRef.removeEventListener(topViewValueEventListner);
        }
    }

    /**
     * Same cleanup as onPause, for a fragment destroyed without passing through onPause again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        lastVisible = null;
        if (connectionRef != null && topViewValueEventListner != null) {
            connectionRef.removeEventListener(topViewValueEventListner);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // connectionRef is null until onCreateView has run, so a resume before the view exists
        // adds nothing. onCreateView has attached the listener already, so it is removed first and
        // attached once.
        if (connectionRef != null && topViewValueEventListner != null) {
            connectionRef.removeEventListener(topViewValueEventListner);
            connectionRef.addValueEventListener(topViewValueEventListner);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Immutable title and image URL pair that HorizontalAdapter reads by position.
     */
    static class Top {

        final String title;
        final String imageUrl;


        Top(String title, String imageUrl) {

            this.title = title;
            this.imageUrl = imageUrl;
        }

    }

    /**
     * Binds a fixed Top array to strip items. Position 0 reports view type 1 and every other
     * position type 2, but onCreateViewHolder inflates the same layout for both.
     */
    private class HorizontalAdapter extends RecyclerView.Adapter<TopViewHolder> {
        private final Top[] data;

        public HorizontalAdapter(Context context, Top[] data) {
            this.data = data;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 1 : 2;
        }

        @Override
        public TopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.top_story_item, parent, false);
            final TopViewHolder holder = new TopViewHolder(view);

            // The Snackbar is attached to fragmentContainer, which is set only by initFeedList. It
            // shows the holder's position at the moment of the click.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar snackbar = Snackbar.make(fragmentContainer, "Button 1 of item " + holder.getAdapterPosition(),
                            Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    snackbar.show();
                }
            });


            return holder;
        }

        @Override
        public void onBindViewHolder(TopViewHolder holder, int position) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;

            Top item = data[position];

            holder.title.setText(item.title);


            // Glide first shows a half-size thumbnail. DiskCacheStrategy.ALL caches both the
            // original and the transformed image.
            GlideApp.with(getContext())
                    .load(item.imageUrl)
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return data.length;
        }
    }

    /**
     * marginBottom is captured from the inflated item's layout params when the holder is built.
     */
    static class TopViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final PolygonImageView imageView;
        final int marginBottom;


        public TopViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.topItemTitle);
            imageView = (PolygonImageView) itemView.findViewById(R.id.tsImageView);
            marginBottom = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;

        }

    }

    /**
     * Immutable row values read by position in Adapter.onBindViewHolder.
     */
    static class Feed {

        final String userImageUrl;
        final String title;
        final String author;
        final String imageUrl;
        final String postCaption;


        Feed(String userImageUrl, String title, String author, String imageUrl, String postCaption)
        {
            this.userImageUrl = userImageUrl;
            this.title = title;
            this.author = author;
            this.imageUrl = imageUrl;
            this.postCaption = postCaption;
        }
    }


    /******************** ADAPTER FOR FEED AREA ***********************/


    private class Adapter extends RecyclerView.Adapter<TwoLinesViewHolder> {
        /**
         * Fixed array; its length is the item count, and position 0 reports a view type different
         * from every other row.
         */
        private final Feed[] data;


        public Adapter(Context context, Feed[] data) {
            this.data = data;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 1 : 2;
        }

        @Override
        public TwoLinesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_demo, parent, false);
            final TwoLinesViewHolder holder = new TwoLinesViewHolder(view);

            // Both buttons report the holder's current adapter position. The second one also logs
            // the author text.
            holder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar snackbar = Snackbar.make(fragmentContainer, "Button 1 of item " + holder.getAdapterPosition(),
                            Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    snackbar.show();
                }
            });

            holder.button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar snackbar = Snackbar.make(fragmentContainer, "Button 2 of item " + holder.getAdapterPosition(),
                            Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    snackbar.show();

                    Log.d("DATA", holder.author.getText().toString());
                }
            });


            return holder;
        }

        @Override
        public void onBindViewHolder(TwoLinesViewHolder holder, int position) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;

            Feed item = data[position];

            // Clearing the bitmap first keeps a recycled row from showing its previous image while
            // Glide loads the new one.
            holder.userImage.setImageBitmap(null);
            GlideApp.with(getContext())
                    .load(item.userImageUrl)
                    .thumbnail(0.5f)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.userImage);

            holder.title.setText(item.title);
            holder.author.setText(item.author);
            holder.postCaption.setText(item.postCaption);

            // A caption exactly equal to "hello", including case, hides the caption view for that
            // row.
            if(item.postCaption.equals("hello")){
                holder.postCaption.setVisibility(View.GONE);
            }

            holder.imageView.setImageBitmap(null);
            GlideApp.with(getContext())
                    .load(item.imageUrl)
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);

            Log.d("Pos", String.valueOf(position));

        }

        @Override
        public int getItemCount() {
            return data.length;
        }
    }

    /**
     * Applies the static robotoRegular typeface to three text views. That field is set only in
     * onCreate, so an instance must have run onCreate before any holder is built.
     */
    static class TwoLinesViewHolder extends RecyclerView.ViewHolder {

        final PolygonImageView userImage;
        final TextView title;
        final TextView author;
        final TextView postCaption;
        final ImageView imageView;
        final int marginBottom;
        final ImageButton button1;
        final ImageButton button2;


        public TwoLinesViewHolder(View itemView) {
            super(itemView);
            userImage = (PolygonImageView) itemView.findViewById(R.id.feed_kid_profile_pic);

            title = (TextView) itemView.findViewById(R.id.feed_kid_name);
            author = (TextView) itemView.findViewById(R.id.feed_posted_by);
            postCaption = (TextView)itemView.findViewById(R.id.feed_post_message);

            imageView = (ImageView) itemView.findViewById(R.id.feed_photo);
            marginBottom = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;
            button1 = (ImageButton) itemView.findViewById(R.id.feed_btn_like);
            button2 = (ImageButton) itemView.findViewById(R.id.feed_btn_comments);

            title.setTypeface(robotoRegular);
            author.setTypeface(robotoRegular);
            postCaption.setTypeface(robotoRegular);
        }

    }

}
