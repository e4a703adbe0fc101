/*
 * Shows a list of age values as tappable rows and lets at most one of them be selected at a time.
 * The selected position is kept in rowIndex, where -1 means none. A tap toggles it, reports the
 * chosen age (or null) to the activity given through setCreatePostActivity, and redraws every row
 * so the highlight follows rowIndex.
 */
package com.obvono.android.post.adapter;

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
import com.obvono.android.dataobject.AgeDO;
import com.obvono.android.post.CreatePostActivity;

import java.util.List;

public class SelectAgeAdapter extends RecyclerView.Adapter<SelectAgeAdapter.ViewHolder> {

    private List<AgeDO> ages;
    private Context context;
    private CreatePostActivity createPostActivity;
    /**
     * -1 means no row is selected; otherwise this is the adapter position last tapped. Only the
     * click handler set in onBindViewHolder changes it.
     */
    int rowIndex = -1;
    AssetManager am;
    String roboto_l, roboto_r;
    /**
     * These are static, so each new adapter reloads both fonts from assets and replaces the faces
     * seen by every instance.
     */
    static Typeface robotoLight, robotoRegular;

    public SelectAgeAdapter(Context context, List<AgeDO> ages) {
        this.ages = ages;
        this.context = context;
        am = this.context.getApplicationContext().getAssets();
        roboto_l = "fonts/Roboto-Light.ttf";
        robotoLight = Typeface.createFromAsset(am, roboto_l);

        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);
    }

    public void setCreatePostActivity(CreatePostActivity createPostActivity) {
        this.createPostActivity = createPostActivity;
    }

    public void setAges(List<AgeDO> ages) {
        // Replaces only the list reference; the caller has to notify the adapter for rows to
        // redraw.
        this.ages = ages;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView topic_name;
        TextView badgeValue;
        RelativeLayout itemLayout;

        public ViewHolder(View v) {
            super(v);
            topic_name = (TextView) v.findViewById(R.id.topic_title);
            badgeValue = (TextView) v.findViewById(R.id.badge_value);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
        }
    }


    @Override
    public SelectAgeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_group_topics, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectAgeAdapter.ViewHolder holder, final int position) {
        final AgeDO ageDO = ages.get(position);
        holder.topic_name.setText(ageDO.getAge());
        // The badge view of the row layout is not used for ages, so it is hidden on every bind.
        holder.badgeValue.setVisibility(View.GONE);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row already selected clears the selection and reports null; tapping
                // any other row moves the selection there. For example, with row 2 selected,
                // tapping row 2 gives rowIndex -1, and tapping row 4 gives rowIndex 4 and reports
                // that row's age. The activity calls are skipped while none is set, but rowIndex
                // still changes.
                if (rowIndex == position) {
                    rowIndex = -1;
                    if (createPostActivity != null) {
                        createPostActivity.setSelectedAge(null);
                    }
                } else {
                    if (createPostActivity != null) {
                        createPostActivity.setSelectedAge(ageDO.getAge());
                    }
                    rowIndex = position;
                }
                // A full refresh is needed because the previously highlighted row must also be
                // rebound to lose its selected style.
                notifyDataSetChanged();
            }
        });
        // Both branches set the style because a recycled holder may still carry the selected look
        // from another position.
        if (rowIndex == position) {
            holder.topic_name.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_topic_background));
            holder.topic_name.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        } else {
            holder.topic_name.setBackground(ContextCompat.getDrawable(context, R.drawable.topic_background));
            holder.topic_name.setTextColor(ContextCompat.getColor(context, R.color.colorGray));
        }

    }
    @Override
    public int getItemCount() {
        return ages.size();
    }
}
