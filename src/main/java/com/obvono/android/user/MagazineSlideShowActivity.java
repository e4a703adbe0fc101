/*
 * Shows a list of page images full screen in a swipeable pager with an "N of M" page counter.
 * onCreate reads the image list and start index from the intent, attaches an inner adapter that
 * builds one page view per position and loads its large image with Glide, then jumps to the start
 * page. A page-change listener keeps the counter in step. The adapter and the counter both read
 * the images field, so it is set before the adapter is attached.
 */
package com.obvono.android.user;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.utility.Image;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;

/**
 * Full-screen pager over magazine pages. ExploreFragment sends the list "images" (Image) and the
 * start index "position" as extras.
 */
public class MagazineSlideShowActivity extends LilHiveParentActivity {

    private ArrayList<Image> images;
    private ViewPager viewPager;
    private TextView lblCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_slide_show);
        initLilhive(findViewById(R.id.magazine_parent_layout), MagazineSlideShowActivity.this);

        // A missing extra becomes an empty list, so getCount returns 0 and the counter reads "0 of
        // 0" instead of failing on null.
        images = (ArrayList<Image>) getIntent().getSerializableExtra("images");
        if (images == null) {
            images = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);

        viewPager = (ViewPager) findViewById(R.id.magazine_view_pager);
        lblCount = (TextView) findViewById(R.id.magazine_page_count);
        viewPager.setAdapter(new MagazinePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                displayCount(position);
            }
        });
        viewPager.setCurrentItem(position, false);
        // The counter is set once from the pager itself, which also covers starting on page 0,
        // where no page change is reported.
        displayCount(viewPager.getCurrentItem());
    }

    private void displayCount(int position) {
        // One-based page number: position 0 of 5 images gives "1 of 5", and an empty list gives "0
        // of 0" rather than "1 of 0".
        lblCount.setText((images.isEmpty() ? 0 : position + 1) + " of " + images.size());
    }

    private class MagazinePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated unattached, added to the container by hand and returned as the
            // key object, which is why isViewFromObject compares by identity and destroyItem
            // removes that same view.
            View view = LayoutInflater.from(MagazineSlideShowActivity.this).inflate(R.layout.item_magazine_slide_page, container, false);
            ImageView pageImage = (ImageView) view.findViewById(R.id.magazine_page_image);
            // A half-size thumbnail is shown first, and both the source and transformed image are
            // cached on disk for later visits to the page.
            GlideApp.with(MagazineSlideShowActivity.this)
                    .load(images.get(position).getLarge())
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(pageImage);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
