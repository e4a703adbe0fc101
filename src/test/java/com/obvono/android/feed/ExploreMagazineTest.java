/*
 * Drives two routes into the magazine slideshow. The first test hosts the Explore fragment in a
 * bare activity and checks its group and hive lists. It then taps the second group with a
 * synthetic touch, follows the started intent into the slideshow screen and checks its pager and
 * page label. The second test opens the magazine screen for the signed-in parent and inspects the
 * dialog fragment it shows under the tag "slideshow". Both tests use the helpers inherited from
 * FeedJobTest.
 */
package com.obvono.android.feed;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.user.MagazineSlideShowActivity;
import com.obvono.android.user.MagazineViewActivity;
import com.obvono.android.user.fragment.ExploreFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** A group in Explore opens the magazine pages, and the magazine screen shows them in its slideshow. */
public class ExploreMagazineTest extends FeedJobTest {

    @Test
    public void aGroupInExploreOpensTheMagazinePages() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The bare activity is recorded as the current screen before the fragment is hosted, in
        // the same order the other hosting tests here use.
        app.current = screen;
        ExploreFragment explore = host(screen, new ExploreFragment());
        RecyclerView groups = explore.getView().findViewById(R.id.explore_groups_recycler_view);
        RecyclerView hives = explore.getView().findViewById(R.id.explore_hives_recycler_view);
        // This test seeds no data of its own, so both counts come from whatever the fragment loads
        // without it.
        assertEquals(5, groups.getAdapter().getItemCount());
        assertEquals(4, hives.getAdapter().getItemCount());

        // The tap goes through the list's touch dispatch instead of performClick, so the item sees
        // a real down and up pair. Child 1 is the second visible group.
        tap(groups, groups.getChildAt(1));
        Intent opened = nextStarted();
        assertEquals(MagazineSlideShowActivity.class.getName(), opened.getComponent().getClassName());
        // The captured intent is started by hand. The label then reports page one of the pager's
        // five pages.
        MagazineSlideShowActivity magazine = (MagazineSlideShowActivity) app.start(opened);
        assertEquals(5, ((ViewPager) magazine.findViewById(R.id.magazine_view_pager)).getAdapter().getCount());
        assertEquals("1 of 5", ((TextView) magazine.findViewById(R.id.magazine_page_count)).getText().toString());
    }

    @Test
    public void theMagazineScreenShowsItsPagesInTheSlideshow() {
        signedInParent();
        MagazineViewActivity magazine = open(MagazineViewActivity.class);
        // The slideshow is a dialog fragment found by its tag, so its pager is looked up in the
        // fragment's view and not in the activity's.
        DialogFragment slideshow = (DialogFragment) magazine.getSupportFragmentManager().findFragmentByTag("slideshow");
        ViewPager pager = slideshow.getView().findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // The slideshow opens on the first page, index 0.
        assertEquals(0, pager.getCurrentItem());
    }

    /** A finger's tap on an item of a list, down and up at its centre. */
    private void tap(RecyclerView list, View item) {
        // The centre is taken in the list's coordinates, because getLeft and getTop are relative
        // to the parent. For example, left 0 and width 301 give x = 150.5, and the 2f keeps the
        // half pixel.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        // Both events share the down time t. The up event's time is 50 ms after it.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Called after the up event so the caller's checks see what the tap led to.
        app.idle();
    }
}
