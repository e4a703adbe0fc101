/*
 * Seeds four public photos in Firestore and hosts the photo grid on the home screen. The test then
 * taps the second photo of the first row. The slideshow dialog must open over home on all four
 * photos, at index 1.
 */
package com.obvono.android.feed;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.obvono.android.R;
import com.obvono.android.kid.SlideshowDialogFragment;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.fragment.PublicPhotoGridFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The public photo stream shows the public photos, and a tap opens the slideshow at that photo. */
public class PublicPhotosTest extends FeedJobTest {

    @Test
    public void publicPhotosShowAndATapOpensTheSlideshow() {
        signedInParent();
        for (int i = 1; i <= 4; i++) {
            // Each photo has a thumbnail URL, a full URL and an upload time. The concatenated time
            // keeps two digits only while i stays below 10.
            putDoc("public_photos/p" + i, map("photoId", "p" + i, "thumbPhotoURL", "photos/p" + i + "_thumb.jpg",
                    "photoURL", "photos/p" + i + ".jpg", "uploadedDatetime", "2020-01-0" + i + " 10:00:00"));
        }
        // The grid's adapter opens the slideshow on home, the screen its code names.
        UserHomeNavigationActivity home = home();
        // The fragment is hosted on home and not on a bare activity, because the slideshow is
        // looked up on home.
        Fragment photos = host(home, PublicPhotoGridFragment.newInstance());
        RecyclerView grid = photos.getView().findViewById(R.id.photos_recycler_view);
        // Four photos give two grid items, so each item holds at least two photos.
        assertEquals(2, grid.getAdapter().getItemCount());

        // photo2 of item 0 is the second photo overall, which is why the pager opens at index 1.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo2).performClick();
        app.idle();
        DialogFragment slideshow = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("slideshow");
        assertEquals(SlideshowDialogFragment.class, slideshow.getClass());
        ViewPager pager = slideshow.getView().findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 1 of the pager's four pages matches the tapped photo.
        assertEquals(1, pager.getCurrentItem());
    }
}
