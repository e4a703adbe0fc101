/*
 * Shows the launch splash. An AnimatedSvgView traces the first SVG entry, and when it reaches
 * state 3 it is swapped for a static logo that fades in. Two seconds later the sign-in-with-phone
 * screen opens and this activity finishes. The pending navigation is posted on splashHandler,
 * which onDestroy empties, so closing the splash early cancels it. The window is made full screen
 * with a transparent status bar so the animation draws behind it.
 */
package com.obvono.android;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.jaredrummler.android.widget.AnimatedSvgView;
import com.obvono.android.utility.PrefManager;
import com.obvono.android.utility.SVG;
import com.obvono.android.utility.SignInWithPhoneNumberActivity;

public class SplashActivity extends AppCompatActivity {

    private static final String LOG_TAG = LilhiveApplication.class.getSimpleName();
    public static String invitationCode = "";
    ImageView shared_logo;
    AnimatedSvgView svgView;
    int index = -1;
    /**
     * Becomes true just before the sign-in screen is launched from the delayed runnable.
     */
    boolean splashEnd = false;
    Animation animFadeIn;
    private PrefManager prefManager;
    /**
     * Final so the same Handler that posts the delayed navigation is the one cleared in onDestroy.
     */
    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.SplashActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        svgView = (AnimatedSvgView) findViewById(R.id.animated_svg_view);
        shared_logo = (ImageView) findViewById(R.id.splash_logo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags let the layout extend under the status bar. changeStatusBarColor then
            // makes the bar transparent so the animation shows through.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        changeStatusBarColor();
        // Takes the first SVG enum constant, so SVG must declare at least one value.
        setSvg(SVG.values()[0]);
        // The drawing starts 500 ms after onCreate rather than at once, giving the view time to be
        // laid out first.
        svgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                svgView.start();
            }
        }, 500);

        // Replay the animation when tapped after it has finished (state 3)
        svgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (svgView.getState() == 3) {
                    svgView.start();
                }
            }
        });

        svgView.setOnStateChangeListener(new AnimatedSvgView.OnStateChangeListener() {
            @Override
            public void onStateChange(@AnimatedSvgView.State int state) {
                // Each time the animation reaches state 3, including a replay after a tap, this
                // swaps in the static logo and posts another delayed navigation.
                if (state == 3) {
                    svgView.setVisibility(View.INVISIBLE);
                    animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    shared_logo.setVisibility(View.VISIBLE);
                    shared_logo.startAnimation(animFadeIn);
                    // 2000 ms after the fade-in starts, the sign-in screen is opened. This
                    // runnable is removed if onDestroy runs first.
                    splashHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            splashEnd = true;
                            Intent mainIntent = new Intent(SplashActivity.this, SignInWithPhoneNumberActivity.class);
                            SplashActivity.this.startActivity(mainIntent);
                            // Called right after startActivity so the fade_in/fade_out pair
                            // replaces the default transition for this switch.
                            SplashActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            SplashActivity.this.finish();
                        }
                    }, 2000);

                    if (index == -1) {
                        index = 0;
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.SplashActivity");
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Without setIntent, getIntent() would keep returning the intent that first created this
        // activity.
        setIntent(intent);
    }

    /**
     * On Lollipop and later, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor
     * to have effect. Older versions keep their default bar.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Opens the sign-in screen with a scene transition that pairs shared_logo under the name
     * "shared_logo". Below Lollipop it starts nothing at all.
     */
    public void sharedElementTransition() {
        prefManager = new PrefManager(this);
        Class<? extends Activity> activityClass = SignInWithPhoneNumberActivity.class;
        Pair[] pair = new Pair[1];
        pair[0] = new Pair<View, String>(shared_logo, "shared_logo");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, pair);
            Intent i = new Intent(this, activityClass);
            startActivity(i, options.toBundle());
        }
    }

    /**
     * Loads one SVG's glyph paths, colours and viewport into the view, using the fill colours for
     * the trace lines too. The residue colour 0x32000000 is ARGB black at alpha 0x32 of 0xFF,
     * about 20% opaque. rebuildGlyphData runs after all the setters so it works from the new
     * values.
     */
    private void setSvg(SVG svg) {
        svgView.setGlyphStrings(svg.glyphs);
        svgView.setFillColors(svg.colors);
        svgView.setViewportSize(svg.width, svg.height);
        svgView.setTraceResidueColor(0x32000000);
        svgView.setTraceColors(svg.colors);
        svgView.rebuildGlyphData();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.SplashActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The null token removes every pending runnable on this handler, so the delayed navigation
        // cannot start an activity after this one is destroyed.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
