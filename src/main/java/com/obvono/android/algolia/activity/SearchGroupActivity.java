/*
 * Searches an index in a hosted search service as the user types and shows paged, highlighted
 * group results with endless scrolling. Each keystroke starts a fresh search, numbered by a
 * sequence counter so that late replies from older queries are dropped. Scrolling near the bottom
 * requests the next page, and page counters allow only one page request at a time. Tapping a row
 * opens the group's detail screen with its id and closes this screen. The index name comes from
 * the "type" extra, and credentials come from remote config.
 */
package com.obvono.android.algolia.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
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
import com.obvono.android.algolia.dataobject.Group;
import com.obvono.android.algolia.model.HighlightRenderer;
import com.obvono.android.algolia.model.HighlightedResult;
import com.obvono.android.algolia.parser.GroupSearchResultJsonParser;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class SearchGroupActivity extends LilHiveParentActivity implements SearchView.OnQueryTextListener, AbsListView.OnScrollListener {

    /**
     * Page size for every request; loadMore copies the query, so it inherits this value.
     */
    private static final int HITS_PER_PAGE = 20;
    /**
     * How many rows from the end trigger a page load. With 20 rows, first visible 8 and 7 visible:
     * 8 + 7 + 5 = 20 >= 20, so the next page is requested.
     */
    private static final int LOAD_MORE_THRESHOLD = 5;

    private GroupAdapter groupListAdapter;
    private ListView groupListView;

    private SearchView searchView;

    private DisplayImageOptions displayImageOptions;

    private HighlightRenderer highlightRenderer;

    private Client client;
    private Index index;
    private Query query;

    /**
     * Page counters: a page is in flight while lastRequestedPage > lastDisplayedPage, and onScroll
     * asks for more only when requested <= displayed. After search() they are 0 and -1, which
     * blocks paging until page 0 is shown.
     */
    private int lastRequestedPage;
    private int lastDisplayedPage;

    /**
     * lastSearchedSeqNo counts searches sent. lastDisplayedSeqNo is the number of the search whose
     * results fill the list. Both only increase.
     */
    private int lastSearchedSeqNo;
    private int lastDisplayedSeqNo;

    /**
     * Set when a response has no hits; stops onScroll from requesting more until the next search
     * resets it.
     */
    private boolean endReached;

    private GroupSearchResultJsonParser resultsParser = new GroupSearchResultJsonParser();

    private ImageLoader imageLoader;

    private RelativeLayout parentLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.algolia.activity.SearchGroupActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.algolia_activity_search_hive);
        // The "type" extra chooses the index; without it the "groups" index is searched.
        String indexName = getIntent().getStringExtra("type");
        if( indexName == null) {
            indexName = "groups";
        }

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);
        groupListView = (ListView) this.findViewById(R.id.algolia_hive_listview);
        groupListAdapter = new GroupAdapter(this, R.layout.algolia_hive_listview_cell);
        groupListView.setAdapter(groupListAdapter);
        groupListView.setOnScrollListener(this);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unchecked cast: the adapter only ever holds HighlightedResult<Group> items.
                HighlightedResult<Group> highlightedResult = (HighlightedResult<Group>) groupListAdapter.getItem(position);
                String groupName = highlightRenderer.renderHighlights(highlightedResult.getHighlight("name").getHighlightedValue()).toString();
                String groupDescription = highlightedResult.getResult().getDescription();
                String groupId = highlightedResult.getResult().getGroupId();
                Intent intent = new Intent(getApplicationContext(), GroupDetailActivity.class);
                // Only the group id is passed on; the detail screen receives nothing else from the
                // search result.
                intent.putExtra("GROUP_ID", groupId);
                startActivity(intent);
                // Finishing means back from the detail screen does not return to this search.
                finish();
            }
        });

        // Application id and search key are read from the remote config keys
        // "algolia_application_id" and "algolia_search_api_key" each time this activity is
        // created.
        client = new Client(getmFirebaseRemoteConfig().getString("algolia_application_id"), getmFirebaseRemoteConfig().getString("algolia_search_api_key"));
        index = client.initIndex(indexName);
        query = new Query();
        // Hits come back with only these three attributes, and only the name is highlighted;
        // getView renders that highlight.
        query.setAttributesToRetrieve("logo", "name", "location");
        query.setAttributesToHighlight("name");
        query.setHitsPerPage(HITS_PER_PAGE);

        // Images are cached on disk. The target view is reset before loading, so a reused row does
        // not show the previous group's picture, and new images fade in over 300 ms.
        displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Create global configuration and initialize ImageLoader with this configuration
        new Thread(new Runnable() {
            @Override
            public void run() {
                imageLoader = ImageLoader.getInstance();
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(SearchGroupActivity.this)
                        .memoryCacheSize(2 * 1024 * 1024)
                        .memoryCacheSizePercentage(13)
                        .build();
                imageLoader.init(config);
            }
        }).start();

        highlightRenderer = new HighlightRenderer(this);
    }

    // Search

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // searchView is only assigned here, and search() reads it. Searches start through the
        // listener set below, so they cannot run before this method.
        getMenuInflater().inflate(R.menu.algolia_menu_hive_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the search field expanded in the toolbar instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    private void search() {
        // Pre-increment gives each search a new number. If "a" gets 1 and "ab" gets 2 and reply 2
        // arrives first, lastDisplayedSeqNo becomes 2, and reply 1 then fails 1 > 2 and is
        // dropped.
        final int currentSearchSeqNo = ++lastSearchedSeqNo;
        query.setQuery(searchView.getQuery().toString());
        // don't forgot to reset the page to load
        lastRequestedPage = 0;
        // -1 keeps onScroll from calling loadMore (requires 0 <= lastDisplayedPage) until this
        // search's first page is displayed.
        lastDisplayedPage = -1;
        endReached = false;
        // Async search
        System.out.println("=======>");
        index.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                // On an error or a null reply nothing changes, and the rows from the previous
                // search stay on screen.
                if (content != null && error == null) {
                    // Searches may come back in a random order if the user is updating the search query quickly
                    // We make sure to only display the most recent one
                    // and to not display two searches
                    if (currentSearchSeqNo > lastDisplayedSeqNo) {
                        List<HighlightedResult<Group>> groups = resultsParser.parseResults(content);
                        System.out.println("=======> Got result : " + groups.size());
                        // Recording this number lets loadMore responses be matched to this
                        // search, and keeps older searches from being shown after it.
                        lastDisplayedSeqNo = currentSearchSeqNo;
                        // The previous rows are cleared; with no hits paging stops.
                        groupListAdapter.clear();
                        if (groups.isEmpty()) {
                            endReached = true;
                        } else {
                            groupListAdapter.addAll(groups);
                            // Page 0 shown: requested 0 <= displayed 0, so onScroll may now
                            // request page 1.
                            lastDisplayedPage = 0;
                            Log.d("SEARCH", groups.toString());
                        }
                        groupListAdapter.notifyDataSetChanged();
                        // The list returns to the top for each new set of results.
                        groupListView.smoothScrollToPosition(0);
                    }
                }
            }
        });
    }

    private void loadMore() {
        // A copy, so setting the page here does not change the shared query that search() reuses
        // with page settings untouched.
        Query query = new Query(this.query);
        // From displayed 0 this requests page 1. Requested 1 > displayed 0 then blocks further
        // loadMore calls until the reply arrives or fails.
        query.setPage(++lastRequestedPage);
        // Records which search this page belongs to; a search started after this call makes the
        // reply no longer match.
        final int currentSearchSeqNo = lastSearchedSeqNo;
        index.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                if (content != null && error == null) {
                    // Searches could return after a search without any result without having been cancelled
                    // We only want to take into account the last one
                    // Not the ones after a reset
                    if (lastDisplayedSeqNo == currentSearchSeqNo) {
                        List<HighlightedResult<Group>> groups = resultsParser.parseResults(content);
                        if (groups.isEmpty()) {
                            // An empty page ends paging; lastDisplayedPage is left unchanged, so
                            // requested stays ahead of displayed as well.
                            endReached = true;
                        } else {
                            groupListAdapter.addAll(groups);
                            groupListAdapter.notifyDataSetChanged();
                            // Requested and displayed become equal again, which lets onScroll ask
                            // for the following page.
                            lastDisplayedPage = lastRequestedPage;
                        }
                    }

                } else if (currentSearchSeqNo == lastSearchedSeqNo) {
                    // The failed page can be requested again on the next scroll.
                    lastRequestedPage = lastDisplayedPage;
                }
            }
        });
    }

    // Search
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Results already follow each keystroke, so submit only drops focus. Returning true tells
        // SearchView the submit was handled.
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change, including clearing the text, starts a new numbered search.
        search();
        return true;
    }

    // List scrolling
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No rows, for example after a search with no hits, means nothing to page from.
        if (totalItemCount == 0) {
            // the list is empty
            return;
        }
        // Checks both that paging has not ended and that no page request is still pending.
        if (!endReached && lastRequestedPage <= lastDisplayedPage) {
            if (firstVisibleItem + visibleItemCount + LOAD_MORE_THRESHOLD >= totalItemCount) {
                loadMore();
            }
        }
    }

    // Group Adapters
    private class GroupAdapter extends ArrayAdapter<HighlightedResult<Group>> {

        public GroupAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list offers one, inflating only when convertView is
            // null.
            ViewGroup row = (ViewGroup) convertView;
            if (row == null) {
                row = (ViewGroup) getLayoutInflater().inflate(R.layout.algolia_hive_listview_cell, null);
            }
            ImageView profilePicImageView = (ImageView) row.findViewById(R.id.logo);
            TextView nameTextView = (TextView) row.findViewById(R.id.nametx);
            TextView locationTextView = (TextView) row.findViewById(R.id.location);
            final HighlightedResult<Group> highlightedResult = groupListAdapter.getItem(position);
            // The profile picture URL is loaded asynchronously into the row's image view with the
            // shared display options.
            imageLoader.displayImage(highlightedResult.getResult().getProfilePic(), profilePicImageView, displayImageOptions);
            // Shows the name with the matched query text highlighted, using the renderer built in
            // onCreate.
            nameTextView.setText(highlightRenderer.renderHighlights(highlightedResult.getHighlight("name").getHighlightedValue()));
            locationTextView.setText(highlightedResult.getResult().getDescription());
            return row;
        }


        @Override
        public void addAll(Collection<? extends HighlightedResult<Group>> collection) {
            // ArrayAdapter.addAll exists only from API 11. Older versions add the items one at a
            // time.
            if (Build.VERSION.SDK_INT >= 11) {
                super.addAll(collection);
            } else {
                for (HighlightedResult<Group> object : collection) {
                    add(object);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED with an empty intent and finishes without calling
        // super.onBackPressed.
        Intent data = new Intent();
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onResume() {
        // Trace timestamp taken before super.onResume, as in onCreate.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.algolia.activity.SearchGroupActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.algolia.activity.SearchGroupActivity");
        super.onStart();
    }
}
