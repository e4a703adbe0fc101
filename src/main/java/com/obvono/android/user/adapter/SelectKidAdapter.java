/*
 * Lists kids with name, title and picture in the group-message row layout, hiding that layout's
 * message badge, hexagon picture and date. Tapping a row, when an InvitationActivity has been set,
 * passes the kid's user ID, a confirmation question, the join code, the role and the enterprise
 * name to selectKidToJoinHive. The question is assembled at tap time from the userRole,
 * enterpriseName and joinCode fields. For that reason, setUserRole, setEnterpriseName and
 * setJoinCode need to be called before the user can tap. If one of them was never set, Java string
 * concatenation writes "null" into the text.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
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
import com.obvono.android.user.InvitationActivity;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.List;

public class SelectKidAdapter extends RecyclerView.Adapter<SelectKidAdapter.viewHolder> {

    private Context context;
    private boolean checkInMode = false;
    private List<UserMiniDO> connections;
    private boolean editable;
    /**
     * While this is null, taps on rows do nothing.
     */
    private InvitationActivity invitationActivity;
    private String userRole;
    private String enterpriseName;
    private String joinCode;

    public SelectKidAdapter(Context context, List<UserMiniDO> connections, boolean editable) {
        this.connections = connections;
        this.context = context;
        this.editable = editable;

        Log.d("EDITABLE", editable + "");
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setInvitationActivity(InvitationActivity invitationActivity) {
        this.invitationActivity = invitationActivity;
    }

    public void setJoinCode(String joinCode) {
        this.joinCode = joinCode;
    }

    /**
     * Replaces the reference without notifying, so the caller must notify the adapter for the
     * change to show.
     */
    public void setConnections(List<UserMiniDO> connections) {
        this.connections = connections;
    }

    public class viewHolder extends RecyclerView.ViewHolder {


        TextView kid_name, title, when, totalNewMessagesTextView;
        PolygonImageView KidImage;
        RelativeLayout itemLayout, hexagon_pic_layout;

        public viewHolder(View v) {
            super(v);

            kid_name = v.findViewById(R.id.nameTextView);
            title = v.findViewById(R.id.connectionTitleTextView);
            KidImage = v.findViewById(R.id.circularImageView);
            when = v.findViewById(R.id.dateTime);
            itemLayout = v.findViewById(R.id.item_layout);
            totalNewMessagesTextView = v.findViewById(R.id.totalNewMessagesTextView);
            hexagon_pic_layout = v.findViewById(R.id.hexagon_pic_layout);
        }
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_group_message, parent, false);
        viewHolder vh = new viewHolder(v);
        viewHolder ep = new viewHolder(v);
        return ep;
    }

    @Override
    public void onBindViewHolder(viewHolder holder, final int position) {
        final UserMiniDO connectionDO = connections.get(position);
        // These views belong to the shared message-row layout and are hidden on every bind; the
        // date text is cleared so a recycled row shows no old value.
        holder.totalNewMessagesTextView.setVisibility(View.GONE);
        holder.hexagon_pic_layout.setVisibility(View.GONE);
        holder.kid_name.setText(connectionDO.getName());
        holder.title.setText(connectionDO.getTitle());
        holder.when.setText("");

        // Center-crops the kid's picture, shows a thumbnail at half size first, and lets Glide
        // cache both the source and the transformed image on disk.
        GlideApp.with(context)
                .load(connectionDO.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.KidImage);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(invitationActivity != null) {
                    // Example: the name Sam with role Coach and enterprise Lions gives "Do you
                    // want to connect Sam with Coach of Lions?".
                    invitationActivity.selectKidToJoinHive(connectionDO.getUserId(), "Do you want to connect "+connectionDO.getName() + " with " + userRole + " of " + enterpriseName +"?", joinCode, userRole, enterpriseName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return connections.size();
    }


}
