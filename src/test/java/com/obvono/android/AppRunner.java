package com.obvono.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part the way Android does: it launches the app from the launcher intent, runs the
 * main looper, and starts each activity that the app asks for.
 */
public class AppRunner {

    /** Where each shown screen is saved as a PNG, or null for none. */
    private final File screenshots;
    private int shot;
    public Activity current;

    public AppRunner() {
        this(null);
    }

    public AppRunner(File screenshots) {
        this.screenshots = screenshots;
    }

    public Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launcher);
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        idle();
        return current;
    }

    /**
     * Lets a tenth of a second pass, on the wall clock (which animations read) as on the looper's
     * clock, and draws a frame of the current screen as a display would.
     */
    public void idle() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (current != null && !current.isFinishing()) {
            draw(current.getWindow().getDecorView(), frame());
        }
    }

    /** Draws a frame at the looper's time, as the window's ViewRootImpl does before each frame. */
    private static void draw(View root, Bitmap into) {
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            if (info != null) {
                Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
                drawingTime.setAccessible(true);
                drawingTime.setLong(info, SystemClock.uptimeMillis());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        root.draw(new Canvas(into));
    }

    private Bitmap frame;

    private Bitmap frame() {
        if (frame == null) {
            frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        }
        return frame;
    }

    /** The next activity that the app started, or null. */
    public Intent nextStartedActivity(Activity from) {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the looper and follows started activities until one of the given type is shown. */
    public <T extends Activity> T runUntil(Class<T> type) {
        for (int step = 0; step < 600 && !type.isInstance(current); step++) {
            idle();
            Intent next = nextStartedActivity(current);
            if (next != null && next.getComponent() != null) {
                screenshot();
                start(next);
            }
        }
        screenshot();
        if (!type.isInstance(current)) {
            throw new AssertionError("never reached " + type.getSimpleName() + ", stopped at " + current);
        }
        return type.cast(current);
    }

    /** Writes what the current screen shows to a PNG, as it is when the app leaves it or stops. */
    public void screenshot() {
        if (screenshots == null || current == null) {
            return;
        }
        View root = current.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(root, bitmap);
        screenshots.mkdirs();
        File file = new File(screenshots, String.format("%02d-%s.png", ++shot, current.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("screen: " + file);
    }
}
