/*
 * Shows a hive profile made only of fixed remote images: a cover, a polygon-shaped profile picture
 * and six post images. Glide loads them from hard-coded URLs with full disk caching. No intent
 * data is read, so every launch shows the same content. The action bar has only an up arrow, which
 * acts as back, and on API 21 and later the layout extends behind the status bar. The base context
 * is wrapped by Calligraphy, and lifecycle times are reported to the Firebase Performance app
 * start trace.
 */
package com.obvono.android.hive;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HiveDetailActivity extends AppCompatActivity {
    /**
     * Set to the application context in onCreate before addImages runs, which depends on it being
     * non-null.
     */
    private Context mContext;
    ImageView hive_cover_pic;
    PolygonImageView hive_profile_pic;
    ImageView imageView1, imageView2, imageView3, imageView4, imageView5, imageView6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.hive.HiveDetailActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hive_detail);

        mContext = getApplicationContext();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // The visibility flags are applied only on API 21 and later; LAYOUT_STABLE keeps the
        // content insets steady as system bars show or hide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // lay the content out behind the status bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        hive_cover_pic = (ImageView) findViewById(R.id.hive_cover_pic);
        hive_profile_pic = (PolygonImageView) findViewById(R.id.hive_profile_pic);

        // thumbnail(0.5f) shows a half-size load first. centerCrop fills the cover view, fitCenter
        // keeps the whole profile image visible, and DiskCacheStrategy.ALL caches both the source
        // and the resized result.
        GlideApp.with(getApplicationContext()).load("https://scontent.fblr2-1.fna.fbcdn.net/v/t1.0-9/13925096_807234559413619_9033702116189042412_n.png?oh=b783facd663bfc83d7e8c540e2ef30c0&oe=59C0138D").centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(hive_cover_pic);
        GlideApp.with(getApplicationContext()).load("https://s3-ap-southeast-1.amazonaws.com/tv-prod/school/photo/14835-large.jpg").fitCenter().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(hive_profile_pic);

        addImages();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any views are inflated, lets Calligraphy apply
        // its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation is handled here and reported as consumed; every other item goes to the
        // superclass, whose result is returned.
        boolean returnVal = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    /**
     * On API 21 and later, lets the window draw the system bar backgrounds and makes the status
     * bar transparent.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Binds the six post image views and loads one fixed image into each with the same half-size
     * thumbnail and disk caching as the header images.
     */
    private void addImages() {
        imageView1 = (ImageView) findViewById(R.id.hive_post1);
        imageView2 = (ImageView) findViewById(R.id.hive_post2);
        imageView3 = (ImageView) findViewById(R.id.hive_post3);
        imageView4 = (ImageView) findViewById(R.id.hive_post4);
        imageView5 = (ImageView) findViewById(R.id.hive_post5);
        imageView6 = (ImageView) findViewById(R.id.hive_post6);

        GlideApp.with(mContext).load("https://i.ytimg.com/vi/aJ-IDd5B9FI/maxresdefault.jpg").thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView1);
        GlideApp.with(mContext).load("https://images.mycity4kids.com/business-image/10350/greenwood-public-school20.JPG").thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView2);
        GlideApp.with(mContext).load("http://photos.example/hive/post3.JPG").thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView3);
        GlideApp.with(mContext).load("http://www.educationworld.in/image/thumb/institute/institute420/818_greenK1.jpg").thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView4);
        GlideApp.with(mContext).load("http://images.click.in/classifieds/images/106/7_1_2013_15_28_5624_DSC00868.JPG").thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView5);
        GlideApp.with(mContext).load("http://media2.intoday.in/indiatoday/images/stories//2014July/sesame_mos_072414065041.jpg").thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView6);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.hive.HiveDetailActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.hive.HiveDetailActivity");
        super.onStart();
    }
}
