/*
 * Shows notifications as rows with a label, message, picture and relative time, and on tap opens
 * the screen the notification points to. The click handler tests type and notificationType in a
 * series of independent checks rather than one chain, so every matching check starts its own
 * activity. For an established user connection it first reads the connection from the database. If
 * the connection still exists it opens the chat; otherwise it shows a notice and opens
 * DoYouKnowThisUserActivity for that user.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.NotificationDO;
import com.obvono.android.post.FeedDetailActivity;
import com.obvono.android.user.ChatActivity;
import com.obvono.android.user.DoYouKnowThisUserActivity;
import com.obvono.android.user.InvitationActivity;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.List;

public class NotiificationAdapter extends RecyclerView.Adapter<NotiificationAdapter.MessageViewHolder> {
  /**
   * Rows are read straight from this list, and setConnections swaps it out.
   */
  private List<NotificationDO> notifications;
  private Context context;
  private RelativeLayout parentLayout;

  public NotiificationAdapter(Context context, List<NotificationDO> notifications, RelativeLayout parentLayout) {
    this.notifications = notifications;
    this.context = context;
    this.parentLayout = parentLayout;
  }

  /**
   * Replaces the notification list that binding and counting read.
   */
  public void setConnections(List<NotificationDO> notifications) {
    this.notifications = notifications;
  }

  @Override
  public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
    return new MessageViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(MessageViewHolder holder, final int position) {
    final NotificationDO notificationDO = notifications.get(position);
    // The identifier goes in the name view and the message goes in the title view.
    holder.nameTextView.setText(notificationDO.getIdentifier());
    holder.connectionTitleTextView.setText(notificationDO.getMessage());
    Glide.with(context).load(notificationDO.getProfilePic()).into(holder.profilePicImageView);
    holder.when.setText(Helper.userFriendlyTimeInListItem(notificationDO.getCreateDatetime()));


    holder.item_layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        System.out.println("--- }}} >> "+notificationDO.getType());
        // notificationType drives the invited tab, suggested-user and established-connection
        // cases, and type drives the group and post cases. Each check tests for null before
        // calling equalsIgnoreCase.
        if(notificationDO.getNotificationType() != null && notificationDO.getNotificationType().equalsIgnoreCase("open_invited_tab")) {
          context.startActivity(new Intent(context, InvitationActivity.class));
        }
        // A recommended group also passes the kid id and FINISH_ON_BACK "1".
        if(notificationDO.getType() != null && notificationDO.getType().equalsIgnoreCase("group_reco")) {
          Intent intent = new Intent(context, GroupDetailActivity.class);
          intent.putExtra("GROUP_ID", notificationDO.getGroupId());
          intent.putExtra("KID_ID", notificationDO.getKidId());
          intent.putExtra("FINISH_ON_BACK", "1");
          context.startActivity(intent);
        }
        // Join requests and new group connections both open the group's member tab.
        if(notificationDO.getType() != null && notificationDO.getType().equalsIgnoreCase("group_join_request")) {
          Intent intent = new Intent(context, GroupDetailTabsActivity.class);
          intent.putExtra("GROUP_ID", notificationDO.getGroupId());
          intent.putExtra("OPEN_TAB", "MEMBER");
          context.startActivity(intent);
        }
        if(notificationDO.getNotificationType() != null && notificationDO.getNotificationType().equalsIgnoreCase("you_might_know")) {
          Intent intent = new Intent(context, DoYouKnowThisUserActivity.class);
          intent.putExtra("INVITEE_ID", notificationDO.getUserId());
          intent.putExtra("FINISH_ON_BACK", "1");
          context.startActivity(intent);
        }
        if(notificationDO.getType() != null && notificationDO.getType().equalsIgnoreCase("group_suggestion")) {
          Intent intent = new Intent(context, GroupDetailActivity.class);
          intent.putExtra("GROUP_ID", notificationDO.getGroupId());
          context.startActivity(intent);
        }
        if(notificationDO.getType() != null && notificationDO.getType().equalsIgnoreCase("group_connection")) {
          Intent intent = new Intent(context, GroupDetailTabsActivity.class);
          intent.putExtra("GROUP_ID", notificationDO.getGroupId());
          intent.putExtra("OPEN_TAB", "MEMBER");
          context.startActivity(intent);
        }
        // Comments and likes open the same post screen with the same extras.
        if(notificationDO.getType() != null && notificationDO.getType().equalsIgnoreCase("post_comment")) {
          Intent resultIntent = new Intent(context, FeedDetailActivity.class);
          resultIntent.putExtra("POST_ID", notificationDO.getPostId());
          resultIntent.putExtra("GET_POST_FROM_DB", true);
          context.startActivity(resultIntent);
        }
        if(notificationDO.getType() != null && notificationDO.getType().equalsIgnoreCase("post_like")) {
          Intent resultIntent = new Intent(context, FeedDetailActivity.class);
          resultIntent.putExtra("POST_ID", notificationDO.getPostId());
          resultIntent.putExtra("GET_POST_FROM_DB", true);
          context.startActivity(resultIntent);
        }
        if(notificationDO.getType() != null && notificationDO.getType().equalsIgnoreCase("group_rejection")) {
          Intent intent = new Intent(context, GroupDetailActivity.class);
          intent.putExtra("GROUP_ID", notificationDO.getGroupId());
          context.startActivity(intent);
        }
        // Unlike the checks above, this one matches case-sensitively and accepts the value in
        // either field; the "x".equals form is null-safe on its own.
        if ("group_invite".equals(notificationDO.getNotificationType()) || "group_invite".equals(notificationDO.getType())) {
          Intent intent = new Intent(context, GroupDetailActivity.class);
          intent.putExtra("GROUP_ID", notificationDO.getGroupId());
          context.startActivity(intent);
        }

        // Only notificationType is checked here, and the current user must be signed in for
        // getCurrentUser().getUid() to work.
        if ("user_connection_established".equals(notificationDO.getNotificationType())) {
          // open the chat only if the connection still exists
          Helper.getInstance().getReference().child("connections")
                  .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                  .child(notificationDO.getUserId())
                  .addListenerForSingleValueEvent(new ValueEventListener() {
                    // The listener fires once for the node connections/<current uid>/<notification
                    // user id>, so each tap reads the node again.
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                      // A missing node means the two users are no longer connected.
                      if (dataSnapshot.exists()) {
                        Intent chatIntent = new Intent(context, ChatActivity.class);


                        String buyer = notificationDO.getUserId();
                        String seller = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        if (buyer != null && seller != null) {
                          // the smaller user id comes first so both users share one chat path
                          String path = null;
                          // Example: ids "u2" and "u1" give "chats/u1/u2" for both users.
                          if (buyer.compareTo(seller) < 0) {
                            path = buyer + "/" + seller;
                          } else {
                            path = seller + "/" + buyer;
                          }


                          chatIntent.putExtra("MESSAGES_CHILD", "chats/" + path);
                          // USER_ID is the other party. Seller is the current uid, so this branch
                          // applies only when the notification's user id matches it ignoring case.
                          if (FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(buyer)) {
                            chatIntent.putExtra("USER_ID", seller);
                          } else {
                            chatIntent.putExtra("USER_ID", buyer);
                          }
                          context.startActivity(chatIntent);
                        }
                      } else {
                        // Without a connection, the user gets a notice and the screen about this
                        // user instead of the chat.
                        Toast.makeText(context, "Sorry! You are not connected to this user anymore.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, DoYouKnowThisUserActivity.class);
                        intent.putExtra("INVITEE_ID", notificationDO.getUserId());
                        intent.putExtra("FINISH_ON_BACK", "1");
                        context.startActivity(intent);
                      }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                      // A cancelled read starts no activity; only a notice is shown.
                      Toast.makeText(context, "Sorry! Could not open the chat. Please try again.", Toast.LENGTH_SHORT).show();

                    }
                  });
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return notifications.size();
  }

  /**
   * Holds the row views, found once per inflated layout.
   */
  public class MessageViewHolder extends RecyclerView.ViewHolder {
    TextView nameTextView;
    TextView connectionTitleTextView;
    TextView when;
    PolygonImageView profilePicImageView;
    RelativeLayout item_layout;

    public MessageViewHolder(View v) {
      super(v);
      nameTextView = (TextView) v.findViewById(R.id.nameTextView);
      connectionTitleTextView = (TextView) v.findViewById(R.id.connectionTitleTextView);
      when = (TextView) v.findViewById(R.id.when);
      profilePicImageView = (PolygonImageView) v.findViewById(R.id.profilePicImageView);
      item_layout = (RelativeLayout) v.findViewById(R.id.item_layout);
    }
  }
}
