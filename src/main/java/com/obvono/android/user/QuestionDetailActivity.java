/*
 * Shows one Q&A question from Firestore, chosen by the QUESTION_ID intent extra, and its answers
 * newest first, and lets the signed-in user upvote the question or post an answer. onCreate binds
 * the views and, only when the id is present, calls populateView and attaches the click handlers;
 * otherwise the activity finishes. populateView starts two independent reads: the question
 * document fills the header and sets questionDO, which upvote depends on, and the answers
 * subcollection replaces the adapter's list. Upvoting and posting each increment a counter on the
 * question document inside a Firestore transaction and then call populateView again to refresh the
 * screen. Before the first post, the author's display title is worked out from the Realtime
 * Database user and connections records and kept in userTitle for later posts.
 */
package com.obvono.android.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.AnswerDO;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.QuestionDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.user.adapter.QnAAnswerAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Screen for a single question; progress dialog handling and initLilhive come from
 * LilHiveParentActivity, which this class extends.
 */
public class QuestionDetailActivity extends LilHiveParentActivity {

    /**
     * Inline field on the screen; tapping it opens the answer dialog, and the answer itself is
     * typed into the dialog's own EditText, not here.
     */
    private EditText commentText;
    private TextView post_answer_btn;

    private LinearLayout parentLayout;

    private TextView title;
    private TextView total_answers;
    private TextView total_votes;
    private TextView tag;
    private TextView last_activity_datetime;

    /**
     * Package-private, unlike the other views; it gets its click listener only after a valid
     * question id has been read.
     */
    Button upvote_btn;

    /**
     * Read once from the intent in onCreate; every Firestore path in this class is built from it,
     * so it must be non-null before populateView, upvote or postAnswer run.
     */
    private String questionId;
    /**
     * Holds the question as of the last successful load; upvote reads upvotedByUsers from this
     * copy, so the duplicate check is only as current as the last refresh.
     */
    private QuestionDO questionDO;

    /**
     * Given to the adapter at construction; each successful answers load assigns a new list here
     * and hands that same list to the adapter through setAnswers.
     */
    private List<AnswerDO> answers = new ArrayList<>();
    private RecyclerView answers_recycle_view;
    private QnAAnswerAdapter qnAAnswerAdapter;

    /**
     * Filled from the Realtime Database users node during the first post; only its gender is read,
     * to choose between "Mother" and "Father".
     */
    private UserDO userDO;

    /**
     * Computed once per activity instance; while it is non-null, postAnswer skips both database
     * reads and reuses this value for every later answer.
     */
    private String userTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase Performance startup-trace hook recording when this activity's onCreate ran;
        // onStart and onResume make the matching calls.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.QuestionDetailActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        parentLayout = (LinearLayout) findViewById(R.id.parent_layout);

        initLilhive(parentLayout,QuestionDetailActivity.this);

        title = (TextView) findViewById(R.id.title);
        total_answers = (TextView) findViewById(R.id.total_answers);
        total_votes = (TextView) findViewById(R.id.total_votes);
        tag = (TextView) findViewById(R.id.tag);
        last_activity_datetime = (TextView) findViewById(R.id.last_activity_datetime);

        commentText = (EditText) findViewById(R.id.commentText);
        post_answer_btn = (TextView) findViewById(R.id.post_answer_btn);

