/*
 * Walks through asking, answering and upvoting a question. The first test asks from the hosted QnA
 * fragment. Done is refused without a topic and then with a blank question, and only a topic plus
 * real text saves the question, with the topic's name as its tag. Pausing and resuming the host
 * reloads the list, and the question is then opened, upvoted twice and answered. The second test
 * changes the stored question after the screen has loaded, to check that an upvote builds on the
 * stored document. The answer helper opens the answer dialog, fills it and posts.
 */
package com.obvono.android.feed;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.obvono.android.R;
import com.obvono.android.user.AskQuestionActivity;
import com.obvono.android.user.QuestionDetailActivity;
import com.obvono.android.user.fragment.QnAFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A question is asked under a topic, shows in the list, takes answers and one upvote per user. */
public class QuestionsAndAnswersTest extends FeedJobTest {

    @Test
    public void aQuestionIsAskedAnsweredAndUpvotedOnce() {
        signedInParent();
        putDoc("qna_tags/health", map("name", "Health"));
        putDoc("qna_tags/school", map("name", "School"));
        // The controller is kept, not just its activity, so that the host can be paused and
        // resumed later.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        app.current = host.get();
        QnAFragment qna = host(host.get(), new QnAFragment());

        qna.getView().findViewById(R.id.ask_question).performClick();
        // Clicking ask starts the ask screen by intent, and the test starts it by hand.
        AskQuestionActivity ask = (AskQuestionActivity) app.start(nextStarted());
        EditText question = ask.findViewById(R.id.questionEditBox);
        question.setText("When do milk teeth fall?");
        // No topic is chosen yet, so a question with text is still refused.
        ask.findViewById(R.id.action_done).performClick();
        app.idle();
        assertTrue(snackbarShows(ask, "Please enter a valid topic"));
        RecyclerView topics = ask.findViewById(R.id.topics_recycler_view);
        // Picking position 0 and later finding the tag "Health" shows that Health is listed first.
        topics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout).performClick();
        // Now a topic is chosen but the question is only spaces, which also counts as empty.
        question.setText("   ");
        ask.findViewById(R.id.action_done).performClick();
        app.idle();
        assertTrue(snackbarShows(ask, "Please enter a valid question"));
        // Neither refusal stored a question.
        assertEquals(0, docs("qna_questions").size());
        question.setText("When do milk teeth fall?");
        ask.findViewById(R.id.action_done).performClick();
        app.idle();
        // A valid question finishes the ask screen.
        assertTrue(ask.isFinishing());
        DocumentSnapshot asked = docs("qna_questions").get(0);
        assertEquals("Health", asked.getString("tag"));

        // Back on the list, which reloads after a question is posted.
        app.current = host.get();
        // Pausing and resuming the controller makes the fragment reload, so the new question is
        // listed.
        host.pause().resume();
        app.idle();
        RecyclerView list = qna.getView().findViewById(R.id.questions_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout).performClick();
        Intent opened = nextStarted();
        // The item click passes the question's document id as QUESTION_ID.
        assertEquals(asked.getId(), opened.getStringExtra("QUESTION_ID"));
        QuestionDetailActivity detail = (QuestionDetailActivity) app.start(opened);
        assertEquals("When do milk teeth fall?", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        // The first click upvotes and the second one is refused with a toast, so the stored count
        // stays at 1.
        detail.findViewById(R.id.upvote_btn).performClick();
        app.idle();
        detail.findViewById(R.id.upvote_btn).performClick();
        assertEquals("You have already upvoted this question", ShadowToast.getTextOfLatestToast());

        // A single-space answer is refused with a toast before anything is stored.
        answer(detail, " ");
        assertEquals("Please enter a valid answer", ShadowToast.getTextOfLatestToast());
        answer(detail, "Around six years old.");
        DocumentSnapshot answered = doc("qna_questions/" + asked.getId());
        // Numbers are read as doubles and compared with zero tolerance.
        assertEquals(1.0, answered.getDouble("upvotes"), 0);
        // upvotedByUsers is a map keyed by user id.
        assertTrue(((Map<?, ?>) answered.get("upvotedByUsers")).containsKey(UID));
        assertEquals(1.0, answered.getDouble("answers"), 0);
        assertEquals("Around six years old.", docs("qna_questions/" + asked.getId() + "/answers").get(0).getString("answer"));
        // The screen shows the count "1" and lists the one answer.
        assertEquals("1", ((TextView) detail.findViewById(R.id.total_answers)).getText().toString());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.answers_recycle_view)).getAdapter().getItemCount());
    }

    /** An upvote adds the user's entry to the stored map and keeps the entries others added meanwhile. */
    @Test
    public void anUpvoteKeepsOtherUsersUpvotes() {
        signedInParent();
        putDoc("qna_questions/q1", map("questionId", "q1", "title", "When do milk teeth fall?", "tag", "Health",
                "upvotes", 1, "answers", 0, "upvotedByUsers", map("uX", "2024-03-01T10:00:00Z")));
        // The screen loads q1 with one upvote. The document is then overwritten with two upvotes
        // from two users.
        QuestionDetailActivity detail = open(QuestionDetailActivity.class, "QUESTION_ID", "q1");
        putDoc("qna_questions/q1", map("questionId", "q1", "title", "When do milk teeth fall?", "tag", "Health",
                "upvotes", 2, "answers", 0, "upvotedByUsers", map("uX", "2024-03-01T10:00:00Z", "uY", "2024-03-02T10:00:00Z")));

        detail.findViewById(R.id.upvote_btn).performClick();
        app.idle();
        DocumentSnapshot upvoted = doc("qna_questions/q1");
        // The stored 2 plus this upvote gives 3, not 2 from the loaded copy. The key set must hold
        // both earlier users and the signed-in one.
        assertEquals(3.0, upvoted.getDouble("upvotes"), 0);
        assertEquals(new HashSet<>(Arrays.asList("uX", "uY", UID)), ((Map<?, ?>) upvoted.get("upvotedByUsers")).keySet());
    }

    /**
     * Opening the answer button shows a dialog, which is found as the latest one.
     */
    private void answer(QuestionDetailActivity detail, String text) {
        detail.findViewById(R.id.post_answer_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.commentText)).setText(text);
        dialog.findViewById(R.id.post_comment_button).performClick();
        // Idling after the post lets the checks that follow see the stored answer or the toast.
        app.idle();
    }
}
