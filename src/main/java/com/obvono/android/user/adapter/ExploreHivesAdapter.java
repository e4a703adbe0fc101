/*
 * Shows hives as rows of a polygon-shaped picture, a name and an info line, built from three
 * parallel lists. Position i uses the i-th entry of each list. The count comes from hiveName
 * alone, so hiveImageUrls and hiveInfo must each be at least as long, or binding throws
 * IndexOutOfBoundsException.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;

public class ExploreHivesAdapter extends RecyclerView.Adapter<ExploreHivesAdapter.ExploreHivesViewHolder> {

    private Context context;

    private ArrayList<String> hiveImageUrls;
    private ArrayList<String> hiveName;
    private ArrayList<String> hiveInfo;

    public ExploreHivesAdapter(Context context, ArrayList<String> hiveImageUrls, ArrayList<String> hiveName, ArrayList<String> hiveInfo) {
        this.context = context;
        this.hiveImageUrls= hiveImageUrls;
        this.hiveName = hiveName;
        this.hiveInfo = hiveInfo;
    }

    /**
     * The holder's fields share their names with the adapter's lists; inside onBindViewHolder,
     * holder.hiveName is the TextView, while a bare hiveName is the list.
     */
    public class ExploreHivesViewHolder extends RecyclerView.ViewHolder {
        final PolygonImageView hivePic;
        final TextView hiveName, hiveInfo;
        final RelativeLayout itemLayout;

        public ExploreHivesViewHolder(View v) {

            super(v);

            hivePic = (PolygonImageView) v.findViewById(R.id.hive_logo);
            hiveName = (TextView) v.findViewById(R.id.hive_name);
            hiveInfo = (TextView) v.findViewById(R.id.hive_info);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);

        }
    }

    @Override
    public ExploreHivesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_explore_hives, parent, false);
        return new ExploreHivesViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(ExploreHivesViewHolder holder, int position) {

        // Glide centre-crops the image into the polygon view, shows a half-size thumbnail first
        // and caches everything on disk.
        GlideApp.with(context).load(hiveImageUrls.get(position)).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.hivePic);
        holder.hiveName.setText(hiveName.get(position));
        holder.hiveInfo.setText(hiveInfo.get(position));
    }

    @Override
    public int getItemCount() {
        // Only hiveName decides how many rows exist.
        return hiveName.size();
    }
}
