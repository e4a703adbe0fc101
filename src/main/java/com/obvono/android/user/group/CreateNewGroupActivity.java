/*
 * Builds a new group, or updates an existing one, in the Firebase Realtime Database from a form
 * with name, description, picture, group type and, for hive groups, a kid and one of that kid's
 * hives. onCreate reads the intent extras and the signed-in user's profile, then chains
 * single-value reads of the user's connections and group connections to fill the kid picker and
 * pick the opening tab. The tab methods, the pickers and the image callbacks all write to shared
 * selection fields (selectedGroupType, selectedKidId, selectedHiveId, selectedJoinTitle,
 * uploadedPhotoURL), and addGroup reads those fields when Save is pressed. addGroup rejects a name
 * already in groupNameIdMap, builds a GroupDO and writes it. For a new group it then waits for the
 * group's connection node before the follow-up writes, and opens the group screen after a fixed
 * delay.
 */
package com.obvono.android.user.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.GroupTopicDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.PostingDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.user.group.adapter.ExistingGroupAdapter;
import com.obvono.android.user.group.adapter.SelectMemberAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.Imageutils;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.RecyclerTouchListener;
import com.obvono.android.utility.Session;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.text.WordUtils;

/**
 * The activity is its own Imageutils listener. A picker or editor result reaches onActivityResult
 * and is forwarded to Imageutils, which calls back image_attachment and setAndUploadImage.
 * setAndUploadImage leads to attachPhoto, whose download URL is what addGroup stores as the group
 * picture. The Google API connection-failure callback has an empty body.
 */
public class CreateNewGroupActivity extends LilHiveParentActivity implements GoogleApiClient.OnConnectionFailedListener, Imageutils.ImageAttachmentListener {

    /**
     * onActivityResult forwards this editor request code to Imageutils, together with the camera
     * code, the gallery code and the crop code 69.
     */
    static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
    /**
     * This code is not among the request codes that onActivityResult forwards to Imageutils.
     */
    static final int REQ_CODE_GALLERY_PICKER = 20;

    /**
     * Holds one GroupDO per child of groupConnections/<uid>. The list is refilled by a single read
     * in onCreate once the user profile has loaded.
     */
    private ArrayList<GroupDO> myGroups = new ArrayList<>();
    /**
     * Attached by addGroup to groupConnections/<uid>/<groupId>. It is kept in a field so it can
     * remove itself on its first hit, and so onDestroy can remove it if the screen closes before
     * then.
     */
    private ValueEventListener valueEventListenerForGroupChange;

    private Button skipButton;
    private Button addGroupButton;
    private RecyclerView membersRecyclerView;
    private LinearLayout exixtingGroupLayout;
    private RecyclerView existingGroupRecyclerView;
    private EditText groupNameEditText;
    private TextInputLayout selectHiveTextInput;
    private EditText joinAsSpinner;
    private EditText groupKidHivesSpinner;
    private EditText groupDescriptionEditText;
    private EditText hiveNameEditText;
    CoordinatorLayout parentLayout;
    private ImageView user_profile_pic;
    private PolygonImageView profilePic;
    private LinearLayout groupHiveView;
    private TextView apartmentBtn;
    private TextView familyKidsBtn;
    private TextView withOtherParentsBtn;
    private TextView forMyKidAtHiveBtn;
    private Button save_action_button;
    private Button skip_action_button;

    /**
     * The reference that the group-change listener is attached to. It stays null until a new group
     * is saved, and onDestroy checks for that.
     */
    private DatabaseReference groupRef;
    /**
     * Holds the download URL of the last upload that finished. It stays null until attachPhoto
     * succeeds, so a Save before then stores the remote-config default icon instead.
     */
    private String uploadedPhotoURL;
    /**
     * Comes from the PLACE_ID_GROUP extra. When it is non-null, addGroup copies it into the
     * group's place id.
     */
    private String placeIDGroup;
    String placeID;
    String groupName;
    String profilePicStr;
    String placeName;
    String kidId;
    String createGroupTitle;
    /**
     * Set by the four tab methods to apartment, family, parent or hive. addGroup treats null or
     * empty as family.
     */
    private String selectedGroupType;
    /**
     * Hive the group is tied to. It is null after the tabs clear it, "" when several kids are
     * joined at once, and otherwise a hive id. A hive-type group can only be saved with a
     * non-empty id here.
     */
    private String selectedHiveId;
    /**
     * Holds a single kid uid or several uids joined by commas, as stored in joinAsDataTitleMap.
     * loadSelectHive and addGroup both split it on ",".
     */
    private String selectedKidId;
    /**
     * The picker label the user joins as. addGroup turns it into the member's joined-as title, for
     * example by adding "'s Father".
     */
    private String selectedJoinTitle;

    /**
     * Set only when a GROUP_ID extra loads an existing group. When it is non-null, addGroup runs
     * in update mode and reuses that group's id, admins and users.
     */
    private GroupDO selectedGroupDO;
    /**
     * Shared with the hive-scanning callbacks: it ends up as the last HiveDO they read. addGroup
     * reads its type to copy school details and to choose the review topic list.
     */
    private HiveDO hiveDO;

    /**
     * Runs on the main thread. goToGroupDetail uses it for the delayed start of the group screen.
     */
    private Handler handler = new Handler ();
    UserDO loggedInUserDO;

    /**
     * The user's kid connections, rebuilt by the connections read in onCreate. addGroup looks up
     * each selected kid id here to copy birthday, name, picture and title.
     */
    private List<ConnectionDO> myKids;
    /**
     * Rebuilt on each save as a map from kid uid to UserDO. It is stored on the creator's member
     * entry and written again under the group once the group's connection node appears.
     */
    private HashMap<String, UserDO> kids;

    /**
     * These three static lists are parallel. Index i in each holds the picture, the name and the
     * connection title of the same family or friend connection, and SelectMemberAdapter reads them
     * together.
     */
    private static ArrayList<String> memberImageUrls;
    private static ArrayList<String> memberNames;
    private static ArrayList<String> memberParentalInfo;
    private static SelectMemberAdapter memberAdapter;
    private LinearLayoutManager recyclerLayoutManager;
    private ExistingGroupAdapter existingGroupAdapter;
    private LinearLayoutManager existingGroupLayoutManager;
    /**
     * Kid labels in the order they are added. With two or more kids, the last entry is the
     * combined all-kids label.
     */
    private List<String> joinAsDataList = new ArrayList<>();
    /**
     * Maps each label to a kid uid. The combined label maps to the comma-joined uids of all kids.
     */
    private Map<String, String> joinAsDataTitleMap;
    /**
     * Hive names for the current kid, kept in step with groupKidHivesMap, which maps each name to
     * its hive id. Both stay null until loadSelectHive first runs.
     */
    private List<String> groupKidHivesDataList;
    private Map<String, String> groupKidHivesMap;
    private TextView example_group;
    private TextView createGroupTitleTextView;

