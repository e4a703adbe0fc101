/*
 * Feeds a BaseAdapter-backed list widget with recommended groups, one row per GroupDO, showing the
 * group's name and its profile picture loaded through Glide. getView inflates a row only when no
 * recycled view is offered. It caches the three row views in a ViewHolder stored as the view's
 * tag, then rebinds the text, the image and the click target on every call. Tapping a row opens
 * GroupDetailActivity with the group's id in the GROUP_ID extra.
 */
package com.obvono.android.hive.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.List;

public class RecommendedGroupAdapter extends BaseAdapter {
    private List<GroupDO> groups;
    private final Context mContext;


    public RecommendedGroupAdapter(Context c, List<GroupDO> groups) {
        mContext = c;
        this.groups = groups;
    }

    /**
     * Only swaps the list reference; the widget redraws once notifyDataSetChanged is called on
     * this adapter.
     */
    public void setData(List<GroupDO> groups){
        this.groups = groups;
    }

    public int getCount() {
        return groups.size();
    }

    public long getItemId(int position) {
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The position is read straight from the list, so it must lie within groups.
        final GroupDO group = groups.get(position);

        if (convertView == null) {
            LayoutInflater inflater= LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_recommended_group,null);

            PolygonImageView groupImage = (PolygonImageView) convertView.findViewById(R.id.group_image);
            TextView groupTitle = (TextView) convertView.findViewById(R.id.group_title);
            LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);

            ViewHolder viewHolder = new ViewHolder(groupImage, groupTitle,itemLayout);
            convertView.setTag(viewHolder);

        }

        // A recycled view keeps the tag set when it was first inflated, so this lookup serves
        // fresh and reused rows alike.
        final ViewHolder viewHolder = (ViewHolder)convertView.getTag();

        viewHolder.groupTitle.setText(group.getName());

        // thumbnail(0.5f) first shows the image at half resolution, and DiskCacheStrategy.ALL
        // caches both the source and the transformed image on disk.
        GlideApp.with(mContext)
                .load(group.getProfilePic()).centerCrop().thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.groupImage);


        // The listener is replaced on each bind, so a reused row opens the group now at this
        // position, captured through the final group variable.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(mContext, GroupDetailActivity.class);
                intent.putExtra("GROUP_ID", group.getGroupId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {

        private final PolygonImageView groupImage;
        private final TextView groupTitle;
        private final LinearLayout itemLayout;

        public ViewHolder(PolygonImageView groupImage, TextView groupTitle, LinearLayout itemLayout) {
            this.groupImage = groupImage;
            this.groupTitle = groupTitle;
            this.itemLayout = itemLayout;
        }
    }
}
