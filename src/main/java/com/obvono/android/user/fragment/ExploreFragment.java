/*
 * Builds an explore screen with two lists: a vertical list of hives and a horizontal strip of
 * groups, each filled from fixed parallel string arrays. onCreateView inflates the layout, creates
 * fresh static backing lists, sets up both recycler views and their touch listeners, then calls
 * createMemberData to copy the arrays into the lists and setUpRecyclerViewAdapter to hand those
 * lists to the adapters. That order matters: both helpers depend on the lists and views made
 * earlier in onCreateView. Tapping a hive only logs, while tapping any group opens the slideshow
 * activity with the fixed magazine pages.
 */
package com.obvono.android.user.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvono.android.R;
import com.obvono.android.user.MagazineSlideShowActivity;
import com.obvono.android.user.adapter.ExploreHivesAdapter;
import com.obvono.android.user.adapter.SuggestedGroupsAdapter;
import com.obvono.android.utility.Image;
import com.obvono.android.utility.RecyclerTouchListener;

import java.util.ArrayList;

public class ExploreFragment extends Fragment {

    private OnFragmentInteractionListener listener;
    private RecyclerView hivesRecyclerView, groupsRecyclerView;
    private LinearLayoutManager hivesRecyclerLayoutManager , groupsRecyclerLayoutManager;
    /**
     * These lists are static, so all instances share them. Every onCreateView
     * replaces them and the adapters with new objects.
     */
    private ExploreHivesAdapter hivesAdapter;
    private SuggestedGroupsAdapter groupsAdapter;
    /**
     * Entry i of hiveImageUrls, hiveNames and hiveInfo together make up row i of the hive list.
     */
    private static ArrayList<String> hiveImageUrls;
    private static ArrayList<String> hiveNames;
    private static ArrayList<String> hiveInfo;
    /**
     * Entry i of groupImageUrls, groupTitles and groupSubtitles together make up row i of the
     * group strip.
     */
    private static ArrayList<String> groupImageUrls;
    private static ArrayList<String> groupTitles;
    private static ArrayList<String> groupSubtitles;
    /**
     * Rebuilt on each group tap and sent whole to the slideshow.
     */
    private ArrayList<Image> images;



    /**
     * The three hive arrays are parallel. createMemberData bounds its loop by this array's length,
     * so a shorter companion array throws ArrayIndexOutOfBoundsException. Each hive array has four
     * entries.
     */
    final String[] hiveimageUrlArray = {
            "http://www.educationworld.in/image/orig/news/1870_GHISS.jpg",
            "http://www.dolphinholme.lancsngfl.ac.uk/images/library/Little%20Dolphins%20Pre-School%20Logo%20Design%20JOB024992.jpg",
            "http://ramar.images.worldnow.com/images/11018012_G.jpg",
            "https://pbs.twimg.com/profile_images/833972185869869056/ljHhVpCi.jpg"};

    final String[] hiveNamesArray = {
            "Green Wood High",
            "Dolphin Preschool",
            "Little Gym",
            "Global Art",
           };

    final String[] hiveInfoArray = {
            "Greenwood High approaches education in a holistic manner, with emphasis on every aspect of a child’s learning and development. Rated the top international school in Bangalore, we are focused on creating global citizens who are aware, active and dynamic.",
            "We invite entrepreneurs to start our most promising and profitable franchise pre schools in all the urban and rural areas to tap the Rs.4500 crore potential Indian ...",
            "The Little Gym is a children's gym offering activities for kids including parent/child classes, kids dance, gymnastics, sports skills and karate.",
            "Global Art is not just about drawing and painting pictures. It's the art of teaching kids how to think creatively using unique methods.",
            };



    /**
     * The three group arrays are parallel with five entries each. groupInfoArray supplies empty
     * subtitles.
     */
    final String[] groupimageUrlArray = {
            "http://t1.gstatic.com/images?q=tbn:ANd9GcSkZ59EtUHqpJ03Mnil1cwoP1NeuTiIScJV41bxmYmDbt5fiQxZ",
            "http://t1.gstatic.com/images?q=tbn:ANd9GcR446ES8iNOPRUQgeqCkJuQSX7EvPvNZqsV2WMFl8wYXUA6NyeI",
            "http://t1.gstatic.com/images?q=tbn:ANd9GcS0fhgywp6AP9A-dYAHqxgCh8E4kYVqdnOSPhBv9ZVwhY3K7Gue",
            "http://t2.gstatic.com/images?q=tbn:ANd9GcTFLmgTA5djtE3Z7MeoFBOrrdmrH2ZmhcFce_9StkF5Qs4oe4sV",
            "http://www.gstatic.com/tv/thumb/movieposters/12806157/p12806157_p_v8_aa.jpg"};

    final String[] groupNamesArray = {
            "Running",
            "June - 2017",
            "May - 2017",
            "April - 2017",
            "March - 2017",
    };

