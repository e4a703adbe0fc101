/*
 * Shows one album of a kid's photos in a grid. onCreate reads the extras, builds the adapter over
 * the shared photos list and calls fetchPhotos. That method reads the viewer's connection to the
 * kid from the Realtime Database to choose a Firestore feed, filters the newest-first results with
 * isInAlbum and hands them to showPhotos. The photos list is shared with the adapter, so it is
 * cleared and refilled in place rather than replaced. A deletion in the slide show calls
 * onFinishUserDialog, which repeats the whole fetch.
 */
package com.obvono.android.kid;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.user.group.adapter.EventPhotosGridAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of a kid's photos (extras KID_ID, ALBUM_NAME, KID_FIRST_NAME, IS_MY_KID from
 * KidAlbumFragment). Photos are picked the way KidAlbumFragment picks them: all photos, a
 * birthday album by the photo's age, or any other album by the photo's tag. A tap opens the
 * slide show through EventPhotosGridAdapter, which needs this activity as its context.
 */
public class KidAlbumDetailActivity extends LilHiveParentActivity implements SlideshowDialogFragment.DataChangeListener {

    private String kidId;
    private String albumName;
    private EventPhotosGridAdapter photosGridAdapter;
    /**
     * The adapter is given this list in onCreate and showPhotos changes it in place; if the field
     * were reassigned, the grid would keep showing the old list.
     */
    private List<PhotoDO> photos = new ArrayList<>();
    private TextView noPhotosText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_album_detail);
        initLilhive(findViewById(R.id.kid_album_parent_layout), KidAlbumDetailActivity.this);

        kidId = getIntent().getStringExtra("KID_ID");
        albumName = getIntent().getStringExtra("ALBUM_NAME");
        String kidFirstName = getIntent().getStringExtra("KID_FIRST_NAME");

        TextView title = (TextView) findViewById(R.id.kid_album_title);
        // With no KID_FIRST_NAME extra the title is the album name alone; with a first name F and
        // album "1st Birthday" it reads "F - 1st Birthday".
        title.setText(kidFirstName != null ? kidFirstName + " - " + albumName : albumName);
        noPhotosText = (TextView) findViewById(R.id.kid_album_no_photos);

        GridView grid = (GridView) findViewById(R.id.kid_album_photos_grid);
        photosGridAdapter = new EventPhotosGridAdapter(this, photos, null, null, photos, kidId);
        photosGridAdapter.setIsKidAlbumImageData(true);
        grid.setAdapter(photosGridAdapter);

        fetchPhotos();
    }

    /**
     * Picks the kid's feed by the connection type, as KidAlbumFragment does, then keeps the
     * photos of this album.
     */
    private void fetchPhotos() {
        // The connection is read under the viewer's own id, so the same kid can be shown from a
        // different feed to different viewers.
        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    // With no connection to this kid there is no feed to read, so the grid is
                    // emptied and the no-photos text is shown.
                    showPhotos(new ArrayList<PhotoDO>());
                    return;
                }
                ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                // The default is photo_feed; a type of family_kid or friend_kid, in any case,
                // switches to that type's feed, and a missing or other type keeps the default. The
                // two checks cannot both match one value.
                String feedType = "photo_feed";
                if (connectionDO.getType() != null && connectionDO.getType().equalsIgnoreCase("family_kid")) {
                    feedType = "photo_family_feed";
                }
                if (connectionDO.getType() != null && connectionDO.getType().equalsIgnoreCase("friend_kid")) {
                    feedType = "photo_friend_feed";
                }
                // The query sorts by uploadedDatetime, newest first, and the filter below keeps
                // that order.
                Helper.getFirestoreInstance().collection("users").document(kidId).collection(feedType)
                        .orderBy("uploadedDatetime", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        List<PhotoDO> albumPhotos = new ArrayList<>();
                        // A failed query falls through with an empty list, so the screen shows the
                        // no-photos text instead of the photos from an earlier load.
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                PhotoDO photoDO = document.toObject(PhotoDO.class);
                                // The slide show marks a deleted photo with a "delete" field.
                                if (document.get("delete") == null && isInAlbum(photoDO, albumName)) {
                                    albumPhotos.add(photoDO);
                                }
                            }
                        }
                        showPhotos(albumPhotos);
                    }
                });
            }

            // A cancelled connection read leaves the grid and the no-photos text as they were.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Same album rule as KidAlbumFragment.fetchData.
     */
    static boolean isInAlbum(PhotoDO photoDO, String albumName) {
        // Three cases, in order: a null album or "All photos" keeps every photo, a name containing
        // "birthday" is matched by the photo's age, and any other name must equal the photo's tag,
        // case ignored.
        if (albumName == null || albumName.equalsIgnoreCase("All photos")) {
            return true;
        }
        // Any album whose name contains "birthday", in any case, takes this path, so such an album
        // is matched by age and never by tag.
        if (albumName.toLowerCase().indexOf("birthday") >= 0) {
            String eventName = "Birthday Pics";
            if (photoDO.getKidAge() != null) {
                // " years" is stripped before " year" because the other order would turn "2 years"
                // into "2s"; "2 years" gives "2" and then "2nd Birthday", "1 year" gives "1st
                // Birthday", "5 years" gives "5th Birthday", and a missing age keeps "Birthday
                // Pics".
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
            return eventName.equalsIgnoreCase(albumName);
        }
        // A photo with no tag never matches a named album.
        return photoDO.getTag() != null && photoDO.getTag().equalsIgnoreCase(albumName);
    }

    private void showPhotos(List<PhotoDO> albumPhotos) {
        // Cleared and refilled in place because the adapter holds this same list.
        photos.clear();
        photos.addAll(albumPhotos);
        photosGridAdapter.notifyDataSetChanged();
        noPhotosText.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the slide show after a photo was deleted.
     */
    @Override
    public void onFinishUserDialog(boolean success) {
        // Repeats the full lookup, the connection read included, so the grid reflects the
        // deletion; the success flag is not read.
        fetchPhotos();
    }
}
