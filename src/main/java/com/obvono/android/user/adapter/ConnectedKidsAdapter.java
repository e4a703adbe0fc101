/*
 * Shows the user's connected kids as rows with a name, a relation line, an updates badge, a
 * birthday notice and a picture. A constructor flag picks what a tap does. In add-to-hive mode it
 * opens AddKidToHiveActivity, may dismiss a dialog on the host activity and resets the
 * "hives_recycler" preference. Otherwise it opens KidHomeActivity. Both routes pass the
 * connection's uid as "KID_ID". setOpenedFrom must be called before any click when the adapter is
 * hosted outside UserHomeNavigationActivity.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.hive.AddKidToHiveActivity;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.PrefManager;

import java.util.List;

public class ConnectedKidsAdapter extends RecyclerView.Adapter<ConnectedKidsAdapter.ConnectedKidsViewHolder> {


    private List<ConnectionDO> connections;
    private Context context;
    private boolean addKidToHive;
    private String openedFrom;

    private String hiveAddedKidId;

    /**
     * openedFrom and hiveAddedKidId stay null until their setters are called.
     */
    public ConnectedKidsAdapter(Context context, List<ConnectionDO> connections, boolean addKidToHive){
        this.connections = connections;
        this.context = context;
        this.addKidToHive = addKidToHive;
    }

    /**
     * Any non-null value skips the cast of the context to UserHomeNavigationActivity in the
     * add-to-hive click path.
     */
    public void setOpenedFrom(String openedFrom) {
        this.openedFrom = openedFrom;
    }

    public void setHiveAddedKidId(String hiveAddedKidId) {
        this.hiveAddedKidId = hiveAddedKidId;
    }

    /**
     * Only replaces the reference; the caller must trigger a refresh, and clicks on rows bound
     * earlier read from the new list.
     */
    public void setConnections(List<ConnectionDO> connections){
        this.connections = connections;
    }

    @Override
    public ConnectedKidsAdapter.ConnectedKidsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).
                inflate(R.layout.item_connected_kids, parent, false);

        ConnectedKidsAdapter.ConnectedKidsViewHolder connectedKidsViewHolder = new ConnectedKidsAdapter.ConnectedKidsViewHolder(itemView);

        return connectedKidsViewHolder;
    }

    @Override
    public void onBindViewHolder(final ConnectedKidsAdapter.ConnectedKidsViewHolder holder, final int position) {

        ConnectionDO connectionDO = connections.get(position);

        holder.kid_name.setText(connectionDO.getName());
        holder.kidParentsInfo.setText(connectionDO.getConnectionTitle());
        // A connection of type "kid" always reads "My kid", replacing the connection title set on
        // the previous line.
        if("kid".equals(connectionDO.getType())){
            holder.kidParentsInfo.setText("My kid");
        }

        // "0", null and empty all hide the badge. INVISIBLE keeps its space in the row, so the row
        // layout does not shift. Any other string, numeric or not, is shown as given.
        if("0".equals(connectionDO.getTotalUpdates()) || connectionDO.getTotalUpdates() == null || "".equals(connectionDO.getTotalUpdates())){
            holder.updatesLayout.setVisibility(View.INVISIBLE);
        }else{
            holder.updatesLayout.setVisibility(View.VISIBLE);
            holder.badgeValue.setText(connectionDO.getTotalUpdates());
        }

        // Asks Helper for a 7-day window. An empty result hides the birthday row, and any other
        // text is shown exactly as returned.
        String birthdayIn = Helper.isBirthdayInNextXDays(connectionDO.getBirthday(),7);
        if(!"".equalsIgnoreCase(birthdayIn)){
            holder.birthdayLayout.setVisibility(View.VISIBLE);
            holder.kidBirthday.setText(birthdayIn);
        }else{
            holder.birthdayLayout.setVisibility(View.GONE);
        }



        // The picture is loaded on every bind, even when it is null, so each reused row gets a new
        // image request.
        GlideApp
                .with(context)
                .load(connectionDO.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.KidImage);


        // position is captured when the row is bound, but the list is read when the tap happens.
        // The uid therefore comes from whichever list is current at click time.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("===>> ... here");

                if(addKidToHive == true){
                    System.out.println("===>> ... here1");
                    Intent intent = new Intent(context, AddKidToHiveActivity.class);
                    intent.putExtra("KID_ID",connections.get(position).getUid());

                    context.startActivity(intent);
                    // With openedFrom unset, the context is cast to UserHomeNavigationActivity to
                    // close its dialog; any other host activity would throw ClassCastException
                    // here.
                    if(openedFrom == null) {
                        ((UserHomeNavigationActivity) context).dismissDialog();
                    }
                    // Runs after the activity is started, resetting the "hives_recycler" entry
                    // through PrefManager.
                    new PrefManager(context).reset("hives_recycler");

                }else{
                    System.out.println("===>> ... here2");
                    Intent intent = new Intent(context, KidHomeActivity.class);
                    intent.putExtra("KID_ID",connections.get(position).getUid());

                    context.startActivity(intent);
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the current list; a null list throws here.
        return connections.size();
    }


    public class ConnectedKidsViewHolder extends RecyclerView.ViewHolder {


        TextView kid_name;
        TextView kidParentsInfo;
        TextView badgeValue;
        PolygonImageView KidImage;
        ImageView options;
        RelativeLayout itemLayout;
        LinearLayout birthdayLayout;
        TextView kidBirthday;
        LinearLayout updatesLayout;


        /**
         * Finds every child view once per inflated row; bind only fills in values.
         */
        public ConnectedKidsViewHolder(View v) {
            super(v);

            kid_name = (TextView) v.findViewById(R.id.kid_name);
            kidParentsInfo = (TextView) v.findViewById(R.id.parental_info);
            badgeValue = (TextView) v.findViewById(R.id.badge_value);
            KidImage = (PolygonImageView) v.findViewById(R.id.kid_thumbnail_pic);
            options = (ImageView) v.findViewById(R.id.kid_options);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
            birthdayLayout = (LinearLayout) v.findViewById(R.id.birthday_layout);
            kidBirthday = (TextView) v.findViewById(R.id.kid_birthday);
            updatesLayout = (LinearLayout) v.findViewById(R.id.updates_layout);


        }

    }

}
