/*
 * Lists family members for a settings screen: first name, an optional subtitle showing the member
 * type, a count badge, an edit mark and a check-in mark. Flags set before binding choose what a
 * tap does. viewMode turns taps into log output only. checkInMode toggles the member's uid in the
 * static Session.selectedUserIdsForCheckIn list. Otherwise, tapping a kid opens AddKidActivity for
 * that kid. Non-kid members take their badge from the new-message count and kids from the update
 * count.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.AddKidActivity;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.Session;

import java.util.ArrayList;
import java.util.List;

public class SettingsFamilyAdapter extends RecyclerView.Adapter<SettingsFamilyAdapter.familyViewHolder> {

    private Context context;
    private boolean checkInMode=false;
    private boolean viewMode=false;
    private boolean showSubtitle=false;
    private List<ConnectionDO> connections;
    private boolean editable;
    /**
     * This list is separate from Session.selectedUserIdsForCheckIn; the bind and tap code here
     * read and write only the Session list.
     */
    private ArrayList<String> selectedUserIdsForCheckIn = new ArrayList<>();

    public SettingsFamilyAdapter(Context context, List<ConnectionDO> connections, boolean editable) {
        this.connections = connections;
        this.context=context;
        this.editable=editable;
        Log.d("EDITABLE", editable+"");
    }

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    public ArrayList<String> getSelectedUserIdsForCheckIn() {
        return selectedUserIdsForCheckIn;
    }

    public void setSelectedUserIdsForCheckIn(ArrayList<String> selectedUserIdsForCheckIn) {
        this.selectedUserIdsForCheckIn = selectedUserIdsForCheckIn;
    }

    public void setCheckInMode(boolean checkInMode) {
        this.checkInMode=checkInMode;
    }

    public class familyViewHolder extends RecyclerView.ViewHolder {


        TextView kid_name, subtitle, badgeValue;
        PolygonImageView KidImage;
        LinearLayout itemLayout;
        ImageView editTag;
        ImageView selectedTag;


        public familyViewHolder(View v) {
            super(v);

            kid_name = v.findViewById(R.id.topItemTitle);
            subtitle = v.findViewById(R.id.topItemSubTitle);
            badgeValue = v.findViewById(R.id.badge_value);
            KidImage = v.findViewById(R.id.tsImageView);
            itemLayout=v.findViewById(R.id.item_layout);
            editTag = v.findViewById(R.id.edit_tag);
            selectedTag = v.findViewById(R.id.selected_tag);

        }
    }

    public void setConnections(List<ConnectionDO> connections){
        this.connections=connections;
    }

    public void setViewMode(boolean viewMode) {
        this.viewMode=viewMode;
    }

    @Override
    public familyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_family_settings, parent, false);
        familyViewHolder vh = new familyViewHolder(v);
        familyViewHolder ep = new familyViewHolder(v);
        return ep;
    }

    @Override
    public void onBindViewHolder(final familyViewHolder holder, final int position) {
        final ConnectionDO connectionDO=connections.get(position);
        holder.kid_name.setText(connectionDO.getFirstName());
        // The title is always written first. When showSubtitle is true, it is replaced by the
        // member type, so a kid shows "kid"; when false, the view is simply hidden.
        holder.subtitle.setText(connectionDO.getTitle());

        if(!showSubtitle) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(connectionDO.getType());
        }

        // For non-kids the badge shows whenever the new-message count is non-null, even "0". For
        // kids, "0" or null hides it. Example: a kid with updates "3" shows 3, with "0" shows
        // nothing.
        if(!"kid".equalsIgnoreCase(connectionDO.getType())) {
            holder.badgeValue.setVisibility(connectionDO.getTotalNewMessages() != null ? View.VISIBLE : View.GONE);
            holder.badgeValue.setText(connectionDO.getTotalNewMessages());
        } else {
            if("0".equals(connectionDO.getTotalUpdates())) {
                holder.badgeValue.setVisibility(View.GONE);
            } else {
                holder.badgeValue.setVisibility(connectionDO.getTotalUpdates() != null ? View.VISIBLE : View.GONE);
                holder.badgeValue.setText(connectionDO.getTotalUpdates());
            }
        }

        // Only spouse and kid set the edit mark while editable; any other type keeps whatever
        // visibility the view already had.
        if(editable) {
            if("spouse".equalsIgnoreCase(connectionDO.getType())) {
                holder.editTag.setVisibility(View.GONE);
            } else if("kid".equalsIgnoreCase(connectionDO.getType())) {
                holder.editTag.setVisibility(View.VISIBLE);
            }
        } else {
            holder.editTag.setVisibility(View.GONE);
        }

        GlideApp.with(context)
                .load(connectionDO.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.KidImage);

        // Outside check-in mode the check mark is not touched, so it keeps its layout default or
        // the state from a previous bind.
        if(checkInMode) {
            boolean found=false;
            for(int i=0; i<Session.selectedUserIdsForCheckIn.size(); i++) {
                if(Session.selectedUserIdsForCheckIn.get(i).equals(connectionDO.getUid())){
                    found=true;
                    break;
                }
            }

            if(found) {
                holder.selectedTag.setVisibility(View.VISIBLE);
            } else {
                holder.selectedTag.setVisibility(View.GONE);
            }
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("-- 22 -- ");
                // viewMode wins over checkInMode, so in view mode a tap changes neither the
                // check-in list nor the screen.
                if(viewMode) {
                    System.out.println("-- 22 -- #1");
                } else {
                    if(checkInMode) {
                        System.out.println("-- 22 -- #2");
                        boolean found=false;
                        int foundIndex=-1;
                        for(int i=0; i<Session.selectedUserIdsForCheckIn.size(); i++) {
                            if(Session.selectedUserIdsForCheckIn.get(i).equals(connectionDO.getUid())){
                                found=true;
                                foundIndex=i;
                                break;
                            }
                        }

                        // A toggle: an absent uid is appended and marked, a present one is removed
                        // at its index and unmarked; the row is updated directly, without
                        // notifying the adapter.
                        if(!found) {
                            Session.selectedUserIdsForCheckIn.add(connectionDO.getUid());
                            holder.selectedTag.setVisibility(View.VISIBLE);
                        } else {
                            Session.selectedUserIdsForCheckIn.remove(foundIndex);
                            holder.selectedTag.setVisibility(View.GONE);
                        }
                    } else {
                        System.out.println("-- 22 -- #3");
                        // Outside both modes, only kid rows respond to a tap; spouse and other
                        // types do nothing.
                        if("kid".equalsIgnoreCase(connectionDO.getType())) {
                            Intent viewIntent=new Intent(context, AddKidActivity.class);
                            viewIntent.putExtra("KID_ID", connectionDO.getUid());
                            context.startActivity(viewIntent);
                        }
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return connections.size();
    }


}
