/*
 * Lists every image in the device media store, newest first, as a horizontal strip of thumbnails
 * with a large preview above, and lets the user tick images and send their paths to
 * SelectedImagesActivity. onCreate loads fonts and the action bar. Then initView creates the
 * shared static path lists, fetchGalleryImages fills them from a MediaStore query, and
 * setUpRecyclerView hands the same lists to a GalleryAdapter. Ticking a thumbnail calls back into
 * showSelectButton, which shows the next menu item while anything is selected. When Imageutils
 * returns an image, it is saved to external storage and the list is queried and rebuilt.
 */
package com.obvono.android.shared_gallrey;

import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.utility.Image;
import com.obvono.android.utility.Imageutils;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.RecyclerTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Silences the deprecation warning for managedQuery, used in fetchGalleryImages.
 */
@SuppressWarnings("deprecation")
public class CustomGalleryViewPagerActivity extends LilHiveParentActivity implements Imageutils.ImageAttachmentListener {
    private RecyclerView photosRecyclerView;
    private LinearLayoutManager horizontalRecyclerLayoutManager;
    /**
     * Held per instance, while the lists below are static and shared; initView and
     * setUpRecyclerView replace them on every onCreate.
     */
    private GalleryAdapter imagesAdapter;
    private ArrayList<Image> images;
    /**
     * Static and passed to the adapter by reference, so after setup the adapter reads whatever
     * these exact list objects hold.
     */
    private static ArrayList<String> galleryImageUrls;
    /**
     * Holds one copy of the profilePic intent extra per gallery path, so its size and indexes
     * match galleryImageUrls.
     */
    private static ArrayList<String> ownerImageUrls;

    ImageView imageViewPreview;

