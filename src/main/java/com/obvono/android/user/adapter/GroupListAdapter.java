/*
 * Shows a list of groups in a RecyclerView, one row per GroupDO, with the group's name,
 * description and picture, and a button that opens that group's detail screen. RecyclerView calls
 * onCreateViewHolder to inflate rows and onBindViewHolder to fill a row for a position. Both
 * onBindViewHolder and getItemCount read the list held in connections, which setConnections can
 * replace.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.viewHolder> {

    /**
     * Read by position in onBindViewHolder and sized by getItemCount; setConnections swaps the
     * reference without notifying the RecyclerView, so the caller has to trigger a refresh itself.
     */
    private List<GroupDO> connections;

    private Context context;

    public GroupListAdapter(Context context, List<GroupDO> connections) {
        this.connections = connections;
        this.context = context;
    }


    public void setConnections(List<GroupDO> connections) {
        this.connections = connections;
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_classmate_group_list, parent, false);
        viewHolder holder = new viewHolder(v);

        return new viewHolder(v);
    }


    @Override
    public void onBindViewHolder(final viewHolder holder, final int position) {

        final GroupDO connectionDO = connections.get(position);
        // Holders are recycled, so the badge and hexagon layout are hidden again on every bind
        // rather than once.
        holder.totalNewMessagesTextView.setVisibility(View.GONE);
        holder.hexagon_pic_layout.setVisibility(View.GONE);
        holder.kid_name.setText(connectionDO.getName());
        holder.title.setText(connectionDO.getDescription());

        // Cleared on each bind so a recycled row never keeps a time text from an earlier item.
        holder.when.setText("");

        // Glide loads asynchronously into the polygon view; thumbnail(0.5f) shows a half-size
        // version first, and ALL caches both the source and the cropped result on disk.
        GlideApp.with(context)
                .load(connectionDO.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.KidImage);
        // The listener captures this bind's GroupDO, so a recycled row's button always opens the
        // group currently shown, passing its id under the "GROUP_ID" extra.
        holder.joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupDetailActivity.class);
                intent.putExtra("GROUP_ID", connectionDO.getGroupId());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return connections.size();
    }


    /**
     * Caches the row's child views once per inflated layout so binding does no findViewById
     * lookups.
     */
    public class viewHolder extends RecyclerView.ViewHolder {
        TextView kid_name, title, when, totalNewMessagesTextView;
        PolygonImageView KidImage;
        RelativeLayout itemLayout, hexagon_pic_layout;
        Button joinGroupButton;
        public viewHolder(View v) {
            super(v);
            kid_name = (TextView) v.findViewById(R.id.nameTextView);
            title = (TextView) v.findViewById(R.id.connectionTitleTextView);
            KidImage = (PolygonImageView) v.findViewById(R.id.circularImageView);
            when = (TextView) v.findViewById(R.id.dateTime);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
            totalNewMessagesTextView = (TextView) v.findViewById(R.id.totalNewMessagesTextView);
            hexagon_pic_layout = (RelativeLayout) v.findViewById(R.id.hexagon_pic_layout);
            joinGroupButton = (Button) v.findViewById(R.id.join_group_btn);

        }
    }
}
