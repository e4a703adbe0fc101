/*
 * Shows one kid's photo feed as rows of up to three thumbnails, and opens a full-screen slideshow
 * when a thumbnail is tapped. setKidId has to be called, or kidId restored from saved state,
 * before the view is built, because fetchData uses it to read the signed-in user's connection
 * record from the Realtime Database. The connection type picks which Firestore feed collection
 * under that kid is queried, newest first; the results are grouped three per row into
 * ThreeGridPhotoDO items and handed to PhotosAdapter, which also flattens them into the shared
 * images list. Tap handlers turn a row and column back into an index in that list and pass the
 * list to SlideshowDialogFragment.
 */
package com.obvono.android.kid.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.ThreeGridPhotoDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.SlideshowDialogFragment;
import com.obvono.android.utility.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KidPhotosFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private CoordinatorLayout fragmentContainer;
    private RecyclerView recyclerView;
    private RecyclerView topStoryRecyclerView;
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager topStoryLayoutManager;

    /**
     * Flat list of every photo in display order, filled by the PhotosAdapter constructor; tap
     * handlers compute row*3 + column into it, so its order has to match the grid.
     */
    private List<PhotoDO> images;

    private Handler handler = new Handler();

    private LinearLayout photosLayout;
    private RelativeLayout noDataLayout;

    AssetManager am;
    String roboto_r, roboto_m, roboto_l, roboto_t;
    /**
     * Static, so all instances share them; each onCreate loads the fonts again and replaces the
     * shared values.
     */
    static Typeface robotoMedium, robotoRegular;

    /**
     * Supplied through setKidId rather than the arguments bundle, so onSaveInstanceState stores it
     * and onCreate restores it.
     */
    private String kidId;


    public KidPhotosFragment() {
        //Required Empty Constructor
    }

    /**
     * Must run before onCreateView, since fetchData builds its database path from kidId and would
     * be handed null otherwise.
     */
    public void setKidId(String kidId) {
        this.kidId = kidId;
    }



    /**
     * Keeps both strings in the arguments bundle so they survive re-creation; kidId is not part of
     * this bundle.
     */
    public static KidPhotosFragment newInstance(String param1, String param2) {
        KidPhotosFragment fragment = new KidPhotosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // A value already set through setKidId wins; the saved copy is read only when the field is
        // still null, as after the fragment was re-created.
        if (savedInstanceState != null && kidId == null) {
            kidId = savedInstanceState.getString("kidId");
        }




        // The fragment is attached by onCreate, so getContext() is available; the font paths are
        // relative to the app's assets folder.
        am = getContext().getApplicationContext().getAssets();
        roboto_m = "fonts/Roboto-Medium.ttf";
        robotoMedium = Typeface.createFromAsset(am, roboto_m);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_kid_photos, container, false);

        // Binds the views and also starts the data load, so the photo query runs each time the
        // view is created.
        initPhotosList(rootView);

        return rootView;
    }

    private void initPhotosList(View view) {

        fragmentContainer = (CoordinatorLayout) view.findViewById(R.id.hives_fragment_container);
        photosLayout = (LinearLayout)view.findViewById(R.id.photos_layout);
        noDataLayout = (RelativeLayout)view.findViewById(R.id.no_data_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.photos_recycler_view);


        // Declares that adapter changes do not resize the RecyclerView itself, letting it skip a
        // full relayout on content updates.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // A fresh list per view creation, so photos from a previous view do not carry over into
        // the index mapping.
        images = new ArrayList<>();


        recyclerView.getLayoutManager().onSaveInstanceState();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                recyclerView.getLayoutManager().getItemCount();
            }
        });

        fetchData();

    }

    /**
     * Needs a signed-in user and a non-null kidId; the record is read from connections/<current
     * user id>/<kidId>.
     */
    private void fetchData() {
        DatabaseReference ref = Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child(kidId);
        // A single read: later changes to the connection record do not reload the feed.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no connection record nothing is queried, and both layouts keep the
                // visibility set in XML.
                if (dataSnapshot.exists()) {
                    ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                    // The feed name defaults to photo_feed and is switched, ignoring case, to
                    // family_photo_feed for type family_kid or friend_photo_feed for friend_kid; a
                    // null type keeps the default.
                    String photoFeed = "photo_feed";
                    if (connectionDO.getType() != null && connectionDO.getType().equalsIgnoreCase("family_kid")) {
                        photoFeed = "family_photo_feed";
                    }
                    if (connectionDO.getType() != null && connectionDO.getType().equalsIgnoreCase("friend_kid")) {
                        photoFeed = "friend_photo_feed";
                    }
                    CollectionReference photosRef = Helper.getFirestoreInstance()
                            .collection("users")
                            .document(kidId)
                            .collection(photoFeed);
                    // Sorting by uploadedDatetime descending puts the newest photo first, so it
                    // lands in the first slot of the first row.
                    photosRef.orderBy("uploadedDatetime", Query.Direction.DESCENDING).get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    // On a failed query nothing is changed; the adapter and layout
                                    // visibility stay as they were.
                                    if (task.isSuccessful()) {
                                        ArrayList<PhotoDO> photoList = new ArrayList<>();
                                        for(DocumentSnapshot document: task.getResult().getDocuments()){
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
                                            photoList.add(photoDO);
                                        }
                                        ArrayList<ThreeGridPhotoDO> photoGridList = new ArrayList<ThreeGridPhotoDO>();
                                        // Group the photos into rows of three
                                        for (int i=0; i < photoList.size(); i = i+3) {
                                            System.out.println("===<< "+i);
                                            ThreeGridPhotoDO threeGridPhotoDO = new ThreeGridPhotoDO();
                                            threeGridPhotoDO.setPhoto1(photoList.get(i));
                                            System.out.println("===<< Setting "+i);
                                            if (photoList.size() > i+1) {
                                                threeGridPhotoDO.setPhoto2(photoList.get(i+1));
                                                System.out.println("===<< Setting "+(i+1));
                                                if (photoList.size() > i+2) {
                                                    threeGridPhotoDO.setPhoto3(photoList.get(i+2));
                                                    System.out.println("===<< Setting "+(i+2));

                                                    photoGridList.add(threeGridPhotoDO);
                                                } else {
                                                    photoGridList.add(threeGridPhotoDO);
                                                    System.out.println("===<< Continue from "+(i+1));
                                                }
                                            } else {
                                                photoGridList.add(threeGridPhotoDO);
                                                System.out.println("===<< Continue from "+(i+1));
                                            }
                                        }
                                        System.out.println("===<< length of photoGridList " +photoGridList.size());
                                        // A new adapter is made per completed query, and its
                                        // constructor appends this result to images.
                                        recyclerView.setAdapter(new PhotosAdapter(getContext(), photoGridList));

                                        // The adapter is still set when the list is empty; the
                                        // layouts then switch so the no-data view replaces the
                                        // photo rows.
                                        if (photoList.size() == 0) {
                                            photosLayout.setVisibility(View.GONE);
                                            noDataLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            photosLayout.setVisibility(View.VISIBLE);
                                            noDataLayout.setVisibility(View.GONE);
                                        }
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


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate recover kidId after re-creation, since it is not in the arguments bundle.
        outState.putString("kidId", kidId);
    }


    /**
     * Each row holds one ThreeGridPhotoDO; the constructor appends that row's non-null photos to
     * images in row order, and only the last row can be short, so photo (row, column) sits at
     * images index row*3 + column.
     */
    private class PhotosAdapter extends RecyclerView.Adapter<PhotosViewHolder> {
        private final ArrayList<ThreeGridPhotoDO> data;

        public PhotosAdapter(Context context, ArrayList<ThreeGridPhotoDO> data) {
            this.data = data;
            for (ThreeGridPhotoDO threePhotos: data) {
                if (threePhotos.getPhoto1() != null) {
                    images.add(threePhotos.getPhoto1());
                }
                if (threePhotos.getPhoto2() != null) {
                    images.add(threePhotos.getPhoto2());
                }
                if (threePhotos.getPhoto3() != null) {
                    images.add(threePhotos.getPhoto3());
                }
            }
        }

        /**
         * Same type split as in the classmates list: position 0 is type 1, others type 2, and
         * onCreateViewHolder inflates one layout for both.
         */
        @Override
        public int getItemViewType(int position) {
            if (position ==  0) {
                return 1;
            }
            return 2;
        }

        @Override
        public PhotosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_photos_item, parent, false);
            PhotosViewHolder holder = new PhotosViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(PhotosViewHolder holder, final int position) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;
            final ThreeGridPhotoDO item = data.get(position);

            // Holders are recycled, so old bitmaps are cleared and pending Glide loads cancelled
            // first; otherwise a late load for a previous row could land here, and the empty slots
            // of a short last row would show stale photos.
            holder.imageView1.setImageBitmap(null);
            holder.imageView2.setImageBitmap(null);
            holder.imageView3.setImageBitmap(null);
            GlideApp.with(KidPhotosFragment.this.getContext()).clear(holder.imageView1);
            GlideApp.with(KidPhotosFragment.this.getContext()).clear(holder.imageView2);
            GlideApp.with(KidPhotosFragment.this.getContext()).clear(holder.imageView3);

            // The first slot needs no bounds check because every row has photo1. Row 2, column 0
            // gives index 2*3 + 0 = 6.
            holder.imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = position*3 + 0;
                    showPhotoSlideShow(images, i);
                }
            });
            holder.imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = position*3 + 1;
                    // Guards taps on empty slots of a short last row: with 7 photos, row 2, column
                    // 1 gives 7, which is not below 7, so the tap is ignored.
                    if (i < images.size()) {
                        showPhotoSlideShow(images, i);
                    }
                }
            });
            holder.imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = position*3 + 2;
                    if (i < images.size()) {
                        showPhotoSlideShow(images, i);
                    }
                }
            });

            // Each thumbnail path is resolved under the storage bucket root via child(), and the
            // resulting StorageReference is what Glide loads.
            FirebaseStorage storage = Helper.getFirebaseStorage();
            // Create a storage reference from our app
            StorageReference storageRef = storage.getReference();
            if (item.getPhoto1() != null) {
                GlideApp.with(KidPhotosFragment.this.getContext())
                        .load(storageRef.child(item.getPhoto1().getThumbPhotoURL()))
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imageView1);
            }

            if (item.getPhoto2() != null) {
                GlideApp.with(KidPhotosFragment.this.getContext())
                        .load(storageRef.child(item.getPhoto2().getThumbPhotoURL()))
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imageView2);
            }

            if (item.getPhoto3() != null) {
                GlideApp.with(KidPhotosFragment.this.getContext())
                        .load(storageRef.child(item.getPhoto3().getThumbPhotoURL()))
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imageView3);
            }
            Log.d("Pos",String.valueOf(position));
        }

        @Override
        public int getItemCount() {
            // One item per row, not per photo: 7 photos give 3 rows.
            return data.size();
        }




    }

    /**
     * Caches the three slot views once per inflated row.
     */
    static class PhotosViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView1;
        final ImageView imageView2;
        final ImageView imageView3;

        final int marginBottom;

        public PhotosViewHolder(View itemView) {
            super(itemView);
            imageView1 = (ImageView) itemView.findViewById(R.id.photo1);

            imageView2 = (ImageView) itemView.findViewById(R.id.photo2);

            imageView3 = (ImageView) itemView.findViewById(R.id.photo3);

            // The layout params exist at this point because the row was inflated with its parent.
            marginBottom = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;
        }
    }


    /**
     * Bundles the whole images list, the starting index and a feedDisplay flag, then shows the
     * slideshow dialog through a new transaction under the tag "slideshow".
     */
    private void showPhotoSlideShow(List<PhotoDO> im, int index) {
        System.out.println("===>> totalPhotos : " + images);

        Bundle bundle = new Bundle();
        // Bundle.putSerializable needs a Serializable value, so the list is cast; the backing list
        // is an ArrayList.
        bundle.putSerializable("images", (Serializable)images);
        bundle.putInt("position", index);
        bundle.putBoolean("feedDisplay", true);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Create and show the dialog.
        SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
        newFragment.setArguments(bundle);
        newFragment.show(ft, "slideshow");
    }


}
