/*
 * Shows a scrolling feed of photos with captions, and opens a slideshow dialog when one is tapped.
 * onCreate loads three font faces from assets, styles the custom action bar title and subtitle,
 * and calls initHivePhotosList. That method attaches a HivePhotosAdapter built from the fixed
 * array returned by createData. The adapter's constructor rebuilds the activity's shared images
 * list as one PhotoDO per array entry, in the same order, so one adapter position indexes both
 * data and images. Each row loads its image with Glide and, when tapped, hands the whole images
 * list and the tapped position to SlideshowDialogFragment.
 */
package com.obvono.android.kid;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.glide.GlideApp;

import java.util.ArrayList;

public class HivePhotosActivity extends AppCompatActivity {


    private CoordinatorLayout fragmentContainer;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;


    private RecyclerView topStoryRecyclerView;
    private LinearLayoutManager topStoryLayoutManager;

    private ArrayList<PhotoDO> images;
    /**
     * Static, so these typefaces are shared by all instances and reloaded from assets on every
     * onCreate.
     */
    static Typeface robotoMedium, robotoRegular,roundedRegular;
    String roboto_m,roboto_r,rounded_r;
    String  roboto_l,roboto_t;
    AssetManager am;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.kid.HivePhotosActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hive_photos);

        //set the font
        am = getApplicationContext().getApplicationContext().getAssets();

        roboto_m = "fonts/Roboto-Medium.ttf";
        robotoMedium = Typeface.createFromAsset(am,roboto_m);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular= Typeface.createFromAsset(am,roboto_r);
        rounded_r = "fonts/ArialRoundedMTStd.otf";
        roundedRegular= Typeface.createFromAsset(am,rounded_r);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        // Turns on the up arrow; onOptionsItemSelected turns its android.R.id.home click into a
        // back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView myActionBarTitle = (TextView) findViewById(R.id.myActionBarTitle);
        myActionBarTitle.setTypeface(roundedRegular);
        myActionBarTitle.setText("Mira");

        TextView myActionBarSubTitle = (TextView) findViewById(R.id.myActionBarSubTitle);
        myActionBarSubTitle.setVisibility(View.VISIBLE);
        myActionBarSubTitle.setTypeface(roundedRegular);
        myActionBarSubTitle.setText("@ Maple Leaf Academy");
        // Must exist before the adapter is constructed, because the adapter's constructor clears
        // and refills this list.
        images = new ArrayList<>();
        initHivePhotosList(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            // Any other menu item falls back to the default handling and returns its result.
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;

    }

    private void initHivePhotosList(View rootView) {

        fragmentContainer = (CoordinatorLayout) findViewById(R.id.kids_hive_photos_container);

        recyclerView = (RecyclerView) findViewById(R.id.kids_hive_photos_recycler_view);
        // Fixed size tells the RecyclerView that changes to its items never change its own
        // dimensions.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.getLayoutManager().onSaveInstanceState();


        recyclerView.setAdapter(new HivePhotosAdapter(getApplicationContext(), createData()));

    }

    /**
     * Returns a new array on each call. Each entry pairs an image URL with the caption shown under
     * it, and a caption may be empty.
     */
    private HivePhotos[] createData() {

        return new HivePhotos[]{
                new HivePhotos("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fmagazine%2Fdemo%2Fpage1.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN","about Photo"),
                new HivePhotos("https://images.mycity4kids.com/business-image/10350/greenwood-public-school20.JPG", "about Photo"),
                new HivePhotos("http://blog.example/s1600/photo+019.JPG", ""),
                new HivePhotos("http://www.educationworld.in/image/thumb/institute/institute420/818_greenK1.jpg", "about Photo"),
                new HivePhotos("http://images.click.in/classifieds/images/106/7_1_2013_15_28_5624_DSC00868.JPG", "about Photo"),
                new HivePhotos("http://media2.intoday.in/indiatoday/images/stories//2014July/sesame_mos_072414065041.jpg", "about Photo"),
                new HivePhotos("https://s3-ap-southeast-1.amazonaws.com/tv-prod/school/photo/1599-large.jpg", "about Photo"),
                new HivePhotos("http://espanalandia.co.uk/wp-content/gallery/pre-school/pre-school-games.jpg", "about Photo"),
                new HivePhotos("http://www.oyebabies.com/parenting-tips/wp-content/uploads/2017/04/Bachpan-Play-School-1024x768.jpg", "about Photo"),
                new HivePhotos("http://www.geneseonurseryschool.org/wordpress/wp-content/uploads/2012/01/lock.jpg", "about Photo"),
                new HivePhotos("http://blog.gyanlab.com/wp-content/uploads/2015/12/Credits-Edinamag-Website.jpg", "about Photo"),
                new HivePhotos("https://d3knp61p33sjvn.cloudfront.net/2015/05/boise1.jpg", "about Photo"),
                new HivePhotos("http://d19gb5k9ejx8w0.cloudfront.net/uploads/2015/09/The-Little-Gym-Kids-Obstacle-Climb.jpg", "about Photo"),
                new HivePhotos("http://d19gb5k9ejx8w0.cloudfront.net/uploads/2015/09/The-Little-Gym-Kids-Birthday-Party.jpg", "about Photo"),
                new HivePhotos("https://i.ytimg.com/vi/-WisxBGphKw/hqdefault.jpg", "about Photo"),
                new HivePhotos("http://images.jdmagicbox.com/comp/bangalore/b5/080pxx80.xx80.150616131552.d4b5/catalogue/the-little-gym-whitefield-bangalore-0.jpg", "about Photo"),
                new HivePhotos("https://lbb.in/bangalore/wp-content/uploads/sites/2/2017/01/TheLittleGym-i.jpg", "about Photo"),
                new HivePhotos("https://content4.jdmagicbox.com/comp/bangalore/b5/080pxx80.xx80.150616131552.d4b5/catalogue/the-little-gym-whitefield-bangalore-6.jpg", "about Photo"),
                new HivePhotos("http://images.click.in/classifieds/images/153/1_2_2013_21_12_4509_DSC00160.jpg", "about Photo"),
                new HivePhotos("https://s3-ap-southeast-1.amazonaws.com/tv-prod/provider/photo/1069-large.jpg", "about Photo"),
                new HivePhotos("http://s3-ap-southeast-1.amazonaws.com/static.cakart.in/book-images/kids_events/pics/000/142/625/original/apple-kids-ramamurthy-nagar-bangalore-d8eba.jpg?1487079017", "about Photo"),
                new HivePhotos("https://images.mycity4kids.com/business-image/170929/global-art160422065304.jpg", "about Photo"),
                new HivePhotos("https://images.mycity4kids.com/business-image/86435/global-art160405113831.jpg", "about Photo"),
                new HivePhotos("https://images.mycity4kids.com/business-image/86435/global-art160405113447.jpg", "about Photo")

        };
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.kid.HivePhotosActivity");
        super.onResume();


    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.kid.HivePhotosActivity");
        super.onStart();
    }

    /**
     * Immutable pair of an image address and its caption; it is the row model read by
     * HivePhotosAdapter.
     */
    static class HivePhotos {
        final String kidHivePhotoUrl;
        final String aboutPhoto;
        HivePhotos(String kidHivePhotoUrl, String aboutPhoto) {
            this.kidHivePhotoUrl=kidHivePhotoUrl;
            this.aboutPhoto=aboutPhoto;
        }
    }

    /**
     * Binds the HivePhotos array to rows and keeps the activity's images list in step with it for
     * the slideshow.
     */
    private class HivePhotosAdapter extends RecyclerView.Adapter<HivePhotoViewHolder> {
        private final HivePhotos[] data;
        public HivePhotosAdapter(Context context, HivePhotos[] data) {
            this.data = data;
            // Clearing first keeps images the same length and order as data; for example, the 24
            // entries from createData give exactly 24 PhotoDO objects, even if an earlier adapter
            // had filled the list.
            images.clear();
            for(int i = 0; i < data.length; i ++)
            {
                HivePhotos current = data[i];
                PhotoDO image = new PhotoDO();
                // The caption is stored in the photo id field. Counts start at zero, and the
                // uploader and upload time are empty strings, because the array carries only a URL
                // and a caption.
                image.setPhotoId(current.aboutPhoto);
                image.setPhotoURL(current.kidHivePhotoUrl);
                image.setTotalComments(0);
                image.setTotalLikes(0);
                image.setUploadedByUserId("");
                image.setUploadedDatetime("");

                images.add(image);
            }

        }
        public void addImagestoArray(){
        }
        @Override
        public HivePhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // Both view types inflate the same layout, so the split made by getItemViewType does
            // not change how a row looks.
            if(viewType == 1) {
                itemView = LayoutInflater.from(HivePhotosActivity.this).inflate(R.layout.item_kids_hive_post, parent, false);
            }
            else {
                itemView = LayoutInflater.from(HivePhotosActivity.this).inflate(R.layout.item_kids_hive_post, parent, false);
            }
            final HivePhotoViewHolder holder = new HivePhotoViewHolder(itemView);
            // The listener is set once per holder, not on every bind. It reads getAdapterPosition
            // at tap time, so a recycled holder reports the row it currently shows.
            holder.kidshivePhoto.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // The list goes in as a Serializable argument, which requires its
                            // PhotoDO elements to be serializable whenever the bundle is written
                            // out.
                            bundle.putSerializable("images", images);
                            bundle.putInt("position", holder.getAdapterPosition());

                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                            newFragment.setArguments(bundle);
                            // show adds the dialog through the new transaction, under the tag
                            // "slideshow", and commits it.
                            newFragment.show(ft, "slideshow");

                        }
                    }
            );

            return holder;
        }

        @Override
        public void onBindViewHolder(HivePhotoViewHolder holder, int position) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;
            HivePhotos model = data[position];
            // Clears the image left from the row this holder showed before, so the view is blank
            // until Glide delivers the new one.
            holder.kidshivePhoto.setImageBitmap(null);
            // thumbnail(0.5f) first shows a half-resolution load, and DiskCacheStrategy.ALL keeps
            // both the source and the transformed images on disk for reuse.
            GlideApp.with(getApplicationContext()).load(model.kidHivePhotoUrl).centerCrop().thumbnail(0.5f).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL) .into(holder.kidshivePhoto);
            holder.postCaption.setText(model.aboutPhoto);
            Log.d("Pos",String.valueOf(position));
        }

        @Override
        public int getItemCount() {
            return data.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is type 1 and every other row is type 2; for example, positions 0, 1 and
            // 2 give 1, 2 and 2.
            return position == 0 ? 1 : 2;
        }
    }

    /**
     * Looks up the caption and photo views once per inflated row, and records the row's bottom
     * margin from its layout params when the holder is created.
     */
    static class HivePhotoViewHolder extends RecyclerView.ViewHolder {
        final TextView postCaption;
        final ImageView kidshivePhoto;
        final int marginBottom;
        public HivePhotoViewHolder(View itemView) {
            super(itemView);
            postCaption = (TextView) itemView.findViewById(R.id.about_photo);
            kidshivePhoto = (ImageView) itemView.findViewById(R.id.kids_hive_photo);
            marginBottom = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;
        }
    }


}
