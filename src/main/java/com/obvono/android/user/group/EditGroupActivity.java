/*
 * Lets the user rename a group and replace its picture. onCreate takes GROUP_ID from the intent,
 * reads the group once from the "groups" node and fills the name field and image through populate.
 * If the extra is missing, the record is absent or the read is cancelled, the screen closes.
 * Tapping the picture goes through a storage-permission check and the Imageutils picker, then to
 * crop. When setAndUploadImage receives a bitmap, UploadFileToServer uploads it as a JPEG and
 * stores its download URL in uploadedPhotoURL. saveGroup writes the name and, once an upload has
 * succeeded, that URL to the group record and to the current user's groupConnections entry.
 */
package com.obvono.android.user.group;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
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
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.Imageutils;
import com.obvono.android.utility.LilHiveParentActivity;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class EditGroupActivity extends LilHiveParentActivity implements GoogleApiClient.OnConnectionFailedListener, Imageutils.ImageAttachmentListener {

    EditText groupNameEdirText;
    private String groupId;
    private GroupDO groupDO;
    private PolygonImageView groupProfilePic;
    Button save_action_button, skip_action_button;
    RelativeLayout parentLayout;
    /**
     * Set to true when the picture is tapped; setAndUploadImage shows the new bitmap as a preview
     * only while this is true.
     */
    boolean profile_pic_upload = false;

    Imageutils imageutils;
    private String picType;
    static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
    /**
     * Request code 4, passed to requestPermissions and matched again by case 4 in
     * onRequestPermissionsResult.
     */
    final static Integer READ_EXST = 4;
    /**
     * Results with these request codes are handed on to Imageutils in onActivityResult.
     */
    private int GALLERY_IMAGE_REQUEST_CODE = 1001, CAMERA_IMAGE_REQUEST_CODE = 1000;
    static final int REQ_CODE_GALLERY_PICKER = 20;
    /**
     * Used by saveGroup to close the screen after a fixed delay.
     */
    private Handler handler = new Handler();
    private Bitmap imageFile;
    private String imageFileName;
    /**
     * Stays null until an upload's success listener sets it; saveGroup writes a new picture only
     * when it is non-null.
     */
    private String uploadedPhotoURL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.group.EditGroupActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_with_custom_button);

        save_action_button = (Button) findViewById(R.id.save_action_button);
        save_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveGroup();
            }
        });

        skip_action_button = (Button) findViewById(R.id.skip_action_button);
        skip_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, EditGroupActivity.this);
        groupNameEdirText = (EditText) findViewById(R.id.groupNameEdirText);

        Intent intent = getIntent();
        // Without extras there is no group id to load, so the screen closes at once.
        if (intent.getExtras() == null) {
            finish();
        } else {
            groupId = intent.getExtras().getString("GROUP_ID");
            // A single-value read, so later remote changes do not refresh the form. The callback
            // is asynchronous, and groupDO stays null until it runs, which is why saveGroup checks
            // for null.
            Helper.getInstance().getReference().child("groups").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        groupDO = dataSnapshot.getValue(GroupDO.class);
                        populate();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    finish();
                }
            });
        }

        groupProfilePic = findViewById(R.id.groupProfilePic);
        imageutils = new Imageutils(EditGroupActivity.this);

        // The picture tap only starts the permission and picker flow; nothing is uploaded until
        // setAndUploadImage is called.
        groupProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile_pic_upload = true;
                permission_check(1);
            }
        });

        setFullScreenLayout();
        changeStatusBarColor();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only from the load callback, after groupDO has been set. The 0.5 thumbnail shows a
     * half-size preview while the full image loads.
     */
    private void populate() {
        groupNameEdirText.setText(groupDO.getName());
        GlideApp.with(EditGroupActivity.this)
                .load(groupDO.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(groupProfilePic);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    private void saveGroup() {
        String groupName = groupNameEdirText.getText().toString();
        // Only the exact empty string is rejected, so a name made only of spaces passes this
        // check.
        if ("".equals(groupName)) {
            Helper.showSnackBar(parentLayout, "Please enter a valid group name");
        } else if (groupDO == null) {
            Helper.showSnackBar(parentLayout, "The group is still loading. Please try again.");
        } else {
            // Unchanged names are not written. The group record and the current user's
            // groupConnections copy get the same value, so both places show the new name. A
            // signed-in user is required here.
            if (!groupName.equals(groupDO.getName())) {
                Helper.getInstance().getReference().child("groups").child(groupId).child("name").setValue(groupName);
                Helper.getInstance().getReference().child("groupConnections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(groupId).child("name").setValue(groupName);
            }

            // Non-null only after an upload succeeded. Saving while an upload is still running
            // leaves the stored picture as it was.
            if (uploadedPhotoURL != null) {

                System.out.println("---___ ... " + uploadedPhotoURL);

                Helper.getInstance().getReference().child("groups").child(groupId).child("profilePic").setValue(uploadedPhotoURL);
                Helper.getInstance().getReference().child("groupConnections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(groupId).child("profilePic").setValue(uploadedPhotoURL);
            }

            // Written on every save that passes the checks, even when neither the name nor the
            // picture changed.
            Helper.getInstance().getReference().child("groups").child(groupId).child("updated").setValue("1");

            // The writes above are not awaited; the dialog is shown for a fixed 4000 ms and then
            // the screen closes.
            showProgressDialog();
            setProgressDialogmessage("Updating group profile");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    finish();
                }
            }, 4000);
        }
    }


    //Image Changes
    public void permission_check(int i) {
        // Always asks for READ_EXTERNAL_STORAGE with request code READ_EXST.
        askForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXST);
    }

    private void askForPermission(String permission, Integer requestCode) {
        // When the permission is already granted, the picker opens at once. Otherwise both
        // branches send the same request, so no rationale is shown first.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {
            // PICTURE_TYPE is a static field on Imageutils and must be set before the picker is
            // opened; this line and the one in onRequestPermissionsResult set it the same way.
            Imageutils.PICTURE_TYPE = Imageutils.Picture.PROFILE;
            Log.d("IMAGE", Imageutils.PICTURE_TYPE.toString());
            imageutils.imagepicker(1);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the arrays are empty when the request was interrupted
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // 4 is the value of READ_EXST, so this case handles the storage request made in
                // askForPermission.
                case 4: {
                    Imageutils.PICTURE_TYPE = Imageutils.Picture.PROFILE;
                    Log.d("IMAGE", Imageutils.PICTURE_TYPE.toString());
                    imageutils.imagepicker(1);
                    break;
                }
            }
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Log.d("request_code", requestCode + " " + requestCode + " " + data);
        // Only these request codes are forwarded to Imageutils; results with any other code are
        // ignored here.
        if (requestCode == CAMERA_IMAGE_REQUEST_CODE || requestCode == GALLERY_IMAGE_REQUEST_CODE || requestCode == EditGroupActivity.REQ_CODE_CSDK_IMAGE_EDITOR || requestCode == 69) {
            imageutils.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {
        // The Uri is kept in a field and sent to crop. A null Uri stops the flow with a toast.
        mSelectedImageUri = uri;
        Log.d("IMAGE_ATTACHMENT", pictureType.toString());
        if (mSelectedImageUri != null) {
            Log.d("Selected_image_uri", mSelectedImageUri.toString());
            startCropActivity(mSelectedImageUri);

        } else {
            Toast.makeText(EditGroupActivity.this, "Select an image from the Gallery", Toast.LENGTH_LONG).show();
        }


    }


    private Bitmap bitmap;
    private String file_name;

    @Override
    public void setAndUploadImage(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {
        this.bitmap = file;
        this.file_name = filename;
        if (profile_pic_upload) {
            groupProfilePic.setImageBitmap(file);
        }

        Handler mHandler = new Handler();
        showProgressDialog();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new UploadFileToServer().execute();
            }
        }, 1000L);
    }



    private Uri mSelectedImageUri;

    /**
     * Uploads the field bitmap as PNG. The quality value 100 has no effect on PNG, which is
     * lossless. On failure a snack bar is shown; on success the URL is stored for saveGroup.
     */
    private void attachPhoto() {
        showProgressDialog();
        FirebaseStorage storage = Helper.getFirebaseStorage();
        // A random UUID gives each upload its own object under image/users/<uid>, so earlier
        // uploads are not overwritten.
        StorageReference imgRef = storage.getReference().child("image").child("users").child(auth.getCurrentUser().getUid()).child(UUID.randomUUID().toString() + ".png");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageData = baos.toByteArray();
        UploadTask uploadTask = imgRef.putBytes(imageData);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                hideProgressDialog();
                Helper.showSnackBar(parentLayout, "Error while uploading photo");
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL comes from the finished upload's snapshot.
                Uri downloadUrl = taskSnapshot.getDownloadUrl();

                uploadedPhotoURL = downloadUrl.toString();
                hideProgressDialog();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
            }
        });
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.group.EditGroupActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.group.EditGroupActivity");
        super.onResume();
    }


    /**
     * The upload is only started in the background. putBytes returns before the transfer ends, so
     * the dialog stays up until the upload's success or failure listener hides it.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // putBytes does not block, so the returned value is read before this upload's success
            // listener has run and can still be null or an earlier URL.
            return uploadFile();
        }

        private String uploadFile() {
            try {
                if (bitmap != null) {
                    FirebaseStorage storage = Helper.getFirebaseStorage();
                    // Compression runs on the background thread. JPEG at quality 50 gives a
                    // smaller file than the PNG path, stored under the same user folder with a
                    // random name.
                    StorageReference imgRef = storage.getReference().child("image").child("users").child(auth.getCurrentUser().getUid()).child(UUID.randomUUID().toString() + ".jpg");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    byte[] imageData = baos.toByteArray();
                    UploadTask uploadTask = imgRef.putBytes(imageData);
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Handle unsuccessful uploads
                            hideProgressDialog();
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Uri downloadUrl = taskSnapshot.getDownloadUrl();
                            uploadedPhotoURL = downloadUrl.toString();
                            hideProgressDialog();
                        }
                    });

                } else {
                    // With no bitmap nothing is uploaded; a placeholder view is shown instead.
                    System.out.println("NO_PLACE_PHOTO_FOUND");
                    ((ImageView) findViewById(R.id.no_image_place_holder)).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any exception is only printed, and the method still returns whatever
                // uploadedPhotoURL holds.
                e.printStackTrace();
            }
            return uploadedPhotoURL;
        }

        @Override
        protected void onPostExecute(String result) {
            // With a picture, the upload's own listeners hide the dialog once it ends.
            if (bitmap == null) {
                hideProgressDialog();
            }
            super.onPostExecute(result);
        }

    }


}
