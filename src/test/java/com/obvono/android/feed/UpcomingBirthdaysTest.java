/*
 * Seeds kids in the connections and in the group-kid documents with birthdays at chosen distances
 * from today. It opens home while capturing standard output, then reads the "Birthday in N days"
 * lines that home prints. The group kid born today and the friend kid 0 or 4 days away must
 * appear, with the nearer one first. A kid sixty days away and an adult friend must not appear. A
 * kid listed in both sources must appear once, and the birthday button must be gone.
 */
package com.obvono.android.feed;

import android.view.View;

import com.obvono.android.R;
import com.obvono.android.user.UserHomeNavigationActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Home gathers the connected and group kids whose birthday is within ten days and, as its code
 * does, lists them nearest first in the log; the birthday button stays hidden.
 */
public class UpcomingBirthdaysTest extends FeedJobTest {

    @Test
    public void homeListsTheKidsWhoseBirthdayIsNear() {
        signedInParent();
        DateTime today = new DateTime(DateTimeZone.UTC);
        // Four days ahead is used only while it stays in the current year. Late in December it
        // would cross into the next year, so the test falls back to today and days becomes 0.
        DateTime soon = today.plusDays(4).getYear() == today.getYear() ? today.plusDays(4) : today;
        // The identity check works because soon is either the very same today object or a new
        // DateTime.
        int days = soon == today ? 0 : 4;
        // Mia is both a friend_kid connection and a group kid with the same birthday, which sets
        // up the check for a single listing.
        put("connections/" + UID + "/k1", map("uid", "k1", "name", "Mia Rao", "type", "friend_kid", "birthday", day(soon, 2015)));
        put("connections/" + UID + "/k2", map("uid", "k2", "name", "Dev Rao", "type", "friend_kid", "birthday", day(today.plusDays(60), 2014)));
        // This entry has type friend, and despite a birthday today it must not be listed.
        put("connections/" + UID + "/p1", map("uid", "p1", "name", "Ravi Rao", "type", "friend", "birthday", day(today, 1985)));
        putDoc("userGroupKidMap/" + UID + "/kids/k3", map("name", "Ira Sen", "dateOfBirth", day(today, 2016)));
        putDoc("userGroupKidMap/" + UID + "/kids/k1", map("name", "Mia Rao", "dateOfBirth", day(soon, 2015)));

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once. The original stream is restored
        // in finally even if opening home throws.
        System.setOut(new PrintStream(log, true));
        UserHomeNavigationActivity home;
        try {
            home = home();
        } finally {
            System.setOut(out);
        }
        String listed = log.toString();
        int ira = listed.indexOf("Birthday in 0 days : Ira Sen");
        int mia = listed.indexOf("Birthday in " + days + " days : Mia Rao");
        // Ira, at 0 days, must come before Mia unless Mia is also at 0 days, in which case no
        // order is asserted.
        assertTrue(ira >= 0 && mia >= 0 && (days == 0 || ira < mia));
        // An equal first and last index means that Mia's line appears exactly once, since mia was
        // already found.
        assertEquals(listed.indexOf("days : Mia Rao"), listed.lastIndexOf("days : Mia Rao"));
        assertFalse(listed.contains("days : Dev Rao"));
        assertFalse(listed.contains("days : Ravi Rao"));
        assertEquals(View.GONE, home.findViewById(R.id.birthday_action_button).getVisibility());
    }

    private static String day(DateTime date, int year) {
        // The day of the month and the month are padded to two digits and followed by the given
        // birth year. For example, day 5 of month 9 gives "05/09/" and then the year.
        return String.format("%02d/%02d/%d", date.getDayOfMonth(), date.getMonthOfYear(), year);
    }
}
