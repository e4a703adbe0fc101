/*
 * Shows one topic review from a group and lets the signed-in parent verify it. onCreate runs three
 * reads, each started from the previous one's callback: the user's profile from Realtime Database,
 * then the review document from Firestore, then the group from Realtime Database. These fill
 * loggedInUserDO, reviewByDO and groupDO in turn and fill in the screen. verify needs groupDO and
 * loggedInUserDO from that chain; it reads the review and this user's verification record again,
 * writes a new verification, raises the review's totalVerified count in a transaction, and posts a
 * notice to the group and topic chats.
 */
package com.obvono.android.hive;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.ChatMessageDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.ReviewByDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.VerifiedByDO;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Screen for one review: fields hold the ids from the launching intent and the objects loaded by
 * the async chain in onCreate, which verify later reads.
 */
public class VerifyHiveReviewActivity extends LilHiveParentActivity {
    /**
     * Root layout passed to initLilhive and used as the anchor for every snackbar on this screen.
     */
    RelativeLayout parentLayout;
    private String groupId;
    private String topicId;
    private String reviewId;
    private String hiveName;
    private String topicName;
    /**
     * Set only when the groups/{groupId} read succeeds; while null, verify refuses to run and
     * shows the fetch error.
     */
    private GroupDO groupDO;
    /**
     * Loaded in onCreate for display, then replaced in verify by a fresh read, so the author and
     * hive-name checks use the latest stored review.
     */
    private ReviewByDO reviewByDO;
    /**
     * Set once verification starts and never cleared here, so a second tap, even while the first
     * run's reads are pending, writes nothing more in this activity instance.
     */
    private boolean verifyStarted;

    TextView hiveNameTextView;
    TextView groupNameTextView;
    TextView topicNameTextView;
    TextView reviewDatetimeTextView;
    TextView reviewMessageTextView;
    TextView reviewStarTextView;
    TextView verifiedByTextView;
    TextView reviewedByTextView;
    ImageView reviewedByUserProfilePic;
    /**
     * Profile of the signed-in user, read from users/{uid}; it supplies the gender for the kids
     * label and the name and picture written by verify.
     */
    private UserDO loggedInUserDO;
    Button verifyBtn;
    TextView informationTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gives this activity's class name to Firebase Performance's start trace before the
        // superclass runs, matching the calls in onStart and onResume.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.hive.VerifyHiveReviewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_hive_review);

        parentLayout = findViewById(R.id.parent_layout);
        // Must run after setContentView, since parentLayout is looked up from the inflated layout.
        initLilhive(parentLayout, this);
        this.hiveNameTextView = findViewById(R.id.hiveName);
        this.groupNameTextView = findViewById(R.id.groupName);
        this.topicNameTextView = findViewById(R.id.topicName);
        this.reviewDatetimeTextView = findViewById(R.id.reviewDatetime);
        this.reviewStarTextView = findViewById(R.id.reviewStar);
        this.reviewMessageTextView = findViewById(R.id.reviewMessage);
        this.reviewedByTextView = findViewById(R.id.reviewedBy);
        this.verifiedByTextView = findViewById(R.id.verifiedBy);
        this.verifyBtn = findViewById(R.id.verifyBtn);
        this.informationTextView = findViewById(R.id.informationTextView);

