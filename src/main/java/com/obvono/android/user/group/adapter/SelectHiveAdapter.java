/*
 * Shows hives as rows with a name and picture, and marks with a check the hive whose id equals the
 * static Session.selectedHiveIdForGroup. Tapping a row stores that hive's id in Session. When the
 * adapter's context is a CreateNewGroupActivity, the tap also calls its reloadHiveList. The marked
 * selection therefore lives in Session, shared across the process, and is separate from this
 * adapter's own selectedhiveIdForGroup field.
 */
package com.obvono.android.user.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.group.CreateNewGroupActivity;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.Session;

import java.util.List;

public class SelectHiveAdapter extends RecyclerView.Adapter<SelectHiveAdapter.hivesViewHolder> {

    private Context context;
    private List<HiveDO> hives;
    private boolean checkInMode = false;
    private boolean editable;
    /**
     * Starts empty, and only its getter and setter touch it. Binding and clicks read and write
     * Session.selectedHiveIdForGroup instead.
     */
    private String selectedhiveIdForGroup = "";

    public SelectHiveAdapter(Context context, List<HiveDO> hives, boolean editable) {
        this.hives = hives;
        this.context = context;
        this.editable = editable;
        Log.d("EDITABLE", "" + editable);
    }

    public String getSelectedhiveIdForGroup() {
        return selectedhiveIdForGroup;
    }

    public void setSelectedhiveIdForGroup(String selectedhiveIdForGroup) {
        this.selectedhiveIdForGroup = selectedhiveIdForGroup;
    }

    public void setCheckInMode(boolean checkInMode) {
        this.checkInMode = checkInMode;
    }

    /**
     * Swaps the reference only; the caller must notify the adapter.
     */
    public void setConnections(List<HiveDO> hives) {
        this.hives = hives;
    }

    @Override
    public hivesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_select_hive, parent, false);
        hivesViewHolder holder = new hivesViewHolder(itemView);
        return new hivesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(hivesViewHolder holder, int position) {
        final HiveDO hiveDO = hives.get(position);
        holder.hive_name.setText(hiveDO.getName());

        // Reset on every bind because holders are recycled. INVISIBLE rather than GONE keeps the
        // check's space, so rows keep the same layout whether marked or not.
        holder.selectedTag.setVisibility(View.INVISIBLE);

        // Half-size thumbnail first, with both fetched and transformed images cached on disk.
        GlideApp.with(context).load(hiveDO.getProfilePic()).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.hivePic);

        // TextUtils.equals is null-safe and treats two nulls as equal, so a hive with no id is
        // marked while Session holds null.
        if (TextUtils.equals(Session.selectedHiveIdForGroup, hiveDO.getHiveId()))
            holder.selectedTag.setVisibility(View.VISIBLE);


        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only updates the shared selection; nothing redraws the marks. In
                // CreateNewGroupActivity the chosen hive's groups are loaded as well.
                Session.selectedHiveIdForGroup = hiveDO.getHiveId();

                // Any other host gets only the Session update.
                if (context instanceof CreateNewGroupActivity) {
                    ((CreateNewGroupActivity) context).reloadHiveList();

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // Requires a non-null list.
        return hives.size();
    }

    /**
     * Holds the name, picture, clickable container and check mark found once per inflated row.
     */
    public class hivesViewHolder extends RecyclerView.ViewHolder {
        TextView hive_name;
        PolygonImageView hivePic;
        LinearLayout itemLayout;
        ImageView selectedTag;

        public hivesViewHolder(View v) {
            super(v);
            hive_name = (TextView) v.findViewById(R.id.hive_name);
            hivePic = (PolygonImageView) v.findViewById(R.id.hive_pic);
            itemLayout = (LinearLayout) v.findViewById(R.id.item_layout);
            selectedTag = (ImageView) v.findViewById(R.id.select_check);

        }
    }
}
