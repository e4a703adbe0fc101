/*
 * Loads the image named by the IMAGE_PATH extra at reduced size, previews filters by putting a
 * colour filter on the ImageView, and bakes the chosen filter into pixels only when Done is
 * pressed. The filter buttons and selectFilter share selectedFilter with saveAndReturn, which
 * passes it to applyFilter and writes a JPEG into the cache folder. If decoding fails, onCreate
 * cancels and finishes before any view is wired up. filterMatrix is the single place that maps a
 * filter number to its matrix, and both the preview and the saved image use it.
 */
package com.obvono.android.post.imagefilters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvono.android.R;
import com.obvono.android.utility.LilHiveParentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image at the IMAGE_PATH extra with a choice of plain colour filters. Done writes the
 * filtered image to a new file in the cache folder and returns it as the result data uri (and
 * its path as IMAGE_PATH), which is what Imageutils and CreatePostActivity read.
 */
public class ImageFilterActivity extends LilHiveParentActivity {

    /**
     * The array index is the filter number used by filterMatrix (0 None, 1 Grayscale, 2 Sepia, 3
     * Invert), and the buttons are added in this order.
     */
    static final String[] FILTER_NAMES = {"None", "Grayscale", "Sepia", "Invert"};

    private Bitmap sourceBitmap;
    private ImageView preview;
    /**
     * Starts at 0, so pressing Done without picking a filter saves the image unfiltered.
     */
    private int selectedFilter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_filter);
        initLilhive(findViewById(R.id.image_filter_parent_layout), ImageFilterActivity.this);

        preview = (ImageView) findViewById(R.id.image_filter_preview);
        String imagePath = getIntent().getStringExtra("IMAGE_PATH");
        // A missing extra and an unreadable file both end as null here, and the null check below
        // handles both.
        sourceBitmap = imagePath == null ? null : decodeScaled(imagePath, 2048);
        if (sourceBitmap == null) {
            Toast.makeText(this, "Unable to read the image", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            // finish() does not stop this method, so the return keeps the code below from using a
            // null bitmap.
            return;
        }
        preview.setImageBitmap(sourceBitmap);

        LinearLayout filterButtons = (LinearLayout) findViewById(R.id.image_filter_buttons);
        for (int i = 0; i < FILTER_NAMES.length; i++) {
            // A final copy is needed because the anonymous listener cannot capture the changing
            // loop variable i.
            final int filter = i;
            Button button = new Button(this);
            button.setText(FILTER_NAMES[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFilter(filter);
                }
            });
            // Width 0 with weight 1 gives each of the four buttons an equal share of the row.
            filterButtons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        findViewById(R.id.image_filter_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndReturn();
            }
        });
        findViewById(R.id.image_filter_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    void selectFilter(int filter) {
        selectedFilter = filter;
        ColorMatrix matrix = filterMatrix(filter);
        // Only the on-screen view is tinted and sourceBitmap stays untouched, so switching filters
        // never stacks one filter on another.
        preview.setColorFilter(matrix == null ? null : new ColorMatrixColorFilter(matrix));
    }

    /**
     * The colour matrix of a filter; null for "None".
     */
    static ColorMatrix filterMatrix(int filter) {
        ColorMatrix matrix = new ColorMatrix();
        switch (filter) {
            case 1:
                matrix.setSaturation(0);
                return matrix;
            case 2:
                // Each row computes one output channel (R, G, B, then A) as a weighted sum of the
                // inputs plus an offset. For example, white (255,255,255) gives red 255 ×
                // (0.393+0.769+0.189) ≈ 344, which is clamped to 255.
                matrix.set(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                return matrix;
            case 3:
                // Each colour channel c becomes 255 − c (red 200 gives 55), and alpha is passed
                // through unchanged.
                matrix.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                return matrix;
            default:
                return null;
        }
    }

    /**
     * Draws the source through the filter's matrix into a new bitmap.
     */
    static Bitmap applyFilter(Bitmap source, int filter) {
        ColorMatrix matrix = filterMatrix(filter);
        if (matrix == null) {
            // For None the caller receives sourceBitmap itself, not a copy.
            return source;
        }
        // The new bitmap has the same size as the source, so drawing at 0,0 covers it exactly.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    private void saveAndReturn() {
        Bitmap filtered = applyFilter(sourceBitmap, selectedFilter);
        // The millisecond timestamp gives each Done a new file name instead of overwriting an
        // earlier result.
        File file = new File(getCacheDir(), "filtered_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            filtered.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "Unable to save the image", Toast.LENGTH_LONG).show();
            // On failure the activity stays open, so the user can try again or cancel.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        Intent result = new Intent();
        result.setData(Uri.fromFile(file));
        result.putExtra("IMAGE_PATH", file.getAbsolutePath());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Decodes the file, halving its size until the longer side is at most maxSide.
     */
    private static Bitmap decodeScaled(String path, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the dimensions are read in this pass, so no pixel memory is allocated.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Example with maxSide 2048 and a 5000×3000 file: sample goes 1 → 2 (2500 is still too
        // wide) → 4 (1250×750), so the decoded image is about 1250×750. Doubling keeps the sample
        // a power of two.
        while (bounds.outWidth / sample > maxSide || bounds.outHeight / sample > maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
