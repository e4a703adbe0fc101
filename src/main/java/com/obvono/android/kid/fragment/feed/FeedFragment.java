package com.obvono.android.kid.fragment.feed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.obvono.android.user.adapter.KidsFeedAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;

public class FeedFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    String roboto_t, roboto_l, roboto_m, roboto_r;
    static Typeface robotoMedium, robotoRegular;
    AssetManager am;

    private String boyDefaultAvatar;
    private String girlDefaultAvatar;

    private String mParam1;
    private String mParam2;
    private boolean isMyKid;
    private CoordinatorLayout fragmentContainer;
    private UserDO loggedInUserDO;
    private KidsFeedAdapter feedAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout noDataLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ArrayList<PostDO> posts = new ArrayList<>();
    private Query query;
    private CollectionReference feedRef = null;
    private DocumentSnapshot lastVisible;
    private LinearLayout feedLayout;

    public FeedFragment() {
    }

    /**
     * param1 is used as the connection key and as the users/<id> document id. param3 is stored as
     * isMyKid.
     */
    public static FeedFragment newInstance(String param1, String param2, boolean param3) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBoolean(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            isMyKid = getArguments().getBoolean(ARG_PARAM3);
        }
        // The typefaces are held in static fields because the static TwoLinesViewHolder reads
        // them. Each onCreate reloads them from assets and overwrites the shared values.
        am = getContext().getApplicationContext().getAssets();
        roboto_m = "fonts/Roboto-Medium.ttf";
        robotoMedium = Typeface.createFromAsset(am, roboto_m);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);
    }

    public void setBoyDefaultAvatar(String boyDefaultAvatar) {
        this.boyDefaultAvatar = boyDefaultAvatar;
    }

    public void setGirlDefaultAvatar(String girlDefaultAvatar) {
        this.girlDefaultAvatar = girlDefaultAvatar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_kid_updates, container, false);
        System.out.println("--- --- ON CREATE VIEW CALLED");
        feedLayout = (LinearLayout) rootView.findViewById(R.id.feed_layout);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentLight, R.color.colorAccent, R.color.colorAccentDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The cursor is cleared so the reload starts again from the newest post and
                // replaces the list.
                lastVisible = null;
                loadFeed();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.feedRecycleView);
        recyclerView.setHasFixedSize(true);
        // The adapter starts with an empty list. Data arrives only through setFeedData after each
        // query.
        feedAdapter = new KidsFeedAdapter(getContext(), new ArrayList<PostDO>(), this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The top check runs first, so a list too short to scroll counts as at the top and
                // never reaches the bottom branch that loads the next page.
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

            public void onScrolledToBottom() {
                System.out.println("== SCROLL BOTTOM");
                try {
                    // Paging reuses the current feedRef and lastVisible. If loadFeed has not set
                    // feedRef yet, loadFeedData does nothing.
                    swipeRefreshLayout.setRefreshing(true);
                    loadFeedData();
                } catch (Exception e) {
                    // ignored
                }
            }
        });
        recyclerView.setAdapter(feedAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // mark update count to 0 while visiting the post
        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(mParam1).child("totalNewMessages").setValue("0");
        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(mParam1).child("totalUpdates").setValue("0");
        // The user record is fetched only while loggedInUserDO is null. The first load of the feed
        // waits for it, so the adapter gets the user before any posts.
        if (loggedInUserDO == null) {
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                        System.out.println("-- :: -- " + loggedInUserDO.getName());
                        swipeRefreshLayout.setRefreshing(true);
                        lastVisible = null;
                        loadFeed();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        return rootView;
    }

    /**
     * Replaces the adapter with one built over the current posts list and the loaded user. It does
     * nothing before the RecyclerView exists.
     */
    private void initFeedList(View view) {
        if (recyclerView != null) {
            feedAdapter = new KidsFeedAdapter(getContext(), posts, this);
            feedAdapter.setLoggedInUserDO(loggedInUserDO);
            recyclerView.setAdapter(feedAdapter);
        }

    }

    /**
     * Looks up the connection between the signed-in user and mParam1 and picks the feed collection
     * from its type. An unrecognised type leaves feedRef as it was, which may still be null.
     */
    private void loadFeed() {
        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(mParam1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                    // "kid", "family_kid" and "friend_kid" each read a different subcollection
                    // under users/mParam1, so the connection type controls which posts are
                    // visible.
                    if ("kid".equalsIgnoreCase(connectionDO.getType())) {
                        feedRef = Helper.getFirestoreInstance().collection("users").document(mParam1).collection("feed");
                    } else if ("family_kid".equalsIgnoreCase(connectionDO.getType())) {
                        feedRef = Helper.getFirestoreInstance().collection("users").document(mParam1).collection("family_feed");
                    } else if ("friend_kid".equalsIgnoreCase(connectionDO.getType())) {
                        feedRef = Helper.getFirestoreInstance().collection("users").document(mParam1).collection("friend_feed");
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    loadFeedData();
                } else {
                    // A missing connection node and a cancelled read both show the same message
                    // and stop the spinner.
                    Toast.makeText(getContext(), "You are not connected with kid's parents. Feed is not accessible", Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getContext(), "You are not connected with kid's parents. Feed is not accessible", Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadFeedData() {
        if (feedRef != null) {
            // startAfter(lastVisible) only pages correctly because every call builds the query
            // with this same descending createdDatetime order.
            query = feedRef.orderBy("createdDatetime", Query.Direction.DESCENDING);
            if (lastVisible != null) {
                query = query.startAfter(lastVisible);
            }

            // Each fetch returns at most 40 posts, newest first. With 85 posts, scrolling to the
            // bottom loads 40, then 40, then 5.
            query.limit(40).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        QuerySnapshot documentSnapshots = task.getResult();
                        // A null cursor means this is the first page, so the list is replaced
                        // rather than appended to. A refresh therefore drops posts that no longer
                        // exist on the server.
                        if (lastVisible == null) {
                            posts = new ArrayList<>();
                        }
                        try {
                            // An empty page makes get(size - 1) throw, so control jumps to the
                            // catch block below. No posts are added, lastVisible keeps its old
                            // value, and the adapter and the empty-state or list visibility are
                            // refreshed.
                            lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                            for (DocumentSnapshot doc : documentSnapshots) {
                                PostDO postDO = doc.toObject(PostDO.class);
                                boolean found = false;
                                // Posts are de-duplicated by postId, ignoring case, with a linear
                                // scan. Each page of up to 40 documents is checked against every
                                // post already held.
                                for (int j = 0; j < posts.size(); j++) {
                                    if (posts.get(j).getPostId().equalsIgnoreCase(postDO.getPostId())) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    System.out.println("===>> " + postDO.getPostId());
                                    // Known post types add their embedded sub-object in place of
                                    // the wrapper, so the adapter receives NextStepDO, KidAddedDO
                                    // and similar types. Any other type, including a null type,
                                    // adds the PostDO itself.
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
                            }
                            System.out.println("===>> total posts " + posts.size());
                            // The whole list is handed over and fully redrawn on every page, not
                            // as an appended range.
                            feedAdapter.setFeedData(posts);
                            feedAdapter.setLoggedInUserDO(loggedInUserDO);
                            feedAdapter.notifyDataSetChanged();
                            // An empty result hides the feed background and shows the no-data
                            // layout. Any posts switch the two back.
                            if (posts.size() == 0) {
                                feedLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_transparent));
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                feedLayout.setVisibility(View.VISIBLE);
                                feedLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.feed_background));
                                noDataLayout.setVisibility(View.GONE);
                            }

                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            feedAdapter.setFeedData(posts);
                            feedAdapter.notifyDataSetChanged();
                            if (posts.size() == 0) {
                                // getActivity() returns null once the fragment is detached, so the
                                // colour lookup is guarded and the visibility change below still
                                // runs.
                                try {
                                    feedLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_transparent));
                                } catch (Exception be) {
                                    // ignored
                                }
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                feedLayout.setVisibility(View.VISIBLE);
                                try {
                                    feedLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.feed_background));
                                } catch (Exception ce) {
                                    // ignored
                                }
                                noDataLayout.setVisibility(View.GONE);
                            }

                            // The spinner is stopped on this error path as well, so a failed page
                            // does not leave it running.
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                    } else {
                        // When the query fails, a flag is written at users/<uid>/analyzeConnection
                        // under the key "<uid>::<mParam1>". For example, uid "a1" and mParam1 "k9"
                        // give the key "a1::k9" with value "1".
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getContext(), "Preparing Feed! Please try in few minutes.", Toast.LENGTH_LONG).show();
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("analyzeConnection")
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "::" + mParam1).setValue("1");
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume that happens before onCreateView has set the field.
        // loadFeed runs on every resume.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        loadFeed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the cursor here makes the next onResume load from the first page instead of
        // appending after the last page seen.
        lastVisible = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the paging cursor when the fragment is destroyed.
        lastVisible = null;
    }


    /**
     * Holds a title and image URL for one row of HorizontalAdapter.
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
     * Holds the five display strings for one row of Adapter, in constructor order: user image,
     * title, author, image, caption.
     */
    static class Feed {
        final String userImageUrl, title, author, imageUrl, postCaption;

        Feed(String uurl, String t, String a, String imgurl, String pc) {
            this.userImageUrl = uurl;
            this.title = t;
            this.author = a;
            this.imageUrl = imgurl;
            this.postCaption = pc;
        }
    }

    static class TopViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final PolygonImageView imageView;
        final int marginBottom;

        public TopViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.topItemTitle);
            imageView = (PolygonImageView) itemView.findViewById(R.id.tsImageView);
            // This reads the bottom margin from layout params that the inflater builds from the
            // parent. The cast needs a parent whose params carry margins.
            marginBottom = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;

        }

    }

    static class TwoLinesViewHolder extends RecyclerView.ViewHolder {
        final PolygonImageView userImage;
        final TextView title;
        final TextView author, postCaption;
        final ImageView imageView;
        final int marginBottom;
        final ImageButton button1;
        final ImageButton button2;

        public TwoLinesViewHolder(View itemView) {
            super(itemView);
            userImage = (PolygonImageView) itemView.findViewById(R.id.feed_kid_profile_pic);
            title = (TextView) itemView.findViewById(R.id.feed_kid_name);
            author = (TextView) itemView.findViewById(R.id.feed_posted_by);
            postCaption = (TextView) itemView.findViewById(R.id.feed_post_message);
            imageView = (ImageView) itemView.findViewById(R.id.feed_photo);
            marginBottom = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;
            button1 = (ImageButton) itemView.findViewById(R.id.feed_btn_like);
            button2 = (ImageButton) itemView.findViewById(R.id.feed_btn_comments);

            title.setTypeface(robotoRegular);
            author.setTypeface(robotoRegular);
            postCaption.setTypeface(robotoRegular);
        }

    }

    private class Adapter extends RecyclerView.Adapter<TwoLinesViewHolder> {
        private final Feed[] data;

        public Adapter(Context context, Feed[] data) {
            this.data = data;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 reports type 1 and every other position type 2. onCreateViewHolder
            // ignores the type, so all rows use the same layout.
            return position == 0 ? 1 : 2;
        }

        @Override
        public TwoLinesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_demo, parent, false);
            final TwoLinesViewHolder holder = new TwoLinesViewHolder(view);

            holder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read when the click happens, not when the holder is
                    // created, so it reflects the row the holder is bound to at that moment.
                    Snackbar.make(fragmentContainer, "Button 1 of item " + holder.getAdapterPosition(), Snackbar.LENGTH_INDEFINITE).setAction("Action", null).show();
                }
            });

            holder.button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(fragmentContainer, "Button 2 of item " + holder.getAdapterPosition(), Snackbar.LENGTH_INDEFINITE).setAction("Action", null).show();
                    Log.d("DATA", holder.author.getText().toString());
                }
            });

            return holder;

        }

        @Override
        public void onBindViewHolder(TwoLinesViewHolder holder, int position) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;

            Feed item = data[position];
            // The old bitmap is cleared first so a recycled row does not show the previous image
            // while Glide loads the new one.
            holder.userImage.setImageBitmap(null);
            GlideApp.with(getContext()).load(item.userImageUrl).thumbnail(0.5f).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.userImage);
            holder.title.setText(item.title);
            holder.author.setText(item.author);
            holder.postCaption.setText(item.postCaption);
            // A caption equal to "hello" hides the caption view for that row.
            if (item.postCaption.equals("hello")) {
                holder.postCaption.setVisibility(View.GONE);
            }
            holder.imageView.setImageBitmap(null);
            GlideApp.with(getContext()).load(item.imageUrl).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
            Log.d("Pos", String.valueOf(position));
        }

        @Override
        public int getItemCount() {
            return data.length;
        }
    }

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

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(fragmentContainer, "Button 1 of item " + holder.getAdapterPosition(), Snackbar.LENGTH_INDEFINITE).setAction("Action", null).show();
                }
            });
            return holder;

        }

        @Override
        public void onBindViewHolder(TopViewHolder holder, int position) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;
            // Only the title is set and the image is cleared. No image is loaded for this row.
            Top item = data[position];
            holder.title.setText(item.title);
            holder.imageView.setImageBitmap(null);
        }

        @Override
        public int getItemCount() {
            return data.length;
        }
    }

}
