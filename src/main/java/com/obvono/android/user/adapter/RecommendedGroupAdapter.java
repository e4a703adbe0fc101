/*
 * Shows recommended groups as rows with the group's name and picture, and turns a tap on a row
 * into a Join/Ignore dialog. Join opens GroupDetailActivity for that group ID. Ignore deletes the
 * recommendation from Firestore at groupRecommendation/<current user uid>/groups/<group id>. Once
 * that delete succeeds, removeItem drops the entry from the shown list. Whenever getItemCount
 * finds the list empty, it tells the GroupsFragment given to setGroupsFragment to hide its
 * recommended-group layout, so setGroupsFragment has to be called before the list is counted.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.obvono.android.R;
import com.obvono.android.dataobject.NotificationDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.fragment.GroupsFragment;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendedGroupAdapter extends RecyclerView.Adapter<RecommendedGroupAdapter.RecommendedGroupViewHolder> {

    private Context context;
    /**
     * Entries in display order, indexed by the adapter position in onBindViewHolder. removeItem
     * and setConnections replace this reference rather than editing the list.
     */
    private List<NotificationDO> connections;
    /**
     * The dialog most recently built by displayRecommendedGroupDialog; each call overwrites it,
     * and the button listeners dismiss whichever dialog is held here.
     */
    private AlertDialog dialog;
    private GroupsFragment grpupsFragment;

    public RecommendedGroupAdapter(Context context, List<NotificationDO> connections) {
        this.connections = connections;
        this.context=context;

    }

    /**
     * Only swaps the reference and raises no change notification, so the caller has to notify the
     * adapter before the new entries appear.
     */
    public void setConnections(List<NotificationDO> connections){
        this.connections=connections;
    }

    public void setGroupsFragment(GroupsFragment grpupsFragment) {
        this.grpupsFragment=grpupsFragment;
    }

    public class RecommendedGroupViewHolder extends RecyclerView.ViewHolder {

        TextView kid_name, topItemSubTitle, badgeValue;
        PolygonImageView KidImage;
        LinearLayout itemLayout;

        public RecommendedGroupViewHolder(View v) {
            super(v);

            kid_name = v.findViewById(R.id.topItemTitle);
            topItemSubTitle = v.findViewById(R.id.topItemSubTitle);
            badgeValue = v.findViewById(R.id.badge_value);
            KidImage = v.findViewById(R.id.tsImageView);
            itemLayout=v.findViewById(R.id.item_layout);
        }
    }

    @Override
    public RecommendedGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.top_story_item, parent, false);
        RecommendedGroupViewHolder vh = new RecommendedGroupViewHolder(v);
        RecommendedGroupViewHolder ep = new RecommendedGroupViewHolder(v);
        return ep;
    }

    @Override
    public void onBindViewHolder(final RecommendedGroupViewHolder holder, final int position) {
       final NotificationDO notificationDO = connections.get(position);
        holder.kid_name.setText(notificationDO.getName());
        holder.kid_name.setMaxLines(2);
        // Both views are hidden on every bind, so a recommendation row shows only the name and the
        // picture.
        holder.topItemSubTitle.setVisibility(View.GONE);
        holder.badgeValue.setVisibility(View.GONE);

        // Center-crops the group picture, first showing a thumbnail at half size, and lets Glide
        // cache both the source and the transformed image on disk.
        GlideApp.with(context)
                .load(notificationDO.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.KidImage);


        // The listener captures this bind's entry; when the holder is rebound for another
        // position, a new listener replaces it.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("RECOMMEND_GROUP_CLICKED", "");
                displayRecommendedGroupDialog(notificationDO);
            }
        });

    }

    @Override
    public int getItemCount() {
        Log.d("RECOMM_SIZE", ""+connections.size());

        // RecyclerView calls getItemCount often, so the hide request repeats on every count while
        // the list is empty.
        if (connections.size() <= 0) {
            grpupsFragment.hideRecommendedGroupLayout();
        }
        return connections.size();
    }

    /**
     * Builds a new list instead of editing the current one, so the list passed to the constructor
     * or to setConnections is left unchanged. Every entry whose group ID matches, ignoring case,
     * is dropped, and each removal is notified at its position among the entries still shown;
     * nothing is notified when nothing matches. Example: IDs [a, B, c] with "b" removed give
     * [a, c] and notify position 1.
     */
    private void removeItem(NotificationDO notification) {
        List<NotificationDO> tempConnections=new ArrayList<>();
            for(int i=0; i<connections.size(); i++) {
                if(connections.get(i).getGroupId().equalsIgnoreCase(notification.getGroupId())) {
                    notifyItemRemoved(tempConnections.size());
                } else {
                    tempConnections.add(connections.get(i));
                }
            }
        connections=tempConnections;
    }

    /**
     * Reuses the delete-confirmation layout: deleteDesc shows the group name, deleteDesc1 is made
     * visible with the recommendation message, and the two buttons are relabelled Join and Ignore.
     */
    public void displayRecommendedGroupDialog(final NotificationDO notification) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirmation, null);
        TextView deleteDescription = mView.findViewById(R.id.deleteDesc);
        deleteDescription.setText(notification.getName());
        TextView deleteDescription1 = mView.findViewById(R.id.deleteDesc1);
        deleteDescription1.setText(notification.getMessage());
        deleteDescription1.setVisibility(View.VISIBLE);

        Button proceedBtn = mView.findViewById(R.id.proceed_btn);
        proceedBtn.setText("Join");

        final Button cancelButton = mView.findViewById(R.id.cancel_btn);
        cancelButton.setText("Ignore");

        mBuilder.setView(mView);

        RecommendedGroupAdapter.this.dialog = mBuilder.create();
        // The window exists only after create(), so the transparent background is set here; it
        // lets the layout's own background and shape show instead of the default dialog frame.
        RecommendedGroupAdapter.this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The document path uses the signed-in user's uid, so a user has to be signed in
                // when Ignore is tapped.
                Helper.getFirestoreInstance().collection("groupRecommendation")
                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .collection("groups")
                        .document(notification.getGroupId())
                        .delete()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // On failure nothing happens: there is no message and the row
                                // stays in the list.
                                if(task.isSuccessful()) {
                                    Toast.makeText(context, "Successfully removed", Toast.LENGTH_LONG).show();
                                    removeItem(notification);
                                }
                            }
                        });
                // Dismissal does not wait for the delete; the completion listener still runs later
                // and updates the list.
                RecommendedGroupAdapter.this.dialog.dismiss();
            }
        });


        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Join leaves the Firestore recommendation and the list untouched, so the group
                // stays recommended after the detail screen opens.
                Intent viewIntent=new Intent(context, GroupDetailActivity.class);
                viewIntent.putExtra("GROUP_ID",notification.getGroupId());
                context.startActivity(viewIntent);

                RecommendedGroupAdapter.this.dialog.dismiss();
            }
        });

        RecommendedGroupAdapter.this.dialog.show();

    }


}
