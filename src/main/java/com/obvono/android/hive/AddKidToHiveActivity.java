/*
 * Lets a signed-in parent attach a kid to a hive, which is either a school or an activity centre
 * chosen with the place picker, or an enterprise passed in the intent. onCreate reads the
 * comma-separated lists from remote config and builds the academic-year labels. It then loads the
 * kid from Realtime Database, fills the age choices, sets the school/hive radio state and calls
 * populateView, which may prefill an enterprise and submit at once. addHive validates the name,
 * location and type and builds a per-kid hive key. If the kid is not yet in that hive, it writes
 * the age mapping, the hive node, the kid's hive entry and a feed post, and then checkForGroup
 * closes the screen. Fields such as place, latitude, longitude, kidDO, kidAge, age, onlyAge,
 * startYear and classStandardType are shared between these asynchronous callbacks.
 */
package com.obvono.android.hive;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlacePhotoMetadata;
import com.google.android.gms.location.places.PlacePhotoMetadataBuffer;
import com.google.android.gms.location.places.PlacePhotoMetadataResult;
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
import com.obvono.android.R;
import com.obvono.android.dataobject.EnterpriseBasicInfoDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.PostingDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.hive.adapter.HiveTypeSpinnerAdapter;
import com.obvono.android.kid.AddKidActivity;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.user.group.SchoolGroupActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.RecyclerTouchListener;
import com.obvono.android.utility.Session;
import com.obvono.android.utility.SignInWithPhoneNumberActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.text.WordUtils;
import org.joda.time.LocalDate;
import org.joda.time.Years;

