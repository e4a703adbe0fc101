/*
 * Shows topic tags as single-select chips, with rowIndex holding the selected position and -1
 * meaning none. A tap either clears the selection or selects that tag. Each change is passed to
 * whichever receivers have been set: QnAFragment and AskQuestionActivity through setSelectedTopic,
 * and CreatePostActivity through setSpecialAlbum. notifyDataSetChanged then rebinds every row, and
 * each bind styles its chip by comparing its position with rowIndex. Receivers that are not set
 * are skipped, so one adapter class serves any of these screens.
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
import com.obvono.android.post.CreatePostActivity;
import com.obvono.android.user.AskQuestionActivity;
import com.obvono.android.user.fragment.QnAFragment;

import java.util.List;

public class QnATagAdapter extends RecyclerView.Adapter<QnATagAdapter.ViewHolder> {

    private List<TagDO> tags;
    /**
     * -1 means no tag is selected. setRowIndex can preselect a row, and a position outside the
     * list highlights nothing.
     */
    int rowIndex = -1;
    private Context context;
    private QnAFragment qnAFragment;
    private AskQuestionActivity askQuestionActivity;

    AssetManager am;
    static Typeface robotoLight;
    static Typeface robotoRegular;
    String roboto_l;
    String roboto_r;
    /**
     * Only compared with "1", ignoring case, when a row is bound; null counts as not "1".
     */
    private String noBadgeMode;
    private CreatePostActivity createPostActivity;

    public QnATagAdapter(Context context, List<TagDO> tags) {
        this.tags = tags;
        this.context = context;
        am = context.getApplicationContext().getAssets();
        roboto_l = "fonts/Roboto-Light.ttf";
        robotoLight = Typeface.createFromAsset(am, roboto_l);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);


    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setQnAFragment(QnAFragment qnAFragment) {
        this.qnAFragment = qnAFragment;
    }

    public void setAskQuestionActivity(AskQuestionActivity askQuestionActivity) {
        this.askQuestionActivity = askQuestionActivity;
    }

    public void setCreatePostActivity(CreatePostActivity createPostActivity) {
        this.createPostActivity = createPostActivity;
    }

    public void setNoBadgeMode(String noBadgeMode) {
        this.noBadgeMode = noBadgeMode;
    }

    /**
     * Replaces the list without resetting rowIndex or notifying, so the caller decides both.
     */
    public void setTags(List<TagDO> tags) {
        this.tags = tags;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_group_topics, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final TagDO tag = tags.get(position);

        holder.topic_name.setText(tag.getName());
        // The null check comes before equalsIgnoreCase, although equalsIgnoreCase on the literal
        // already returns false for null.
        if (noBadgeMode != null && "1".equalsIgnoreCase(noBadgeMode)) {
            holder.badgeValue.setVisibility(View.GONE);
        } else {
            holder.badgeValue.setVisibility(View.GONE);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the selected chip again clears the selection: rowIndex goes back to -1
                // and every receiver that is set gets null.
                if (rowIndex == position) {
                    rowIndex = -1;
                    if (qnAFragment != null) {
                        qnAFragment.setSelectedTopic(null);
                    }
                    if (askQuestionActivity != null) {
                        askQuestionActivity.setSelectedTopic(null);
                    }
                    if (createPostActivity != null) {
                        createPostActivity.setSpecialAlbum(null);
                    }
                } else {
                    // Every receiver that is set gets the tag's name. rowIndex is updated only
                    // after the calls, so the new value is in place before the rows are rebound.
                    if (askQuestionActivity != null) {
                        askQuestionActivity.setSelectedTopic(tag.getName());
                    }
                    if (qnAFragment != null) {
                        qnAFragment.setSelectedTopic(tag.getName());
                    }
                    if (createPostActivity != null) {
                        createPostActivity.setSpecialAlbum(tag.getName());
                    }
                    rowIndex = position;;
                }
                // Rebinds all rows so that the old selected chip is restyled as plain and the new
                // one as selected.
                notifyDataSetChanged();
            }
        });
        // Both styles are applied on every bind, because recycled holders keep whatever background
        // and text color were set last.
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
        return tags.size();
    }

    /**
     * Caches the chip's title, badge and clickable layout, which are looked up once per inflated
     * row.
     */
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
}
