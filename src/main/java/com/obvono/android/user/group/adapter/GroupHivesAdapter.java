/*
 * Binds HiveDO entries into RecyclerView rows, each showing a name, a kid-count and distance line,
 * a profile picture and a row of activity hexagons. onCreateViewHolder inflates a row and
 * GroupHivesViewHolder looks up all of its child views once. onBindViewHolder then fills them from
 * the entry at that position. Because holders are recycled, every bind first resets the visibility
 * of the row and of each hexagon, then turns on only what the current entry calls for. The backing
 * list is read in place, so callers replace it through setConnections and then notify the adapter
 * themselves. openKidList builds a dialog that lists a given set of UserMiniDO entries with
 * KidInHiveAdapter.
 */
package com.obvono.android.user.group.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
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
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.adapter.KidInHiveAdapter;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupHivesAdapter extends RecyclerView.Adapter<GroupHivesAdapter.GroupHivesViewHolder> {

    private Context context;
    private GroupDO groupDO;
    private String hiveMode;
    private String classMode;
    private String parentsManagedGroup;
    /**
     * Backing list for getItemCount and onBindViewHolder; it must not be null once the adapter is
     * attached.
     */
    private List<HiveDO> connections;

    public GroupHivesAdapter(Context context, List<HiveDO> connections) {
        this.connections = connections;
        this.context = context;
    }

    public void setGroupDO(GroupDO groupDO) {
        this.groupDO = groupDO;
    }

    public void setHiveMode(String hiveMode) {
        this.hiveMode = hiveMode;
    }

    public void setClassMode(String classMode) {
        this.classMode = classMode;
    }

    public void setParentsManagedGroup(String parentsManagedGroup) {
        this.parentsManagedGroup = parentsManagedGroup;
    }

    /**
     * Replaces the reference only; the caller must call notifyDataSetChanged or a range notify for
     * rows to refresh.
     */
    public void setConnections(List<HiveDO> connections) {
        this.connections = connections;
    }


    @Override
    public GroupHivesAdapter.GroupHivesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

            // Passing the parent with attachToRoot false lets the row's layout_* attributes apply,
            // while RecyclerView does the attaching itself.
            v = LayoutInflater.from(context)
                    .inflate(R.layout.item_group_hive, parent, false);
            GroupHivesAdapter.GroupHivesViewHolder vh = new GroupHivesAdapter.GroupHivesViewHolder(v);
            return vh;

    }

    @Override
    public void onBindViewHolder(GroupHivesAdapter.GroupHivesViewHolder holder, final int position) {
        // The position is used only within this bind; it is not captured by any listener.
        final HiveDO hiveDO = connections.get(position);

        holder.kid_name.setText(hiveDO.getName());

        // getTotalKids is display text, so a zero count is found by comparing it to "0 kids",
        // ignoring case. "0 Kids" hides the whole row with GONE, while "2 kids" or any other text
        // shows it. Both branches set visibility because a recycled holder may have been hidden
        // before.
        if("0 kids".equalsIgnoreCase(hiveDO.getTotalKids())) {
            holder.itemLayout.setVisibility(View.GONE);
        }else {
            holder.itemLayout.setVisibility(View.VISIBLE);

        }

        // With totalKids "2 kids" and distance "1.5 km", this line reads "2 kids ( ~1.5 km from
        // your place )".
        holder.kidParentsInfo.setText(hiveDO.getTotalKids()+" ( ~"+hiveDO.getDistanceFromYourLocation()+" from your place )");

        // The badge receives the distance text but is set to GONE a few lines below, so the text
        // is kept while not shown.
        holder.badgeValue.setText(hiveDO.getDistanceFromYourLocation());
        // The equals check is case-sensitive. An entry of type "kid" replaces the summary line set
        // above with "My kid".
        if("kid".equals(hiveDO.getType())) {

            holder.kidParentsInfo.setText("My kid");
        }

        // Every optional section and every hexagon starts hidden on each bind. Without this, a
        // recycled holder would keep the previous entry's icons.
        holder.updatesLayout.setVisibility(View.GONE);
        holder.badgeValue.setVisibility(View.GONE);
        holder.birthdayLayout.setVisibility(View.GONE);
        holder.activitySchool.setVisibility(View.GONE);
        holder.activityAerobics.setVisibility(View.GONE);
        holder.activityArts.setVisibility(View.GONE);
        holder.activityBadminton.setVisibility(View.GONE);
        holder.activityBasketball.setVisibility(View.GONE);
        holder.activityCraft.setVisibility(View.GONE);
        holder.activityCricket.setVisibility(View.GONE);
        holder.activityDance.setVisibility(View.GONE);
        holder.activityFootball.setVisibility(View.GONE);
        holder.activityGuitar.setVisibility(View.GONE);
        holder.activityGym.setVisibility(View.GONE);
        holder.activityKeyboard.setVisibility(View.GONE);
        holder.activityMartialArts.setVisibility(View.GONE);
        holder.activitySkating.setVisibility(View.GONE);
        holder.activitySwimming.setVisibility(View.GONE);
        holder.activityTennis.setVisibility(View.GONE);
        holder.activityYoga.setVisibility(View.GONE);
        // Only the map's keys matter; their values are ignored. The map must not be null, or the
        // loop throws.
        HashMap<String, String> typeMap = hiveDO.getTypeMap();
        for(Map.Entry<String, String> type : typeMap.entrySet()) {
            if(type.getKey() != null) {
                // Keys are trimmed and lower-cased before matching, so " Martial Arts " turns on
                // the martial arts hexagon. The art hexagon matches the key "art", not "arts".
                // Unknown keys are skipped, and two keys that normalize to the same name only show
                // one hexagon once.
                switch (type.getKey().trim().toLowerCase()) {
                    case "school":
                        holder.activitySchool.setVisibility(View.VISIBLE);
                        break;
                    case "aerobics":
                        holder.activityAerobics.setVisibility(View.VISIBLE);
                        break;
                    case "art":
                        holder.activityArts.setVisibility(View.VISIBLE);
                        break;
                    case "badminton":
                        holder.activityBadminton.setVisibility(View.VISIBLE);
                        break;
                    case "basketball":
                        holder.activityBasketball.setVisibility(View.VISIBLE);
                        break;
                    case "craft":
                        holder.activityCraft.setVisibility(View.VISIBLE);
                        break;
                    case "cricket":
                        holder.activityCricket.setVisibility(View.VISIBLE);
                        break;
                    case "dance":
                        holder.activityDance.setVisibility(View.VISIBLE);
                        break;
                    case "football":
                        holder.activityFootball.setVisibility(View.VISIBLE);
                        break;
                    case "guitar":
                        holder.activityGuitar.setVisibility(View.VISIBLE);
                        break;
                    case "gym":
                        holder.activityGym.setVisibility(View.VISIBLE);
                        break;
                    case "keyboard":
                        holder.activityKeyboard.setVisibility(View.VISIBLE);
                        break;
                    case "martial arts":
                        holder.activityMartialArts.setVisibility(View.VISIBLE);
                        break;
                    case "skating":
                        holder.activitySkating.setVisibility(View.VISIBLE);
                        break;
                    case "swimming":
                        holder.activitySwimming.setVisibility(View.VISIBLE);
                        break;
                    case "tennis":
                        holder.activityTennis.setVisibility(View.VISIBLE);
                        break;
                    case "yoga":
                        holder.activityYoga.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        // The profile picture is requested on every bind, replacing whatever image the recycled
        // holder's view held.
        GlideApp.with(context)
                .load(hiveDO.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.KidImage);
    }

    /**
     * The dialog list starts with an empty ArrayList; the given kids are then set on
     * KidInHiveAdapter and a full refresh is requested before the dialog is shown.
     */
    private void openKidList(ArrayList<UserMiniDO> kidsInClass) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_kid_in_hive_list, null);
        dialogBuilder.setView(dialogView);
        RecyclerView connectedGroupRecycleView = (RecyclerView) dialogView.findViewById(R.id.connected_groups_recycle_view);
        // setHasFixedSize tells the RecyclerView its own size does not depend on adapter content.
        connectedGroupRecycleView.setHasFixedSize(true);
        connectedGroupRecycleView.setLayoutManager(new LinearLayoutManager(context));
        final KidInHiveAdapter kidInHiveAdapter = new KidInHiveAdapter(context, new ArrayList<>(), false);
        connectedGroupRecycleView.setAdapter(kidInHiveAdapter);
        kidInHiveAdapter.setConnections(kidsInClass);
        kidInHiveAdapter.notifyDataSetChanged();

        final AlertDialog b = dialogBuilder.create();
        // The window background is made transparent so only the dialog layout's own drawing is
        // visible around the list.
        b.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        b.show();
    }

    @Override
    public int getItemCount() {
        return connections.size();
    }


    /**
     * Caches each child view of a row so binds avoid repeated findViewById calls; each id must
     * exist in item_group_hive or the matching field is null.
     */
    public class GroupHivesViewHolder extends RecyclerView.ViewHolder {

        TextView kid_name;
        TextView kidParentsInfo;
        TextView badgeValue;
        PolygonImageView KidImage;
        ImageView options;
        RelativeLayout itemLayout;
        LinearLayout birthdayLayout;
        TextView kidBirthday;
        LinearLayout updatesLayout;
        RelativeLayout activitySchool;// school hexagon
        RelativeLayout activityAerobics; // aerobics hexagon
        RelativeLayout activityArts; // arts hexagon
        RelativeLayout activityBadminton; // badminton hexagon
        RelativeLayout activityBasketball; // basketball hexagon
        RelativeLayout activityCraft; // crafts hexagon
        RelativeLayout activityCricket; // cricket hexagon
        RelativeLayout activityDance; // dance hexagon
        RelativeLayout activityFootball; // football hexagon
        RelativeLayout activityGuitar; // guitar hexagon
        RelativeLayout activityGym; // gym hexagon
        RelativeLayout activityKeyboard; // keyboard hexagon
        RelativeLayout activityMartialArts; // martial arts hexagon
        RelativeLayout activitySkating; // skating hexagon
        RelativeLayout activitySwimming; // swimming hexagon
        RelativeLayout activityTennis; // tennis hexagon
        RelativeLayout activityYoga; // yoga hexagon

        LinearLayout linearLayout8;

        /**
         * Fields are filled in the order the views appear in the holder, so a new hexagon needs a
         * field, a lookup here, a reset in onBindViewHolder and a case in its switch.
         */
        public GroupHivesViewHolder(View v) {
            super(v);
            kid_name = (TextView) v.findViewById(R.id.kid_name);
            kidParentsInfo = (TextView) v.findViewById(R.id.parental_info);
            badgeValue = (TextView) v.findViewById(R.id.badge_value);
            KidImage = (PolygonImageView) v.findViewById(R.id.kid_thumbnail_pic);
            options= (ImageView) v.findViewById(R.id.kid_options);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
            birthdayLayout = (LinearLayout) v.findViewById(R.id.birthday_layout);
            kidBirthday = (TextView) v.findViewById(R.id.kid_birthday);
            updatesLayout = (LinearLayout) v.findViewById(R.id.updates_layout);
            activitySchool = (RelativeLayout) v.findViewById(R.id.activity_school);
            activityAerobics = (RelativeLayout) v.findViewById(R.id.activity_aerobics);
            activityArts = (RelativeLayout) v.findViewById(R.id.activity_art);
            activityBadminton = (RelativeLayout) v.findViewById(R.id.activity_badminton);
            activityBasketball = (RelativeLayout) v. findViewById(R.id.activity_basketball);
            activityCraft = (RelativeLayout) v.findViewById(R.id.activity_craft);
            activityCricket = (RelativeLayout) v.findViewById(R.id.activity_cricket);
            activityDance = (RelativeLayout) v.findViewById(R.id.activity_dance);
            activityFootball = (RelativeLayout) v.findViewById(R.id.activity_football);
            activityGuitar = (RelativeLayout) v.findViewById(R.id.activity_guitar);
            activityGym = (RelativeLayout) v.findViewById(R.id.activity_gym);
            activityKeyboard = (RelativeLayout) v.findViewById(R.id.activity_keyboard);
            activityMartialArts = (RelativeLayout) v.findViewById(R.id.activity_martial_arts);
            activitySkating = (RelativeLayout) v.findViewById(R.id.activity_skating);
            activitySwimming = (RelativeLayout) v.findViewById(R.id.activity_swiming);
            activityTennis = (RelativeLayout) v.findViewById(R.id.activity_tennis);
            activityYoga = (RelativeLayout) v.findViewById(R.id.activity_yoga);
            linearLayout8 = (LinearLayout) v.findViewById(R.id.linearLayout8);
        }
    }
}
