/*
 * A RecyclerView adapter that shows users as rows with a name and a polygon-shaped profile
 * picture. Tapping a row opens DoYouKnowThisUserActivity for that user, unless the row is the
 * signed-in Firebase user. The list is held by reference and read directly by binding and by
 * getItemCount.
 */
package com.obvono.android.kid.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obvono.android.R;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.DoYouKnowThisUserActivity;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.List;

public class FollowerListAdapter extends RecyclerView.Adapter<FollowerListAdapter.ViewHolder> {
    private List<UserMiniDO> users;
    private Context context;

    public FollowerListAdapter(Context context, List<UserMiniDO> users) {
        this.users = users;
        this.context = context;
    }

    /**
     * Only swaps the list reference and does not notify, so rows on screen change only after the
     * caller notifies the adapter.
     */
    public void setUsers(List<UserMiniDO> users) {
        this.users = users;

    }

    //inflate the layout
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_follower, parent, false);

        // The layout is inflated against the parent for its layout params but not attached,
        // because RecyclerView attaches item views itself.
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The user is final so that the click listener below keeps this row's user even after the
        // holder is bound again.
        final UserMiniDO user = users.get(position);
        holder.title.setText(user.getName());
        // Loads the picture URL center-cropped, showing a half-size thumbnail first, and caches
        // both source and transformed images on disk.
        GlideApp.with(context)
                .load(user.getProfilePic())
                .centerCrop()
                .thumbnail(.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.profilePic);

        // A new listener replaces the old one on every bind, so a recycled holder never opens the
        // previous row's user.
        holder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                // The ids are compared ignoring case, and tapping your own row does nothing.
                if(!currentUser.getUid().equalsIgnoreCase(user.getUserId())) {
                    Intent intent = new Intent(context, DoYouKnowThisUserActivity.class);
                    intent.putExtra("INVITEE_ID", user.getUserId());
                    // Both flags are passed as the string "1" for the opened activity to read.
                    intent.putExtra("FINISH_ON_BACK", "1");
                    intent.putExtra("CONNECT_OR_CHAT_MODE", "1");
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();

    }

    /**
     * Looks up the child views once per inflated item so that binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        PolygonImageView profilePic;
        RelativeLayout item_layout;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            profilePic = (PolygonImageView) v.findViewById(R.id.profilePic);
            item_layout = (RelativeLayout)v.findViewById(R.id.item_layout);

        }
    }
}
