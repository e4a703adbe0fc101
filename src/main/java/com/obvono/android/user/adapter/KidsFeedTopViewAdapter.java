/*
 * Builds the top strip of connection cards, each showing a first name, a subtitle describing the
 * connection, an updates badge and a profile picture; a tap opens KidHomeActivity for that
 * connection's uid. The subtitle is chosen in two stages: first from the connection type (the
 * viewer's own kid versus any other type), then replaced by the subtype whenever one is present.
 * The list is held by reference, and setConnections swaps it without notifying the RecyclerView.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class KidsFeedTopViewAdapter extends RecyclerView.Adapter<KidsFeedTopViewAdapter.ConnectedKidsViewHolder> {

    private List<ConnectionDO> connections;
    private Context context;

    public KidsFeedTopViewAdapter(Context context, List<ConnectionDO> connections) {
        this.connections = connections;
        this.context = context;
    }

    public void setConnections(List<ConnectionDO> connections) {
        this.connections = connections;

    }


    @Override
    public ConnectedKidsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.top_story_item, parent, false);

        ConnectedKidsViewHolder like = new ConnectedKidsViewHolder(itemView);
        return new ConnectedKidsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ConnectedKidsViewHolder holder, final int position) {
        final ConnectionDO connectionDO = connections.get(position);
        holder.kid_name.setText(connectionDO.getFirstName());

        // The constant-first comparison ignores case, so "Kid" or "KID" also take the own-kid
        // branch below; every other type is treated as someone else's connection.
        if (!"kid".equalsIgnoreCase(connectionDO.getType())) {
            holder.badgeValue.setText(connectionDO.getTotalUpdates());

            // Turns the raw type into a label: "friend_kid" becomes "friend kid", then "Friend
            // Kid" after WordUtils.capitalize uppercases each word's first letter, and the check
            // below turns it into "Friend's Kid"; a type like "best_friend" ends as "Best Friend".
            String connType = connectionDO.getType().replaceAll("_", " ");
            connType = WordUtils.capitalize(connType);
            // This is a substring test, so any type whose label contains "friend kid", such as
            // "friend_kids", also becomes "Friend's Kid".
            if (connType.toLowerCase().indexOf("friend kid") >= 0)
                connType = "Friend's Kid";
            holder.topItemSubTitle.setText(connType);
            holder.topItemSubTitle.setVisibility(View.VISIBLE);
            // The count is a string: the badge is hidden only for null or exactly "0", and any
            // other value, for example "3", is shown as it is.
            if ((connectionDO.getTotalUpdates() == null) || "0".equals(connectionDO.getTotalUpdates())) {
                holder.badgeValue.setVisibility(View.GONE);
            } else {
                holder.badgeValue.setText(connectionDO.getTotalUpdates());
                holder.badgeValue.setVisibility(View.VISIBLE);
            }


        } else {
            holder.topItemSubTitle.setText("My Kid");
            // Under phone-based sign-in the own-kid card reads "My Hive" instead of "My Kid".
            if(Helper.isPhoneBasedAuth()){
                holder.topItemSubTitle.setText("My Hive");
            }
            holder.topItemSubTitle.setVisibility(View.VISIBLE);
            if ((connectionDO.getTotalUpdates() == null) || "0".equals(connectionDO.getTotalUpdates())) {
                holder.badgeValue.setVisibility(View.GONE);
            } else {
                holder.badgeValue.setText(connectionDO.getTotalUpdates());
                holder.badgeValue.setVisibility(View.VISIBLE);
            }
        }
        // A non-null subtype overrides the subtitle from either branch, for example subtype
        // "cousin" shows "Cousin".
        if (connectionDO.getSubtype() != null) {
            holder.topItemSubTitle.setText(WordUtils.capitalize(connectionDO.getSubtype()));
        }
        GlideApp.with(context)
                .load(connectionDO.getProfilePic())
                .centerCrop()

                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.KidImage);


        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, KidHomeActivity.class);
                // Re-reads the list by the bound position at tap time rather than using
                // connectionDO, so if setConnections has swapped in a new list before a rebind,
                // the tap uses the new list's entry at that position.
                intent.putExtra("KID_ID", connections.get(position).getUid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return connections.size();
    }


    public class ConnectedKidsViewHolder extends RecyclerView.ViewHolder {
        TextView kid_name, topItemSubTitle;
        PolygonImageView KidImage;
        TextView badgeValue;
        LinearLayout itemLayout;

        public ConnectedKidsViewHolder(View v) {
            super(v);
            kid_name = (TextView) v.findViewById(R.id.topItemTitle);
            topItemSubTitle = (TextView) v.findViewById(R.id.topItemSubTitle);
            badgeValue = (TextView) v.findViewById(R.id.badge_value);
            KidImage = (PolygonImageView) v.findViewById(R.id.tsImageView);
            itemLayout = (LinearLayout) v.findViewById(R.id.item_layout);
        }
    }
}
