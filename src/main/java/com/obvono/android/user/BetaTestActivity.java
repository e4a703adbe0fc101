/*
 * Gates beta access behind an invitation code. A Realtime Database listener on the signed-in
 * user's users/<uid> record watches for a stored betaInvitationCode; when one is present, it fills
 * the code field and submits it automatically. submit looks the code up as a document id in the
 * Firestore invitationCodes collection. If that document exists and has a userId, the code is
 * saved to shared preferences, written to the user's record, and AfterLoginActivity is opened.
 * joinQueue copies the user record into the Firestore waitList collection under the user's uid.
 * The listener is attached in onCreate or onResume and removed in onPause and onDestroy.
 */
package com.obvono.android.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

public class BetaTestActivity extends LilHiveParentActivity {

    private ValueEventListener valueEventListener;
    private DatabaseReference userRef;
    /**
     * Tracks whether the listener is attached right now. After onCreate attaches it, the onResume
     * that follows sees true and does not register it a second time.
     */
    private boolean addedValueEventLister = false;
    private RelativeLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.BetaTestActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beta_test);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, BetaTestActivity.this);


        // This needs a signed-in user, because getUid is called directly on getCurrentUser().
        userRef = FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // keepSynced(true) keeps the local cache of this node up to date even while no listener is
        // attached.
        userRef.keepSynced(true);

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    UserDO userDO = dataSnapshot.getValue(UserDO.class);
                    System.out.println("===>> ... "+userDO.getName()+" // "+userDO.getBetaInvitationCode());
                    EditText joinCodeEditText = (EditText)findViewById(R.id.joinCodeEditText);
                    // Only a stored, non-null code triggers the automatic submit. The null View is
                    // safe because submit never reads it.
                    if(userDO.getBetaInvitationCode()!=null) {
                        joinCodeEditText.setText(userDO.getBetaInvitationCode());
                        submit(null);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        if(!addedValueEventLister){
            userRef.addValueEventListener(valueEventListener);
            addedValueEventLister = true;
        }
    }

    public void submit(View view){
        // The dialog appears before validation, so the empty-code branch below has to hide it
        // straight away.
        showProgressDialog();
        EditText joinCodeEditText = (EditText)findViewById(R.id.joinCodeEditText);
        final String joinCode = joinCodeEditText.getText().toString().trim();
        // A blank code is rejected without any network call.
        if("".equalsIgnoreCase(joinCode)){
            hideProgressDialog();
            Toast.makeText(getApplicationContext(), "Please enter a valid invitation code", Toast.LENGTH_SHORT).show();
        } else {
            // The entered code is used directly as the document key.
            Helper.getFirestoreInstance().collection("invitationCodes").document(joinCode).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                            if(task.isSuccessful()){
                                hideProgressDialog();
                                if(task.getResult().exists()) {
                                    UserMiniDO userMiniDO = task.getResult().toObject(UserMiniDO.class);
                                    // A document that exists but has no userId is treated as
                                    // invalid and gets the same message as a missing document.
                                    if(userMiniDO!=null && userMiniDO.getUserId()!=null){
                                        SharedPreferences pref = getApplicationContext().getSharedPreferences("lilhive_pref", 0);
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putString("BETA_INVIATION_CODE", joinCode);
                                        // commit() writes the preference synchronously, so it is
                                        // stored before the next screen starts.
                                        editor.commit();
                                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("betaInvitationCode").setValue(joinCode);
                                        startActivity(new Intent(getApplicationContext(), AfterLoginActivity.class));
                                    }else{
                                        Toast.makeText(getApplicationContext(), "Invalid inviation code", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Invalid inviation code", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

        }
    }

    public void joinQueue(View view){
        // This is a one-time read, so unlike userRef it needs no removal in onPause or onDestroy.
        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            UserDO userDO = dataSnapshot.getValue(UserDO.class);
                            // set() replaces any existing waitList document for this uid, so
                            // joining twice overwrites the entry rather than adding a second one.
                            // The write is not awaited before the next screen opens.
                            Helper.getFirestoreInstance().collection("waitList").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(userDO);
                            startActivity(new Intent(getApplicationContext(), SuccessfullyJoinedWaitListActivity.class));
                        } else{
                            Toast.makeText(getApplicationContext(), "Unable to join. Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(getApplicationContext(), "Unable to join. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        addedValueEventLister = false;
        if(userRef!=null && valueEventListener!=null){
            userRef.removeEventListener(valueEventListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag lets onResume attach the listener again.
        addedValueEventLister = false;
        if(userRef!=null && valueEventListener!=null){
            userRef.removeEventListener(valueEventListener);
        }
    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.BetaTestActivity");
        super.onResume();
        // The listener is reattached only if onCreate has built it and it is not already attached.
        if(userRef!=null && valueEventListener!=null && !addedValueEventLister){
            userRef.addValueEventListener(valueEventListener);
            addedValueEventLister = true;
        }
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.BetaTestActivity");
        super.onStart();
    }
}
