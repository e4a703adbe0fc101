/*
 * Supplies one row per element of an Achievements array to an AdapterView, showing its title and
 * an image loaded with Glide. A row is inflated only when no recycled view is passed in. Its title
 * and image views are kept in a ViewHolder stored as the row's tag, so recycled rows are rebound
 * without lookups.
 */
package com.obvono.android.kid.fragment.aboutKid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.fragment.aboutKid.models.Achievements;

import java.util.ArrayList;

public class KidAchievementsAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<String> achievementsTitles;
    private ArrayList<String> achievementImageUrls;

    /**
     * Its length sets the row count and its order sets the row positions; it must not be null.
     */
    private final Achievements[] achievements;

    public KidAchievementsAdapter(Context context, Achievements[] achievements) {
        this.context = context;
        this.achievements = achievements;
        this.achievementImageUrls = achievementImageUrls;
        this.achievementsTitles = achievementsTitles;
    }

    @Override
    public int getCount() {
        return achievements.length;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reference to the current achievement
        final Achievements achievement = achievements[position];

        View rowView = convertView;
        ViewHolder viewHolder;

        // A non-null convertView already has a ViewHolder tag from an earlier call, so inflation
        // and view lookups happen only for new rows.
        if (rowView == null) {

            // Get a new instance of the row layout view
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent, so the row's root layout parameters are not resolved
            // against the list.
            rowView = inflater.inflate(R.layout.item_about_kid_achievements, null);

            // Hold the view objects in an object,
            // so they don't need to be re-fetched
            ImageView achievementImage = (ImageView) rowView.findViewById(R.id.achievement_photo);
            TextView title = (TextView) rowView.findViewById(R.id.achievement_title);

            viewHolder = new ViewHolder(title, achievementImage);
            rowView.setTag(viewHolder);
        }

        // Read for both new and recycled rows, so binding below has one path.
        viewHolder = (ViewHolder) rowView.getTag();

        viewHolder.title.setText(achievement.getAchievementTitle());

        // request manager to load the image into the view
        GlideApp.with(context)
                .load(achievement.getImageUrl())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.achievementImage);
        return rowView;
    }

    /**
     * This view holder pattern is used to set View items.
     */
    private class ViewHolder {

        /**
         * Final fields: a holder stays tied to the views of the row it was created for.
         */
        private final TextView title;
        private final ImageView achievementImage;

        public ViewHolder(TextView title, ImageView achievementImage) {
            this.title = title;
            this.achievementImage = achievementImage;
        }
    }
}