        answers_recycle_view = (RecyclerView) findViewById(R.id.answers_recycle_view);
        // The RecyclerView's own size does not depend on its contents, so adapter changes do not
        // force it to re-measure itself.
        answers_recycle_view.setHasFixedSize(true);
        answers_recycle_view.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL , false));
        qnAAnswerAdapter = new QnAAnswerAdapter(getApplicationContext(), answers);
        answers_recycle_view.setAdapter(qnAAnswerAdapter);

        //BACK
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        TextView myTitle = (TextView) findViewById(R.id.myActionBarTitle);
        myTitle.setText("Question Detail");
        RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView action_done = (TextView) findViewById(R.id.action_done);
        // The custom action bar layout includes a done action, which this screen hides because it
        // has nothing to confirm.
        action_done.setVisibility(View.GONE);

        upvote_btn = (Button) findViewById(R.id.upvote_btn);

        // Three guards in turn: no intent, no extras, or no QUESTION_ID string each call finish.
        // Only the last branch loads data and attaches listeners, so no click can build a
        // Firestore path from a null id.
        Intent prevIntent = getIntent();
        if(prevIntent==null) {
            finish();
        } else if(prevIntent.getExtras()==null) {
            finish();
        } else {
            questionId = prevIntent.getExtras().getString("QUESTION_ID");
            if(questionId == null) {
                finish();
            } else {
                populateView();
                upvote_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        upvote();
                    }
                });
                // Tapping the inline field opens the same answer dialog as the post button.
                commentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postAnswer();
                    }
                });
                post_answer_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postAnswer();
                    }
                });
            }
        }
    }

    /**
     * Adds the current user's upvote once. It does nothing until questionDO has loaded, shows a
     * toast if the user's uid is already a key in upvotedByUsers, and otherwise increments the
     * count and records the user in one transaction.
     */
    private void upvote() {
        // The question has not been loaded yet
        if(questionDO == null) {
            return;
        }
        HashMap<String, String> upvotedByUsers = questionDO.getUpvotedByUsers();
        // The check looks only for the uid key's presence, not its value. It calls getUid on the
        // current user directly, so a signed-in user is required.
        if(upvotedByUsers != null && upvotedByUsers.get(FirebaseAuth.getInstance().getCurrentUser().getUid())!=null) {
            Toast.makeText(getApplicationContext(), "You have already upvoted this question", Toast.LENGTH_LONG).show();
        } else {
            final DocumentReference sfDocRef = Helper.getFirestoreInstance().collection("qna_questions").document(questionId);
            showProgressDialog();
            // Firestore runs apply again if the document changes between the read and the commit,
            // so two simultaneous upvotes each add one. Example: upvotes stored as 4.0 is read,
            // and 5.0 is written back as a floating-point number.
            Helper.getFirestoreInstance().runTransaction(new Transaction.Function<Void>() {
                        @Override
                        public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                            DocumentSnapshot questionDS = transaction.get(sfDocRef);
                            double newUpvotes = questionDS.getDouble("upvotes") + 1;
                            transaction.update(sfDocRef, "upvotes", newUpvotes);
                            // Only the current user's entry in the map is written, mapping the
                            // uid to the current datetime.
                            transaction.update(sfDocRef, "upvotedByUsers." + FirebaseAuth.getInstance().getCurrentUser().getUid(), Helper.getCurrentDatetime());
                            return null;
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // Reloading refreshes questionDO, so a second tap sees the new uid
                            // entry and shows the "already upvoted" toast instead of upvoting
                            // again.
                            populateView();
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(), "Successfully upvoted", Toast.LENGTH_LONG).show();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure the progress dialog is closed and no message is shown.
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * Loads the question header and the answer list. The two reads run independently, so they may
     * complete in either order and one can succeed while the other fails; a failed read leaves
     * that part of the screen unchanged.
     */
    private void populateView() {
        Helper.getFirestoreInstance().collection("qna_questions").document(questionId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if(task.isSuccessful()) {
                    // questionDO stays null until this first successful load. upvote() checks for
                    // null before using it.
                    questionDO = task.getResult().toObject(QuestionDO.class);
                    if(questionDO == null) {
                        return;
                    }
                    title.setText(questionDO.getTitle());
                    // Appending an empty string turns the numeric counts into text for setText.
                    total_answers.setText(questionDO.getAnswers()+"");
                    total_votes.setText(questionDO.getUpvotes()+"");
                    tag.setText("#"+questionDO.getTag());
                    last_activity_datetime.setText("Last Activity: "+Helper.userFriendlyTimeInListItem(questionDO.getLastAnswerDatetime()));
                }
            }
        });
        // Answers are ordered by answerDatetime, descending, so the newest appears at the top of
        // the list.
        Helper.getFirestoreInstance().collection("qna_questions").document(questionId).collection("answers").orderBy("answerDatetime", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if(task.isSuccessful()) {
                    // A fresh list on every load stops a refresh from appending to the answers
                    // already shown.
                    answers = new ArrayList<>();
                    QuerySnapshot querySnapshot = task.getResult();
                    List<DocumentSnapshot> documents = querySnapshot.getDocuments();
                    for (DocumentSnapshot documentSnapshot : documents) {
                        AnswerDO answerDO = documentSnapshot.toObject(AnswerDO.class);
                        answers.add(answerDO);
                    }
                    // The adapter gets the new list before being notified, so the redraw uses the
                    // fresh data.
                    qnAAnswerAdapter.setAnswers(answers);
                    qnAAnswerAdapter.notifyDataSetChanged();
                }
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens a dialog for typing an answer. On submit, blank input is rejected. Otherwise the
     * answer is written as a new document in the question's answers subcollection, and then a
     * transaction raises the question's answer count and last-activity time. The first post also
     * works out userTitle from the Realtime Database.
     */
    public void postAnswer() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(QuestionDetailActivity.this, R.style.MyDialogTheme);
        View mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_post_answer, null);
        Button postCommentButton = (Button) mView.findViewById(R.id.post_comment_button);
        // This local EditText belongs to the dialog and hides the activity's commentText field of
        // the same name inside this method.
        final EditText commentText = (EditText) mView.findViewById(R.id.commentText);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        // A transparent window background lets the dialog layout's own background and shape show
        // without the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String answer = commentText.getText().toString();
                // Whitespace-only input counts as empty: "   " trims to "" and gets the "Please
                // enter a valid answer" toast.
                if(answer != null && !"".equalsIgnoreCase(answer.trim())) {
                    // Without a cached title, the users record and then the connections record are
                    // read before anything is written. With a cached title, the else branch writes
                    // right away.
                    if(userTitle == null) {
                        Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // If the user record does not exist, no answer is written and no
                                // message is shown; the dialog still closes below.
                                if(dataSnapshot.exists()){
                                    userDO = dataSnapshot.getValue(UserDO.class);
                                    Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // Counts the connections whose type is "kid", ignoring
                                            // case. Connections with a null or different type are
                                            // skipped, so two kids and one other connection give
                                            // 2.
                                            int totalKids = 0;
                                            if(dataSnapshot.exists()) {
                                                for(DataSnapshot dsp : dataSnapshot.getChildren()){
                                                    ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                                                    if (connectionDO.getType() != null && "kid".equalsIgnoreCase(connectionDO.getType())) {
                                                        totalKids++;
                                                    }
                                                }
                                            }
                                            // Gender "female", ignoring case, gives "Mother"; any
                                            // other value, including null, gives "Father".
                                            // Example: 1 kid gives "Mother of 1 kid" and 3 kids
                                            // give "Father of 3 kids". With no kids the title is
                                            // "ObvoNo User".
                                            if(totalKids > 0) {
                                                if("female".equalsIgnoreCase(userDO.getGender())) {
                                                    if(totalKids == 1) {
                                                        userTitle = "Mother of "+totalKids+" kid";
                                                    } else {
                                                        userTitle = "Mother of "+totalKids+" kids";
                                                    }
                                                } else {
                                                    if(totalKids == 1) {
                                                        userTitle = "Father of "+totalKids+" kid";
                                                    } else {
                                                        userTitle = "Father of "+totalKids+" kids";
                                                    }
                                                }
                                            } else {
                                                userTitle = "ObvoNo User";
                                            }
                                            // The random UUID is both the answerId field and the
                                            // document id, so every post creates a new document
                                            // instead of overwriting one.
                                            final AnswerDO answerDO = new AnswerDO();
                                            answerDO.setAnswer(answer);
                                            answerDO.setAnswerDatetime(Helper.getCurrentDatetime());
                                            answerDO.setAnswerId(UUID.randomUUID().toString());
                                            answerDO.setQuestionId(questionId);
                                            answerDO.setUserTitle(userTitle);
                                            // The progress dialog appears only now, after both
                                            // database lookups, just before the Firestore write.
                                            showProgressDialog();
                                            Helper.getFirestoreInstance().collection("qna_questions")
                                                    .document(questionId).collection("answers").document(answerDO.getAnswerId()).set(answerDO)
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            // The counter is raised only after the answer
                                                            // document is stored.
                                                            if(task.isSuccessful()) {
                                                                // Increments the question's answers count and sets
                                                                // lastAnswerDatetime in one transaction. Example:
                                                                // 2.0 becomes 3.0.
                                                                final DocumentReference sfDocRef = Helper.getFirestoreInstance().collection("qna_questions").document(questionId);
                                                                Helper.getFirestoreInstance().runTransaction(new Transaction.Function<Void>() {
                                                                            @Override
                                                                            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                                                                                DocumentSnapshot questionDS = transaction.get(sfDocRef);
                                                                                double newAnswers = questionDS.getDouble("answers") + 1;
                                                                                transaction.update(sfDocRef, "answers", newAnswers);
                                                                                transaction.update(sfDocRef, "lastAnswerDatetime", Helper.getCurrentDatetime());
                                                                                return null;
                                                                            }
                                                                        })
                                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                            @Override
                                                                            public void onSuccess(Void aVoid) {
                                                                                hideProgressDialog();
                                                                                // Refreshing reloads both the header counts and the
                                                                                // answer list, so the new answer appears at the top.
                                                                                populateView();
                                                                                Toast.makeText(getApplicationContext(), "Successfully posted", Toast.LENGTH_LONG).show();
                                                                            }
                                                                        })
                                                                        .addOnFailureListener(new OnFailureListener() {
                                                                            @Override
                                                                            public void onFailure(@NonNull Exception e) {
                                                                                // Only the progress dialog is hidden. The answer
                                                                                // document written above stays in place and no
                                                                                // message is shown.
                                                                                hideProgressDialog();
                                                                            }
                                                                        });
                                                            } else {
                                                                hideProgressDialog();
                                                                Toast.makeText(getApplicationContext(), "Could not post your answer", Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    });
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            // A cancelled connections read stops the post with a
                                            // toast; the progress dialog has not been shown at
                                            // this point.
                                            Toast.makeText(getApplicationContext(), "Could not post your answer", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A cancelled users read shows the same toast, and nothing is
                                // written.
                                Toast.makeText(getApplicationContext(), "Could not post your answer", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // Cached-title path: builds and writes the answer the same way as the
                        // branch above, with the same follow-up transaction, but without the two
                        // database reads.
                        final AnswerDO answerDO = new AnswerDO();
                        answerDO.setAnswer(answer);
                        answerDO.setAnswerDatetime(Helper.getCurrentDatetime());
                        answerDO.setAnswerId(UUID.randomUUID().toString());
                        answerDO.setQuestionId(questionId);
                        answerDO.setUserTitle(userTitle);
                        showProgressDialog();
                        Helper.getFirestoreInstance().collection("qna_questions")
                                .document(questionId).collection("answers").document(answerDO.getAnswerId()).set(answerDO)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if(task.isSuccessful()) {
                                            final DocumentReference sfDocRef = Helper.getFirestoreInstance().collection("qna_questions").document(questionId);
                                            Helper.getFirestoreInstance().runTransaction(new Transaction.Function<Void>() {
                                                        @Override
                                                        public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                                                            DocumentSnapshot questionDS = transaction.get(sfDocRef);
                                                            double newAnswers = questionDS.getDouble("answers") + 1;
                                                            transaction.update(sfDocRef, "answers", newAnswers);
                                                            transaction.update(sfDocRef, "lastAnswerDatetime", Helper.getCurrentDatetime());
                                                            return null;
                                                        }
                                                    })
                                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            hideProgressDialog();
                                                            populateView();
                                                            Toast.makeText(getApplicationContext(), "Successfully posted", Toast.LENGTH_LONG).show();
                                                        }
                                                    })
                                                    .addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            hideProgressDialog();
                                                        }
                                                    });
                                        } else {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), "Could not post your answer", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter a valid answer",Toast.LENGTH_LONG).show();
                }
                // Runs right after the asynchronous work starts, or after the invalid-input toast,
                // so the dialog closes in every case; later callbacks update the activity, not the
                // dialog.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.QuestionDetailActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.QuestionDetailActivity");
        super.onStart();
    }
}
