/*
 * Builds and sends a photo post. onCreate reads the extras, wires four horizontal lists (chosen
 * images, kids, ages, albums), chooses the mode from which extras are present, loads the signed-in
 * user's record and opens the gallery on first creation. The adapters call back into the public
 * methods to choose a kid, age or album and to crop, filter or drop an image, while the chosen kid
 * lives in Session.selectedUserIdsForPost. post starts a chain in which uploadPhoto sends one
 * image at a time and each success calls the next index; after the last image, savePost writes to
 * the mode's destination and donePosting closes the screen. The posting flag blocks a second chain
 * and is cleared only by uploadFailed.
 */
package com.obvono.android.post;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.obvono.android.R;
import com.obvono.android.dataobject.AgeDO;
import com.obvono.android.dataobject.CheckInByUserDO;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.PostingDO;
import com.obvono.android.dataobject.TagDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.post.adapter.SelectAgeAdapter;
import com.obvono.android.post.imagefilters.ImageFilterActivity;
import com.obvono.android.shared_gallrey.CustomGallery_Activity;
import com.obvono.android.shared_gallrey.SelecedImageForPostAdapter;
import com.obvono.android.user.adapter.QnATagAdapter;
import com.obvono.android.user.adapter.SelectKidsAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.Image;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.Session;
import com.yalantis.ucrop.UCrop;

import org.joda.time.LocalDate;
import org.joda.time.Years;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Photo-post composer. Photos come from CustomGallery_Activity, can be cropped, filtered or removed,
 * and are uploaded to Storage on Post. Where the post goes depends on the extras:
 * <ul>
 * <li>GROUP_ID + EVENT_ID (EventDetailActivity): FS groups/{g}/events/{e}/photos/{id}, totalPhotos
 * and eventPhoto, as EventDetailActivity writes its own uploads.</li>
 * <li>INPUT_CHECKIN_ID (CheckInDetailActivity): FS users/{owner}/checkIns/{c}/photoSets/{id} plus the
 * photo-set trigger doc, as CheckInDetailActivity.attachPhoto/finishAdding write them.</li>
 * <li>otherwise: RTDB posts/{uid}/push (PostingDO "photo_post", fanned out by the server) and, when
 * a kid is selected, FS users/{kid}/photo_feed/{photoId} read by the kid's album screens.</li>
 * </ul>
 */
public class CreatePostActivity extends LilHiveParentActivity {

    /**
     * Kept apart from 69 (crop), 123 (invite), 1000/1001 and 3001, which other handlers use.
     */
    private static final int PICK_IMAGES_REQUEST = 2001;
    /**
     * Result code for ImageFilterActivity; onActivityResult handles it in the same branch as a
     * uCrop result.
     */
    static final int REQ_CODE_FILTER_IMAGE = 3002;
    /**
     * Request code for the storage permission; onRequestPermissionsResult opens the gallery only
     * for this code.
     */
    final static Integer READ_EXST = 0x4;

    private RelativeLayout parentLayout;
    private TextView title;
    private EditText messageEditText;
    private LinearLayout kidSelectLayout, ageSelectLayout, albumSelectLayout;

    /**
     * The chosen images in display order; the images adapter works on this list, and
     * editingPosition indexes into it.
     */
    private ArrayList<Image> images = new ArrayList<>();
    private SelecedImageForPostAdapter imagesAdapter;

    /**
     * Replaced by loadKids once the connections read returns; saveFeedPost looks up the chosen
     * kid's picture here, so before that read completes no picture is found.
     */
    private List<ConnectionDO> kids = new ArrayList<>();
    private SelectKidsAdapter kidsAdapter;
    private List<AgeDO> ages = new ArrayList<>();
    private SelectAgeAdapter ageAdapter;
    private List<TagDO> albums = new ArrayList<>();
    private QnATagAdapter albumAdapter;

    /**
     * selectedKidName starts from the extra, and loadKidAge overwrites it with the chosen kid's
     * first name.
     */
    private String postType, selectedKidName, albumName, shareWithWorld;
    private String checkInId, placeName, groupId, eventId, topicId;
    /**
     * Both are null until a chip is chosen; loadKidAge clears them for each new kid, and may
     * preselect the album.
     */
    private String selectedAge, specialAlbum;
    private UserDO loggedInUserDO;

