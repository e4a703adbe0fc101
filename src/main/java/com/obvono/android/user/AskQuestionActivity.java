/*
 * Lets the user pick a topic and post a question under it. onCreate builds a custom action bar
 * with a back button and a Post button, sets up a horizontal list of topic tags, and loads every
 * document in the Firestore qna_tags collection. Those tags are sorted by name and handed to the
 * adapter. The adapter is given this activity, and setSelectedTopic is the public way to set the
 * topic. addQuestion checks the topic and then the text. It builds a QuestionDO with a random id
 * and zero counts, writes it to qna_questions under that id, and on success sets
 * Session.reloadQnAList and closes the screen.
 */
package com.obvono.android.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.obvono.android.R;
import com.obvono.android.dataobject.QuestionDO;
import com.obvono.android.dataobject.TagDO;
import com.obvono.android.user.adapter.QnATagAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class AskQuestionActivity extends LilHiveParentActivity {

    /**
     * Starts empty so the adapter can be built before the load finishes. A successful load
     * replaces this object rather than filling it.
     */
    private ArrayList<TagDO> tags = new ArrayList<>();
    /**
     * Stays null until a topic is chosen, and addQuestion will not post while it is null.
     */
    private String selectedTopic;
    private EditText questionEditBox;
    private RecyclerView topics_recycler_view;
    private QnATagAdapter tagAdapter;
    private RelativeLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.AskQuestionActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);

        questionEditBox = (EditText)findViewById(R.id.questionEditBox);


        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        TextView title = (TextView)findViewById(R.id.myActionBarTitle);
        title.setText("Ask Question Anonymously");

        RelativeLayout back_button = (RelativeLayout)findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView actionDone = (TextView) findViewById(R.id.action_done);
        actionDone.setText("Post");
        actionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addQuestion(view);
            }
        });


        topics_recycler_view = (RecyclerView)findViewById(R.id.topics_recycler_view);
        topics_recycler_view.setLayoutManager(new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        topics_recycler_view.setHasFixedSize(true);
        topics_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                recyclerView.getLayoutManager().getItemCount();
            }
        });
        tagAdapter = new QnATagAdapter(getApplicationContext(), tags);
        tagAdapter.setNoBadgeMode("1");
        topics_recycler_view.setAdapter(tagAdapter);
        // Gives the adapter a reference back to this activity.
        tagAdapter.setAskQuestionActivity(this);
        // Reads the whole collection with no filter or limit. If the read fails, the list stays
        // empty and no message is shown.
        Helper.getFirestoreInstance().collection("qna_tags").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if(task.isSuccessful()){
                            // The field now points at a new list, but the adapter still holds the
                            // old empty one, which is why setTags is called below.
                            tags = new ArrayList<TagDO>();
                            for(DocumentSnapshot doc : task.getResult().getDocuments()){
                                TagDO tagDO = doc.toObject(TagDO.class);
                                tags.add(tagDO);
                            }
                            System.out.println("--- // --- "+tags.size());
                            Collections.sort(tags, new Comparator<TagDO>() {
                                @Override
                                public int compare(TagDO o1, TagDO o2) {
                                    // String.compareTo is case-sensitive, so uppercase letters
                                    // sort before lowercase ones: "Zoo" comes before "apple".
                                    return o1.getName().compareTo(o2.getName());
                                }
                            });
                            tagAdapter.setTags(tags);
                            tagAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    public void addQuestion(View view){
        // Trimming means input made only of spaces counts as empty.
        String question = questionEditBox.getText().toString().trim();
        // The topic is checked first, so if both the topic and the text are missing, only the
        // topic message appears.
        if(selectedTopic==null){
            Helper.showSnackBar(parentLayout, "Please enter a valid topic");
        } else if(question.equalsIgnoreCase("")){
            Helper.showSnackBar(parentLayout, "Please enter a valid question");
        } else{
            QuestionDO questionDO = new QuestionDO();
            // The random UUID is both the question's id field and its document key, so set()
            // writes a new document and does not overwrite an existing one.
            questionDO.setQuestionId(UUID.randomUUID().toString());
            questionDO.setAnswers(0);
            questionDO.setUpvotes(0);
            questionDO.setCreatedDatetime(Helper.getCurrentDatetime());
            questionDO.setTag(selectedTopic);
            questionDO.setTitle(question);

            // The dialog is hidden at the start of the completion callback, whichever way the
            // write ends.
            showProgressDialog();
            Helper.getFirestoreInstance().collection("qna_questions").document(questionDO.getQuestionId())
                    .set(questionDO)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            hideProgressDialog();
                            // Only on success is the reload flag set and the screen closed. On
                            // failure the activity stays open with the text intact and says so.
                            if(task.isSuccessful()){
                                Session.reloadQnAList = 1;
                                Toast.makeText(getApplicationContext(), "Successfully posted.", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Helper.showSnackBar(parentLayout, "Could not post your question. Please try again.");
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // Returning here gives the same result as setting returnVal to true.
                return true;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    /**
     * The hint names the topic: for "Health" it reads "Your Question in Health topic ...".
     */
    public void setSelectedTopic(String selectedTopic) {
        this.selectedTopic = selectedTopic;
        questionEditBox.setHint("Your Question in "+selectedTopic+" topic ...");
    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.AskQuestionActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.AskQuestionActivity");
        super.onStart();
    }
}