        Intent intent = getIntent();
        // Without extras there are no ids to build database paths from, so the screen closes at
        // once.
        if (intent.getExtras() == null) {
            finish();
        } else  {
            // Any missing key yields null here, and that null later becomes part of the database
            // paths built from these ids.
            groupId = intent.getExtras().getString("GROUP_ID");
            topicId = intent.getExtras().getString("TOPIC_ID");
            reviewId = intent.getExtras().getString("REVIEW_ID");
            hiveName = intent.getExtras().getString("HIVE_NAME");
            topicName = intent.getExtras().getString("TOPIC_NAME");
            // First link of the load chain: the review read starts only once the user profile has
            // arrived. If users/{uid} does not exist, nothing further loads and no message is
            // shown.
            Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                        // Review path is
                        // topicReviews/{groupId}/topics/{topicId}/reviews/{reviewId}; verify and
                        // the verifiedByUsers subcollection use the same prefix.
                        Helper.getFirestoreInstance().collection("topicReviews")
                                .document(groupId).collection("topics")
                                .document(topicId).collection("reviews")
                                .document(reviewId).get()
                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                        if (task.isSuccessful()) {
                                            // A successful read of a document that does not exist
                                            // falls to the else branch and shows the same fetch
                                            // error as a failed read.
                                            if (task.getResult().exists())  {
                                                reviewByDO = task.getResult().toObject(ReviewByDO.class);
                                                System.out.println("===>> getMovedToHive " + reviewByDO.getMovedToHive());
                                                // Only the value "1" hides the verify button and
                                                // replaces the information text; any other value, or
                                                // none, leaves both as the layout set them.
                                                if (reviewByDO.getMovedToHive() != null && "1".equals(reviewByDO.getMovedToHive())) { //review has already been moved to the hive
                                                    verifyBtn.setVisibility(View.GONE);
                                                    informationTextView.setText("This review is already published to " + hiveName + " annonymously. All parents attached to the groups of that hive can view this review.");
                                                }
                                                String userId = reviewByDO.getUserId();
                                                hiveNameTextView.setText(hiveName);
                                                topicNameTextView.setText(topicName);
                                                reviewDatetimeTextView.setText(reviewByDO.getReviewDatetime());
                                                reviewStarTextView.setText(reviewByDO.getStarVal());
                                                reviewMessageTextView.setText(reviewByDO.getMessage());
                                                // Sets the plain reviewer name first; the group read
                                                // below may append a kids label to this same text
                                                // once it returns.
                                                reviewedByTextView.setText(reviewByDO.getUserName());
                                                // Cleared rather than filled; no verifier names are
                                                // loaded on this screen.
                                                verifiedByTextView.setText("");
                                                // Third link of the load chain; groupDO is set only
                                                // when this read succeeds, and that gates verify.
                                                Helper.getInstance().getReference()
                                                        .child("groups").child(groupId)
                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if (dataSnapshot.exists()) {
                                                                    groupDO = dataSnapshot.getValue(GroupDO.class);
                                                                    // Group label is class standard followed by academic
                                                                    // year in brackets, e.g. "5 (2020-21)" for those two
                                                                    // values.
                                                                    groupNameTextView.setText(groupDO.getClassStandard() + " (" + groupDO.getAcademicYear() + ")");
                                                                    // Group members are keyed by user id, so the
                                                                    // review's userId finds the reviewer's entry with
                                                                    // its kids.
                                                                    TrimmedUserForGroupDO trimmedUserForGroupDO = groupDO.getUsers().get(reviewByDO.getUserId());
                                                                    // The reviewer has left the group, or joined it
                                                                    // without kids, so the reviewed-by line keeps the
                                                                    // plain name from the review, with no kids label.
                                                                    if (trimmedUserForGroupDO == null || trimmedUserForGroupDO.getKids() == null) { //reviewer is no longer in the group
                                                                        return;
                                                                    }
                                                                    HashMap<String, UserDO> map = trimmedUserForGroupDO.getKids();
                                                                    String kidName = "";
                                                                    // Joins the kids' first names with ", " in the map's
                                                                    // iteration order, which HashMap does not fix.
                                                                    for (Map.Entry<String, UserDO> item: map.entrySet()) {
                                                                        String kid = item.getValue().getFirstName();
                                                                        if (kid == null) {
                                                                            // Falls back to the first space-separated word of
                                                                            // the full name when firstName is null; a name "Y Z"
                                                                            // gives "Y".
                                                                            kid = item.getValue().getName().split(" ")[0];
                                                                        }
                                                                        // An empty kidName marks the first kid, so no
                                                                        // leading separator is added.
                                                                        if ("".equals(kidName)) {
                                                                            kidName = kid;
                                                                        } else  {
                                                                            kidName = kidName + ", " + kid;
                                                                        }
                                                                    }
                                                                    // Any gender value other than exactly "male",
                                                                    // including null, gives "'s Mother".
                                                                    if ("male".equals(loggedInUserDO.getGender())) {
                                                                        kidName = kidName + "'s Father";
                                                                    } else  {
                                                                        kidName = kidName + "'s Mother";
                                                                    }
                                                                    // Worked case: kids with first names "X" and "Y" and
                                                                    // gender "male" turn reviewer text "R" into "R (X,
                                                                    // Y's Father)".
                                                                    reviewedByTextView.setText(reviewedByTextView.getText() + " (" + kidName + ")");
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                                // Any failure in the group read shows the same
                                                                // generic message as the review read.
                                                                Helper.showSnackBar(parentLayout,"Unable to fetch review");
                                                            }
                                                        });

                                            } else {
                                                // Review document missing: nothing is filled in, and
                                                // groupDO stays null, so verify also stops with this
                                                // message.
                                                Helper.showSnackBar(parentLayout,"Unable to fetch review");
                                            }
                                        } else {
                                            // Task failed, for example on a Firestore error; the
                                            // screen keeps its layout defaults.
                                            Helper.showSnackBar(parentLayout,"Unable to fetch review");
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Profile read cancelled; the chain stops here, so groupDO and loggedInUserDO
                    // stay null.
                    Helper.showSnackBar(parentLayout,"Unable to fetch review");
                }
            });
        }
    }

    /**
     * Verification handler; the view argument is not read. Each check runs in the callback of the
     * previous read, and writes start only after every check passes.
     */
    public void verify(View view) {
        // Both objects come from onCreate's load chain; until it finishes, or if it failed,
        // verification cannot build its record or check membership.
        if (groupDO == null || loggedInUserDO == null) {
            Helper.showSnackBar(parentLayout,"Unable to fetch review");
            return;
        }

        System.out.println("topicReviews/" + groupId + "/topics/" + topicId + "/reviews/"+reviewId);
        // Reads the review again instead of trusting the copy loaded in onCreate, so the author
        // check sees the stored state.
        Helper.getFirestoreInstance().collection("topicReviews")
                .document(groupId).collection("topics")
                .document(topicId).collection("reviews")
                .document(reviewId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            System.out.println("===>> HHHHHH");
                            // toObject returns null when the document does not exist, which the
                            // next check turns into the fetch error.
                            reviewByDO = task.getResult().toObject(ReviewByDO.class);
                            if (reviewByDO == null) {
                                Helper.showSnackBar(parentLayout,"Unable to fetch review");
                                return;
                            }
                            System.out.println("===>> " + reviewByDO.getReviewId());
                            // Authors may not verify their own review; the check compares against
                            // the current Firebase Auth user id.
                            if (reviewByDO.getUserId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                Helper.showSnackBar(parentLayout,"Sorry! You have written the review. Someone else needs to verify this.");
                            } else {
                                // Looks for verifiedByUsers/{uid}; the verification is stored
                                // under the verifier's user id, so an existing document means this
                                // user has already verified.
                                Helper.getFirestoreInstance().collection("topicReviews")
                                        .document(groupId).collection("topics")
                                        .document(topicId).collection("reviews")
                                        .document(reviewId).collection("verifiedByUsers")
                                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get()
                                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                if (task.isSuccessful()) {
                                                    // An existing document means a repeat; only one
                                                    // verification per user is recorded.
                                                    if (task.getResult().exists()) { //already verified
                                                        Helper.showSnackBar(parentLayout,"Sorry! You have already verified this review.");
                                                    } else { //not verified
                                                        // Membership is checked against the group loaded in
                                                        // onCreate, not a fresh read, so a join made after
                                                        // the screen opened is not seen.
                                                        TrimmedUserForGroupDO trimmedUserForGroupDO = groupDO.getUsers().get(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                        if (trimmedUserForGroupDO == null) { //not attached to group
                                                            Helper.showSnackBar(parentLayout,"Sorry! You are not part of this group. Please join the group first to verify this.");
                                                        } else {
                                                            // Second guard against double taps, placed after the
                                                            // async checks because two taps can both pass them
                                                            // before either sets the flag.
                                                            if (verifyStarted) {
                                                                return;
                                                            }
                                                            verifyStarted = true;
                                                            HashMap<String, VerifiedByDO> map = reviewByDO.getVerifiedByUsers();
                                                            if (map == null) {
                                                                map = new HashMap<>();
                                                            }
                                                            // Record stored under the verifier's id: a random
                                                            // UUID as verification id, the verifier's first
                                                            // name, current time and the kids copied from the
                                                            // group membership entry.
                                                            VerifiedByDO verifiedByDO = new VerifiedByDO();
                                                            verifiedByDO.setVerificationId(UUID.randomUUID().toString());
                                                            verifiedByDO.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                            verifiedByDO.setUserName(loggedInUserDO.getFirstName());
                                                            verifiedByDO.setVerifyDatetime(Helper.getCurrentDatetime());
                                                            verifiedByDO.setKids(trimmedUserForGroupDO.getKids());
                                                            map.put(FirebaseAuth.getInstance().getCurrentUser().getUid(), verifiedByDO);
                                                            // keyed by user id so the "already verified" lookup above finds it
                                                            Helper.getFirestoreInstance().collection("topicReviews")
                                                                    .document(groupId).collection("topics")
                                                                    .document(topicId).collection("reviews")
                                                                    .document(reviewId).collection("verifiedByUsers")
                                                                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                                    .set(verifiedByDO);

                                                            // Same review document the transaction reads and
                                                            // updates.
                                                            final DocumentReference sfDocRef = Helper.getFirestoreInstance().collection("topicReviews")
                                                                    .document(groupId).collection("topics")
                                                                    .document(topicId).collection("reviews")
                                                                    .document(reviewId);
                                                            // Firestore may run this function more than once on
                                                            // contention, so it only reads and writes through
                                                            // the transaction and touches no outside state.
                                                            Helper.getFirestoreInstance().runTransaction(new Transaction.Function<Void>() {
                                                                @Override
                                                                public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                                                                    DocumentSnapshot snapshot = transaction.get(sfDocRef);
                                                                    // Default used when the counter cannot be read, so
                                                                    // the first verification stores 1.
                                                                    double newPopulation = 1;
                                                                    try {
                                                                        // getDouble returns null for a missing field and
                                                                        // unboxing it throws, which the empty catch absorbs;
                                                                        // a stored 2 becomes 3, a missing field becomes 1.
                                                                        newPopulation = snapshot.getDouble("totalVerified") + 1;
                                                                    } catch (Exception e) {
                                                                    }
                                                                    // A transaction update needs the review document to
                                                                    // exist; if it does not, the transaction fails and
                                                                    // only the failure listener logs it.
                                                                    transaction.update(sfDocRef, "totalVerified", newPopulation);

                                                                    return null;
                                                                }
                                                            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                // Outcome is only logged; the screen does not wait
                                                                // for it.
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    System.out.println("===>> updated totalverified transaction");
                                                                }
                                                            })
                                                                    .addOnFailureListener(new OnFailureListener() {
                                                                        // Failure is only printed; the verification record
                                                                        // written above is not undone.
                                                                        @Override
                                                                        public void onFailure(@NonNull Exception e) {
                                                                            e.printStackTrace();
                                                                            System.out.println("===>> error updating totalverified transaction");
                                                                        }
                                                                    });
                                                            // Shown as soon as the writes are queued, before any
                                                            // of them is confirmed.
                                                            Helper.showSnackBar(parentLayout,"Thanks for verifying this review.");

                                                            // One message object goes to both chats; type
                                                            // "topic_review" with typeId, typeId1 and typeId2
                                                            // holding the review, group and topic ids points
                                                            // readers back to this review.
                                                            ChatMessageDO chatMessageDO = new ChatMessageDO();
                                                            chatMessageDO.setImageUrl(loggedInUserDO.getProfilePic());
                                                            chatMessageDO.setType("topic_review");
                                                            chatMessageDO.setTypeId(reviewId);
                                                            chatMessageDO.setTypeId1(groupId);
                                                            chatMessageDO.setTypeId2(topicId);
                                                            chatMessageDO.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                            // Text mixes the review's stored hive name with the
                                                            // hiveName extra from the intent, so the two names
                                                            // can differ if the sources disagree.
                                                            chatMessageDO.setText("I have verified the review written by " + reviewByDO.getUserName() + " on " + topicName + " of " + hiveName + ". Please verify it so that ObvoNo will let other parents of " + reviewByDO.getHiveName() + " know about this. Our name will not be publised/" );
                                                            chatMessageDO.setCreateDatetime(Helper.getCurrentDatetime());
                                                            // push() creates a new unique child key, so each
                                                            // verification adds a message and never overwrites
                                                            // an earlier one.
                                                            Helper.getInstance().getReference()
                                                                    .child("groupChats")
                                                                    .child(groupId)
                                                                    .push()
                                                                    .setValue(chatMessageDO);
                                                            Helper.getInstance().getReference()
                                                                    .child("topicChats")
                                                                    .child(groupId).child(topicId)
                                                                    .push()
                                                                    .setValue(chatMessageDO);
                                                            // Closes the screen right after starting the writes;
                                                            // none of their results are awaited here.
                                                            finish();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                            }
                        } else {
                            // Failed read of the review; no verification data has been written at
                            // this point.
                            Helper.showSnackBar(parentLayout,"Unable to fetch review");
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        // Records the resume time with the start trace before the superclass resume runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.hive.VerifyHiveReviewActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time with the start trace before the superclass start runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.hive.VerifyHiveReviewActivity");
        super.onStart();
    }
}
