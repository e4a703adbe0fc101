/*
 * Shows a paged grid of public photos read from a Firestore collection, newest upload first, with
 * the photos grouped into rows of three for a vertical RecyclerView. lastVisiblePhotoQuery is the
 * paging cursor shared by every load: when it is null, the next completed load starts a fresh
 * list, and otherwise the new page is appended after the documents already seen. Pull-to-refresh
 * and onResume clear the cursor, while scrolling to the bottom keeps it so the next page is
 * fetched. Each page that succeeds rebuilds the whole adapter from all photos gathered so far and
 * keeps the scroll position. A second loader gathers photos from photo posts in the signed-in
 * user's feed into the same list, and getLoggedInUser fills the user record that is handed to each
 * new adapter.
 */
package com.obvono.android.user.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.PostDO;
import com.obvono.android.dataobject.ThreeGridPhotoDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.user.adapter.LatestPhotosGridAdapter;
import com.obvono.android.utility.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicPhotoGridFragment extends Fragment {
    /**
     * Photos gathered across pages in query order, with no two sharing a photoId (compared
     * ignoring case); regrouped into rows on every successful public load.
     */
    private List<PhotoDO> photos;
    private LatestPhotosGridAdapter latestPhotosAdapter;
    private RecyclerView latestPhotosRecyclerView;
    private LinearLayoutManager latestPhotosLayoutManager;
    /**
     * Last document of the most recent page, passed to startAfter to fetch the next page; null
     * means the next load begins at the newest photo and discards the gathered list.
     */
    private DocumentSnapshot lastVisiblePhotoQuery;
    /**
     * Set only by getLoggedInUser's callback and passed to every newly built adapter, so adapters
     * built before that read returns receive null.
     */
    private UserDO loggedInUserDO;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by loadSharedPhotos, which must run before loadSharedPhotosData reads it.
     */
    private CollectionReference photoFeedRef = null;
    Query photoQuery;

    public static PublicPhotoGridFragment newInstance() {
        return new PublicPhotoGridFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated layout must contain the swipeRefreshLayout and photos_recycler_view ids, or
        // the casts below get null.
        View rootView = inflater.inflate(R.layout.fragment_user_messages, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentLight, R.color.colorAccent, R.color.colorAccentDark);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // Clearing the cursor makes the completed load replace the photo list instead of
                // appending to it.
                lastVisiblePhotoQuery = null;
                loadPhotos();
            }
        });

        latestPhotosRecyclerView = (RecyclerView) rootView.findViewById(R.id.photos_recycler_view);
        latestPhotosRecyclerView.setHasFixedSize(true);

        // The grid comes from the adapter's rows, each holding up to three photos, so a plain
        // vertical linear layout is enough.
        latestPhotosLayoutManager = new LinearLayoutManager(getActivity());
        latestPhotosRecyclerView.setLayoutManager(latestPhotosLayoutManager);

        latestPhotosRecyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {

                    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        // The top check runs first, so a list short enough to fit on screen counts
                        // as being at the top and never triggers paging; the bottom check is
                        // reached only when the list can still scroll up.
                        if(!recyclerView.canScrollVertically(-1)) {
                            onScrolledToTop();
                        } else if(!recyclerView.canScrollVertically(1)) {
                            onScrolledToBottom();
                        } else if(dy < 0) {
                            onScrolledUp();
                        } else if(dy > 0) {
                            onScrolledDown();
                        }
                    }

                    public void onScrolledUp() {}

                    public void onScrolledDown() {}

                    public void onScrolledToTop() {
                        System.out.println("== SCROLL TOP");
                    }

                    public void onScrolledToBottom() {
                        System.out.println("== SCROLL BOTTOM");
                        try {
                            // Shows the spinner and asks for the next page with the cursor kept;
                            // hideRefreshing clears the spinner when the load finishes.
                            swipeRefreshLayout.setRefreshing(true);
                            loadPhotos();
                        }catch (Exception x)
                        {
                        }

                    }
                }
        );
        // Loads here only when no photos are held, for example on first creation; a recreated view
        // of a fragment that kept its list skips this load.
        if(photos==null || photos.size()==0) {
            swipeRefreshLayout.setRefreshing(true);
            loadPhotos();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("=== MessageFragment attached listener on Resume");
        // Resetting the cursor means every resume refetches the first page and rebuilds the list
        // from scratch.
        lastVisiblePhotoQuery = null;
        loadPhotos();


    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("=== MessageFragment PAUSED");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("=== MessageFragment DESTROYED");
    }

    private void loadPhotos() {
        System.out.println("---- :::: loadPhotos");
        loadPhotosData();
    }

    private void loadPhotosData() {
        // The newest uploads come first; startAfter positions the page by this same ordering field
        // on the cursor document.
        photoQuery = Helper.getFirestoreInstance().collection("public_photos").orderBy("uploadedDatetime", Query.Direction.DESCENDING);

        if (lastVisiblePhotoQuery != null) {
            photoQuery = photoQuery.startAfter(lastVisiblePhotoQuery);
        }
        System.out.println("---- :::: loadPhotosData start");
        // Pages hold up to 50 documents; the listener runs once the get finishes, whether it
        // succeeded or failed.
        photoQuery.limit(50).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    QuerySnapshot documentSnapshots = task.getResult();
                    System.out.println("---- :::: loadPhotosData inside");
                    // With a null cursor this is the first page, so the list starts over; with a
                    // cursor set, the page is appended.
                    if (lastVisiblePhotoQuery == null) {
                        photos = new ArrayList<PhotoDO>();
                    }
                    try {
                        // The cursor advances to this page's last document. An empty page makes
                        // this get(-1) throw, which goes to the catch, hides the spinner and
                        // leaves the cursor and the shown grid unchanged.
                        lastVisiblePhotoQuery = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                        for (DocumentSnapshot doc : documentSnapshots) {

                            PhotoDO photoDO = doc.toObject(PhotoDO.class);
                            // CHECK IF DUPLICATE
                            boolean found = false;
                            // A linear scan by photoId, ignoring case, drops photos that are
                            // already held; its cost grows with the size of the gathered list.
                            for (int x = 0; x < photos.size(); x++) {
                                if (photos.get(x).getPhotoId().equalsIgnoreCase(photoDO.getPhotoId())) {
                                    found = true;
                                    break;
                                }


                            }
                            if (!found) {
                                photos.add(photoDO);
                            }
                        }



                        // Group the photos into rows of three for the grid
                        ArrayList<ThreeGridPhotoDO> photoGridList = new ArrayList<ThreeGridPhotoDO>();
                        // Steps by three, one row per step. For example, 7 photos give rows at
                        // i=0, 3 and 6, and the last row gets only photo1. With 8 photos the last
                        // row gets photo1 and photo2, and photo3 is left unset.
                        for(int i=0;i<photos.size();i +=3){
                            System.out.println("===<< " + i);
                            ThreeGridPhotoDO threeGridPhotoDO =  new ThreeGridPhotoDO();
                            threeGridPhotoDO.setPhoto1(photos.get(i));
                            System.out.println("===<< Setting " + (i));
                            if(photos.size() > (i + 1)) {
                                threeGridPhotoDO.setPhoto2(photos.get(i+1));
                                System.out.println("===<< Setting " + (i+1));
                                if(photos.size() > (i + 2)) {
                                    threeGridPhotoDO.setPhoto3(photos.get(i+2));
                                    System.out.println("===<< Setting " + (i+2));
                                    photoGridList.add(threeGridPhotoDO);
                                }
                                else
                                {
                                    photoGridList.add(threeGridPhotoDO);
                                    System.out.println("===<< Continue from " + (i+1));
                                }
                            }else
                            {
                                photoGridList.add(threeGridPhotoDO);
                                System.out.println("===<< Continue from " + (i+1));
                            }
                        }

                        // The scroll state is saved before the adapter is swapped and restored
                        // after it, so replacing the whole adapter does not jump the list back to
                        // the top.
                        Parcelable listState = latestPhotosLayoutManager.onSaveInstanceState();
                        // A new adapter is built each time from every row so far, not only the new
                        // page.
                        latestPhotosAdapter = new LatestPhotosGridAdapter(getContext(), photoGridList);
                        latestPhotosAdapter.setLoggedInUserDO(loggedInUserDO);
                        latestPhotosRecyclerView.setAdapter(latestPhotosAdapter);
                        latestPhotosLayoutManager.onRestoreInstanceState(listState);
                        hideRefreshing();
                    } catch (Exception ex) {

                        hideRefreshing();
                        System.out.println("---- :::: " + ex.getMessage());
                    }


                } else {
                    hideRefreshing();
                    System.out.println("--- --- --- " + task.getException().getMessage());

                }
            }
        });

    }
    /**
     * Clears the spinner only when it is showing; it is called on every finished load, whether it
     * succeeded or failed.
     */
    public void hideRefreshing() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    private void loadSharedPhotos() {
        System.out.println("---- :::: loadSharedPhotos");
        // Reads from users/{uid}/feed, so a user must be signed in when this runs.
        photoFeedRef = Helper.getFirestoreInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("feed");
        loadSharedPhotosData();

    }

    private void loadSharedPhotosData() {
        // Only feed entries of type photo_post are kept, with the most recently created first; the
        // same cursor field is shared with the public loader.
        photoQuery = photoFeedRef.whereEqualTo("type", "photo_post").orderBy("createdDatetime", Query.Direction.DESCENDING);

        if (lastVisiblePhotoQuery != null) {
            photoQuery = photoQuery.startAfter(lastVisiblePhotoQuery);
        }
        System.out.println("---- :::: loadSharedPhotosData start");
        // Feed pages hold up to 40 posts.
        photoQuery.limit(40).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.getResult() != null) {
                    QuerySnapshot documentSnapshots = task.getResult();
                    System.out.println("---- :::: loadSharedPhotosData inside");
                    if (lastVisiblePhotoQuery == null) {
                        photos = new ArrayList<PhotoDO>();
                    }
                    try {
                        // As in the public loader, an empty page throws at get(-1) and goes to the
                        // catch, leaving the cursor as it was.
                        lastVisiblePhotoQuery = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                        for (DocumentSnapshot doc : documentSnapshots) {

                            PostDO postDO = doc.toObject(PostDO.class);
                            System.out.println("===>> "+postDO.getPostId());
                            // One post can carry several photos keyed in a map; each one whose
                            // photoId is not already held, ignoring case, is appended. HashMap
                            // iteration gives no defined order within a post.
                            HashMap<String,PhotoDO> photosMap=postDO.getPhotosMap();
                            for (Map.Entry<String, PhotoDO> entry : photosMap.entrySet()) {
                                boolean found = false;
                                for (int i = 0; i < photos.size(); i++) {
                                    if (photos.get(i).getPhotoId().equalsIgnoreCase(entry.getValue().getPhotoId())) {
                                        found = true;
                                        break;
                                    }


                                }
                                if (!found) {
                                    photos.add(entry.getValue());
                                }

                            }


                        }
                        // This path only collects photos into the list; it neither rebuilds the
                        // adapter nor touches the spinner.
                        System.out.println("---- :::: total photos "+photos.size());
                        if(photos.size()>0)
                        {
                        }
                    } catch (Exception ex) {

                        System.out.println("---- :::: " + ex.getMessage());
                    }


                } else if(task.getException()!=null) {

                        System.out.println("---- :::: " + task.getException().getMessage());


                }
            }
        });

    }


    /**
     * Reads users/{uid} once from the Realtime Database. A missing record leaves loggedInUserDO
     * unchanged, and a cancelled read is ignored.
     */
    public void getLoggedInUser() {
        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * A callback type with a single method that takes a Uri, declared here for hosts of this
     * fragment to implement.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
