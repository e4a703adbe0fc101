/*
 * Lists the hives a kid joined at one age as a horizontal row of images with title lines, and lets
 * a tap on an image open a small dialog. Items without both coordinates get no tap action. For the
 * kid's owner, the dialog offers to open the place in the maps app or to remove the kid from the
 * hive. Removal drops the item from the shared list at once, then deletes the matching entry under
 * users/kidId/hives in the Firebase database. For anyone else, the dialog offers only the map and
 * a close button. The dialog field is shared by all items, so the button listeners always act on
 * the dialog created most recently.
 */
package com.obvono.android.kid.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionListDataAdapter extends RecyclerView.Adapter<SectionListDataAdapter.SingleItemRowHolder>  {

    /**
     * Supplied by KidHivesAdapter and shared with it, so removeItem changes this same list.
     */
    private List<ConnectionDO> hivesInThisAge;
    private Context mContext;
    /**
     * Stays false, giving the read-only dialog, until setMyKid(true) is called.
     */
    private boolean isMyKid =false;
    /**
     * Used as the path segment under users when removing a hive, so it must be set before a
     * removal is tapped.
     */
    private String kidId;
    /**
     * Set just before each show, and read by the button listeners at click time to dismiss.
     */
    private AlertDialog dialog;

    public SectionListDataAdapter(Context context, List<ConnectionDO> hivesInThisAge) {
        this.hivesInThisAge = hivesInThisAge;
        this.mContext = context;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }


    public void setMyKid(boolean myKid) {
        isMyKid = myKid;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_kid_activity_at_age, null);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {

        final ConnectionDO singleItem = hivesInThisAge.get(i);
        // The subtitle is bold and joined to the name, e.g. subtitle Swimming and name City Pool
        // render as bold Swimming followed by " @ City Pool".
        holder.hiveTitle.setText(Html.fromHtml("<strong>"+singleItem.getSubtitle() +"</strong> @ "+singleItem.getName()));

        System.out.println(">><< "+singleItem.getProfilePic());
        // Restore the leading "h" of URLs stored as "ttps:..."
        if(singleItem.getProfilePic()!=null && singleItem.getProfilePic().indexOf("ttps:")==0){
            singleItem.setProfilePic("h"+singleItem.getProfilePic());
        }

        // Glide first shows a thumbnail at half the size, crops the picture to fill the view, and
        // caches both the source and the transformed image on disk.
        GlideApp.with(mContext)
                .load(singleItem.getProfilePic())
                .centerCrop()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.itemImage);


        // A tap action is set only when both coordinates are present. Otherwise the listener is
        // cleared below, because a recycled holder would still carry the listener of the item it
        // showed before.
        if(singleItem.getLongitude()!=null && singleItem.getLatitude()!=null){
            holder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Ownership is checked when the image is tapped, not when it is bound.
                    if(isMyKid){

                    // For the owner, the dialog opens only when the context is a KidHomeActivity,
                    // whose inflater builds the view. Any other context makes the tap do nothing.
                    if(mContext instanceof KidHomeActivity) {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
                        View mView = ((KidHomeActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_mini_hive_profile, null);
                        TextView deleteDescription = (TextView) mView.findViewById(R.id.deleteDesc);
                        deleteDescription.setText(Html.fromHtml("What would you like to do with this hive?<br/><br/><strong>" + singleItem.getType() + "</strong> at<br/>" + singleItem.getName()));
                        Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
                        Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);


                        // The cancel button removes the kid from this hive
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The item leaves the list before the database read starts, so the
                                // row disappears even if the remote delete later fails or finds no
                                // match.
                                removeItem(singleItem);
                                // A one-time read of the kid's user record, and a cancelled read
                                // is ignored.
                                Helper.getInstance().getReference().child("users").child(kidId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        // No delete happens when the record does not exist or has
                                        // no hives map.
                                        if (dataSnapshot.exists()) {

                                            UserDO kid = dataSnapshot.getValue(UserDO.class);
                                            // Entries are matched by comparing each value's hive
                                            // id and type case-insensitively. The map key of the
                                            // match is what gets deleted.
                                            HashMap<String, HiveDO> hives = kid.getHives();

                                            if (hives != null) {

                                                for (Map.Entry<String, HiveDO> entry : hives.entrySet()) {
                                                    // Example: an entry with hive id "H1" and type
                                                    // "Coach" matches an item with "h1" and "COACH".
                                                    if (entry.getValue().getHiveId().equalsIgnoreCase(singleItem.getHiveId()) && singleItem.getType().equalsIgnoreCase(entry.getValue().getType())) {
                                                        // The toast appears only when the delete completes
                                                        // successfully, and a failed delete shows nothing.
                                                        Helper.getInstance().getReference().child("users").child(kidId).child("hives").child(entry.getKey()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {

                                                                if (task.isSuccessful()) {
                                                                    Toast.makeText(mContext, "Successfully deleted!", Toast.LENGTH_SHORT).show();
                                                                }

                                                            }
                                                        });
                                                        // Only the first matching entry is removed. Other
                                                        // entries with the same hive id and type stay.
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

                                // Dismisses right away, without waiting for the read or the delete
                                // to finish.
                                dialog.dismiss();
                            }
                        });

                        proceedBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                // The coordinates are checked again here. The map opens only with
                                // both values, and otherwise a toast is shown.
                                if(singleItem.getLongitude()!=null && singleItem.getLatitude()!=null){

                                String strUri = "http://maps.google.com/maps?q=loc:" + singleItem.getLatitude() + "," + singleItem.getLongitude()+" (" + singleItem.getName() + ")";
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
                                // The intent is bound to the Google Maps activity by class name.
                                // startActivity throws ActivityNotFoundException when that
                                // activity is not on the device.
                                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                mContext.startActivity(intent);
                                } else {
                                    Toast.makeText(mContext,"Sorry! We could not locate it in Map",Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                        mBuilder.setView(mView);
                        // Assigned before show so the listeners above, which read the field when
                        // clicked, dismiss this dialog.
                        dialog = mBuilder.create();
                        // A transparent window background leaves only the inflated layout visible.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                    }
                    } else {

                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
                        // Unlike the owner branch, mContext is cast here without a check, so this
                        // path requires a KidHomeActivity context.
                        View mView = ((KidHomeActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_mini_hive_profile, null);
                        TextView deleteDescription = (TextView) mView.findViewById(R.id.deleteDesc);
                        deleteDescription.setText(Html.fromHtml("<strong>" + singleItem.getType() + "</strong> at<br/>" + singleItem.getName()));
                        Button proceedBtn = (Button) mView.findViewById(R.id.proceed_btn);
                        Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
                        // For non-owners the second button is relabelled Close and only dismisses
                        // the dialog, so it never removes anything.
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
                                if(singleItem.getLongitude()!=null && singleItem.getLatitude()!=null){

                                    String strUri = "http://maps.google.com/maps?q=loc:" + singleItem.getLatitude() + "," + singleItem.getLongitude()+" (" + singleItem.getName() + ")";
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
                                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    mContext.startActivity(intent);
                                } else {
                                    Toast.makeText(mContext,"Sorry! We could not locate it in Map",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        mBuilder.setView(mView);
                        dialog = mBuilder.create();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                    }

                }
            });

        } else {
            holder.itemImage.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero items.
        return (null != hivesInThisAge ? hivesInThisAge.size() : 0);
    }


    /**
     * Holds the title text and the image view, which receives both the picture and the tap action.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView hiveTitle;
        protected PolygonImageView itemImage ;
        public SingleItemRowHolder(View view) {
            super(view);

            this.hiveTitle = (TextView) view.findViewById(R.id.hiveTitle);
            this.itemImage = (PolygonImageView) view.findViewById(R.id.kid_hive_image);

        }

    }

    /**
     * Finds the item with indexOf, which relies on ConnectionDO.equals. An item no longer in the
     * list gives -1, and remove(-1) throws IndexOutOfBoundsException.
     */
    private void removeItem(ConnectionDO connection){


        int currentPosition = hivesInThisAge.indexOf(connection);
        hivesInThisAge.remove(currentPosition);
        // Notifies only this row's adapter, so the removal animates and later items shift over.
        // KidHivesAdapter's ages list is untouched, so the age row itself stays even when its list
        // becomes empty.
        notifyItemRemoved(currentPosition);

    }

}
