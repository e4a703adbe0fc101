/*
 * Each text change calls search(), which sends page 0 of a fresh query; loadMore() sends later
 * pages from a copy of that query. Both send asynchronous requests whose handlers share counters
 * with onScroll. Sequence numbers decide whether a reply still belongs to the search on screen.
 * Requested and displayed page numbers hold back further page requests while one is pending. The
 * SearchView that search() reads is created only in onCreateOptionsMenu, which also routes its
 * text changes here. Rows show each hit's picture through the ImageLoader and its name with
 * matched parts in bold.
 */
package com.obvono.android.algolia.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obvono.android.R;
import com.obvono.android.algolia.dataobject.User;
import com.obvono.android.algolia.model.HighlightRenderer;
import com.obvono.android.algolia.model.HighlightedResult;
import com.obvono.android.algolia.parser.UserSearchResultsJsonParser;
import com.obvono.android.user.UserProfileActivity;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * Searches the Algolia "users" index as the user types and lists the highlighted names, in the
 * same way as SearchGroupActivity. Further pages load as the list is scrolled near its end. A
 * row opens that user's profile.
 */
public class SearchUserActivity extends LilHiveParentActivity implements SearchView.OnQueryTextListener, AbsListView.OnScrollListener {

    /**
     * Page size for every request, since loadMore copies the base query that carries it.
     */
    private static final int HITS_PER_PAGE = 20;
    /**
     * onScroll asks for the next page once the last visible row is within this many rows of the
     * end. With 20 rows, first visible 10 and 6 visible, 10 + 6 + 5 = 21 >= 20, so the next page
     * is requested.
     */
    private static final int LOAD_MORE_THRESHOLD = 5;

    private UserAdapter userListAdapter;
    private ListView userListView;

    private SearchView searchView;

    private DisplayImageOptions displayImageOptions;

    private HighlightRenderer highlightRenderer;

    private Client client;
    private Index index;
    private Query query;

    /**
     * Paging and ordering work as in SearchGroupActivity: one page request at a time, and only
     * the newest search is shown.
     */
    private int lastRequestedPage;
    /**
     * Stays -1 while no page of the current search is shown, and holds that page's number once one
     * is.
     */
    private int lastDisplayedPage;
    /**
     * Raised by every search(); each reply handler keeps the value current when its request was
     * sent.
     */
    private int lastSearchedSeqNo;
    /**
     * Number of the search whose results the list now holds.
     */
    private int lastDisplayedSeqNo;
    /**
     * Set when a page comes back with no hits, which stops onScroll from asking for more until the
     * next search resets it.
     */
    private boolean endReached;

    private UserSearchResultsJsonParser resultsParser = new UserSearchResultsJsonParser();

    private ImageLoader imageLoader;

