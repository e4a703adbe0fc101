/*
 * Lists kids so the user can pick one for a post and, in check-in mode, toggle several for
 * check-in. Bind and tap both read and write the static Session fields selectedUserIdsForPost and
 * selectedUserIdsForCheckIn, so the selection is shared with anything else that uses Session. A
 * tap first makes the kid the post selection and asks the hosting CreatePostActivity or
 * CreateNewGroupActivity to reload its kid list. In check-in mode the same tap then toggles the
 * kid in the check-in list. Finally it asks the CreatePostActivity given to setCreatePostActivity
 * to load that kid's age.
 */
package com.obvono.android.user.adapter;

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
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.post.CreatePostActivity;
import com.obvono.android.user.group.CreateNewGroupActivity;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.Session;

import java.util.ArrayList;
import java.util.List;

public class SelectKidsAdapter extends RecyclerView.Adapter<SelectKidsAdapter.familyViewHolder> {

    private Context context;
    private boolean checkInMode=false;
    private List<ConnectionDO> connections;
    private boolean editable;
    /**
     * While this is null, taps skip the age lookup; the reload call depends on the Context type
     * instead.
     */
    private CreatePostActivity createPostActivity;
    /**
     * This field is separate from Session.selectedUserIdsForPost; the bind and tap code here read
     * and write only the Session field.
     */
    private String selectedUserIdsForPost="";
    private ArrayList<String> selectedUserIdsForCheckIn = new ArrayList<>();

    public SelectKidsAdapter(Context context, List<ConnectionDO> connections, boolean editable) {
        this.connections = connections;
        this.context=context;
        this.editable=editable;
        Log.d("EDITABLE", editable+"");
    }

    public void setCreatePostActivity(CreatePostActivity createPostActivity) {
        this.createPostActivity=createPostActivity;
    }

    public String getSelectedUserIdsForPost() {
        return selectedUserIdsForPost;
    }

    public void setSelectedUserIdsForPost(String selectedUserIdsForPost) {
        this.selectedUserIdsForPost = selectedUserIdsForPost;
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

    public void setConnections(List<ConnectionDO> connections) {
        this.connections=connections;
    }

    public class familyViewHolder extends RecyclerView.ViewHolder {


        TextView kid_name;
        PolygonImageView KidImage;
        LinearLayout itemLayout;
        ImageView selectedTag;


        public familyViewHolder(View v) {
            super(v);

            kid_name = v.findViewById(R.id.topItemTitle);
            KidImage = v.findViewById(R.id.tsImageView);
            itemLayout=v.findViewById(R.id.item_layout);
            selectedTag = v.findViewById(R.id.select_check);

        }
    }

    @Override
    public familyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_select_kid, parent, false);
        familyViewHolder vh = new familyViewHolder(v);
        familyViewHolder ep = new familyViewHolder(v);
        return ep;
    }

    @Override
    public void onBindViewHolder(final familyViewHolder holder, final int position) {
        final ConnectionDO connectionDO=connections.get(position);
        holder.kid_name.setText(connectionDO.getName());
        // The check mark starts hidden on every bind because a recycled row may still show an
        // earlier row's mark; the checks below can only make it visible.
        holder.selectedTag.setVisibility(View.GONE);

        GlideApp.with(context)
                .load(connectionDO.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.KidImage);

        // TextUtils.equals accepts null on either side. A row matching the post selection is
        // marked without consulting the check-in list.
        if(TextUtils.equals(Session.selectedUserIdsForPost, connectionDO.getUid())) {
            holder.selectedTag.setVisibility(View.VISIBLE);
        } else if(checkInMode) {
            boolean found=false;
            // A linear scan of the check-in list for this row's uid; outside check-in mode, only
            // the post selection can mark a row.
            for(int i=0; i<Session.selectedUserIdsForCheckIn.size(); i++) {
                if(Session.selectedUserIdsForCheckIn.get(i).equals(connectionDO.getUid())){
                    found=true;
                    break;
                }
            }

            if(found) {
                holder.selectedTag.setVisibility(View.VISIBLE);
            }
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("== ER #1");
                // A tap makes this kid the single post selection, replacing the previous one. In
                // check-in mode, a tap that deselects the kid clears the post selection below.
                Session.selectedUserIdsForPost = connectionDO.getUid();
                // Both reload requests run before the check-in toggle below, while the post
                // selection already points at this kid.
                if(context instanceof CreatePostActivity) {
                    ((CreatePostActivity) context).reloadKidList();
                }

                if(context instanceof CreateNewGroupActivity) {
                    ((CreateNewGroupActivity) context).reloadKidList();
                }

                // Example: with the list [u1, u2], tapping u2 removes index 1, leaving [u1], and
                // hides the mark; tapping u3 appends it, giving [u1, u2, u3], and shows the mark.
                if(checkInMode) {
                    boolean found=false;
                    int foundIndex=-1;
                    for(int i=0; i<Session.selectedUserIdsForCheckIn.size(); i++) {
                        if(Session.selectedUserIdsForCheckIn.get(i).equals(connectionDO.getUid())){
                            found=true;
                            foundIndex=i;
                            break;
                        }
                    }

                    if(!found) {
                        Session.selectedUserIdsForCheckIn.add(connectionDO.getUid());
                        holder.selectedTag.setVisibility(View.VISIBLE);
                    } else {
                        Session.selectedUserIdsForCheckIn.remove(foundIndex);
                        // Deselecting also clears the post selection that was set to this kid at
                        // the start of the tap, so no kid remains chosen for the post.
                        Session.selectedUserIdsForPost = "";
                        holder.selectedTag.setVisibility(View.GONE);
                    }
                }

                // Runs on every tap, including one that deselects the kid in check-in mode.
                if(SelectKidsAdapter.this.createPostActivity != null) {
                    System.out.println("== ER #2");
                    SelectKidsAdapter.this.createPostActivity.loadKidAge(connectionDO.getUid());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return connections.size();
    }


}
