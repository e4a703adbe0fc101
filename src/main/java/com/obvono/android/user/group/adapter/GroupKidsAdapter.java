/*
 * Shows a list of user records as rows with a name, a title line, a profile picture and a set of
 * activity badges, and lets the list be narrowed by a text query. The adapter keeps two lists: the
 * full `connections` list and the `mFilteredData` list that the rows actually display; the filter
 * replaces the second while leaving the first intact. The mode setters change how rows are drawn,
 * but they only take effect the next time a row is bound. Tapping a row reads the user's record
 * from the Firebase Realtime Database. It opens `KidHomeActivity` when the signed-in user is a
 * parent or is connected to a parent, and otherwise asks a hosting `GroupDetailTabsActivity` for a
 * mini profile.
 */
package com.obvono.android.user.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupKidsAdapter extends RecyclerView.Adapter<GroupKidsAdapter.GroupKidsViewHolder> implements Filterable{

    private Context context;
    /**
     * The full, unfiltered list that every query in `getFilter` searches.
     */
    private List<UserDO> connections;
    /**
     * The list that positions, `getItemCount` and binding index into; it is either the same object
     * as `connections` or a filter result.
     */
    private List<UserDO> mFilteredData;
    /**
     * Any non-null, non-empty value stops activity badges from being shown in bound rows.
     */
    private String hiveMode;
    private boolean doNotShowDistance = false;
    /**
     * Like `hiveMode`, any non-null, non-empty value stops activity badges from being shown.
     */
    private String apartmentMode;


    /**
     * Both lists start as the same `kids` object, so until a filter runs the rows show that list
     * directly; an empty list gives zero rows.
     */
    public GroupKidsAdapter(Context context, List<UserDO> kids){
        this.connections = kids;
        this.mFilteredData = kids;
        this.context = context;
    }

    /**
     * Only stores the value and does not redraw, so rows already on screen keep their badges until
     * they are bound again.
     */
    public void setHiveMode(String hiveMode){
        this.hiveMode = hiveMode;
    }

    public void setDoNotShowDistance(boolean doNotShow){
        this.doNotShowDistance = doNotShow;
    }

    public void setApartmentMode(String apartmentMode){
        this.apartmentMode = apartmentMode;
    }


    /**
     * Replaces both the full and the displayed list, which drops any active filter result; this
     * method does not call `notifyDataSetChanged` itself.
     */
    public void setConnections(List<UserDO> connections){
        this.connections = connections;
        this.mFilteredData = connections;
    }

    @Override
    public GroupKidsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but `attachToRoot` false gives the row the parent's layout
        // params, while the `RecyclerView` does the attaching itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.item_group_kids, parent, false);
        GroupKidsViewHolder viewHolder = new GroupKidsViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final GroupKidsViewHolder holder, final int position) {
        // The position refers to the filtered list, so after a search position 0 is the first
        // match rather than the first entry of `connections`.
        final UserDO userDO = mFilteredData.get(position);
        holder.kid_name.setText(userDO.getName());
        holder.kidParentsInfo.setText(userDO.getTitle());

        /* Reset Activity Views */
        holder.activityAerobics.setVisibility(View.GONE);
        // Holders are recycled, so all sixteen badges (including aerobics above) start hidden
        // before the hive loop re-shows only this user's; without the reset, a previous row's
        // badges would stay visible.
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

        if(apartmentMode != null && ("1").equalsIgnoreCase(apartmentMode)){
        }

        if(doNotShowDistance){
        }


        // For records whose type is exactly "kid" (case-sensitive), the title set above is
        // overwritten with fixed text.
        if("kid".equals(userDO.getType())){
            holder.kidParentsInfo.setText("My kid");
        }

        // Hide updates for Now
        holder.updatesLayout.setVisibility(View.INVISIBLE);


        // Birthday within the next 7 days; the birthday layout is kept hidden either way
        String strBirthday = Helper.isBirthdayInNextXDays(userDO.getDateOfBirth(),7);
        Log.d("BIRTHDAYS : ", strBirthday + " : " + userDO.getDateOfBirth());
        if(!("").equalsIgnoreCase(strBirthday)){
            holder.birthdayLayout.setVisibility(View.GONE);
            holder.kidBirthday.setText(strBirthday);
        }else{
            holder.birthdayLayout.setVisibility(View.GONE);
        }

        // The loop below needs `getHiveList` to return a non-null list whenever the badge branch
        // runs.
        List<HiveDO> hivesList = userDO.getHiveList();

        // Badges are drawn only when both modes are null or empty; for example, with `hiveMode`
        // "x" the loop is skipped and all badges stay hidden from the reset.
        if((hiveMode == null || ("").equalsIgnoreCase(hiveMode)) && (apartmentMode== null || ("").equalsIgnoreCase(apartmentMode))) {
            for (HiveDO hive : hivesList) {
                String selectedHiveType = hive.getType();
                Log.d("ACTIVITIES : ", userDO.getName() + " : " + selectedHiveType);
                // Hives with a null type are skipped. Matching is exact and case-sensitive, so
                // "Martial Arts" needs its space and an unlisted type matches no case and shows
                // nothing. Two hives of the same type just set the same badge visible twice.
                if (selectedHiveType != null) {
                    switch (selectedHiveType) {
                        case "Aerobics":
                            holder.activityAerobics.setVisibility(View.VISIBLE);
                            break;
                        case "Badminton":
                            holder.activityBadminton.setVisibility(View.VISIBLE);
                            break;
                        case "Craft":
                            holder.activityCraft.setVisibility(View.VISIBLE);
                            break;
                        case "Cricket":
                            holder.activityCricket.setVisibility(View.VISIBLE);
                            break;
                        case "Football":
                            holder.activityFootball.setVisibility(View.VISIBLE);
                            break;
                        case "Gym":
                            holder.activityGym.setVisibility(View.VISIBLE);
                            break;
                        case "Martial Arts":
                            holder.activityMartialArts.setVisibility(View.VISIBLE);
                            break;
                        case "Swimming":
                            holder.activitySwimming.setVisibility(View.VISIBLE);
                            break;
                        case "Yoga":
                            holder.activityYoga.setVisibility(View.VISIBLE);
                            break;
                        case "Art":
                            holder.activityArts.setVisibility(View.VISIBLE);
                            break;
                        case "Basketball":
                            holder.activityBasketball.setVisibility(View.VISIBLE);
                            break;
                        case "Dance":
                            holder.activityDance.setVisibility(View.VISIBLE);
                            break;
                        case "Guitar":
                            holder.activityGuitar.setVisibility(View.VISIBLE);
                            break;
                        case "Keyboard":
                            holder.activityKeyboard.setVisibility(View.VISIBLE);
                            break;
                        case "Skating":
                            holder.activitySkating.setVisibility(View.VISIBLE);
                            break;
                        case "Tennis":
                            holder.activityTennis.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }

        // Glide center-crops the picture and first shows a half-size thumbnail request.
        // `DiskCacheStrategy.ALL` keeps both the fetched data and the transformed result on disk,
        // so rebinding the same row can load from cache.
        GlideApp.with(context)
                .load(userDO.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.KidImage);


        holder.options.setVisibility(View.INVISIBLE);

        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The popup is anchored to the options icon and uses the same menu resource in
                // both branches; for kid entries (case-insensitive here) the edit item is
                // additionally made visible.
                PopupMenu popup = new PopupMenu(context, holder.options);

                if("kid".equalsIgnoreCase(userDO.getType())){
                    popup.inflate(R.menu.menu_kid_list_options);
                    popup.getMenu().findItem(R.id.kid_options_edit).setVisible(true);
                }else{
                    popup.inflate(R.menu.menu_kid_list_options);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returning false reports every selected item as not handled.
                        switch(item.getItemId()){
                            default:
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });

        // Each tap starts a fresh one-time read of users/<userId> rather than using the bound
        // record, so the parent ids checked below come from the database at tap time.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.getInstance().getReference().child("users").child(userDO.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // If the user node does not exist, the tap does nothing: no screen opens
                        // and no message appears.
                        if (dataSnapshot.exists()) {
                            final UserDO kidDetail = dataSnapshot.getValue(UserDO.class);

                            // This needs a signed-in user. The current uid is compared
                            // case-insensitively with both parent ids, and a match on either opens
                            // the kid's home screen with the list record's id as `KID_ID`.
                            if (FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(kidDetail.getFatherId()) || FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(kidDetail.getMotherId())){
                                Intent intent = new Intent(context, KidHomeActivity.class);
                                intent.putExtra("KID_ID", userDO.getUserId());
                                context.startActivity(intent);
                            }else{
                                // For a non-parent, a second one-time read fetches
                                // connections/<currentUid> and scans its children one by one.
                                Helper.getInstance().getReference().child("connections").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        boolean isKidFound = false;
                                        if(dataSnapshot.exists()){
                                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                                ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                                                // Connections with a null uid are skipped, and the
                                                // first one equal to either parent ends the scan;
                                                // for example, with connections A and B and the
                                                // father being B, the match is found at B.
                                                if(connectionDO.getUid() != null && (connectionDO.getUid().equalsIgnoreCase(kidDetail.getFatherId()) || connectionDO.getUid().equalsIgnoreCase(kidDetail.getMotherId()))){
                                                    isKidFound = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if(isKidFound){
                                            Intent intent = new Intent(context, KidHomeActivity.class);
                                            intent.putExtra("KID_ID", userDO.getUserId());
                                            context.startActivity(intent);
                                        }else{
                                            // When no connection matches, a mini profile is shown
                                            // only if the adapter's context is a
                                            // `GroupDetailTabsActivity`; with any other host the
                                            // tap has no visible result.
                                            if(context instanceof GroupDetailTabsActivity){
                                                ((GroupDetailTabsActivity) context).displayKidMiniProfile(userDO.getUserId());
                                            }
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // One exclamation mark here versus two in the outer
                                        // handler tells apart which of the two reads failed.
                                        Toast.makeText(context,"Unable to Access!",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(context,"Unable to Access!!",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counting the filtered list keeps the count consistent with the positions used in
        // `onBindViewHolder`.
        return mFilteredData.size();
    }

    @Override
    public Filter getFilter() {
        // A new `Filter` is built on each call; it reads `connections` when it filters and writes
        // `mFilteredData` when it publishes.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // `Filter` runs `performFiltering` on a worker thread, so this method only reads
                // `connections` and builds a new list instead of touching the displayed one.
                String charString = charSequence.toString();
                List<UserDO> result;
                // An empty query returns the full list object itself, which restores every row.
                if (charString.isEmpty()) {
                    result = connections;
                } else {

                    List<UserDO> filteredList = new ArrayList<>();
                    int counter = 0;
                    // A record matches when its name or title contains the query, ignoring case;
                    // for example, "an" matches the name "Hannah". Both name and title must be
                    // non-null for every record.
                    for (UserDO data : connections) {
                        counter++;
                        Log.e("search_text_data", data.getName());
                        // Here is where we set the filtering criteria.
                        if (data.getName().toLowerCase().contains(charString.toLowerCase()) || data.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            Log.e("search_text_found", data.getName());
                            filteredList.add(data);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // `Filter` calls `publishResults` on the main thread, where the displayed list is
                // swapped and every row is redrawn from its new position.
                mFilteredData = (List<UserDO>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Each row's views are looked up once when the row is inflated, so binding only sets values on
     * cached references.
     */
    public class GroupKidsViewHolder extends RecyclerView.ViewHolder {
        PolygonImageView KidImage;
        TextView kidParentsInfo,kid_name,badgeValue,distanceValue;
        ImageView options;
        RelativeLayout itemLayout;
        LinearLayout birthdayLayout;
        TextView kidBirthday;
        LinearLayout updatesLayout;
        LinearLayout distanceBadgeLayout;
        LinearLayout linearLayout8;
        RelativeLayout activityAerobics,activityArts,activityBadminton,activityBasketball,activityCraft,activityCricket,activityDance,activityFootball,activityGuitar,activityGym,activityKeyboard,activityMartialArts,activitySkating,activitySwimming,activityTennis,activityYoga;

        public GroupKidsViewHolder(View v) {
            super(v);
            kid_name = v.findViewById(R.id.kid_name);
            kidParentsInfo = v.findViewById(R.id.parental_info);
            badgeValue  = v.findViewById(R.id.badge_value);
            distanceValue = v.findViewById(R.id.distance_value);
            KidImage = v.findViewById(R.id.kid_thumbnail_pic);
            options = v.findViewById(R.id.kid_options);
            itemLayout = v.findViewById(R.id.item_layout);
            birthdayLayout = v.findViewById(R.id.birthday_layout);
            kidBirthday = v.findViewById(R.id.kid_birthday);
            updatesLayout = v.findViewById(R.id.updates_layout);
            distanceBadgeLayout = v.findViewById(R.id.distance_badge_layout);
            activityAerobics = v.findViewById(R.id.activity_aerobics);
            activityArts = v.findViewById(R.id.activity_art);
            activityBadminton = v.findViewById(R.id.activity_badminton);
            activityBasketball = v.findViewById(R.id.activity_basketball);
            activityCraft = v.findViewById(R.id.activity_craft);
            activityCricket = v.findViewById(R.id.activity_cricket);
            activityDance = v.findViewById(R.id.activity_dance);
            activityFootball = v.findViewById(R.id.activity_football);
            activityGuitar = v.findViewById(R.id.activity_guitar);
            activityGym = v.findViewById(R.id.activity_gym);
            activityKeyboard = v.findViewById(R.id.activity_keyboard);
            activityMartialArts = v.findViewById(R.id.activity_martial_arts);
            activitySkating = v.findViewById(R.id.activity_skating);
            activitySwimming = v.findViewById(R.id.activity_swiming);
            activityTennis = v.findViewById(R.id.activity_tennis);
            activityYoga = v.findViewById(R.id.activity_yoga);
            linearLayout8 = v.findViewById(R.id.linearLayout8);
        }
    }
}
