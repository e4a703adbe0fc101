/*
 * Lets a signed-in user create or edit their profile: name, gender, home and work address, and
 * photo. On a first setup with phone sign-in, it also takes an enterprise join code. onCreate
 * reads the user's node once from the Realtime Database. If the node is absent, the screen
 * switches to create mode and prefills from the auth account, and from a Facebook Graph request
 * when a token exists. The place pickers and image results come back through onActivityResult.
 * Through the Imageutils listener, image_attachment starts a crop and setAndUploadImage uploads
 * the bitmap to Firebase Storage. The save button ends in saveUser, which validates the form,
 * writes userDO back to users/<uid> and opens the next screen. userDO is the shared state that the
 * load, the Facebook callback, the upload and saveUser all fill or read, and it stays null until
 * the first read returns.
 */
package com.obvono.android.user;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.PostingDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.Imageutils;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.Session;
import com.obvono.android.utility.SignInWithPhoneNumberActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileActivity extends LilHiveParentActivity implements GoogleApiClient.OnConnectionFailedListener, Imageutils.ImageAttachmentListener {

    /**
     * One of the request codes that onActivityResult hands to imageutils, together with the camera
     * code, the gallery code and 69.
     */
    static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
    static final int REQ_CODE_GALLERY_PICKER = 20;
    /**
     * 0x4 is 4, so the case 4 branch in onRequestPermissionsResult matches the storage request
     * sent by askForPermission.
     */
    static final Integer READ_EXST = 0x4;
    boolean profile_pic_upload = false, cover_pic_upload = false;
    LinearLayout genderPlaceholder;
    Button save_action_button, skip_action_button;
    private String profilePicString = "";
    private PolygonImageView profilePic;
    private EditText userName;
    private EditText firstName;
    private EditText lastName;
    private EditText joinCode;
    private GoogleApiClient mGoogleApiClient;
    /**
     * The last home location from the place picker. saveUser copies its id into userDO as placeId.
     */
    private Place place;
    private Place workPlace;
    /**
     * Address text and coordinates from the home place picker, held as strings. They stay null
     * until a pick returns RESULT_OK, and saveUser copies them into userDO only when they are
     * non-empty, so an earlier stored address is kept if nothing is picked.
     */
    private String address;
    private String longitude;
    private String latitude;
    private EditText addressTextBox;
    private RadioButton maleCheckbox;
    private RadioButton femaleCheckbox;
    /**
     * Request codes 1 and 2 tell onActivityResult whether a place pick was for the home address or
     * the work address.
     */
    private int PLACE_PICKER_REQUEST = 1;
    private int PLACE_PICKER_REQUEST_FOR_WORK = 2;
    /**
     * Download URL of a photo uploaded on this screen. It is set only in the upload's success
     * callback, and saveUser gives it priority over the stored picture.
     */
    private String uploadedPhotoURL;
    private FirebaseAuth auth;
    /**
     * The profile being edited. It is set when the read in onCreate returns, either from the
     * database or as a new object, and saveUser needs it to be non-null.
     */
    private UserDO userDO;
    private Bitmap bitmap;
    PolygonImageView imgv;
    Imageutils imageutils;
    private String file_name;
    private RelativeLayout parentLayout;
    private TextView screenTitle;
    private ImageView user_profile_pic;
    /**
     * The camera and gallery codes are used here only to pass those results on to imageutils in
     * onActivityResult.
     */
    private int GALLERY_IMAGE_REQUEST_CODE = 1001;
    private int CAMERA_IMAGE_REQUEST_CODE = 1000;
    private String picType;
    private Bitmap imageFile;
    private Uri mSelectedImageUri;

    private String imageFileName;
    private Geocoder mGeocoder;
    /**
     * True only when no users/<uid> node existed at load time. It makes the save button go through
     * the join code check for phone sign-ins.
     */
    private boolean createMode = false;

    /**
     * Role picked from the enterprise's comma-separated role list. It stays null when no role list
     * exists, and saveUser writes it as it is.
     */
    private String roleInEnterprise;
    /**
     * Holds the access request dialog so that its button listeners, created before the dialog, can
     * dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Enterprise matched by the join code. After a successful profile write, saveUser copies it
     * under connections/<uid>/<enterprise uid>.
     */
    private ConnectionDO enterpriseConnectionDO;
    private EditText workAddressTextBox;
    /**
     * Work address text and coordinates from the work place picker. Like the home values, they are
     * copied into userDO only when non-empty.
     */
    private String workAddress;
    private String workLongitude;
    private String workLatitude;
    private TextInputLayout enterprise_join_code_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes this activity's name to the Firebase Performance app start trace as the launcher
        // activity, before the rest of onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.UpdateProfileActivity");


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_profile);


        // Used by getCityNameByCoordinates. The default locale sets the language of the returned
        // place names.
        this.mGeocoder = new Geocoder(getApplicationContext(), Locale.getDefault());





        // Replaces the standard title with a custom action bar layout that holds the save and skip
        // buttons, and keeps the up arrow, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_with_custom_button);


        skip_action_button = (Button) findViewById(R.id.skip_action_button);
        skip_action_button.setVisibility(View.GONE);

        save_action_button = (Button) findViewById(R.id.save_action_button);
        // Only a new profile with phone sign-in goes through the join code lookup. Every other
        // save goes straight to saveUser.
        save_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (createMode) {

                    if (Helper.isPhoneBasedAuth()) {

                        String joinCodeStr = joinCode.getText().toString().trim();

                        // An empty join code, or one with a character that a database key
                        // can't hold, goes straight to the access request dialog. That dialog
                        // signs the user out if they submit it.
                        if ("".equals(joinCodeStr) || joinCodeStr.matches(".*[.#$\\[\\]/].*")) {
                            requestEnterpriseSignup(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
                        } else {
                            // Reads joinCodeEnterpriseMap/<code> once. The entered code is used
                            // directly as the key, which is why the characters that keys can't
                            // hold are screened out above.
                            Helper.getInstance().getReference().child("joinCodeEnterpriseMap").child(joinCodeStr).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    if (dataSnapshot.exists()) {

                                        // Only the first child is used, since the loop breaks
                                        // after one. If the node is a plain value with no
                                        // children, the loop does not run, and
                                        // enterpriseConnectionDO keeps whatever an earlier lookup
                                        // left, which is null on the first try.
                                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                            enterpriseConnectionDO = dsp.getValue(ConnectionDO.class);
                                            break;
                                        }

                                        if (enterpriseConnectionDO == null) {
                                            requestEnterpriseSignup(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());

                                        } else {
                                            // The enterprise id is set before a role is chosen.
                                            // Dismissing the role dialog leaves it set without
                                            // saving.
                                            userDO.setEnterpriseId(enterpriseConnectionDO.getUid());
                                            AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this);
                                            builder.setTitle("Join " + enterpriseConnectionDO.getName() + " as");

                                            if (enterpriseConnectionDO.getRole() != null) {
                                                // The role field is a comma list, so
                                                // "Teacher,Parent" gives two items, and the item the
                                                // user taps becomes roleInEnterprise.
                                                final String[] roles = enterpriseConnectionDO.getRole().split(",");

                                                builder.setItems(roles, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // The 'which' argument contains the index position
                                                        // of the selected item
                                                        roleInEnterprise = roles[which];
                                                        // saveUser does not read its view argument, so
                                                        // passing null is fine.
                                                        saveUser(null);
                                                    }
                                                });
                                            } else {
                                                // With no role list, the profile is saved at once.
                                                // The dialog below is still created and shown, with
                                                // only its title.
                                                saveUser(null);
                                            }

                                            AlertDialog dialog = builder.create();

                                            dialog.show();
                                        }



                                    } else {
                                        System.out.println("--- 77 #err");
                                        requestEnterpriseSignup(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }

                    } else {
                        // New profiles not signed in by phone skip the join code and save
                        // directly.
                        saveUser(view);
                    }

                } else {
                    saveUser(view);
                }

            }
        });

        parentLayout = (RelativeLayout) findViewById(R.id.update_profile_layout);

        initLilhive(parentLayout, this);

        changeStatusBarColor();
        setFullScreenLayout();

        // This layout is made visible in the load callback below only for new profiles with phone
        // sign-in.
        enterprise_join_code_layout = (TextInputLayout) findViewById(R.id.enterprise_join_code_layout);

        genderPlaceholder = (LinearLayout) findViewById(R.id.gender_placeholder);

        System.out.println("=== update profile activity");
        // enableAutoManage ties the Places client's connection to this activity's lifecycle and
        // routes connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();
        this.maleCheckbox = (RadioButton) findViewById(R.id.male_radio_button);
        this.femaleCheckbox = (RadioButton) findViewById(R.id.female_radio_button);
        this.userName = (EditText) findViewById(R.id.userName);
        this.firstName = (EditText) findViewById(R.id.firstName);
        this.lastName = (EditText) findViewById(R.id.lastName);
        this.joinCode = (EditText) findViewById(R.id.joinCode);
        this.addressTextBox = (EditText) findViewById(R.id.addressEditText);
        this.workAddressTextBox = (EditText) findViewById(R.id.officeAddressEditText);
        this.profilePic = findViewById(R.id.profilePic);
        this.imgv = findViewById(R.id.selectedImage);

        this.imageutils = new Imageutils(this);

        this.user_profile_pic = (ImageView) findViewById(R.id.uploadPicBtn);

        screenTitle = (TextView) findViewById(R.id.user_profile_name);

        // Tapping the upload icon starts the storage permission check. Once read access is
        // granted, the image picker opens.
        user_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile_pic_upload = true;
                cover_pic_upload = false;

                permission_check(1);

            }
        });

        System.out.println("===>> update profile activity ...");

        auth = FirebaseAuth.getInstance();

        // Without a signed-in user, the form is not loaded, userDO stays null, and the phone
        // sign-in screen is started instead.
        if(auth.getCurrentUser() != null) {

            // A single read of users/<uid>. Its result decides between create mode and edit mode,
            // and fills the form.
            DatabaseReference userRef = Helper.getInstance().getReference("users/" + auth.getCurrentUser().getUid());

            userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // No node yet means a first setup. A fresh UserDO is built from the auth
                    // account, and the join code field depends on the sign-in method.
                    if (!dataSnapshot.exists()) {

                        userDO = new UserDO();

                        createMode = true;

                        if (Helper.isPhoneBasedAuth()) {
                            enterprise_join_code_layout.setVisibility(View.VISIBLE);
                        } else {
                            enterprise_join_code_layout.setVisibility(View.GONE);
                        }


                        String userNameVal = auth.getCurrentUser().getDisplayName();
                        String firstNameVal = "";
                        String lastNameVal = "";


                        if (userNameVal != null) {

                            // The display name is split at its last space, so "Ann Lee" gives
                            // first "Ann" and last "Lee". A single word is one piece, so the
                            // whole name becomes the first name.
                            int array_size = userNameVal.split(" ").length;

                            if (array_size > 1) {
                                lastNameVal = userNameVal.substring(userNameVal.lastIndexOf(" ") + 1);
                                firstNameVal = userNameVal.substring(0, userNameVal.lastIndexOf(' '));
                            } else {
                                firstNameVal = userNameVal;
                            }
                        }

                        System.out.println("=== userName " + userNameVal);
                        System.out.println("=== firstName " + firstNameVal);
                        System.out.println("=== lastName " + lastNameVal);

                        userDO.setFirstName(firstNameVal);
                        userDO.setLastName(lastNameVal);

                        // The account photo is stored in userDO, but the view below shows the
                        // remote config generic avatar, not this photo.
                        if (auth.getCurrentUser().getPhotoUrl() != null) {
                            userDO.setProfilePic(auth.getCurrentUser().getPhotoUrl().toString());
                        }

                        // With a Facebook token, gender, email and id are fetched asynchronously.
                        // The callback can arrive after the form is shown. A missing field makes
                        // getString throw, and then none of the three values are set. A failed
                        // request gives no object, and nothing is set either.
                        if (AccessToken.getCurrentAccessToken() != null) {

                            System.out.println("===>> Access Token " + AccessToken.getCurrentAccessToken().getToken());
                            userDO.setFacebookAccessToken(AccessToken.getCurrentAccessToken().getToken());

                            GraphRequest request = GraphRequest.newMeRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(
                                                JSONObject object,
                                                GraphResponse response) {

                                            // A null object means the Graph request failed, so
                                            // nothing is filled in.
                                            if (object == null) {
                                                return;
                                            }
                                            try {
                                                String email = object.getString("email");
                                                String gender = object.getString("gender");
                                                String id = object.getString("id");

                                                userDO.setGender(gender);
                                                userDO.setFacebookUserId(id);

                                                System.out.println("===>> ... >> " + gender);

                                                // Any gender other than "male", including an unknown
                                                // value, checks the female button.
                                                if ("male".equalsIgnoreCase(gender)) {
                                                    maleCheckbox.setChecked(true);
                                                    femaleCheckbox.setChecked(false);
                                                } else {
                                                    maleCheckbox.setChecked(false);
                                                    femaleCheckbox.setChecked(true);
                                                }

                                                userDO.setEmail(email);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            // Five fields are requested, but only email, gender and id are read in
                            // the callback.
                            parameters.putString("fields", "id,name,email,gender,birthday");
                            request.setParameters(parameters);
                            request.executeAsync();


                        } else {
                            System.out.println("Access Token NULL");
                        }


                        firstName.setText(userDO.getFirstName());
                        lastName.setText(userDO.getLastName());
                        // A new UserDO has no full name yet, so the user name field starts empty.
                        userName.setText(userDO.getName());


                        // The greeting uses the first name taken from the display name, and falls
                        // back to a generic welcome when it is empty.
                        if (userDO.getFirstName() == null || "".equalsIgnoreCase(userDO.getFirstName())) {
                            screenTitle.setText("Welcome to Zyve");

                        } else {
                            screenTitle.setText("Hey, " + userDO.getFirstName());

                        }

                        System.out.println("--- Zyve : " + getmFirebaseRemoteConfig().getString("generic_avatar"));

                        GlideApp.with(UpdateProfileActivity.this)
                                .load(getmFirebaseRemoteConfig().getString("generic_avatar"))
                                .centerCrop()
                                .thumbnail(0.5f)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(profilePic);


                    } else {
                        // An existing node is mapped onto UserDO. createMode stays false, so
                        // saving skips the join code step.
                        userDO = dataSnapshot.getValue(UserDO.class);

                        // A stored record without a name is replaced by a fresh UserDO with empty
                        // first and last names. Its other stored fields are not kept in memory,
                        // and a later save writes this new object over the node.
                        if (userDO.getName() == null) {
                            userDO = new UserDO();

                            String userNameVal = auth.getCurrentUser().getDisplayName();
                            String firstNameVal = "";
                            String lastNameVal = "";


                            userDO.setFirstName(firstNameVal);
                            userDO.setLastName(lastNameVal);

                            if (auth.getCurrentUser().getPhotoUrl() != null) {
                                userDO.setProfilePic(auth.getCurrentUser().getPhotoUrl().toString());
                            }

                            firstName.setText(userDO.getFirstName());
                            lastName.setText(userDO.getLastName());
                            userName.setText(userDO.getName());
                            // With an empty first name, this shows just "Hey, ".
                            screenTitle.setText("Hey, " + userDO.getFirstName());

                            GlideApp.with(UpdateProfileActivity.this)
                                    .load(userDO.getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(profilePic);

                        } else {

                            // A stored gender hides the gender choice, and saveUser keeps that
                            // gender without reading the radio buttons.
                            if (userDO.getGender() != null) {
                                genderPlaceholder.setVisibility(View.GONE);
                            }

                            firstName.setText(userDO.getFirstName());
                            lastName.setText(userDO.getLastName());
                            userName.setText(userDO.getName());
                            screenTitle.setText("Hey, " + userDO.getFirstName());

                            GlideApp.with(UpdateProfileActivity.this)
                                    .load(userDO.getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(profilePic);

                            // Only the text boxes are filled. The address fields stay null, so
                            // saveUser falls back to the address and coordinates already in
                            // userDO.
                            addressTextBox.setText(userDO.getAddress());
                            workAddressTextBox.setText(userDO.getWorkAddress());



                        }
                    }



                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Helper.showSnackBar(parentLayout, "Database error. Please try later.");
                }
            });
        } else {
            startActivity(new Intent(this, SignInWithPhoneNumberActivity.class));
        }
    }

    /**
     * The code argument is not used. Every call asks for read access to external storage.
     */
    public void permission_check(int code) {
        askForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXST);
    }

    private void askForPermission(String permission, Integer requestCode) {

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {


            // Both branches send the same request. No rationale is shown before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);


            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }

        } else {

            // Permission is already granted, so the picture type is set to PROFILE and the picker
            // opens at once.
            Imageutils.PICTURE_TYPE = Imageutils.Picture.PROFILE;

            Log.d("IMAGE",Imageutils.PICTURE_TYPE.toString());

            imageutils.imagepicker(1);


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission is checked again instead of reading grantResults, so a grant made just
        // now leads to the picker.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                // 4 is READ_EXST, the code askForPermission uses for the storage request.
                case 4:

                    Imageutils.PICTURE_TYPE = Imageutils.Picture.PROFILE;


                    Log.d("IMAGE",Imageutils.PICTURE_TYPE.toString());

                    imageutils.imagepicker(1);


                    break;

            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnVal = false;

        switch (item.getItemId()) {
            // The up arrow acts like the back button. Other items go to the parent class.
            case android.R.id.home:
                this.onBackPressed();

                returnVal = true;
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);

        }
        return returnVal;
    }


    /**
     * Validates the form in order: first name, last name, gender, address. It stops at the first
     * missing item with a snackbar. On success it completes userDO, writes it under users/<uid>
     * and starts the next screen.
     */
    public void saveUser(View view) {

        // WordUtils.capitalize upper-cases the first letter of each space-separated word, so "mary
        // ann" becomes "Mary Ann".
        String firstNameStr = WordUtils.capitalize(firstName.getText().toString());

        if ("".equals(firstNameStr)) {
            Helper.showSnackBar(parentLayout, "Please enter your first name");
        } else {
            userDO.setFirstName(firstNameStr);

            String lastNameStr = WordUtils.capitalize(lastName.getText().toString());

            if ("".equals(lastNameStr)) {
                Helper.showSnackBar(parentLayout, "Please enter your last name");
            } else {
                userDO.setLastName(lastNameStr);
                // The full name is rebuilt from both parts on each save, so "Mary Ann" and "Lee"
                // give "Mary Ann Lee".
                userDO.setName(firstNameStr + " " + lastNameStr);

                // The radio buttons are read only when userDO has no gender yet. If neither is
                // checked, the method returns here.
                if (userDO.getGender() == null || "".equals(userDO.getGender())) {

                    if (!this.maleCheckbox.isChecked() && !this.femaleCheckbox.isChecked()) {

                        Helper.showSnackBar(parentLayout, "Please select your gender");
                        return;

                    } else if (this.maleCheckbox.isChecked()) {
                        userDO.setGender("male");
                    } else {
                        userDO.setGender("female");
                    }
                }

                // Picker results from this session override the stored values. Fields that are
                // empty or null leave userDO as it was.
                if (workAddress != null && !"".equals(workAddress)) {
                    userDO.setWorkAddress(workAddress);
                }

                if (workLongitude != null && !"".equals(workLongitude)) {
                    userDO.setWorkLongitude(workLongitude);
                }

                if (workLatitude != null && !"".equals(workLatitude)) {
                    userDO.setWorkLatitude(workLatitude);
                }

                if (address != null && !"".equals(address)) {
                    userDO.setAddress(address);
                }

                if (longitude != null && !"".equals(longitude)) {
                    userDO.setLongitude(longitude);
                }

                if (latitude != null && !"".equals(latitude)) {
                    userDO.setLatitude(latitude);
                }

                // All three of address, longitude and latitude must be present in userDO. Each
                // missing one gives the same message.
                if (userDO.getAddress() == null || "".equals(userDO.getAddress())) {
                    Helper.showSnackBar(parentLayout, "Please select your address");
                } else if (userDO.getLongitude() == null || "".equals(userDO.getLongitude())) {
                    Helper.showSnackBar(parentLayout, "Please select your address");
                } else if (userDO.getLatitude() == null || "".equals(userDO.getLatitude())) {
                    Helper.showSnackBar(parentLayout, "Please select your address");
                } else {

                    // A photo uploaded in this session replaces the stored picture. Without one,
                    // the stored picture stays, and only a record with none gets the generic
                    // avatar. If the upload has not finished yet, uploadedPhotoURL is still null.
                    if (uploadedPhotoURL != null) {
                        userDO.setProfilePic(uploadedPhotoURL);
                    } else if (userDO.getProfilePic() == null || "".equals(userDO.getProfilePic())) {
                        userDO.setProfilePic(getmFirebaseRemoteConfig().getString("generic_avatar"));
                    }

                    if ((userDO.getProfilePic() == null || "".equalsIgnoreCase(userDO.getProfilePic())) && (uploadedPhotoURL != null && !"".equalsIgnoreCase(uploadedPhotoURL))) {
                    }


                    String phoneNumber = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();

                    // A number longer than ten characters keeps its last ten, so "+14155550123"
                    // becomes "4155550123". A number of ten characters or fewer also takes the
                    // random branch.
                    if (phoneNumber != null && phoneNumber.length() > 10) {
                        phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                    } else {
                        // no phone number: use a random 10-digit placeholder
                        long randomNum = (long) Math.floor(Math.random() * 9E09) + 1000000000L;

                        phoneNumber = "" + randomNum;
                    }

                    // The same ten-digit string goes into both the phone number and the Facebook
                    // user id. It also becomes the key under phoneNumberUserMap further down.
                    userDO.setPhoneNumber(phoneNumber);
                    userDO.setFacebookUserId(phoneNumber);
                    userDO.setRoleInEnterprise(roleInEnterprise);


                    // The place id is written only when the home picker was used on this screen.
                    if (place != null) {
                        userDO.setPlaceId(place.getId());
                    }

                    // The title is adjusted to the saved gender, so "Sam's Mother" becomes "Sam's
                    // Father" for male. Any other gender turns "Father" into "Mother".
                    if ("male".equalsIgnoreCase(userDO.getGender())) {
                        String tempTitle = userDO.getTitle();

                        if (tempTitle != null) {
                            tempTitle = tempTitle.replace("'s Mother", "'s Father");
                            userDO.setTitle(tempTitle);
                        }
                    } else {
                        String tempTitle = userDO.getTitle();

                        if (tempTitle != null) {
                            tempTitle = tempTitle.replace("'s Father", "'s Mother");
                            userDO.setTitle(tempTitle);
                        }
                    }

                    // Stores the string "1" in the updated field on each save.
                    userDO.setUpdated("1");

                    // update profile
                    Helper.getInstance()
                            .getReference()
                            .child("users")
                            .child(auth.getCurrentUser().getUid())
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                // The node is read again to choose between updating a profile and
                                // creating one. phoneNumberUserMap is written after either branch.
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    if (dataSnapshot.exists()) {

                                        DatabaseReference userRef = Helper.getInstance().getReference("users/" + auth.getCurrentUser().getUid());

                                        // Existing profiles keep their title. Only a missing one
                                        // gets the remote config default.
                                        if (userDO.getTitle() == null) {
                                            userDO.setTitle(getmFirebaseRemoteConfig().getString("member_without_kid_title"));
                                        }

                                        // setValue writes the whole userDO object, so the node
                                        // then holds exactly what this object has.
                                        userRef.setValue(userDO)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                        if (task.isSuccessful()) {

                                                            // The enterprise connection is written only after
                                                            // the profile write succeeds and only when a join
                                                            // code matched. A failed write leaves no connection.
                                                            if (userDO.getEnterpriseId() != null && enterpriseConnectionDO != null) {

                                                                System.out.println("--- 77 :: " +  enterpriseConnectionDO.getUid());

                                                                Helper.getInstance().getReference()
                                                                        .child("connections")
                                                                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                                        .child(enterpriseConnectionDO.getUid())
                                                                        .setValue(enterpriseConnectionDO);
                                                            }

                                                        }
                                                    }
                                                });

                                    } else {

                                        // In the create branch the title is always set to the
                                        // remote config default, before the first write.
                                        showProgressDialog();

                                        userDO.setTitle(getmFirebaseRemoteConfig().getString("member_without_kid_title"));

                                        DatabaseReference userRef = Helper.getInstance().getReference("users/" + auth.getCurrentUser().getUid());

                                        userRef.setValue(userDO)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                        if (task.isSuccessful()) {

                                                            if (userDO.getEnterpriseId() != null && enterpriseConnectionDO != null) {

                                                                System.out.println("--- 77 :: " +  enterpriseConnectionDO.getUid());

                                                                Helper.getInstance().getReference()
                                                                        .child("connections")
                                                                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                                        .child(enterpriseConnectionDO.getUid())
                                                                        .setValue(enterpriseConnectionDO);
                                                            }

                                                        }
                                                    }
                                                });

                                        PostingDO postDO = new PostingDO();

                                        System.out.println("===>><< " + Helper.getCurrentDatetime());

                                        System.out.println("===>><< " + Helper.getCurrentDatetimeByAddSec(1));

                                        System.out.println("===>><< " + Helper.getCurrentDatetimeByAddSec(2));

                                        PhotoDO photoDO = new PhotoDO();
                                        photoDO.setPhotoId(UUID.randomUUID().toString());
                                        photoDO.setPhotoURL(getmFirebaseRemoteConfig().getString("welcome_image_post_0"));

                                        HashMap photos = new HashMap<String, PhotoDO>();
                                        photos.put(photoDO.getPhotoId(), photoDO);

                                        postDO.setPhotos(photos);

                                        postDO.setType("welcome_image");
                                        postDO.setPostId(UUID.randomUUID().toString());
                                        postDO.setCreatedDatetime(Helper.getCurrentDatetime());
                                        postDO.setPostedDatetime(Helper.getCurrentDatetime());
                                        postDO.setUserName("ObvoNo Admin");
                                        postDO.setPostedByTitle("Welcome to ObvoNo");
                                        postDO.setUserProfilePic(getmFirebaseRemoteConfig().getString("zuzu_logo"));

                                        PostingDO postDO1 = new PostingDO();
                                        PhotoDO photoDO1 = new PhotoDO();
                                        photoDO1.setPhotoURL(getmFirebaseRemoteConfig().getString("welcome_image_post_1"));
                                        photoDO1.setPhotoId(UUID.randomUUID().toString());

                                        HashMap photos1 = new HashMap<String, PhotoDO>();
                                        photos1.put(photoDO1.getPhotoId(), photoDO1);

                                        postDO1.setPhotos(photos1);
                                        postDO1.setPostId(UUID.randomUUID().toString());
                                        postDO1.setType("welcome_image");
                                        postDO1.setCreatedDatetime(Helper.getCurrentDatetimeByAddSec(1));
                                        postDO1.setPostedDatetime(Helper.getCurrentDatetimeByAddSec(1));
                                        postDO1.setUserName("ObvoNo Admin");
                                        postDO1.setPostedByTitle("Welcome to ObvoNo");
                                        postDO1.setUserProfilePic(getmFirebaseRemoteConfig().getString("zuzu_logo"));

                                        PostingDO postDO2 = new PostingDO();
                                        postDO2.setPostId(UUID.randomUUID().toString());
                                        postDO2.setType("next_step");
                                        postDO2.setCreatedDatetime(Helper.getCurrentDatetimeByAddSec(2));
                                        postDO2.setPostedDatetime(Helper.getCurrentDatetimeByAddSec(2));
                                        postDO2.setUserName("ObvoNo Admin");
                                        postDO2.setPostedByTitle("Your next step");
                                        postDO2.setUserProfilePic(getmFirebaseRemoteConfig().getString("zuzu_logo"));

                                        // Creates a Firestore users/<uid> document with the uid
                                        // and type "user". set replaces any existing document at
                                        // that id.
                                        Map<String, Object> userData = new HashMap<>();
                                        userData.put("userId", auth.getCurrentUser().getUid());
                                        userData.put("type", "user");
                                        Helper.getFirestoreInstance().collection("users").document(auth.getCurrentUser().getUid())
                                                .set(userData);


                                        // The progress dialog is hidden right after the writes are
                                        // queued, not when they finish.
                                        hideProgressDialog();
                                    }

                                    // Maps the ten-digit phone string to the uid. An earlier
                                    // mapping for the same number is overwritten.
                                    Helper.getInstance().getReference().child("phoneNumberUserMap").child(userDO.getPhoneNumber()).setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());


                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Helper.showSnackBar(parentLayout, "Error while saving profile. Please try again.");
                                }
                            });


                    // Navigation starts right after the read is queued, so the next screen opens
                    // before the profile write completes. The intent extras choose which screen.
                    Intent intent = getIntent();

                    if(intent != null && intent.getExtras() != null){
                        String inviteeID = intent.getExtras().getString("INVITEE_ID");

                        String groupID = intent.getExtras().getString("GROUP_ID");

                        // An invitee id takes precedence over a group id, and leads to the screen
                        // that asks whether the user knows the invitee.
                        if (inviteeID != null) {
                            Intent myIntent = new Intent(getApplicationContext(), DoYouKnowThisUserActivity.class);
                            myIntent.putExtra("INVITEE_ID", inviteeID);
                            myIntent.putExtra("GO_BACK_TO_HOME_ACTIVITY", "1");
                            startActivity(myIntent);
                        } else if (groupID != null) {
                            // The group screen gets the group id and the two flags passed through
                            // unchanged, and each may be null.
                            String goBackToHomeActivity = intent.getExtras().getString("GO_BACK_TO_HOME");
                            String showJoinDialog = intent.getExtras().getString("SHOW_JOIN_DIALOG");
                            Intent myIntent = new Intent(getApplicationContext(), GroupDetailActivity.class);
                            myIntent.putExtra("GROUP_ID", groupID);
                            myIntent.putExtra("GO_BACK_TO_HOME_ACTIVITY", goBackToHomeActivity);
                            myIntent.putExtra("SHOW_JOIN_DIALOG", showJoinDialog);
                            startActivity(myIntent);
                        } else {
                            System.out.println("--- I AM HERE #1 : " + groupID);

                            // With extras but neither id, the user lands on the after-login
                            // screen, as when there are no extras.
                            startActivity(new Intent(UpdateProfileActivity.this, AfterLoginActivity.class));
                        }

                    } else {
                        System.out.println("--- I AM HERE #2 : ");
                        startActivity(new Intent(UpdateProfileActivity.this, AfterLoginActivity.class));
                    }



                }


            }
        }
    }

    /**
     * Required because the Places client is built with this activity as its failure listener.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Starts the place picker for the home address. Any exception from building the intent is
     * caught and ignored, so the tap then does nothing.
     */
    public void selectAddress(View view) {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
        } catch (Exception e) {

        }
    }

    /**
     * Same as selectAddress, but the result is routed to the work address fields.
     */
    public void selectAddressForWork(View view) {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST_FOR_WORK);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("request_code", "" + requestCode + " " + requestCode + " " + data);
        // Each block below is a separate if, so one result is checked against every request code.
        // The place pickers also require RESULT_OK.
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {

            place = PlacePicker.getPlace(data, UpdateProfileActivity.this);

            String temp = getCityNameByCoordinates(place.getLatLng().latitude, place.getLatLng().longitude);

            System.out.println(".... .... city name : " + temp);


            // The place's name becomes the address text. A name holding coordinates marked with N
            // and E, such as 12°58'30"N 77°35'40"E, is swapped for the geocoded city text.
            String addressSelected = String.format("%s", place.getName());
            // a place name made of raw coordinates is replaced by the city name
            if (addressSelected != null && addressSelected.indexOf("\"N") >= 0 && addressSelected.indexOf("\"E") >= 0) {
                addressSelected = temp;
            }

            // If the geocoder found nothing, temp is null, address stays null, and saveUser keeps
            // any stored address or asks for one.
            address = addressSelected;

            addressTextBox.setText(addressSelected);
            // The coordinates are kept as decimal strings, the form that saveUser copies into
            // userDO.
            longitude = "" + place.getLatLng().longitude;
            latitude = "" + place.getLatLng().latitude;
        }

        if (requestCode == PLACE_PICKER_REQUEST_FOR_WORK && resultCode == RESULT_OK) {

            workPlace = PlacePicker.getPlace(data, UpdateProfileActivity.this);

            // The work address always takes the place name as it is, without the coordinate check
            // used for the home address.
            workAddress = "" + String.format("%s", workPlace.getName());
            workAddressTextBox.setText("" + String.format("%s", workPlace.getName()));
            workLongitude = "" + workPlace.getLatLng().longitude;
            workLatitude = "" + workPlace.getLatLng().latitude;
        }

        // Image results are forwarded whatever their result code, so imageutils handles cancelled
        // picks as well.
        if (requestCode == CAMERA_IMAGE_REQUEST_CODE || requestCode == GALLERY_IMAGE_REQUEST_CODE || requestCode == REQ_CODE_CSDK_IMAGE_EDITOR || requestCode == 69) {

            imageutils.onActivityResult(requestCode, resultCode, data);
        }


    }


    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {

        this.mSelectedImageUri = uri;

        Log.d("IMAGE_ATTACHMENT", pictureType.toString());

        if (this.mSelectedImageUri != null) {

            Log.d("Selected_image_uri", this.mSelectedImageUri.toString());
            startCropActivity(this.mSelectedImageUri);

        } else
            Toast.makeText(this, "Select an image from the Gallery", Toast.LENGTH_LONG).show();

    }

    @Override
    public void setAndUploadImage(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {

        this.bitmap = file;
        this.file_name = filename;

        this.profilePic.setImageBitmap(bitmap);

        imgv.setVisibility(View.VISIBLE);
        imgv.setImageBitmap(bitmap);



        // The upload task starts 1000 ms after this call, on the thread whose looper this Handler
        // uses.
        Handler handler = new Handler();
        showProgressDialog();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new UploadFileToServer().execute();
            }
        }, 1000);

    }




    /**
     * Runs uploadFile off the main thread. The Firebase callbacks deliver the result, not the
     * value this task returns.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

        String res;

        /**
         * The progress dialog is shown a second time here, after setAndUploadImage already showed
         * it. The Storage listeners hide it.
         */
        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            res = uploadFile();
            return res;
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {

            try {

                if (bitmap != null) {

                    FirebaseStorage storage = Helper.getFirebaseStorage();

                    // Each upload gets a new random name under image/users/<uid>, so earlier
                    // uploads are not overwritten.
                    StorageReference imgRef = storage.getReference().child("image").child("users").child(auth.getCurrentUser().getUid()).child(UUID.randomUUID().toString() + ".jpg");

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG at quality 50 out of 100, compressed in memory before upload.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    byte[] data = baos.toByteArray();

                    // putBytes only starts the upload. The outcome arrives later in one of the two
                    // listeners.
                    UploadTask uploadTask = imgRef.putBytes(data);
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            hideProgressDialog();

                            // Handle unsuccessful uploads

                            Helper.showSnackBar(parentLayout, "Error while uploading photo");
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // taskSnapshot.getMetadata() contains file metadata such as size,
                            // content-type, and download URL.
                            Uri downloadUrl = taskSnapshot.getDownloadUrl();

                            // saveUser reads this later. Saving before this point keeps the
                            // stored picture.
                            uploadedPhotoURL = downloadUrl.toString();

                            // userDO gets the new URL as soon as the upload succeeds, as well as
                            // uploadedPhotoURL, which saveUser reads.
                            userDO.setProfilePic(uploadedPhotoURL);

                            hideProgressDialog();
                        }
                    });
                } else {
                    // Without a bitmap there is nothing to upload, so the dialog is hidden at
                    // once.
                    hideProgressDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This returns whatever uploadedPhotoURL held before the upload finished, which is
            // null on a first upload.
            return uploadedPhotoURL;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Reverse-geocodes a point into "SubLocality Locality - PostalCode", for example "Indiranagar
     * Bengaluru - 560038". A part the geocoder leaves null is joined as the text "null". Returns
     * null when no address is found or the lookup throws.
     */
    private String getCityNameByCoordinates(double lat, double lon) {
        try {
            // Asks for at most one address, so only the best match is used.
            List<Address> addresses = mGeocoder.getFromLocation(lat, lon, 1);
            if (addresses != null && addresses.size() > 0) {


                return addresses.get(0).getSubLocality() + " " + addresses.get(0).getLocality() + " - " + addresses.get(0).getPostalCode();
            }
        } catch (Exception e) {
            // IO or network problem occurs

        }
        return null;
    }

    /**
     * Shows a dialog that can't be cancelled and lets a phone sign-in user with an unknown or
     * invalid join code request access. Submitting records the request in Firestore and signs the
     * user out to the phone sign-in screen. "Re-Enter" just closes it.
     */
    public void requestEnterpriseSignup(String phoneNumber) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        // Reuses the chat topic dialog layout, and relabels its text, input label and buttons for
        // the access request.
        final View mView = getLayoutInflater().inflate(R.layout.dialog_create_chat_topic_in_group, null);

        final EditText topicName = (EditText) mView.findViewById(R.id.topicName);
        Button createTopicButton = (Button) mView.findViewById(R.id.create_topic_button);
        Button cancelButton = (Button) mView.findViewById(R.id.cancel_button);
        TextView textInputLayout = (TextView) mView.findViewById(R.id.text_input_layout);
        textInputLayout.setText("Enterprise Name");

        TextView addKidToHiveTextView = (TextView) mView.findViewById(R.id.addKidToHiveTextView);
        addKidToHiveTextView.setText(Html.fromHtml("Invalid join code.<br/><br/>Please enter your School / Business name to request access. We will activate your account within 24 hours."));



        createTopicButton.setText("Request");
        cancelButton.setText("Re-Enter");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog, leaving the join code field for another try.
                dialog.dismiss();
            }
        });

        createTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String topicNameStr = topicName.getText().toString().trim();
                // An empty name keeps the dialog open with a toast.
                if ("".equalsIgnoreCase(topicNameStr)) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please enter your school / hive name", Toast.LENGTH_LONG);
                    toast.show();
                } else {

                    HashMap accessAccount = new HashMap<String, Object>();
                    accessAccount.put("phoneNumber", phoneNumber);
                    accessAccount.put("schoolName", topicNameStr);

                    // The document id is the uid, so a repeated request from the same user
                    // replaces the earlier one. The write is not awaited before signing out.
                    Helper.getFirestoreInstance().collection("requestEnterpriseAccess")
                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .set(accessAccount);

                    dialog.dismiss();

                    Toast toast = Toast.makeText(getApplicationContext(), "Successfully requested. You will receive a call from our representative in 24 hours", Toast.LENGTH_LONG);
                    toast.show();

                    // Signs out of both Firebase and Facebook, resets the selected tab to 0, and
                    // opens phone sign-in.
                    FirebaseAuth.getInstance().signOut();
                    LoginManager.getInstance().logOut();
                    Session.selectedTabIndex = 0;
                    startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));



                }
            }
        });

        mBuilder.setView(mView);



        // Stored in the field so the button listeners above can dismiss this instance.
        dialog = mBuilder.create();
        // Back presses and outside taps don't close it. Only the two buttons do.
        dialog.setCancelable (false);
        // A transparent window background lets the inflated layout set the dialog's visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    protected void onResume() {
        // Reports this activity's resume time to the app start trace before the parent's onResume
        // runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.UpdateProfileActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Reports this activity's start time to the app start trace before the parent's onStart
        // runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.UpdateProfileActivity");
        super.onStart();
    }
}
