/*
 * Shows the sort options as a row of chips, of which at most one is selected at a time. rowIndex
 * holds the selected position, with -1 meaning none. A tap toggles the selection and reports the
 * chosen sort name to QnAFragment, or null when the selection is cleared. notifyDataSetChanged
 * then rebinds every row, and each bind styles its chip as selected or plain by comparing its
 * position with rowIndex. The chips use the item_group_topics layout with the badge hidden.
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
import com.obvono.android.dataobject.SortByDO;
import com.obvono.android.user.fragment.QnAFragment;

import java.util.List;

public class QnASortAdapter extends RecyclerView.Adapter<QnASortAdapter.ViewHolder> {

    private List<SortByDO> sorts;
    /**
     * Starts at -1, so nothing is selected. setRowIndex lets a caller preselect a row; a value
     * outside 0 to size-1 simply highlights no chip.
     */
    int rowIndex = -1;
    private Context context;
    private QnAFragment qnAFragment;

    AssetManager am;
    static Typeface robotoLight;
    static Typeface robotoRegular;
    String roboto_l;
    String roboto_r;

    public QnASortAdapter(Context context, List<SortByDO> sorts) {
        this.sorts = sorts;
        this.context = context;
        am = context.getApplicationContext().getAssets();
        roboto_l = "fonts/Roboto-Light.ttf";
        robotoLight = Typeface.createFromAsset(am, roboto_l);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);


    }

    public void setQnAFragment(QnAFragment qnAFragment) {
        this.qnAFragment = qnAFragment;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * Only replaces the reference. rowIndex is kept, so after a list change it may point at a
     * different option or at none.
     */
    public void setSorts(List<SortByDO> sorts) {
        this.sorts = sorts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_group_topics, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final SortByDO sort = sorts.get(position);

        holder.topic_name.setText(sort.getName());
        // The badge is always hidden for sort options.
        holder.badgeValue.setVisibility(View.GONE);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time. With rowIndex at 2, tapping row 2 sets it
                // to -1 and sends null to the fragment. Tapping row 0 instead sets rowIndex to 0
                // and sends that option's name.
                if (rowIndex == position) {
                    rowIndex = -1;
                    if (qnAFragment != null) {
                        // These println lines write debug markers to standard output, which on
                        // Android shows up in logcat.
                        System.out.println("--- // --- #000 null");
                        qnAFragment.setSelectedSortBy(null);
                    } else {
                        System.out.println("--- // --- #000 ");
                    }
                } else {
                    rowIndex = position;
                    if (qnAFragment != null) {
                        System.out.println("--- // --- #00 " + sort.getName());
                        qnAFragment.setSelectedSortBy(sort.getName());
                    } else {
                        System.out.println("--- // --- #00 ");
                    }
                }
                // A full rebind is needed because the previously selected chip must be repainted
                // as plain, not just the tapped one.
                notifyDataSetChanged();
            }
        });
        // Both branches set the background and the text color, since a recycled holder may still
        // carry the other style.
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
        return sorts.size();
    }

    /**
     * Looks up the item_group_topics views once per inflated row.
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
