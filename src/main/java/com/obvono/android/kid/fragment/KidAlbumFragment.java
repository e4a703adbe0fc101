/*
 * Shows one kid's photo albums and a row of per-age avatars, filled from Firebase Realtime
 * Database and Firestore. populateView reads the signed-in user's connection record for the kid,
 * picks which Firestore photo subcollection to read, and then calls loadPhotos. loadPhotos keeps a
 * live listener that regroups every photo into album tiles for the grid adapter.
 * populateAgeAvatarFeed builds one avatar slot per year of the kid's age and then applies stored
 * overrides. onResume reruns both reads and onPause drops the live listener. fetchData and
 * showPhotoSlideShow feed a three-per-row photo list and open a slideshow dialog from it.
 */
package com.obvono.android.kid.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.obvono.android.R;
import com.obvono.android.dataobject.AgeAvatarDO;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.EventDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.ThreeGridPhotoDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidAlbumDetailActivity;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.kid.SlideshowDialogFragment;
import com.obvono.android.kid.adapter.KidAgeAvatarAdapter;
import com.obvono.android.user.group.adapter.GroupEventAdapter;
import com.obvono.android.user.group.adapter.GroupEventsGridAdapter;
import com.obvono.android.utility.BaseFragment;
import com.obvono.android.utility.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * Create it through newInstance so the kid id survives recreation. The hosting activity must be a
 * KidHomeActivity, because onCreateView casts getActivity() to that type. Set the default avatars
 * before the view is created, because populateAgeAvatarFeed copies them into every age slot.
 */
public class KidAlbumFragment extends BaseFragment {
    /**
     * The same literal "KID_ID" is also used as the intent extra key in initPhotosList.
     */
    private static final String ARG_KID_ID = "KID_ID";
    private String kidId;
    /**
     * Flat list of photos in grid order. Each PhotosAdapter construction appends to it, and it is
     * only reset in onCreateView. showPhotoSlideShow sends it to the slideshow together with an
     * index into it.
     */
    private List<PhotoDO> images;
    /**
     * Used as the avatar of every age slot for a kid whose gender is not "female", unless a stored
     * age avatar replaces it.
     */
    private String boyDefaultAvatar;
    private String girlDefaultAvatar;
    /**
     * Only forwarded to KidAlbumDetailActivity as the IS_MY_KID extra.
     */
    private boolean isMyKid;
    TextView photo_title;
    private LinearLayout header, featured_photo_layout;
    private ImageView imageViewSeperator;
    /**
     * onBackPressed only restores the album layout and consumes the press while this is true.
     * hidePhotosGrid and onBackPressed reset it to false.
     */
    private boolean photosVisible = false;
    RelativeLayout noDataLayout;
    private TextView no_data_layout_text;
    private LinearLayout linearLayout10;
    LinearLayout post_photos_layout;

    private RecyclerView recyclerView, topAvatarRecyclerView;
    private LinearLayoutManager layoutManager;
    private LinearLayout photosLayout;


    private GridView eventsGridView;
    private GroupEventsGridAdapter eventsGridAdapter;
    /**
     * Written by the populateView callback before it calls loadPhotos, which uses it as the
     * Firestore subcollection name.
     */
    private String feedType;

    /**
     * photoListner holds the live Firestore subscription. loadPhotos replaces it, and onPause and
     * onDestroy remove it.
     */
    private ListenerRegistration registration, photoListner;
    private GroupEventAdapter groupEventAdapter;

    private RecyclerView groupEventRecycleView;
    private KidAgeAvatarAdapter kidAgeAvatarAdapter;
    private String albumName;
    private List<EventDO> events;
    /**
     * Starts as an empty list handed to the avatar adapter. populateAgeAvatarFeed replaces it with
     * a new list and passes that list in through setAvatars.
     */
    private List<AgeAvatarDO> ageAvatarList = new ArrayList<>();
    private Query query;
    private String kidFirstName;
    private ValueEventListener valueEventListner;

