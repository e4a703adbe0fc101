/*
 * Shows the signed-in user's profile screen by placing MyselfFragment under a custom action bar,
 * and lets the user share a connection invite. onCreate reads the user's record from users/<uid>
 * once into loggedInUserDO, and closes the screen when there is no record. shareInvite relies on
 * that read having finished. It loads the user's connections, fills a template string with the
 * user's details and kid names, and sends it to a share chooser with an invite link. The link
 * comes from the stored deepLink field, or, when that is empty, is created as a short Firebase
 * Dynamic Link and written back to that field.
 */
package com.obvono.android.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.post.CheckInActivity;
import com.obvono.android.user.fragment.MyselfFragment;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

/***********************************
 * MyProfileActivity class is used for showing my profile page
 *
 ************************************/
public class MyProfileActivity extends LilHiveParentActivity {
    private RelativeLayout parentLayout;
    /**
     * Filled asynchronously by onCreate's one-time read; stays null until that read succeeds, and
     * shareInvite does nothing while it is null.
     */
    private UserDO loggedInUserDO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports the onCreate time to Firebase Performance's app-start trace under this class
        // name; onStart and onResume do the same for their steps.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.MyProfileActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        parentLayout = findViewById(R.id.parent_layout);
        // Passes the root layout to the parent activity's setup, so this must run after
        // setContentView and the lookup above.
        initLilhive(parentLayout, this);

        // Replaces the standard action bar contents with a custom title view;
        // getSupportActionBar() is not null-checked, so the theme must provide an action bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        ((TextView) findViewById(R.id.myActionBarTitle)).setText("My Profile Setting");

        RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.action_done)).setVisibility(View.GONE);

        // replace, not add, so each onCreate puts one fresh MyselfFragment into fragment_container
        // instead of stacking another; both arguments are the same fixed string.
        MyselfFragment myselfFragment = MyselfFragment.newInstance("param1", "param1");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, myselfFragment);
        fragmentTransaction.commit();

        // Reads the record once with no live updates; getCurrentUser() is not null-checked, so
        // this screen requires a signed-in user.
        Helper.getInstance().getReference()
                .child("users")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // An existing record becomes loggedInUserDO for shareInvite; a missing
                        // record closes the screen instead.
                        if (dataSnapshot.exists()) {
                            loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Click handler for the invite action; it reads connections first and only builds the message
     * once that read returns.
     */
    public void shareInvite(final View view) {
        Helper.getInstance().getReference()
                .child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Exits quietly if the profile read has not finished, since every later
                        // step reads the user's fields.
                        if (loggedInUserDO == null) {
                            return;
                        }
                        // Collects the first names of connections whose type is kid in any letter
                        // case, joined by commas; e.g. kid Ann, adult Bob and KID Cy give "Ann,
                        // Cy".
                        String kidNames = "";

                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);

                                if (connectionDO.getType() != null && "kid".equalsIgnoreCase(connectionDO.getType())) {
                                    if (kidNames.equalsIgnoreCase("")) {
                                        kidNames = connectionDO.getFirstName();
                                    } else {
                                        kidNames += ", " + connectionDO.getFirstName();
                                    }
                                }
                            }
                        }

                        // The string resource is a template whose uppercase tokens are replaced
                        // below with the user's name, first name, title and pronoun; a null title
                        // becomes empty text.
                        String message = getResources().getString(R.string.connect_with_me_text);

                        message = message.replace("USER_NAME", loggedInUserDO.getName());
                        message = message.replace("USER1_NAME", loggedInUserDO.getFirstName());
                        message = message.replace("USER_TITLE", loggedInUserDO.getTitle() != null ? loggedInUserDO.getTitle() : "");

                        // Any gender other than female, including null, gets the "his" wording.
                        if ("female".equalsIgnoreCase(loggedInUserDO.getGender())) {
                            message = message.replace("GENDER1", "her").replace("GENDER3", "her");
                        } else {
                            message = message.replace("GENDER1", "his").replace("GENDER3", "his");
                        }

                        message = message.replace("KIDS_NAMES", kidNames);

                        // With no kid names the template is left with an empty kids clause and a
                        // user tag, so those exact fragments are cut out; they match only when the
                        // template's wording equals these literals.
                        if (kidNames == null || "".equalsIgnoreCase(kidNames)) {
                            message = message.replace(" and his kids ().", ".")
                                    .replace(" and her kids ().", ".")
                                    .replace(" (User)", "");
                        }

                        // Copied into a final local so the link-creation completion listener below
                        // can use it.
                        final String messageFinal = message;
                        // A stored deepLink is reused directly, so the link is created at most
                        // once per user as long as the write below succeeds.
                        if (loggedInUserDO.getDeepLink() != null && !"".equalsIgnoreCase(loggedInUserDO.getDeepLink())) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // The subject appends the title in parentheses unless it equals user,
                            // ignoring case; e.g. first name Ann with title Coach gives "...from
                            // Ann (Coach)".
                            if (loggedInUserDO.getTitle() != null && loggedInUserDO.getTitle().equalsIgnoreCase("user")) {
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Playnest connection request from " + loggedInUserDO.getFirstName());
                            } else {
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Playnest connection request from " + loggedInUserDO.getFirstName() + " (" + loggedInUserDO.getTitle() + ")");
                            }
                            sendIntent.putExtra(Intent.EXTRA_TEXT, messageFinal + "\n\n" + loggedInUserDO.getDeepLink());
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.connect_with_me_invitation_title)));
                        } else {
                            // No stored link yet: show progress while a short Dynamic Link is
                            // built around a URL carrying the user's uid, under the domain read
                            // from the remote config key dynamic_link_base_url.
                            showProgressDialog();
                            FirebaseDynamicLinks.getInstance().createDynamicLink()
                                    .setLink(Uri.parse("https://www.app-invite.example/?user_" + FirebaseAuth.getInstance().getCurrentUser().getUid()))
                                    .setDynamicLinkDomain(getmFirebaseRemoteConfig().getString("dynamic_link_base_url"))
                                    .setAndroidParameters(
                                            new DynamicLink.AndroidParameters.Builder()
                                                    .build())
                                    .buildShortDynamicLink()
                                    .addOnCompleteListener(MyProfileActivity.this, new OnCompleteListener<ShortDynamicLink>() {
                                        @Override
                                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                            // The listener is bound to this activity, so it is not
                                            // called once the activity has stopped; the dialog is
                                            // hidden on both success and failure.
                                            hideProgressDialog();
                                            if (task.isSuccessful()) {
                                                // Short link created
                                                Uri shortLink = task.getResult().getShortLink();
                                                task.getResult().getPreviewLink();
                                                // Saves the new short link to users/<uid>/deepLink
                                                // so later shares take the reuse branch; the write
                                                // is not awaited before sharing.
                                                Helper.getInstance().getReference()
                                                        .child("users")
                                                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                        .child("deepLink")
                                                        .setValue(shortLink.toString());

                                                // Builds the same share intent as the reuse branch,
                                                // but with the newly created short link.
                                                Intent sendIntent = new Intent();
                                                sendIntent.setAction(Intent.ACTION_SEND);
                                                if (loggedInUserDO.getTitle() != null && loggedInUserDO.getTitle().equalsIgnoreCase("user")) {
                                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Playnest connection request from " + loggedInUserDO.getFirstName());
                                                } else {
                                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Playnest connection request from " + loggedInUserDO.getFirstName() + " (" + loggedInUserDO.getTitle() + ")");
                                                }
                                                sendIntent.putExtra(Intent.EXTRA_TEXT, messageFinal + "\n\n" + shortLink.toString());
                                                sendIntent.setType("text/plain");
                                                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.connect_with_me_invitation_title)));
                                            } else {
                                                Toast.makeText(MyProfileActivity.this, "Could not create invite link", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed connections read shows a toast and shares nothing.
                        Toast.makeText(MyProfileActivity.this, "Could not load connections", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Click handler that opens the check-in screen.
     */
    public void openCheckInActivity(View view) {
        startActivity(new Intent(getApplicationContext(), CheckInActivity.class));
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.MyProfileActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.MyProfileActivity");
        super.onStart();
    }
}
