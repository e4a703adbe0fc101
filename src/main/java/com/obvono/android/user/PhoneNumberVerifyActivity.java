/*
 * Collects a mobile number after sign-in, checks that no other user already holds it, and then
 * tracks the signed-in user's node under "userPhoneNumberVerification" to drive the screen. When
 * that node's codeSent flag reads "1", the number entry layout is swapped for the code entry
 * layout and a 60-second resend countdown starts. The entered code is written back to the same
 * node. A verified flag of "1" copies the number into the user's profile and opens
 * AfterLoginActivity. The node listener is attached only once a number is saved, removed in
 * onPause and onDestroy, and reattached in onResume through listenerAttached.
 */
package com.obvono.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.dataobject.PhoneNumberVerifyDO;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.PrefixedEditText;

public class PhoneNumberVerifyActivity extends LilHiveParentActivity {

    private LinearLayout phoneNumberLyout, enterCodeLyout;
    private Button saveBtn, verifyBtn, resendBtn;
    private TextView title, phoneNumber;
    private EditText codeEditText;
    private PrefixedEditText phoneNumberEditText;
    private ValueEventListener valueEventListener;
    RelativeLayout parentLayout;
    MyCountDownTimer myCountDownTimer;
    /**
     * Set true on each tick and false on finish; checked before starting the countdown, so further
     * updates to the node while codeSent is still "1" do not restart it.
     */
    boolean timerIsRunning = false;
    MenuItem skip;
    /**
     * Records that the node listener was attached once, so onResume can reattach it after onPause
     * removed it.
     */
    boolean listenerAttached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's create time to the Firebase Performance app-start trace before
        // the normal creation runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.PhoneNumberVerifyActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_and_otp);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);
        getSupportActionBar().setTitle("");
        changeStatusBarColor();
        setFullScreenLayout();

        phoneNumberLyout = (LinearLayout) findViewById(R.id.enter_phone_layout);
        enterCodeLyout = (LinearLayout) findViewById(R.id.enter_code_layout);
        title = (TextView) findViewById(R.id.phone_otp_title);
        phoneNumber = (TextView) findViewById(R.id.phone_number);
        phoneNumberEditText = (PrefixedEditText) findViewById(R.id.phoneNumberEditText);
        // getPhoneNumber prepends "+91" itself, so the text read back from this field is treated
        // as the digits alone.
        phoneNumberEditText.setPrefix("+91");

        codeEditText = (EditText) findViewById(R.id.codeEditText);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        verifyBtn = (Button) findViewById(R.id.verifyBtn);
        resendBtn = (Button) findViewById(R.id.resendBtn);
        // Runs for 60 seconds with a tick each second; its ticks and finish drive the resend
        // button label and the skip item.
        myCountDownTimer = new MyCountDownTimer(60000, 1000);

