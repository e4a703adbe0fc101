package com.obvono.android.group;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.algolia.activity.SearchGroupActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.GroupDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J31: search groups by a word of their name (the "groups" index is RTDB groups) and open one. */
public class SearchGroupsTest extends GroupJobTest {

    @Test
    public void aWordOfTheNameFindsTheGroupHighlightedAndOpensIt() {
        String uid = signIn("+919800000004");
        put("users/" + uid, map("userId", uid, "name", "Nina Shah", "gender", "female"));
        put("connections/" + uid + "/" + uid + "__k1", map("uid", uid + "__k1", "firstName", "Ira", "type", "kid"));
        put("groups/g4", map("groupId", "g4", "name", "Park Walkers", "description", "Evening walks"));
        put("groups/g5", map("groupId", "g5", "name", "Chess Club", "description", "Saturday games"));
        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);
        forgetStarted();
        clickButton(home.getWindow().getDecorView(), "Search groups");
        Intent search = nextStarted();
        SearchGroupActivity screen = (SearchGroupActivity) app.start(search);
        SearchView box = first(screen.getWindow().getDecorView(), SearchView.class);
        ListView results = screen.findViewById(R.id.algolia_hive_listview);

        box.setQuery("tennis", false);
        idleUntilResults();
        assertEquals(0, results.getAdapter().getCount());

        box.setQuery("walk", false);
        idleUntilResults();
        assertEquals(1, results.getAdapter().getCount());
        TextView name = results.getChildAt(0).findViewById(R.id.nametx);
        assertEquals("Park Walkers", name.getText().toString());
        Spanned shown = (Spanned) name.getText();
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals("Walk", shown.subSequence(shown.getSpanStart(bold), shown.getSpanEnd(bold)).toString());

        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent opened = nextStarted();
        assertEquals(GroupDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g4", opened.getStringExtra("GROUP_ID"));
    }

    private void idleUntilResults() {
        for (int i = 0; i < 10; i++) {
            app.idle();
        }
    }

    private static boolean clickButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickButton(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
