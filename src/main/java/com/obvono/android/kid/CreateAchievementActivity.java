/*
 * Lets a user record an achievement for one kid, made of a description, a date and up to three
 * photos (certificate, trophy, event). onCreate reads KID_ID from the intent and loads that kid's
 * users record and connections entries. It then looks up the views and sets photo click handlers
 * that open the Imageutils picker; if the extras, the id or the record is missing, or the users
 * read is cancelled, it opens UserHomeNavigationActivity instead. Picked images come back through
 * onActivityResult and Imageutils into setAndUploadImage, which puts each one in the slot named by
 * selectPhotoType. addAchievement validates the form and uploads each selected photo to Firebase
 * Storage, counting pending uploads in totalPhotos. The callback that brings that count to zero
 * calls finishedUploading, which writes an AchievementDO under the kid's achievements and opens
 * KidHomeActivity.
 */
package com.obvono.android.kid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.obvono.android.R;
import com.obvono.android.dataobject.AchievementDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.Imageutils;
import com.obvono.android.utility.LilHiveParentActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class CreateAchievementActivity extends LilHiveParentActivity implements Imageutils.ImageAttachmentListener{


    /**
     * Set only after the users read finds a record; addAchievement uses its getUserId as one level
     * of the storage path.
     */
    private UserDO kidDO;
    /**
     * Filled asynchronously with one HiveDO per child of the kid's connections node.
     */
    private List<HiveDO> hives = new ArrayList<HiveDO>();
    private String kidId;
    /**
     * Copied into the saved achievement as its hive id by finishedUploading.
     */
    private String hiveId;
    private ImageView certificatePhoto;
    private ImageView trophyPhoto;
    private ImageView eventPhoto;
    private EditText descEditText;
    private EditText hiveEditText;
    private EditText dateEditText;
    private Button clearCertificateBtn;
    private Button clearTrophyBtn;
    private Button clearEventBtn;
    private TextView certificatePhotoUploadPercent;
    private TextView trophyPhotoUploadPercent;
    private TextView eventPhotoUploadPercent;
    /**
     * Number of uploads still pending in the current submit. It is atomic so that each callback's
     * decrement-and-test sees a distinct value and exactly one of them sees zero.
     */
    private AtomicInteger totalPhotos = new AtomicInteger();
    /**
     * The three selected flags are set by setAndUploadImage and cleared by the clear methods. They
     * decide which uploads run, and at least one must be true to submit.
     */
    private boolean selectedCertificatePhoto = false;
    private boolean selectedTrophyPhoto = false;
    private boolean selectedEventPhoto = false;
    /**
     * The URLs start empty, so a slot that was not selected, or whose upload failed, is saved as
     * an empty string.
     */
    private String certificatePhotoURL = "";
    private String trophyPhotoURL = "";
    private String eventPhotoURL = "";
    RelativeLayout parentLayout;
    /**
     * Holds "certificate", "trophy" or "event", set by the photo click handlers; setAndUploadImage
     * treats any other value, including null, as the event slot.
     */
    private String selectPhotoType;


    Imageutils imageutils;
    private Uri mSelectedImageUri; // selected image uri could be from gallery or from take photo
    private Bitmap bitmap;
    private String file_name;
    /**
     * onActivityResult forwards only this code and CAMERA_IMAGE_REQUEST_CODE to Imageutils.
     */
    private int GALLERY_IMAGE_REQUEST_CODE = 1001;              //Request code for Gallery
    private int CAMERA_IMAGE_REQUEST_CODE = 1000;               //Request code to take camera photo directly

    static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
    static final int REQ_CODE_GALLERY_PICKER = 20;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the onCreate time for Firebase Performance under this class name before super
        // runs; onStart and onResume do the same.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.kid.CreateAchievementActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_achievement);

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);

        imageutils = new Imageutils(CreateAchievementActivity.this);

        Intent intent = getIntent();
        // With no extras there is no kid to attach the achievement to, so the user is sent to the
        // home screen.
        if(intent.getExtras()==null){
            startActivity(new Intent(getApplication(), UserHomeNavigationActivity.class));
        }else{
            this.kidId = intent.getExtras().getString("KID_ID");
            if(kidId==null){
                startActivity(new Intent(getApplication(), UserHomeNavigationActivity.class));
            }else {
                // A single read of users/<kidId>; everything after it, including view setup, runs
                // only inside this callback.
                Helper.getInstance().getReference().child("users")
                        .child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // No record for the id also redirects home, and then no views are looked
                        // up or listeners attached.
                        if(dataSnapshot.getValue()==null){
                            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                        }else{
                            kidDO =  dataSnapshot.getValue(UserDO.class);

                            // Nested single read of connections/<kidId>; each child is mapped to a
                            // HiveDO. A missing node leaves hives empty, and a cancelled read does
                            // nothing.
                            Helper.getInstance().getReference().child("connections")
                                    .child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if(dataSnapshot.exists()){

                                        for(DataSnapshot dsp : dataSnapshot.getChildren()){
                                            HiveDO hiveDO =  dsp.getValue(HiveDO.class);
                                            hives.add(hiveDO);
                                        }
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                            // Views are looked up only once the kid record has loaded, so until
                            // then the photo slots have no click listeners.
                            certificatePhoto = (ImageView)findViewById(R.id.certificatePhoto);
                            trophyPhoto = (ImageView)findViewById(R.id.trophyPhoto);
                            eventPhoto = (ImageView)findViewById(R.id.eventPhoto);

                            descEditText = (EditText)findViewById(R.id.descEditText);
                            hiveEditText = (EditText)findViewById(R.id.hiveEditText);
                            dateEditText = (EditText)findViewById(R.id.dateEditText);

                            clearCertificateBtn = (Button)findViewById(R.id.clearCertificateBtn);
                            clearTrophyBtn = (Button)findViewById(R.id.clearTrophyBtn);
                            clearEventBtn = (Button)findViewById(R.id.clearEventBtn);

                            certificatePhotoUploadPercent = (TextView)findViewById(R.id.certificatePhotoUploadPercent);
                            trophyPhotoUploadPercent = (TextView)findViewById(R.id.trophyPhotoUploadPercent);
                            eventPhotoUploadPercent = (TextView)findViewById(R.id.eventPhotoUploadPercent);

                            certificatePhoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The slot is recorded before the picker opens so that
                                    // setAndUploadImage knows where to place the result.
                                    // PICTURE_TYPE is a static field on Imageutils and so is
                                    // shared state.
                                    selectPhotoType = "certificate";
                                    Imageutils.PICTURE_TYPE = Imageutils.Picture.COVER;
                                    Log.d("IMAGE",Imageutils.PICTURE_TYPE.toString());
                                    imageutils.imagepicker(1);
                                }
                            });
                            trophyPhoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectPhotoType = "trophy";
                                    Imageutils.PICTURE_TYPE = Imageutils.Picture.COVER;
                                    Log.d("IMAGE",Imageutils.PICTURE_TYPE.toString());
                                    imageutils.imagepicker(1);
                                }
                            });
                            eventPhoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectPhotoType = "event";
                                    Imageutils.PICTURE_TYPE = Imageutils.Picture.COVER;
                                    Log.d("IMAGE",Imageutils.PICTURE_TYPE.toString());
                                    imageutils.imagepicker(1);
                                }
                            });

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                    }
                });
            }
        }



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("request_code", String.valueOf(requestCode)+" "+String.valueOf(requestCode));


        // Other request codes are dropped, and super is called only for these two.
        if(requestCode == CAMERA_IMAGE_REQUEST_CODE || requestCode == GALLERY_IMAGE_REQUEST_CODE){
            super.onActivityResult(requestCode, resultCode, data);
            imageutils.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {
        // Only stores the uri; a null uri shows a toast asking for a gallery image. Placing the
        // image in a slot happens in setAndUploadImage.
        this.mSelectedImageUri = uri;
        Log.d("IMAGE_ATTACHMENT",pictureType.toString());
        if (mSelectedImageUri != null) {
            Log.d("Selected_image_uri",this.mSelectedImageUri.toString());
        }
        else{
            // If image uri is null
            Toast.makeText(this, "Select an image from the Gallery", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void setAndUploadImage(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {
        // Only shows the bitmap and sets that slot's flag. The upload happens later in
        // addAchievement, which reads the bitmap back out of the ImageView.
        if( "certificate".equals(selectPhotoType) ) {
            this.certificatePhoto.setImageBitmap(file);
            this.selectedCertificatePhoto = true;
        }else if( "trophy".equals(selectPhotoType) ) {
            this.trophyPhoto.setImageBitmap(file);
            this.selectedTrophyPhoto = true;
        }else{
            this.eventPhoto.setImageBitmap(file);
            this.selectedEventPhoto = true;
        }
    }

    /**
     * Each clear method has the View-argument form used by layout onClick handlers. Setting the
     * flag to false makes addAchievement skip the slot, and the transparent image replaces the
     * bitmap.
     */
    public void clearCertificatePhoto(View view){
        this.selectedCertificatePhoto = false;
        certificatePhoto.setImageResource(android.R.color.transparent);
    }
    public void clearTrophyPhoto(View view){
        this.selectedTrophyPhoto = false;
        trophyPhoto.setImageResource(android.R.color.transparent);
    }
    public void clearEventPhoto(View view){
        this.selectedEventPhoto = false;
        eventPhoto.setImageResource(android.R.color.transparent);
    }


    public void addAchievement(View view){


        // Checks run in order: at least one photo, a non-blank description, then a non-blank date.
        // The first failure shows a snackbar and nothing is uploaded.
        if( !selectedCertificatePhoto && !selectedTrophyPhoto && !selectedEventPhoto){
            Helper.showSnackBar(parentLayout,"Please select one photo");
        }else{

            String description = descEditText.getText().toString().trim();

            if( "".equals(description)){
                Helper.showSnackBar(parentLayout,"Please write something about competition");
            }else{

                String date = dateEditText.getText().toString().trim();

                if( "".equals(date)){
                    Helper.showSnackBar(parentLayout,"Please select date!");
                }else {

                    // Resets all three percent labels and hides them, then shows only those of the
                    // selected slots below.
                    certificatePhotoUploadPercent.setText("0%");
                    trophyPhotoUploadPercent.setText("0%");
                    eventPhotoUploadPercent.setText("0%");

                    certificatePhotoUploadPercent.setVisibility(View.INVISIBLE);
                    trophyPhotoUploadPercent.setVisibility(View.INVISIBLE);
                    eventPhotoUploadPercent.setVisibility(View.INVISIBLE);

                    // A fresh counter on each submit. For example, with certificate and event
                    // selected it starts at 2; the first finished upload takes it to 1 and the
                    // second to 0, which triggers finishedUploading.
                    totalPhotos = new AtomicInteger();
                    if (selectedCertificatePhoto) {
                        totalPhotos.incrementAndGet();
                        certificatePhotoUploadPercent.setVisibility(View.VISIBLE);
                    }
                    if (selectedTrophyPhoto) {
                        totalPhotos.incrementAndGet();
                        trophyPhotoUploadPercent.setVisibility(View.VISIBLE);
                    }
                    if (selectedEventPhoto) {
                        totalPhotos.incrementAndGet();
                        eventPhotoUploadPercent.setVisibility(View.VISIBLE);
                    }


                    // Hides the clear buttons once uploading begins.
                    clearCertificateBtn.setVisibility(View.INVISIBLE);
                    clearTrophyBtn.setVisibility(View.INVISIBLE);
                    clearEventBtn.setVisibility(View.INVISIBLE);


                    // The dialog is hidden again in finishedUploading.
                    showProgressDialog();


                    FirebaseStorage storage = Helper.getFirebaseStorage();

// Create a storage reference from our app
                    StorageReference storageRef = storage.getReference();

                    if (selectedCertificatePhoto) {
                        // Path is image/users/<current user uid>/<kid userId>/<random UUID>.png;
                        // the random name keeps repeated uploads from replacing each other.
                        StorageReference imgRef = storageRef.child("image").child("users").child(auth.getCurrentUser().getUid()).child(kidDO.getUserId()).child(UUID.randomUUID().toString() + ".png");


// Get the data from an ImageView as bytes
                        Bitmap bitmap = ((BitmapDrawable) certificatePhoto.getDrawable()).getBitmap();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // bytes.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] imageData = baos.toByteArray();

                        UploadTask uploadTask = imgRef.putBytes(imageData);
                        uploadTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // Handle unsuccessful uploads
                                int totalRemaining = totalPhotos.decrementAndGet();
                                if (totalRemaining == 0) {
                                    finishedUploading();
                                }
                            }
                        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                // The URL is stored before the decrement so that
                                // finishedUploading, if this is the last upload, already sees it.
                                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                certificatePhotoURL = downloadUrl.toString();
                                int totalRemaining = totalPhotos.decrementAndGet();
                                if (totalRemaining == 0) {
                                    finishedUploading();
                                }
                            }
                        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                long totalByte = taskSnapshot.getTotalByteCount();
                                long totalByteTransferred = taskSnapshot.getBytesTransferred();
                                // Percent of bytes sent, rounded; for example, 250000 of 1000000
                                // gives 25.0f, shown as "25%".
                                int percent = Math.round((totalByteTransferred * 100f) / totalByte);
                                certificatePhotoUploadPercent.setText(percent + "%");
                            }
                        });
                    }
                    // Same flow as the certificate upload, but it reads trophyPhoto and fills
                    // trophyPhotoURL and trophyPhotoUploadPercent.
                    if (selectedTrophyPhoto) {
                        StorageReference imgRef = storageRef.child("image").child("users").child(auth.getCurrentUser().getUid()).child(kidDO.getUserId()).child(UUID.randomUUID().toString() + ".png");


// Get the data from an ImageView as bytes
                        Bitmap bitmap = ((BitmapDrawable) trophyPhoto.getDrawable()).getBitmap();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] imageData = baos.toByteArray();

                        UploadTask uploadTask = imgRef.putBytes(imageData);
                        uploadTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // Handle unsuccessful uploads
                                int totalRemaining = totalPhotos.decrementAndGet();
                                if (totalRemaining == 0) {
                                    finishedUploading();
                                }
                            }
                        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                trophyPhotoURL = downloadUrl.toString();
                                int totalRemaining = totalPhotos.decrementAndGet();
                                if (totalRemaining == 0) {
                                    finishedUploading();
                                }
                            }
                        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                long totalByte = taskSnapshot.getTotalByteCount();
                                long totalByteTransferred = taskSnapshot.getBytesTransferred();
                                int percent = Math.round((totalByteTransferred * 100f) / totalByte);
                                trophyPhotoUploadPercent.setText(percent + "%");
                            }
                        });
                    }
                    // Same flow again, for eventPhoto, eventPhotoURL and eventPhotoUploadPercent.
                    if (selectedEventPhoto) {
                        StorageReference imgRef = storageRef.child("image").child("users").child(auth.getCurrentUser().getUid()).child(kidDO.getUserId()).child(UUID.randomUUID().toString() + ".png");


// Get the data from an ImageView as bytes
                        Bitmap bitmap = ((BitmapDrawable) eventPhoto.getDrawable()).getBitmap();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] imageData = baos.toByteArray();

                        UploadTask uploadTask = imgRef.putBytes(imageData);
                        uploadTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // Handle unsuccessful uploads
                                int totalRemaining = totalPhotos.decrementAndGet();
                                if (totalRemaining == 0) {
                                    finishedUploading();
                                }
                            }
                        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                eventPhotoURL = downloadUrl.toString();
                                int totalRemaining = totalPhotos.decrementAndGet();
                                if (totalRemaining == 0) {
                                    finishedUploading();
                                }
                            }
                        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                long totalByte = taskSnapshot.getTotalByteCount();
                                long totalByteTransferred = taskSnapshot.getBytesTransferred();
                                int percent = Math.round((totalByteTransferred * 100f) / totalByte);
                                eventPhotoUploadPercent.setText(percent + "%");
                            }
                        });
                    }


                }
            }
        }
    }

    private  void finishedUploading(){

        // Runs once per submit, from whichever upload callback took the counter to zero.
        // Description and date are read again here, so the saved text is whatever the fields hold
        // when uploads end.
        AchievementDO achievementDO = new AchievementDO();

        achievementDO.setCreatedByUserId(auth.getCurrentUser().getUid());
        achievementDO.setDescription(descEditText.getText().toString().trim());
        achievementDO.setAchievementDate(dateEditText.getText().toString().trim());
        achievementDO.setCertificatePhotoURL(certificatePhotoURL);
        achievementDO.setTrophyPhotoURL(trophyPhotoURL);
        achievementDO.setEventPhotoURL(eventPhotoURL);
        achievementDO.setCreatedDateTime(Helper.getCurrentDatetime());
        achievementDO.setUserId(kidId);
        achievementDO.setHiveId(hiveId);

        // push() creates a new uniquely keyed child under users/<kidId>/achievements. The write is
        // not awaited, so the dialog closes and navigation starts right away.
        Helper.getInstance().getReference().child("users")
                .child(kidId).child("achievements").push().setValue(achievementDO);


        hideProgressDialog();

        // Returns to the kid's home screen, passing the same KID_ID this activity received.
        Intent intent = new Intent(getApplicationContext(), KidHomeActivity.class);
        intent.putExtra("KID_ID",kidId);
        startActivity(intent);

    }




    @Override
    protected void onResume() {
        // Records the onResume time for Firebase Performance before super runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.kid.CreateAchievementActivity");
        super.onResume();
    }
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.kid.CreateAchievementActivity");
        super.onStart();
    }
}
