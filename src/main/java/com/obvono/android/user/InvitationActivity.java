/*
 * Lets the user grow their network in three ways. Incoming invitations are read once from the
 * user's pendingInvitations and handed to UserInvitationAdapter, which calls back for progress
 * messages. A join code is looked up under joinCodeEnterpriseMap and the match is kept in
 * joinEnterpriseConnectionDO. The user then picks a role, when the enterprise has any, and a kid,
 * and AddKidToHiveActivity or AddKidActivity receives the enterprise uid as the hive to enroll
 * into. The phone book is read once READ_CONTACTS is granted and deduplicated by each number's
 * last ten digits, and PhoneBookAdapter calls back into sendSmsInvite with those numbers.
 */
package com.obvono.android.user;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.InvitationDO;
import com.obvono.android.dataobject.PhoneBookDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.hive.AddKidToHiveActivity;
import com.obvono.android.kid.AddKidActivity;
import com.obvono.android.user.adapter.PhoneBookAdapter;
import com.obvono.android.user.adapter.SelectKidAdapter;
import com.obvono.android.user.adapter.UserInvitationAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * "Grow your network" screen: incoming connection invitations (accept/reject through
 * UserInvitationAdapter), joining a hive with a join code (OPEN_JOIN_CODE = "1" opens the code
 * dialog at once), and the phone book with an SMS invite per contact.
 */
public class InvitationActivity extends LilHiveParentActivity {

    /**
     * Request code for the contacts permission, matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 3001;

    private RelativeLayout parentLayout;

    private LinearLayout userInvitationLayout;
    private UserInvitationAdapter mUserInvitationAdapter;
    /**
     * Each load replaces this with a new list and passes it to the adapter again through
     * setConnections, because the adapter received the first instance at construction.
     */
    private List<InvitationDO> incomingInvitations = new ArrayList<>();

    private RecyclerView phoneBookRecyclerView;
    private Button loadContactsButton;
    private PhoneBookAdapter phoneBookAdapter;
    /**
     * Like incomingInvitations, each load replaces this list and hands it to the adapter through
     * setPhoneBookEntries.
     */
    private List<PhoneBookDO> phoneBookEntries = new ArrayList<>();
    /**
     * Contact name by phone number, saved with the invitation record.
     */
    private HashMap<String, String> contactNames = new HashMap<>();

    /**
     * Enterprise found for the last join code entered; its uid is the hive to enroll into.
     */
    private ConnectionDO joinEnterpriseConnectionDO;
    /**
     * Kept so that confirming a kid in selectKidToJoinHive can close the picker. It still refers
     * to the last picker after that picker is dismissed.
     */
    private AlertDialog selectKidDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        TextView title = (TextView) findViewById(R.id.myActionBarTitle);
        title.setText("Grow your network");
        RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView done = (TextView) findViewById(R.id.action_done);
        // This screen has no done action, so the shared action-bar layout's done button is hidden.
        done.setVisibility(View.GONE);

        // Home reads this date (same format as Helper.getCurrentDate) to open this screen at most
        // once a day.
        SharedPreferences.Editor editor = getSharedPreferences("lilhive_pref", MODE_PRIVATE).edit();
        editor.putString("LAST_OPENED_GROW_NETWORK", Helper.getCurrentDate());
        editor.apply();

