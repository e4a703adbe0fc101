/*
 * Routes a user from app launch to the right first screen. With no signed-in Firebase user it
 * opens phone-number sign-in. Otherwise it reads the required "appVersion" node and either opens
 * the update screen or continues to processOtherChecks. That method reads the user's record once
 * through userProfileListener, which chooses between profile completion, Account Kit phone
 * verification (phoneLogin) and checkUserConnections, the last of which opens the enterprise or
 * normal home. The profile listener stores loggedInUserDO before checkUserConnections and
 * goToEnterpriseHome read it, and onActivityResult restarts this activity once phone verification
 * succeeds so the whole check runs again.
 */
package com.obvono.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.accountkit.ui.SkinManager;
import com.facebook.accountkit.ui.UIManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.dataobject.NewKidDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.kid.AddKidActivity;
import com.obvono.android.kid.HiveAddedKidActivity;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.user.BetaTestActivity;
import com.obvono.android.user.DoYouKnowThisUserActivity;
import com.obvono.android.user.UpdateAppActivity;
import com.obvono.android.user.UpdateProfileActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.BasicGroupDetailActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.PrefManager;
import com.obvono.android.utility.SignInWithPhoneNumberActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AfterLoginActivity extends LilHiveParentActivity {

    /**
     * Request code that phoneLogin passes to startActivityForResult and that onActivityResult
     * matches. It is public, static and not final, so both sides read whatever value the field
     * holds at that moment.
     */
    public static int APP_REQUEST_CODE = 99;
    private FirebaseAuth auth;
    private static boolean sentToPhoneNumber = false;
    /**
     * Spinner animation loaded once in onCreate and restarted in onResume after onPause clears it.
     */
    Animation rotateAnimation;
    private ProgressBar progressBar;
    private TextView loading;
    AssetManager assetManager;
    String roundedFontPath;
    /**
     * Static, so every new instance reassigns it in onCreate and all instances share the last
     * loaded typeface.
     */
    static Typeface roundedRegular;
    private RelativeLayout parentLayout;
    /**
     * Stays null until userProfileListener accepts a profile with a non-empty name.
     * checkUserConnections and goToEnterpriseHome read it after that point.
     */
    private UserDO loggedInUserDO;
    /**
     * Background drawable for the Account Kit skin built in phoneLogin.
     */
    @DrawableRes
    private final static int DEFAULT_SKIN_BACKGROUND_IMAGE = R.drawable.bg_login;


    /**
     * Built in onCreate and attached by processOtherChecks, which only runs from the appVersion
     * callback. The listener therefore already exists when the read starts.
     */
    private ValueEventListener userProfileListener;
    private ValueEventListener userConnectionListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the launcher onCreate time for the Firebase Performance app start trace. It runs
        // before super.onCreate so the recorded time comes first.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.AfterLoginActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_login);

        // The asset path is relative to the APK assets folder, and the typeface is applied to the
        // loading label below.
        assetManager = getApplicationContext().getApplicationContext().getAssets();
        roundedFontPath = "fonts/ArialRoundedMTStd.otf";
        roundedRegular = Typeface.createFromAsset(assetManager, roundedFontPath);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loading = (TextView) findViewById(R.id.loading);
        loading.setTypeface(roundedRegular);
        parentLayout = (RelativeLayout)findViewById(R.id.after_login_activity_layout);
        initLilhive(parentLayout, this);
        // Starts the spinner at once. onPause stops it, and onResume starts it again.
        progressBar.startAnimation(rotateAnimation);
        // These two calls are inherited helpers run after initLilhive so that they act on the
        // layout it was given.
        changeStatusBarColor();
        setFullScreenLayout();

        userProfileListener = new ValueEventListener() {
            // Runs once with the contents of users/<uid>. An empty node means the account has no
            // profile yet.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() == null) {
                    // finish() removes this routing screen so that pressing back from profile
                    // setup does not come back here.
                    startActivity(new Intent(AfterLoginActivity.this, UpdateProfileActivity.class));
                    finish();
                } else {
                    if(dataSnapshot.getValue() == null) {
                        startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));
                    } else {
                        // Get user value
                        try {
                            // Maps the snapshot onto UserDO. If mapping or any later step in this
                            // block throws, the catch below signs the user out.
                            UserDO userDO = dataSnapshot.getValue(UserDO.class);
                            System.out.println("===Here "+userDO.getName());
                            // A profile counts as complete only with a non-empty name. A missing
                            // or empty name sends the user back to profile setup.
                            if(userDO.getName() != null && !"".equalsIgnoreCase(userDO.getName())) {
                                loggedInUserDO = userDO;
                                // Mode 0 is MODE_PRIVATE. When a stored push registration id
                                // exists, it is copied to users/<uid>/fcmToken so the database
                                // holds the device's current token.
                                SharedPreferences pref = getApplicationContext().getSharedPreferences("lilhive_pref", 0);
                                String regId = pref.getString("regId", "");
                                if (regId != null && !"".equalsIgnoreCase(regId)) {
                                    DatabaseReference databaseUser = Helper.getInstance().getReference("users/" + auth.getCurrentUser().getUid());
                                    databaseUser.child("fcmToken").setValue(regId);
                                }
                                // The same snapshot is mapped again. Name, gender, avatar and
                                // coordinates are cached in the shared preferences, and commit()
                                // writes them synchronously before routing continues.
                                UserDO userDO1 = dataSnapshot.getValue(UserDO.class);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("LOGGED_IN_USER_NAME", userDO1.getName());
                                editor.putString("LOGGED_IN_USER_GENDER", userDO1.getGender());
                                editor.putString("LOGGED_IN_USER_AVATAR", userDO1.getProfilePic());
                                editor.putString("USER_LONGITUDE", userDO1.getLongitude());
                                editor.putString("USER_LATITUDE", userDO1.getLatitude());
                                editor.commit();
                                // A non-empty phone number leads on to home or to the skip
                                // counter. A missing or empty number starts phone verification
                                // straight away.
                                if(userDO1.getPhoneNumber() != null && !"".equals(userDO1.getPhoneNumber())) {
                                      if (userDO1.getCustomToken() != null) {
                                        // The custom-token sign-in runs asynchronously, and the
                                        // routing below does not wait for it to finish.
                                        FirebaseAuth.getInstance().signInWithCustomToken(userDO1.getCustomToken()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                            @Override
                                            public void onComplete(@NonNull Task<AuthResult> task) {
                                                if (task.isSuccessful()) {

                                                }
                                            }
                                        });
                                    }
                                    // A phone number of the form "SKIP::<count>" means phone verification was skipped
                                    String phoneNumber = userDO1.getPhoneNumber();
                                    // A value containing "SKIP::" holds a skip count after the
                                    // separator. For example, "SKIP::3" splits into ["SKIP","3"],
                                    // giving 3 + 1 = 4. The value "SKIP::4" is stored, and because
                                    // 4 % 4 == 0 the verification screen opens. With "SKIP::4" the
                                    // count becomes 5, 5 % 4 is 1, and the user goes home. A value
                                    // with no number after the separator makes parseInt throw,
                                    // which lands in the catch.
                                    if(phoneNumber.indexOf("SKIP::") >= 0) {
                                        int totalSkip = Integer.parseInt(phoneNumber.split("::")[1]);
                                        totalSkip = totalSkip + 1;

                                        // The new count is written before the branch, so the next
                                        // launch sees it even if the user leaves the verification
                                        // screen.
                                        Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).child("phoneNumber").setValue("SKIP::"+totalSkip);

                                        if (totalSkip % 4 == 0) {
                                            phoneLogin(null);
                                        } else {
                                            checkUserConnections();
                                        }
                                    } else {
                                        // A real number is cached under
                                        // LOGGED_IN_USER_PHONE_NUMBER before going home.
                                        editor = pref.edit();
                                        editor.putString("LOGGED_IN_USER_PHONE_NUMBER", phoneNumber);
                                        editor.commit();
                                        checkUserConnections();
                                    }
                                } else {
                                    phoneLogin(null);
                                }
                            } else {
                                startActivity(new Intent(AfterLoginActivity.this, UpdateProfileActivity.class));
                                finish();
                            }
                        } catch(Exception e) {
                            // Any exception above signs out of Firebase and opens the phone
                            // sign-in screen.
                            FirebaseAuth.getInstance().signOut();
                            startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Helper.showSnackBar(parentLayout,"Database error. Please try later.");
            }
        };

        userConnectionListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() == null) {
                    System.out.println("=== userConnectionListener does not exist");
                    startActivity(new Intent(AfterLoginActivity.this, AddKidActivity.class));
                    finish();
                } else {
                    System.out.println("=== userConnectionListener exists");
                    if(loggedInUserDO != null && loggedInUserDO.getEnterpriseId() != null) {
                        goToEnterpriseHome();
                    } else {
                        startActivity(new Intent(AfterLoginActivity.this, UserHomeNavigationActivity.class));

                    }
                    finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("=== Database error");
                Helper.showSnackBar(parentLayout,"Database error. Please try later.");

            }
        };

        // From here on the user's uid is read through this field in processOtherChecks and the
        // profile listener.
        auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() != null) {
            System.out.println("=== Here 11");
            DatabaseReference databaseRef = Helper.getInstance().getReference();
            // The stored required version is compared case-insensitively with Helper.APP_VERSION.
            // A mismatch opens UpdateAppActivity. A missing node, a null value or a cancelled read
            // all continue to processOtherChecks, so a failed version lookup never blocks login.
            Query currentAppVersionQuery = databaseRef.child("appVersion");
            currentAppVersionQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()) {
                        String needToBeInVersion = dataSnapshot.getValue(String.class);
                        if(needToBeInVersion != null) {
                            if(needToBeInVersion.equalsIgnoreCase(Helper.APP_VERSION)) {
                                processOtherChecks();
                            } else {
                                startActivity(new Intent(getApplicationContext(), UpdateAppActivity.class));
                            }
                        } else {
                            processOtherChecks();
                        }
                    } else {
                        processOtherChecks();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    processOtherChecks();
                }
            });
        } else {
              // No Firebase user is signed in, so the user goes straight to phone-number sign-in.
              startActivity(new Intent(this, SignInWithPhoneNumberActivity.class));
        }
    }

    /**
     * Expects a signed-in user. keepSynced(true) keeps users/<uid> cached and synced locally, so
     * later single reads of this node can be served from that cache.
     */
    private void processOtherChecks() {
        DatabaseReference databaseUser = Helper.getInstance().getReference("users/" + auth.getCurrentUser().getUid());
        databaseUser.keepSynced(true);
        databaseUser.addListenerForSingleValueEvent(userProfileListener);
    }

    private void checkForHiveInvitation() {

        DatabaseReference phoneNumberBaseRef = Helper.getInstance().getReference().child("phoneNumberInvitationMap").child(loggedInUserDO.getPhoneNumber());
        phoneNumberBaseRef.keepSynced(true);
        phoneNumberBaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    String invitedByUserId = "";
                    Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                    if(iterator.hasNext()) {
                        DataSnapshot dsp = iterator.next();
                        invitedByUserId = dsp.getKey();
                    }

                    DatabaseReference databaseRef = Helper.getInstance().getReference();
                    databaseRef.child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("updateBetaInvitationCodeFromUserId").setValue(invitedByUserId);
                    checkForHiveInvitationAfterBetaCheck();
                } else {
                    String betaMode = getmFirebaseRemoteConfig().getString("beta_mode");
                    if(betaMode != null && "1".equals(betaMode)) {
                        SharedPreferences lilhivePref = getApplicationContext().getSharedPreferences("lilhive_pref", 0);
                        String invitationCode = lilhivePref.getString("BETA_INVIATION_CODE","");
                        if(invitationCode.equalsIgnoreCase("")) {
                            startActivity(new Intent(getApplicationContext(), BetaTestActivity.class));

                        } else {
                            Helper.getFirestoreInstance().collection("invitationCodes").document(invitationCode).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if (task.isSuccessful()) {
                                        if(task.getResult() != null) {
                                            UserMiniDO userMiniDO = task.getResult().toObject(UserMiniDO.class);
                                            if(userMiniDO != null) {
                                                checkForHiveInvitationAfterBetaCheck();
                                            } else {
                                                startActivity(new Intent(getApplicationContext(), BetaTestActivity.class));
                                            }
                                        } else {
                                            startActivity(new Intent(getApplicationContext(), BetaTestActivity.class));
                                        }
                                    } else {
                                        startActivity(new Intent(getApplicationContext(), BetaTestActivity.class));
                                    }
                                }
                            });
                        }
                    } else {
                        checkForHiveInvitationAfterBetaCheck();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("===>>> I am here "+databaseError.getMessage()+" // "+loggedInUserDO.getPhoneNumber());
            }
        });
    }

    private void checkForHiveInvitationAfterBetaCheck() {
        final List<NewKidDO> newKids = new ArrayList<NewKidDO>();
        System.out.println("===>> checkForHiveInvitation 'hiveNewKid/" + loggedInUserDO.getPhoneNumber() + "'");
        Helper.getInstance().getReference().child("hiveNewKid").child(loggedInUserDO.getPhoneNumber()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        NewKidDO newKidDO = dsp.getValue(NewKidDO.class);
                        newKids.add(newKidDO);
                    }

                    if(newKids.size() > 0) {
                        startActivity(new Intent(getApplicationContext(), HiveAddedKidActivity.class));
                    } else {
                        checkUserConnections();
                    }
                } else {
                    System.out.println("===>> checkForHiveInvitation not found");
                    checkUserConnections();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("===>> checkForHiveInvitation " + databaseError.getMessage());
                checkUserConnections();
            }
        });
    }

    /**
     * Sends enterprise users through goToEnterpriseHome and everyone else to
     * UserHomeNavigationActivity. finish() runs at once, before the enterprise home-page lookup
     * has returned.
     */
    private void checkUserConnections() {
        if(loggedInUserDO != null && loggedInUserDO.getEnterpriseId() != null) {
            goToEnterpriseHome();
        } else {
            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
        }
        finish();
    }

    @Override
    protected void onPause() {
        // Stops the spinner while the activity is not in the foreground.
        super.onPause();
        progressBar.clearAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        // Records the launcher resume time for the app start trace, then restarts the spinner
        // cleared in onPause.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.AfterLoginActivity");
        super.onResume();
        progressBar.startAnimation(rotateAnimation);

    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("Exit");
        builder.setMessage("Do you want to exit app?");
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PrefManager pf = new PrefManager(AfterLoginActivity.this);
                        pf.setAppRunning(false);
                        dialog.dismiss();
                        moveTaskToBack(true);
                    }
                });

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void processInvitation(String invitationId) {
        clearInvitationIDFromSharedPref();
        if(invitationId.equals(auth.getCurrentUser().getUid())) {
            if(loggedInUserDO != null && loggedInUserDO.getEnterpriseId() != null) {
                goToEnterpriseHome();
            } else {
                startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
            }
        } else {
            if(invitationId != null && !"".equals(invitationId)) {
                Intent intent = new Intent(getApplicationContext(), DoYouKnowThisUserActivity.class);
                intent.putExtra("INVITEE_ID", invitationId);
                startActivity(intent);
            } else {
                startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));

            }
        }
    }

    private void clearInvitationIDFromSharedPref() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("lilhive_pref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("INVITATION_ID", "");
        editor.commit();
    }

    /**
     * Expects loggedInUserDO with a non-null enterprise id, and both callers check this first. It
     * reads users/<enterpriseId>/homePage. "kidHome", matched case-insensitively, opens
     * KidHomeActivity with KID_ID set to the enterprise id and ENTERPRISE_HOME set to "1". Any
     * other value, a missing node or a cancelled read opens UserHomeNavigationActivity.
     */
    protected void goToEnterpriseHome() {
        Helper.getInstance().getReference().child("users").child(loggedInUserDO.getEnterpriseId()).child("homePage").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    String val = dataSnapshot.getValue(String.class);
                    if(val != null && val.equalsIgnoreCase("kidHome")) {
                        Intent intent = new Intent(getApplicationContext(), KidHomeActivity.class);
                        intent.putExtra("KID_ID", loggedInUserDO.getEnterpriseId());
                        intent.putExtra("ENTERPRISE_HOME", "1");
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
            }
        });
    }

    private void gotoGroup(String groupId) {
        Intent intent = new Intent(getApplicationContext(), BasicGroupDetailActivity.class);
        intent.putExtra("GROUP_ID", groupId);
        startActivity(intent);
    }


    public void phoneLogin(final View view) {
        // Starts Account Kit phone login with the TOKEN response type, so the result carries an
        // access token instead of an authorization code. The skin combines the accent color, the
        // login background and a black tint. The result comes back to onActivityResult under
        // APP_REQUEST_CODE.
        final Intent intent = new Intent(getApplicationContext(), AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
        SkinManager.Skin skin = SkinManager.Skin.CONTEMPORARY;

        final UIManager uiManager = new SkinManager(
                skin,
                ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                DEFAULT_SKIN_BACKGROUND_IMAGE,
                SkinManager.Tint.BLACK,
                -85.0);


        configurationBuilder.setUIManager(uiManager);
        final AccountKitConfiguration configuration = configurationBuilder.build();

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration);

        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Account Kit request is handled here. Any other request code is left to the
        // superclass call above.
        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            if(data == null) {
                // Without result data the user sees a toast, and a fresh copy of this activity
                // starts the routing from the beginning.
                Toast.makeText(getApplicationContext(), "Error while doing phone verification", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));
                finish();
            } else {
                // An error, or a cancellation, only sets the toast shown below. The activity then
                // stays on its spinner.
                AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
                String toastMessage = null;
                if (loginResult.getError() != null) {
                    toastMessage = loginResult.getError().getErrorType().getMessage();

                } else if (loginResult.wasCancelled()) {
                    toastMessage = "Phone verification cancelled";
                } else {
                    // On success the token is saved under users/<uid>/accountKitAccessToken and a
                    // fixed non-empty phoneNumber value without "SKIP::" is stored. The restarted
                    // activity therefore takes the cached-number branch in userProfileListener. A
                    // success result with a null token does nothing.
                    if (loginResult.getAccessToken() != null) {
                        // Token to be saved
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("accountKitAccessToken").setValue(loginResult.getAccessToken().getToken());
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("phoneNumber").setValue("@@@@@@@@@@");
                        startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));
                        finish();
                    }
                }

                if (toastMessage != null) {
                    Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    @Override
    protected void onStart() {
        // Records the launcher start time for the app start trace before super.onStart.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.AfterLoginActivity");
        super.onStart();
    }


}