    public KidAlbumFragment() {
        // Required empty public constructor
    }

    /**
     * The kid id travels in the arguments bundle, so it is restored by onCreate even when the
     * system recreates the fragment.
     */
    public static KidAlbumFragment newInstance(String kidId) {
        KidAlbumFragment fragment = new KidAlbumFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KID_ID, kidId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setIsMyKid(boolean isMyKid) {
        this.isMyKid = isMyKid;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments kidId stays null, and populateView then skips all loading.
        if (getArguments() != null) {
            kidId = getArguments().getString(ARG_KID_ID);
        }

    }


    public void setBoyDefaultAvatar(String boyDefaultAvatar) {
        this.boyDefaultAvatar = boyDefaultAvatar;
    }

    public void setGirlDefaultAvatar(String girlDefaultAvatar) {
        this.girlDefaultAvatar = girlDefaultAvatar;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rooView = inflater.inflate(R.layout.tab_kid_photos, container, false);
        header = (LinearLayout) rooView.findViewById(R.id.header);
        imageViewSeperator = rooView.findViewById(R.id.imageViewSeperator);
        featured_photo_layout = rooView.findViewById(R.id.featured_photo_layout);


        // For ids that Helper.isPhoneBasedAuth accepts, the header, separator and featured photo
        // are hidden. The empty text also becomes the short "No Photos" in that case.
        if(Helper.isPhoneBasedAuth(kidId))
        {
            header.setVisibility(View.GONE);
            imageViewSeperator.setVisibility(View.GONE);
            featured_photo_layout.setVisibility(View.GONE);
        }
        noDataLayout = rooView.findViewById(R.id.no_data_layout);
        no_data_layout_text = rooView.findViewById(R.id.no_data_layout_text);
        post_photos_layout = rooView.findViewById(R.id.post_photos_layout);
        photo_title = rooView.findViewById(R.id.photo_title);

        // The grid adapter gets the same list instance, this fragment and the host activity.
        // loadPhotos later hands it a new list through setData.
        events = new ArrayList<>();
        eventsGridView = (GridView) rooView.findViewById(R.id.events_gridview);
        eventsGridAdapter = new GroupEventsGridAdapter(getContext(), events);
        eventsGridAdapter.setKidAlbumFragment(this);
        eventsGridAdapter.setActivity((KidHomeActivity) getActivity());
        eventsGridAdapter.setKidFirstNme(kidFirstName);
        eventsGridView.setAdapter(eventsGridAdapter);


        photosLayout = (LinearLayout) rooView.findViewById(R.id.photos_layout);
        // This list shows the rows of up to three photos built by fetchData, one ThreeGridPhotoDO
        // per row.
        recyclerView = (RecyclerView) rooView.findViewById(R.id.photos_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        images = new ArrayList<>();
        linearLayout10 = (LinearLayout) rooView.findViewById(R.id.linearLayout10);
        TextView show_all_album = (TextView) rooView.findViewById(R.id.show_all_album);
        // Switches from a single album's photos back to the album grid. Unlike hidePhotosGrid, it
        // leaves photosVisible unchanged.
        show_all_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post_photos_layout.setVisibility(View.GONE);
                eventsGridView.setVisibility(View.VISIBLE);
                linearLayout10.setVisibility(View.VISIBLE);
            }
        });

        topAvatarRecyclerView = rooView.findViewById(R.id.topAvatarRecyclerView);
        topAvatarRecyclerView.setHasFixedSize(true);
        topAvatarRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Horizontal avatar row. It starts with the empty ageAvatarList and is filled later by
        // populateAgeAvatarFeed.
        kidAgeAvatarAdapter = new KidAgeAvatarAdapter(getContext(), ageAvatarList);
        kidAgeAvatarAdapter.setKidId(kidId);
        topAvatarRecyclerView.setAdapter(kidAgeAvatarAdapter);