        Button joinCodeButton = (Button) findViewById(R.id.join_code_btn);
        joinCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJoinCodeDialog();
            }
        });

        userInvitationLayout = (LinearLayout) findViewById(R.id.user_invitation_layout);
        RecyclerView userInvitationRecyclerView = (RecyclerView) findViewById(R.id.user_invitation_recycler_view);
        userInvitationRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mUserInvitationAdapter = new UserInvitationAdapter(this, incomingInvitations);
        // The adapter receives the activity so it can call processingAcceptRequest and
        // processingRejectRequest.
        mUserInvitationAdapter.setInvitationActivity(this);
        userInvitationRecyclerView.setAdapter(mUserInvitationAdapter);

        phoneBookRecyclerView = (RecyclerView) findViewById(R.id.phone_book_recycler_view);
        phoneBookRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        phoneBookAdapter = new PhoneBookAdapter(this, phoneBookEntries);
        phoneBookAdapter.setInvitationActivity(this);
        phoneBookRecyclerView.setAdapter(phoneBookAdapter);

        loadContactsButton = (Button) findViewById(R.id.load_contacts_btn);
        loadContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkContactsPermissionAndLoad();
            }
        });

        loadIncomingInvitations();
        // Runs on every start. Without the permission this brings up the system permission request
        // right away.
        checkContactsPermissionAndLoad();

        if (getIntent().getExtras() != null && "1".equals(getIntent().getExtras().getString("OPEN_JOIN_CODE"))) {
            showJoinCodeDialog();
        }
    }

    /**
     * One read of the pending invitations; only incoming ones that were not rejected are listed.
     */
    private void loadIncomingInvitations() {
        Helper.getInstance().getReference().child("users")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("pendingInvitations")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A new list on each read, so invitations already accepted or rejected
                        // elsewhere drop out.
                        incomingInvitations = new ArrayList<>();
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                InvitationDO invitationDO = dsp.getValue(InvitationDO.class);
                                // An invitation is listed when its type is exactly "incoming",
                                // rejected is anything but "1" (null or "0" still count), and it
                                // names a sender.
                                if ("incoming".equals(invitationDO.getType()) && !"1".equals(invitationDO.getRejected())
                                        && invitationDO.getFromUser() != null) {
                                    incomingInvitations.add(invitationDO);
                                }
                            }
                        }
                        if (incomingInvitations.size() > 0) {
                            userInvitationLayout.setVisibility(View.VISIBLE);
                        } else {
                            userInvitationLayout.setVisibility(View.GONE);
                            // With nothing left to show, the stored new-invites counter is reset
                            // to the string "0".
                            Helper.getInstance().getReference().child("users")
                                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("totalNewInvites").setValue("0");
                        }
                        // The adapter must get the new list, since incomingInvitations now points
                        // to a different instance than the one it was constructed with.
                        mUserInvitationAdapter.setConnections(incomingInvitations);
                        mUserInvitationAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Called by UserInvitationAdapter before it writes the acceptance; the adapter updates the row
     * itself when the writes finish.
     */
    public void processingAcceptRequest(String fromUserId) {
        Helper.showSnackBar(parentLayout, "Accepting invitation ...");
    }

    /**
     * Called by UserInvitationAdapter before it marks the invitation rejected.
     */
    public void processingRejectRequest(String fromUserId) {
        Helper.showSnackBar(parentLayout, "Rejecting invitation ...");
    }

    // ------------------------------------------------------------------ join a hive with a code

    private void showJoinCodeDialog() {
        // The dialog's only input is created in code, with no layout file.
        final EditText joinCodeEditText = new EditText(this);
        joinCodeEditText.setHint("Join code");
        new AlertDialog.Builder(this)
                .setTitle("Join a hive")
                .setView(joinCodeEditText)
                .setPositiveButton("Join", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String joinCode = joinCodeEditText.getText().toString().trim();
                        // An empty or all-space code gets a message instead of a lookup.
                        if ("".equals(joinCode)) {
                            Helper.showSnackBar(parentLayout, "Please enter the join code");
                        } else {
                            // child() rejects path text containing '.', '#', '$', '[' or ']' with
                            // a DatabaseException, thrown here synchronously, so such codes are
                            // reported as invalid.
                            try {
                                lookUpJoinCode(joinCode);
                            } catch (DatabaseException e) {
                                Helper.showSnackBar(parentLayout, "Invalid join code");
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * joinCodeEnterpriseMap/{code} holds the enterprise's ConnectionDO; the first child is used,
     * as in UpdateProfileActivity. Roles are one comma-separated string.
     */
    private void lookUpJoinCode(final String joinCode) {
        Helper.getInstance().getReference().child("joinCodeEnterpriseMap").child(joinCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Reset first so a match from an earlier code is never reused when this code has
                // no entry.
                joinEnterpriseConnectionDO = null;
                if (dataSnapshot.exists()) {
                    // Only the first child is read; the loop breaks after one value.
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        joinEnterpriseConnectionDO = dsp.getValue(ConnectionDO.class);
                        break;
                    }
                }
                if (joinEnterpriseConnectionDO == null) {
                    Helper.showSnackBar(parentLayout, "Invalid join code");
                    return;
                }
                final String enterpriseName = joinEnterpriseConnectionDO.getName();
                if (joinEnterpriseConnectionDO.getRole() != null) {
                    // Split on commas without trimming. "Parent,Teacher" gives two choices, while
                    // "Parent, Teacher" makes the second " Teacher" with a leading space, and that
                    // text becomes the role.
                    final String[] roles = joinEnterpriseConnectionDO.getRole().split(",");
                    new AlertDialog.Builder(InvitationActivity.this)
                            .setTitle("Join " + enterpriseName + " as")
                            .setItems(roles, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    showSelectKidToJoinHive(joinCode, roles[which], enterpriseName);
                                }
                            })
                            .show();
                } else {
                    // An enterprise without roles skips the role dialog and passes a null role.
                    showSelectKidToJoinHive(joinCode, null, enterpriseName);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Lists my kids (connections of type kid); with no kid yet, adding a kid enrolls it instead.
     */
    private void showSelectKidToJoinHive(final String joinCode, final String userRole, final String enterpriseName) {
        // The kid list comes from the user's connections and is read once each time a code is
        // used.
        Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<UserMiniDO> myKids = new ArrayList<>();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                        // The type match ignores case, so "Kid" and "KID" are also listed.
                        if ("kid".equalsIgnoreCase(connectionDO.getType())) {
                            UserMiniDO kid = new UserMiniDO();
                            kid.setUserId(connectionDO.getUid());
                            kid.setName(connectionDO.getName());
                            kid.setTitle(connectionDO.getConnectionTitle());
                            kid.setProfilePic(connectionDO.getProfilePic());
                            myKids.add(kid);
                        }
                    }
                }

                // With no kid to choose, the user goes to add one. The hive id is read from
                // joinEnterpriseConnectionDO when this callback runs, so it is the last code
                // looked up.
                if (myKids.size() == 0) {
                    Intent intent = new Intent(InvitationActivity.this, AddKidActivity.class);
                    intent.putExtra("ENROLL_TO_HIVE_ID", joinEnterpriseConnectionDO.getUid());
                    startActivity(intent);
                    return;
                }

                View mView = LayoutInflater.from(InvitationActivity.this).inflate(R.layout.dialog_select_kid, null);
                LinearLayout actionButtons = (LinearLayout) mView.findViewById(R.id.action_buttons);
                // The picker's own buttons are hidden; choosing happens by tapping a kid, which
                // leads to selectKidToJoinHive.
                actionButtons.setVisibility(View.GONE);
                RecyclerView myKidsRecyclerView = (RecyclerView) mView.findViewById(R.id.my_kids_recycler_view);
                myKidsRecyclerView.setLayoutManager(new LinearLayoutManager(InvitationActivity.this, LinearLayoutManager.VERTICAL, false));
                SelectKidAdapter selectKidAdapter = new SelectKidAdapter(InvitationActivity.this, myKids, false);
                selectKidAdapter.setInvitationActivity(InvitationActivity.this);
                // The code, role and enterprise name ride on the adapter so they come back with
                // the tap.
                selectKidAdapter.setJoinCode(joinCode);
                selectKidAdapter.setUserRole(userRole);
                selectKidAdapter.setEnterpriseName(enterpriseName);
                myKidsRecyclerView.setAdapter(selectKidAdapter);

                selectKidDialog = new AlertDialog.Builder(InvitationActivity.this).setView(mView).create();
                selectKidDialog.show();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Called by SelectKidAdapter when a kid is tapped: after confirmation the kid is enrolled into
     * the join code's hive through AddKidToHiveActivity.
     */
    public void selectKidToJoinHive(final String kidId, String message, String joinCode, String userRole, String enterpriseName) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker is closed only on Yes. On No it stays open for another
                        // choice.
                        if (selectKidDialog != null) {
                            selectKidDialog.dismiss();
                        }
                        Intent intent = new Intent(InvitationActivity.this, AddKidToHiveActivity.class);
                        intent.putExtra("KID_ID", kidId);
                        // The hive id comes from joinEnterpriseConnectionDO, the enterprise of the
                        // last code looked up.
                        intent.putExtra("ENROLL_TO_HIVE_ID", joinEnterpriseConnectionDO.getUid());
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    // ------------------------------------------------------------------ phone book and SMS invite

    private void checkContactsPermissionAndLoad() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // While the permission is missing the button stays visible for another try, and each
            // call asks again.
            loadContactsButton.setVisibility(View.VISIBLE);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            loadContactsButton.setVisibility(View.GONE);
            loadPhoneBook();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted. Only the first entry is
        // checked because one permission is requested, and on denial the button stays visible.
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContactsButton.setVisibility(View.GONE);
            loadPhoneBook();
        }
    }

    /**
     * Numbers are reduced to their digits and the last ten kept, the form used as key under
     * phoneNumberUserMap; each number is listed once.
     */
    private void loadPhoneBook() {
        // Fresh collections on each call, so loading again does not duplicate rows.
        phoneBookEntries = new ArrayList<>();
        contactNames = new HashMap<>();
        // One row per phone number, so a contact with several numbers yields several rows.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        if (phones != null) {
            while (phones.moveToNext()) {
                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (number == null) {
                    continue;
                }
                // Only digits are kept: "+1 (555) 123-4567" becomes "15551234567".
                number = number.replaceAll("[^0-9]", "");
                // Numbers with fewer than ten digits are skipped. Duplicates are matched on the
                // last ten digits, so "15551234567" and "5551234567" are one entry, and the first
                // row seen wins.
                if (number.length() < 10 || contactNames.containsKey(StringUtils.right(number, 10))) {
                    continue;
                }
                // "15551234567" becomes "5551234567", the key stored in contactNames and shown in
                // the row.
                number = StringUtils.right(number, 10);
                if (name == null) {
                    // A contact with no display name is listed under its ten-digit number.
                    name = number;
                }
                contactNames.put(number, name);
                PhoneBookDO phoneBookDO = new PhoneBookDO();
                phoneBookDO.setName(name);
                phoneBookDO.setPhoneNumber(number);
                phoneBookEntries.add(phoneBookDO);
            }
            phones.close();
        }
        // The adapter gets the new list because phoneBookEntries was replaced above.
        phoneBookAdapter.setPhoneBookEntries(phoneBookEntries);
        phoneBookAdapter.notifyDataSetChanged();
    }

    /**
     * Called by PhoneBookAdapter for a number that has no user yet; the inherited sendSMS records
     * the invitation under youInvitedPhoneNumber/{uid}/phoneNumbers/{phone} and sends the SMS.
     */
    public void sendSmsInvite(String phoneNumber) {
        // The name lookup only matches the ten-digit form built by loadPhoneBook; any other form
        // passes a null name.
        inviteBySms(phoneNumber, contactNames.get(phoneNumber), "friend");
    }
}
