/*
 * Binds a list of groups into RecyclerView rows, each showing the group's name and picture and a
 * button that opens the group's detail screen. The adapter holds the list and Context passed in.
 * onCreateViewHolder inflates a row, onBindViewHolder fills it from the item at that position, and
 * getItemCount reports the list size.
 */
package com.obvono.android.user.group.adapter;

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

public class ExistingGroupAdapter extends RecyclerView.Adapter<ExistingGroupAdapter.GroupViewHolder>
{
    private List<GroupDO> groups;
    private Context context;


    public ExistingGroupAdapter(Context context, List<GroupDO> groups){
        this.groups = groups;
        this.context = context;
    }

    /**
     * Only swaps the list reference, so the caller must call notifyDataSetChanged or a similar
     * notify method afterwards, or the RecyclerView keeps showing the old rows.
     */
    public void setConnections(List<GroupDO> groups){
        this.groups = groups;

    }

    public class GroupViewHolder extends RecyclerView.ViewHolder{
        TextView nameTextView;
        PolygonImageView profilePicImageView;
        Button joinGroupButton;
        RelativeLayout itemLayout;

        public GroupViewHolder(View v) {
            super(v);
            nameTextView = v.findViewById(R.id.nameTextView);
            profilePicImageView = v.findViewById(R.id.profilePicImageView);
            joinGroupButton = v.findViewById(R.id.join_group_btn);
            itemLayout = v.findViewById(R.id.item_layout);
        }

    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).
                inflate(R.layout.item_exixting_group, viewGroup, false);
        return new GroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int i) {
        final GroupDO groupDO = groups.get(i);
        holder.nameTextView.setText(groupDO.getName());
        // Glide first shows a thumbnail at half the requested size, then the center-cropped full
        // image; DiskCacheStrategy.ALL keeps both the source and the transformed versions on disk.
        GlideApp.with(context).load(groupDO.getProfilePic()).centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.profilePicImageView);
        // The listener is set again on every bind, so a recycled row always opens the group it
        // currently shows, whose id goes to GroupDetailActivity under the GROUP_ID extra.
        holder.joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent groupDetailIntent = new Intent(context, GroupDetailActivity.class);
                groupDetailIntent.putExtra("GROUP_ID", groupDO.getGroupId());
                context.startActivity(groupDetailIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
