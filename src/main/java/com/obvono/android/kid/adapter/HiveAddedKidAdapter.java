/*
 * Lists pending hive suggestions for kids, each row showing the hive's name and picture with a
 * prompt naming the kid to add. Tapping a row fills a cache of the signed-in user's "kid"
 * connections from the Realtime Database when that cache is empty, then opens a dialog listing
 * those kids. Picking a kid starts AddKidToHiveActivity with the picked kid, the pending kid id
 * and the hive id. The dialog can also delete the pending entry from both the Realtime Database
 * and Firestore, or start AddKidActivity. The dialog and its list are built on the context given
 * to setThisContext, while activities and toasts use the constructor context.
 */
package com.obvono.android.kid.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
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
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.NewKidDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.hive.AddKidToHiveActivity;
import com.obvono.android.kid.AddKidActivity;
import com.obvono.android.user.adapter.ConnectedKidsAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class HiveAddedKidAdapter extends RecyclerView.Adapter<HiveAddedKidAdapter.GroupViewHolder> {
    private Context context;
    private List<NewKidDO> kids;
    private ProgressDialog progressDialog;
    /**
     * Cache of kid connections, shared by every row and indexed by position from the dialog's tap
     * handler. If a fetch finds no kids, it stays empty, so the next tap fetches again.
     */
    private ArrayList<ConnectionDO> myKids;
    /**
     * Recreated each time a dialog opens, always over the same myKids list.
     */
    private ConnectedKidsAdapter kidsAdapter;
    private Context thisContext;
    /**
     * Holds the most recently created dialog; the dialog's listeners dismiss it through this
     * field.
     */
    private AlertDialog dialog;
    /**
     * This and selectedHiveId record the row whose dialog was opened last, and are null before any
     * row is tapped.
     */
    private String selectedKidId;
    private String selectedHiveId;


    public HiveAddedKidAdapter(Context context, List<NewKidDO> kids) {
        this.context = context;
        this.kids = kids;

        //progressDialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.setCancelable(false);

        myKids = new ArrayList<>();
    }

    
    public String getSelectedHiveId() {
        return selectedHiveId;
    }

    public String getSelectedKidId() {
        return selectedKidId;
    }

    /**
     * Supplies the context used to build the dialog, its inflater and the nested adapter in
     * showSelectKidDialog.
     */
    public void setThisContext(Context context) {
        this.thisContext = context;
    }

    /**
     * Only replaces the reference, with no notify call.
     */
    public void setKids(List<NewKidDO> kids) {
        this.kids = kids;
    }

    @Override
    public HiveAddedKidAdapter.GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_new_kids, parent, false);
        HiveAddedKidAdapter.GroupViewHolder vh = new HiveAddedKidAdapter.GroupViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final HiveAddedKidAdapter.GroupViewHolder holder, int position) {
        final NewKidDO kidDO = kids.get(position);
        // The name view shows the hive's name, while the title carries the kid's name inside the
        // prompt.
        holder.kidName.setText(kidDO.getHiveName());
        holder.kidTitle.setText("Add your kid, " + kidDO.getName() + ", to this hive.");
        // Visibility is set on every bind so that a recycled holder always shows the picture and
        // never the connect button.
        holder.connectButton.setVisibility(View.GONE);
        holder. profilePicImageView.setVisibility(View.VISIBLE);
        GlideApp.with(context)
                .load(kidDO.getHiveProfilePic())
                .centerCrop()
                .thumbnail(.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.profilePicImageView);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The database is only queried while the cache is empty; otherwise the dialog
                // opens at once with the cached kids.
                if(myKids.size() == 0) {
                    DatabaseReference databaseReference = Helper.getInstance().getReference();
                    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                    FirebaseUser currentUser = firebaseAuth.getCurrentUser();

                    // Reads connections/<uid> once through a single-value listener, so later
                    // changes to the node do not refill the cache.
                    databaseReference
                            .child("connections")
                            .child(currentUser.getUid())
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // When the connections node does not exist, the dialog is
                                    // shown with no kids listed.
                                    myKids.clear();
                                    if (dataSnapshot.exists()) {
                                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                            ConnectionDO connectionDO = dsp.getValue(ConnectionDO.class);
                                            // Keeps only entries whose type is "kid" in any letter
                                            // case, skipping null types. For example, types "kid",
                                            // "KID" and "parent" leave two entries.
                                            if (connectionDO.getType() != null && "kid".equalsIgnoreCase(connectionDO.getType())) {
                                                myKids.add(connectionDO);
                                            }
                                        }
                                    }

                                    // The dialog is opened from inside the callback so that it
                                    // lists the kids just fetched.
                                    showSelectKidDialog(kidDO.getKidId(), kidDO.getHiveId());
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // On a read error the message is toasted and no dialog opens.
                                    Toast.makeText(context, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    showSelectKidDialog(kidDO.getKidId(), kidDO.getHiveId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return kids.size();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView kidName;
        TextView kidTitle;
        PolygonImageView profilePicImageView;
        Button connectButton;
        RelativeLayout itemLayout;

        public GroupViewHolder(View v) {
            super(v);

            kidName = (TextView) v.findViewById(R.id.kid_name);
            kidTitle = (TextView) v.findViewById(R.id.kid_title);
            profilePicImageView = (PolygonImageView) v.findViewById(R.id.profilePicImageView);
            connectButton = (Button) v.findViewById(R.id.connect_btn);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
        }
    }

    /**
     * Records the tapped row's kid and hive ids, builds a new nested adapter and dialog, wires the
     * delete, add-kid and item-tap actions, and then shows the dialog.
     */
    public void showSelectKidDialog(final String kidId, final String hiveId) {
        selectedHiveId = hiveId;
        selectedKidId = kidId;
        // The nested adapter is given myKids itself, so its row positions match indexes into this
        // adapter's cache.
        kidsAdapter = new ConnectedKidsAdapter(thisContext, myKids, true);
        kidsAdapter.setOpenedFrom("HiveAddedKidActivity");
        kidsAdapter.setHiveAddedKidId(kidId);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(thisContext);
        View mView = LayoutInflater.from(thisContext).inflate(R.layout.dialog_select_kid, null);

        RecyclerView myKidsRecyclerView = (RecyclerView) mView.findViewById(R.id.my_kids_recycler_view);
        RecyclerView.LayoutManager graphRecyclerViewLayoutManager = new LinearLayoutManager(thisContext, LinearLayoutManager.VERTICAL, false);
        // Tells RecyclerView that item changes do not alter the list's own size.
        myKidsRecyclerView.setHasFixedSize(true);
        myKidsRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);
        myKidsRecyclerView.setAdapter(kidsAdapter);

        TextView deleteInvitation = (TextView) mView.findViewById(R.id.deleteInvitation);
        deleteInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending entry is stored under hiveNewKid/<phone number>/<kidId> in the
                // Realtime Database, with the phone number read from the "lilhive_pref"
                // preferences.
                SharedPreferences sharedPreferences = context.getSharedPreferences("lilhive_pref", Context.MODE_PRIVATE);
                String myPhoneNumber = sharedPreferences.getString("LOGGED_IN_USER_PHONE_NUMBER","");
                DatabaseReference databaseReference = Helper.getInstance().getReference();
                databaseReference.child("hiveNewKid").child(myPhoneNumber).child(kidId).removeValue();
                // Both removals are started without waiting for them to finish; the dialog closes
                // and the success toast shows right away.
                Helper.getFirestoreInstance().collection("hiveProfile").document(hiveId).collection("newKids").document(kidId).delete();
                // This refers to the dialog assigned further down in this same call, which is set
                // before the dialog is shown and so before any click can happen.
                dialog.dismiss();
                Toast.makeText(context, "Successfully deleted", Toast.LENGTH_LONG).show();
            }
        });
        deleteInvitation.setVisibility(View.VISIBLE);
        TextView addNewKid = (TextView) mView.findViewById(R.id.addNewKidBtn);
        addNewKid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the add-kid screen while leaving the select dialog open.
                Intent add_kid_intent = new Intent(context, AddKidActivity.class);
                add_kid_intent.putExtra("VISITED_FROM", "hiveAddedKidActivity");
                context.startActivity(add_kid_intent);

            }
        });
        addNewKid.setVisibility(View.VISIBLE);

        kidsAdapter.setConnections(myKids);
        kidsAdapter.notifyDataSetChanged();

        mBuilder.setView(mView);
        // Stored in the field before show so that the listeners wired above can dismiss this
        // dialog.
        dialog = mBuilder.create();

        //to set the background of the dialog to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A tap position indexes myKids, the same list behind the nested adapter. For example,
        // tapping the second row sends myKids.get(1).getUid() as KID_ID.
        myKidsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, myKidsRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                dialog.dismiss();
                Intent intent = new Intent(context, AddKidToHiveActivity.class);
                intent.putExtra("KID_ID", myKids.get(position).getUid());
                intent.putExtra("HIVE_ADDED_KID_ID", kidId);
                intent.putExtra("ENROLL_TO_HIVE_ID", hiveId);
                context.startActivity(intent);

            }

            // Long presses are ignored.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        dialog.show();

    }


}
