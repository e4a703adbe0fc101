/*
 * Binds a list of Image objects to carousel items for a post being composed. Each item shows the
 * image's large version through Glide and has edit, delete and filter buttons. The buttons pass
 * the item's position to CreatePostActivity and do nothing when the context is any other kind of
 * Context, so the adapter never changes the list itself.
 */
package com.obvono.android.shared_gallrey;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.post.CreatePostActivity;
import com.obvono.android.utility.Image;

import java.util.ArrayList;

public class SelecedImageForPostAdapter extends RecyclerView.Adapter<SelecedImageForPostAdapter.SelecedImageForPostViewHolder> {
    private Context context;
    /**
     * This is the caller's list itself, not a copy. getItemCount and onBindViewHolder read it
     * directly, so it must not be null.
     */
    private ArrayList<Image> images;

    public SelecedImageForPostAdapter(Context context, ArrayList<Image> images) {
        this.images = images;
        this.context = context;
    }

    public void setImagesForPost(ArrayList<Image> images) {
        // This only swaps the reference; the RecyclerView redraws only after a notify call on this
        // adapter.
        this.images = images;
    }

    @Override
    public SelecedImageForPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attach set to false gives the item the parent's layout params while
        // leaving the attaching to RecyclerView.
        View v = LayoutInflater.from(context).inflate(R.layout.item_carousel, parent, false);

        // Return a new holder instance
        SelecedImageForPostViewHolder viewHolder = new SelecedImageForPostViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SelecedImageForPostViewHolder holder, final int position) {
        final Image image = images.get(position);
        // Crops the image to fill the view, shows a half-size version while the full one loads,
        // and caches both the source and the transformed data on disk.
        GlideApp
                .with(context)
                .load(image.getLarge())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.postImage);

        // position is fixed when the item is bound. A click passes that index, which matches the
        // list only until items move without a rebind.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof CreatePostActivity) {
                    ((CreatePostActivity) context).deleteImageFromList(position);
                }
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof CreatePostActivity) {
                    ((CreatePostActivity) context).editImageFromList(position);
                }
            }
        });
        holder.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof CreatePostActivity) {
                    ((CreatePostActivity) context).addFilterToImageFromList(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class SelecedImageForPostViewHolder extends RecyclerView.ViewHolder {
        ImageView postImage;
        TextView editButton, deleteButton, filterButton;

        public SelecedImageForPostViewHolder(View v) {
            super(v);
            postImage = v.findViewById(R.id.image);
            editButton = v.findViewById(R.id.edit_btn);
            deleteButton = v.findViewById(R.id.delete_btn);
            filterButton = v.findViewById(R.id.filter_btn);

        }
    }

}
