/*
 * Lets the signed-in parent create a new kid profile or edit an existing one, using the Firebase
 * Realtime Database, Firestore and Storage. onCreate starts several one-shot reads whose results
 * land in shared fields: the user's connections go into myKids and spouseId, the user's own record
 * into loggedInUserDO and authenticatedUserDO, and, when a KID_ID extra is passed, the kid's
 * record into kidDO. addKid later reads those fields, so it relies on the reads having returned. A
 * picked photo comes back through the Imageutils callbacks, is cropped and uploaded in the
 * background, and its download URL is left in uploadedPhotoURL for addKid to use. After a new kid
 * is saved, checkForHiveInvitation chooses the next screen from the intent extras and from any
 * pending invitations.
 */
package com.obvono.android.kid;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.yalantis.ucrop.UCrop;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.NewKidDO;
import com.obvono.android.dataobject.PostingDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.hive.AddKidToHiveActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.Imageutils;
import com.obvono.android.utility.LilHiveParentActivity;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.text.WordUtils;

/**
 * Is the listener passed to Imageutils in onCreate. Picked images come back through the overridden
 * image_attachment and setAndUploadImage methods further down.
 */
public class AddKidActivity extends LilHiveParentActivity implements GoogleApiClient.OnConnectionFailedListener, Imageutils.ImageAttachmentListener {

    /**
     * Languages ticked in the multi-choice dialog. The same list is reused every time the dialog
     * opens, so earlier ticks are restored each time showSelectDataDialog runs.
     */
    protected ArrayList<CharSequence> selectedLanguages = new ArrayList<>();
    /**
     * Kid connections of the signed-in user, filled asynchronously in onCreate and refilled in
     * onResume. addKid compares the typed first name against these entries, so while the read is
     * still pending the list is empty and no duplicate is detected.
     */
    List<ConnectionDO> myKids;
    EditText languagesEditText;
    /**
     * Stored record of the kid being edited. It is non-null only after the users/<kidId> read
     * returns, and addKid takes the update path only when both this and kidId are set.
     */
    private UserDO kidDO;
    /**
     * Tags which field the open multi-choice dialog belongs to. onChangeSelectedData writes to the
     * languages field only when this holds "languages".
     */
    private String selected;
    /**
     * Choices for the language dialog, split from the comma-separated "languages" remote config
     * value in onCreate.
     */
    private List<String> availableLanguages;
    private PolygonImageView profilePic;
    private RadioButton maleCheckBox;
    private RadioButton femaleCheckBox;
    /**
     * Id of the kid being edited, taken from the KID_ID extra. addKid also assigns the newly
     * generated id here, and the navigation intents in checkForHiveInvitation pass that value on.
     */
    private String kidId;
    /**
     * Uid of the first connection whose type is exactly "spouse". A new kid gets it as the other
     * parent; it stays null when no such connection exists or when the read has not returned yet.
     */
    private String spouseId;
    /**
     * Signed-in user's record from its own read in onCreate. addKid builds the new kid's title
     * from its first name.
     */
    private UserDO authenticatedUserDO;
    private String picType;
    private String hiveAddedKidId;
    /**
     * Also the signed-in user's record, from a separate read. It supplies the default last name,
     * the location, the parent's gender and the phone number. It is reloaded after a kid is
     * created when the phone number is not numeric.
     */
    private UserDO loggedInUserDO;
    RelativeLayout parentLayout;
    /**
     * visitedFrom and the extras declared below decide where the screen goes after saving. They
     * are read in the edit branch of addKid and in checkForHiveInvitation.
     */
    private String visitedFrom;
    private String enterpriseIdToEnroll;
    private String classNameToEnroll;
    private String academicYearToEnroll;
    private String groupId;
    private String backToAddHive;

    /**
     * Request codes that onActivityResult forwards to Imageutils, together with the editor code
     * and the UCrop code.
     */
    private int GALLERY_IMAGE_REQUEST_CODE = 1001;
    private int CAMERA_IMAGE_REQUEST_CODE = 1000;
    private String file_name;
    private Bitmap bitmap;
    private Bitmap imageFile;
    private String imageFileName;

    /**
     * Download URL of the last uploaded photo. Only an upload success listener sets it, so saving
     * before an upload finishes falls back to the stored avatar or the gender default.
     */
    private String uploadedPhotoURL;
    Imageutils imageutils;
    private ImageView user_profile_pic;
    private Uri mSelectedImageUri;

    /**
     * Guards Save against double taps. addKid sets it on entry and clears it on every validation
     * failure and on a failed create write; a successful save leaves it set.
     */
    private boolean kidCreationOn = false;

    /**
     * Skip-confirmation dialog, kept as a field so that its Cancel button listener can dismiss it.
     */
    private AlertDialog dialog;

    Button save_action_button;
    Button skip_action_button;
    /**
     * Permission request code. Its value 4 is the case that onRequestPermissionsResult matches.
     */
    final static Integer READ_EXST = 0x4;
    /**
     * Set when the photo button is tapped. setAndUploadImage shows the picked bitmap in the
     * preview only while this is true.
     */
    boolean profile_pic_upload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Records this activity's creation time for Firebase Performance start-up tracing, before
        // the parent onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.kid.AddKidActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_kid);


        // Replaces the action bar title with a custom view that holds the Save and Skip buttons
        // looked up just below, and keeps the up arrow.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_with_custom_button);

