/*
 * A RecyclerView adapter that shows local image files as thumbnails, each with a checkbox whose
 * state it keeps per position. One shared change listener writes each tick to a
 * SparseBooleanArray, keyed by the position stored in the checkbox tag, and then asks the hosting
 * CustomGalleryViewPagerActivity to update its menu. getCheckedItems turns the stored flags back
 * into paths.
 */
package com.obvono.android.shared_gallrey;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvono.android.R;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    private Context context;
    private ArrayList<String> imageUrls;
    private ArrayList<String> ownerImageUrls;
    private DisplayImageOptions options;
    /**
     * Maps position to ticked flag; a missing key reads as false, so positions never touched count
     * as unticked.
     */
    private SparseBooleanArray mSparseBooleanArray;
    /**
     * When false, each checkbox is hidden on bind.
     */
    private boolean isCustomGalleryActivity;

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        CheckBox mCheckBox;
        TextView badgeValue;

        public GalleryViewHolder(View v) {
            super(v);
            mCheckBox = (CheckBox) v.findViewById(R.id.selectCheckBox);
            imageView = (ImageView) v.findViewById(R.id.galleryImageView);


        }
    }

    public GalleryAdapter(Context context, ArrayList<String> imageUrls, ArrayList<String> ownerImageUrls, boolean isCustomGalleryActivity) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.ownerImageUrls = ownerImageUrls;
        this.isCustomGalleryActivity = isCustomGalleryActivity;
        this.mSparseBooleanArray = new SparseBooleanArray();

        // RGB_565 uses two bytes per pixel instead of four, halving thumbnail memory, and EXIF
        // orientation is honoured when decoding.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public ArrayList<String> getCheckedItems() {
        ArrayList<String> mTempArry = new ArrayList<>();
        // Walks positions in list order, so ticks made at 3 and then 0 return the paths at 0 and
        // then 3.
        for (int i = 0; i < imageUrls.size(); i++) {
            if (mSparseBooleanArray.get(i)) {
                mTempArry.add(imageUrls.get(i));
            }
        }
        return mTempArry;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_custom_gallery, parent, false);
        // The holder looks up only the checkbox and image view; the badge field is never assigned.
        GalleryViewHolder viewHolder = new GalleryViewHolder(itemView);
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
        {

            // Without the flag, the checkbox is hidden and the thumbnail shows only the image.
            if (!isCustomGalleryActivity) {
                holder.mCheckBox.setVisibility(View.GONE);
            }
            // ImageLoader needs a configuration before displayImage, so init runs ahead of each
            // load.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
            ImageLoader.getInstance().displayImage("file://" + imageUrls.get(position), holder.imageView, options);

            // The tag is set before setChecked, so any callback fired by setChecked on a recycled
            // holder writes the value just read back to the current position.
            holder.mCheckBox.setTag(position);
            holder.mCheckBox.setChecked(mSparseBooleanArray.get(position));
            holder.mCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
        }
    }


    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag holds the position set on bind; the cast below succeeds only when context is
            // a CustomGalleryViewPagerActivity.
            mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
            ((CustomGalleryViewPagerActivity) context).showSelectButton();
        }
    };
}
