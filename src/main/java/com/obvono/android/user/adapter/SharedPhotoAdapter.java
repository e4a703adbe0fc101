/*
 * Shows shared photos in a RecyclerView, one row per PhotoDO, with only each photo's thumbnail
 * visible. The constructor stores the list and context and loads two Roboto typefaces into static
 * fields, so each new adapter replaces the typefaces every other instance sees. onCreateViewHolder
 * inflates the featured-photo item and ViewHolder caches its child views. onBindViewHolder hides
 * the text views and has Glide pull the thumbnail from Firebase Storage. setPhotos only swaps the
 * backing list, so the caller has to notify the adapter for the change to appear.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.obvono.android.R;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.utility.Helper;

import java.util.List;

public class SharedPhotoAdapter extends RecyclerView.Adapter<SharedPhotoAdapter.ViewHolder>{
    private List<PhotoDO> photos;
    private Context context;
    AssetManager am;
    String roboto_l;
    String roboto_r;

    static Typeface robotoLight;
    static Typeface robotoRegular;


    public SharedPhotoAdapter(Context context, List<PhotoDO> photos) {

        this.photos = photos;
        this.context = context;
        am = context.getApplicationContext().getAssets();
        roboto_l = "fonts/Roboto-Light.ttf";
        robotoLight = Typeface.createFromAsset(am, roboto_l);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);
    }

    public void setPhotos(List<PhotoDO> photos) {
        this.photos = photos;
    }

    @Override
    public SharedPhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_featured_photo, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(SharedPhotoAdapter.ViewHolder holder, int position) {
        // Views are recycled, so the badge, title and subtitle are hidden on every bind rather
        // than once. The list must hold at least position+1 items, which getItemCount keeps true
        // as long as the list is not replaced without a notify.
        PhotoDO photo = photos.get(position);
        holder.badgeValue.setVisibility(View.GONE);
        holder.kid_name.setVisibility(View.GONE);
        holder.topItemSubTitle.setVisibility(View.GONE);
        FirebaseStorage storage = Helper.getFirebaseStorage();
        StorageReference storageRef = storage.getReference();

        // The thumbnail path is resolved as a child of the storage root. thumbnail(0.5f) first
        // shows a half-size version of the same request. DiskCacheStrategy.ALL keeps both the
        // fetched and the cropped image on disk for rows that are bound again.
        GlideApp.with(context)
                .load(storageRef.child(photo.getThumbPhotoURL()))
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.KidImage);

    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView kid_name;
        TextView topItemSubTitle;
        TextView badgeValue;
        ImageView KidImage;
        LinearLayout itemLayout;

        public ViewHolder(View v) {

            super(v);
            kid_name = (TextView) v.findViewById(R.id.topItemTitle);

            topItemSubTitle = (TextView) v.findViewById(R.id.topItemSubTitle);
            badgeValue = (TextView) v.findViewById(R.id.badge_value);
            KidImage = (ImageView) v.findViewById(R.id.tsImageView);

            itemLayout = (LinearLayout) v.findViewById(R.id.item_layout);
        }
    }

}
