/*
 * Shows tag names as selectable chips, with at most one highlighted. rowIndex holds the
 * highlighted position, with -1 meaning none. Tapping a different chip tells the optional
 * EventsFragment which tag name was chosen, moves rowIndex and redraws every row so that the old
 * chip is restyled. The badge in the shared item layout is always hidden.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.dataobject.TagDO;
import com.obvono.android.user.fragment.EventsFragment;

import java.util.List;

public class EventCityAdapter extends RecyclerView.Adapter<EventCityAdapter.ViewHolder> {

    private List<TagDO> tags;
    static Typeface robotoLight;
    static Typeface robotoRegular;
    private Context context;
    private EventsFragment eventsFragment;
    AssetManager am;
    String roboto_l, roboto_r;
    /**
     * Highlighted position; -1 means no chip is selected.
     */
    int rowIndex = -1;
    /**
     * Doesn't redraw or inform the fragment; the caller must notify the adapter for the highlight
     * to move.
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }


    public void setEventsFragment(EventsFragment eventsFragment) {
        this.eventsFragment = eventsFragment;
    }


    public EventCityAdapter(Context context, List<TagDO> tags) {

        this.tags = tags;
        this.context = context;

        // font asset
        am = context.getApplicationContext().getAssets();

        roboto_l = "fonts/Roboto-Light.ttf";
        robotoLight = Typeface.createFromAsset(am, roboto_l);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);

    }

    /**
     * Only swaps the reference; the caller must notify the adapter.
     */
    public void setTags(List<TagDO> tags) {
        this.tags = tags;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_group_topics, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final TagDO tag = tags.get(position);
        holder.topic_name.setText(tag.getName());
        // The shared topic layout's badge isn't used for tags.
        holder.badgeValue.setVisibility(View.GONE);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the chip that is already selected does nothing, so a selection can't be
                // cleared by tapping.
                if (rowIndex != position){
                    if (eventsFragment!=null){
                        eventsFragment.setSelectedTopic(tag.getName());
                    }
                    rowIndex = position;
                    // A full refresh is needed because the previously highlighted row, anywhere in
                    // the list, must revert to the plain style.
                    notifyDataSetChanged();
                }

            }
        });
        // Both styles are set explicitly on every bind because holders are recycled between
        // selected and unselected rows.
        if (rowIndex == position){
            holder.topic_name.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_topic_background));
            holder.topic_name.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        } else {
            holder.topic_name.setBackground(ContextCompat.getDrawable(context, R.drawable.topic_background));
            holder.topic_name.setTextColor(ContextCompat.getColor(context, R.color.colorGray));
        }

    }

    @Override
    public int getItemCount() {
        return tags.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView topic_name, badgeValue;
        RelativeLayout itemLayout;

        public ViewHolder(View v) {
            super(v);
            topic_name = (TextView) v.findViewById(R.id.topic_title);
            badgeValue = (TextView) v.findViewById(R.id.badge_value);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);

        }
    }



}
