/*
 * Lists suggested groups as image tiles in a RecyclerView, fed by three parallel string lists that
 * are read at the same position. onCreateViewHolder inflates the recommended-groups item and the
 * holder caches its views. onBindViewHolder loads the image through Glide and fills the title and
 * subtitle, but then hides both, so only the picture shows.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.glide.GlideApp;

import java.util.ArrayList;

public class SuggestedGroupsAdapter extends RecyclerView.Adapter<SuggestedGroupsAdapter.SuggestedGroupsViewHolder> {
    private ArrayList<String> groupImageUrls, groupTitles, groupSubtitles;
    private Context context;

    public SuggestedGroupsAdapter(Context context, ArrayList<String> groupImageUrls, ArrayList<String> groupTitles, ArrayList<String> groupSubtitles) {
        this.context = context;
        this.groupImageUrls = groupImageUrls;
        this.groupTitles = groupTitles;
        this.groupSubtitles = groupSubtitles;
    }

    @Override
    public SuggestedGroupsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_explore_recommended_groups, parent, false);
        return new SuggestedGroupsAdapter.SuggestedGroupsViewHolder(itemView);
    }

    /**
     * Each list is indexed by the same position, so a row needs an entry in all three. With titles
     * ["A","B"] but only one image URL, binding position 1 throws IndexOutOfBoundsException.
     */
    @Override
    public void onBindViewHolder(SuggestedGroupsViewHolder holder, int position) {
        GlideApp.with(context)
                .load(groupImageUrls.get(position))
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.groupPic);
        holder.groupTitle.setText(groupTitles.get(position));
        holder.groupSubtitle.setText(groupSubtitles.get(position));
        holder.groupTitle.setVisibility(View.GONE);
        holder.groupSubtitle.setVisibility(View.GONE);

    }

    /**
     * The title list alone sets the count, so the other two lists must be at least as long.
     */
    @Override
    public int getItemCount() {
        return groupTitles.size();
    }

    public class SuggestedGroupsViewHolder extends RecyclerView.ViewHolder{
        final RelativeLayout itemLayout;
        final TextView groupTitle;
        final TextView groupSubtitle;
        final ImageView groupPic;

        /**
         * The item layout must contain these IDs with these view types, or the casts fail here.
         */
        public SuggestedGroupsViewHolder(View v) {
            super(v);
            groupPic = (ImageView) v.findViewById(R.id.group_pic);
            groupTitle = (TextView) v.findViewById(R.id.suggested_group_title);
            groupSubtitle = (TextView) v.findViewById(R.id.suggested_group_subtitle);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
        }
    }
}
