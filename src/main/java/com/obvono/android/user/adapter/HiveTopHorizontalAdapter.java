/*
 * Shows connections as horizontal tiles, each with a hexagonal picture, a title and subtitle, an
 * unread badge and an optional official badge, and decides what a tap on a tile does. The setters
 * configure the adapter and are read when a tile is bound or tapped, so they must be called before
 * the tiles they should affect are bound or tapped. A tap is resolved in a fixed order: openMap
 * equal to "1" opens a hive dialog with map and, for a kid, removal options; otherwise viewType
 * "chat" opens a group screen or a chat; otherwise a dialog lists every connection from
 * allConnections that shares the tapped hive id. The kid removal path changes both the shown list
 * and the kid's hives in the Firebase database, and the map dialog's buttons reach that dialog
 * through a shared field.
 */
package com.obvono.android.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.user.ChatActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;
import com.obvono.android.user.group.SchoolGroupActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.PrefManager;
import com.obvono.android.utility.guide_view.animation.GuideViewListener;
import com.obvono.android.utility.guide_view.shape.Focus;
import com.obvono.android.utility.guide_view.shape.FocusGravity;
import com.obvono.android.utility.guide_view.shape.ShapeType;
import com.obvono.android.utility.guide_view.view.GuideView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tiles come from the connections list, which setConnections, setConnectionsNoSorting and
 * removeItem change. The tap behaviour is chosen from the flag and string fields at the moment of
 * the tap.
 */
public class HiveTopHorizontalAdapter extends RecyclerView.Adapter<HiveTopHorizontalAdapter.HiveTopHorizontalViewHolder> implements GuideViewListener {

    /**
     * Besides inflating and starting activities, this is cast to KidHomeActivity in the map
     * dialogs and to Activity in showIntro, so those paths need an activity of that kind.
     */
    private Context context;
    /**
     * The list the tiles are drawn from. It is the caller's own list object, so sorting and
     * removals here change it for the caller too.
     */
    private List<ConnectionDO> connections;
    /**
     * Searched only on the default tap path. It must be set before a tile is tapped there, because
     * that loop reads its size directly.
     */
    private List<ConnectionDO> allConnections;
    private Fragment fragment;
    /**
     * Only the value "1", compared ignoring case, turns on the map dialog. Null or any other value
     * falls through to the viewType check.
     */
    private String openMap;
    /**
     * Compared with "chat" on tap. The viewType parameter of onCreateViewHolder is a different
     * value that hides this field inside that method.
     */
    private String viewType;
    /**
     * When true, each tile shows a find-classmates link, and in map mode the tap dialog offers
     * classmates search and hive removal instead of a read-only view.
     */
    private boolean isMyKid=false;
    /**
     * Needed whenever isMyKid is true. It goes into the SchoolGroupActivity intent and names the
     * users/<kidId> record that the removal path reads and edits.
     */
    private String kidId;
    /**
     * Only affects non-system groups in chat mode, where true opens group details and false opens
     * the group chat.
     */
    private boolean showConnectionTitle=false;
    private boolean usedForKidHiveFragment=false;
    private String groupId;
    private String groupName;
    private boolean showSimpleListWithOutMessageCounter;
    private boolean doNotAttachOnClick;
    /**
     * Holds the most recently created map dialog. Its button handlers call dismiss through this
     * field rather than a local, so it must be assigned before the dialog is shown.
     */
    private AlertDialog dialog;
    private PrefManager prefManager;

    /**
     * Keeps the list in the order given. Both boolean options start false, and every other option
     * stays at its default until its setter is called.
     */
    public HiveTopHorizontalAdapter(Context context, List<ConnectionDO> connections, Fragment fragment, String viewType) {
        this.connections = connections;
        this.context = context;
        this.fragment = fragment;
        prefManager = new PrefManager(context);
        this.viewType=viewType;
        showSimpleListWithOutMessageCounter=false;
        doNotAttachOnClick=false;
    }

