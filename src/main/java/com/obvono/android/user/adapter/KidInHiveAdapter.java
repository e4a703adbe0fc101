/*
 * Lists kids as rows in a RecyclerView, reusing the group-message row layout. Each bind fills the
 * name and title, loads the profile picture with Glide, and hides or blanks the parts of that
 * layout that have no kid data. Tapping a row starts KidHomeActivity with the kid's user id under
 * the "KID_ID" extra. The list is held by reference, and setConnections replaces it without
 * notifying the RecyclerView.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.List;

public class KidInHiveAdapter extends RecyclerView.Adapter<KidInHiveAdapter.viewHolder> {
    private List<UserMiniDO> connections;
    private Context context;

    private boolean checkInMode = false;

    private boolean editable;

    public KidInHiveAdapter(Context context, List<UserMiniDO> connections, boolean editable) {
        this.connections = connections;
        this.context = context;

        this.editable = editable;
        Log.d("EDITABLE", "" + editable);

    }

    public void setConnections(List<UserMiniDO> connections) {
        this.connections = connections;

    }


    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_group_message, parent, false);

        viewHolder holder = new viewHolder(itemView);
        return new viewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(viewHolder holder, int position) {
        // connectionDO is final so the click listener below captures the item bound here rather
        // than a position.
        final UserMiniDO connectionDO = connections.get(position);
        // The group-message layout carries an unread count and a separate hexagon picture layout;
        // both are hidden on every bind so kid rows never show them.
        holder.totalNewMessagesTextView.setVisibility(View.GONE);
        holder.hexagon_pic_layout.setVisibility(View.GONE);
        holder.kid_name.setText(connectionDO.getName());
        holder.title.setText(connectionDO.getTitle());
        // The date slot has no value for a kid entry, so its text is emptied on each bind.
        holder.when.setText("");
        // centerCrop fills the polygon-shaped view, thumbnail(0.5f) shows a half-resolution
        // version while the full image loads, and DiskCacheStrategy.ALL keeps both the fetched and
        // the transformed image on disk.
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
                // Uses the same "KID_ID" extra key as KidsFeedTopViewAdapter, but fills it here
                // from getUserId.
                intent.putExtra("KID_ID", connectionDO.getUserId());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return connections.size();
    }


    public class viewHolder extends RecyclerView.ViewHolder {
        TextView kid_name, title;
        PolygonImageView KidImage;
        TextView when;
        TextView totalNewMessagesTextView;
        RelativeLayout itemLayout;
        RelativeLayout hexagon_pic_layout;
        /**
         * Views are looked up once per inflated row; the field names differ from the layout ids,
         * for example kid_name is nameTextView and when is dateTime.
         */
        public viewHolder(View v) {
            super(v);
            kid_name = (TextView) v.findViewById(R.id.nameTextView);
            title = (TextView) v.findViewById(R.id.connectionTitleTextView);
            KidImage = (PolygonImageView) v.findViewById(R.id.circularImageView);
            when = (TextView) v.findViewById(R.id.dateTime);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
            totalNewMessagesTextView = (TextView) v.findViewById(R.id.totalNewMessagesTextView);
            hexagon_pic_layout = (RelativeLayout) v.findViewById(R.id.hexagon_pic_layout);
        }
    }

}