    /**
     * Position of the image being cropped or filtered; its result replaces that image.
     */
    private int editingPosition = -1;
    /**
     * Set by post and cleared only by uploadFailed; on success the activity finishes instead.
     */
    private boolean posting = false;
    /**
     * Filled by uploadPhoto in image order and read by the save methods; post starts each run with
     * a new list, so a retry after a failure does not keep earlier results.
     */
    private ArrayList<PhotoDO> uploadedPhotos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's onCreate time in Firebase Performance's app-start trace; onStart
        // and onResume record their own times the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.post.CreatePostActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        parentLayout = (RelativeLayout) findViewById(R.id.create_post_parent_layout);
        initLilhive(parentLayout, this);

        // Replaces the default action bar with a custom layout that holds the title, the back
        // button and the Done button.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        title = (TextView) findViewById(R.id.myActionBarTitle);
        RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView actionDone = (TextView) findViewById(R.id.action_done);
        // The Done button is relabelled "Post" and starts the upload chain.
        actionDone.setText("Post");
        actionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(v);
            }
        });

        Intent intent = getIntent();
        postType = intent.getStringExtra("POST_TYPE");
        selectedKidName = intent.getStringExtra("SELECTED_KID_NAME");
        albumName = intent.getStringExtra("ALBUM_NAME");
        shareWithWorld = intent.getStringExtra("SHARE_WITH_WORLD");
        checkInId = intent.getStringExtra("INPUT_CHECKIN_ID");
        placeName = intent.getStringExtra("INPUT_PLACE_NAME");
        groupId = intent.getStringExtra("GROUP_ID");
        eventId = intent.getStringExtra("EVENT_ID");
        topicId = intent.getStringExtra("TOPIC_ID");
        // The kid picker keeps its single selection in Session; start from the kid the caller
        // named, or from none.
        Session.selectedUserIdsForPost = intent.getStringExtra("SELECTED_KID_ID") != null ? intent.getStringExtra("SELECTED_KID_ID") : "";

        messageEditText = (EditText) findViewById(R.id.post_message_edit_text);
        kidSelectLayout = (LinearLayout) findViewById(R.id.kid_select_layout);
        ageSelectLayout = (LinearLayout) findViewById(R.id.age_select_layout);
        albumSelectLayout = (LinearLayout) findViewById(R.id.album_select_layout);

        RecyclerView imagesRecyclerView = (RecyclerView) findViewById(R.id.selected_images_recycler_view);
        imagesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imagesAdapter = new SelecedImageForPostAdapter(this, images);
        imagesRecyclerView.setAdapter(imagesAdapter);

        RecyclerView kidsRecyclerView = (RecyclerView) findViewById(R.id.kids_recycler_view);
        kidsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        kidsAdapter = new SelectKidsAdapter(this, kids, false);
        kidsAdapter.setCreatePostActivity(this);
        kidsRecyclerView.setAdapter(kidsAdapter);

        RecyclerView agesRecyclerView = (RecyclerView) findViewById(R.id.ages_recycler_view);
        agesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ageAdapter = new SelectAgeAdapter(this, ages);
        ageAdapter.setCreatePostActivity(this);
        agesRecyclerView.setAdapter(ageAdapter);

        RecyclerView albumsRecyclerView = (RecyclerView) findViewById(R.id.albums_recycler_view);
        albumsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        albumAdapter = new QnATagAdapter(this, albums);
        albumAdapter.setNoBadgeMode("1");
        albumAdapter.setCreatePostActivity(this);
        albumsRecyclerView.setAdapter(albumAdapter);

        // The age and album rows start hidden; loadKidAge shows them once a kid is known.
        ageSelectLayout.setVisibility(View.GONE);
        albumSelectLayout.setVisibility(View.GONE);

        // Event mode wins when GROUP_ID and EVENT_ID are both present, even if INPUT_CHECKIN_ID is
        // also set; savePost checks the modes in the same order, so the title and the destination
        // always agree.
        if (isEventPost()) {
            title.setText("Add Photos to Album");
            kidSelectLayout.setVisibility(View.GONE);
        } else if (isCheckInPost()) {
            title.setText(placeName != null ? "Add Photos to " + placeName : "Add Photos");
            kidSelectLayout.setVisibility(View.GONE);
        } else {
            // Only the exact string "1" in SHARE_WITH_WORLD counts as sharing. Kids are loaded
            // only in this feed mode, so event and check-in posts never carry a kid.
            title.setText("1".equals(shareWithWorld) ? "Share with the World" : "Post Photos");
            loadKids();
        }

        // The signed-in user's record supplies the gallery's profile picture and the post's name,
        // picture, title and location; while it is null, those values are left out.
        Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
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

        // The picker opens at once, as the caller's "Add photos" action asked for it.
        if (savedInstanceState == null) {
            addPhotos(null);
        }
    }

    private boolean isEventPost() {
        // Both ids are required; a post with only one of them falls through to the check-in or
        // feed mode.
        return groupId != null && eventId != null;
    }

    private boolean isCheckInPost() {
        return checkInId != null;
    }

    /**
     * The user's kids (RTDB connections/{uid}, type kid), as the kid picker rows.
     */
    private void loadKids() {
        Helper.getInstance().getReference().child("connections").child(auth.getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        kids = new ArrayList<>();
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                                // Only connections whose type is exactly "kid", case-sensitive,
                                // and that have a name are offered, so family_kid and friend_kid
                                // connections are left out.
                                if ("kid".equals(connectionDO.getType()) && connectionDO.getName() != null) {
                                    kids.add(connectionDO);
                                }
                            }
                        }
                        kidsAdapter.setConnections(kids);
                        kidsAdapter.notifyDataSetChanged();
                        // With no kids the picker row is hidden, and nothing later in this screen
                        // shows it again.
                        if (kids.size() == 0) {
                            kidSelectLayout.setVisibility(View.GONE);
                        }
                        // A kid named by the caller gets its ages and albums loaded without a tap.
                        if (!"".equals(Session.selectedUserIdsForPost)) {
                            loadKidAge(Session.selectedUserIdsForPost);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Called by SelectKidsAdapter after a kid is tapped (the new choice is in Session).
     */
    public void reloadKidList() {
        // Only redraws the kid rows; the ages and albums are not reloaded here.
        kidsAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the ages the kid has had (users/{kid}.dateOfBirth, dd/MM/yyyy) as "N years" chips, the
     * form KidAlbumFragment reads back from kidAge, and the kid's albums (the tags already in
     * users/{kid}/photo_feed) as album chips.
     */
    public void loadKidAge(final String kidId) {
        // The previous kid's age is cleared first so it cannot be attached to a different kid.
        selectedAge = null;
        Helper.getInstance().getReference().child("users").child(kidId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ages = new ArrayList<>();
                        if (dataSnapshot.exists()) {
                            UserDO kidDO = dataSnapshot.getValue(UserDO.class);
                            selectedKidName = kidDO.getFirstName();
                            String dob = kidDO.getDateOfBirth();
                            if (dob != null) {
                                String[] dobArr = dob.split("/");
                                // The dd/MM/yyyy text is split into day, month and year parts,
                                // which are passed to LocalDate in year, month, day order.
                                LocalDate birthdate = new LocalDate(Integer.parseInt(dobArr[2]), Integer.parseInt(dobArr[1]), Integer.parseInt(dobArr[0]));
                                int ageYears = Years.yearsBetween(birthdate, new LocalDate()).getYears();
                                // Years.yearsBetween counts whole years only, so a kid aged 2
                                // gives the chips "2 years", "1 year", "0 years", oldest first,
                                // with only 1 taking the singular.
                                for (int i = ageYears; i >= 0; i--) {
                                    AgeDO ageDO = new AgeDO();
                                    ageDO.setAge(i == 1 ? "1 year" : i + " years");
                                    ages.add(ageDO);
                                }
                            }
                        }
                        // A new adapter is set because ages now refers to a new list; it needs the
                        // activity reference again so its taps reach setSelectedAge.
                        ageAdapter = new SelectAgeAdapter(CreatePostActivity.this, ages);
                        ageAdapter.setCreatePostActivity(CreatePostActivity.this);
                        ((RecyclerView) findViewById(R.id.ages_recycler_view)).setAdapter(ageAdapter);
                        // With no date of birth, or no kid record, the age row stays hidden.
                        ageSelectLayout.setVisibility(ages.size() > 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

        // The query is unordered; it only collects the tags already used in the kid's photo_feed.
        Helper.getFirestoreInstance().collection("users").document(kidId).collection("photo_feed").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        ArrayList<String> names = new ArrayList<>();
                        // "Birthday" is always the first chip, followed by the caller's album
                        // unless it is "All photos".
                        names.add("Birthday");
                        if (albumName != null && !"All photos".equalsIgnoreCase(albumName)) {
                            names.add(albumName);
                        }
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                PhotoDO photoDO = document.toObject(PhotoDO.class);
                                if (photoDO.getTag() != null) {
                                    names.add(photoDO.getTag());
                                }
                            }
                        }
                        albums = new ArrayList<>();
                        int rowIndex = -1;
                        // specialAlbum is reset so an album preselected for a previous kid does
                        // not carry over.
                        specialAlbum = null;
                        // Duplicates are dropped case-insensitively and the first spelling wins,
                        // so the names "Birthday", "Park", "park", "birthday" give the chips
                        // Birthday and Park, in order of first appearance. With ALBUM_NAME "Park",
                        // rowIndex points at the Park chip and specialAlbum is "Park"; with "All
                        // photos", nothing is preselected.
                        for (String name : names) {
                            boolean found = false;
                            for (TagDO tagDO : albums) {
                                if (tagDO.getName().equalsIgnoreCase(name)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                TagDO tagDO = new TagDO();
                                tagDO.setName(name);
                                albums.add(tagDO);
                                // The album the kid's screen was showing is chosen already.
                                if (albumName != null && name.equalsIgnoreCase(albumName)) {
                                    rowIndex = albums.size() - 1;
                                    specialAlbum = name;
                                }
                            }
                        }
                        albumAdapter.setTags(albums);
                        albumAdapter.setRowIndex(rowIndex);
                        albumAdapter.notifyDataSetChanged();
                        // The row is shown even when the query failed; it then holds only Birthday
                        // and the caller's album.
                        albumSelectLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * From SelectAgeAdapter; null clears the choice.
     */
    public void setSelectedAge(String age) {
        selectedAge = age;
    }

    /**
     * From QnATagAdapter; the album name becomes each photo's tag. null clears the choice.
     */
    public void setSpecialAlbum(String album) {
        specialAlbum = album;
    }

    public void addPhotos(View view) {
        // The gallery opens at once only if reading storage is already allowed; otherwise it opens
        // from onRequestPermissionsResult after the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXST);
        } else {
            openGallery();
        }
    }

    private void openGallery() {
        Intent intent = new Intent(this, CustomGallery_Activity.class);
        // The profile picture is null while the user record has not yet been read.
        intent.putExtra("profilePic", loggedInUserDO != null ? loggedInUserDO.getProfilePic() : null);
        startActivityForResult(intent, PICK_IMAGES_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for READ_EXST opens the gallery; a denial does nothing further.
        if (requestCode == READ_EXST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
    }

    /**
     * Crops the image at position (uCrop); the result replaces it.
     */
    public void editImageFromList(int position) {
        editingPosition = position;
        // The image's large path is opened as a local file for cropping.
        startCropActivity(Uri.fromFile(new File(images.get(position).getLarge())));
    }

    public void deleteImageFromList(int position) {
        // Later images shift down one place, and the adapter is given the list again.
        images.remove(position);
        imagesAdapter.setImagesForPost(images);
        imagesAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the filter screen on the image at position; the result replaces it.
     */
    public void addFilterToImageFromList(int position) {
        editingPosition = position;
        Intent intent = new Intent(this, ImageFilterActivity.class);
        intent.putExtra("IMAGE_PATH", images.get(position).getLarge());
        startActivityForResult(intent, REQ_CODE_FILTER_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, crop or filter, or one that returns no data, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_IMAGES_REQUEST) {
            // CustomGallery_Activity returns the bundle "data" holding the list "images".
            Bundle bundle = data.getBundleExtra("data");
            if (bundle != null && bundle.getSerializable("images") != null) {
                // New picks are appended, so repeated picks accumulate, and a photo picked twice
                // appears twice.
                images.addAll((ArrayList<Image>) bundle.getSerializable("images"));
                imagesAdapter.setImagesForPost(images);
                imagesAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == UCrop.REQUEST_CROP || requestCode == REQ_CODE_FILTER_IMAGE) {
            // uCrop returns its output through UCrop.getOutput and the filter screen through the
            // intent data; when there is no URI, the IMAGE_PATH extra is used.
            Uri uri = requestCode == UCrop.REQUEST_CROP ? UCrop.getOutput(data) : data.getData();
            String path = uri != null ? uri.getPath() : data.getStringExtra("IMAGE_PATH");
            // Only the large path of the image at editingPosition is replaced, and only while that
            // position is still inside the list.
            if (path != null && editingPosition >= 0 && editingPosition < images.size()) {
                images.get(editingPosition).setLarge(path);
                imagesAdapter.notifyDataSetChanged();
            }
            // Reset so a later result cannot land on the image edited last.
            editingPosition = -1;
        }
    }

    /**
     * Uploads every picked photo, then writes the post (see the class comment). Without a photo
     * nothing is written.
     */
    public void post(View view) {
        // A second tap while a chain is running is ignored.
        if (posting) {
            return;
        }
        // The save methods rely on this check, because saveEventPhotos reads the last uploaded
        // photo.
        if (images.size() == 0) {
            Toast.makeText(getApplicationContext(), "Please add at least one photo", Toast.LENGTH_SHORT).show();
            return;
        }
        posting = true;
        uploadedPhotos = new ArrayList<>();
        showProgressDialog();
        setProgressDialogmessage("Posting. Please wait...");
        // The chain starts at index 0, and each upload success calls the next index.
        uploadPhoto(0);
    }

    private void uploadPhoto(final int index) {
        // Past the last image, every upload has succeeded and uploadedPhotos holds one PhotoDO per
        // image, in order.
        if (index >= images.size()) {
            savePost();
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(images.get(index).getLarge());
        // A file that cannot be decoded stops the chain and frees the Post button; nothing is
        // written to the database.
        if (bitmap == null) {
            uploadFailed("Unable to read photo");
            return;
        }
        // The size is taken from the decoded bitmap and kept as text for the feed photo's width
        // and height.
        final String width = "" + bitmap.getWidth();
        final String height = "" + bitmap.getHeight();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Every image is re-encoded as JPEG at quality 100, whatever its source format.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        String uid = auth.getCurrentUser().getUid();
        // Event photos go under image/groups/{g}/events/{e}/ with a random UUID plus the current
        // milliseconds in the name; all others go under image/users/{uid}/ with a UUID alone.
        final String storagePath = isEventPost()
                ? "image/groups/" + groupId + "/events/" + eventId + "/" + UUID.randomUUID().toString() + "_" + System.currentTimeMillis() + ".jpg"
                : "image/users/" + uid + "/" + UUID.randomUUID().toString() + ".jpg";
        StorageReference storageRef = Helper.getFirebaseStorage().getReference().child(storagePath);
        UploadTask uploadTask = storageRef.putBytes(data);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                uploadFailed("Unable to upload photo");
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                PhotoDO photoDO = new PhotoDO();
                // The photo id is a fresh UUID, separate from the one in the Storage path; the
                // save methods key their documents by it.
                photoDO.setPhotoId(UUID.randomUUID().toString());
                photoDO.setPhotoURL(taskSnapshot.getDownloadUrl().toString());
                photoDO.setUploadedDatetime(Helper.getCurrentDatetime());
                if (!isCheckInPost()) {
                    // Check-in photo sets stay as CheckInDetailActivity writes them (a photo
                    // without a thumbnail is one the server has still to process).
                    photoDO.setCreatedDatetime(Helper.getCurrentDatetime());
                    photoDO.setUploadedByUserId(auth.getCurrentUser().getUid());
                }
                // Only feed photos carry the Storage path and size here.
                if (!isCheckInPost() && !isEventPost()) {
                    // The album screens load thumbPhotoURL as a Storage path.
                    photoDO.setThumbPhotoURL(storagePath);
                    photoDO.setWidth(width);
                    photoDO.setHeight(height);
                }
                uploadedPhotos.add(photoDO);
                // Calling the next index from the success listener keeps the uploads one at a
                // time, so uploadedPhotos follows image order.
                uploadPhoto(index + 1);
            }
        });
    }

    private void uploadFailed(String message) {
        hideProgressDialog();
        // Clearing posting lets the user press Post again; the chain then restarts from the first
        // image with a new uploadedPhotos.
        posting = false;
        Helper.showSnackBar(parentLayout, message);
    }

    private void savePost() {
        if (isEventPost()) {
            saveEventPhotos();
        } else if (isCheckInPost()) {
            saveCheckInPhotos();
        } else {
            saveFeedPost();
        }
    }

    /**
     * As EventDetailActivity.setAndUploadImage: each photo to FS groups/{g}/events/{e}/photos/{id},
     * then totalPhotos and eventPhoto on the event in one transaction.
     */
    private void saveEventPhotos() {
        for (PhotoDO photoDO : uploadedPhotos) {
            // topicId comes from the TOPIC_ID extra and is null when the caller did not pass one.
            photoDO.setTopicId(topicId);
            // The document writes are started without waiting for them; the transaction below runs
            // alongside.
            Helper.getFirestoreInstance().collection("groups").document(groupId).collection("events").document(eventId)
                    .collection("photos").document(photoDO.getPhotoId()).set(photoDO);
        }
        final int added = uploadedPhotos.size();
        // The last uploaded photo becomes the event's cover; the list is never empty here because
        // post refuses to start without an image.
        final String coverPhoto = uploadedPhotos.get(added - 1).getPhotoURL();
        final DocumentReference sfDocRef = Helper.getFirestoreInstance().collection("groups").document(groupId)
                .collection("events").document(eventId);
        Helper.getFirestoreInstance().runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                DocumentSnapshot snapshot = transaction.get(sfDocRef);
                // Reading and updating in one transaction means concurrent uploads each add their
                // own count: totalPhotos 10 with 3 new photos becomes 13.
                long newTotalPhotos = snapshot.getLong("totalPhotos") + added;
                transaction.update(sfDocRef, "totalPhotos", newTotalPhotos);
                transaction.update(sfDocRef, "eventPhoto", coverPhoto);
                return null;
            }
        }).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    // The photos are stored already, so a retry would add them twice.
                    Toast.makeText(getApplicationContext(), "Photos added, but the event's count and cover could not be updated", Toast.LENGTH_LONG).show();
                }
                donePosting();
            }
        });
    }

    /**
     * As CheckInDetailActivity.attachPhoto + finishAdding: the owner comes from
     * checkInUserMap/{c}; each photo goes to users/{owner}/checkIns/{c}/photoSets/{id}, and the new
     * ids ("id1,id2") to generateCheckInPhotoFeed when all already have thumbnails, else to
     * newCheckInPhotos, under photoIds/{datetime}.
     */
    private void saveCheckInPhotos() {
        Helper.getFirestoreInstance().collection("checkInUserMap").document(checkInId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (!task.isSuccessful() || !task.getResult().exists()) {
                            uploadFailed("Unable to add photos to this check-in");
                            return;
                        }
                        // The photo sets are written under the check-in owner's user document,
                        // which may belong to someone other than the poster.
                        final String ownerId = task.getResult().toObject(CheckInByUserDO.class).getUserId();
                        String newPhotoIds = "";
                        for (PhotoDO photoDO : uploadedPhotos) {
                            Helper.getFirestoreInstance().collection("users").document(ownerId)
                                    .collection("checkIns").document(checkInId).collection("photoSets").document(photoDO.getPhotoId()).set(photoDO);
                            // The ids are joined with commas in upload order, so the ids a and b
                            // give "a,b".
                            newPhotoIds = "".equals(newPhotoIds) ? photoDO.getPhotoId() : newPhotoIds + "," + photoDO.getPhotoId();
                        }
                        final Map<String, Object> val = new HashMap<String, Object>();
                        val.put("photoIds", newPhotoIds);
                        final String[] newPhotoIdsArr = newPhotoIds.split(",");
                        // The current datetime names this set's document under photoIds.
                        final String photoSetId = Helper.getCurrentDatetime();

                        // Reads all of the check-in's photo sets to count how many of the new ids
                        // already have a thumbnail.
                        Helper.getFirestoreInstance().collection("users").document(ownerId)
                                .collection("checkIns").document(checkInId).collection("photoSets")
                                .get()
                                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                        int totalProcessed = 0;
                                        if (task.isSuccessful()) {
                                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                                PhotoDO photo = document.toObject(PhotoDO.class);
                                                if (photo.getThumbPhotoURL() == null) {
                                                    continue;
                                                }
                                                for (String id : newPhotoIdsArr) {
                                                    if (id.equalsIgnoreCase(photo.getPhotoId())) {
                                                        totalProcessed += 1;
                                                    }
                                                }
                                            }
                                        }
                                        // Only when every new id was found with a thumbnail does
                                        // the set go to generateCheckInPhotoFeed; 3 new ids with 2
                                        // thumbnails go to newCheckInPhotos, as does a failed
                                        // read, which counts 0.
                                        String collection = totalProcessed == newPhotoIdsArr.length ? "generateCheckInPhotoFeed" : "newCheckInPhotos";
                                        Helper.getFirestoreInstance().collection("users").document(ownerId).collection(collection)
                                                .document(checkInId).collection("photoIds")
                                                .document(photoSetId)
                                                .set(val);
                                        donePosting();
                                    }
                                });
                    }
                });
    }

    /**
     * A "photo_post" PostingDO to RTDB posts/{uid}/push (as AddKidActivity writes its posts); with a
     * kid selected, each photo also to FS users/{kid}/photo_feed/{photoId}.
     */
    private void saveFeedPost() {
        String uid = auth.getCurrentUser().getUid();
        // The Session value "" means no kid was chosen.
        String kidId = "".equals(Session.selectedUserIdsForPost) ? null : Session.selectedUserIdsForPost;
        String kidProfilePic = null;
        // The chosen kid's picture comes from the loaded kids list; with no match it stays null.
        for (ConnectionDO connectionDO : kids) {
            if (connectionDO.getUid() != null && connectionDO.getUid().equals(kidId)) {
                kidProfilePic = connectionDO.getProfilePic();
            }
        }
        String message = messageEditText.getText().toString().trim();
        String postId = UUID.randomUUID().toString();

        // Keyed by photo id, so the post's map holds each uploaded photo once.
        HashMap<String, PhotoDO> photos = new HashMap<>();
        for (PhotoDO photoDO : uploadedPhotos) {
            photoDO.setPostId(postId);
            photoDO.setMessage(message);
            // The chosen album name becomes the tag, which isInAlbum compares with album names
            // later; with no album chosen, the tag is null.
            photoDO.setTag(specialAlbum);
            // The family and friend flags are always "1"; the public flag is set only when sharing
            // with the world.
            photoDO.setAllowFamily("1");
            photoDO.setAllowFriend("1");
            if ("1".equals(shareWithWorld)) {
                photoDO.setPublicAnnonymously("1");
            }
            if (kidId != null) {
                photoDO.setKidId(kidId);
                photoDO.setKidName(selectedKidName);
                photoDO.setKidProfilePic(kidProfilePic);
                // selectedAge is the chip text, such as "2 years", which isInAlbum strips back to
                // a number to match birthday albums.
                photoDO.setKidAge(selectedAge);
            }
            photos.put(photoDO.getPhotoId(), photoDO);
        }

        PostingDO postDO = new PostingDO();
        postDO.setPostId(postId);
        postDO.setType("photo_post");
        postDO.setMessage(message);
        postDO.setUserId(uid);
        postDO.setPostedByUserId(uid);
        postDO.setPostedDatetime(Helper.getCurrentDatetime());
        postDO.setCreatedDatetime(Helper.getCurrentDatetime());
        postDO.setAllowFamily("1");
        postDO.setAllowFriend("1");
        postDO.setPhotos(photos);
        if (loggedInUserDO != null) {
            postDO.setUserName(loggedInUserDO.getName());
            postDO.setUserProfilePic(loggedInUserDO.getProfilePic());
            postDO.setPostedByTitle(loggedInUserDO.getTitle());
            postDO.setLatitude(loggedInUserDO.getLatitude());
            postDO.setLongitude(loggedInUserDO.getLongitude());
        }
        if (kidId != null) {
            postDO.setKidId(kidId);
            postDO.setKidName(selectedKidName);
            postDO.setKidProfilePic(kidProfilePic);
        }
        // push() gives each post a new child key; the post's postId is the UUID made above, not
        // that key.
        Helper.getInstance().getReference().child("posts").child(uid).push().setValue(postDO);

        // Only kid-tagged photos reach the kid's photo_feed, under the same ids they have in the
        // post.
        if (kidId != null) {
            for (PhotoDO photoDO : uploadedPhotos) {
                Helper.getFirestoreInstance().collection("users").document(kidId).collection("photo_feed")
                        .document(photoDO.getPhotoId()).set(photoDO);
            }
        }
        // donePosting runs as soon as the writes are started, without waiting for them to finish.
        donePosting();
    }

    private void donePosting() {
        hideProgressDialog();
        Toast.makeText(getApplicationContext(), "Posted!", Toast.LENGTH_SHORT).show();
        // Closes the composer; the posting flag is not reset because the activity ends.
        finish();
    }

    @Override
    protected void onResume() {
        // Records this activity's onResume time in the app-start trace before the normal resume
        // work.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.post.CreatePostActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records this activity's onStart time in the app-start trace before the normal start
        // work.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.post.CreatePostActivity");
        super.onStart();
    }
}