    private MenuItem createGroupMenuItem;

    /**
     * The kid whose hives are read. It starts from the KID_ID extra and then follows the kid
     * picker and reloadKidList.
     */
    String inputKidId;
    String inputKidFirstName;
    /**
     * The hive id from the HIVE_ID extra. loadSelectHive preselects it when it appears among the
     * kid's hives.
     */
    String inputHiveId;
    /**
     * The HiveDO matching the chosen hive. For a new hive group, its name, picture and location
     * are copied into the announcement post.
     */
    HiveDO inputHiveDO;

    private String picType;
    String rounded_r;
    /**
     * Static, so the typeface loaded from the asset font in onCreate is shared by every instance
     * of this screen.
     */
    static Typeface roundedRegular;
    AssetManager am;

    private Bitmap bitmap;
    private String file_name;
    private Uri mSelectedImageUri;

    /**
     * Camera and gallery request codes that onActivityResult hands to Imageutils.
     */
    private int GALLERY_IMAGE_REQUEST_CODE = 1001;
    private int CAMERA_IMAGE_REQUEST_CODE = 1000;
    Imageutils imageutils;
    /**
     * Set only by the upload button. While it is true, setAndUploadImage also shows the new bitmap
     * in the group picture view.
     */
    boolean profile_pic_upload = false;

