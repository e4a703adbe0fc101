/*
 * Follows a review of a kid-safety topic in a hive group: it is written from the topic chat,
 * stored as a document, counted on the topic, posted to the topic chat and then verified by
 * another member. The first test goes from the group page through the review form, switches user
 * and verifies the review twice; the second checks that two quick taps still count once; the third
 * checks how the author is shown. Reviews and verifications are read with doc and docs, while
 * counters and chats are read with value.
 */
package com.obvono.android.chat;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.obvono.android.JobTest;
import com.obvono.android.R;
import com.obvono.android.hive.AddReviewToHiveActivity;
import com.obvono.android.hive.VerifyHiveReviewActivity;
import com.obvono.android.user.ChatActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

import static com.obvono.android.chat.OneToOneChatTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Review a hive's kid-safety topic from its topic chat; another member verifies it once. */
public class HiveReviewTest extends JobTest {

    /** A school admin's (enterprise) hive group: its page lists the kid-safety topics. */
    private static final String G = "enterprise_h1__2B";

    @Test
    public void reviewFromTopicChatIsSavedCountedPostedAndVerifiedOncePerUser() {
        String me = signIn("+15550001");
        String other = "u15550002";
        put("users/" + me, map("name", "Asha Rao", "firstName", "Asha", "profilePic", "file:/a.png"));
        put("users/" + other, map("name", "Ravi Das", "firstName", "Ravi", "gender", "male"));
        put("hives/h1", map("name", "Sunrise School"));
        // Only t1 is flagged with kidSafetyTopic "1", so the topic list shows one row and t2 is
        // left out.
        put("groups/" + G, map("groupId", G, "name", "Sunrise 2B", "type", "hive", "hiveId", "h1",
                "classStandard", "2B", "academicYear", "2018",
                "users", map(me, map("name", "Asha Rao", "kids", map("k1", map("firstName", "Mia"))),
                        other, map("name", "Ravi Das", "kids", map("k2", map("firstName", "Leo")))),
                "topics", map("t1", map("topicId", "t1", "topicName", "Bus safety", "kidSafetyTopic", "1"),
                        "t2", map("topicId", "t2", "topicName", "Picnic"))));

        // Group page, tab 0: the kid-safety topics; a topic opens its chat, which offers the review.
        GroupDetailTabsActivity group = open(GroupDetailTabsActivity.class, "GROUP_ID", G);
        RecyclerView topics = group.findViewById(R.id.topics_recycler_view);
        assertEquals(1, topics.getChildCount());
        topics.getChildAt(0).performClick();
        ChatActivity chat = (ChatActivity) app.start(nextStarted());
        View reviewButton = chat.findViewById(R.id.review_topic_btn);
        assertEquals(View.VISIBLE, reviewButton.getVisibility());
        reviewButton.performClick();
        AddReviewToHiveActivity review = (AddReviewToHiveActivity) app.start(nextStarted());
        // The title joins the topic name with the hive's name from hives/h1.
        assertEquals("Review Bus safety of Sunrise School", ((TextView) review.findViewById(R.id.titleText)).getText().toString());

        View form = review.findViewById(R.id.parent_layout);
        // The star buttons are found by their text, so "4★" gives a rating of 4.
        clickText(form, "4★");
        ((EditText) review.findViewById(R.id.message)).setText("Driver waits until kids are seated.");
        review.findViewById(R.id.whenDateEditText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so (2018, 5, 4) is 4 June 2018, shown below as
        // "04/06/2018", day then month.
        picker.updateDate(2018, 5, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertEquals("04/06/2018", ((EditText) review.findViewById(R.id.whenDateEditText)).getText().toString());
        clickText(form, "Write review");
        app.idle();

        // The review is stored as a document under the group and topic, with the rating kept as
        // the string "4".
        DocumentSnapshot saved = docs("topicReviews/" + G + "/topics/t1/reviews").get(0);
        String reviewId = saved.getId();
        assertEquals("4", saved.getString("starVal"));
        assertEquals("Driver waits until kids are seated.", saved.getString("message"));
        // Next to the document, the topic's review count is kept in the group record as a string.
        assertEquals("1", value("groups/" + G + "/topics/t1/totalReviews"));
        // The chat post has type topic_review and points at the review through typeId, which is
        // what makes the tap below open verification.
        Map<?, ?> posted = (Map<?, ?>) ((Map<?, ?>) value("topicChats/" + G + "/t1")).values().iterator().next();
        assertEquals("topic_review", posted.get("type"));
        assertEquals(reviewId, posted.get("typeId"));
        // After saving, the author is also sent to the verify screen.
        Intent authorVerify = nextStarted();
        assertEquals(VerifyHiveReviewActivity.class.getName(), authorVerify.getComponent().getClassName());

        // Another member opens the topic chat and taps the review message.
        signIn("+15550002");
        // The second member opens the topic chat directly, with TOPIC_ID naming the topic.
        ChatActivity otherChat = open(ChatActivity.class, "MESSAGES_CHILD", "topicChats/" + G + "/t1", "GROUP_ID", G, "TOPIC_ID", "t1");
        RecyclerView list = otherChat.findViewById(R.id.chat_messages_list);
        list.getChildAt(0).findViewById(R.id.messageTextView).performClick();
        app.idle();
        Intent toVerify = nextStarted();
        // The verify screen is given the topic name as an extra.
        assertEquals("Bus safety", toVerify.getStringExtra("TOPIC_NAME"));
        VerifyHiveReviewActivity verify = (VerifyHiveReviewActivity) app.start(toVerify);
        assertEquals("Bus safety", ((TextView) verify.findViewById(R.id.topicName)).getText().toString());
        verify.findViewById(R.id.verifyBtn).performClick();
        app.idle();
        // A successful verify closes the screen.
        assertTrue(verify.isFinishing());
        // The verification is a document named after the verifier's id under the review, with its
        // own verificationId.
        assertNotNull(doc("topicReviews/" + G + "/topics/t1/reviews/" + reviewId + "/verifiedByUsers/" + other).getString("verificationId"));
        assertEquals(1.0, doc("topicReviews/" + G + "/topics/t1/reviews/" + reviewId).getDouble("totalVerified"), 0);
        // Verifying adds one message to the topic chat, making two with the review, and one
        // message to the group chat.
        assertEquals(2, ((Map<?, ?>) value("topicChats/" + G + "/t1")).size());
        assertEquals(1, ((Map<?, ?>) value("groupChats/" + G)).size());

        // A second verification by the same user is refused.
        VerifyHiveReviewActivity again = (VerifyHiveReviewActivity) app.start(toVerify);
        again.findViewById(R.id.verifyBtn).performClick();
        app.idle();
        // Counts that did not change show that the second attempt by the same user wrote nothing.
        assertEquals(1.0, doc("topicReviews/" + G + "/topics/t1/reviews/" + reviewId).getDouble("totalVerified"), 0);
        assertEquals(2, ((Map<?, ?>) value("topicChats/" + G + "/t1")).size());
    }

    /** Two quick taps on verify count the verification once and post its messages once. */
    @Test
    public void aDoubleTapOnVerifyCountsAndPostsOnce() {
        String me = signIn("+15550002");
        put("users/" + me, map("name", "Ravi Das", "firstName", "Ravi", "gender", "male"));
        put("groups/" + G, map("groupId", G, "name", "Sunrise 2B", "type", "hive", "hiveId", "h1",
                "classStandard", "2B", "academicYear", "2018",
                "users", map("u15550001", map("name", "Asha Rao", "kids", map("k1", map("firstName", "Mia"))),
                        me, map("name", "Ravi Das", "kids", map("k2", map("firstName", "Leo"))))));
        // The review document is seeded directly, so this test starts at the verify screen.
        putDoc("topicReviews/" + G + "/topics/t1/reviews/r1", map("reviewId", "r1", "userId", "u15550001", "userName", "Asha",
                "starVal", "4", "message", "Driver waits until kids are seated.", "reviewDatetime", "2018-06-04T10:00:00Z"));
        VerifyHiveReviewActivity verify = open(VerifyHiveReviewActivity.class, "GROUP_ID", G, "TOPIC_ID", "t1", "REVIEW_ID", "r1",
                "HIVE_NAME", "Sunrise School", "TOPIC_NAME", "Bus safety");
        // Both taps happen before any queued work runs, so the second tap arrives before the first
        // one's writes land.
        verify.findViewById(R.id.verifyBtn).performClick();
        verify.findViewById(R.id.verifyBtn).performClick();
        app.idle();
        // The count is 1, not 2, and each chat holds one message.
        assertEquals(1.0, doc("topicReviews/" + G + "/topics/t1/reviews/r1").getDouble("totalVerified"), 0);
        assertEquals(1, ((Map<?, ?>) value("topicChats/" + G + "/t1")).size());
        assertEquals(1, ((Map<?, ?>) value("groupChats/" + G)).size());
    }

    /** A review by a member who joined the group without a kid still shows who wrote it. */
    @Test
    public void aReviewByAMemberWithoutKidsInTheGroupShowsItsAuthor() {
        String me = signIn("+15550002");
        put("users/" + me, map("name", "Ravi Das", "firstName", "Ravi", "gender", "male"));
        // Neither member's group entry has any kids.
        put("groups/" + G, map("groupId", G, "name", "Sunrise 2B", "type", "hive", "hiveId", "h1",
                "classStandard", "2B", "academicYear", "2018",
                "users", map("u15550001", map("name", "Asha Rao"), me, map("name", "Ravi Das"))));
        putDoc("topicReviews/" + G + "/topics/t1/reviews/r1", map("reviewId", "r1", "userId", "u15550001", "userName", "Asha",
                "starVal", "4", "message", "Driver waits until kids are seated.", "reviewDatetime", "2018-06-04T10:00:00Z"));
        VerifyHiveReviewActivity verify = open(VerifyHiveReviewActivity.class, "GROUP_ID", G, "TOPIC_ID", "t1", "REVIEW_ID", "r1",
                "HIVE_NAME", "Sunrise School", "TOPIC_NAME", "Bus safety");
        // The name shown is the review's own userName, "Asha", and not the group entry's "Asha
        // Rao".
        assertEquals("Asha", ((TextView) verify.findViewById(R.id.reviewedBy)).getText().toString());
    }

    /**
     * Taps the first view under root whose text matches; findViewsWithText matches
     * case-insensitively and by containment, and get(0) throws when nothing matches.
     */
    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