        // Each snapshot is the whole verification node, and its three flags are checked
        // independently, so one update can trigger more than one branch.
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Removing the node, as the verified branch and resendVerificationCode do,
                // delivers a null value that this check ignores.
                if (dataSnapshot.getValue() != null) {
                    final PhoneNumberVerifyDO phoneNumberVerifyDO = dataSnapshot.getValue(PhoneNumberVerifyDO.class);
                    if (phoneNumberVerifyDO.getCodeSent() != null && "1".equals(phoneNumberVerifyDO.getCodeSent())) {
                        hideProgressDialog();
                        title.setText("Verify mobile number");
                        phoneNumber.setVisibility(View.VISIBLE);
                        phoneNumber.setText("+91 " + phoneNumberEditText.getText().toString());
                        phoneNumberLyout.setVisibility(View.GONE);
                        enterCodeLyout.setVisibility(View.VISIBLE);
                        if (!timerIsRunning) {
                            myCountDownTimer.start();
                        }
                    }
                    if (phoneNumberVerifyDO.getVerified() != null && "1".equals(phoneNumberVerifyDO.getVerified())) {
                        hideProgressDialog();
                        // Clears the verification node before storing the verified number under
                        // users/<uid>/phoneNumber.
                        Helper.getInstance().getReference().child("userPhoneNumberVerification").child(auth.getCurrentUser().getUid()).removeValue();
                        Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).child("phoneNumber").setValue(phoneNumberVerifyDO.getPhoneNumber());
                        startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));
                    }
                    // verifyPhoneNumber resets this flag to "0" before each submission, so a "1"
                    // here refers to the latest code.
                    if (phoneNumberVerifyDO.getCodeInvalid() != null && "1".equals(phoneNumberVerifyDO.getCodeInvalid())) {
                        hideProgressDialog();
                        Helper.showSnackBar(parentLayout, "Invalid verification code");
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgressDialog();
                Helper.showSnackBar(parentLayout, "Could not verify phone number. Please try again");
            }
        };

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the create-group menu's action item as a hidden "skip" entry;
        // MyCountDownTimer.onFinish makes it visible.
        getMenuInflater().inflate(R.menu.menu_create_group, menu);
        skip =menu.findItem(R.id.visible_action);
        skip.setTitle("skip");
        skip.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.visible_action:
                skip(null);
                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;

        }

        return status;
    }

    /**
     * Returns "" when the field has no text object, otherwise "+91" plus the typed text; for
     * example, "0123456789" gives "+910123456789", whose length is 13.
     */
    private String getPhoneNumber() {
        String phoneNumber = "";
        if(phoneNumberEditText.getText()==null){
            return phoneNumber;
        }else{
           phoneNumber =phoneNumberEditText.getText().toString();
        }
        return "+91" +phoneNumber;
    }

    public void savePhoneNumber(View view) {
        final String phoneNumber = getPhoneNumber();
        // Only "+91" plus exactly ten characters passes; an empty field gives "+91" (length 3) and
        // a missing text object gives "" (length 0), and both are rejected.
        if (phoneNumber.length() != 13) {
            Helper.showSnackBar(parentLayout, "Please enter a valid phone number");
        } else {
            // Strips "+91" by keeping the last ten characters, which form the key into
            // phoneNumberUserMap; the length is 13 here, so the guard always holds.
            String last10DigitPhone = phoneNumber;
            if(last10DigitPhone.length()>10){
                last10DigitPhone = last10DigitPhone.substring(last10DigitPhone.length()-10);
            }
            Helper.getInstance().getReference().child("phoneNumberUserMap").child(last10DigitPhone).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Any stored entry for these ten characters means another account already
                    // holds the number.
                    if (dataSnapshot.getValue() != null) {
                        // already phone number is associated with another user.
                        Toast.makeText(getApplicationContext(), "This phone number is already associated with another user.", Toast.LENGTH_LONG).show();
                    } else {
                        // Sets only the phoneNumber child, leaving the node's other children in
                        // place, then waits with a progress dialog until the listener hides it.
                        Helper.getInstance().getReference().child("userPhoneNumberVerification").child(auth.getCurrentUser().getUid()).child("phoneNumber").setValue(phoneNumber);
                        showProgressDialog();
                        attachListener();
                    }

                }

                // A failed read is ignored, leaving the screen unchanged and no dialog shown.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Accepts exactly six characters; the result comes back through valueEventListener, which
     * hides the progress dialog started here.
     */
    public void verifyPhoneNumber(View view) {
        if(codeEditText.getText()==null){
            Toast.makeText(getApplicationContext(), "Please enter a valid 6 digit code", Toast.LENGTH_LONG).show();
            return ;
        }
        String code = codeEditText.getText().toString();
        if (code.length() != 6) {
            Helper.showSnackBar(parentLayout, "Please enter a valid 6 digit code");
        } else {
            // Clears codeInvalid before writing codeEntered, so an earlier "1" is not read as the
            // verdict on this code.
            Helper.getInstance().getReference().child("userPhoneNumberVerification").child(auth.getCurrentUser().getUid()).child("codeInvalid").setValue("0");
            Helper.getInstance().getReference().child("userPhoneNumberVerification").child(auth.getCurrentUser().getUid()).child("codeEntered").setValue(code);
            showProgressDialog();

        }
    }

    public void attachListener() {
        listenerAttached = true;
        // Firebase delivers the node's current value on attach and then every change, so a code
        // already sent shows at once.
        Helper.getInstance().getReference().child("userPhoneNumberVerification").child(auth.getCurrentUser().getUid()).addValueEventListener(valueEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myCountDownTimer.cancel();
        Helper.getInstance().getReference().child("userPhoneNumberVerification").child(auth.getCurrentUser().getUid()).removeEventListener(valueEventListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removed on every pause so no updates reach a hidden screen; onResume attaches it again
        // if listenerAttached is set.
        Helper.getInstance().getReference().child("userPhoneNumberVerification").child(auth.getCurrentUser().getUid()).removeEventListener(valueEventListener);
    }

    /**
     * Deletes the whole node first, then, after the same number checks as savePhoneNumber, writes
     * a new PhoneNumberVerifyDO with only its phone number set.
     */
    public void resendVerificationCode(View view) {
        Helper.getInstance().getReference().child("userPhoneNumberVerification").child(auth.getCurrentUser().getUid()).removeValue();
        final PhoneNumberVerifyDO phoneNumberVerifyDO = new PhoneNumberVerifyDO();
        // Reads the number field even though its layout is hidden on the code screen; it still
        // holds the earlier entry.
        final String phoneNumber = getPhoneNumber();
        if (phoneNumber.length() != 13) {
            Helper.showSnackBar(parentLayout, "Please enter a valid phone number");
        } else {
            String last10DigitPhone = phoneNumber;
            if(last10DigitPhone.length()>10){
                last10DigitPhone = last10DigitPhone.substring(last10DigitPhone.length()-10);
            }
            Helper.getInstance().getReference().child("phoneNumberUserMap").child(last10DigitPhone).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        // already phone number is associated with another user.
                        Toast.makeText(getApplicationContext(), "This phone number is already associated with another user.", Toast.LENGTH_LONG).show();
                    } else {
                        phoneNumberVerifyDO.setPhoneNumber(phoneNumber);
                        Helper.getInstance().getReference().child("userPhoneNumberVerification").child(auth.getCurrentUser().getUid()).setValue(phoneNumberVerifyDO);
                        // Stays disabled and dimmed until the countdown finishes; timerIsRunning
                        // is false by then, so the next codeSent of "1" restarts the countdown.
                        resendBtn.setEnabled(false);
                        resendBtn.setAlpha(0.6f);
                        codeEditText.setText("");
                        showProgressDialog();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Stores the marker "SKIP::1" in place of a number and moves on without verifying.
     */
    public void skip(View view){
        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("phoneNumber").setValue("SKIP::1");
        startActivity(new Intent(getApplicationContext(),AfterLoginActivity.class));
    }

    /**
     * Declared as an inner class so that its callbacks can reach resendBtn, skip and
     * timerIsRunning.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            timerIsRunning =true;
            // For example, with 45,000 ms left the label reads "Resend  45".
            resendBtn.setText("Resend" + "  " + millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            timerIsRunning =false;
            resendBtn.setEnabled(true);
            resendBtn.setAlpha(1.0f);
            resendBtn.setText("Resend");
            // Skipping becomes possible only after the first full countdown has elapsed.
            skip.setVisible(true);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.PhoneNumberVerifyActivity");
        super.onResume();
        // Before a number is saved there is nothing to watch, so the listener stays off.
        if (listenerAttached) {
            attachListener();
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.PhoneNumberVerifyActivity");
        super.onStart();
    }
}