    public void setIsMyKid(boolean isMyKid) {
        this.isMyKid = isMyKid;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    public void setOpenMap(String openMap) {
        this.openMap = openMap;
    }

    public void setUsedForKidHiveFragment(boolean usedForKidHiveFragment) {
        this.usedForKidHiveFragment = usedForKidHiveFragment;
    }

    public void setAllConnections(List<ConnectionDO> allConnections) {
        this.allConnections = allConnections;
    }

    public void setShowConnectionTitle(boolean showConnectionTitle) {
        this.showConnectionTitle = showConnectionTitle;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Sorts the passed list in place, so the caller's list is reordered, and then shows it. It
     * does not notify the adapter, so the caller has to refresh the view.
     */
    public void setConnections(List<ConnectionDO> connections) {

        Collections.sort(connections, new Comparator<ConnectionDO>() {
            @Override
            public int compare(ConnectionDO o1, ConnectionDO o2) {
                // When both items have an activity time, the later one comes first because o2 is
                // compared against o1.
                if(o1.getLastActivityDatetime() != null && o2.getLastActivityDatetime()!= null) {
                    return o2.getLastActivityDatetime().compareTo(o1.getLastActivityDatetime());
                } else  if(o2.getTotalNewMessages() != null && o1.getTotalNewMessages() != null) {
                    // When either time is missing but both counts exist, the counts are parsed as
                    // integers and the larger comes first. For example, "5" sorts before "3".
                    return Integer.valueOf(o2.getTotalNewMessages()).compareTo(Integer.valueOf(o1.getTotalNewMessages()));
                } else {
                    // In every other case the names are compared in reverse natural order, so
                    // "Beta" sorts before "Alpha".
                    return o2.getName().compareTo(o1.getName());
                }
            }
        });

        this.connections = connections;
    }

    /**
     * Keeps whatever order the caller built. The adapter is not notified here either.
     */
    public void setConnectionsNoSorting(List<ConnectionDO> connections) {
        this.connections = connections;
    }

    /**
     * Every tile uses the same item_hive_top layout, so the requested view type is not used.
     */
    @Override
    public HiveTopHorizontalAdapter.HiveTopHorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(context).
                inflate(R.layout.item_hive_top, parent, false);
        return new HiveTopHorizontalAdapter.HiveTopHorizontalViewHolder(itemView);
    }

    public void setDoNotAttachOnClick(boolean doNotAttachOnClick) {
        this.doNotAttachOnClick = doNotAttachOnClick;
    }

    public void setShowSimpleListWithOutMessageCounter(boolean showSimpleListWithOutMessageCounter) {
        this.showSimpleListWithOutMessageCounter = showSimpleListWithOutMessageCounter;
    }

    @Override
    public void onBindViewHolder(HiveTopHorizontalViewHolder holder, final int position) {
        final ConnectionDO connectionDO = connections.get(position);
        // Holders are reused, so the official badge is hidden first and is shown again only by the
        // system-generated check below.
        holder.officialBadge.setVisibility(View.GONE);

        // A null message count counts as 0. Integer.parseInt throws on text that is not a decimal
        // integer.
        int totalNewMessages=0;
        if(connectionDO.getTotalNewMessages()!=null) {
            totalNewMessages += Integer.parseInt(connectionDO.getTotalNewMessages());
        }

        // Only the message count is written back into the item, so later binds do not add the
        // topic count again. From here on, totalNewMessages holds a plain decimal string.
        connectionDO.setTotalNewMessages(""+totalNewMessages);
        // The topic count is added only to the local total used for the badge. For example,
        // messages "2" and topics "3" leave the item at "2" while the badge shows 5.
        if(connectionDO.getTotalNewTopicMessages()!=null) {
            totalNewMessages+=Integer.parseInt(connectionDO.getTotalNewTopicMessages());
        }

        // A class standard becomes the title, with the hive name as subtitle. Without one, the
        // title is cleared so a reused holder does not keep old text.
        if(connectionDO.getClassStandard()!=null){
            holder.nameTextView.setText(connectionDO.getClassStandard());
            holder.subtitleTextView.setText(connectionDO.getName());
        }else{
            holder.nameTextView.setText("");
            holder.subtitleTextView.setText(connectionDO.getName());
        }
        // Only system-generated items with at least one connected connection get the official
        // badge. All others keep the GONE state set at the top.
        if("1".equals(connectionDO.getSystemGenerated())) {
            if (connectionDO.getConnectedConnections() != null && connectionDO.getConnectedConnections().size() != 0) {
                holder.officialBadge.setVisibility(View.VISIBLE);
            } else {
                holder.officialBadge.setVisibility(View.GONE);
            }
        }
        // The link is set or hidden on every bind, because a reused holder may still show it from
        // an earlier kid tile.
        if (isMyKid){
            holder.find_classmates.setVisibility(View.VISIBLE);
            holder.find_classmates.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SchoolGroupActivity.class);
                    intent.putExtra("PLACE_ID", connectionDO.getHiveId());
                    intent.putExtra("HIVE_NAME", connectionDO.getName());
                    intent.putExtra("KID_ID", kidId);
                    context.startActivity(intent);
                }
            });
        }else{
            holder.find_classmates.setVisibility(View.GONE);
        }

        holder.hexagonPicLayout.setVisibility(View.VISIBLE);

        // Glide first shows a half-size thumbnail, then the center-cropped full image, and caches
        // both the source and the transformed results on disk.
        GlideApp.with(context)
                .load(connectionDO.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.hexagonImage);

        Log.d("NAME_TYPE",connectionDO.getName()+" : "+connectionDO.getType()+" : "+connectionDO.getCategory());
        // The badge is hidden only when the summed count is zero. Any other count is shown as
        // its decimal text.
        if(totalNewMessages==0){
            holder.badgeValue.setVisibility(View.GONE);
        }else{
            holder.badgeValue.setVisibility(View.VISIBLE);
            holder.badgeValue.setText(""+totalNewMessages);
        }


        // A new listener is attached on every bind, replacing the one left on a reused holder, so
        // a tap always acts on the item bound last.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check comes first, so a missing openMap goes straight on to the chat
                // and default branches.
                if (openMap != null && "1".equalsIgnoreCase(openMap)) {
                    if (isMyKid) {
                        // The kid dialog is built only when the context is a KidHomeActivity. With
                        // any other context, a tap in this branch does nothing.
                        if(context instanceof KidHomeActivity ) {
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                            View mView = ((KidHomeActivity) context).getLayoutInflater().inflate(R.layout.dialog_mini_hive_profile, null);
                            TextView deleteDescription = (TextView) mView.findViewById(R.id.deleteDesc);
                            // The HTML puts the class standard in bold above the hive name. A null
                            // class standard is shown as the text "null".
                            deleteDescription.setText(Html.fromHtml("What would you like to do with this hive?<br/><br/><strong>" + connectionDO.getClassStandard() + "</strong> at<br/>" + connectionDO.getName()));
                            Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
                            Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
                            Button find_classmates_btn = (Button) mView.findViewById(R.id.find_classmates_btn);
                            find_classmates_btn.setVisibility(View.VISIBLE);
                            find_classmates_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Closes the dialog first, then opens the school group screen
                                    // for this hive and kid, with the same extras as the tile's
                                    // own link.
                                    dialog.dismiss();
                                    Intent intent = new Intent(context, SchoolGroupActivity.class);
                                    intent.putExtra("PLACE_ID", connectionDO.getHiveId());
                                    intent.putExtra("HIVE_NAME", connectionDO.getName());
                                    intent.putExtra("KID_ID", kidId);
                                    context.startActivity(intent);
                                }
                            });
                            // In this dialog the cancel button removes the hive for the kid. It
                            // first updates the list on screen, then deletes the entry from the
                            // database.
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The tile disappears at once, before the database read runs
                                    // and whether or not the delete succeeds.
                                    removeItem(connectionDO);

                                    System.out.println("REMOVING_HIVE :: users/" + kidId + "/hives/" + connectionDO.getHiveId());

                                    // Find the kid's hive entry with this hive id and class and delete the first match
                                    Helper.getInstance().getReference().child("users").child(kidId)
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // If the kid record does not exist or has no hives,
                                                    // nothing is deleted from the database, although the
                                                    // tile is already gone.
                                                    if(dataSnapshot.exists()) {
                                                        UserDO kid=dataSnapshot.getValue(UserDO.class);
                                                        HashMap<String, HiveDO> hives=kid.getHives();
                                                        if(hives!=null) {
                                                            for (Map.Entry<String, HiveDO> entry : hives.entrySet()) {
                                                                // Hive id and class are matched ignoring case, so
                                                                // another class at the same school stays. The break
                                                                // below means only the first matching entry under
                                                                // the kid's hives is removed.
                                                                if (entry.getValue().getHiveId().equalsIgnoreCase(connectionDO.getHiveId()) && connectionDO.getClassStandard().equalsIgnoreCase(entry.getValue().getClassStandard())) {
                                                                    DatabaseReference databaseReference = Helper.getInstance().getReference()
                                                                            .child("users").child(kidId).child("hives").child(entry.getKey());
                                                                    // Deletes only that one child key under the kid's
                                                                    // hives. A toast appears only on success, and a
                                                                    // failed delete shows no message.
                                                                    databaseReference.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<Void> task) {
                                                                            if (task.isSuccessful()) {
                                                                                Toast.makeText(context, "Successfully deleted!", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    });
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                }
                                            });

                                    // The dialog closes right after the read is started, without
                                    // waiting for the database callbacks.
                                    dialog.dismiss();
                                }
                            });
                            proceedBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Both coordinates must be present. If either is null, a toast
                                    // is shown and no map is opened.
                                    if (connectionDO.getLongitude() != null && connectionDO.getLatitude() != null) {
                                        // The query puts "lat,lng" after "loc:" and adds the hive
                                        // name in parentheses as the place label.
                                        String strUri = "http://maps.google.com/maps?q=loc:" + connectionDO.getLatitude() + "," + connectionDO.getLongitude() + " (" + connectionDO.getName() + ")";
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
                                        // Sets the explicit Google Maps activity as the target, so
                                        // the intent does not go through an app chooser.
                                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                        context.startActivity(intent);
                                    } else {
                                        Toast.makeText(context, "Sorry! We could not locate it in Map", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            mBuilder.setView(mView);
                            // The dialog is stored in the field before it is shown, so the button
                            // handlers above dismiss this dialog.
                            dialog = mBuilder.create();
                            // A transparent window background lets the inflated layout's own shape
                            // and corners show.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }
                    } else {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                        // This branch also casts the context to KidHomeActivity to use its
                        // inflater, so it needs the adapter to be created from that activity.
                        View mView = ((KidHomeActivity)context).getLayoutInflater().inflate(R.layout.dialog_mini_hive_profile, null);
                        TextView deleteDescription = (TextView) mView.findViewById(R.id.deleteDesc);
                        // The read-only version shows only the class and hive name, without the
                        // question used in the kid dialog.
                        deleteDescription.setText(Html.fromHtml("<strong>"+connectionDO.getClassStandard()+"</strong> at<br/>"+connectionDO.getName()));
                        Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
                        Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
                        Button find_classmates_btn = (Button) mView.findViewById(R.id.find_classmates_btn);
                        // Without a kid there is no classmates search or removal. The second
                        // button is relabelled Close and only dismisses the dialog.
                        find_classmates_btn.setVisibility(View.GONE);
                        cancelButton.setText("Close");
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        proceedBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if(connectionDO.getLongitude()!=null && connectionDO.getLatitude()!=null) {
                                    String strUri = "http://maps.google.com/maps?q=loc:" + connectionDO.getLatitude() + "," + connectionDO.getLongitude() + " (" + connectionDO.getName() + ")";
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
                                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    context.startActivity(intent);
                                }else{
                                    Toast.makeText(context,"Sorry! We could not locate it in Map",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        mBuilder.setView(mView);
                        dialog = mBuilder.create();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                } else if ("chat".equals(viewType)) {


                    // Groups open a group screen. Every other type is treated as a one-to-one chat
                    // with another user.
                    if ("group".equals(connectionDO.getType())) {
                        // System-generated groups always open group details, whatever
                        // showConnectionTitle is set to.
                        if("1".equals(connectionDO.getSystemGenerated())){
                            Intent intent = new Intent(context, GroupDetailTabsActivity.class);
                            intent.putExtra("GROUP_ID", connectionDO.getGroupId());
                            intent.putExtra("LOC_LATITUDE", connectionDO.getLatitude());
                            intent.putExtra("LOC_LONGITUDE", connectionDO.getLongitude());
                            intent.putExtra("GROUP_PROFILE_PIC", connectionDO.getProfilePic());
                            context.startActivity(intent);
                        }else {
                            if(showConnectionTitle) {
                                Intent intent = new Intent(context, GroupDetailTabsActivity.class);
                                intent.putExtra("GROUP_ID", connectionDO.getGroupId());
                                intent.putExtra("LOC_LATITUDE", connectionDO.getLatitude());
                                intent.putExtra("LOC_LONGITUDE", connectionDO.getLongitude());
                                intent.putExtra("GROUP_PROFILE_PIC", connectionDO.getProfilePic());
                                context.startActivity(intent);
                            }else{
                                Intent intent = new Intent(context, ChatActivity.class);
                                // Group messages are read from groupChats/<groupId>, and the
                                // location and picture go along as extras.
                                intent.putExtra("MESSAGES_CHILD", "groupChats/" + connectionDO.getGroupId());
                                intent.putExtra("GROUP_ID", connectionDO.getGroupId());
                                intent.putExtra("LOC_LATITUDE", connectionDO.getLatitude());
                                intent.putExtra("LOC_LONGITUDE", connectionDO.getLongitude());
                                intent.putExtra("GROUP_PROFILE_PIC", connectionDO.getProfilePic());
                                context.startActivity(intent);
                            }
                        }

                    } else {
                        // The other user id comes from the item at the position captured when the
                        // tile was bound.
                        String userOne = connections.get(position).getUid();
                        // The signed-in Firebase user is needed here, since getUid is called on it
                        // directly.
                        String userTwo = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        if (userOne != null && userTwo != null) {
                            // Chat path uses the two user ids in lexical order
                            String userString = null;
                            // Both users build the same path. For example, userOne "b7" and
                            // userTwo "a3" give "a3/b7" on either device.
                            if (userOne.compareTo(userTwo) < 0) {
                                userString = userOne + "/" + userTwo;
                            } else {
                                userString = userTwo + "/" + userOne;
                            }
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("MESSAGES_CHILD", "chats/" + userString);
                            // USER_ID is set to whichever id is not the signed-in user's, compared
                            // ignoring case.
                            if (FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(userOne)) {
                                intent.putExtra("USER_ID", userTwo);
                            } else {
                                intent.putExtra("USER_ID", userOne);
                            }
                            context.startActivity(intent);
                        }
                    }

                } else {
                    // Tiles without a hive id do nothing when tapped on this path.
                    if (connectionDO.getHiveId() != null) {

                        List<ConnectionDO> connectedConnections = new ArrayList<>();
                        // Collects every connection whose hive id matches the tapped one ignoring
                        // case, and skips those with category "apartment_group". An item with a
                        // null category is kept. The tapped item itself is included if it is in
                        // allConnections.
                        for (int i = 0; i < allConnections.size(); i++) {
                            if (allConnections.get(i).getHiveId() != null) {
                                if (allConnections.get(i).getHiveId().equalsIgnoreCase(connectionDO.getHiveId())
                                        && (allConnections.get(i).getCategory() == null || (!"apartment_group".equalsIgnoreCase(allConnections.get(i).getCategory())))) {
                                    connectedConnections.add(allConnections.get(i));
                                }
                            }
                        }

                        System.out.println("===>><<>> "+connectionDO.getName()+" : "+connectedConnections.size()+" // allConnections "+allConnections.size());

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View content = inflater.inflate(R.layout.dialog_group_list, null);
                        builder.setView(content);
                        RecyclerView connectedGroupRecycleView = (RecyclerView) content.findViewById(R.id.connected_groups_recycle_view);
                        connectedGroupRecycleView.setHasFixedSize(true);
                        connectedGroupRecycleView.setLayoutManager(new LinearLayoutManager(context));
                        // The child adapter starts empty, switches to hive mode without hive
                        // labels, is attached, and only then gets the filtered list and a refresh.
                        GroupAdapter groupAdapter = new GroupAdapter(context, new ArrayList<ConnectionDO>(), null, false);
                        groupAdapter.setHiveMode("1");
                        groupAdapter.setDoNotShowHiveLabel(true);
                        connectedGroupRecycleView.setAdapter(groupAdapter);
                        groupAdapter.setConnections(connectedConnections);
                        groupAdapter.notifyDataSetChanged();
                        // Clears only the stored message count. This tile is not notified, so its
                        // badge keeps its old number until the next bind, which then shows only
                        // the topic count.
                        connectionDO.setTotalNewMessages("0");
                        // A local dialog, separate from the shared field, so the map dialog's
                        // buttons are not affected.
                        AlertDialog dialog = builder.create();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the current list, so it changes with every setConnections call and every
        // removeItem.
        return connections.size();
    }

    /**
     * Looks up the tile's views once per holder, so binding only fills them in.
     */
    public class HiveTopHorizontalViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView find_classmates;
        TextView subtitleTextView;
        TextView badgeValue;
        PolygonImageView hexagonImage;
        LinearLayout itemLayout;
        RelativeLayout hexagonPicLayout;
        ImageView officialBadge;

        public HiveTopHorizontalViewHolder(View v) {
            super(v);
            nameTextView = (TextView) v.findViewById(R.id.topItemTitle);
            find_classmates=(TextView)v.findViewById(R.id.find_classmates);
            subtitleTextView = (TextView) v.findViewById(R.id.topItemSubTitle);
            badgeValue = (TextView) v.findViewById(R.id.badge_value);
            hexagonImage = (PolygonImageView) v.findViewById(R.id.tsImageView);
            itemLayout = (LinearLayout) v.findViewById(R.id.item_layout);
            hexagonPicLayout = (RelativeLayout) v.findViewById(R.id.pic_layout);
            officialBadge = (ImageView) v.findViewById(R.id.official_badge);
        }

    }

    /**
     * Finds the item by ConnectionDO equality, removes it, and sends a single-item removal so the
     * list animates. The item must still be in the list when this runs.
     */
    private void removeItem(ConnectionDO connection) {
        int currentPosition = connections.indexOf(connection);
        connections.remove(currentPosition);
        notifyItemRemoved(currentPosition);
    }

    /**
     * Needs the context to be an Activity. It shows a rectangular guide around the given view
     * after 200 ms, closes on touch or back, and reports back to this adapter as listener.
     */
    public void showIntro(View view, String id, String text, Focus focusType) {
        Activity activity=(Activity)context;
        new GuideView.Builder(activity)
                .enableDotAnimation(false)
                .enableIcon(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(focusType)
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .setListener(this)
                .performClick(true)
                .setInfoText(text)
                .setTarget(view)
                .setUsageId(id)
                .setShape(ShapeType.RECTANGLE)
                .show();
    }

    /**
     * Nothing happens when the guide reports a click.
     */
    @Override
    public void onUserClicked(String materialIntroViewId) {

    }
}
