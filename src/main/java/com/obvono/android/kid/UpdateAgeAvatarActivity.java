/*
 * Lets the user pick a photo of a kid at a given age and save it as that age's featured photo.
 * onCreate reads the kid's details from the intent extras and previews any existing image. It
 * checks in the Realtime Database that the kid is a connection of the signed-in user, and it opens
 * the image picker at once. Results from the picker, crop, editor and filter screens pass through
 * onActivityResult to Imageutils, which was built with this activity as its listener.
 * image_attachment and setAndUploadImage share the URI and bitmap that later steps use. Save runs
 * UploadFileToServer, which uploads the bitmap as a JPEG to Firebase Storage and writes its
 * download URL to Firestore under the kid and age.
 */
package com.obvono.android.kid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.obvono.android.R;
import com.obvono.android.dataobject.AgeAvatarDO;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.post.imagefilters.ImageFilterActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.Imageutils;
import com.obvono.android.utility.LilHiveParentActivity;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class UpdateAgeAvatarActivity extends LilHiveParentActivity implements GoogleApiClient.OnConnectionFailedListener, Imageutils.ImageAttachmentListener {

    /**
     * Root view, used both by initLilhive and as the anchor for error snackbars.
     */
    private CoordinatorLayout parentLayout;
    private Button skip_action_button, save_action_button;

    /**
     * Request codes for the editor and filter screens; onActivityResult forwards both to
     * imageutils, along with the camera, gallery and crop codes.
     */
    static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
    static final int REQ_CODE_FILTER_IMAGE = 3002;

    /**
     * Created in onCreate with this activity as its attachment listener; it runs the picker and
     * handles every result that onActivityResult forwards.
     */
    Imageutils imageutils;
    /**
     * URI of the latest delivered image; it is null at creation, and the edit and filter buttons
     * stay hidden until setAndUploadImage receives a non-null URI.
     */
    private Uri mSelectedImageUri;

    /**
     * Kid details come from the intent extras; uploadedPhotoURL receives the Storage download URL
     * once an upload succeeds.
     */
    private String uploadedPhotoURL, picType, imageFileName, kidId, age, kidName, kidGender, kidImage;
    private Bitmap imageFile;

    /**
     * Camera and gallery request codes that onActivityResult accepts.
     */
    private int GALLERY_IMAGE_REQUEST_CODE = 1001;
    private int CAMERA_IMAGE_REQUEST_CODE = 1000;

    TextView editBtn, filterBtn, changeImageBtn;

    ImageView user_profile_pic;

    /**
     * The bitmap stored by setAndUploadImage; UploadFileToServer uploads exactly this, and
     * pressing Save while it is null only closes the progress dialog.
     */
    private Bitmap bitmap;
    private String file_name;

    /**
     * When true, setAndUploadImage also shows the new bitmap in user_profile_pic; selectImage and
     * a tap on the picture set it, and nothing in this class clears it.
     */
    boolean profile_pic_upload = false;

    private TextView activityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.kid.UpdateAgeAvatarActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_age_avatar);

        parentLayout = (CoordinatorLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);
        // setDisplayOptions replaces every display flag, so only the custom view shows; that view
        // supplies the title, back button and Save action looked up below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        TextView title = (TextView) findViewById(R.id.myActionBarTitle);
        TextView subTitle = (TextView) findViewById(R.id.myActionBarSubTitle);
        title.setText("Edit Featured Photo");

        RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView actionDone = (TextView) findViewById(R.id.action_done);
        actionDone.setText("Save");
        actionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask can run only once, so each tap on Save creates a new one.
                new UploadFileToServer().execute();
            }
        });

        activityTitle = (TextView) findViewById(R.id.activityTitle);

        imageutils = new Imageutils(this);
        user_profile_pic = (ImageView) findViewById(R.id.uploadPicBtn);
        user_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile_pic_upload = true;
            }
        });

        editBtn = (TextView) findViewById(R.id.edit_btn);
        filterBtn = (TextView) findViewById(R.id.filter_btn);
        changeImageBtn = (TextView) findViewById(R.id.change_image_btn);

        // A freshly created activity has no URI yet, so editing and filtering stay hidden until
        // setAndUploadImage reveals them.
        if (mSelectedImageUri == null) {
            editBtn.setVisibility(View.GONE);
            filterBtn.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        if (intent.getExtras() == null) {
            finish();
        } else {
            // KID_ID, AGE, KID_NAME and KID_GENDER are required below; KID_IMAGE is optional and
            // is used only for the preview.
            kidId = intent.getExtras().getString("KID_ID");
            age = intent.getExtras().getString("AGE");
            kidName = intent.getExtras().getString("KID_NAME");
            kidGender = intent.getExtras().getString("KID_GENDER");
            kidImage = intent.getExtras().getString("KID_IMAGE");

            if (kidImage != null) {
                // Shows the current photo: thumbnail(0.5f) first loads a half-size version, and
                // DiskCacheStrategy.ALL caches both the source and the transformed result.
                GlideApp.with(this)
                        .load(kidImage)
                        .centerCrop()
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(user_profile_pic);
            }

            System.out.println("==--== " + kidId + " :: " + age + " :: " + kidName + " :: " + kidGender);

            // If any required extra is missing, the screen closes before the database is queried.
            if (kidId == null || age == null || kidName == null || kidGender == null) {
                finish();
            } else {
                // Only kids connected to the current user may be edited here
                Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                    // Runs once with the value at connections/{uid}/{kidId}, because
                    // addListenerForSingleValueEvent does not keep listening.
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // With no connection node, or a node whose type is null or not "kid", the
                        // screen closes.
                        if (dataSnapshot.exists()) {
                            ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                            if (connectionDO.getType() == null) {
                                finish();
                            } else if (connectionDO.getType().equalsIgnoreCase("kid")) {
                                // Chooses singular or plural wording: age "1" gives "... was 1
                                // year old", while age "4" gives "... was 4 years old"; kidGender
                                // is inserted verbatim before "was".
                                if (age.equalsIgnoreCase("1")) {
                                    activityTitle.setText("Update " + kidName + "'s Featured Photo\nwhen " + kidGender + " was " + age + " year old");
                                } else {
                                    activityTitle.setText("Update " + kidName + "'s Featured Photo\nwhen " + kidGender + " was " + age + " years old");
                                }
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
        // Opens the picker straight away, while the asynchronous connection check may still be
        // pending.
        selectImage(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item acts like the back button; every other item goes to the superclass, and
        // its result is returned.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("--- --- " + String.valueOf(requestCode) + " " + String.valueOf(requestCode) + " " + data);
        // 69 is the crop screen's request code
        if (requestCode == CAMERA_IMAGE_REQUEST_CODE || requestCode == GALLERY_IMAGE_REQUEST_CODE || requestCode == REQ_CODE_CSDK_IMAGE_EDITOR || requestCode == 69 || requestCode == REQ_CODE_FILTER_IMAGE) {
            // Only results from the camera, gallery, editor, crop and filter screens reach
            // imageutils; any other request code is ignored here.
            imageutils.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the URI and, when one is present, sends it straight to the crop screen; a null URI
     * only shows a toast asking for a gallery image.
     */
    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {
        this.mSelectedImageUri = uri;
        Log.d("IMAGE_ATTACHMENT1", pictureType.toString());
        if (mSelectedImageUri != null) {
            Log.d("Selected_image_uri", mSelectedImageUri.toString());
            startCropActivity(mSelectedImageUri);
        } else
            Toast.makeText(this, "Select an image from the Gallery", Toast.LENGTH_LONG).show();
    }

    /**
     * Receives the final bitmap and URI. A non-null URI reveals the edit and filter buttons, and
     * the bitmap and file name are kept for Save whether or not the preview is updated.
     */
    @Override
    public void setAndUploadImage(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {
        System.out.println("--- --- HERE " + profile_pic_upload);
        this.mSelectedImageUri = uri;
        if (mSelectedImageUri != null) {
            editBtn.setVisibility(View.VISIBLE);
            filterBtn.setVisibility(View.VISIBLE);
        }
        this.bitmap = file;
        this.file_name = filename;
        if (profile_pic_upload) {
            user_profile_pic.setImageBitmap(file);
        }
    }

    private void attachPhoto() {
        showProgressDialog();

        FirebaseStorage storage = Helper.getFirebaseStorage();
        StorageReference imgRef = storage.getReference()
                .child("image")
                .child("users")
                .child(auth.getCurrentUser().getUid())
                .child(UUID.randomUUID().toString() + ".png");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageData = baos.toByteArray();

        UploadTask uploadTask = imgRef.putBytes(imageData);

        uploadTask
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        hideProgressDialog();
                        Helper.showSnackBar(parentLayout, "Error while uploading photo");
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();

                        uploadedPhotoURL = downloadUrl.toString();

                        AgeAvatarDO ageAvatarDO = new AgeAvatarDO();
                        ageAvatarDO.setAvatarURL(uploadedPhotoURL);
                        ageAvatarDO.setAge(age);

                        Helper.getFirestoreInstance().collection("age_avatars").document(kidId).collection("avatars").document("AGE_" + age).set(ageAvatarDO).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                hideProgressDialog();

                                finish();
                            }
                        });
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                    }
                });

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Sets the static Imageutils.PICTURE_TYPE, shared by every Imageutils instance, to PROFILE
     * before opening the picker, and flags the coming image for the on-screen preview.
     */
    public void selectImage(View v) {
        profile_pic_upload = true;
        Imageutils.PICTURE_TYPE = Imageutils.Picture.PROFILE;

        Log.d("IMAGE", Imageutils.PICTURE_TYPE.toString());
        imageutils.imagepicker(1);
    }

    /**
     * Shows the progress dialog on the UI thread, then starts the upload from a background thread.
     * The dialog is hidden when the upload fails, when the Firestore write completes, or right
     * away if there is no bitmap.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            try {
                if (bitmap != null) {

                    FirebaseStorage storage = Helper.getFirebaseStorage();
                    StorageReference imgRef = storage.getReference()
                            .child("image")
                            .child("users")
                            .child(auth.getCurrentUser().getUid())
                            .child(UUID.randomUUID().toString() + ".jpg");

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] imageData = baos.toByteArray();

                    UploadTask uploadTask = imgRef.putBytes(imageData);

                    // Task listeners added without an executor run on the main thread, so they may
                    // touch views and finish the activity.
                    uploadTask
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    hideProgressDialog();
                                    Helper.showSnackBar(parentLayout, "Error while uploading photo");
                                }
                            })
                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    Uri downloadUrl = taskSnapshot.getDownloadUrl();

                                    uploadedPhotoURL = downloadUrl.toString();

                                    AgeAvatarDO ageAvatarDO = new AgeAvatarDO();
                                    ageAvatarDO.setAvatarURL(uploadedPhotoURL);
                                    ageAvatarDO.setAge(age);

                                    // set() replaces the whole document; for age "5" the path is
                                    // age_avatars/{kidId}/avatars/AGE_5, so saving again for the
                                    // same kid and age overwrites the earlier URL.
                                    Helper.getFirestoreInstance().collection("age_avatars").document(kidId).collection("avatars").document("AGE_" + age).set(ageAvatarDO).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            hideProgressDialog();

                                            // The screen closes only after a successful write; on
                                            // failure it stays open with a snackbar, so Save can
                                            // be pressed again.
                                            if (task.isSuccessful()) {
                                                finish();
                                            } else {
                                                Helper.showSnackBar(parentLayout, "Error while saving photo");
                                            }
                                        }
                                    });
                                }
                            });

                } else {
                    hideProgressDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return uploadedPhotoURL;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Converts the selected URI to a file path for ImageFilterActivity, whose result comes back
     * under REQ_CODE_FILTER_IMAGE and is forwarded to imageutils; it needs mSelectedImageUri to be
     * set.
     */
    public void addImageFilters(View v) {
        final String imagePath = imageutils.getPath(mSelectedImageUri);
        Intent intent = new Intent(this, ImageFilterActivity.class);
        intent.putExtra("IMAGE_PATH", imagePath);
        startActivityForResult(intent, REQ_CODE_FILTER_IMAGE);
    }

    /**
     * Reopens the crop screen on the current image, so a picked photo can be cropped again.
     */
    public void cropImage(View v) {
        startCropActivity(mSelectedImageUri);
    }

    @Override
    protected void onResume() {
        // Like onStart below, this reports its timestamp to Firebase Performance's app-start trace
        // before calling super.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.kid.UpdateAgeAvatarActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.kid.UpdateAgeAvatarActivity");
        super.onStart();
    }
}