    private AtomicInteger totalKidsAtomic = new AtomicInteger(0);
    /**
     * Every HiveDO seen while scanning a kid's hives. Each scan appends to this list and never
     * clears it.
     */
    List<HiveDO> myKidHives = new ArrayList<>();
    /**
     * Groups already attached to the hives that were looked up, shown by ExistingGroupAdapter.
     * getPlaceGroups appends to it and skips any group id that is already present.
     */
    List<GroupDO> groupList = new ArrayList<>();
    /**
     * Re-entry guard for addGroup. It is set on entry and cleared on each rejection path, so
     * repeated taps while the name check is pending start only one save.
     */
    private boolean groupCreationOn = false;
    /**
     * Becomes 1 the first time the new group's connection node is seen. This makes the follow-up
     * writes and navigation run once, even if the listener fires again before it is removed.
     */
    private int groupCreatedCallbackCalled = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this screen's create time to Firebase Performance before the superclass setup
        // runs.
        AppStartTrace.setLauncherActivityOnCreateTime ("com.obvono.android.user.group.CreateNewGroupActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);
        parentLayout = (CoordinatorLayout) findViewById(R.id.parent_layout);

        initLilhive(parentLayout, this);

        selectHiveTextInput = (TextInputLayout) findViewById(R.id.selectHiveTextInput);

        // Loads the rounded font from the app assets into the shared static typeface.
        am = getApplicationContext().getApplicationContext().getAssets();
        rounded_r = "fonts/ArialRoundedMTStd.otf";
        roundedRegular = Typeface.createFromAsset(am, rounded_r);

        example_group = (TextView) findViewById(R.id.example_group);
        createGroupTitleTextView = (TextView) findViewById(R.id.createGroupTitleTextView);

        // Phone-number sign-in replaces the example text and the screen title.
        if (Helper.isPhoneBasedAuth()) {
            example_group.setText("E.g.\n1. UKG 2017-2018 Batch\n2. Std I 2017-2018 Batch");
            createGroupTitleTextView.setText("Create Group");
        }

        joinAsSpinner = (EditText) findViewById(R.id.joinasSpinner);
        groupKidHivesSpinner = (EditText) findViewById(R.id.groupKidHivesSpinner);

        // Switches the action bar to a custom view with an up arrow. Save sends the tap to
        // addGroup and Skip simply finishes the screen.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_with_custom_button);

        save_action_button = (Button) findViewById(R.id.save_action_button);
        save_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGroup(v);
            }
        });

        skip_action_button = (Button) findViewById(R.id.skip_action_button);
        skip_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        user_profile_pic = (ImageView) findViewById(R.id.uploadPicBtn);
        profilePic = (PolygonImageView) findViewById(R.id.updated_group_pic);

        groupNameEditText = (EditText) findViewById(R.id.groupNameEditText);
        groupDescriptionEditText = (EditText)  findViewById(R.id.groupDescriptionEditText);

        imageutils = new Imageutils(this);

        apartmentBtn = (TextView) findViewById(R.id.apartmentBtn);
        familyKidsBtn = (TextView) findViewById(R.id.familyKidsBtn);
        withOtherParentsBtn = (TextView) findViewById(R.id.withOtherParentsBtn);
        forMyKidAtHiveBtn = (TextView) findViewById(R.id.forMyKidAtHiveBtn);

        // Shows the same remote-config default icon that addGroup stores when no photo has been
        // uploaded.
        GlideApp.with(this)
                .load(getmFirebaseRemoteConfig().getString("group_default_icon"))
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(profilePic);

        // Recreated on each create. They are static, so createMemberData and the member adapter
        // share these lists.
        memberImageUrls = new ArrayList<>();
        memberNames = new ArrayList<>();
        memberParentalInfo = new ArrayList<>();

        // Tapping the picture marks this as a group-picture upload, sets Imageutils' picture type
        // to PROFILE and opens its picker with argument 1.
        user_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile_pic_upload = true;
                Imageutils.PICTURE_TYPE = Imageutils.Picture.PROFILE;
                Log.d("IMAGE", Imageutils.PICTURE_TYPE.toString());
                imageutils.imagepicker(1);
            }
        });

        Intent intent = getIntent();
        // Place flow. A non-empty PLACE_ID extra pre-fills the name, the description (with the
        // place name) and the picture from the calling screen, and the optional CREATE_GROUP_TITLE
        // extra replaces the heading.
        if (intent.getExtras() != null) {
            placeIDGroup = intent.getExtras().getString("PLACE_ID_GROUP");
            placeID = intent.getExtras().getString("PLACE_ID");
            if (placeID != null && !"".equals(placeID)) {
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
                if (profilePicStr != null) {
                    GlideApp.with(CreateNewGroupActivity.this)
                            .load(profilePicStr)
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(profilePic);
                }
                hiveNameEditText.setText(placeName);
            }
        }

        intent = getIntent();
        if (intent.getExtras() != null) {
            String groupId = intent.getExtras().getString("GROUP_ID");
            if (groupId != null && !"".equals(groupId)) {
                // edit group so load the group data from firebase
                Helper.getInstance().getReference().child("groups").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // If the group does not exist, the form stays empty and selectedGroupDO
                        // stays null, so Save would create a new group instead.
                        if (dataSnapshot.getValue() != null) {
                            selectedGroupDO = dataSnapshot.getValue(GroupDO.class);
                            groupNameEditText.setText(selectedGroupDO.getName());
                            groupDescriptionEditText.setText(selectedGroupDO.getDescription());

                            GlideApp.with(CreateNewGroupActivity.this)
                                    .load(selectedGroupDO.getProfilePic())
                                    .centerCrop()
                                    .thumbnail(0.5f)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(profilePic);

                            // Only relabels the button. It is the non-null selectedGroupDO that
                            // switches addGroup into update mode.
                            save_action_button.setText("Update Group");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }

        // The pickers and the save path all read loggedInUserDO, so the rest of the setup is
        // chained inside this read. A missing profile or a cancelled read sends the user to
        // AfterLoginActivity.
        Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                    Intent intent = getIntent();
                    if (intent.getExtras() != null) {
                        inputKidId = intent.getExtras().getString("KID_ID");
                        inputHiveId = intent.getExtras().getString("HIVE_ID");
                        inputKidFirstName = intent.getExtras().getString("KID_FIRST_NAME");

                        // When both KID_ID and HIVE_ID are present, the screen opens on the hive
                        // tab with that kid chosen. It then reads the kid's hives to fill the
                        // group name and to prepare the hive picker.
                        if (inputKidId != null && inputHiveId != null) {

                            selectGroupTypeHive(null);
                            // selectGroupTypeHive does not clear the hive, so it is cleared here.
                            // loadSelectHive sets it again if the input hive is among the kid's
                            // hives.
                            selectedHiveId = null;
                            selectedKidId = inputKidId;
                            if ("male".equals(loggedInUserDO.getGender())) {
                                selectedJoinTitle = inputKidFirstName;
                            } else {
                                selectedJoinTitle = inputKidFirstName;
                            }
                            joinAsSpinner.setText(inputKidFirstName);
                            myKidHives = new ArrayList<> ();

                            Helper.getInstance().getReference().child("users").child(inputKidId).child("hives").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                            hiveDO = dsp.getValue(HiveDO.class);
                                            myKidHives.add(hiveDO);
                                            // Only the hive matching HIVE_ID names the group. A
                                            // school hive gives class, year and name, for example
                                            // "Std I", 2017 and "Oak School" give "Std I (2017) @
                                            // Oak School"; any other type uses the bare hive name.
                                            if (inputHiveId.equals(hiveDO.getHiveId())) {
                                                inputHiveDO = hiveDO;
                                                if ("school".equalsIgnoreCase(hiveDO.getType())) {
                                                    groupNameEditText.setText(hiveDO.getClassStandard() + " (" + hiveDO.getStartYear() + ") @ " + hiveDO.getName());
                                                } else {
                                                    groupNameEditText.setText(hiveDO.getName());
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                            // This runs as soon as the read above has been started, not when it
                            // finishes. loadSelectHive issues its own read of the same hives and
                            // finds the input hive by id.
                            loadSelectHive();
                        }
                    }

                    // Starts a fresh list before the read, so each profile load replaces rather
                    // than adds to the user's groups.
                    myGroups = new ArrayList<> ();
                    Helper.getInstance().getReference().child("groupConnections").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                    GroupDO groupDO = dsp.getValue(GroupDO.class);
                                    myGroups.add(groupDO);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                    // Builds the kid picker from the kid connections. It has to finish before the
                    // GROUP_TYPE tab is chosen below, because the tab methods take the last picker
                    // entry as the default kid.
                    Helper.getInstance().getReference().child("connections").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                joinAsDataList = new ArrayList<String>();
                                joinAsDataTitleMap = new HashMap<> ();
                                myKids = new ArrayList<> ();
                                // Counts the kid connections. The combined-label loop uses this
                                // count to decide which separator comes before the last name.
                                int totalKids = 0;
                                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                    ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                                    if ("kid".equals(connectionDO.getType())) {
                                        if ("male".equals(loggedInUserDO.getGender())) {
                                            joinAsDataList.add(connectionDO.getFirstName());
                                            joinAsDataTitleMap.put(connectionDO.getFirstName(), connectionDO.getUid());
                                        } else {
                                            joinAsDataList.add(connectionDO.getFirstName());
                                            joinAsDataTitleMap.put(connectionDO.getFirstName(), connectionDO.getUid());
                                        }
                                        myKids.add(connectionDO);
                                        totalKids++;
                                    }
                                }

                                // With two or more kids, a combined label is added whose value is
                                // every kid uid joined by ",". Parent suffixes are stripped from
                                // each label; names are joined by ", " except the last, which gets
                                // " & ". For example, kids Ann, Ben and Cal give "Ann, Ben & Cal"
                                // mapped to "idA,idB,idC". The order follows HashMap iteration,
                                // not the order of the connections.
                                if (myKids.size() > 1) {
                                    int count = 0;
                                    String lastTitle = "";
                                    String kidIds = "";
                                    for (Map.Entry<String, String> entry : joinAsDataTitleMap.entrySet()) {
                                        count++;
                                        String key = entry.getKey();
                                        key = key.replace("'s Father", "");
                                        key = key.replace("'s Mother", "");

                                        if (lastTitle.equals("")) {
                                            lastTitle = key;
                                        } else {
                                            if (count < totalKids) {
                                                lastTitle = lastTitle + ", " + key;
                                            } else {
                                                lastTitle = lastTitle + " & " + key;
                                            }
                                        }
                                        if (kidIds.equals("")) {
                                            kidIds =  entry.getValue();
                                        } else {
                                            kidIds = kidIds + "," + entry.getValue();
                                        }
                                    }
                                    joinAsDataList.add(lastTitle);
                                    joinAsDataTitleMap.put(lastTitle, kidIds);
                                }

                                // open the group type tab requested by the caller
                                String group_type = intent.getExtras().getString("GROUP_TYPE");

                                // Only APARTMENT, FRIENDS_FAMILY, HIVE and GROUP select a tab. Any
                                // other value leaves the tabs untouched.
                                if (group_type != null && !"".equals(group_type)) {
                                    switch(group_type){
                                        case "APARTMENT":
                                            selectGroupTypeApartment(null);
                                            break;
                                        case "FRIENDS_FAMILY":
                                            selectGroupTypeFamily(null);
                                            break;
                                        case "HIVE":
                                            selectGroupTypeHive(null);
                                            break;
                                        case "GROUP":
                                            selectGroupTypeParent(null);
                                            break;
                                        default:

                                            break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                } else {
                    startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));
            }
        });

        // Vertical list of family and friend connections. The touch listener below only logs taps.
        recyclerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        membersRecyclerView = (RecyclerView) findViewById(R.id.select_group_members_recycler_view);
        membersRecyclerView.setHasFixedSize(true);
        membersRecyclerView.setLayoutManager(recyclerLayoutManager);

        membersRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, membersRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override public void onClick(View view, int position) {
                Log.d("clicked","clicked");
            }
            @Override public void onLongClick(View view, int position) {
            }
        }));

        // The existing-groups panel stays as laid out until getPlaceGroups finds at least one
        // group and makes it visible.
        exixtingGroupLayout = (LinearLayout) findViewById(R.id.existing_groups_layout);
        existingGroupLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        existingGroupRecyclerView = (RecyclerView) findViewById(R.id.existing_group_recycler_view);
        existingGroupRecyclerView.setHasFixedSize(true);
        existingGroupRecyclerView.setLayoutManager(existingGroupLayoutManager);

        // The read started by createMemberData returns after onCreate does. By then
        // setUpRecyclerViewAdapter has created the memberAdapter that its callback notifies.
        createMemberData();
        setUpRecyclerViewAdapter();
        setFullScreenLayout();
        changeStatusBarColor();
    }

    public void showselectableOptions(View v) {
        // The pickers are EditTexts that open dialogs, so any open soft keyboard is hidden first.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        switch(v.getId()){
            case R.id.joinasSpinner:
                String[] joinAsDataArr = joinAsDataList.toArray(new String[0]);
                // Drops the last label when there are two or more. With two or more kids that last
                // label is the combined one, so this dialog lists single kids only; for example,
                // [Ann, Ben, "Ann & Ben"] shows Ann and Ben.
                if (joinAsDataList.size() > 1) {
                    joinAsDataArr = new String[joinAsDataList.size() - 1];
                    for (int i = 0; i < joinAsDataList.size() - 1; i++) {
                        joinAsDataArr[i] = joinAsDataList.get(i);
                    }
                }
                onCreateDialogSingleChoice("Select Kid ", joinAsDataArr, R.id.joinasSpinner);
                break;

            case R.id.groupKidHivesSpinner:
                // A null list means loadSelectHive has not run yet. Both that case and an empty
                // list open a dialog titled "No hives available" with no items.
                if (groupKidHivesDataList == null) {
                    onCreateDialogSingleChoice("No hives available ", new String[0], R.id.groupKidHivesSpinner);
                } else {
                    String[] groupKidHiveDataArr = groupKidHivesDataList.toArray(new String[0]);

                    if (groupKidHiveDataArr.length == 0) {
                        onCreateDialogSingleChoice("No hives available ", new String[0], R.id.groupKidHivesSpinner);
                    } else {
                        onCreateDialogSingleChoice("Select hive ", groupKidHiveDataArr, R.id.groupKidHivesSpinner);
                    }
                }


                break;

            default:
                break;
        }
    }

    public void onCreateDialogSingleChoice(String title, final String[] data, final int resourceId) {
        AlertDialog.Builder alert = new AlertDialog.Builder(CreateNewGroupActivity.this);
        // The dialog opens with no item checked (-1), and tapping an item only moves the check.
        // The choice is read when OK is pressed: position -1 changes nothing, and otherwise
        // resourceId tells onChangeSelectedData which field to fill.
        alert.setTitle(title)
                .setSingleChoiceItems(data, -1, null)
                // Set the action buttons
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        if (selectedPosition != -1) {
                            onChangeSelectedData(data[selectedPosition], resourceId);
                        }
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    protected void onChangeSelectedData(String selectedData, int resourceId) {
        EditText editText = (EditText) findViewById(resourceId);
        editText.setText(selectedData);
        // Changing the kid clears the shown hive and selectedHiveId before loading the new kid's
        // hives. This keeps a hive picked for the previous kid from carrying over.
        if (resourceId == R.id.joinasSpinner) {
            ((EditText) findViewById(R.id.groupKidHivesSpinner)).setText("");
            selectedHiveId = null;
            selectedKidId = joinAsDataTitleMap.get(selectedData);
            selectedJoinTitle = selectedData;
            inputKidId = selectedKidId;
            loadSelectHive();
        }
        if (resourceId == R.id.groupKidHivesSpinner) {
            // The hive id is found by its displayed name in groupKidHivesMap. Its existing groups
            // are then loaded into the existing-groups list.
            selectedHiveId = groupKidHivesMap.get(selectedData);
            getPlaceGroups(selectedHiveId);
            // Reads the kid's hives again to get the full HiveDO for the chosen id. It fills the
            // group name, in the same school format as onCreate, only when the user has left the
            // name empty.
            Helper.getInstance().getReference().child("users").child(inputKidId).child("hives").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            hiveDO = dsp.getValue(HiveDO.class);
                            myKidHives.add(hiveDO);
                            if (selectedHiveId.equals(hiveDO.getHiveId())) {
                                inputHiveDO = hiveDO;
                                String currentGroupName = groupNameEditText.getText().toString();
                                if ("".equals(currentGroupName)) {
                                    if ("school".equalsIgnoreCase(hiveDO.getType())) {
                                        groupNameEditText.setText(hiveDO.getClassStandard() + " (" + hiveDO.getStartYear() + ") @ " + hiveDO.getName());
                                    } else {
                                        groupNameEditText.setText(hiveDO.getName());
                                    }
                                }
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    public void createMemberData() {
        // Only connections typed family or friend, compared ignoring case, become selectable
        // members. Each one adds one entry to all three parallel lists.
        Helper.getInstance().getReference().child("connections").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                        if ("family".equalsIgnoreCase(connectionDO.getType()) ||
                                "friend".equalsIgnoreCase(connectionDO.getType())) {
                            memberImageUrls.add(connectionDO.getProfilePic());
                            memberNames.add(connectionDO.getName());
                            memberParentalInfo.add(connectionDO.getConnectionTitle());
                        }
                    }
                    memberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void setUpRecyclerViewAdapter() {
        // Each call builds new adapters over the same backing lists. getPlaceGroups calls this
        // again so that an updated groupList is shown.
        memberAdapter = new SelectMemberAdapter(
                this, memberImageUrls, memberNames, memberParentalInfo);
        membersRecyclerView.setAdapter(memberAdapter);

        existingGroupAdapter = new ExistingGroupAdapter(this, groupList);
        existingGroupRecyclerView.setAdapter(existingGroupAdapter);
        existingGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the up arrow and the visible_action item. Every other item is left to
        // the superclass, whose result is returned.
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.visible_action:
                addGroup(null);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    public void addGroup(View view) {
        // Later taps are ignored while the guard is set. Every branch that rejects the input
        // clears it again.
        if (!groupCreationOn) {
            groupCreationOn = true;
            // When no tab has been chosen, the group is saved as family.
            if (selectedGroupType == null || "".equals(selectedGroupType)) {
                selectedGroupType = "family";
            }
            String groupName = groupNameEditText.getText().toString();
            if (groupName != null && !"".equals(groupName)) {
                // Capitalizes each word, then trims, e.g. "ukg batch " becomes "Ukg Batch". This
                // form is the stored name, and the lookup key with each character that a database
                // key can't hold (. # $ [ ] /) made "_".
                groupName = WordUtils.capitalize(groupName).trim();
                final String finalGroupName = groupName;

                // check for before group creation. Can't have 2 groups with same name.
                System.out.println("===>> checking existing group " + groupName);
                // The name check runs on the sanitized key; for example, "std i/ii" is stored as
                // "Std I/ii" and looked up as "Std I_ii". A hit shows the id already using that
                // name and releases the guard.
                Helper.getInstance().getReference().child("groupNameIdMap").child(groupName.replaceAll("[.#$\\[\\]/]", "_")).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            String existingGroupId = dataSnapshot.getValue(String.class);
                            Toast.makeText(getApplicationContext(), "This group name is already in use : " + existingGroupId, Toast.LENGTH_LONG).show();
                            groupCreationOn = false;
                        } else {
                            System.out.println("===>> does not exist");

                            final String description = groupDescriptionEditText.getText().toString();

                            // A hive group needs a non-empty hive id. That id comes from the hive
                            // picker, loadSelectHive or reloadHiveList.
                            if ("hive".equals(selectedGroupType) && (selectedHiveId == null || "".equals(selectedHiveId))) {
                                Helper.showSnackBar(parentLayout, getResources().getString(R.string.group_hive_error_message));
                                groupCreationOn = false;
                            } else {
                                final GroupDO groupDO = new GroupDO();

                                if (placeIDGroup != null) groupDO.setPlaceId(placeIDGroup);

                                // An apartment group takes the user's place id as its hive id. A
                                // non-empty selectedHiveId overwrites it further down.
                                if ("apartment".equals(selectedGroupType)) {
                                    groupDO.setHiveId(loggedInUserDO.getPlaceId());
                                }

                                final HashMap<String, String> admins = new HashMap<String, String>();
                                final HashMap<String, TrimmedUserForGroupDO> users = new HashMap<String, TrimmedUserForGroupDO>();

                                // Member entry for the creator, stored under users/<uid> of the
                                // group together with location, the chosen kid ids and the join
                                // title.
                                final TrimmedUserForGroupDO trimmedUserDO = new TrimmedUserForGroupDO();
                                trimmedUserDO.setName(loggedInUserDO.getName());
                                trimmedUserDO.setProfilePic(loggedInUserDO.getProfilePic());
                                trimmedUserDO.setUserId(loggedInUserDO.getUserId());
                                trimmedUserDO.setLongitude(loggedInUserDO.getLongitude());
                                trimmedUserDO.setLatitude(loggedInUserDO.getLatitude());
                                trimmedUserDO.setJoinedAsKids(selectedKidId);

                                // For users without an enterprise id, the title depends on gender.
                                // With no label chosen it is "Male" or "Female"; with label "Ann"
                                // it is "Ann's Father" or "Ann's Mother". Users with an enterprise
                                // id get the label unchanged.
                                if (loggedInUserDO.getEnterpriseId() == null) {
                                    if (selectedJoinTitle == null) {
                                        if ("male".equals(loggedInUserDO.getGender())) {
                                            trimmedUserDO.setJoinedAsTitle("Male");
                                        } else {
                                            trimmedUserDO.setJoinedAsTitle("Female");
                                        }
                                    } else {
                                        if ("male".equals(loggedInUserDO.getGender())) {
                                            trimmedUserDO.setJoinedAsTitle(selectedJoinTitle + "'s Father");
                                        } else {
                                            trimmedUserDO.setJoinedAsTitle(selectedJoinTitle + "'s Mother");
                                        }
                                    }
                                } else {
                                    trimmedUserDO.setJoinedAsTitle(selectedJoinTitle);
                                }
                                trimmedUserDO.setType("user");


                                if (selectedHiveId != null && !"".equals(selectedHiveId)) {
                                    trimmedUserDO.setHiveId(selectedHiveId);
                                }

                                kids = new HashMap<>();

                                // Splits the chosen kid ids and copies each matching kid from
                                // myKids into a UserDO marked newly added. For example, "idA,idB"
                                // yields entries keyed idA and idB, and ids not found in myKids
                                // are skipped.
                                if (selectedKidId != null) {
                                    String[] selectedKidIdArr = selectedKidId.split(",");
                                    for (int i = 0; i < selectedKidIdArr.length; i++) {
                                        for (int j = 0; j < myKids.size(); j++) {
                                            if (myKids.get(j).getUid().equals(selectedKidIdArr[i])) {

                                                UserDO userDO = new UserDO();

                                                userDO.setDateOfBirth(myKids.get(j).getBirthday());
                                                userDO.setName(myKids.get(j).getName());
                                                userDO.setProfilePic(myKids.get(j).getProfilePic());
                                                userDO.setUserId(myKids.get(j).getUid());
                                                userDO.setLongitude(loggedInUserDO.getLongitude());
                                                userDO.setLatitude(loggedInUserDO.getLatitude());
                                                userDO.setTitle(myKids.get(j).getConnectionTitle());
                                                userDO.setNewlyAdded("1");

                                                kids.put(myKids.get(j).getUid(), userDO);
                                                break;
                                            }
                                        }
                                    }
                                }

                                trimmedUserDO.setKids(kids);

                                // Joined and accepted share one timestamp. The creator is recorded
                                // as accepted by the marker "First User".
                                String currentDatetime = Helper.getCurrentDatetime();
                                trimmedUserDO.setJoinedOn(currentDatetime);
                                trimmedUserDO.setAcceptedOn(currentDatetime);
                                trimmedUserDO.setAcceptedByUserId("First User");

                                // The creator becomes the only admin, with value "1", and the only
                                // member of a new group.
                                admins.put(auth.getCurrentUser().getUid(), "1");
                                users.put(auth.getCurrentUser().getUid(), trimmedUserDO);

                                // A new group gets a random UUID. In update mode the existing
                                // group's id is reused and the group is marked updated "1".
                                String groupId = UUID.randomUUID().toString();

                                if (selectedGroupDO != null) {
                                    groupId = selectedGroupDO.getGroupId();
                                    groupDO.setUpdated("1");
                                }

                                // Reads the shared hiveDO field, the last hive scanned, to copy
                                // class standard and start year for school hives.
                                if ("hive".equals(selectedGroupType) && "school".equalsIgnoreCase(hiveDO.getType())) {
                                    groupDO.setClassStandard(hiveDO.getClassStandard());
                                    groupDO.setAcademicYear(hiveDO.getStartYear());
                                }

                                groupDO.setType(selectedGroupType);
                                groupDO.setName(finalGroupName);
                                groupDO.setDescription(description);
                                groupDO.setGroupId(groupId);

                                if (selectedHiveId != null && !"".equals(selectedHiveId)) {
                                    groupDO.setHiveId(selectedHiveId);
                                }

                                // In update mode the stored admins and users are kept, so the
                                // creator entry built above is not written.
                                if (selectedGroupDO == null) {
                                    groupDO.setAdmins(admins);
                                    groupDO.setUsers(users);
                                } else {
                                    groupDO.setAdmins(selectedGroupDO.getAdmins());
                                    groupDO.setUsers(selectedGroupDO.getUsers());
                                }
                                // The remote-config default icon is replaced by the uploaded
                                // photo's URL only when an upload has finished.
                                groupDO.setProfilePic(getmFirebaseRemoteConfig().getString("group_default_icon"));

                                if (uploadedPhotoURL != null) {
                                    groupDO.setProfilePic(uploadedPhotoURL);
                                }

                                // A new group is written only under users/<uid>/groups/<groupId>.
                                // The remaining writes wait until groupConnections/<uid>/<groupId>
                                // exists, which the listener below detects.
                                if (selectedGroupDO == null) {
                                    Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).child("groups").child(groupDO.getGroupId()).setValue(groupDO);

                                    showProgressDialogCancelable();
                                    setProgressDialogmessageCancelable("Creating Group. Please wait ...");

                                    valueEventListenerForGroupChange = new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            System.out.println("=== listening to groups onDataChanged Called");

                                            // The first snapshot where the node exists detaches
                                            // the listener and runs the follow-up steps. The
                                            // counter stops a repeat if another event is already
                                            // queued.
                                            if (dataSnapshot.exists() && groupCreatedCallbackCalled != 1) {
                                                groupCreatedCallbackCalled = 1;
                                                Helper.getInstance().getReference().child("groupConnections").child(auth.getCurrentUser().getUid()).child(groupDO.getGroupId()).removeEventListener(valueEventListenerForGroupChange);
                                                System.out.println("===>> ........................");
                                                // Writes the kids map under the creator's member
                                                // entry in groups/<groupId>.
                                                Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("users").child(auth.getCurrentUser().getUid()).child("kids").setValue(kids);

                                                final PostingDO postDO = new PostingDO();
                                                postDO.setPostId(UUID.randomUUID().toString());

                                                // A hive group gets default topics from a
                                                // comma-separated remote-config string, using the
                                                // school list for school hives and the hive list
                                                // otherwise. For example, "Safety,Transport" gives
                                                // two topics, each saved under a fresh push key and
                                                // flagged kid safety "1".
                                                if ("hive".equalsIgnoreCase(selectedGroupType)) {
                                                    postDO.setType("new_hive_group_created");
                                                    if (inputHiveDO != null) {
                                                        postDO.setHiveId(inputHiveId);
                                                        postDO.setHiveProfilePic(inputHiveDO.getProfilePic());
                                                        postDO.setHiveName(inputHiveDO.getName());
                                                        postDO.setHiveLat(inputHiveDO.getLatitude());
                                                        postDO.setHiveLng(inputHiveDO.getLongitude());
                                                    }
                                                    String[] topics;
                                                    if ("school".equalsIgnoreCase(hiveDO.getType())) {
                                                        topics = getmFirebaseRemoteConfig().getString("review_topic_for_school").split(",");
                                                    } else {
                                                        topics = getmFirebaseRemoteConfig().getString("review_topic_for_hive").split(",");
                                                    }
                                                    for (int i = 0; i < topics.length; i++) {
                                                        GroupTopicDO groupTopicDO = new GroupTopicDO();
                                                        groupTopicDO.setTopicName(topics[i]);
                                                        groupTopicDO.setKidSafetyTopic("1");
                                                        groupTopicDO.setCreateDatetime(Helper.getCurrentDatetime());
                                                        groupTopicDO.setCreatedByUserId(auth.getCurrentUser().getUid());

                                                        String topicId = Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("topics").push().getKey();
                                                        groupTopicDO.setTopicId(topicId);
                                                        Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).child("topics").child(topicId).setValue(groupTopicDO);

                                                    }
                                                } else {
                                                    postDO.setType("new_group_created");
                                                }
                                                postDO.setGroupId(groupDO.getGroupId());
                                                postDO.setGroupName(groupDO.getName());
                                                postDO.setGroupProfilePic(groupDO.getProfilePic());
                                                postDO.setMessage("Now you have created " + groupNameEditText.getText().toString() + " group. Now get connected with other parents, see their kids, where they do and more.");
                                                postDO.setCreatedDatetime(Helper.getCurrentDatetime());


                                                postDO.setGroupId(groupDO.getGroupId());
                                                postDO.setPostedDatetime(Helper.getCurrentDatetime());

                                                postDO.setUserName("Acme Admin");
                                                postDO.setPostedByTitle("Do more with this group");
                                                postDO.setUserProfilePic(getmFirebaseRemoteConfig().getString("zuzu_logo"));

                                                // Once the follow-up writes are issued, this moves
                                                // on to the group screen.
                                                goToGroupDetail(groupDO.getGroupId());
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    };

                                    // Adds the group summary under its hive before the listener is
                                    // attached.
                                    addGroupToHive(groupDO);

                                    // A continuous listener, so it fires once the connection node
                                    // appears, whenever that happens. It is removed on its first
                                    // hit or in onDestroy.
                                    groupRef = Helper.getInstance().getReference().child("groupConnections").child(auth.getCurrentUser().getUid()).child(groupDO.getGroupId());
                                    groupRef.addValueEventListener(valueEventListenerForGroupChange);
                                    System.out.println("=== listening to groupConnections/" + auth.getCurrentUser().getUid() + "/" + groupDO.getGroupId());
                                } else {
                                    // Update mode writes groups/<groupId> directly, replacing all
                                    // of that node's children. It then links the hive and
                                    // navigates without waiting.
                                    Helper.getInstance().getReference().child("groups").child(groupDO.getGroupId()).setValue(groupDO);
                                    addGroupToHive(groupDO);
                                    goToGroupDetail(groupDO.getGroupId());
                                }
                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            } else {
                groupCreationOn = false;
                Helper.showSnackBar(parentLayout, getResources().getString(R.string.group_name_error_message));
            }
        }
    }

    private void addGroupToHive(GroupDO groupDO) {
        // Only id, name and picture are copied into the hive's group list. Nothing is written when
        // no hive id is chosen.
        GroupDO groupForHiveDO = new GroupDO();
        groupForHiveDO.setGroupId(groupDO.getGroupId());
        groupForHiveDO.setName(groupDO.getName());
        groupForHiveDO.setProfilePic(groupDO.getProfilePic());

        if (selectedHiveId != null && !"".equals(selectedHiveId)) {
            Helper.getInstance().getReference().child("hives").child(selectedHiveId).child("groups").child(groupDO.getGroupId()).setValue(groupForHiveDO);
        }

    }

    private void goToGroupDetail(final String groupId) {

        // Replaces the creation dialog with a wait message. After 10000 ms (10 s), it opens
        // GroupDetailTabsActivity with GROUP_ID and NEWLY_CREATED "1" and finishes this screen.
        hideProgressDialogCancelable();

        showProgressDialog();
        setProgressDialogmessage("Populating group with kids data. It will take approximately 10 seconds. Please wait...");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                Intent intent = new Intent(getApplicationContext(), GroupDetailTabsActivity.class);
                intent.putExtra("GROUP_ID", groupId);
                intent.putExtra("NEWLY_CREATED", "1");
                startActivity(intent);
                finish();
            }
        }, 10000);
    }

    public void skip(View view) {
        // When the screen was opened with a KID_ID, it goes to that kid's home screen without
        // finishing. Otherwise it just closes.
        if (kidId != null && !"".equals(kidId)) {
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
        Log.d("request_code",String.valueOf(requestCode) + " " + String.valueOf(requestCode) + " " + data);

        // 69 is the crop request code
        if (requestCode == CAMERA_IMAGE_REQUEST_CODE || requestCode == GALLERY_IMAGE_REQUEST_CODE || requestCode == REQ_CODE_CSDK_IMAGE_EDITOR || requestCode == 69) {
            // Results with any other request code are not forwarded to Imageutils.
            imageutils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {

        // Imageutils calls this with the picked image. A non-null uri is sent on to cropping;
        // without one the user is asked to pick from the gallery.
        mSelectedImageUri = uri;
        Log.d("IMAGE_ATTACHMENT", pictureType.toString());
        if (mSelectedImageUri != null) {
            Log.d("Selected_image_uri", mSelectedImageUri.toString());
            startCropActivity(mSelectedImageUri);
        } else {
            Toast.makeText(CreateNewGroupActivity.this, "Select an image from the Gallery", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setAndUploadImage(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {

        // attachPhoto reads these fields, so they have to be set before it is called.
        bitmap = file;
        file_name = filename;

        if (profile_pic_upload)
            profilePic.setImageBitmap(file);

        attachPhoto();
    }


    private void attachPhoto() {
        showProgressDialog();
        setProgressDialogmessage("Uploading photo. Please wait ...");
        FirebaseStorage storage = Helper.getFirebaseStorage();

        // Create a storage reference from our app
        StorageReference storageRef = storage.getReference();

        // Create a reference to the file to save on Firebase
        StorageReference imgRef = storageRef.child("image").child("users").child(auth.getCurrentUser().getUid()).child(UUID.randomUUID().toString() + ".png");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG compression is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();

        UploadTask uploadTask = imgRef.putBytes(data);
        // On failure, uploadedPhotoURL keeps its previous value and a snackbar is shown. On
        // success, the new download URL replaces it for the next Save. The progress callback does
        // nothing.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the group-change listener if the screen closes while a new group's connection
        // node is still awaited.
        if (groupRef != null && valueEventListenerForGroupChange != null) {
            groupRef.removeEventListener(valueEventListenerForGroupChange);
        }
    }

    private void loadSelectHive() {
        groupKidHivesDataList = new ArrayList<String>();
        groupKidHivesMap = new HashMap<> ();
        // Requires selectedKidId to be non-null. Several ids, such as "idA,idB", hide the hive
        // picker and set selectedHiveId to "", so such a group has no single hive.
        String[] selectedKidIdArr = selectedKidId.split(",");
        if (selectedKidIdArr.length > 1) {
            // multiple kid selected
            selectHiveTextInput.setVisibility(View.GONE);
            selectedHiveId = "";
        } else {
            selectHiveTextInput.setVisibility(View.VISIBLE);

            // The lists were reset above and are filled only when the read returns, so a picker
            // opened before then shows no hives.
            for (int i = 0; i < selectedKidIdArr.length; i++) {
                Helper.getInstance().getReference().child("users").child(selectedKidIdArr[i]).child("hives").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                HiveDO hiveDO = dsp.getValue(HiveDO.class);

                                // Hives named "@Home" are left out of the picker. A hive whose id
                                // equals inputHiveId is shown as chosen, and its existing groups
                                // are loaded.
                                if (!"@Home".equals(hiveDO.getName())) {
                                    groupKidHivesDataList.add(hiveDO.getName());
                                    groupKidHivesMap.put(hiveDO.getName(), hiveDO.getHiveId());
                                    if (hiveDO.getHiveId().equals(inputHiveId)) {
                                        groupKidHivesSpinner.setText(hiveDO.getName());
                                        selectedHiveId = inputHiveId;
                                        getPlaceGroups(selectedHiveId);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }

    /**
     * Called by SelectKidsAdapter after a kid is tapped (the choice is in Session); loads that
     * kid's hives as the kid picker does.
     */
    public void reloadKidList() {
        // Setting both fields keeps the later hive lookup in onChangeSelectedData on the same kid.
        selectedKidId = inputKidId = Session.selectedUserIdsForPost;
        loadSelectHive();
    }

    /**
     * Called by SelectHiveAdapter after a hive is tapped (the choice is in Session); loads that
     * hive's groups as the hive picker does.
     */
    public void reloadHiveList() {
        // Lists the existing groups of the hive that was chosen there.
        selectedHiveId = Session.selectedHiveIdForGroup;
        getPlaceGroups(selectedHiveId);
    }

    private void unsetBtnBkg() {
        // Resets all four tab backgrounds, so only the tab that the caller highlights next looks
        // selected.
        apartmentBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.topic_background));
        familyKidsBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.topic_background));
        withOtherParentsBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.topic_background));
        forMyKidAtHiveBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.topic_background));
    }

    public void selectGroupTypeApartment(View view) {
        unsetBtnBkg();
        apartmentBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_topic_background));
        selectedGroupType = "apartment";
        selectedHiveId = null;
        // The default kid is the last picker label: the combined all-kids label when there are
        // several kids, otherwise the only kid. Both pickers are hidden, and the kid's hives are
        // loaded.
        if (joinAsDataList.size() > 0) {
            selectedJoinTitle = joinAsDataList.get(joinAsDataList.size() - 1);
            selectedKidId = joinAsDataTitleMap.get(selectedJoinTitle);
            joinAsSpinner.setText(selectedJoinTitle);
            joinAsSpinner.setVisibility(View.GONE);
            groupKidHivesSpinner.setVisibility(View.GONE);
            loadSelectHive();
        }
        // Lists groups already attached to the user's own place.
        if (loggedInUserDO != null && loggedInUserDO.getPlaceId() != null) {
            getPlaceGroups(loggedInUserDO.getPlaceId());
        }
    }

    public void selectGroupTypeFamily(View view) {
        unsetBtnBkg();
        familyKidsBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_topic_background));
        selectedGroupType = "family";
        selectedHiveId = null;
        // Uses the same default kid as the apartment tab but loads no hives. The pickers are
        // hidden whether or not any kids exist.
        if (joinAsDataList.size() > 0) {
            selectedJoinTitle = joinAsDataList.get(joinAsDataList.size() - 1);
            selectedKidId = joinAsDataTitleMap.get(selectedJoinTitle);
            joinAsSpinner.setText(selectedJoinTitle);
        }
        joinAsSpinner.setVisibility(View.GONE);
        groupKidHivesSpinner.setVisibility(View.GONE);
    }

    public void selectGroupTypeParent(View view) {
        unsetBtnBkg();
        withOtherParentsBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_topic_background));
        selectedGroupType = "parent";
        selectedHiveId = null;
        // Uses the same default kid as the family tab. Both pickers are hidden.
        if (joinAsDataList.size() > 0) {
            selectedJoinTitle = joinAsDataList.get(joinAsDataList.size() - 1);
            selectedKidId = joinAsDataTitleMap.get(selectedJoinTitle);
            joinAsSpinner.setText(selectedJoinTitle);
        }
        joinAsSpinner.setVisibility(View.GONE);
        groupKidHivesSpinner.setVisibility(View.GONE);
    }

    public void selectGroupTypeHive(View view) {
        unsetBtnBkg();
        forMyKidAtHiveBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_topic_background));
        selectedGroupType = "hive";
        // Shows both pickers and clears only the displayed kid label. selectedKidId keeps its
        // value until a kid is picked.
        joinAsSpinner.setVisibility(View.VISIBLE);
        groupKidHivesSpinner.setVisibility(View.VISIBLE);
        joinAsSpinner.setText("");
    }

    private void getPlaceGroups(String placeId) {
        System.out.println("===>> getPlaceGroups : " + placeId);
        // Reads hives/<placeId> and merges that hive's groups into groupList, skipping group ids
        // already present. For example, groups g1 and g2 merged into [g2] leave [g2, g1] or [g2]
        // plus g1 depending on map order.
        Helper.getInstance().getReference().child("hives").child(placeId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    HiveDO hiveDO = dataSnapshot.getValue(HiveDO.class);
                    HashMap<String, GroupDO> groups = hiveDO.getGroups();
                    if (groups != null) {
                        System.out.println("===>> groups inside hive is not null");
                        for (Map.Entry<String, GroupDO> group: groups.entrySet()) {
                            System.out.println("===>> " + group.getValue().getName());
                            boolean found = false;
                            for (int i = 0; i < groupList.size(); i++) {
                                if (groupList.get(i).getGroupId().equals(group.getValue().getGroupId())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                groupList.add(group.getValue());
                            }
                        }
                    }
                    // The panel is shown and the adapters are rebuilt only when at least one group
                    // is known.
                    if (groupList.size() > 0) {
                        exixtingGroupLayout.setVisibility(View.VISIBLE);
                        setUpRecyclerViewAdapter();
                    }
                    System.out.println("===>> total groups " + groupList.size());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("===>> databaseError " + databaseError.getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        // Reports this screen's resume time before the superclass runs.
        AppStartTrace.setLauncherActivityOnResumeTime ("com.obvono.android.user.group.CreateNewGroupActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Reports this screen's start time before the superclass runs.
        AppStartTrace.setLauncherActivityOnStartTime ("com.obvono.android.user.group.CreateNewGroupActivity");
        super.onStart();
    }
}