    final String[] groupInfoArray = {
            "",
            "",
            "",
            "",
            "",
    };

    /**
     * Each URL becomes one Image, in this order. Because the slideshow is started at position 0,
     * the first URL is the first page shown.
     */
    final String[] magazinePageUrlArray = {
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fmagazine%2Fdemo%2Fpages%2Fpage1.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fmagazine%2Fdemo%2Fpages%2Fpage2.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fmagazine%2Fdemo%2Fpages%2Fpage3.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fmagazine%2Fdemo%2Fpages%2Fpage4.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fmagazine%2Fdemo%2Fpages%2Fpage5.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"};


    /**
     * Sets no arguments bundle, so it is the same as calling the constructor.
     */
    public static ExploreFragment newInstance() {
        ExploreFragment fragment = new ExploreFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false keeps the view detached: the container only supplies layout params, and
        // the fragment manager attaches the view itself.
        View rootView = inflater.inflate(R.layout.fragment_user_explore, container, false);


        // New lists on every view creation, so a recreated view does not append rows to the
        // previous ones. Adapters built for an earlier view keep their old list objects.
        hiveImageUrls = new ArrayList<>();
        hiveNames = new ArrayList<>();
        hiveInfo = new ArrayList<>();
        groupImageUrls = new ArrayList<>();
        groupTitles = new ArrayList<>();
        groupSubtitles = new ArrayList<>();

        images = new ArrayList<>();
        hivesRecyclerView = (RecyclerView) rootView.findViewById(R.id.explore_hives_recycler_view);
        groupsRecyclerView = (RecyclerView) rootView.findViewById(R.id.explore_groups_recycler_view);
        hivesRecyclerLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Declares that the RecyclerView's own size does not depend on adapter content, which lets
        // it skip re-measuring when items change.
        hivesRecyclerView.setHasFixedSize(true);
        hivesRecyclerView.setLayoutManager(hivesRecyclerLayoutManager);

        groupsRecyclerLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        groupsRecyclerView.setHasFixedSize(true);
        groupsRecyclerView.setLayoutManager(groupsRecyclerLayoutManager);

        // Hive taps only log. The position is not used.
        hivesRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(),
                hivesRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Log.d("clicked", "clicked");
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        groupsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(),
                groupsRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Log.d("clicked", "clicked");

                // Clearing first keeps repeated taps from growing the list. Since the position is
                // ignored, every group opens the same five pages.
                images.clear();
                for (int i = 0; i < magazinePageUrlArray.length; i++) {
                    Image image = new Image();
                    // The name is empty, and small, medium, large and timestamp all receive the
                    // same page URL.
                    image.setName("");
                    image.setSmall(magazinePageUrlArray[i]);
                    image.setMedium(magazinePageUrlArray[i]);
                    image.setLarge(magazinePageUrlArray[i]);
                    image.setTimestamp(magazinePageUrlArray[i]);
                    images.add(image);
                }

                // Open the slideshow once with all magazine pages
                Bundle bundle = new Bundle();
                // The ArrayList goes in as a Serializable, so its Image elements must also be
                // serializable for the extras to be written.
                bundle.putSerializable("images", images);
                bundle.putInt("position", 0);
                Intent intent = new Intent(getContext(), MagazineSlideShowActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        // Must run after the static lists are created and the recycler views are found above.
        createMemberData();
        setUpRecyclerViewAdapter();

        return rootView;
    }


    /**
     * Appends to the lists rather than replacing them. Two calls on the same lists give eight hive
     * rows and ten group rows. Before the first onCreateView the static lists are null, and the
     * first add throws NullPointerException.
     */
    public void createMemberData() {

        for (int i = 0; i < hiveimageUrlArray.length; i++) {
            hiveImageUrls.add(hiveimageUrlArray[i]);
            hiveNames.add(hiveNamesArray[i]);
            hiveInfo.add(hiveInfoArray[i]);
        }


        for (int i = 0; i < groupimageUrlArray.length; i++) {
            groupImageUrls.add(groupimageUrlArray[i]);
            groupTitles.add(groupNamesArray[i]);
            groupSubtitles.add(groupInfoArray[i]);
        }


    }

    /**
     * Needs the recycler views assigned in onCreateView. The adapters receive the list objects
     * themselves, so they show whatever those lists hold when they bind.
     */
    public void setUpRecyclerViewAdapter() {
        hivesAdapter = new ExploreHivesAdapter(getContext(), hiveImageUrls, hiveNames,hiveInfo);
        groupsAdapter = new SuggestedGroupsAdapter(getContext(), groupImageUrls, groupTitles,groupSubtitles);
        hivesRecyclerView.setAdapter(hivesAdapter);
        groupsRecyclerView.setAdapter(groupsAdapter);

    }

    /**
     * These lifecycle overrides only defer to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Single-method callback taking a Uri. The listener field is declared with this type.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
