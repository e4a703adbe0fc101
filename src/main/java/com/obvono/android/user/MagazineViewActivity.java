/*
 * Opens a slideshow of magazine pages from a fixed list of page URLs. onCreate turns each URL into
 * a PhotoDO in array order. It then puts that list and a start position of 0 into a bundle and
 * shows a SlideshowDialogFragment with it under the tag slideshow.
 */
package com.obvono.android.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.kid.SlideshowDialogFragment;
import com.obvono.android.utility.Image;

import java.util.ArrayList;

public class MagazineViewActivity extends AppCompatActivity {

    /**
     * Declared as ArrayList because putSerializable needs a Serializable type, which ArrayList is;
     * PhotoDO must also be serializable for the bundle to be saved.
     */
    private ArrayList<PhotoDO> images;
    /**
     * Holds five page URLs, and their order is the page order of the slideshow.
     */
    final String[] magazinePageUrlArray = {"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fmagazine%2Fdemo%2Fpages%2Fpage1.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN","https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fmagazine%2Fdemo%2Fpages%2Fpage2.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN","https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fmagazine%2Fdemo%2Fpages%2Fpage3.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN","https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fmagazine%2Fdemo%2Fpages%2Fpage4.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN","https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fmagazine%2Fdemo%2Fpages%2Fpage5.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.MagazineViewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_view);
        images = new ArrayList<PhotoDO>();

        images.clear();
        // One PhotoDO is made per URL, so slideshow page i is array entry i; with five entries,
        // positions run from 0 to 4.
        for (int i = 0; i <magazinePageUrlArray.length ; i++) {
            Image mTimelineImage = new Image();
            mTimelineImage.setName("");
            // Every size gets the same URL; only the large one is read, as the URL of the page's
            // PhotoDO below, which is what the slideshow shows. The Image itself is not kept.
            mTimelineImage.setSmall(magazinePageUrlArray[i]);
            mTimelineImage.setMedium(magazinePageUrlArray[i]);
            mTimelineImage.setLarge(magazinePageUrlArray[i]);
            // The timestamp field is given the page URL as well; nothing reads it.
            mTimelineImage.setTimestamp(magazinePageUrlArray[i]);
            PhotoDO page = new PhotoDO();
            page.setPhotoURL(mTimelineImage.getLarge());
            images.add(page);
        }

        // Show a single slideshow once all pages have been collected
        Bundle bundle = new Bundle();
        bundle.putSerializable("images", images);
        // Position 0 opens the slideshow on the first page.
        bundle.putInt("position", 0);

        // On recreation the fragment manager restores the dialog that was already shown, so
        // showing it again would put a second slideshow on top.
        if (savedInstanceState != null) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
        newFragment.setArguments(bundle);
        // show commits the transaction itself, so no commit call follows.
        newFragment.show(ft, "slideshow");

    }
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.MagazineViewActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.MagazineViewActivity");
        super.onStart();
    }
}