    private RelativeLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.algolia.activity.SearchUserActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.algolia_activity_search_user);

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);
        userListView = (ListView) this.findViewById(R.id.algolia_user_listview);
        userListAdapter = new UserAdapter(this, R.layout.algolia_user_listview_cell);
        userListView.setAdapter(userListAdapter);
        userListView.setOnScrollListener(this);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HighlightedResult<User> highlightedResult = userListAdapter.getItem(position);
                Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
                // The hit's object id goes to the profile under the key "USER_ID". finish() closes
                // this screen, so Back from the profile does not return here.
                intent.putExtra("USER_ID", highlightedResult.getResult().getObjectId());
                startActivity(intent);
                finish();
            }
        });

        // The application id and search key are read from Firebase Remote Config.
        client = new Client(getmFirebaseRemoteConfig().getString("algolia_application_id"), getmFirebaseRemoteConfig().getString("algolia_search_api_key"));
        index = client.initIndex("users");
        query = new Query();
        // The adapter reads getHighlight("name"), so that lookup depends on name staying in the
        // highlighted attributes.
        query.setAttributesToRetrieve("name", "profilePic");
        query.setAttributesToHighlight("name");
        query.setHitsPerPage(HITS_PER_PAGE);

        // resetViewBeforeLoading clears a recycled row's image so it does not show the previous
        // user while the new picture loads. Pictures fade in over 300 ms and are cached on disk.
        displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // The ImageLoader singleton is fetched and configured on a separate thread, and the field
        // that getView reads is set from there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                imageLoader = ImageLoader.getInstance();
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(SearchUserActivity.this)
                        .memoryCacheSize(2 * 1024 * 1024)
                        .memoryCacheSizePercentage(13)
                        .build();
                imageLoader.init(config);
            }
        }).start();

        highlightRenderer = new HighlightRenderer(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.algolia_menu_hive_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the field expanded rather than shown as an icon; with this activity as listener,
        // each keystroke runs a new search.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    private void search() {
        // The pre-increment gives this search a number higher than any before it, and the handler
        // keeps it to compare when the reply lands.
        final int currentSearchSeqNo = ++lastSearchedSeqNo;
        query.setQuery(searchView.getQuery().toString());
        lastRequestedPage = 0;
        // Displayed page -1 sits below requested page 0, so onScroll sees 0 <= -1 as false and
        // loads nothing more until page 0 of this search is shown.
        lastDisplayedPage = -1;
        endReached = false;
        index.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                if (content != null && error == null) {
                    // Only replies newer than what is shown are drawn. If searches 3 and 4 are
                    // sent and 4 answers first, lastDisplayedSeqNo becomes 4, and the later reply
                    // to 3 fails 3 > 4 and is dropped. A failed reply leaves the list and counters
                    // unchanged.
                    if (currentSearchSeqNo > lastDisplayedSeqNo) {
                        List<HighlightedResult<User>> users = resultsParser.parseResults(content);
                        // The parser gives null when the response has no hits array.
                        userListAdapter.clear();
                        lastDisplayedSeqNo = currentSearchSeqNo;
                        if (users == null || users.isEmpty()) {
                            endReached = true;
                        } else {
                            userListAdapter.addAll(users);
                            // Setting 0 lets onScroll request page 1 once the user nears the end.
                            lastDisplayedPage = 0;
                        }
                        userListAdapter.notifyDataSetChanged();
                        userListView.smoothScrollToPosition(0);
                    }
                }
            }
        });
    }

    private void loadMore() {
        // The copy carries the page number, so the shared query that search() reuses never gets a
        // page set.
        Query query = new Query(this.query);
        // Raising the requested page above the displayed page blocks onScroll from sending another
        // page request until this one is answered.
        query.setPage(++lastRequestedPage);
        final int currentSearchSeqNo = lastSearchedSeqNo;
        index.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                if (content != null && error == null) {
                    // Pages fetched for a search that is no longer the one displayed are dropped.
                    if (lastDisplayedSeqNo == currentSearchSeqNo) {
                        List<HighlightedResult<User>> users = resultsParser.parseResults(content);
                        if (users == null || users.isEmpty()) {
                            endReached = true;
                        } else {
                            userListAdapter.addAll(users);
                            userListAdapter.notifyDataSetChanged();
                            // Copies lastRequestedPage as it is when the reply lands, making the
                            // two equal again so onScroll may ask for the next page.
                            lastDisplayedPage = lastRequestedPage;
                        }
                    }
                } else if (currentSearchSeqNo == lastSearchedSeqNo) {
                    lastRequestedPage = lastDisplayedPage;
                }
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only drops focus from the field; the results were already requested by
        // onQueryTextChange.
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        search();
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list never triggers paging; its first page comes only from search().
        if (totalItemCount == 0) {
            return;
        }
        // Loads only while hits may remain and no page request is outstanding.
        if (!endReached && lastRequestedPage <= lastDisplayedPage) {
            if (firstVisibleItem + visibleItemCount + LOAD_MORE_THRESHOLD >= totalItemCount) {
                loadMore();
            }
        }
    }

    private class UserAdapter extends ArrayAdapter<HighlightedResult<User>> {

        public UserAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup row = (ViewGroup) convertView;
            if (row == null) {
                row = (ViewGroup) getLayoutInflater().inflate(R.layout.algolia_user_listview_cell, null);
            }
            ImageView profilePicImageView = (ImageView) row.findViewById(R.id.user_profile_pic);
            TextView nameTextView = (TextView) row.findViewById(R.id.user_name);
            HighlightedResult<User> highlightedResult = getItem(position);
            imageLoader.displayImage(highlightedResult.getResult().getProfilepPic(), profilePicImageView, displayImageOptions);
            // renderHighlights turns the em marks into bold text and yields empty text for a null
            // value.
            nameTextView.setText(highlightRenderer.renderHighlights(highlightedResult.getHighlight("name").getHighlightedValue()));
            return row;
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED with an empty intent to a caller that started this screen
        // for a result, then closes it.
        Intent data = new Intent();
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.algolia.activity.SearchUserActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.algolia.activity.SearchUserActivity");
        super.onStart();
    }
}
