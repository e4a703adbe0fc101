/*
 * Shows a group's topics as rows with the topic name and an unread badge, and opens ChatActivity
 * for the tapped topic. The topic list comes from the constructor or setConnections. The group id
 * and the title, subtitle and profile-picture strings come from setters and are read only inside
 * the click handler, so values set after a row is bound still reach its intent. The constructor
 * also loads two Roboto typefaces from the app's assets into static fields.
 */
package com.obvono.android.user.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.dataobject.GroupTopicDO;
import com.obvono.android.user.ChatActivity;

import java.util.List;

public class GroupTopicsAdapter extends RecyclerView.Adapter<GroupTopicsAdapter.GroupTopicsViewHolder> {

    private Context context;
    private List<GroupTopicDO> topics;
    private String inputTitle;
    private String inputSubtitle;
    private String inputProfilePic;
    private String groupId;

    /**
     * Static, so every adapter built replaces the fonts any earlier instance loaded.
     */
    static Typeface robotoLight,robotoRegular;
    AssetManager am;
    String roboto_l,roboto_r;


    /**
     * Fonts are read through the application context's AssetManager, and Typeface.createFromAsset
     * throws if either font file is absent from assets.
     */
    public GroupTopicsAdapter(Context context, List<GroupTopicDO> topics) {
        this.topics = topics;
        this.context = context;
        am = context.getApplicationContext().getAssets();
        roboto_l = "fonts/Roboto-Light.ttf";
        robotoLight = Typeface.createFromAsset(am,roboto_l);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);

    }

    public void setInputTitle(String inputTitle) {
        this.inputTitle = inputTitle;
    }

    public void setInputSubtitle(String inputSubtitle) {
        this.inputSubtitle = inputSubtitle;
    }

    public void setInputProfilePic(String inputProfilePic) {
        this.inputProfilePic = inputProfilePic;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for visible rows to change.
     */
    public void setConnections(List<GroupTopicDO> topics) {
        this.topics = topics;
    }

    /**
     * Must be set before a row is tapped, since it is concatenated into the chat path at click
     * time.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public GroupTopicsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_group_topics, parent, false);
        GroupTopicsViewHolder holder = new GroupTopicsViewHolder(itemView);
        return new GroupTopicsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GroupTopicsViewHolder holder, int position) {
        // Position indexes the current list, which must still have the size getItemCount last
        // reported.
        final GroupTopicDO groupTopicDO = topics.get(position);

        System.out.println("===>> ttt "+groupTopicDO.getTopicName()+" // "+groupTopicDO.getTopicId());

        holder.topic_name.setText(groupTopicDO.getTopicName());

        // A null count or the string "0" hides the badge, and GONE frees its space. Any other
        // string, e.g. "3", is shown as it is. Both branches set visibility because a recycled
        // holder may still show the previous row's badge.
        if (groupTopicDO.getTotalNewMessages() == null || "0".equalsIgnoreCase(groupTopicDO.getTotalNewMessages())) {

            holder.badgeValue.setVisibility(View.GONE);
        }else{
            holder.badgeValue.setVisibility(View.VISIBLE);
            holder.badgeValue.setText(groupTopicDO.getTotalNewMessages());
        }

        // A new listener is attached on every bind, replacing the old one, so a recycled row opens
        // the topic it now shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                        System.out.println("===>> ... // ... "+groupId+" // "+groupTopicDO.getTopicId());

                Intent i = new Intent(GroupTopicsAdapter.this.context, ChatActivity.class);
                // The path is topicChats/<groupId>/<topicId>, e.g. group g1 and topic t7 give
                // topicChats/g1/t7.
                i.putExtra("MESSAGES_CHILD", "topicChats/"+ groupId + "/" + groupTopicDO.getTopicId());
                i.putExtra("GROUP_ID", groupId);
                i.putExtra("TOPIC_ID", groupTopicDO.getTopicId());
                i.putExtra("TOPIC_TITLE", groupTopicDO.getTopicName());
                i.putExtra("INPUT_TITLE", inputTitle);
                i.putExtra("INPUT_SUBTITLE", inputSubtitle);
                i.putExtra("INPUT_PROFILE_PIC", inputProfilePic);
                context.startActivity(i);

            }
        });

    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; an empty one gives zero rows.
        return topics.size();
    }

    /**
     * Looks up the title, badge and clickable container once per inflated row.
     */
    public class GroupTopicsViewHolder extends RecyclerView.ViewHolder {

        TextView topic_name, badgeValue;
        RelativeLayout itemLayout;

        public GroupTopicsViewHolder(View v) {
            super(v);

            topic_name = (TextView) v.findViewById(R.id.topic_title);

            badgeValue = (TextView) v.findViewById(R.id.badge_value);

            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);

        }
    }
}