        // Both calls only start asynchronous reads, so the view is returned empty and filled when
        // the callbacks arrive.
        populateView();
        populateAgeAvatarFeed();

        return rooView;
    }
    /**
     * Public so it can be re-run to reload. The null checks let it run even when those views are
     * not bound. It reads the connection only once; if no record exists for this user and kid,
     * loadPhotos is never called and the grid keeps its current state.
     */
    public void populateView()
    {
        if (kidId != null) {

            if(photo_title!=null)
                photo_title.setVisibility(View.GONE);

            if(post_photos_layout!=null)
                post_photos_layout.setVisibility(View.GONE);


            // getCurrentUser() is dereferenced directly, so a signed-in user is required. The path
            // is connections/<current uid>/<kidId>.
            Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {
                        ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                        // The type is matched without regard to case. "family_kid" maps to
                        // photo_family_feed and "friend_kid" to photo_friend_feed. Any other type,
                        // including a null one, keeps photo_feed.
                        feedType = "photo_feed";
                        if (connectionDO.getType() != null && connectionDO.getType().equalsIgnoreCase("family_kid")) {
                            feedType = "photo_family_feed";
                        }
                        if (connectionDO.getType() != null && connectionDO.getType().equalsIgnoreCase("friend_kid")) {
                            feedType = "photo_friend_feed";
                        }



                        if(Helper.isPhoneBasedAuth(kidId))
                        {
                            no_data_layout_text.setText("No Photos");
                        } else {

                            // The longer invitation to add photos is shown only for the photo_feed
                            // case of a kid who is not phone-auth based.
                            if (feedType.equalsIgnoreCase("photo_feed") )
                                no_data_layout_text.setText("No Photos.\nYou can add photos of your kids \nand create memories of their childhood.");
                            else
                                no_data_layout_text.setText("No Photos");
                        }


                        // Must come after feedType is set, because the query path is built from
                        // it.
                        loadPhotos();

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read shows the no-data layout, so the screen does not stay
                    // blank.
                    Log.e("KidAlbumFragment", "Connection read cancelled: " + databaseError.getMessage());
                    if (noDataLayout != null)
                        noDataLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }



    /**
     * Subscribes to users/<kidId>/<feedType>, newest upload first, and rebuilds the album list on
     * every snapshot. The earlier listener is removed first. Otherwise a repeated populateView, as
     * from onResume, would leave two listeners rebuilding the same grid.
     */
    private void loadPhotos()
    {

         query =  Helper.getFirestoreInstance().collection("users").document(kidId).collection(feedType).orderBy("uploadedDatetime", Query.Direction.DESCENDING);

        if (photoListner != null)
            photoListner.remove();
        photoListner = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                // On an error it returns before the adapter update, so the grid keeps whatever it
                // showed before.
                if (e != null) {
                    System.out.println("--- 00 --- " + e.getMessage());
                    return;
                }
                else
                {
                    // Rebuilt from scratch on every snapshot, so counts never accumulate across
                    // updates.
                    events = new ArrayList<>();
                    for(DocumentSnapshot document: documentSnapshots.getDocuments())
                    {
                        PhotoDO photoDO = document.toObject(PhotoDO.class);
                        EventDO eventDO = null;


                        // The first album always collects every photo
                        if(events.size()==0)
                        {
                            // Created lazily on the first document, so an empty snapshot yields
                            // zero albums and the no-data layout.
                            eventDO = new EventDO();
                            eventDO.setEventName("All Photos");
                            eventDO.setTotalPhotos(0);
                            events.add(eventDO);
                        }

                        // Index 0 is always "All Photos". Its cover is set once, from the first
                        // document, which is the newest because of the descending order. Its count
                        // rises once per document, so 5 documents give 5.
                        EventDO allPhotoEvent = events.get(0);
                        if(events.get(0).getEventPhoto()==null)
                            allPhotoEvent.setEventPhoto(photoDO.getThumbPhotoURL());

                        allPhotoEvent.setTotalPhotos(allPhotoEvent.getTotalPhotos()+1);



                        // A photo without a tag is counted only in "All Photos".
                        if (photoDO.getTag() != null) {

                            // Any tag containing "birthday", in any case, is grouped by the kid's
                            // age at upload. For example, "1 year" becomes "1" and then "1st
                            // Birthday", and "5 years" becomes "5th Birthday". " years" is
                            // stripped before " year", so "5 years" does not leave "5s". Without a
                            // kidAge the photo goes to "Birthday Pics".
                            if (photoDO.getTag().toLowerCase().indexOf("birthday")>=0) {

                                String eventName = "Birthday Pics";
                                if (photoDO.getKidAge() != null) {
                                    String age = photoDO.getKidAge().replace(" years", "").replace(" year", "");


                                    if ("1".equalsIgnoreCase(age)) {
                                        eventName = "1st Birthday";
                                    } else if ("2".equalsIgnoreCase(age)) {
                                        eventName = "2nd Birthday";
                                    } else if ("3".equalsIgnoreCase(age)) {
                                        eventName = "3rd Birthday";
                                    } else {
                                        eventName = age + "th Birthday";
                                    }
                                }




                                // Linear search by case-insensitive name. A match gains one photo,
                                // and it takes this thumbnail as cover only if it has none yet. No
                                // match creates a new album with a count of 1 and this photo as
                                // cover, so each cover is that album's newest photo.
                                boolean found = false;
                                for(int i=0;i<events.size();i++)
                                {
                                    if(events.get(i).getEventName().equalsIgnoreCase(eventName))
                                    {
                                        EventDO thisEvent = events.get(i);

                                        if(thisEvent.getEventPhoto()==null)
                                            thisEvent.setEventPhoto(photoDO.getThumbPhotoURL());

                                        thisEvent.setTotalPhotos(thisEvent.getTotalPhotos()+1);
                                        found = true;
                                        break;
                                    }
                                }

                                if(!found)
                                {
                                    eventDO = new EventDO();
                                    eventDO.setEventName(eventName);
                                    eventDO.setTotalPhotos(1);
                                    eventDO.setEventPhoto(photoDO.getThumbPhotoURL());
                                    events.add(eventDO);
                                }

                            }
                            else
                            {
                                // Other tags become albums named by the first spelling seen. Later
                                // photos whose tag differs only in case are counted into the same
                                // album.
                                boolean found = false;
                                for(int i=0;i<events.size();i++)
                                {
                                    if(events.get(i).getEventName().equalsIgnoreCase(photoDO.getTag()))
                                    {
                                        EventDO thisEvent = events.get(i);

                                        if(thisEvent.getEventPhoto()==null)
                                            thisEvent.setEventPhoto(photoDO.getThumbPhotoURL());

                                        thisEvent.setTotalPhotos(thisEvent.getTotalPhotos()+1);
                                        found = true;
                                        break;
                                    }
                                }

                                if(!found)
                                {
                                    eventDO = new EventDO();
                                    eventDO.setEventName(photoDO.getTag());
                                    eventDO.setTotalPhotos(1);
                                    eventDO.setEventPhoto(photoDO.getThumbPhotoURL());
                                    events.add(eventDO);
                                }
                            }

                        }



                    }
                }

                // Runs for both the error and success paths of the listener, but after an error it
                // is never reached because of the early return.
                eventsGridAdapter.setData(events);
                eventsGridAdapter.notifyDataSetChanged();

                // Zero albums only happens when the snapshot had no documents, since any document
                // creates "All Photos".
                if(events.size()==0)
                {
                    eventsGridView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    eventsGridView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                }

            }
        });

    }


    /**
     * Returns true when it consumed the back press. It restores the grid, header and avatar row,
     * and clears the album name on KidHomeActivity. Otherwise it returns false so the caller can
     * handle the press.
     */
    @Override
    public boolean onBackPressed() {
        if (photosVisible) {
            post_photos_layout.setVisibility(View.GONE);
            eventsGridView.setVisibility(View.VISIBLE);
            linearLayout10.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
            topAvatarRecyclerView.setVisibility(View.VISIBLE);
            if (getActivity() instanceof KidHomeActivity)
                ((KidHomeActivity) getActivity()).setAlbumName(null);
            photosVisible = false;
            return true;
        } else {
            return false;
        }
    }


    /**
     * Public reset to the album grid. onResume calls it so the fragment always reopens on the
     * album grid.
     */
    public void hidePhotosGrid()
    {
        post_photos_layout.setVisibility(View.GONE);
        eventsGridView.setVisibility(View.VISIBLE);
        linearLayout10.setVisibility(View.VISIBLE);
        photosVisible = false;
    }

    /**
     * On first display this follows onCreateView, so both reads run twice. loadPhotos removes
     * whatever listener is stored before adding its own. After a pause it reattaches the listener
     * that onPause removed.
     */
    @Override
    public void onResume() {
        super.onResume();

        hidePhotosGrid();
        populateView();

        populateAgeAvatarFeed();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops snapshot callbacks from updating views while the fragment is not in front.
        // onResume reattaches the listener through populateView and loadPhotos.
        if (photoListner != null)
            photoListner.remove();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoListner != null)
            photoListner.remove();
    }

    /**
     * Keeps albumName, which fetchData uses as its filter, and opens the album detail screen. The
     * kid id, album name, first name and isMyKid flag go as intent extras.
     */
    public void initPhotosList(String albumName, String kidFirsrName) {
        this.albumName = albumName;

        Intent photoDetailIntent = new Intent(getActivity(), KidAlbumDetailActivity.class);
        photoDetailIntent.putExtra("KID_ID",kidId);
        photoDetailIntent.putExtra("ALBUM_NAME", albumName);
        photoDetailIntent.putExtra("KID_FIRST_NAME", kidFirsrName);
        photoDetailIntent.putExtra("IS_MY_KID", isMyKid);
        startActivity(photoDetailIntent);
    }

    /**
     * One-shot version of the photo read. It repeats the connection lookup to choose the feed,
     * then loads every photo, filters by albumName and fills the three-column list. It does not
     * use or change the feedType field.
     */
    private void fetchData() {

        System.out.println("--- XX HERE");

        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists())
                {
                    ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                    // A local variable that shadows the field, so the field keeps the value
                    // populateView chose.
                    String feedType = "photo_feed";
                    if(connectionDO.getType()!=null && connectionDO.getType().equalsIgnoreCase("family_kid")) {
                        feedType = "photo_family_feed";
                    }
                    if(connectionDO.getType()!=null && connectionDO.getType().equalsIgnoreCase("friend_kid")) {
                        feedType = "photo_friend_feed";
                    }
                    System.out.println("--- XX " + feedType);
                    Helper.getFirestoreInstance().collection("users").document(kidId).collection(feedType).
                            orderBy("uploadedDatetime", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                System.out.println("--- XX Task success");
                                ArrayList<PhotoDO> photoList = new ArrayList<>();
                                for (DocumentSnapshot document : task.getResult().getDocuments()) {

                                    PhotoDO photoDO = document.toObject(PhotoDO.class);

                                    if (photoDO.getKidAge() != null) {
                                        System.out.println("=== photoAge " + photoDO.getKidAge());
                                    }

                                    if (photoDO.getTag() != null) {
                                        System.out.println("=== photoTag " + photoDO.getTag());
                                    }

                                    if (photoDO.getMessage() != null) {
                                        System.out.println("=== photo Message " + photoDO.getMessage());
                                    }
                                    // No album, or "All photos" in any case, keeps every photo.
                                    if (albumName == null) {
                                        photoList.add(photoDO);
                                    } else {

                                        if (albumName.toLowerCase().equalsIgnoreCase("All photos")) {

                                            photoList.add(photoDO);

                                        } else {

                                            // A birthday album keeps the photos whose own birthday
                                            // name, built as in loadPhotos, equals albumName. For
                                            // example, "2nd Birthday" keeps photos whose kidAge
                                            // strips to "2". "Birthday Pics" keeps birthday-tagged
                                            // photos that lack a kidAge, and also untagged photos
                                            // that lack one.
                                            if (albumName.toLowerCase().indexOf("birthday") >= 0) {

                                                String eventName = "Birthday Pics";
                                                if (photoDO.getKidAge() != null) {
                                                    String age = photoDO.getKidAge().replace(" years", "").replace(" year", "");


                                                    if ("1".equalsIgnoreCase(age)) {
                                                        eventName = "1st Birthday";
                                                    } else if ("2".equalsIgnoreCase(age)) {
                                                        eventName = "2nd Birthday";
                                                    } else if ("3".equalsIgnoreCase(age)) {
                                                        eventName = "3rd Birthday";
                                                    } else {
                                                        eventName = age + "th Birthday";
                                                    }
                                                }

                                                if (eventName.equalsIgnoreCase(albumName)) {
                                                    photoList.add(photoDO);
                                                }


                                            } else {
                                                // Any other album keeps photos whose tag equals the
                                                // album name, ignoring case.
                                                if (photoDO.getTag() != null && photoDO.getTag().equalsIgnoreCase(albumName))
                                                    photoList.add(photoDO);
                                            }

                                        }
                                    }


                                }


                                // Each step of the loop takes up to three photos and adds exactly
                                // one row. For example, 7 photos give rows [0,1,2], [3,4,5] and
                                // [6], and the last row has only photo1. An empty list gives no
                                // rows.
                                ArrayList<ThreeGridPhotoDO> photoGridList = new ArrayList<>();


                                // Group the photos into rows of three
                                for (int i = 0; i < photoList.size(); i = i + 3) {

                                    System.out.println("===<< " + i);
                                    ThreeGridPhotoDO threeGridPhotoDO = new ThreeGridPhotoDO();
                                    threeGridPhotoDO.setPhoto1(photoList.get(i));

                                    System.out.println("===<< Setting " + (i));
                                    if (photoList.size() > i + 1) {
                                        threeGridPhotoDO.setPhoto2(photoList.get(i + 1));
                                        System.out.println("===<< Setting " + (i + 1));

                                        if (photoList.size() > i + 2) {

                                            threeGridPhotoDO.setPhoto3(photoList.get(i + 2));
                                            System.out.println("===<< Setting " + (i + 2));

                                            photoGridList.add(threeGridPhotoDO);

                                        } else {
                                            photoGridList.add(threeGridPhotoDO);
                                            System.out.println("===<< Continue from " + (i + 1));

                                        }
                                    } else {
                                        photoGridList.add(threeGridPhotoDO);
                                        System.out.println("===<< Continue from " + (i + 1));

                                    }

                                }

                                System.out.println("===<< length of photoGridList " + photoGridList.size());
                                // A new adapter each time, and its constructor appends these
                                // photos to images.
                                recyclerView.setAdapter(new PhotosAdapter(getContext(), photoGridList));
                                if (photoList.size() == 0) {
                                    photosLayout.setVisibility(View.GONE);
                                } else {
                                    photosLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // A failed query is only printed; the list and its visibility stay
                                // as they were.
                                System.out.println("--- XX " + task.getException().getMessage());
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

    /**
     * The slideshow gets the images field and a position that indexes into it. The connection is
     * read again to decide the "is_my_kid" flag, which is set to "1" only for type "kid". The
     * bundle is final so the callback can add that flag. The dialog opens only when the connection
     * record exists.
     */
    private void showPhotoSlideShow(List<PhotoDO> im, int position) {
        System.out.println("===>> totalPhotos : " + images);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("images", (Serializable) images);
        bundle.putInt("position", position);
        bundle.putBoolean("feedDisplay", true);
        bundle.putString("kid_id", kidId);




        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists())
                {
                    ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                    if (connectionDO.getType() != null && "kid".equalsIgnoreCase(connectionDO.getType()))
                        bundle.putString("is_my_kid", "1");






                    // getActivity() is read when the callback arrives, not when the photo was
                    // tapped.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // Create and show the dialog.
                    SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                    newFragment.setArguments(bundle);
                    newFragment.show(ft, "slideshow");
                 }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * First reads the connection to mark the adapter as "my kid" for type "kid". It then reads
     * users/<kidId>, whether or not the connection exists. From the date of birth it builds one
     * slot per year of age and applies stored overrides. If the user record or its date of birth
     * is missing, the avatar row is not updated.
     */
    private void populateAgeAvatarFeed() {

        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists())
                {
                    ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                    if(connectionDO.getType()!=null && "kid".equalsIgnoreCase(connectionDO.getType()))
                        kidAgeAvatarAdapter.setMyKid("1");
                }

                Helper.getInstance().getReference().child("users").child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            UserDO kidDO = dataSnapshot.getValue(UserDO.class);
                            // The first name is only stored here, after the grid adapter has
                            // already received kidFirstName in onCreateView.
                            kidFirstName = kidDO.getFirstName();
                            String dob = kidDO.getDateOfBirth();

                            if (dob != null) {
                                // Date of birth is stored as day/month/year
                                String[] dobArr = dob.split("/");

                                // For example, "15/06/2015" gives year 2015, month 6 and day 15.
                                LocalDate birthdate = new LocalDate(Integer.parseInt(dobArr[2]), Integer.parseInt(dobArr[1]), Integer.parseInt(dobArr[0]));
                                LocalDate now = new LocalDate();
                                // Counts only full years elapsed, so a kid one day short of a
                                // third birthday is 2.
                                Years age = Years.yearsBetween(birthdate, now);
                                int ageYears = age.getYears();

                                ageAvatarList = new ArrayList<>();
                                // Gives ageYears + 1 slots, with the current age first. A
                                // 3-year-old gets "3", "2", "1" and "0". A newborn gets just "0".
                                for (int i = ageYears; i >= 0; i--) {

                                    AgeAvatarDO ageAvatarDO = new AgeAvatarDO();
                                    ageAvatarDO.setKidId(kidId);
                                    ageAvatarDO.setKidName(kidDO.getFirstName());

                                    // Only "female", in any case, gives "she" and the girl
                                    // default. Any other value, including null, gives "he" and the
                                    // boy default.
                                    if ("female".equalsIgnoreCase(kidDO.getGender())) {
                                        ageAvatarDO.setGender("she");
                                    } else {
                                        ageAvatarDO.setGender("he");
                                    }
                                    ageAvatarDO.setAge("" + i);



                                    if ("female".equalsIgnoreCase(kidDO.getGender())) {
                                        ageAvatarDO.setAvatarURL(girlDefaultAvatar);
                                    } else {
                                        ageAvatarDO.setAvatarURL(boyDefaultAvatar);
                                    }
                                    ageAvatarList.add(ageAvatarDO);
                                }


                                // Stored avatars sit at age_avatars/<kidId>/avatars. Each document
                                // replaces the URL of every slot whose age string equals its age,
                                // ignoring case. A document whose age is outside the slot range
                                // changes nothing.
                                Helper.getFirestoreInstance().collection("age_avatars").document(kidId).collection("avatars").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                        if (task.isSuccessful()) {
                                            for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                                                AgeAvatarDO ageAvatarDO = doc.toObject(AgeAvatarDO.class);
                                                for (int i = 0; i < ageAvatarList.size(); i++) {
                                                    if (ageAvatarList.get(i).getAge().equalsIgnoreCase(ageAvatarDO.getAge())) {
                                                        ageAvatarList.get(i).setAvatarURL(ageAvatarDO.getAvatarURL());
                                                    }
                                                }
                                            }
                                        }
                                        // Runs even when the Firestore read failed, so the
                                        // defaults still appear.
                                        kidAgeAvatarAdapter.setAvatars(ageAvatarList);
                                        kidAgeAvatarAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Each item is one row of up to three photos. The constructor flattens the rows into images in
     * row order. When images starts empty, a photo's index there is row*3 + column, which the
     * click handlers rely on. The first row reports view type 1 and the others type 2, but both
     * inflate the same layout.
     */
    private class PhotosAdapter extends RecyclerView.Adapter<KidPhotosFragment.PhotosViewHolder> {

        private final ArrayList<ThreeGridPhotoDO> data;

        public PhotosAdapter(Context context, ArrayList<ThreeGridPhotoDO> data) {
            this.data = data;
            for (ThreeGridPhotoDO threePhotos : data) {
                if (threePhotos.getPhoto1() != null)
                    images.add(threePhotos.getPhoto1());
                if (threePhotos.getPhoto2() != null)
                    images.add(threePhotos.getPhoto2());
                if (threePhotos.getPhoto3() != null)
                    images.add(threePhotos.getPhoto3());
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 1 : 2;
        }

        @Override
        public KidPhotosFragment.PhotosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_photos_item, parent, false);
            final KidPhotosFragment.PhotosViewHolder holder = new KidPhotosFragment.PhotosViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final KidPhotosFragment.PhotosViewHolder holder, final int position) {

            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;
            final ThreeGridPhotoDO item = data.get(position);

            // Clearing all three slots first stops a reused holder from showing an earlier row's
            // photo. This matters in slots left empty, as in a last row with one photo.
            holder.imageView1.setImageBitmap(null);
            holder.imageView2.setImageBitmap(null);
            holder.imageView3.setImageBitmap(null);


            holder.imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, tapping the third photo of row 2 gives 2*3 + 2 = 8.
                    int i = position * 3;
                    showPhotoSlideShow(images, i);
                }
            });


            holder.imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = position * 3 + 1;
                    showPhotoSlideShow(images, i);
                }
            });

            holder.imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = position * 3 + 2;
                    showPhotoSlideShow(images, i);

                }
            });

            // Thumbnails are loaded by Storage path through Glide. thumbnail(0.5f) shows a
            // half-size version while the full load finishes. DiskCacheStrategy.ALL caches both
            // the source and the decoded result on disk.
            FirebaseStorage storage = Helper.getFirebaseStorage();
            StorageReference storageRef = storage.getReference();

            if (item.getPhoto1() != null) {
                GlideApp.with(getContext())
                        .load(storageRef.child(item.getPhoto1().getThumbPhotoURL()))
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imageView1);
            }

            if (item.getPhoto2() != null) {
                GlideApp.with(getContext())
                        .load(storageRef.child(item.getPhoto2().getThumbPhotoURL()))
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imageView2);
            }

            if (item.getPhoto3() != null) {
                GlideApp.with(getContext())
                        .load(storageRef.child(item.getPhoto3().getThumbPhotoURL()))
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imageView3);
            }
            Log.d("Pos", String.valueOf(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Binds the three image slots of a photo row. The margin cast needs itemView to carry margin
     * layout params, which views inflated against a RecyclerView parent do.
     */
    static class PhotosViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView1;
        final ImageView imageView2;
        final ImageView imageView3;
        final int marginBottom;

        public PhotosViewHolder(View itemView) {
            super(itemView);
            this.imageView1 = (ImageView) itemView.findViewById(R.id.photo1);
            this.imageView2 = (ImageView) itemView.findViewById(R.id.photo2);
            this.imageView3 = (ImageView) itemView.findViewById(R.id.photo3);
            marginBottom = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;
        }
    }

}
