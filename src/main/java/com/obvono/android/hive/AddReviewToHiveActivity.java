/*
 * Lets the signed-in user write a star-rated, dated review of one topic of a hive. onCreate reads
 * ids and names from the intent extras. It then loads the user's record and, nested inside that
 * callback, the group's record from the Realtime Database; missing extras, a missing record or a
 * cancelled read finishes the activity. The star buttons and the date picker fill in the form, and
 * writeReview validates it and builds a ReviewByDO. It checks Firestore for a review with the same
 * id before postReview writes it, bumps the topic's review count, posts a chat message and opens
 * the verification screen.
 */
package com.obvono.android.hive;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.ChatMessageDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.GroupTopicDO;
import com.obvono.android.dataobject.ReviewByDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class AddReviewToHiveActivity extends LilHiveParentActivity {

    /**
     * Reset to today on each selectDate call and used as the picker's starting date.
     */
    private int mYear, mMonth, mDay;
    RelativeLayout parentLayout;
    String groupId;
    String topicId;
    String hiveId;
    String topicName;
    /**
     * Null until a star button is pressed, then "1" to "5" as a string; writeReview refuses to go
     * on while it is null.
     */
    String starValue;
    String hiveName;

    /**
     * Both records arrive asynchronously from onCreate's reads and stay null until then, which
     * writeReview checks before using them.
     */
    private GroupDO groupDO;
    private UserDO loggedInUserDO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's onCreate time to the Firebase Performance app start trace under
        // the class name; onStart and onResume do the same.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.hive.AddReviewToHiveActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_review_to_hive);

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);

        Intent intent = getIntent();
        if (intent.getExtras()!=null) {
            groupId = intent.getExtras().getString("GROUP_ID");
            topicId = intent.getExtras().getString("TOPIC_ID");
            hiveId = intent.getExtras().getString("HIVE_ID");
            topicName = intent.getExtras().getString("TOPIC_NAME");
            hiveName = intent.getExtras().getString("HIVE_NAME");

            TextView titleText = (TextView) findViewById(R.id.titleText);
            // Built from the extras; a missing name prints as "null" through string concatenation.
            titleText.setText("Review " + topicName + " of " + hiveName);

            // Assumes a signed-in user. The group read starts only after the user record exists,
            // so groupDO is never loaded without loggedInUserDO.
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        loggedInUserDO = dataSnapshot.getValue(UserDO.class);

                        Helper.getInstance().getReference().child("groups").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    groupDO = dataSnapshot.getValue(GroupDO.class);
                                }
                                else {
                                    finish();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                finish();
                            }
                        });
                    }
                    else {
                        finish();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    finish();
                }
            });
        }
        else {
            finish();
        }
    }

    /**
     * Opens a date picker at today's date and writes the chosen day into the date field as
     * dd/MM/yyyy.
     */
    public void selectDate(View v) {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // The picker's month is zero-based like Calendar's, so it passes straight through;
                // month index 2 with day 5 is formatted as "05/03" followed by the four-digit
                // year.
                calendar.set(year, monthOfYear, dayOfMonth);

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String dateString = dateFormat.format(calendar.getTime());
                EditText whenDateEditText = (EditText) findViewById(R.id.whenDateEditText);
                whenDateEditText.setText(dateString);

            }
        }, mYear, mMonth, mDay);
        // Capping at the current time keeps a visit date from being in the future.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * The checks run in order: a rating, a non-blank message, a non-blank visit date, then the
     * loaded records. Each failure shows a snackbar and stops. The visit date is only required to
     * be non-empty here.
     */
    public void writeReview(View view) {
        if (starValue==null) {
            Helper.showSnackBar(parentLayout, "Please select a rating (1-5 star)");
        }
        else {
            EditText message = (EditText) findViewById(R.id.message);
            String messageVal = message.getText().toString();
            // Trimming makes a message of only spaces count as empty.
            messageVal  = messageVal.trim();

            if (messageVal.equals("")) {
                Helper.showSnackBar(parentLayout, "Please enter a valid message");
            }
            else {
                EditText whenDateEditText = (EditText) findViewById(R.id.whenDateEditText);
                String whenDate = whenDateEditText.getText().toString().trim();

                if ("".equals(whenDate)) {
                    Helper.showSnackBar(parentLayout, "Please select the date when you have visited hive to verify this.");
                }
                else {
                    // Guards against a tap that comes before onCreate's asynchronous loads have
                    // filled both records.
                    if (loggedInUserDO == null || groupDO == null) {
                        Helper.showSnackBar(parentLayout, "Please wait while your details load");
                        return;
                    }
                    final ReviewByDO reviewByDO = new ReviewByDO();
                    reviewByDO.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    reviewByDO.setUserName(loggedInUserDO.getFirstName());
                    // Class standard and academic year are copied only when the group has them;
                    // otherwise the review keeps its own defaults.
                    if (groupDO.getClassStandard()!=null) {
                        reviewByDO.setClassStandard(groupDO.getClassStandard());
                    }
                    if (groupDO.getAcademicYear()!=null) {
                        reviewByDO.setAcademicYear(groupDO.getAcademicYear());
                    }
                    reviewByDO.setGroupId(groupId);

                    HashMap<String, TrimmedUserForGroupDO> users = groupDO.getUsers();
                    // Assumes the signed-in user appears in the group's users map; their kids from
                    // that entry are attached to the review.
                    TrimmedUserForGroupDO me = users.get(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    HashMap<String, UserDO> myKids = me.getKids();
                    reviewByDO.setKids(myKids);
                    reviewByDO.setReviewDatetime(Helper.getCurrentDate());
                    reviewByDO.setMessage(messageVal);
                    reviewByDO.setHiveId(hiveId);
                    reviewByDO.setTopicName(topicName);
                    reviewByDO.setHiveName(hiveName);
                    reviewByDO.setTopicId(topicId);
                    // A new review starts with zero verifications.
                    reviewByDO.setTotalVerified(0d);
                    reviewByDO.setStarVal(starValue);

                    // The id is the review datetime, "__", then the uid. A date value D and uid U
                    // give "D__U", so two reviews by one user with the same getCurrentDate value
                    // share an id, which the lookup below detects.
                    final String reviewId = reviewByDO.getReviewDatetime() + "__" + FirebaseAuth.getInstance().getCurrentUser().getUid();
                    reviewByDO.setReviewId(reviewId);

                    // check if this topic is already being reviewed on this day
                    Helper.getFirestoreInstance().collection("topicReviews").document(groupId).collection("topics").document(topicId).collection("reviews").document(reviewId).get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    // Only a successful read showing an existing document blocks
                                    // posting; a failed lookup still posts the review.
                                    if (task.isSuccessful()) {
                                        if (!task.getResult().exists()) {
                                            postReview(reviewByDO);
                                        }
                                        else {
                                            Helper.showSnackBar(parentLayout, "You have already posted a review for this topic today");
                                        }
                                    }
                                    else {
                                        postReview(reviewByDO);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Writes the review document at topicReviews/groupId/topics/topicId/reviews/reviewId with set.
     * It then raises the topic's review count in a transaction, pushes a chat message and opens
     * VerifyHiveReviewActivity. None of these writes is awaited before the next screen starts.
     */
    private void postReview(ReviewByDO reviewByDO) {
        Helper.getFirestoreInstance().collection("topicReviews").document(groupId).collection("topics").document(topicId).collection("reviews").document(reviewByDO.getReviewId()).set(reviewByDO);

        Helper.getInstance().getReference().child("groups").child(groupId).child("topics").child(topicId).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                GroupTopicDO p = mutableData.getValue(GroupTopicDO.class);
                // Firebase may first run the transaction on absent local data; returning it
                // unchanged lets the database retry with the stored value when one exists.
                if (p == null) {
                    return Transaction.success(mutableData);
                }
                // The count is kept as a string. Null counts as zero, so the first review stores
                // "1", and "4" becomes "5".
                String totalReviews = p.getTotalReviews();
                if (totalReviews==null) {
                    totalReviews = "1";
                }
                else {
                    totalReviews = (Integer.parseInt(totalReviews) + 1)+"";
                }
                p.setTotalReviews(totalReviews);

                // Set value and report transaction success
                mutableData.setValue(p);
                return Transaction.success(mutableData);
            }

            // The transaction's outcome is not acted on.
            @Override
            public void onComplete(DatabaseError databaseError, boolean b,
                                   DataSnapshot dataSnapshot) {
            }
        });

        // Post chat message that this topic has been reviewed and it needs to be verified

        ChatMessageDO chatMessageDO = new ChatMessageDO();
        // typeId, typeId1 and typeId2 carry the review, group and topic ids, the same keys that
        // locate the review document in Firestore.
        chatMessageDO.setImageUrl(loggedInUserDO.getProfilePic());
        chatMessageDO.setType("topic_review");
        chatMessageDO.setTypeId(reviewByDO.getReviewId());
        chatMessageDO.setTypeId1(groupId);
        chatMessageDO.setTypeId2(topicId);
        chatMessageDO.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
        chatMessageDO.setText("I have reviewed " + topicName + " of " + hiveName + ". Click here to validate it and let other members of " + hiveName + " know about it.");
        chatMessageDO.setCreateDatetime(Helper.getCurrentDatetime());
        // push() makes a new unique child key, so each message is appended under the topic's chat
        // instead of overwriting one.
        Helper.getInstance().getReference().child("topicChats").child(groupId).child(topicId).push().setValue(chatMessageDO);

        // The next screen receives the same ids and names plus the new review id.
        Intent intent = new Intent(getApplicationContext(), VerifyHiveReviewActivity.class);
        intent.putExtra("REVIEW_ID", reviewByDO.getReviewId());
        intent.putExtra("TOPIC_ID", topicId);
        intent.putExtra("TOPIC_NAME", topicName);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("HIVE_ID", hiveId);
        intent.putExtra("HIVE_NAME", hiveName);
        startActivity(intent);
    }

    /**
     * Each star button overwrites starValue, so the last one pressed is the rating sent.
     */
    public void starOne(View view) {
        starValue = "1";
    }

    public void starTwo(View view) {
        starValue = "2";
    }
    public void starThree(View view) {
        starValue = "3";
    }

    public void starFour(View view) {
        starValue = "4";
    }

    public void starFive(View view) {
        starValue = "5";
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.hive.AddReviewToHiveActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.hive.AddReviewToHiveActivity");
        super.onStart();
    }
}
