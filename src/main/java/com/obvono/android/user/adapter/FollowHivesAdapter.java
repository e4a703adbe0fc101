/*
 * Shows a list of enterprise hives with name, tag and avatar, and lets the signed-in user follow
 * or unfollow each one or open it. onBindViewHolder fills a recycled row from the connections list
 * and wires three click handlers. The follow and unfollow handlers each read the user's node in
 * the Firebase database once, then either show a wait toast or write a flag under followEnterprise
 * or unfollowEnterprise. Because those reads finish later, isBoundTo checks that the row still
 * shows the same enterprise before its buttons are toggled.
 */
package com.obvono.android.user.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.EnterpriseBasicInfoDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.List;

public class FollowHivesAdapter extends RecyclerView.Adapter<FollowHivesAdapter.HivesViewHolder> {
    private Context context;
    /**
     * Backing list read by onBindViewHolder, getItemCount and isBoundTo; setConnections only swaps
     * the reference and calls no notify method, so callers must notify the adapter themselves.
     */
    private List<EnterpriseBasicInfoDO> connections;
    private ProgressDialog pd;

    public FollowHivesAdapter(Context context, List<EnterpriseBasicInfoDO> connections) {
        this.connections = connections;
        this.context = context;
        pd = new ProgressDialog(this.context);
    }

    public void setConnections(List<EnterpriseBasicInfoDO> connections) {
        this.connections = connections;
    }

    @Override
    public HivesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_follow_hives, parent, false);
        HivesViewHolder holder = new HivesViewHolder(itemLayoutView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final HivesViewHolder holder, int position) {
        // position comes from RecyclerView and must lie within connections, so the list must not
        // shrink without the adapter being notified.
        final EnterpriseBasicInfoDO enterprise = this.connections.get(position);
        holder.title.setText(enterprise.getName());
        holder.subTitle.setText(enterprise.getTag());
        holder.subTitle.setVisibility(View.VISIBLE);
        //load avatar
        GlideApp.with(this.context)
                .load(enterprise.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.profilePic);

        // Only the string "1", in any letter case, counts as following; null or any other value
        // shows the follow button. Exactly one of the two buttons is visible after binding.
        if (enterprise.getFollowing() != null && "1".equalsIgnoreCase(enterprise.getFollowing()))
        {
            holder.unfollowBtn.setVisibility(View.VISIBLE);
            holder.followBtn.setVisibility(View.GONE);
        }
        else
        {
            holder.unfollowBtn.setVisibility(View.GONE);
            holder.followBtn.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind, so a recycled holder never keeps the handler of
        // the enterprise it showed before.
        holder.followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the user node once instead of listening, and needs a signed-in user whose
                // uid keys that node. If the node does not exist, nothing is written and no
                // message appears.
                Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            UserDO userDO = dataSnapshot.getValue(UserDO.class);

                            // A recent unfollow blocks a new follow: any non-null entry for this
                            // enterprise id under unfollowEnterprise shows the wait toast and
                            // writes nothing.
                            if(userDO.getUnfollowEnterprise()!=null && userDO.getUnfollowEnterprise().get(enterprise.getEnterprise_id())!=null)
                            {
                                Toast.makeText(context, "You just unfollowed this hive. Please wait a few minutes before you can follow again!", Toast.LENGTH_SHORT).show();
                            }
                            else
                                {
                                    // Writes "1" with no completion listener, so the buttons
                                    // switch right away whether or not the write succeeds.
                                    Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("followEnterprise").child(enterprise.getEnterprise_id()).setValue("1");

                                    // The read above is asynchronous, and by now the holder may
                                    // show another row. The buttons change only if it still shows
                                    // this enterprise.
                                    if (isBoundTo(holder, enterprise)) {
                                        holder.unfollowBtn.setVisibility(View.VISIBLE);
                                        holder.followBtn.setVisibility(View.GONE);
                                    }
                                }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Failed to read value
                        Toast.makeText(context, "Could not update follow status. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        holder.unfollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            UserDO userDO = dataSnapshot.getValue(UserDO.class);

                            // Mirrors the follow check: an entry under followEnterprise for this
                            // id blocks the unfollow and only shows a toast.
                            if(userDO.getFollowEnterprise()!=null && userDO.getFollowEnterprise().get(enterprise.getEnterprise_id())!=null)
                            {
                                Toast.makeText(context, "You just followed this hive. Please wait a few minutes before you can unfollow!", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // An unfollow is recorded as a flag under unfollowEnterprise; the
                                // followEnterprise entry is not removed.
                                Helper.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("unfollowEnterprise").child(enterprise.getEnterprise_id()).setValue("1");

                                if (isBoundTo(holder, enterprise)) {
                                    holder.unfollowBtn.setVisibility(View.GONE);
                                    holder.followBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Failed to read value
                        Toast.makeText(context, "Could not update follow status. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // Tapping anywhere else on the row opens KidHomeActivity with the enterprise id as KID_ID.
        holder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, KidHomeActivity.class);
                intent.putExtra("KID_ID", enterprise.getEnterprise_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.connections.size();
    }

    /**
     * Returns true only when the holder has a valid adapter position, that position lies inside
     * the current list, and the item there is the same object as the one captured at bind time
     * (reference equality, not equals). For example, if the holder now sits at position 3 for
     * another enterprise, connections.get(3) is a different object and the check fails.
     */
    private boolean isBoundTo(HivesViewHolder holder, EnterpriseBasicInfoDO enterprise) {
        int pos = holder.getAdapterPosition();
        return pos != RecyclerView.NO_POSITION && pos < this.connections.size() && this.connections.get(pos) == enterprise;
    }

    /**
     * Holds the row's views, looked up once per inflated row so later binds avoid repeated
     * findViewById calls.
     */
    public class HivesViewHolder extends RecyclerView.ViewHolder {
        TextView title, subTitle;
        PolygonImageView profilePic;
        Button followBtn, unfollowBtn;
        RelativeLayout item_layout;
        public HivesViewHolder(View v) {
            super(v);

            this.title = (TextView) v.findViewById(R.id.title);
            this.subTitle = (TextView) v.findViewById(R.id.subtitle);
            this.profilePic = (PolygonImageView) v.findViewById(R.id.profilePic);
            this.followBtn = (Button) v.findViewById(R.id.followBtn);
            this.unfollowBtn = (Button) v.findViewById(R.id.unfollowBtn);
            this.item_layout = (RelativeLayout) v.findViewById(R.id.item_layout);
        }

    }
}
