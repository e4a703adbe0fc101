/*
 * Feeds a grid with thumbnails of local image paths loaded through the shared Universal Image
 * Loader, and can show a check box on each. A single listener records each box's state by position
 * in a SparseBooleanArray, and getCheckedItems reads that array back against imageUrls. getView
 * rebinds the check state each time a view is reused. The listener casts the context to
 * CustomGallery_Activity, so a box can only be ticked when the adapter was built with that
 * activity.
 */
package com.obvono.android.shared_gallrey;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvono.android.R;

import java.util.ArrayList;

/**
 * GridView counterpart of GalleryAdapter for CustomGallery_Activity: device images as thumbnails
 * with a check box each; with isCustomGalleryActivity false the check boxes are hidden.
 */
public class GridGalleryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> imageUrls;
    private ArrayList<String> ownerImageUrls;
    private DisplayImageOptions options;
    /**
     * Check state keyed by position, so it survives view recycling.
     */
    private SparseBooleanArray mSparseBooleanArray;
    private boolean isCustomGalleryActivity;

    public GridGalleryAdapter(Context context, ArrayList<String> imageUrls, ArrayList<String> ownerImageUrls, boolean isCustomGalleryActivity) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.ownerImageUrls = ownerImageUrls;
        this.isCustomGalleryActivity = isCustomGalleryActivity;
        this.mSparseBooleanArray = new SparseBooleanArray();

        // Thumbnails are cached in memory and on disk and rotated by EXIF. The view is reset
        // before loading so a reused cell does not flash its previous image. RGB_565 uses 2 bytes
        // per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The shared ImageLoader must be initialised before displayImage in getView, so it is done
        // here with default settings.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Paths of the checked images, in list order; empty if none is checked.
     */
    public ArrayList<String> getCheckedItems() {
        ArrayList<String> checked = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            // Positions that were never touched read as false, so only boxes the user actually
            // ticked are returned.
            if (mSparseBooleanArray.get(i)) {
                checked.add(imageUrls.get(i));
            }
        }
        return checked;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are reused when the grid offers one, and their contents are fully rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_gallery, parent, false);
        }
        CheckBox mCheckBox = (CheckBox) convertView.findViewById(R.id.selectCheckBox);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.galleryImageView);

        // The flag is fixed for the adapter's lifetime, so every view it binds hides its box
        // alike.
        if (!isCustomGalleryActivity) {
            mCheckBox.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage("file://" + imageUrls.get(position), imageView, options);

        // The listener is cleared before the state is restored, so restoring does not count as a
        // user check on the position this view showed before.
        mCheckBox.setOnCheckedChangeListener(null);
        // Since one listener serves every box, the tag is how it learns which position was
        // toggled.
        mCheckBox.setTag(position);
        mCheckBox.setChecked(mSparseBooleanArray.get(position));
        mCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
        return convertView;
    }

    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stores the new state for the tagged position, then calls back into the hosting
            // activity, which must be a CustomGallery_Activity for the cast to succeed.
            mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
            ((CustomGallery_Activity) context).showSelectButton();
        }
    };
}