public class AddKidToHiveActivity extends LilHiveParentActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private DatabaseReference groupRef;
    private HiveDO createdHiveDO;
    /**
     * Handler for group data. It acts only on the first snapshot that exists, guarded by
     * groupCreatedCallbackCalled, and it detaches itself from groupRef, so groupRef must be set
     * before it can fire.
     */
    private ValueEventListener valueEventListenerForGroupChange;
    /**
     * Taken from the KID_ID extra. Every users/<kidId> read and write depends on it, and the
     * screen closes when it is missing or empty.
     */
    private String kidId;
    /**
     * The kid's age in whole years as a string. It comes from the KID_AGE extra, or from the birth
     * date when that extra is absent. An age choice replaces it with the matching onlyAge entry,
     * which keeps a trailing space, for example "4 ".
     */
    private String kidAge;
    /**
     * Comes from the HIVE_ADDED_KID_ID extra. It is recorded under the kid's new hive entry only
     * after that write succeeds and an enterprise was loaded.
     */
    private String hiveAddedKidId;
    /**
     * Comma-split "hive_types" remote config value, offered as the choices in the type dialog.
     */
    private String[] hiveTypeDataArr;
    /**
     * Comma-split "class_standard" remote config value, offered in the standard dialog.
     */
    private String[] classStandardArr;
    private UserDO loggedInUserDO;
    /**
     * Request code that onActivityResult matches to recognise the place picker's reply.
     */
    private int PLACE_PICKER_REQUEST = 1;
    private GoogleApiClient mGoogleApiClient;
    private EditText hiveNameEditText;
    private EditText hiveDescriptinEditText;
    EditText hiveNameGivenByUser;
    /**
     * Download URL of an uploaded place photo. When it is set, addHive uses it instead of the
     * configured default image.
     */
    private String hiveProfilePic;
    private String startYear;
    private String classStandardType;
    private Button addHiveBtn;
    /**
     * Ten academic-year labels, newest first. For current year Y, index 0 is "Y-(Y+1)" and index 9
     * is "(Y-9)-(Y-8)". Index 0 is also the start year forced on every school save.
     */
    private String[] years = new String[10];
    private String hiveType;
    private PolygonImageView hiveImage;
    /**
     * Place-name confirmation dialog. It is kept in a field because its button listeners are
     * created before it is assigned and dismiss it through this field.
     */
    AlertDialog dialog;
    private RelativeLayout hiveImagePlaceholder;
    private TextInputLayout hiveTypePlaceholder;
    private TextInputLayout standardInputLayout;
    private EditText hiveTypeEditText;
    private EditText classStandardEditText;
    private EditText academicYearEditText;
    private TextInputLayout academicYearTextInput;
    private EditText ageEditText;
    /**
     * Age labels such as "1 Year" and "3 Years". onCreate replaces this array once the kid loads,
     * and its length is then the kid's age in full years.
     */
    private String[] age = new String[10];
    /**
     * Parallel to age, holding the bare numbers with a trailing space ("3 ") at the same index.
     */
    private String[] onlyAge = new String[10];
    private TextInputLayout ageTextLayout;
    private TextView addKidToHiveTextView;
    private HiveDO selectedHiveDO;
    /**
     * Last place returned by the picker. Its id takes precedence over the enterprise id in
     * addHive.
     */
    private Place place;
    /**
     * Coordinates kept as strings. They come from the picked place's doubles, or from the
     * enterprise in addHive when no place was picked.
     */
    private String longitude;
    private String latitude;
    /**
     * Stays 0 until the group listener has handled its first existing snapshot, and 1 afterwards,
     * so later snapshots do nothing.
     */
    private int groupCreatedCallbackCalled = 0;
    /**
     * Set only when ENROLL_TO_HIVE_ID is present and the enterprise's basicInfo node exists.
     */
    private EnterpriseBasicInfoDO enterpriseBasicInfoDO;
    private String enterpriseIdToEnroll;
    /**
     * Hive id resolved by addHive. It is kept in a field so the nested database callbacks and
     * checkForGroup read the same value.
     */
    private String placeIdFinal;
    private RadioGroup radioGroup;
    private RadioButton schoolRadioButton;
    private RadioButton hiveRadioButton;
    private String schoolAdd;
    private RelativeLayout parentLayout;
    /**
     * When the FINISH_ON_SKIP extra is present, skip only closes the screen instead of opening the
     * kid's home.
     */
    String finishOnSkip;
    private MenuItem skipMenuItem;
    private UserDO kidDO;
    /**
     * When the GO_TO_HOME extra is present, a completed non-school add opens KidHomeActivity
     * instead of only closing.
     */
    private String goToHome;
    Button skip_action_button;
    Button save_action_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's onCreate time for the Firebase Performance app-start trace,
        // before any other setup runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.hive.AddKidToHiveActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_kid_to_hive);

        parentLayout = findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);
        hiveNameGivenByUser = findViewById(R.id.hiveNameGivenByUser);

        ActionBar actionBar = getSupportActionBar();
        // Shows only the custom action-bar view. The save and skip buttons looked up below belong
        // to that custom layout.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_with_custom_button);

        save_action_button = (Button) findViewById(R.id.save_action_button);
        save_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving from the action bar runs the same validation and write path as addHive
                // with no source view.
                addHive(view);
            }
        });
        skip_action_button = (Button) findViewById(R.id.skip_action_button);
        skip_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without FINISH_ON_SKIP, skip opens the kid's home screen; with it, skip returns
                // to the caller.
                if(finishOnSkip == null) {
                    goToUserHome(view);
                } else {
                    finish();
                }
            }
        });

        addKidToHiveTextView = findViewById(R.id.addKidToHiveTextView);
        hiveImagePlaceholder = findViewById(R.id.hiveImagePlaceholder);
        hiveTypePlaceholder = findViewById(R.id.hiveTypePlaceholder);
        standardInputLayout = findViewById(R.id.standardInputLayout);
        schoolRadioButton = findViewById(R.id.school_radio_button);
        hiveRadioButton = findViewById(R.id.hive_radio_button);
        radioGroup = findViewById(R.id.radioGroup);

        setFullScreenLayout();
        changeStatusBarColor();

        hiveImage = findViewById(R.id.hiveImage);
        // The comma-separated "hive_types" list. Each entry's position also selects its image in
        // getHiveDefaultImage.
        String hiveTypeData = getmFirebaseRemoteConfig().getString("hive_types");
        System.out.println("=== hiveTypeData : " + hiveTypeData);
        hiveTypeDataArr = hiveTypeData.split(",");

        hiveTypeEditText = findViewById(R.id.hiveTypeSpinner);
        classStandardEditText = findViewById(R.id.classStandardSpinner);
        academicYearEditText = findViewById(R.id.academicYearSpinner);
        academicYearTextInput = findViewById(R.id.academicYearTextInput);
        ageTextLayout = findViewById(R.id.ageTextLayout);
        ageEditText = findViewById(R.id.ageSpinner);

        classStandardArr = getmFirebaseRemoteConfig().getString("class_standard").split(",");

        // Loads the signed-in user's record once. It is read only for the distance calculation
        // after a place is picked, which may happen before this arrives, so that code allows a
        // null value.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
        Helper.getInstance().getReference().child("users")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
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
        }

        // Helper.getCurrentYear must return a numeric string, or parseInt throws and setup stops
        // here.
        int currentYear = Integer.parseInt(Helper.getCurrentYear());

        // i counts down from the current year over ten values, so currentYear - i fills indexes 0
        // to 9 in order, newest label first.
        for (int i = currentYear; i > (currentYear - 10); --i) {
            years[(currentYear - i)] = i + "-" + (i + 1);
        }

        valueEventListenerForGroupChange = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    // Setting the flag before anything else makes any further snapshot on this
                    // listener a no-op, even if removal has not taken effect yet.
                    if (groupCreatedCallbackCalled == 0) {
                        groupCreatedCallbackCalled = 1;
                        hideProgressDialog();
                        groupRef.removeEventListener(valueEventListenerForGroupChange);

                        String groupId = createdHiveDO.getHiveId();

                        if (createdHiveDO.getType().equalsIgnoreCase("school")) {
                            // School group ids append the standard without spaces and the start
                            // year, for example "p1" with "Class 5" gives "p1__Class5__" followed
                            // by the year label.
                            groupId += "__" + createdHiveDO.getClassStandard().replaceAll(" ", "") + "__" + createdHiveDO.getStartYear();

                        }
                        // Mirrors checkForGroup's non-school exit: open the kid's home only when
                        // GO_TO_HOME was passed, otherwise just close.
                        if (goToHome != null) {
                            finish();
                            Intent intent = new Intent(getApplicationContext(), KidHomeActivity.class);
                            intent.putExtra("KID_ID", kidId);
                            startActivity(intent);
                        } else {
                            finish();
                        }
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("===>> ERROR :: " + databaseError.getMessage());
            }
        };

        // enableAutoManage ties the client's connection to this activity's lifecycle. Its Places
        // geo data API is what PhotoTask calls through mGoogleApiClient.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();

        mGoogleApiClient.connect();

        // auth comes from the parent activity. When no one is signed in, the sign-in screen opens
        // and the rest of the setup is skipped, so the input fields and kid data stay unset.
        if (auth.getCurrentUser() == null) {
            startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));
        } else {

            hiveNameEditText = findViewById(R.id.hiveName);
            hiveDescriptinEditText = findViewById(R.id.hiveDescription);
            addHiveBtn = findViewById(R.id.addHiveBtn);
            Intent intent = getIntent();

            // A missing extras bundle closes the screen, because no kid id can be known.
            if (intent.getExtras() != null) {
                kidId = intent.getExtras().getString("KID_ID");
                kidAge = intent.getExtras().getString("KID_AGE");
                finishOnSkip = intent.getExtras().getString("FINISH_ON_SKIP");
                goToHome = intent.getExtras().getString("GO_TO_HOME");
                schoolAdd = intent.getExtras().getString("SCHOOL_ADD");

                if (kidId == null || "".equals(kidId)) {
                    goBack();
                } else {

                    // Everything that needs the kid, such as the radio state, age choices,
                    // enterprise prefill and age warning, runs only after this single read
                    // returns.
                    Helper.getInstance().getReference().child("users").child(kidId)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.getValue() != null) {

                                        kidDO = dataSnapshot.getValue(UserDO.class);


                                        // SCHOOL_ADD equal to "1" preselects the school option.
                                        // Any other value or no value preselects the hobby-centre
                                        // option.
                                        if(schoolAdd != null && "1".equalsIgnoreCase(schoolAdd)) {
                                            radioGroup.check(R.id.school_radio_button);
                                            // Checking the group alone does not run the view
                                            // changes, so radioButtonClicked is called directly.
                                            // It needs kidDO, which was just assigned.
                                            radioButtonClicked(schoolRadioButton);
                                        } else {
                                            radioGroup.check(R.id.hive_radio_button);
                                            radioButtonClicked(hiveRadioButton);
                                        }

                                        // The birth date is split on "/" and read as day, month,
                                        // year, from parts 0, 1 and 2. Fewer than three parts or
                                        // non-numeric parts throw here.
                                        String[] dateOfBirthArr = kidDO.getDateOfBirth().split("/");
                                        LocalDate birthdate = new LocalDate(Integer.parseInt(
                                                dateOfBirthArr[2]), Integer.parseInt(dateOfBirthArr[1]),
                                                Integer.parseInt(dateOfBirthArr[0]));
                                        LocalDate now = new LocalDate();
                                        // Counts full years only, so a kid one day short of a
                                        // birthday still gets the lower age.
                                        Years kage = Years.yearsBetween(birthdate, now);

                                        // A KID_AGE extra wins over the computed age. It is only
                                        // used to preselect a label below and as the atWhatAge
                                        // key.
                                        if (kidAge == null) {
                                            kidAge = "" + kage.getYears();
                                        }

                                        // Both arrays are sized to the full years. A kid under one
                                        // gets empty arrays, so the age dialog lists nothing and
                                        // no label is preselected.
                                        age = new String[kage.getYears()];
                                        onlyAge = new String[kage.getYears()];

                                        System.out.println("--- 00 " + kage.getYears());

                                        // Builds labels from 1 up to the full age. For a kid of 3
                                        // the labels are "1 Year", "2 Years", "3 Years" and the
                                        // bare entries are "1 ", "2 ", "3 ". The label whose
                                        // number equals kidAge is shown as the current choice.
                                        for (int i = 1; i <= kage.getYears(); i++) {

                                            if (i == 1) {
                                                age[i - 1] = i + " Year";
                                                onlyAge[i - 1] = 1 + " ";
                                            }
                                            if (i > 1) {
                                                age[i - 1] = i + " Years";
                                                onlyAge[i - 1] = i + " ";
                                            }

                                            if (kidAge.equals("" + i)) {
                                                EditText editText = findViewById(R.id.ageSpinner);
                                                editText.setText(age[i - 1]);
                                            }
                                        }
                                        System.out.println("===>> kidAge : " + kidAge);
                                        // Runs after the age arrays are filled, because the
                                        // enterprise path inside submits through addHive, which
                                        // reads them.
                                        populateView();

                                        // Kids younger than two get a confirmation. "Yes" keeps
                                        // the form open. "Update Birthday" closes it and reopens
                                        // the kid editor with BACK_TO_ADD_HIVE set.
                                        if (Helper.getKidAgeInYears(kidDO.getDateOfBirth()) < 2) {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(AddKidToHiveActivity.this, R.style.MyDialogTheme);
                                            builder.setIcon(R.mipmap.ic_launcher);
                                            builder.setTitle("Please Review");
                                            builder.setMessage("Looks like " + kidDO.getFirstName() + " is only " + Helper.getKidAgeInYears(kidDO.getDateOfBirth()) + " years old. Do you really want to add hive?");
                                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                }
                                            });
                                            builder.setNegativeButton("Update Birthday", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    finish();
                                                    Intent intent = new Intent(getApplicationContext(), AddKidActivity.class);
                                                    intent.putExtra("KID_ID", kidId);
                                                    intent.putExtra("BACK_TO_ADD_HIVE", "1");
                                                    startActivity(intent);
                                                }
                                            });
                                            builder.create();
                                            builder.show();
                                        }

                                    } else {
                                        goBack();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    goBack();
                                }
                            });
                }
            } else {
                goBack();
            }
        }
    }

    /**
     * Only when ENROLL_TO_HIVE_ID is passed: presets the class and academic year from extras,
     * loads the enterprise's basicInfo, fills the name and type, switches the radio state, shows
     * the logo, and then submits at once through addHive(null). The type text is written after
     * radioButtonClicked, so the enterprise's type replaces the "School" or empty text that
     * radioButtonClicked sets.
     */
    private void populateView() {
        Intent intent = getIntent();

        if (intent.getExtras() != null) {
            enterpriseIdToEnroll = intent.getExtras().getString("ENROLL_TO_HIVE_ID");
            hiveAddedKidId = intent.getExtras().getString("HIVE_ADDED_KID_ID");

            if (enterpriseIdToEnroll != null) {
                classStandardEditText.setText(intent.getExtras().getString("ENROLL_TO_CLASS_NAME"));
                academicYearEditText.setText(intent.getExtras().getString("ENROLL_TO_ACADEMIC_YEAR"));

                Helper.getInstance().getReference().child("enterprises").child(enterpriseIdToEnroll).child("basicInfo").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {

                            enterpriseBasicInfoDO = dataSnapshot.getValue(EnterpriseBasicInfoDO.class);
                            System.out.println("===> ... enterprise id :: " + enterpriseBasicInfoDO.getEnterpriseId());

                            // The enterprise name fills both the location field and the
                            // user-visible hive name, so the name check in addHive passes without
                            // input.
                            hiveNameEditText.setText(enterpriseBasicInfoDO.getName());
                            hiveNameGivenByUser.setText(enterpriseBasicInfoDO.getName());

                            hiveTypeEditText.setText(enterpriseBasicInfoDO.getType());

                            // For a school, radioButtonClicked runs after these visibility changes
                            // and hides the academic-year fields again, so the final state is the
                            // school layout.
                            if (enterpriseBasicInfoDO.getType().equalsIgnoreCase("school")) {
                                standardInputLayout.setVisibility(View.VISIBLE);
                                academicYearEditText.setVisibility(View.VISIBLE);
                                academicYearTextInput.setVisibility(View.VISIBLE);
                                ageTextLayout.setVisibility(View.GONE);
                                radioGroup.check(R.id.school_radio_button);
                                radioButtonClicked(schoolRadioButton);
                                EditText editText = findViewById(R.id.hiveTypeSpinner);
                                editText.setText(enterpriseBasicInfoDO.getType());

                            } else {
                                standardInputLayout.setVisibility(View.GONE);
                                academicYearEditText.setVisibility(View.VISIBLE);
                                academicYearTextInput.setVisibility(View.VISIBLE);
                                radioGroup.check(R.id.hive_radio_button);
                                radioButtonClicked(hiveRadioButton);
                                EditText editText = findViewById(R.id.hiveTypeSpinner);
                                editText.setText(enterpriseBasicInfoDO.getType());

                            }

                            GlideApp.with(AddKidToHiveActivity.this)
                                    .load(enterpriseBasicInfoDO.getHiveLogoURL())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(hiveImage);
                            hiveImage.setVisibility(View.VISIBLE);
                            hiveImagePlaceholder.setVisibility(View.VISIBLE);
                            // With no picked place, addHive takes the enterprise id and its
                            // coordinates as the location. For a school, the preset academic year
                            // is replaced by years[0] there.
                            addHive(null);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for handled items and otherwise whatever the parent menu handling returns.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back button.
                onBackPressed();
                break;

            case R.id.visible_action:
                // This menu item leads to the kid's home, the same as the skip button without
                // FINISH_ON_SKIP.
                goToUserHome(null);
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Closes this screen first and then opens the kid's home for kidId. The View argument lets it
     * also serve as a click handler.
     */
    public void goToUserHome(View v) {
        finish();
        Intent userHomeIntent = new Intent(this, KidHomeActivity.class);
        userHomeIntent.putExtra("KID_ID", kidId);
        startActivity(userHomeIntent);
    }

    /**
     * Opens the place picker. Any exception while building its intent, for example when the Play
     * services picker is unavailable, is shown as a snackbar instead of crashing.
     */
    public void selectHive(View view) {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);

        } catch (Exception e) {
            Helper.showSnackBar(parentLayout, "Unable to open location picker. Please try later.");
        }
    }

    /**
     * Hides the soft keyboard first, then opens the single-choice dialog whose list and target
     * field match the tapped field's id.
     */
    public void showselectableOptions(View v) {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        switch (v.getId()) {

            case R.id.hiveTypeSpinner:
                this.onCreateDialogSingleChoice("Select Type", hiveTypeDataArr, R.id.hiveTypeSpinner, Session.SPINNER_TYPE_HIVE);
                break;
            case R.id.classStandardSpinner:
                this.onCreateDialogSingleChoice("Select Standard", classStandardArr, R.id.classStandardSpinner, Session.SPINNER_TYPE_CLASS_STANDARD);
                break;
            case R.id.academicYearSpinner:
                // The academic-year list is passed with an empty spinner type, unlike the other
                // three lists.
                this.onCreateDialogSingleChoice("Select Academic Year", years, R.id.academicYearSpinner, "");
                break;
            case R.id.ageSpinner:
                System.out.println("--- 00 " + age.length);
                // Uses the age labels built when the kid loaded. Before that the array holds ten
                // nulls, and for a kid under one it is empty.
                this.onCreateDialogSingleChoice("Select Age", age, R.id.ageSpinner, Session.SPINNER_TYPE_AGE);
                break;
        }
    }

    /**
     * Shows data in a RecyclerView inside a custom dialog. A tap passes data[position] and the
     * target field id to onChangeSelectedData and then dismisses. This local dialog is separate
     * from the dialog field used by the place confirmation.
     */
    public void onCreateDialogSingleChoice(String title, final String[] data, final int resourceId, String spinnerType) {

        System.out.println("--- 00 " + data.length);

        for (int i = 0; i < data.length; i++) {
            System.out.println("--- 00 " + data[i]);
        }

        HiveTypeSpinnerAdapter hiveTypeSpinnerAdapter = new HiveTypeSpinnerAdapter(this, data, spinnerType);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(AddKidToHiveActivity.this);
        View mView = LayoutInflater.from(AddKidToHiveActivity.this).inflate(R.layout.dialog_custom_spinner, null);

        RecyclerView spinnerRecyclerView = mView.findViewById(R.id.my_kids_recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        spinnerRecyclerView.setHasFixedSize(true);
        spinnerRecyclerView.setLayoutManager(mLayoutManager);
        spinnerRecyclerView.setAdapter(hiveTypeSpinnerAdapter);

        TextView spinnerTitle = mView.findViewById(R.id.spinner_title);
        spinnerTitle.setText(title);

        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The touch listener captures the local dialog, which is assigned once before it and so
        // can be used inside the anonymous class.
        spinnerRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, spinnerRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                onChangeSelectedData(data[position], resourceId);
                dialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        dialog.show();

    }

    /**
     * Applies a choice from the single-choice dialog. A type choice switches between the school
     * layout, which shows the standard, and the activity layout, which shows the age. An age
     * choice updates kidAge. Any choice is finally written into the EditText whose id is
     * resourceId.
     */
    protected void onChangeSelectedData(String selectedData, int resourceId) {

        if (resourceId == R.id.hiveTypeSpinner) {

            if (selectedData.equalsIgnoreCase("school")) {
                standardInputLayout.setVisibility(View.VISIBLE);
                academicYearEditText.setVisibility(View.GONE);
                academicYearTextInput.setVisibility(View.GONE);
                ageTextLayout.setVisibility(View.GONE);

            } else {
                standardInputLayout.setVisibility(View.GONE);
                academicYearEditText.setVisibility(View.GONE);
                academicYearTextInput.setVisibility(View.GONE);
                ageTextLayout.setVisibility(View.VISIBLE);
            }
        }

        // Finds the chosen label's index and takes the bare number at the same index. For example,
        // "4 Years" at index 3 sets kidAge to "4 ". When no label matches, kidAge is left as it
        // was.
        if (resourceId == R.id.ageSpinner) {
            int selectedIndex = -1;

            for (int i = 0; i < age.length; i++) {
                if (age[i].equals(selectedData)) {
                    selectedIndex = i;
                    break;
                }
            }

            if (selectedIndex != -1) {
                kidAge = (onlyAge[selectedIndex]);
            }
        }

        EditText editText = findViewById(resourceId);
        editText.setText(selectedData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                // The place is kept in a field. addHive later prefers its id over an enterprise
                // id.
                place = PlacePicker.getPlace(data, this);

                // Uses loggedInUserDO, which is loaded asynchronously in onCreate, only when it is
                // set with latitude and longitude strings.
                double distance = 0;
                // Parsing assumes the stored user coordinates are numeric strings.
                if (loggedInUserDO != null && loggedInUserDO.getLatitude() != null && loggedInUserDO.getLongitude() != null) {
                    distance = Helper.distance(Double.parseDouble(loggedInUserDO.getLatitude()),
                        Double.parseDouble(loggedInUserDO.getLongitude()), place.getLatLng().latitude,
                        place.getLatLng().longitude, 'K');
                }

                // Scales the distance by 110 percent and rounds, for example 12.3 becomes 13.53
                // and then 14.
                distance = Math.round(distance * 110 / 100.0);
                // The address goes into the location field, which is separate from the
                // user-visible hive name filled by the dialog.
                hiveNameEditText.setText(String.format("%s", place.getAddress()));

                String name = String.format("%s", place.getName());

                // When the place name contains both "\"N" and "\"E", no confirmation is shown and
                // the hive name field is left unchanged.
                if (name != null && name.indexOf("\"N") >= 0 && name.indexOf("\"E") >= 0) {

                } else {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(AddKidToHiveActivity.this);

                    View mView = getLayoutInflater().inflate(R.layout.dialog_delete_confirmation, null);
                    TextView deleteDescription = mView.findViewById(R.id.deleteDesc);

                    // The place name is inserted into HTML as-is, highlighted between line breaks.
                    deleteDescription.setText(Html.fromHtml("Do you want to use <br/><strong><span style='color:#ffa900'>"
                            + String.format("%s", place.getName()) + "</span></strong><br/> as your school / activity center name?"));

                    Button proceedBtn = mView.findViewById(R.id.proceed_btn);
                    Button cancelButton = mView.findViewById(R.id.cancel_btn);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    proceedBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Before using the picked name, the kid's existing hives are searched
                            // for one stored at exactly the same coordinates. Coordinates are
                            // compared as strings, in the same double-to-string form written
                            // below.
                            HashMap<String, HiveDO> kidHives = kidDO.getHives();

                            if(kidHives != null) {
                                for(Map.Entry<String, HiveDO> entry: kidHives.entrySet()) {
                                    HiveDO hive = entry.getValue();

                                    if(hive.getLatitude() != null && hive.getLatitude().equalsIgnoreCase(place.getLatLng().latitude + "") && hive.getLongitude() != null && hive.getLongitude().equalsIgnoreCase(place.getLatLng().longitude + "")) {
                                        // The kid already has a hive at this location: keep its name
                                        hiveNameGivenByUser.setText(hive.getName());
                                        dialog.dismiss();
                                        return;
                                    }
                                }
                            }

                            // With no existing hive at these coordinates, the picker's place name
                            // becomes the hive name.
                            hiveNameGivenByUser.setText(String.format("%s", place.getName()));
                            dialog.dismiss();
                        }
                    });

                    mBuilder.setView(mView);
                    // Assigned to the field before showing, so both button listeners dismiss this
                    // same dialog.
                    dialog = mBuilder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                }
                // These fields are set whether or not the confirmation dialog appears or is
                // accepted.
                hiveDescriptinEditText.setText(String.format("%s", place.getAddress()));
                longitude = place.getLatLng().longitude + "";
                latitude = place.getLatLng().latitude + "";
                System.out.println(">> << >> << " + place.getId());
                // Hides the previous hive image, which belongs to the earlier selection and not to
                // the new place.
                hiveImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs PhotoTask for the current place's id with an 800 by 400 bound (width, height), so place
     * must be set. A returned photo is compressed to PNG and uploaded to
     * image/hives/<placeId>/logo.png. On success its download URL becomes hiveProfilePic and is
     * shown in hiveImage. The progress dialog is hidden on success, on failure and when no photo
     * is found.
     */
    private void fetchPhoto() {

        new PhotoTask(800, 400) {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onPostExecute(AttributedPhoto attributedPhoto) {

                if (attributedPhoto != null) {

                    FirebaseStorage storage = Helper.getFirebaseStorage();

                    StorageReference storageRef = storage.getReference().child("image").child("hives").child(place.getId()).child("logo.png");

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 does not change the output.
                    attributedPhoto.bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] data = baos.toByteArray();

                    hiveImage.setVisibility(View.GONE);
                    UploadTask uploadTask = storageRef.putBytes(data);
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            hideProgressDialog();
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                            Uri downloadUrl = taskSnapshot.getDownloadUrl();
                            // From here addHive uses this uploaded image instead of the type's
                            // default image.
                            hiveProfilePic = downloadUrl.toString();

                            GlideApp.with(AddKidToHiveActivity.this).load(hiveProfilePic)
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(hiveImage);
                            hiveImage.setVisibility(View.VISIBLE);
                            hiveImagePlaceholder.setVisibility(View.VISIBLE);
                            hideProgressDialog();
                        }
                    });

                } else {
                    hideProgressDialog();
                }
            }
        }.execute(place.getId());

    }

    /**
     * Background task that fetches the first photo of a place. It is a non-static inner class so
     * that it can use the activity's mGoogleApiClient. Callers subclass it to handle the result on
     * the main thread.
     */
    abstract class PhotoTask extends AsyncTask<String, Void, PhotoTask.AttributedPhoto> {

        private int mHeight;

        private int mWidth;

        public PhotoTask(int width, int height) {
            mHeight = height;
            mWidth = width;
        }

        /**
         * Fetches the first photo of a place from the Places Photo API.
         */
        @Override
        protected AttributedPhoto doInBackground(String... params) {
            // Exactly one place id is expected. Any other count yields null, which the caller
            // treats as no photo.
            if (params.length != 1) {
                return null;
            }
            final String placeId = params[0];
            AttributedPhoto attributedPhoto = null;

            // await blocks until the Places call completes, which is acceptable only because
            // doInBackground runs off the main thread.
            PlacePhotoMetadataResult result = Places.GeoDataApi
                    .getPlacePhotos(mGoogleApiClient, placeId).await();

            if (result.getStatus().isSuccess()) {
                PlacePhotoMetadataBuffer photoMetadataBuffer = result.getPhotoMetadata();
                // Skips loading the bitmap when the place has no photos or the task was cancelled,
                // so the result stays null.
                if (photoMetadataBuffer.getCount() > 0 && !isCancelled()) {
                    // Get the first bitmap and its attributions.
                    PlacePhotoMetadata photo = photoMetadataBuffer.get(0);
                    CharSequence attribution = photo.getAttributions();
                    // Load a scaled bitmap for this photo.
                    Bitmap image = photo.getScaledPhoto(mGoogleApiClient, mWidth, mHeight).await()
                            .getBitmap();

                    attributedPhoto = new AttributedPhoto(attribution, image);
                }
                // Release the PlacePhotoMetadataBuffer.
                photoMetadataBuffer.release();
            }
            // Null whenever the metadata call failed, the place had no photos, or the task was
            // cancelled.
            return attributedPhoto;
        }

        /**
         * Holder for an image and its attribution.
         */
        class AttributedPhoto {

            public final CharSequence attribution;

            public final Bitmap bitmap;

            public AttributedPhoto(CharSequence attribution, Bitmap bitmap) {
                this.attribution = attribution;
                this.bitmap = bitmap;
            }
        }
    }

    /**
     * Validates the form and saves the kid's link to the hive. The order is: a non-blank name, a
     * resolved place id, a type, and a class for schools. It then checks whether the kid already
     * has this hive. If so, it only refreshes the timestamp and closes. If not, it writes the age
     * mapping, the hive node, the kid's hive entry and a feed post, then hands off to
     * checkForGroup. All values are read fresh from the form on each call.
     */
    public void addHive(View view) {
        hiveType = hiveTypeEditText.getText().toString();
        classStandardType = classStandardEditText.getText().toString();
        startYear = academicYearEditText.getText().toString();

        final String hiveNameGivenByUserStrVal = hiveNameGivenByUser.getText().toString().trim();

        // A name that is empty after trimming stops the save before any database access.
        if ("".equalsIgnoreCase(hiveNameGivenByUserStrVal)) {
            Helper.showSnackBar(parentLayout, "Please enter a valid name!");

        } else {

            // WordUtils.capitalize uppercases the first letter of each space-separated word, for
            // example "little stars" becomes "Little Stars".
            final String hiveNameGivenByUserStr = WordUtils.capitalize(hiveNameGivenByUserStrVal);

            System.out.println("==22 #1 " + startYear);

            String placeId = null;

            if (place != null) {
                placeId = place.getId();
            }

            System.out.println("===>> ... placeId " + placeId);

            // Without a picked place, an enterprise loaded by populateView supplies the id and
            // both coordinates.
            if (placeId == null && enterpriseBasicInfoDO != null) {
                placeId = enterpriseBasicInfoDO.getEnterpriseId();
                longitude = "" + enterpriseBasicInfoDO.getLongitude();
                latitude = "" + enterpriseBasicInfoDO.getLatitude();
                System.out.println("===>> ... placeId " + placeId + " // " + enterpriseBasicInfoDO.getEnterpriseId());
            }

            System.out.println("===>> ... placeId " + placeId);

            if (placeId == null) {
                Helper.showSnackBar(parentLayout, "Please select approximate location!");

            } else {
                // Kept in a field because the nested database callbacks and checkForGroup read it
                // after this method returns.
                placeIdFinal = placeId;

                // These session values are set as soon as a place id exists, before the type and
                // class checks below.
                Session.newRowAdded = true;
                Session.newPlaceId = placeIdFinal;

                // An empty type or "NA" counts as no selection.
                if (hiveType == null || "".equals(hiveType) || "NA".equals(hiveType)) {
                    Helper.showSnackBar(parentLayout, "Please select type");

                } else {

                    if ("school".equalsIgnoreCase(hiveType)) {

                        if (classStandardType == null || "".equals(classStandardType) || "NA".equals(classStandardType)) {
                            Helper.showSnackBar(parentLayout, "Please select class");
                            return;
                        }

                        // Schools always use the first label, the current academic year, so any
                        // academic year typed or preset for a school is replaced here.
                        startYear = years[0];
                    }

                    if (classStandardType != null && !"".equalsIgnoreCase(classStandardType) && "school".equalsIgnoreCase(hiveType)) {
                        // Written before the existence check, so the kid's current standard is
                        // updated even when the hive entry already exists.
                        Helper.getInstance().getReference().child("users").child(kidId).child("currentStandard").setValue(classStandardType);
                    }

                    // " Years" is removed before " Year". In the reverse order, "3 Years" would
                    // become "3s" instead of "3".
                    String selectedAge = ageEditText.getText().toString().replace(" Years", "").replace(" Year", "");
                    final String ageFinal = selectedAge;

                    final String kidHiveId;

                    // Key used to check whether the kid is already in this hive. A school key is
                    // placeId__standard-without-spaces__startYear, so "p1", "Class 5" and a year
                    // label give "p1__Class5__<year label>". Any other key uses the standard, or
                    // the type when none is set, without spaces, and "AllAcademicYear" for a blank
                    // startYear, matching the key written below.
                    if (hiveType.equalsIgnoreCase("school")) {
                        kidHiveId = placeId + "__" + Helper.removeWhiteSpace(classStandardType) + "__" + startYear;

                    } else {
                        kidHiveId = placeId + "__" + Helper.removeWhiteSpace("".equalsIgnoreCase(classStandardType) ? hiveType : classStandardType) + "__" + ("".equals(startYear) ? "AllAcademicYear" : startYear);
                    }

                    // One read of the kid's entry under the computed key decides between
                    // refreshing the timestamp and doing a full add.
                    Helper.getInstance().getReference().child("users").child(kidId).child("hives").child(kidHiveId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // The kid is already in this hive under that key, at this age for an
                            // activity. Only addedDatetime is refreshed and the screen closes, with
                            // no post and no group step.
                            if (dataSnapshot.exists() && ("school".equalsIgnoreCase(hiveType)
                                    || (kidDO.getAgeHiveMapping() != null && kidDO.getAgeHiveMapping().containsKey(
                                            ageFinal + "::::" + placeIdFinal + "::::" + hiveTypeEditText.getText().toString())))) {
                                Helper.getInstance().getReference().child("users").child(kidId).child("hives").child(kidHiveId).child("addedDatetime").setValue(Helper.getCurrentDatetime());
                                finish();

                            } else {
                                // The whole add path runs inside this one-time read of
                                // hives/<placeId>. A cancelled read stops it and only a snackbar
                                // is shown.
                                Helper.getInstance().getReference().child("hives").child(placeIdFinal).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        // The kid's summary entry for the hive's users map,
                                        // stamped with the join time.
                                        UserMiniDO userMiniDO = new UserMiniDO();
                                        userMiniDO.setName(kidDO.getName());
                                        userMiniDO.setProfilePic(kidDO.getProfilePic());
                                        userMiniDO.setUserId(kidDO.getUserId());
                                        userMiniDO.setFirstName(kidDO.getFirstName());
                                        userMiniDO.setJoinDatetime(Helper.getCurrentDatetime());

                                        // Key form is age, place id and type text joined by
                                        // "::::", for example "3::::p1::::Dance". It is the same
                                        // key the existence check looks for, so a second save at
                                        // the same age for the same place and type is recognised.
                                        String ageHiveMapping = ageFinal + "::::" + placeIdFinal + "::::" + hiveTypeEditText.getText().toString();
                                        Helper.getInstance().getReference().child("users").child(kidId).child("ageHiveMapping").child(ageHiveMapping).setValue(Helper.getCurrentDatetime());

                                        HiveDO hiveDO = new HiveDO();
                                        hiveDO.setName(hiveNameGivenByUserStr);
                                        hiveDO.setDescription(hiveDescriptinEditText.getText().toString());
                                        hiveDO.setHiveId(placeIdFinal);
                                        hiveDO.setType(hiveType);
                                        hiveDO.setAddedDatetime(Helper.getCurrentDatetime());
                                        hiveDO.setLongitude(longitude);
                                        hiveDO.setLatitude(latitude);

                                        HashMap<String, String> atWhatAge = new HashMap<String, String>();
                                        atWhatAge.put(kidAge, "1");

                                        System.out.println("===>> " + hiveType);
                                        System.out.println("===>> " + hiveProfilePic);
                                        System.out.println("===>> " + getmFirebaseRemoteConfig().getString("hive_default_image"));
                                        System.out.println("===>> " + getHiveDefaultImage(hiveType));

                                        // Prefers a photo uploaded for this place. Otherwise it
                                        // uses the configured default image for the type.
                                        if (hiveProfilePic != null && !"".equals(hiveProfilePic)) {
                                            hiveDO.setProfilePic(hiveProfilePic);

                                        } else {
                                            hiveDO.setProfilePic(getHiveDefaultImage(hiveType));
                                        }

                                        HashMap<String, UserMiniDO> users = new HashMap<>();

                                        UserDO userDO = new UserDO();
                                        userDO.setUserId(kidId);
                                        userDO.setProfilePic(kidDO.getProfilePic());
                                        userDO.setName(kidDO.getName());
                                        userDO.setFirstName(kidDO.getFirstName());

                                        System.out.println("===>> startYear " + startYear);
                                        // A blank start year is stored as "AllAcademicYear". Only
                                        // non-school saves can reach this with a blank value,
                                        // because schools get years[0].
                                        if (startYear == null || "".equals(startYear)) {
                                            startYear = "AllAcademicYear";
                                        }

                                        if (!"school".equalsIgnoreCase(hiveType)) {
                                        }

                                        HashMap<String, HashMap<String, UserDO>> yearStudents = new HashMap<>();

                                        HashMap<String, UserDO> kidList = new HashMap<>();
                                        kidList.put(kidDO.getUserId(), userDO);
                                        yearStudents.put(startYear, kidList);

                                        users.put(kidId, userMiniDO);

                                        hiveDO.setUsers(users);
                                        String hiveId = hiveDO.getHiveId();
                                        System.out.println("===>> updating hives node :: --11--" + hiveId + "--11--");
                                        // Only the hive's fields and this kid's entry are written,
                                        // so the groups and the other kids under hives/<placeId> stay.
                                        HashMap<String, Object> hiveVal = new HashMap<>();
                                        hiveVal.put("name", hiveDO.getName());
                                        hiveVal.put("description", hiveDO.getDescription());
                                        hiveVal.put("hiveId", hiveId);
                                        hiveVal.put("type", hiveDO.getType());
                                        hiveVal.put("addedDatetime", hiveDO.getAddedDatetime());
                                        hiveVal.put("longitude", hiveDO.getLongitude());
                                        hiveVal.put("latitude", hiveDO.getLatitude());
                                        hiveVal.put("profilePic", hiveDO.getProfilePic());
                                        hiveVal.put("users/" + kidId, userMiniDO);
                                        // The "users/<kidId>" key in updateChildren writes a
                                        // nested path, so only this kid's entry under users
                                        // changes.
                                        Helper.getInstance().getReference().child("hives").child(hiveId).updateChildren(hiveVal);

                                        // The same HiveDO is reused as the kid's own copy. The
                                        // kids map is cleared, the class standard is set only for
                                        // schools, and the resolved start year is recorded.
                                        hiveDO.setKids(null);
                                        if ("school".equalsIgnoreCase(hiveDO.getType())) {
                                            hiveDO.setClassStandard(classStandardType);
                                        }
                                        hiveDO.setStartYear(startYear);

                                        // With no standard, the type stands in. This makes the key
                                        // written below equal the one checked earlier, for example
                                        // "p1__Dance__AllAcademicYear".
                                        if (classStandardType == null || "".equalsIgnoreCase(classStandardType)) {
                                            classStandardType = hiveType;
                                        }

                                        Helper.getInstance().getReference().child("users").child(kidId).child("hives").child(hiveDO.getHiveId() + "__" + Helper.removeWhiteSpace(classStandardType) + "__" + startYear)
                                                .setValue(hiveDO).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // Only after the kid's hive entry is stored, and
                                                // only for an enterprise enrolment with
                                                // HIVE_ADDED_KID_ID, the enterprise name is recorded
                                                // under hiveAddedKidId/<id>.
                                                if (task.isSuccessful()) {
                                                    if (hiveAddedKidId != null && enterpriseBasicInfoDO != null) {
                                                        Helper.getInstance().getReference().child("users").child(kidId).child("hives").child(hiveDO.getHiveId() + "__" + Helper.removeWhiteSpace(classStandardType) + "__" + startYear).child("hiveAddedKidId").child(hiveAddedKidId).setValue(enterpriseBasicInfoDO.getName());
                                                    }
                                                }

                                            }
                                        });
                                        String postMsg = "";

                                        // When the chosen age label is the last one, which is the
                                        // kid's current age (for example "5 Years" for a
                                        // five-year-old), an activity post uses the present tense.
                                        // A school post keeps the past tense in every branch.
                                        // Other ages add "(at age …)" to the activity text.
                                        if (age.length > 0 && ageEditText.getText().toString().equalsIgnoreCase(age[age.length - 1])) {

                                            if ("school".equalsIgnoreCase(hiveDO.getType())) {
                                                postMsg = kidDO.getFirstName() + " went to <b>" + hiveDO.getName() + "</b><br/><span style='color:#999999'>from " + hiveDO.getClassStandard() + "</span>";

                                            } else {
                                                postMsg = kidDO.getFirstName() + " is going to <b>" + hiveDO.getName() + "</b><br/>for " + hiveDO.getType();
                                            }

                                        } else if ("school".equalsIgnoreCase(hiveDO.getType())) {
                                            postMsg = kidDO.getFirstName() + " went to <b>" + hiveDO.getName() + "</b><br/><span style='color:#999999'> from " + hiveDO.getClassStandard() + "</span>";

                                        } else {
                                            postMsg = kidDO.getFirstName() + " went to <b>" + hiveDO.getName() + "</b><br/><span style='color:#999999'> (at age " + ageEditText.getText().toString() + ")<br/>for " + hiveDO.getType();
                                        }

                                        if ("".equalsIgnoreCase(postMsg)) {
                                            postMsg = kidDO.getFirstName() + "<br/><span style='color:#999999'> ( " + kidDO.getTitle() + " )</span><br/>has joined " + hiveDO.getName();
                                        }

                                        // Builds a "my_kid_joined_hive" post for the signed-in
                                        // user's feed, with a random UUID as post id and family
                                        // and friend visibility both set to "1". It copies the
                                        // hive's name, picture, type and coordinates.
                                        PostingDO postDO = new PostingDO();
                                        postDO.setPostedByUserId(auth.getCurrentUser().getUid());
                                        postDO.setPostId(UUID.randomUUID().toString());
                                        postDO.setKidId(kidDO.getUserId());
                                        postDO.setKidName(kidDO.getName());
                                        postDO.setKidProfilePic(kidDO.getProfilePic());
                                        postDO.setPostedByTitle(kidDO.getTitle());
                                        postDO.setPostedByUserId(auth.getCurrentUser().getUid());
                                        postDO.setPostedDatetime(Helper.getCurrentDatetime());
                                        postDO.setCreatedDatetime(Helper.getCurrentDatetime());
                                        postDO.setAllowFamily("1");
                                        postDO.setAllowFriend("1");
                                        postDO.setMessage(postMsg);
                                        postDO.setHiveName(hiveDO.getName());
                                        postDO.setHiveId(hiveDO.getHiveId());
                                        postDO.setLongitude(hiveDO.getLongitude());
                                        postDO.setLatitude(hiveDO.getLatitude());
                                        postDO.setHiveProfilePic(hiveDO.getProfilePic());
                                        postDO.setActivityType(hiveDO.getType());
                                        System.out.println("==22 >> " + hiveDO.getType() + " : " + Helper.hiveImage(hiveDO.getType()));
                                        postDO.setActivityTypePhoto(Helper.hiveImage(hiveDO.getType()));
                                        postDO.setLongitude(hiveDO.getLongitude());
                                        postDO.setLatitude(hiveDO.getLatitude());
                                        postDO.setType("my_kid_joined_hive");
                                        // push() creates a new child key under posts/<uid>, so
                                        // each save adds a separate post.
                                        Helper.getInstance().getReference().child("posts").child(auth.getCurrentUser().getUid()).push().setValue(postDO);

                                        // School saves pass the school's per-class key. Other
                                        // saves pass the plain hive id.
                                        if ("school".equalsIgnoreCase(hiveType)) {
                                            checkForGroup(hiveDO, hiveDO.getHiveId() + "__" + Helper.removeWhiteSpace(classStandardType) + "__" + startYear);
                                        } else {
                                            checkForGroup(hiveDO, hiveDO.getHiveId());
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        Helper.showSnackBar(parentLayout, "Unable to fetch group. Please try later.");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Helper.showSnackBar(parentLayout, "Unable to save. Please try later.");
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads the "hive_types" config again on every call instead of using hiveTypeDataArr.
     */
    private String[] getHiveTypes() {
        String hiveTypeData = getmFirebaseRemoteConfig().getString("hive_types");
        return hiveTypeData.split(",");
    }

    /**
     * Picks the default picture for a hive type. Schools get "hive_type_school_default_avatar".
     * Other types are matched case-insensitively against "hive_types", and the image at the same
     * index in "hive_type_images" is used; for example, types "Dance,Music" with images "a,b" give
     * "b" for "music". An unmatched type gets "default_hive_image". "hive_type_images" needs at
     * least as many entries as "hive_types" to avoid an index error.
     */
    private String getHiveDefaultImage(String hiveType) {

        if (!"school".equalsIgnoreCase(hiveType)) {
            String[] hiveTypes = getHiveTypes();

            int selectedIndex = -1;

            for (int i = 0; i < hiveTypes.length; i++) {
                if (hiveTypes[i].toLowerCase().equalsIgnoreCase(hiveType)) {
                    selectedIndex = i;
                    break;
                }
            }

            System.out.println("===>> selectedIndex : " + selectedIndex);

            if (selectedIndex != -1) {
                String hiveTypeImages = getmFirebaseRemoteConfig().getString("hive_type_images");
                String[] hiveTypeImagesArr = hiveTypeImages.split(",");
                return hiveTypeImagesArr[selectedIndex];

            } else {
                return getmFirebaseRemoteConfig().getString("default_hive_image");
            }

        } else {
            return getmFirebaseRemoteConfig().getString("hive_type_school_default_avatar");
        }
    }

    /**
     * Leaving only closes this screen and returns to whatever is below it.
     */
    private void goBack() {
        finish();
    }

    /**
     * Connection failures are left to the client's automatic management, so nothing is done here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onResume() {
        // Records this activity's onResume time for the Firebase Performance app-start trace.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.hive.AddKidToHiveActivity");
        super.onResume();
    }

    /**
     * Ends the add flow. Because it checks the hiveType field rather than its arguments, a school
     * hive opens SchoolGroupActivity with the place id, kid id and the trimmed hive name as typed.
     * Any other hive opens the kid's home when GO_TO_HOME was passed, or otherwise just closes.
     */
    private void checkForGroup(HiveDO hiveDO, String groupPlaceId) {

        if ("school".equalsIgnoreCase(hiveType)) {
            finish();
            Intent addKidIntent = new Intent(getApplicationContext(), SchoolGroupActivity.class);
            addKidIntent.putExtra("PLACE_ID", placeIdFinal);
            addKidIntent.putExtra("KID_ID", kidId);
            addKidIntent.putExtra("HIVE_NAME", hiveNameGivenByUser.getText().toString().trim());
            startActivity(addKidIntent);

        } else {
            if (goToHome != null) {
                finish();
                Intent intent = new Intent(getApplicationContext(), KidHomeActivity.class);
                intent.putExtra("KID_ID", kidId);
                startActivity(intent);
            } else {
                finish();
            }
        }
    }

    /**
     * Switches the form between school and hobby-centre modes. School hides the type chooser,
     * fixes the type text to "School" and shows the standard. Hobby centre clears the type so one
     * must be picked and shows the age. Both update the heading with the kid's first name, so
     * kidDO must already be loaded when this runs.
     */
    public void radioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.school_radio_button:
                if (checked) {

                    hiveTypePlaceholder.setVisibility(View.GONE);
                    EditText editText = findViewById(R.id.hiveTypeSpinner);
                    editText.setText("School");
                    standardInputLayout.setVisibility(View.VISIBLE);
                    academicYearEditText.setVisibility(View.GONE);
                    academicYearTextInput.setVisibility(View.GONE);
                    ageTextLayout.setVisibility(View.GONE);
                    addKidToHiveTextView.setText("Add " + kidDO.getFirstName() + "'s School");
                }

                break;
            case R.id.hive_radio_button:
                if (checked) {
                    standardInputLayout.setVisibility(View.GONE);
                    EditText editText = findViewById(R.id.hiveTypeSpinner);
                    editText.setText("");
                    hiveTypePlaceholder.setVisibility(View.VISIBLE);
                    academicYearEditText.setVisibility(View.GONE);
                    academicYearTextInput.setVisibility(View.GONE);
                    ageTextLayout.setVisibility(View.VISIBLE);
                    addKidToHiveTextView.setText("Enroll " + kidDO.getFirstName() + " to Hobby Centre");
                }

                break;
        }
    }

    @Override
    protected void onStart() {
        // Records this activity's onStart time for the Firebase Performance app-start trace.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.hive.AddKidToHiveActivity");
        super.onStart();
    }
}
