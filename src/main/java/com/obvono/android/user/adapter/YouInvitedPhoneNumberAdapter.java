/*
 * Lists invitations made to phone numbers and lets the user resend each one by SMS.
 * onBindViewHolder reuses the group-invitation row layout and hides its picture, message counter,
 * status and options views. It then writes the contact and time text and turns the join button
 * into a Re-Invite button. That button opens a confirmation dialog built on the Activity passed to
 * setThisContext, so that setter has to be called before any tap. Confirming checks the SEND_SMS
 * permission and either requests it or sends the stored message.
 */
package com.obvono.android.user.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvono.android.R;
import com.obvono.android.dataobject.PhoneInvitationDO;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.List;

public class YouInvitedPhoneNumberAdapter extends RecyclerView.Adapter<YouInvitedPhoneNumberAdapter.GroupViewHolder> {

    private List<PhoneInvitationDO> phoneInvitations;
    private Context context;
    private Fragment fragment;
    /**
     * Request code passed with the SEND_SMS permission request, so the activity's
     * permission-result callback can tell this request apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS =2009;

    private ProgressDialog progressDialog;
    /**
     * Activity used for the dialog and for the permission request; null until setThisContext is
     * called.
     */
    private Activity thisContext;

    public YouInvitedPhoneNumberAdapter(Context context, List<PhoneInvitationDO> phoneInvitations) {
        this.context = context;
        this.phoneInvitations = phoneInvitations;
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMessage("Processing...");
        this.progressDialog.setCancelable(false);
    }


    /**
     * Replaces the list only; the RecyclerView does not redraw until the caller notifies it.
     */
    public void setPhoneInvitations(List<PhoneInvitationDO> phoneInvitations) {
        this.phoneInvitations = phoneInvitations;
    }

    public void setThisContext(Activity thisContext) {
        this.thisContext = thisContext;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_group_invitation, parent, false);
        return new GroupViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return phoneInvitations.size();
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        final PhoneInvitationDO phoneInvitationDO = phoneInvitations.get(position);

        // None of the views hidden in this method is ever made visible here, so each row shows
        // only the two text lines and the button.
        holder.onlineStatusTextView.setVisibility(View.GONE);

        // Without a contact name, the phone number leads and the second line is only the friendly
        // time, e.g. "N as X" over the time. With a name, the name leads and the second line is
        // the number followed by the time in parentheses.
        if(phoneInvitationDO.getContactName() == null){
            holder.nameTextView.setText(phoneInvitationDO.getPhoneNumber()+" as "+phoneInvitationDO.getInvitedAs());
            holder.connectionTitleTextView.setText(Helper.userFriendlyTimeInListItem(phoneInvitationDO.getInviteDatetime()));
        } else {
            holder.nameTextView.setText(phoneInvitationDO.getContactName()+" as "+phoneInvitationDO.getInvitedAs());
            holder.connectionTitleTextView.setText(phoneInvitationDO.getPhoneNumber()+" ("+Helper.userFriendlyTimeInListItem(phoneInvitationDO.getInviteDatetime())+")");
        }

        holder.profilePicImageView.setVisibility(View.GONE);
        holder.picLayout.setVisibility(View.GONE);
        holder.totalNewMessagesTextView.setVisibility(View.GONE);
        holder.options.setVisibility(View.GONE);
        holder.joinGroupButton.setText("Re-Invite");

        holder.joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // thisContext must be an Activity set beforehand; the dialog uses MyDialogTheme
                // and its message names the phone number being reinvited.
                AlertDialog.Builder builder = new AlertDialog.Builder(thisContext,
                        R.style.MyDialogTheme);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle("Exit");
                builder.setMessage("Do you want to reinvite "+phoneInvitationDO.getPhoneNumber());
                String positiveText = "Yes";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                int permissionCheck = ContextCompat.checkSelfPermission(context,
                                        Manifest.permission.SEND_SMS);
                                // Without permission this tap sends nothing: the system prompt
                                // appears, and the user has to confirm the dialog again after
                                // granting.
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(thisContext,
                                            new String[]{Manifest.permission.SEND_SMS},
                                            MY_PERMISSIONS_REQUEST_SEND_SMS);

                                }else{
                                    System.out.println("===>> .... permission granted");
                                    try{
                                        // The stored message is sent through the default
                                        // SmsManager with no sent or delivery intents, so the
                                        // Message Sent toast only means the hand-off did not
                                        // throw.
                                        SmsManager smsManager = SmsManager.getDefault();
                                        smsManager.sendTextMessage(phoneInvitationDO.getPhoneNumber(),
                                                null, phoneInvitationDO.getMessage(), null, null);
                                        Toast.makeText(context, "Message Sent",
                                                Toast.LENGTH_LONG).show();
                                    }catch (Exception ex){
                                        // Any exception ends in a toast showing its message, or
                                        // its toString when the message is null.
                                        Toast.makeText(context, ex.getMessage() != null ? ex.getMessage() : ex.toString(),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        });
                String negativeText = "Cancel";
                // Cancel has an empty handler; the dialog button dismisses the dialog by itself.
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                AlertDialog dialog = builder.create();
                // display dialog
                dialog.show();
            }
        });



    }


    public class GroupViewHolder extends RecyclerView.ViewHolder{

        TextView nameTextView;
        TextView connectionTitleTextView;
        TextView totalNewMessagesTextView;
        TextView onlineStatusTextView;
        ImageView options;
        PolygonImageView profilePicImageView;
        Button joinGroupButton;
        RelativeLayout itemLayout;
        RelativeLayout picLayout;


        /**
         * Every ID must exist in item_group_invitation with the cast type, including the views
         * this adapter only hides.
         */
        public GroupViewHolder(View v) {
            super(v);
            nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            connectionTitleTextView = (TextView) v.findViewById(R.id.connectionTitleTextView);
            totalNewMessagesTextView = (TextView) v.findViewById(R.id.totalNewMessagesTextView);
            onlineStatusTextView = (TextView) v.findViewById(R.id.onlineStatusTextView);
            profilePicImageView = (PolygonImageView) v.findViewById(R.id.profilePicImageView);
            options = (ImageView) v.findViewById(R.id.chat_options);
            joinGroupButton = (Button) v.findViewById(R.id.join_group_btn);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
            picLayout = (RelativeLayout) v.findViewById(R.id.pic_layout);

        }

    }

}
