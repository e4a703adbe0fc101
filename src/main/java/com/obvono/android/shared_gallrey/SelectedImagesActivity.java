/*
 * Shows the photos picked for a post in a horizontal strip, next to a fixed horizontal strip of
 * kid avatars whose mask toggles on tap, with location and tag input boxes. onCreate loads the
 * fonts and a custom action bar, then initSelectedImagesList parses the "ImageArray" intent extra
 * into paths. Those paths pass through addDataToAdapter and createData into SelectedImagesAdapter,
 * which also rebuilds the shared images list. selectAddress opens the place picker, and
 * onActivityResult copies the chosen place into fields and the location box. Tapping the tags box
 * opens a multi-choice dialog; each tick is written back as comma-joined text through
 * onChangeSelectedData, which checks the selected field first.
 */
package com.obvono.android.shared_gallrey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.Image;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectedImagesActivity extends LilHiveParentActivity {




    /**
     * Request code for the place picker; onActivityResult matches on it to read the chosen place.
     */
    static final int PLACE_PICKER_REQUEST = 1;
    /**
     * onActivityResult only logs when a result arrives with this request code.
     */
    static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;

    private RecyclerView recyclerView;
    private RecyclerView kidsRecyclerView;
    private ArrayList<String> selectedImages;
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager kidsLayoutManager;
    EditText tagsEditText;
    /**
     * Cleared and refilled by every SelectedImagesAdapter constructor, so it always mirrors the
     * most recent path list, one Image per path.
     */
    private ArrayList<Image> images;


    private EditText locationEditText;
    private CoordinatorLayout fragmentContainer;
    /**
     * Set only by onActivityResult after the place picker returns RESULT_OK, and null until then;
     * address, longitude and latitude are filled in the same step.
     */
    private Place place;
    private String address;
    private String longitude;
    private String latitude;
    /**
     * Static, so these typefaces are shared by all instances and reassigned on every onCreate.
     */
    static Typeface robotoMedium;
    static Typeface robotoRegular;
    static Typeface roundedRegular;

    String roboto_l;
    String roboto_m;
    String roboto_r;
    String roboto_t;
    String rounded_r;
    AssetManager am;
    /**
     * Names the field the tag dialog writes into; onChangeSelectedData updates the tags box only
     * while this equals "tags".
     */
    private String selected;
    private int selectedImageIndex = 0;
    private Uri editImageUri;
    /**
     * Choices shown in the tag dialog; their indexes line up with the checkedData array built in
     * showSelectDataDialog.
     */
    private String[] activities =
            {"Music", "Dance", "School", "Swimming", "Gym"};
    /**
     * Kept across dialog openings, so reopening the dialog shows earlier ticks; entries stay in
     * the order they were ticked.
     */
    protected ArrayList<CharSequence> selectedactivityTags = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's onCreate time to the Firebase Performance start trace before any
        // setup work runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.shared_gallrey.SelectedImagesActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_images);
        am =  getApplicationContext().getApplicationContext().getAssets();
        roboto_m = "fonts/Roboto-Medium.ttf";
        robotoMedium = Typeface.createFromAsset(am, roboto_m);

        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);

        rounded_r = "fonts/ArialRoundedMTStd.otf";
        roundedRegular = Typeface.createFromAsset(am, rounded_r);
        // DISPLAY_SHOW_CUSTOM replaces the default title with the custom layout; the title views
        // looked up below exist only after setCustomView has inflated it.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView myActionTitle = (TextView) findViewById(R.id.myActionBarTitle);
        myActionTitle.setTypeface(SelectedImagesActivity.roundedRegular);
        myActionTitle.setText("Upload Photos");
        TextView myActionSubTitle = (TextView) findViewById(R.id.myActionBarSubTitle);
        // Both lists must exist before initSelectedImagesList runs, because building the photo
        // adapter clears and refills images.
        images = new ArrayList<Image>();
        selectedImages = new ArrayList<>();

        initSelectedImagesList(null);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button and counts as handled; any other item goes to
        // the superclass.
        boolean consumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed=super.onOptionsItemSelected(item);
        }
        return consumed;
    }
    /**
     * Finds the input boxes and both strips, gives each strip a horizontal LinearLayoutManager,
     * attaches the kids adapter and tap listener, then builds the photo strip from the launching
     * intent.
     */
    private void initSelectedImagesList(View view) {


        locationEditText = (EditText) findViewById(R.id.location_edit_text);
        tagsEditText = (EditText) findViewById(R.id.tags_edit_text);
        fragmentContainer = (CoordinatorLayout) findViewById(R.id.selected_photos_container);
        recyclerView = (RecyclerView)findViewById(R.id.selected_photos_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        kidsRecyclerView = (RecyclerView)findViewById(R.id.kids_selected_recycler_view);
        kidsRecyclerView.setHasFixedSize(true);

        kidsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        kidsRecyclerView.setLayoutManager(kidsLayoutManager);
        final SelectedImagesActivity.KidsAdapter adapter = new SelectedImagesActivity.KidsAdapter(this, createKidsData());
        kidsRecyclerView.setAdapter(adapter);

        // RecyclerTouchListener turns touches on the kids strip into onClick and onLongClick
        // calls, passing the tapped child view and its adapter position.
        kidsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(SelectedImagesActivity.this, kidsRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // toggle the selection mask of the tapped kid
                SelectedImagesActivity.KidsViewHolder vw = new SelectedImagesActivity.KidsViewHolder(view);
                // isShown is true only when the mask and all its ancestors are visible, so a
                // visible mask becomes GONE and a hidden one becomes VISIBLE.
                if(vw.maskView.isShown()){
                    vw.maskView.setVisibility(View.GONE);
                }
                else {
                    vw.maskView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        recyclerView.getLayoutManager().onSaveInstanceState();
        Intent imageIntent= getIntent();
        String imagesArray = imageIntent.getStringExtra("ImageArray");
        // the extra holds a list in "[a, b, c]" form
        List<String> selImages=Arrays.asList(imagesArray.substring(1, imagesArray.length()-1).split(", "));
        // Arrays.asList returns a fixed-size list backed by the array, so it is copied into a
        // resizable ArrayList.
        selectedImages=new ArrayList<>(selImages);

        addDataToAdapter(selectedImages);
    }

    /**
     * Each call builds a new adapter and replaces the old one on the photo strip; building it also
     * resets the shared images list.
     */
    public void addDataToAdapter(ArrayList<String> imgArray){
        final SelectedImagesActivity.SelectedImagesAdapter adapter = new SelectedImagesActivity.SelectedImagesAdapter(getApplicationContext(), createData(imgArray));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Wraps each path in a SelectedImages, keeping list order; the array length equals the list
     * size, so an empty list gives a zero-length array.
     */
    private SelectedImagesActivity.SelectedImages[] createData(ArrayList<String> imgArray) {
        SelectedImagesActivity.SelectedImages[] imagesForPost = new SelectedImagesActivity.SelectedImages[imgArray.size()];
        for (int i=0; i<imgArray.size(); i++){
            SelectedImagesActivity.SelectedImages img = new SelectedImagesActivity.SelectedImages(imgArray.get(i));
            imagesForPost[i] = img;
        }
        return imagesForPost;
    }

    /**
     * Returns two fixed entries, each an image URL and a display name, in the order they appear in
     * the strip.
     */
    private SelectedImagesActivity.Kids[] createKidsData() {

        return new SelectedImagesActivity.Kids[]{
                new SelectedImagesActivity.Kids("https://images.example/kids/kid1.jpg", "Lena"),
                new SelectedImagesActivity.Kids("https://images.example/kids/kid2.jpg", "Nora")
        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case PLACE_PICKER_REQUEST:

                if (resultCode == RESULT_OK) {

                    // PlacePicker.getPlace reads the chosen place out of the result intent.
                    place = PlacePicker.getPlace(data, this);
                    // Formatting with "%s" turns the place name, a CharSequence, into a String.
                    address = String.format("%s", place.getName());
                    locationEditText.setText(address);
                    // Concatenating with "" turns each coordinate double into its decimal text, so
                    // 12.5 becomes "12.5".
                    longitude = ""+place.getLatLng().longitude;
                    latitude = ""+place.getLatLng().latitude;
                }
                break;
            case REQ_CODE_CSDK_IMAGE_EDITOR:
                Log.i("Gallery", "Photo");
                break;
        }
    }
    /**
     * Returns the DATA column of the first row when the resolver returns a cursor with a row. When
     * no cursor or no row is returned, it falls back to the URI's own path.
     */
    public String getPath(Uri uri) {
        // The projection limits the query to the DATA column; getColumnIndexOrThrow throws if the
        // returned cursor has no such column.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                String _path = cursor.getString(column_index);
                cursor.close();
                return _path;
            }
            cursor.close();
        }
        // this is our fallback here
        return uri.getPath();
    }

    public void selectAddress(View view) {
        try {

            PlacePicker.IntentBuilder intentBuilder =
                    new PlacePicker.IntentBuilder();
            // The picker's result comes back through onActivityResult under PLACE_PICKER_REQUEST.
            Intent intent = intentBuilder.build(this);
            startActivityForResult(intent, PLACE_PICKER_REQUEST);
        }
        catch (Exception e){

        }
    }
    /**
     * Click handler that dispatches on the clicked view's id; only the tags box is handled, and
     * any other id does nothing.
     */
    public void showselectableOptions(View v){
        switch (v.getId()){

            // A String[] can be cast to CharSequence[] because Java arrays are covariant. selected
            // is set after show() returns, but ticks can only arrive later, so it is in place
            // before the listener reads it.
            case R.id.tags_edit_text : showSelectDataDialog("Select Languages", (CharSequence[]) activities, selectedactivityTags);
                selected = "tags";
                break;

        }

    }
    protected void showSelectDataDialog(String title,final CharSequence[] data,
                                        final ArrayList<CharSequence> selectedData){

        // Marks the rows that start ticked; with selectedData holding only "Dance", checkedData
        // becomes false, true, false, false, false.
        boolean[] checkedData = new boolean[data.length];
        int count = data.length;

        for(int i = 0 ;  i < count ; i++)
            checkedData[i] = selectedData.contains(data[i]);

        DialogInterface.OnMultiChoiceClickListener coloursDialogListener =
                new DialogInterface.OnMultiChoiceClickListener() {
                    // Ticking adds the row's label and unticking removes its first equal entry;
                    // the box text is then rebuilt on every single tap.
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if(isChecked) selectedData.add(data[which]);
                        else selectedData.remove(data[which]);
                        onChangeSelectedData(selectedData);
                    }
                };

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(title);

        builder.setMultiChoiceItems(data, checkedData, coloursDialogListener);

        // Done only closes the dialog, since each tick has already been applied by the
        // multi-choice listener.
        builder.setPositiveButton("Done",
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                });

        final AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Joins the entries with a comma after each one, so "Music" then "Gym" becomes "Music,Gym,"
     * and an empty list gives "".
     */
    protected void onChangeSelectedData(ArrayList<CharSequence> selectedData){

        StringBuilder stringBuilder = new StringBuilder();
        for(CharSequence data : selectedData)
            stringBuilder.append(data+",");

        if(("tags").equals(selected))
            tagsEditText.setText(stringBuilder.toString());

    }



    /**
     * The cast that reads marginBottom requires the item's root view to carry MarginLayoutParams;
     * otherwise the constructor throws ClassCastException.
     */
    static class KidsViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView name;
        PolygonImageView imageView;
        ImageView maskView;
        final int marginBottom;

        public KidsViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.kid_name);
            imageView = (PolygonImageView) itemView.findViewById(R.id.kid_image);
            maskView = (ImageView) itemView.findViewById(R.id.kid_image_mask);
            marginBottom = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;
        }
    }

    /**
     * Binds the fixed kids array to the item_post_kids layout and loads each avatar with Glide.
     */
    private class KidsAdapter extends RecyclerView.Adapter<SelectedImagesActivity.KidsViewHolder> {

        private final SelectedImagesActivity.Kids[] data;
        public KidsAdapter(Context context, SelectedImagesActivity.Kids[] data) {
            this.data = data;
        }

        @Override
        public int getItemViewType(int position) {
            // The first row reports view type 1 and every other row type 2; onCreateViewHolder
            // inflates the same layout for both.
            return position == 0 ? 1 : 2;
        }

        @Override
        public SelectedImagesActivity.KidsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_post_kids, parent, false);
            SelectedImagesActivity.KidsViewHolder holder = new SelectedImagesActivity.KidsViewHolder(view);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            return holder;
        }

        /**
         * Resets the top margin and sets the name, then clears the old bitmap so a recycled row
         * doesn't briefly show the previous kid while Glide loads. The 0.5f thumbnail shows a
         * half-size preview first, and DiskCacheStrategy.ALL caches both source and transformed
         * images.
         */
        @Override
        public void onBindViewHolder(SelectedImagesActivity.KidsViewHolder holder, int position) {

            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;

            SelectedImagesActivity.Kids kid = data[position];
            holder.name.setText(kid.name);
            holder.imageView.setImageBitmap(null);
            GlideApp.with(getApplicationContext())
                    .load(kid.imageUrl)
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);        }

        @Override
        public int getItemCount() {
            return data.length;
        }
    }
    /**
     * Immutable pair of avatar URL and display name for one kid row.
     */
    static class Kids{

        final String imageUrl;
        final String name;

        Kids(String imageUrl, String name){
            this.imageUrl = imageUrl;
            this.name = name;
        }
    }
    /**
     * Binds the selected photo paths to the item_selected_image_for_post layout; its constructor
     * also rebuilds the activity's shared images list.
     */
    private class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesViewHolder> {

        private final SelectedImagesActivity.SelectedImages[] data;

        public SelectedImagesAdapter(Context context, SelectedImagesActivity.SelectedImages[] data) {
            this.data = data;
            images.clear();
            for(int i=0; i<data.length ; i++){
                SelectedImagesActivity.SelectedImages temp = data[i];
                Image src = new Image();
                // The same path fills the small, medium and large slots, and also the timestamp.
                src.setSmall(temp.selectedPhotoPath);
                src.setMedium(temp.selectedPhotoPath);
                src.setLarge(temp.selectedPhotoPath);
                src.setTimestamp(temp.selectedPhotoPath);
                images.add(src);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The first row reports view type 1 and every other row type 2, while
            // onCreateViewHolder ignores the type.
            return position == 0 ? 1 : 2;
        }

        @Override
        public SelectedImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the activity itself as the context.
            View view = LayoutInflater.from(SelectedImagesActivity.this).inflate(R.layout.item_selected_image_for_post, parent, false);
            SelectedImagesViewHolder holder = new SelectedImagesViewHolder(view);
            return holder;
        }

        public void addImagestoArray(){
        }

        @Override
        public void onBindViewHolder(SelectedImagesActivity.SelectedImagesViewHolder holder, int position) {

            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;

            SelectedImagesActivity.SelectedImages imageFile = data[position];
            holder.photo.setImageBitmap(null);
            GlideApp.with(getApplicationContext())
                    .load(imageFile.selectedPhotoPath)
                    .centerCrop()
                    .thumbnail(0.5f)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.photo);
            Log.d("Pos", String.valueOf(position));
        }

        @Override
        public int getItemCount() {
            return data.length;
        }
    }

    /**
     * The cast that reads marginBottom requires the item's root view to carry MarginLayoutParams;
     * otherwise the constructor throws ClassCastException.
     */
    static class SelectedImagesViewHolder extends RecyclerView.ViewHolder {

        final ImageView photo;
        final ImageButton addCaptionButton;
        final ImageButton addTagButton;
        final ImageButton editPhotoButton;
        final ImageButton deletePhotoButton;

        final int marginBottom;

        public SelectedImagesViewHolder(View itemView) {
            super(itemView);

            photo = (ImageView) itemView.findViewById(R.id.selected_photo);
            addCaptionButton = (ImageButton) itemView.findViewById(R.id.btn_add_caption);
            addTagButton = (ImageButton) itemView.findViewById(R.id.btn_add_tag);;
            editPhotoButton = (ImageButton) itemView.findViewById(R.id.btn_edit_image);
            deletePhotoButton = (ImageButton) itemView.findViewById(R.id.btn_delete_image);
            marginBottom = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;
        }
    }

    /**
     * Holds one photo path exactly as it was parsed from the intent extra.
     */
    static class SelectedImages{

        final String selectedPhotoPath;

        SelectedImages(String selectedPhotoPath){
            this.selectedPhotoPath = selectedPhotoPath;
        }
    }
    /**
     * Reports the onResume time to the Firebase Performance start trace before calling the
     * superclass.
     */
    @Override
    protected void onResume() {  // After a pause OR at startup
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.shared_gallrey.SelectedImagesActivity");
        super.onResume();

    }
    /**
     * Reports the onStart time to the Firebase Performance start trace before calling the
     * superclass.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.shared_gallrey.SelectedImagesActivity");
        super.onStart();
    }
}
