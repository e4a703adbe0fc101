/*
 * A grid picker that lists every media store image newest first, lets the user tick several, and
 * returns their paths to the calling screen as a result. onCreate sets up the action bar with a
 * back button and a hidden Done action. fetchGalleryImages then builds fresh static path lists,
 * and setUpGridView hands them to a GridGalleryAdapter. showSelectButton updates the count label
 * and whether Done is shown; tapping Done wraps the ticked paths in Image objects, sets RESULT_OK
 * and finishes.
 */
package com.obvono.android.shared_gallrey;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.utility.Image;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;

public class CustomGallery_Activity extends LilHiveParentActivity implements View.OnClickListener {
    private GridView galleryImagesGridView;
    private Button selectImages;
    private GridGalleryAdapter imagesAdapter;
    private ArrayList<Image> images;
    /**
     * Static lists that each fetchGalleryImages call replaces with new objects; the adapter keeps
     * the objects it was given at setup.
     */
    private static ArrayList<String> galleryImageUrls;
    private static ArrayList<String> ownerImageUrls;
    final static Integer WRITE_EXST = 0x3;
    final static Integer READ_EXST = 0x4;

    AssetManager am;
    String roboto_m, roboto_r, roboto_l, roboto_t, rounded_r;
    static Typeface robotoMedium, robotoRegular, roundedRegular;
    private TextView actionDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.shared_gallrey.CustomGallery_Activity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customgallery_activity);

        am = getApplicationContext().getApplicationContext().getAssets();
        roboto_m = "fonts/Roboto-Medium.ttf";
        robotoMedium = Typeface.createFromAsset(am, roboto_m);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);
        rounded_r = "fonts/ArialRoundedMTStd.otf";
        roundedRegular = Typeface.createFromAsset(am, rounded_r);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        TextView title = (TextView) findViewById(R.id.myActionBarTitle);
        title.setText("Post Photos");
        RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        actionDone = (TextView) findViewById(R.id.action_done);
        actionDone.setText("Done");
        // Done stays hidden until showSelectButton finds at least one selected image.
        actionDone.setVisibility(View.GONE);
        actionDone.setOnClickListener(this);

        // initViews must run before setListeners and setUpGridView, which use the button and grid
        // it looks up, and fetchGalleryImages must run before setUpGridView so the adapter gets
        // filled lists.
        initViews();
        setListeners();

        fetchGalleryImages();
        setUpGridView();
    }

    /**
     * Init all views
     */
    private void initViews() {
        selectImages = (Button) findViewById(R.id.selectImagesBtn);
        galleryImagesGridView = (GridView) findViewById(R.id.galleryImagesGridView);
        images = new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }


    private void fetchGalleryImages() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        String orderBy = MediaStore.Images.Media.DATE_TAKEN;
        // Only the path and id columns, newest first by DATE_TAKEN; managedQuery ties the cursor
        // to this activity's lifecycle.
        Cursor imagecursor = CustomGallery_Activity.this.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy + " DESC");

        // New list objects on each call, so a repeat call starts empty instead of appending.
        galleryImageUrls = new ArrayList<>();
        ownerImageUrls = new ArrayList<>();

        // Store the path of every image in the gallery, newest first
        for (int i = 0; i < imagecursor.getCount(); i++) {

            imagecursor.moveToPosition(i);
            int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            galleryImageUrls.add(imagecursor.getString(dataColumnIndex));
            // One profilePic copy per path keeps both lists the same length and aligned by index.
            ownerImageUrls.add(getIntent().getStringExtra("profilePic"));
            System.out.println("Array path" + galleryImageUrls.get(i));
        }
    }


    private void setUpGridView() {
        // Both path lists are handed to the adapter by reference.
        imagesAdapter = new GridGalleryAdapter(this, galleryImageUrls, ownerImageUrls, true);
        galleryImagesGridView.setAdapter(imagesAdapter);
    }

    private void setListeners() {
        selectImages.setOnClickListener(this);
    }

    /**
     * Show the selected count and the Done action if one or more images are selected
     * Hide the Done action if all images are unselected
     */
    public void showSelectButton() {
        // For example, three ticked images set the label to "3 - Images Selected" and show Done;
        // with none ticked, Done is hidden.
        ArrayList<String> selectedImages = imagesAdapter.getCheckedItems();
        if (selectedImages.size() > 0) {
            selectImages.setText(selectedImages.size() + " - Images Selected");
            actionDone.setVisibility(View.VISIBLE);
        } else {
            actionDone.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the Done action has a case here, although the select button is also routed to this
        // listener.
        switch (v.getId()) {

            case R.id.action_done:
                // Paths come back in the adapter's list order.
                ArrayList<String> selectedImages = imagesAdapter.getCheckedItems();
                images.clear();
                // loop is to add selected images from the Gallery to images array
                for (int i1 = 0; i1 < selectedImages.size(); i1++) {
                    Image image = new Image();
                    image.setLarge(selectedImages.get(i1));
                    images.add(image);
                }
                Bundle bundle = new Bundle();
                // ArrayList is Serializable, so the whole list of Image objects is stored as one
                // Bundle value; each Image must also be serializable for this to work at runtime.
                bundle.putSerializable("images", images);

                // return result to the calling screen
                Intent i = new Intent();
                // The caller reads the Bundle from the "data" extra, then the list from its
                // "images" key.
                i.putExtra("data", bundle);
                setResult(Activity.RESULT_OK, i);
                // Finishing delivers RESULT_OK and the intent to onActivityResult of the screen
                // that started this one for a result.
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.shared_gallrey.CustomGallery_Activity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.shared_gallrey.CustomGallery_Activity");
        super.onStart();
    }
}
