/*
 * Runs the screen that creates a group, or edits one when a GROUP_ID extra names an existing
 * group. onCreate fills the form from the intent extras or from a one-time read of groups/<id>,
 * and loads the signed-in user into loggedInUserDO, which addGroup needs before it saves. addGroup
 * writes a new group under the user's own groups node, then listens on groups/<id> and opens
 * GroupDetailActivity once that node exists; an edited group is written to groups/<id> directly.
 * selectHive reads the hives of every kid connection in parallel and uses an AtomicInteger
 * countdown to show the collected list after the last read returns. Picked images come back
 * through the Imageutils callbacks, which set the preview bitmap.
 */
package com.obvono.android.user.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.Imageutils;
import com.obvono.android.utility.LilHiveParentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.text.WordUtils;

public class CreateGroupActivity extends LilHiveParentActivity
        implements GoogleApiClient.OnConnectionFailedListener, Imageutils.ImageAttachmentListener {

    static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
    static final int REQ_CODE_GALLERY_PICKER = 20;
    private EditText groupNameEditText;
    private EditText hiveNameEditText;
    RelativeLayout parentLayout;
    private ImageView user_profile_pic;
    private EditText groupDescriptionEditText;
    private TextView descTextView;
    private Button addGroupButton;
    private PolygonImageView profilePic;
    private Button skipButton;
    private Bitmap bitmap;
    private String file_name;
    private String picType;
    private String selectedHiveId;
    private GroupDO selectedGroupDO;
    private LinearLayout groupHiveView;
    private TextView createGroupTitleTextView;
     String profilePicStr;
     String groupName;
     String placeName;
     String placeID;
     String kidId;
     String createGroupTitle;

    UserDO loggedInUserDO;
    private Bitmap imageFile;
    /**
     * onActivityResult forwards results to imageutils only for this request code and
     * CAMERA_IMAGE_REQUEST_CODE below.
     */
    private int GALLERY_IMAGE_REQUEST_CODE = 1001;
    private int CAMERA_IMAGE_REQUEST_CODE = 1000;
    private String imageFileName;
    Imageutils imageutils;
    /**
     * Set to true when the upload button is tapped; setAndUploadImage puts the picked bitmap into
     * the group preview only while this is true.
     */
    boolean profile_pic_upload=false;
    /**
     * selectHive replaces this with a fresh counter for each round of kid hive reads, and the
     * callbacks compare their own counter to it by reference so that answers from an older round
     * are ignored.
     */
    private AtomicInteger totalKidsAtomic = new AtomicInteger(0);
    /**
     * Collects hives across all kid reads; once it holds any, selectHive shows it again without
     * querying.
     */
    List<HiveDO> myKidHives = new ArrayList<>();
    /**
     * Kept together with valueEventListener so the listener can be removed once the new group
     * appears, or in onDestroy if it never does.
     */
    private DatabaseReference groupRef;
    private ValueEventListener valueEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.group.CreateGroupActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        parentLayout = findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);

        // An empty value means no hive was chosen, and addGroup then keeps the stored hive id or
        // sets none.
        selectedHiveId="";

        user_profile_pic = findViewById(R.id.uploadPicBtn);
        imageutils = new Imageutils(this);
        user_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the static picture type are set before the picker opens, so the
                // callbacks know the image is meant for the group picture.
                profile_pic_upload = true;
                Imageutils.PICTURE_TYPE = Imageutils.Picture.PROFILE;
                Log.d("IMAGE", Imageutils.PICTURE_TYPE.toString());
                imageutils.imagepicker(1);
            }
        });

        setFullScreenLayout();

        changeStatusBarColor();

        groupHiveView = (LinearLayout) this.findViewById(R.id.groupHiveView);
        groupNameEditText = (EditText) this.findViewById(R.id.groupNameEditText);
        groupDescriptionEditText = (EditText) this.findViewById(R.id.descriptionEditText);
        hiveNameEditText = (EditText) this.findViewById(R.id.hiveNameEditText);
        profilePic = (PolygonImageView) this.findViewById(R.id.updated_group_pic);
        addGroupButton = (Button) this.findViewById(R.id.addGroupButton);
        descTextView = (TextView) this.findViewById(R.id.descTextView);
        createGroupTitleTextView = (TextView) this.findViewById(R.id.createGroupTitleTextView);
        skipButton =  (Button) this.findViewById(R.id.skipButton);

        Intent intent = getIntent();
        // PLACE_ID extras prefill the form: the place name goes into both the description and hive
        // name fields, and the skip button and hive view become visible.
        if(intent.getExtras()!=null) {
            placeID = intent.getExtras().getString("PLACE_ID");
            if(placeID!=null && !"".equals(placeID)) {
                groupName = intent.getExtras().getString("GROUP_NAME");
                profilePicStr = intent.getExtras().getString("PROFILE_PIC");
                placeName = intent.getExtras().getString("PLACE_NAME");
                createGroupTitle = intent.getExtras().getString("CREATE_GROUP_TITLE");
                kidId = intent.getExtras().getString("KID_ID");
                skipButton.setVisibility(View.VISIBLE);
                groupHiveView.setVisibility(View.VISIBLE);
                if (createGroupTitle != null && !"".equals(createGroupTitle)) {
                    createGroupTitleTextView.setText(createGroupTitle);
                }
                groupNameEditText.setText(groupName);
                groupDescriptionEditText.setText(placeName);
                // The picture is loaded only when a URL was passed; otherwise the preview keeps
                // its layout default.
                if (profilePicStr != null) {
                    GlideApp.with(this)
                            .load(profilePicStr)
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(profilePic);
                }

                hiveNameEditText.setText(placeName);
            }
        }

        // GROUP_ID is checked separately from PLACE_ID, so both can apply, and the stored group's
        // values then overwrite the place prefill once the read returns.
        intent = getIntent();
        if(intent.getExtras()!=null) {
            String groupId = intent.getExtras().getString("GROUP_ID");
            if (groupId != null && !"".equals(groupId)) {
                // A single read: if the node exists, selectedGroupDO is set, which switches
                // addGroup to update mode; if it is missing, the screen stays in create mode.
                Helper.getInstance().getReference().child("groups").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            selectedGroupDO = dataSnapshot.getValue(GroupDO.class);
                            groupNameEditText.setText(selectedGroupDO.getName());
                            groupDescriptionEditText.setText(selectedGroupDO.getDescription());
                            GlideApp.with(CreateGroupActivity.this)
                                    .load(selectedGroupDO.getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(profilePic);

                            addGroupButton.setText("Update Group");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read closes the screen rather than letting the user edit a
                        // group that did not load.
                        Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
        }

        // Loads the signed-in user's record, which addGroup copies into the creator's member
        // entry; a missing record or a failed read opens AfterLoginActivity without finishing this
        // screen.
        Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    loggedInUserDO=dataSnapshot.getValue(UserDO.class);
                } else {
                   startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));

            }
        });
    }


     /**
      * Checks run in order (name, description, profile loaded) and the first failure shows a
      * snackbar and stops, so nothing is written until all three pass.
      */
     public void addGroup(View view) {

        EditText nametxt = (EditText) this.findViewById(R.id.groupNameEditText);
        EditText desctxt = (EditText) this.findViewById(R.id.descriptionEditText);
        String groupName = nametxt.getText().toString();
        if(groupName==null||"".equals(groupName)){
            Helper.showSnackBar(parentLayout,getResources().getString(R.string.group_name_error_message));
        }
        else {
            // Upper-cases the first letter of each whitespace-separated word and leaves the rest
            // unchanged, e.g. "my kids club" becomes "My Kids Club".
            groupName = WordUtils.capitalize(groupName);
            String description = desctxt.getText().toString();
            if(description==null||"".equals(description)){
                Helper.showSnackBar(parentLayout,getResources().getString(R.string.group_desc_error_message));
            } else if (loggedInUserDO == null) {
                Helper.showSnackBar(parentLayout, "Your profile is still loading. Please try again.");
            } else {
                GroupDO groupDO = new GroupDO();
                HashMap<String, String> admins = new HashMap<>();
                HashMap<String, TrimmedUserForGroupDO> users = new HashMap<>();
                // The creator's member entry uses one timestamp for both joining and accepting,
                // with "First User" in place of an accepting user id.
                TrimmedUserForGroupDO trimmedUserDO = new TrimmedUserForGroupDO();
                trimmedUserDO.setName(loggedInUserDO.getName());
                trimmedUserDO.setProfilePic(loggedInUserDO.getProfilePic());
                trimmedUserDO.setUserId(loggedInUserDO.getUserId());
                trimmedUserDO.setType("user");
                String currentDatetime = Helper.getCurrentDatetime();
                trimmedUserDO.setJoinedOn(currentDatetime);
                trimmedUserDO.setAcceptedOn(currentDatetime);
                trimmedUserDO.setAcceptedByUserId("First User");
                // The creator is the single admin and the single member of a new group, both keyed
                // by uid.
                admins.put(auth.getCurrentUser().getUid(), "1");
                users.put(auth.getCurrentUser().getUid(), trimmedUserDO);
                // A new group gets a random UUID; on edit the stored id replaces it so the same
                // node is overwritten, and the group is marked updated with "1".
                String groupId = UUID.randomUUID().toString();
                if (selectedGroupDO != null) {
                    groupId = selectedGroupDO.getGroupId();
                    groupDO.setUpdated("1");
                }
                groupDO.setName(groupName);
                groupDO.setDescription(description);
                groupDO.setGroupId(groupId);
                // On edit the stored admins and users are kept, so the creator entries built above
                // are only used for a new group.
                if (selectedGroupDO == null) {
                    groupDO.setAdmins(admins);
                    groupDO.setUsers(users);
                } else {
                    groupDO.setAdmins(selectedGroupDO.getAdmins());
                    groupDO.setUsers(selectedGroupDO.getUsers());
                }
                // A new group gets the remote config default picture and an edited group keeps its
                // stored one; a picked image is not stored on the group here.
                groupDO.setProfilePic(selectedGroupDO != null ? selectedGroupDO.getProfilePic() : getmFirebaseRemoteConfig().getString("group_default_icon"));
                // An empty selectedHiveId keeps the stored hive id on edit and leaves a new group
                // without a hive id.
                if(selectedHiveId!=null && !"".equals(selectedHiveId)){
                    groupDO.setHiveId(selectedHiveId);
                } else if (selectedGroupDO != null) {
                    groupDO.setHiveId(selectedGroupDO.getHiveId());
                }
                // A new group is written under users/<uid>/groups/<groupId>, while the listener
                // below waits on the separate groups/<groupId> node.
                if (selectedGroupDO == null) {
                    Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).child("groups").child(groupDO.getGroupId()).setValue(groupDO);
                    showProgressDialog();
                    // Wait until the group node exists before opening its detail screen
                    valueEventListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The first callback can report a node that does not exist yet, so
                            // navigation waits for a snapshot that exists.
                            if(dataSnapshot.exists()) {
                                // The listener is removed before navigating so that later changes
                                // to the group do not open the detail screen again.
                                groupRef.removeEventListener(valueEventListener);
                                hideProgressDialog();
                                goToGroupDetail(groupDO.getGroupId());
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // On failure the progress dialog is hidden so the screen does not stay
                            // blocked, and the error text is shown.
                            hideProgressDialog();
                            Helper.showSnackBar(parentLayout, databaseError.getMessage());
                        }
                    };
                    // groupRef is assigned before the listener is added, so the callback can use
                    // it to remove itself.
                    groupRef = Helper.getInstance().getReference().child("groups").child(groupId);
                    groupRef.addValueEventListener(valueEventListener);
                } else {
                    // Edits go straight to groups/<groupId>, and the detail screen opens without
                    // waiting for the write to complete.
                    Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).setValue(groupDO);
                    goToGroupDetail(groupDO.getGroupId());
                }
            }
        }
    }

    /**
     * This screen is not finished, so Back from the detail screen returns to the form.
     */
    private void goToGroupDetail(String groupId) {
         Intent intent = new Intent(getApplicationContext(), GroupDetailActivity.class);
         intent.putExtra("GROUP_ID",groupId);
         startActivity(intent);
    }

    /**
     * With a KID_ID from the place extras, skipping opens that kid's home screen; otherwise it
     * just closes this screen.
     */
    public void skip(View view) {
        if(kidId!=null && !"".equals(kidId)) {
            Intent intent = new Intent(getApplicationContext(), KidHomeActivity.class);
            intent.putExtra("KID_ID", kidId);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("request_code", requestCode + " " + requestCode + " " + data);
        // Results with any other request code are ignored here.
        if (requestCode == CAMERA_IMAGE_REQUEST_CODE || requestCode == GALLERY_IMAGE_REQUEST_CODE) {
            imageutils.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Uri mSelectedImageUri;
    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture PICTURE_TYPE) {
        // A null uri means no usable image came back, and the user is asked to pick one from the
        // gallery.
        mSelectedImageUri = uri;
        Log.d("IMAGE_ATTACHMENT", PICTURE_TYPE.toString());
        if (mSelectedImageUri != null) {
            Log.d("Selected_image_uri", mSelectedImageUri.toString());
        } else {
            Toast.makeText(this, "Select an image from the Gallery", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setAndUploadImage(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture PICTURE_TYPE) {
        // Keeps the picked bitmap and file name; the preview changes only when the pick started
        // from the group picture button.
        bitmap = file;
        file_name = filename;
        if (profile_pic_upload) {
            profilePic.setImageBitmap(file);
        }

        String path = Environment.getExternalStorageDirectory()
                + File.separator
                + "ImageAttach" + File.separator;

        // Saves a copy of the picked image into an ImageAttach folder at the root of external
        // storage.
        imageutils.createImage(file, filename, path, false);
        File imageRoot = new File(path + filename);
        Date newdate = new Date();
    }

    /**
     * A cached hive list is shown at once; otherwise the user's connections are read to find the
     * kids.
     */
    public void selectHive(View view){
        if(myKidHives.size()>0){
            showHiveListInDialog();
        }else{
            Helper.getInstance().getReference().child("connections").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        // A first pass counts kid-type connections so the countdown is known
                        // before any read starts; e.g. with three connections of which two are
                        // kids, the counter starts at 2 and the list is shown after the second
                        // hive read answers. With no kids, no progress dialog or message is shown.
                        int totalKids = 0;
                        for(DataSnapshot dsp: dataSnapshot.getChildren()){
                            if("kid".equalsIgnoreCase(dsp.getValue(ConnectionDO.class).getType())){
                                totalKids = totalKids + 1;
                            }
                        }
                        if(totalKids>0){
                            showProgressDialog();
                            final AtomicInteger kidsCounter = new AtomicInteger(totalKids);
                            // Publishing the new counter makes callbacks still pending from an
                            // earlier round fail the reference check below.
                            totalKidsAtomic = kidsCounter;
                            for(DataSnapshot dsp: dataSnapshot.getChildren()){
                                ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                                if("kid".equalsIgnoreCase(connectionDO.getType())){
                                    Helper.getInstance().getReference().child("users").child(connectionDO.getUid()).child("hives").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // Callbacks from a superseded round return without
                                            // adding hives or counting down.
                                            if (kidsCounter != totalKidsAtomic) return;
                                            if(dataSnapshot.exists()){
                                                for(DataSnapshot dsp: dataSnapshot.getChildren()){
                                                    HiveDO hiveDO = dsp.getValue(HiveDO.class);
                                                    myKidHives.add(hiveDO);
                                                }
                                                // Each kid counts down exactly once, whether or not
                                                // it has hives, so the list appears after the last
                                                // kid answers.
                                                int totalKids = totalKidsAtomic.decrementAndGet();
                                                if(totalKids<=0){
                                                    hideProgressDialog();
                                                    showHiveListInDialog();
                                                }
                                            } else {
                                                // A kid with no hives node still counts down, so it
                                                // cannot hold the progress dialog open.
                                                int totalKids = totalKidsAtomic.decrementAndGet();
                                                if(totalKids<=0){
                                                    hideProgressDialog();
                                                    showHiveListInDialog();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            if (kidsCounter != totalKidsAtomic) return;
                                            // Failed reads count down too, so one kid's error
                                            // neither blocks the dialog nor stops the other kids'
                                            // hives from being shown.
                                            int totalKids = totalKidsAtomic.decrementAndGet();
                                            if(totalKids<=0){
                                                hideProgressDialog();
                                                showHiveListInDialog();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }else{
                        // Shown when the user has no connections node at all; connections that
                        // contain no kids show nothing.
                        Helper.showSnackBar(parentLayout,"No hives found in your kid list. Please add hives to your kids profile first.");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Helper.showSnackBar(parentLayout,"No hives found in your kid list. Please add hives to your kids profile first.");
                }
            });
        }
    }

    private void showHiveListInDialog(){
        // Reports only how many hives were collected, as a long toast.
        Toast.makeText(getApplicationContext(),"Total hives : "+myKidHives.size(),Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.group.CreateGroupActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.group.CreateGroupActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the group listener if addGroup left it waiting, so its callback cannot navigate
        // after the screen is gone.
        if (groupRef != null && valueEventListener != null) {
            groupRef.removeEventListener(valueEventListener);
        }
        super.onDestroy();
    }
}