        save_action_button = (Button) findViewById(R.id.save_action_button);
        save_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addKid(v);
            }
        });

        skip_action_button = (Button) findViewById(R.id.skip_action_button);
        skip_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skip reads the user's connections once. If any connection has type "kid"
                // (case-insensitive), it goes straight home; otherwise it asks for confirmation
                // first.
                Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        boolean kidAdded = false;
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                                // A connection with no type is ignored instead of being compared.
                                if(connectionDO.getType() != null){
                                    if("kid".equalsIgnoreCase(connectionDO.getType())){
                                        kidAdded = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if(!kidAdded){

                            AlertDialog.Builder mBuilder;

                            // The confirmation reuses the delete-confirmation layout and swaps in
                            // its own question text.
                            mBuilder = new AlertDialog.Builder(AddKidActivity.this);
                            View mView = getLayoutInflater().inflate(R.layout.dialog_delete_confirmation, null);

                            TextView deleteDesc = (TextView) mView.findViewById(R.id.deleteDesc);
                            deleteDesc.setText("Do you want to skip without adding kid?");

                            Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
                            Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Dismisses the dialog held in the field, which is the one
                                    // created just below.
                                    dialog.dismiss();
                                }
                            });

                            proceedBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));

                                }
                            });

                            mBuilder.setView(mView);
                            dialog = mBuilder.create();

                            // A transparent window background lets the inflated layout's own shape
                            // show in place of the default dialog frame.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            dialog.show();

                        }else {

                            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));

                        }

                    }

                    // A cancelled read does nothing, so the tap then has no visible effect.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            }
        });

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout,this);

        // My Spouse
        Helper.getInstance().getReference().child("connections").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only the first child whose type is exactly "spouse" is kept; the loop stops
                // there.
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                        if ("spouse".equals(connectionDO.getType())) {
                            spouseId = connectionDO.getUid();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Extras are read only when present. Without them every routing field stays null, so after
        // a new kid is saved checkForHiveInvitation sends the user to AddKidToHiveActivity with
        // GO_TO_HOME.
        Intent intent = getIntent();
        if (intent.getExtras() != null) {

            visitedFrom = intent.getExtras().getString("VISITED_FROM");
            hiveAddedKidId = intent.getExtras().getString("HIVE_ADDED_KID_ID");
            enterpriseIdToEnroll = intent.getExtras().getString("ENROLL_TO_HIVE_ID");
            classNameToEnroll = intent.getExtras().getString("ENROLL_TO_CLASS_NAME");
            academicYearToEnroll = intent.getExtras().getString("ENROLL_TO_ACADEMIC_YEAR");
            groupId = intent.getExtras().getString("GROUP_ID");
            kidId = intent.getExtras().getString("KID_ID");
            backToAddHive = intent.getExtras().getString("BACK_TO_ADD_HIVE");

            // A KID_ID extra switches to edit mode. The kid's record is loaded, the header becomes
            // "Update <first name>'s Profile", and populateKid fills the form.
            if (kidId != null) {

                Helper.getInstance().getReference().child("users").child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {

                            kidDO = dataSnapshot.getValue(UserDO.class);

                            TextView user_profile_name = findViewById(R.id.user_profile_name);
                            user_profile_name.setText("Update " + kidDO.getFirstName() + "'s Profile");

                            populateKid();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }

        // First fill of the kid list. onResume, which runs right after onCreate, replaces it with
        // a fresh list and reads it again.
        myKids = new ArrayList<>();

        Helper.getInstance().getReference().child("connections/" + auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                        if ("kid".equals(connectionDO.getType())) {
                            myKids.add(connectionDO);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        user_profile_pic = findViewById(R.id.uploadPicBtn);
        imageutils = new Imageutils(this);

        // Tapping the picture first makes sure read-storage permission is held. The picker then
        // opens either at once or from onRequestPermissionsResult.
        user_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                profile_pic_upload = true;
                permission_check(1);

            }
        });

        // Pre-fills the kid's last name with the parent's last name only when creating, so an edit
        // keeps the last name that populateKid loads.
        Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    loggedInUserDO = dataSnapshot.getValue(UserDO.class);

                    EditText kidLastNameEditText = (EditText) findViewById(R.id.kidLastNameEditText);
                    if (kidId == null) {
                        kidLastNameEditText.setText(loggedInUserDO.getLastName());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        maleCheckBox = findViewById(R.id.male_radio_button);
        femaleCheckBox = findViewById(R.id.female_radio_button);
        languagesEditText = findViewById(R.id.languageISpeak);

        profilePic = findViewById(R.id.kidProfilePic);

        // Starts with the boy avatar because Male is checked by default just below.
        // radioButtonClicked switches it while no photo is set.
        GlideApp.with(this).load(getmFirebaseRemoteConfig().getString("boy_default_avatar")).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(profilePic);

        maleCheckBox.setChecked(true);

        availableLanguages = new ArrayList<>();

        // The remote config list is split on commas only. Spaces around names are kept, and the
        // names appear in the dialog in the order given.
        String languages = getmFirebaseRemoteConfig().getString("languages");
        if (languages != null) {

            String languagesArr[] = languages.split(",");

            for (int i = 0; i < languagesArr.length; i++) {
                availableLanguages.add(languagesArr[i]);
            }

        }

        // Loads the user record a second time into authenticatedUserDO; addKid reads both copies.
        Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    authenticatedUserDO = dataSnapshot.getValue(UserDO.class);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        setFullScreenLayout();
        changeStatusBarColor();
    }


    /**
     * Entry point from the photo button. It asks for read-storage permission under READ_EXST
     * through askForPermission.
     */
    public void permission_check(int code){

        askForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXST);


    }

    /**
     * If the permission is already granted, opens the Imageutils picker at once in PROFILE mode.
     * Otherwise it requests the permission, and the picker opens from onRequestPermissionsResult
     * once the user grants it.
     */
    private void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            //This is called if user has denied the permission before
            //In this case the permission is just asked again
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {
            // PICTURE_TYPE is set on the Imageutils class before each launch so that the returned
            // image is tagged as a profile picture.
            Imageutils.PICTURE_TYPE = Imageutils.Picture.PROFILE;
            Log.d("IMAGE", Imageutils.PICTURE_TYPE.toString());
            imageutils.imagepicker(1);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues only when the first requested permission now checks as granted. A denial
        // leaves the screen unchanged.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // READ_EXST
                case 4:
                    // Repeats the already-granted branch of askForPermission for the READ_EXST
                    // request.
                    Imageutils.PICTURE_TYPE = Imageutils.Picture.PROFILE;
                    Log.d("IMAGE", Imageutils.PICTURE_TYPE.toString());
                    imageutils.imagepicker(1);
                    break;
            }
        }
    }


    /**
     * The toolbar up arrow acts like the back button; any other item goes to the parent handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Today's year, month and day, refreshed on every setDob call and used as the picker's
     * starting date.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Opens a date picker that starts at today and writes the chosen date into the birth date
     * field as dd/MM/yyyy. monthOfYear is zero-based, matching Calendar.set, so a raw value of 2
     * is printed as "03".
     */
    public void setDob(View v) {
        // Get Current Date
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {


                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        String dobStr = sdf.format(calendar.getTime());

                        EditText dobEditText = (EditText) findViewById(R.id.dobEditText);
                        dobEditText.setText(dobStr);

                    }
                }, mYear, mMonth, mDay);

        // Capping the picker at the current time keeps birth dates out of the future.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Validates the form, then either updates the kid held in kidDO (edit mode) or creates a new
     * kid user, connection and post. Checks run in this order: first name, duplicate name (only
     * when creating), last name, date of birth. Each failure shows a message, clears kidCreationOn
     * and returns.
     */
    public void addKid(View view) {

        if (!kidCreationOn) {

            kidCreationOn = true;

            System.out.println("===>> add kid");
            EditText kidFirstNameEditText = (EditText) findViewById(R.id.kidFirstNameEditText);
            // WordUtils.capitalize upper-cases the first letter of each space-separated word, so
            // "mary ann" becomes "Mary Ann" before it is checked and saved.
            String kidFirstName = WordUtils.capitalize(kidFirstNameEditText.getText().toString());
            if (!"".equalsIgnoreCase(kidFirstName)) {

                boolean found = false;
                System.out.println("===>> total my kids " + myKids.size());
                // Names are compared lower-cased and trimmed, so a typed "Sam " matches an
                // existing "sam".
                for (int i = 0; i < myKids.size(); i++) {

                    String kidFirstNameInSmall = kidFirstName.toLowerCase().trim();
                    String addedKidFirstName = myKids.get(i).getFirstName().toLowerCase().trim();
                    System.out.println("===>> >> >> " + kidFirstNameInSmall + " :: " + addedKidFirstName);

                    if (kidFirstNameInSmall.equals(addedKidFirstName)) {
                        found = true;
                        break;
                    }
                }

                // When editing, the kid's own entry in myKids would always match, so a found name
                // blocks saving only when no kidId is set.
                if (kidId == null && found) {
                    Helper.showSnackBar(parentLayout, "You have already added " + kidFirstName);
                    kidCreationOn = false;
                    return;
                }

                EditText kidLastNameEditText = (EditText) findViewById(R.id.kidLastNameEditText);
                String kidLastName = WordUtils.capitalize(kidLastNameEditText.getText().toString());

                // The last name is required, though the parent's last name is pre-filled when
                // creating.
                if ("".equalsIgnoreCase(kidLastName)) {
                    Helper.showSnackBar(parentLayout, "Please enter your kid last name");
                    kidCreationOn = false;
                    return;
                }

                final String kidName = kidFirstName + " " + kidLastName;

                // Starts as female and is overwritten by whichever radio button is checked, so
                // with neither checked the kid is saved as female.
                String gender = "female";
                if (maleCheckBox.isChecked()) {
                    gender = "male";
                }
                if (femaleCheckBox.isChecked()) {
                    gender = "female";
                }


                // Only emptiness is checked here. The text comes either from setDob in dd/MM/yyyy
                // form or from the stored record.
                EditText dobEditText = (EditText) findViewById(R.id.dobEditText);
                final String dob = dobEditText.getText().toString();
                if ("".equalsIgnoreCase(dob)) {
                    Toast.makeText(getApplicationContext(), "Please enter a valid date of birth", Toast.LENGTH_SHORT).show();
                    kidCreationOn = false;
                    return;
                }

                // The gender default avatar is used when creating with no uploaded photo. Edit
                // mode replaces it below.
                String avatar = null;
                if ("male".equalsIgnoreCase(gender)) {
                    avatar = getmFirebaseRemoteConfig().getString("boy_default_avatar");
                } else {
                    avatar = getmFirebaseRemoteConfig().getString("girl_default_avatar");
                }

                // Splits the field on commas, trims each part and drops empty parts, so "English,
                // ,Hindi," becomes [English, Hindi].
                final ArrayList<String> languagesISpeak = new ArrayList<>();
                final String languagesISpeakStr = languagesEditText.getText().toString();
                if (languagesISpeakStr != null && !"".equals(languagesISpeakStr)) {
                    String languagesISpeakArr[] = languagesISpeakStr.split(",");
                    for (int i = 0; i < languagesISpeakArr.length; i++) {
                        String language = languagesISpeakArr[i].trim();
                        if (!"".equals(language)) {
                            languagesISpeak.add(language);
                        }
                    }
                }

                System.out.println("---___ " + uploadedPhotoURL);

                // Edit mode needs both the id and the loaded record. If either is missing, the
                // create path below runs instead.
                if (kidDO != null && kidId != null) {

                    // A freshly uploaded photo takes priority; otherwise the kid's stored picture
                    // is kept rather than the gender default.
                    if (uploadedPhotoURL != null && !"".equals(uploadedPhotoURL)) {
                        avatar = uploadedPhotoURL;
                    } else {
                        avatar = kidDO.getProfilePic();
                    }
                    System.out.println("---___ #1 " + avatar);

                    // Keeps the title in line with a gender change. A title ending in "Daughter"
                    // saved as male gets "Son" in its place, and the reverse for female; any other
                    // ending is left as it is.
                    String title = kidDO.getTitle();
                    if (title != null) {
                        if ("male".equalsIgnoreCase(gender) && title.endsWith("Daughter")) {
                            title = title.substring(0, title.length() - "Daughter".length()) + "Son";
                        } else if (!"male".equalsIgnoreCase(gender) && title.endsWith("Son")) {
                            title = title.substring(0, title.length() - "Son".length()) + "Daughter";
                        }
                    }

                    // updateChildren writes only these keys and leaves the rest of the kid's
                    // record, such as languagesISpeak, as it is.
                    HashMap<String, Object> updatedVal = new HashMap<>();
                    updatedVal.put("firstName", kidFirstName);
                    updatedVal.put("dateOfBirth", dob);
                    updatedVal.put("lastName", kidLastName);
                    updatedVal.put("name", kidName);
                    updatedVal.put("gender", gender);
                    updatedVal.put("profilePic", avatar);
                    updatedVal.put("updated", "1");
                    updatedVal.put("title", title);

                    // Update User
                    Helper.getInstance().getReference().child("users").child(kidId).updateChildren(updatedVal);

                    // When the first name changed, each linked parent's title is reloaded, and
                    // String.replace swaps every occurrence of the old first name in it for the
                    // new one.
                    if (kidDO.getFatherId() != null && !"".equalsIgnoreCase(kidDO.getFatherId())) {

                        // A change only in letter case does not count as a rename, so the parents'
                        // titles are not touched.
                        if (!kidDO.getFirstName().equalsIgnoreCase(kidFirstName)) {

                            Helper.getInstance().getReference().child("users").child(kidDO.getFatherId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {

                                        UserDO father = dataSnapshot.getValue(UserDO.class);

                                        String currentTitle = father.getTitle();
                                        if (currentTitle != null) {
                                            currentTitle = currentTitle.replace(kidDO.getFirstName(), kidFirstName);

                                            HashMap<String, Object> userUpdatedVal = new HashMap<>();
                                            userUpdatedVal.put("title", currentTitle);
                                            userUpdatedVal.put("updated", "1");
                                            // The update is written under the snapshot's key,
                                            // which is the parent id that was read.
                                            Helper.getInstance().getReference().child("users").child(dataSnapshot.getKey()).updateChildren(userUpdatedVal);
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }

                    // Same title refresh for the mother's record.
                    if (kidDO.getMotherId() != null && !"".equalsIgnoreCase(kidDO.getMotherId())) {

                        if (!kidDO.getFirstName().equalsIgnoreCase(kidFirstName)) {

                            Helper.getInstance().getReference().child("users").child(kidDO.getMotherId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {

                                        UserDO mother = dataSnapshot.getValue(UserDO.class);

                                        String currentTitle = mother.getTitle();
                                        if (currentTitle != null) {
                                            currentTitle = currentTitle.replace(kidDO.getFirstName(), kidFirstName);

                                            HashMap<String, Object> userUpdatedVal = new HashMap<>();
                                            userUpdatedVal.put("title", currentTitle);
                                            userUpdatedVal.put("updated", "1");
                                            Helper.getInstance().getReference().child("users").child(dataSnapshot.getKey()).updateChildren(userUpdatedVal);

                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }

                    // The signed-in user's connection entry keeps its own copy of the kid's name
                    // and picture, so that copy is updated separately.
                    HashMap<String, Object> updatedVal1 = new HashMap<>();
                    updatedVal1.put("firstName", kidFirstName);
                    updatedVal1.put("name", kidName);
                    updatedVal1.put("profilePic", avatar);

                    // Update Connection
                    Helper.getInstance().getReference().child("connections").child(auth.getCurrentUser().getUid()).child(kidId).updateChildren(updatedVal1);

                    // Coming back from the add-to-hive flow, the screen reopens
                    // AddKidToHiveActivity for this kid with SCHOOL_ADD; otherwise it just closes.
                    if (backToAddHive != null && "1".equals(backToAddHive)) {

                        finish();

                        Intent intent = new Intent(getApplicationContext(), AddKidToHiveActivity.class);
                        intent.putExtra("SCHOOL_ADD", "1");
                        intent.putExtra("KID_ID", kidId);
                        startActivity(intent);

                    } else {
                        finish();
                    }

                    // The edit path ends here and does not wait for the writes above to complete.
                    return;
                }


                // Create path: builds the full kid record. The uploaded photo URL, when present,
                // overrides the gender avatar.
                final UserDO userDO = new UserDO();
                userDO.setProfilePic(avatar);
                if (uploadedPhotoURL != null && !"".equals(uploadedPhotoURL)) {
                    userDO.setProfilePic(uploadedPhotoURL);
                }
                userDO.setName(kidName);
                userDO.setFirstName(kidFirstName);
                userDO.setLastName(kidLastName);
                userDO.setGender(gender);
                userDO.setOnline("0");
                userDO.setDateOfBirth(dob);
                userDO.setLanguagesISpeak(languagesISpeak);
                userDO.setType("kid");
                // The location is copied from the parent's record, so this path needs the user
                // read from onCreate to have returned.
                userDO.setLongitude(loggedInUserDO.getLongitude());
                userDO.setLatitude(loggedInUserDO.getLatitude());

                // If logged in user is male then set him as father of kid, otherwise set as mother
                System.out.println("=== loggedInUserDO GENDER " + loggedInUserDO.getGender());
                // The comparison is case-sensitive: only exactly "male" makes the user the father,
                // and any other value, including null, makes the user the mother. The spouse found
                // in onCreate, if any, fills the other parent slot.
                if ("male".equals(loggedInUserDO.getGender())) {
                    System.out.println("=== Set Father ID " + auth.getCurrentUser().getUid());
                    userDO.setFatherId(auth.getCurrentUser().getUid());
                    if (spouseId != null) {
                        userDO.setMotherId(spouseId);
                    }
                } else {
                    System.out.println("=== Set Mother ID " + auth.getCurrentUser().getUid());
                    userDO.setMotherId(auth.getCurrentUser().getUid());
                    if (spouseId != null) {
                        userDO.setFatherId(spouseId);
                    }
                }
                // Both branches build the same text, so the title depends only on the kid's
                // gender: "<parent first name>'s Son" or "<parent first name>'s Daughter".
                if ("male".equalsIgnoreCase(authenticatedUserDO.getGender())) {
                    if ("male".equals(userDO.getGender())) {
                        userDO.setTitle(authenticatedUserDO.getFirstName() + "'s Son");
                    } else {
                        userDO.setTitle(authenticatedUserDO.getFirstName() + "'s Daughter");
                    }
                } else {
                    if ("male".equals(userDO.getGender())) {
                        userDO.setTitle(authenticatedUserDO.getFirstName() + "'s Son");
                    } else {
                        userDO.setTitle(authenticatedUserDO.getFirstName() + "'s Daughter");
                    }
                }

                // The new kid id is the parent's uid, two underscores and a random UUID. It is
                // also stored in kidId so that the navigation later on can pass it along.
                final String userId = auth.getCurrentUser().getUid() + "__" + UUID.randomUUID().toString();
                userDO.setUserId(userId);
                kidId = userId;

                System.out.println("=== addKid " + userDO.getUserId() + " // " + userDO.getFatherId() + " // " + userDO.getMotherId());

                showProgressDialog();
                Helper.getInstance().getReference().child("users").child(userId).setValue(userDO);
                // The rest of the flow hangs off this write. Listeners registered with the
                // activity are dropped when it stops. On failure the guard is cleared so that Save
                // can be tried again.
                Helper.getInstance().getReference().child("users").child(userId).setValue(userDO)
                        .addOnSuccessListener(AddKidActivity.this, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                hideProgressDialog();

                                // Mirrors a minimal Firestore document for the kid that holds only
                                // its id and the type "kid".
                                Map<String, Object> userData = new HashMap<>();
                                userData.put("userId", userId);
                                userData.put("type", "kid");
                                Helper.getFirestoreInstance().collection("users").document(userId).set(userData);


                                // The pronoun follows the parent's gender using the same exact
                                // "male" comparison as the parent assignment above.
                                String hisOrHer;
                                if ("male".equals(loggedInUserDO.getGender())) {
                                    hisOrHer = "his";
                                } else {
                                    hisOrHer = "her";
                                }
                                String message;
                                // Names are HTML-escaped because the post message is HTML markup.
                                // A name like "A&B" is stored as "A&amp;B".
                                String parentFirstNameHtml = htmlText(loggedInUserDO.getFirstName());
                                String kidFirstNameHtml = htmlText(userDO.getFirstName());
                                // The relation word is Son or Daughter from the kid's gender and
                                // is shown bold and enlarged next to the escaped kid name.
                                if ("male".equals(userDO.getGender())) {
                                    message = parentFirstNameHtml + " has added <span style='color:#000000; font-size:16px;'><b>" + kidFirstNameHtml + "</b></span> as " + hisOrHer + " <span style='color:#000000; font-size:16px;'><b>Son</b></span>.";
                                } else {
                                    message = parentFirstNameHtml + " has added <span style='color:#000000; font-size:16px;'><b>" + kidFirstNameHtml + "</b></span> as " + hisOrHer + " <span style='color:#000000; font-size:16px;'><b>Daughter</b></span>.";
                                }

                                PostingDO postDO = new PostingDO();
                                postDO.setUserProfilePic(loggedInUserDO.getProfilePic());
                                postDO.setUserName(loggedInUserDO.getName());
                                postDO.setPostId(UUID.randomUUID().toString());
                                postDO.setKidId(userDO.getUserId());
                                postDO.setKidName(userDO.getName());
                                postDO.setKidProfilePic(userDO.getProfilePic());
                                // This check ignores case, unlike the pronoun choice above, so a
                                // stored "Male" gives "his kid" here but "her" in the message.
                                if ("male".equalsIgnoreCase(loggedInUserDO.getGender())) {
                                    postDO.setPostedByTitle(loggedInUserDO.getFirstName() + " has added his kid");
                                } else {
                                    postDO.setPostedByTitle(loggedInUserDO.getFirstName() + " has added her kid");
                                }
                                postDO.setPostedByUserId(auth.getCurrentUser().getUid());
                                postDO.setPostedDatetime(Helper.getCurrentDatetime());
                                postDO.setCreatedDatetime(Helper.getCurrentDatetime());
                                postDO.setAllowFamily("1");
                                postDO.setAllowFriend("1");
                                postDO.setLatitude(loggedInUserDO.getLatitude());
                                postDO.setLongitude(loggedInUserDO.getLongitude());
                                postDO.setMessage(message);
                                postDO.setType("kid_added");

                                // push() creates a new unique, time-ordered key under the user's
                                // posts, so each kid added gets its own post.
                                Helper.getInstance().getReference().child("posts").child(auth.getCurrentUser().getUid()).push().setValue(postDO);

                                // Adds the kid to the parent's connections under the kid's id,
                                // with zeroed message and update counters.
                                ConnectionDO connectionDO = new ConnectionDO();
                                connectionDO.setName(userDO.getName());
                                connectionDO.setFirstName(userDO.getFirstName());
                                connectionDO.setProfilePic(userDO.getProfilePic());
                                connectionDO.setOnline(userDO.getOnline());
                                connectionDO.setTotalNewMessages("0");
                                connectionDO.setTotalUpdates("0");
                                connectionDO.setType("kid");
                                connectionDO.setBirthday(userDO.getDateOfBirth());
                                connectionDO.setConnectionTitle(userDO.getTitle());
                                connectionDO.setUid(userDO.getUserId());
                                connectionDO.setConnectedDatetime(Helper.getCurrentDatetime());
                                Helper.getInstance().getReference().child("connections").child(auth.getCurrentUser().getUid()).child(userDO.getUserId()).setValue(connectionDO);


                                final HashMap<String, Object> postHashMap = new HashMap<>();

                                // With a group id, the user goes to that group's screen with its
                                // join dialog. The invitation check is skipped and this screen is
                                // not finished.
                                if (groupId != null) {

                                    Intent intent = new Intent(getApplicationContext(), GroupDetailActivity.class);
                                    intent.putExtra("GROUP_ID", groupId);
                                    intent.putExtra("SHOW_JOIN_DIALOG", "1");
                                    startActivity(intent);


                                } else {

                                    System.out.println("===>> here ... " +loggedInUserDO.getPhoneNumber());

                                    // NumberUtils.isNumber accepts only a numeric literal, so a
                                    // phone number with spaces or dashes between digits fails and
                                    // takes the delayed reload path instead.
                                    if(loggedInUserDO.getPhoneNumber() != null && NumberUtils.isNumber(loggedInUserDO.getPhoneNumber())){
                                        checkForHiveInvitation(userId);
                                    }else{

                                        System.out.println("===>> ... ... ...");

                                        // Reload the logged in user after a delay before checking for invitations
                                        final Handler handler = new Handler();
                                        showProgressDialog();
                                        // Waits five seconds, reloads the user record and then
                                        // checks for invitations. checkForHiveInvitation runs only
                                        // if the reloaded record exists, and the progress dialog
                                        // stays up until then.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                                        if(dataSnapshot.exists()){
                                                            loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                                                            hideProgressDialog();

                                                            checkForHiveInvitation(userId);
                                                        }

                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });

                                            }
                                        }, 5000);
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Closes the progress dialog, reports the error and clears the
                                // guard so that Save can run again.
                                hideProgressDialog();
                                Helper.showSnackBar(parentLayout, "Error while adding kid");
                                kidCreationOn = false;
                            }
                        });

            } else {
                Toast.makeText(getApplicationContext(), "Please enter your kid first name", Toast.LENGTH_SHORT).show();
                kidCreationOn = false;
                return;
            }
        }
    }

    /**
     * Decides where to go after a kid is created. There are three cases. With an enterprise id to
     * enrol in, the kid is enrolled directly. Coming from the hive flow without one,
     * the user is offered any pending invitations. From anywhere else, the user goes to
     * AddKidToHiveActivity with GO_TO_HOME.
     */
    private void checkForHiveInvitation(final String userId) {
        if (enterpriseIdToEnroll != null || (visitedFrom != null && "hiveAddedKidActivity".equalsIgnoreCase(visitedFrom))) {

            // Enrollment hands the new kid id, the class name, the academic year and any invited
            // kid id on to AddKidToHiveActivity.
            if (enterpriseIdToEnroll != null) {

                finish();

                Intent intent = new Intent(getApplicationContext(), AddKidToHiveActivity.class);
                // This uses the userId parameter; the other intents below use the kidId field,
                // which addKid set to the same value.
                intent.putExtra("KID_ID", userId);

                intent.putExtra("ENROLL_TO_HIVE_ID", enterpriseIdToEnroll);
                intent.putExtra("ENROLL_TO_CLASS_NAME", classNameToEnroll);
                intent.putExtra("ENROLL_TO_ACADEMIC_YEAR", academicYearToEnroll);
                if (hiveAddedKidId != null) {
                    intent.putExtra("HIVE_ADDED_KID_ID", hiveAddedKidId);
                }
                startActivity(intent);

            } else {

                // Collects the invitations found under the user's phone number to count them in
                // the dialog.
                final List<NewKidDO> newKids = new ArrayList<>();

                System.out.println("===>> checkForHiveInvitation "+loggedInUserDO.getPhoneNumber());

                // Without a phone number there is no key to look invitations up by, so the user
                // goes straight to AddKidToHiveActivity.
                if (loggedInUserDO.getPhoneNumber() == null) {
                    finish();
                    Intent intent = new Intent(getApplicationContext(), AddKidToHiveActivity.class);
                    intent.putExtra("KID_ID", kidId);
                    intent.putExtra("SCHOOL_ADD", "1");
                    startActivity(intent);
                    return;
                }

                // Invitations are stored under hiveNewKid keyed by phone number, and each child is
                // read as a NewKidDO.
                Helper.getInstance().getReference().child("hiveNewKid").child(loggedInUserDO.getPhoneNumber()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                NewKidDO newKidDO = dsp.getValue(NewKidDO.class);
                                newKids.add(newKidDO);
                            }
                            if (newKids.size() > 0) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(AddKidActivity.this, R.style.MyDialogTheme);
                                builder.setIcon(R.mipmap.ic_launcher);
                                builder.setTitle("New Invitation");
                                // The count in the message is the number of children read.
                                builder.setMessage("You have " + newKids.size() + " new invitation from official hive admin.");

                                String positiveText = "View Invitations";
                                builder.setPositiveButton(positiveText,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Viewing invitations opens HiveAddedKidActivity
                                                // while this screen stays open underneath.
                                                startActivity(new Intent(getApplicationContext(), HiveAddedKidActivity.class));
                                            }
                                        });

                                String negativeText = getString(android.R.string.cancel);
                                builder.setNegativeButton(negativeText,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancelling continues the normal flow, the same as
                                                // when no invitations are found.
                                                finish();
                                                Intent intent = new Intent(getApplicationContext(), AddKidToHiveActivity.class);
                                                intent.putExtra("KID_ID", kidId);
                                                intent.putExtra("SCHOOL_ADD", "1");
                                                startActivity(intent);
                                            }
                                        });

                                AlertDialog dialog = builder.create();
                                dialog.show();

                            } else {

                                finish();

                                Intent intent = new Intent(getApplicationContext(), AddKidToHiveActivity.class);
                                intent.putExtra("KID_ID", kidId);
                                intent.putExtra("SCHOOL_ADD", "1");
                                startActivity(intent);

                            }
                        }else{

                            finish();

                            Intent intent = new Intent(getApplicationContext(), AddKidToHiveActivity.class);
                            intent.putExtra("KID_ID", kidId);
                            intent.putExtra("SCHOOL_ADD", "1");
                            startActivity(intent);

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read falls back to the same AddKidToHiveActivity route, so the
                        // user is not left on this screen.
                        finish();

                        System.out.println("===>> checkForHiveInvitation "+databaseError.getMessage());

                        Intent intent = new Intent(getApplicationContext(), AddKidToHiveActivity.class);
                        intent.putExtra("SCHOOL_ADD", "1");
                        intent.putExtra("KID_ID", kidId);
                        startActivity(intent);
                    }
                });

            }

        } else {
            // Any other origin also goes to AddKidToHiveActivity, with GO_TO_HOME added to the
            // same extras.
            finish();

            Intent intent = new Intent(getApplicationContext(), AddKidToHiveActivity.class);
            intent.putExtra("KID_ID", kidId);
            intent.putExtra("GO_TO_HOME", "1");
            intent.putExtra("SCHOOL_ADD", "1");
            startActivity(intent);
        }
    }

    /**
     * TextUtils.htmlEncode escapes <, >, &, and both quote marks, so "<b>" becomes "&lt;b&gt;" and
     * shows as plain text in the post.
     */
    private static String htmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Sends the user to the home screen; the id argument plays no part.
     */
    private void finishAdding(String userId) {
        goToUserHome();
    }

    /**
     * Opens KidHomeActivity for the given kid id.
     */
    private void goToKidHome(String userId) {
        Intent intent = new Intent(this, KidHomeActivity.class);
        intent.putExtra("KID_ID", userId);
        startActivity(intent);
    }

    private void goToUserHome() {
        Intent intent = new Intent(this, UserHomeNavigationActivity.class);
        startActivity(intent);
    }

    public void showLanguages(View view) {
        Toast.makeText(getApplicationContext(),
                "Show languages multi select dialog", Toast.LENGTH_LONG).show();
    }

    /**
     * The selected tag is set right after the dialog is shown. That still works because the
     * dialog's tick callbacks arrive only later.
     */
    public void showselectableOptions(View v) {
        switch (v.getId()) {
            case R.id.languageISpeak:
                showSelectDataDialog("Select Languages", availableLanguages, selectedLanguages);
                selected = "languages";
                break;
        }
    }

    /**
     * Rebuilds the field text from the whole selection on every tick, with a trailing comma, so
     * [English, Hindi] gives "English,Hindi,". addKid drops the empty part after the last comma.
     */
    protected void onChangeSelectedData(ArrayList<CharSequence> selectedData) {

        StringBuilder stringBuilder = new StringBuilder();
        for (CharSequence data : selectedData)
            stringBuilder.append(data + ",");

        if ("languages".equals(selected)) {
            languagesEditText.setText(stringBuilder.toString());
        }
    }

    /**
     * Pre-ticks each choice that selectedData already holds and updates that list on every tick,
     * so the field changes before Done is pressed. Done only closes the dialog.
     */
    protected void showSelectDataDialog(String title, final List<String> data,
                                        final ArrayList<CharSequence> selectedData) {
        boolean[] checkedData = new boolean[data.size()];
        int count = data.size();

        for (int i = 0; i < count; i++) {
            // contains relies on equals between the stored items and the String choices, so the
            // same text counts as ticked.
            checkedData[i] = selectedData.contains(data.get(i));
        }

        DialogInterface.OnMultiChoiceClickListener coloursDialogListener =
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked)
                            selectedData.add(data.get(which));
                        else
                            selectedData.remove(data.get(which));
                        onChangeSelectedData(selectedData);
                    }
                };

        // The choices are copied into an array because setMultiChoiceItems takes CharSequence[]
        // and matches it by index with checkedData.
        CharSequence[] selectableData = data.toArray(new CharSequence[data.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMultiChoiceItems(selectableData, checkedData, coloursDialogListener);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Image editor request code, forwarded to Imageutils along with the camera, gallery and crop
     * codes.
     */
    final static int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
    final static int REQ_CODE_GALLERY_PICKER = 20;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("request_code", (String.valueOf(requestCode) + " " + String.valueOf(requestCode) + " " + data));

        // Only image-related results are handed to Imageutils, which then calls back
        // image_attachment or setAndUploadImage; other request codes are ignored here.
        if (requestCode == CAMERA_IMAGE_REQUEST_CODE || requestCode == GALLERY_IMAGE_REQUEST_CODE || requestCode == REQ_CODE_CSDK_IMAGE_EDITOR || requestCode == UCrop.REQUEST_CROP) {

            imageutils.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * First callback after a pick. A non-null uri goes on to cropping; a null uri shows a hint to
     * choose an image from the gallery.
     */
    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture type) {

        mSelectedImageUri = uri;
        Log.d("IMAGE_ATTACHMENT",type.toString());

        if (mSelectedImageUri != null) {
            Log.d("Selected_image_uri",mSelectedImageUri.toString());
            startCropActivity(mSelectedImageUri);
        } else {

            Toast.makeText(this,"Select an image from the Gallery",Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Receives the final bitmap and shows it in the preview when the photo button started the
     * pick. After a one-second delay it starts the background upload, and uploadedPhotoURL changes
     * only when that upload succeeds.
     */
    @Override
    public void setAndUploadImage(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture type) {


        this.bitmap = file;
        this.file_name = filename;

       if(profile_pic_upload) {

           profilePic.setImageBitmap(file);
       }

       final Handler handler = new Handler();
        showProgressDialog();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new UploadFileToServer().execute();
            }
        }, 1000);
    }

    /**
     * doInBackground returns uploadedPhotoURL as it stands when putBytes returns. The new URL
     * arrives later in the success listener, and onPostExecute does nothing with the result.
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

                // With no bitmap nothing is uploaded, and only the progress dialog is closed.
                if (bitmap != null) {

                    FirebaseStorage storage = Helper.getFirebaseStorage();
                    StorageReference storageRef = storage.getReference();
                    // Each upload is stored under image/users/<uid>/ with a random UUID name, so
                    // an earlier photo's file is not replaced.
                    StorageReference imgRef = storageRef.child("image").child("users").child(auth.getCurrentUser().getUid()).child(UUID.randomUUID().toString() + ".jpg");

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG at quality 50 keeps the upload small at some cost in detail.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    byte[] imageData = baos.toByteArray();

                    UploadTask uploadTask = imgRef.putBytes(imageData);
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            System.out.println("---___ EX " + e.getMessage());
                            // On failure uploadedPhotoURL keeps its earlier value, so addKid uses
                            // the previous photo or the default avatar.
                            hideProgressDialog();
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Uri downloadUrl = taskSnapshot.getDownloadUrl();
                            uploadedPhotoURL = downloadUrl.toString();
                            System.out.println("---___ HERE " + uploadedPhotoURL);

                            hideProgressDialog();
                        }
                    });
                }else{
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
     * Uploads the current bitmap as PNG and stores its download URL. PNG is lossless, so the
     * quality value of 100 has no effect. It needs bitmap to be set first, and a failure shows a
     * snackbar.
     */
    private void attachPhoto() {

        showProgressDialog();

        FirebaseStorage storage = Helper.getFirebaseStorage();
        StorageReference storageRef = storage.getReference();
        StorageReference imgRef = storageRef.child("image").child("users").child(auth.getCurrentUser().getUid()).child(UUID.randomUUID().toString() + ".png");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageData = baos.toByteArray();

        UploadTask uploadTask = imgRef.putBytes(imageData);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                hideProgressDialog();
                Helper.showSnackBar(parentLayout, "Error while uploading photo");
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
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

    /**
     * Switches the preview to the matching default avatar only while no photo has been uploaded
     * and no existing kid is being edited, so a chosen or stored picture is kept.
     */
    public void radioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.male_radio_button:
                if (checked) {
                    if (uploadedPhotoURL == null && kidDO == null) {
                        GlideApp.with(this).load(getmFirebaseRemoteConfig().getString("boy_default_avatar")).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(profilePic);
                    }
                }
                break;

            case R.id.female_radio_button:
                if (checked) {
                    if (uploadedPhotoURL == null && kidDO == null) {
                        GlideApp.with(this).load(getmFirebaseRemoteConfig().getString("girl_default_avatar")).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(profilePic);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Records the resume time for Firebase Performance start-up tracing before the parent
        // onResume runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.kid.AddKidActivity");
        super.onResume();

        // Replaced with a new list before the read returns, so the list is briefly empty on every
        // resume.
        myKids = new ArrayList<>();
        Helper.getInstance().getReference().child("connections/" + auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                        if ("kid".equals(connectionDO.getType())) {
                            myKids.add(connectionDO);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Reloads the edited kid's record on each resume but does not refill the form, so text the
        // user has typed stays in place.
        if (kidId != null) {
            Helper.getInstance().getReference().child("users").child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        kidDO = dataSnapshot.getValue(UserDO.class);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

    }

    /**
     * Fills the form from kidDO. It is called once the edit-mode read started in onCreate returns.
     */
    private void populateKid() {

        EditText kidFirstNameEditText = findViewById(R.id.kidFirstNameEditText);
        EditText kidLastNameEditText = findViewById(R.id.kidLastNameEditText);
        EditText dobEditText = findViewById(R.id.dobEditText);

        if (kidDO != null) {

            kidFirstNameEditText.setText(kidDO.getFirstName());
            kidLastNameEditText.setText(kidDO.getLastName());
            dobEditText.setText(kidDO.getDateOfBirth());

            // Ids containing "enterprise_" anywhere hide the last name and birth date fields. A
            // fixed date is written into the hidden field, when no birth date is stored, so the
            // non-empty birth date check in addKid still passes on save.
            if(kidId != null && kidId.indexOf("enterprise_") >= 0){
                kidFirstNameEditText.setHint("Name");
                kidLastNameEditText.setVisibility(View.GONE);

                dobEditText.setVisibility(View.GONE);
                if (TextUtils.isEmpty(kidDO.getDateOfBirth())) {
                    dobEditText.setText("29/03/1981");
                }

                TextInputLayout lastNameTextInputLayout = findViewById(R.id.lastNameTextInputLayout);
                TextInputLayout dobTextInputLayout = findViewById(R.id.dobTextInputLayout);
                TextView dobTextView = findViewById(R.id.dobTextView);

                lastNameTextInputLayout.setVisibility(View.GONE);
                dobTextInputLayout.setVisibility(View.GONE);
                dobTextView.setVisibility(View.GONE);
            }

            // Shows the kid's stored picture; radioButtonClicked will not replace it because kidDO
            // is set.
            GlideApp.with(AddKidActivity.this).load(kidDO.getProfilePic()).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(profilePic);

            Log.e("KID_EDIT_FLOW"," : "+kidDO.getGender());

            // With no stored gender, the gender picker is hidden and Female is checked, so saving
            // records the kid as female.
            if(kidDO.getGender() == null){

                LinearLayout gender_layout = findViewById(R.id.gender_layout);
                gender_layout.setVisibility(View.GONE);

                maleCheckBox.setChecked(false);
                femaleCheckBox.setChecked(true);

            }else if (kidDO.getGender().equalsIgnoreCase("male")) {
                maleCheckBox.setChecked(true);
                femaleCheckBox.setChecked(false);
            } else {
                maleCheckBox.setChecked(false);
                femaleCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Shows a toast when UCrop returns no output uri for the crop result.
     */
    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);

        if (resultUri == null) {
            Toast.makeText(AddKidActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        // Records the start time for Firebase Performance start-up tracing before the parent
        // onStart runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.kid.AddKidActivity");
        super.onStart();
    }

}