    AssetManager am;
    /**
     * Request codes that onActivityResult forwards to Imageutils; results with any other code are
     * ignored.
     */
    private int GALLERY_IMAGE_REQUEST_CODE = 1001;
    private int CAMERA_IMAGE_REQUEST_CODE = 1000;
    static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
    private String TAG = CustomGalleryViewPagerActivity.class.getSimpleName();
    String roboto_m, roboto_r, roboto_l, roboto_t, rounded_r;
    static Typeface robotoMedium, robotoRegular, roundedRegular;
    Imageutils imageutils;
    MenuItem next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.shared_gallrey.CustomGalleryViewPagerActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_custom_gallery);

        am = getApplicationContext().getApplicationContext().getAssets();
        roboto_m = "fonts/Roboto-Medium.ttf";
        robotoMedium = Typeface.createFromAsset(am, roboto_m);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);
        rounded_r = "fonts/ArialRoundedMTStd.otf";
        roundedRegular = Typeface.createFromAsset(am, rounded_r);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_only_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView) findViewById(R.id.only_title_actionbar_title);
        title.setTypeface(roundedRegular);
        title.setText("Gallery");

        // Order matters: initView creates the lists and the preview view that fetchGalleryImages
        // fills and loads into, and setUpRecyclerView needs the filled lists.
        initView();
        fetchGalleryImages();
        setUpRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_gallery_view, menu);
        next = menu.findItem(R.id.action_gallery_next);
        // Hidden until showSelectButton finds at least one ticked image.
        next.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {

            // Handle item selection
            case R.id.share:
                // The share item is consumed, returning true, with no action taken.
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.create_post:
                createPost();

                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }


    private void initView() {
        horizontalRecyclerLayoutManager = new LinearLayoutManager(CustomGalleryViewPagerActivity.this, LinearLayoutManager.HORIZONTAL, false);
        photosRecyclerView = (RecyclerView) findViewById(R.id.photos_recycler_view);
        // A fixed size lets the RecyclerView skip re-measuring itself when its items change.
        photosRecyclerView.setHasFixedSize(true);
        photosRecyclerView.setLayoutManager(horizontalRecyclerLayoutManager);
        images = new ArrayList<>();
        imageViewPreview = (ImageView) findViewById(R.id.image_detail);
        galleryImageUrls = new ArrayList<>();
        ownerImageUrls = new ArrayList<>();
        imageutils = new Imageutils(this);

        photosRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, photosRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Log.d("clicked", "clicked");
                // Tapping thumbnail n shows galleryImageUrls entry n in the large preview; ticking
                // is tracked separately by the adapter's checkboxes.
                GlideApp.with(getApplicationContext())
                        .load(galleryImageUrls.get(position))
                        .thumbnail(0.5f)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageViewPreview);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }


    private void fetchGalleryImages() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        String orderBy = MediaStore.Images.Media.DATE_TAKEN;
        // Queries only the file path and id of each external image, sorted by DATE_TAKEN
        // descending so index 0 is the newest; managedQuery ties the cursor to this activity's
        // lifecycle.
        Cursor imagecursor = CustomGalleryViewPagerActivity.this.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy + " DESC");

        // Store the path of every image in the gallery, newest first
        for (int i = 0; i < imagecursor.getCount(); i++) {

            imagecursor.moveToPosition(i);
            int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Appends rather than replaces, so callers must clear the lists first or paths are
            // duplicated.
            galleryImageUrls.add(imagecursor.getString(dataColumnIndex));
            ownerImageUrls.add(getIntent().getStringExtra("profilePic"));
            System.out.println("Array path" + galleryImageUrls.get(i));
        }
        // With an empty gallery, nothing is previewed and the strip has no items.
        if (!galleryImageUrls.isEmpty()) {
            GlideApp.with(getApplicationContext())
                    .load(galleryImageUrls.get(0))
                    .thumbnail(0.5f)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageViewPreview);
        }
    }

    private void setUpRecyclerView() {
        // The true flag keeps a checkbox visible on each thumbnail.
        imagesAdapter = new GalleryAdapter(this, galleryImageUrls, ownerImageUrls, true);
        photosRecyclerView.setAdapter(imagesAdapter);
    }

    public void showSelectButton() {
        // Called by GalleryAdapter on every checkbox change; it relies on next having been set by
        // onCreateOptionsMenu.
        ArrayList<String> selectedImages = imagesAdapter.getCheckedItems();
        if (selectedImages.size() > 0) {
            next.setVisible(true);
        } else {
            next.setVisible(false);
        }
    }

    public void createPost() {
        // Paths come back in gallery order, not in the order they were ticked.
        ArrayList<String> selectedImages = imagesAdapter.getCheckedItems();
        images.clear();

        for (int i = 0; i < selectedImages.size(); i++) {
            Image image = new Image();
            image.setLarge(selectedImages.get(i));
            images.add(image);
        }

        Intent selectedImagesIntent = new Intent(CustomGalleryViewPagerActivity.this, SelectedImagesActivity.class);
        // The list is sent as one string from ArrayList.toString, so two paths /a.jpg and /b.jpg
        // arrive as "[/a.jpg, /b.jpg]".
        selectedImagesIntent.putExtra("ImageArray", selectedImages.toString());
        selectedImagesIntent.putExtra("profilePic", getIntent().getStringExtra("profilePic"));
        startActivity(selectedImagesIntent);
    }

    public void showSelectImage(int position) {
        // Loads the same preview as a thumbnail tap; position must be a valid index into
        // galleryImageUrls.
        GlideApp.with(getApplicationContext())
                .load(galleryImageUrls.get(position))
                .thumbnail(0.5f)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageViewPreview);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("request_code", String.valueOf(requestCode) + " " + String.valueOf(requestCode) + " " + data);
        // Only camera and gallery results are passed on to Imageutils.
        if (requestCode == CAMERA_IMAGE_REQUEST_CODE || requestCode == GALLERY_IMAGE_REQUEST_CODE) {
            imageutils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture setProfilePointer) {
        Log.d("IMAGE_ATTACHMENT", setProfilePointer.toString());

        // A null uri means no image came back, so the user is prompted to pick one.
        if (uri != null) {
            Log.d("Selected_image_uri", uri.toString());
        } else {
            Toast.makeText(this, "Select an image from the Gallery", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setAndUploadImage(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture setProfilePointer) {
        // Builds the ImageAttach folder path under the external storage root, ending in a
        // separator so the filename can be appended.
        String path = Environment.getExternalStorageDirectory()
                + File.separator + "ImageAttach" + File.separator;
        imageutils.createImage(file, filename, path, false);
        File photo = new File(path + filename);
        Date currentTime = new Date();
        // Both lists are cleared before re-querying because fetchGalleryImages appends. A new
        // adapter then replaces the old one, which drops any earlier ticks.
        galleryImageUrls.clear();
        ownerImageUrls.clear();
        imagesAdapter = null;
        fetchGalleryImages();
        setUpRecyclerView();
    }

    @Override
    protected void onResume() {
        // Records lifecycle timing with Firebase Performance before the super call.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.shared_gallrey.CustomGalleryViewPagerActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.shared_gallrey.CustomGalleryViewPagerActivity");
        super.onStart();
    }
}
