/*
 * Shows a user's connections as a searchable list and opens the matching screen when a row is
 * tapped. setConnections sorts the incoming list and makes it both the full source list and the
 * displayed list. getFilter later narrows the displayed list by name or connection title, while
 * the source list stays as given. onBindViewHolder reads only the displayed list and picks each
 * row's title, time or type label, unread badge and online dot from its ConnectionDO. On tap it
 * routes by connection type to ChatActivity or KidHomeActivity.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.user.ChatActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder> implements Filterable {
  /**
   * Full, unfiltered source list; every search runs against this one.
   */
  private List<ConnectionDO> connections;
  private Context context;
  private boolean doNotAttachOnClick;
  /**
   * The list actually shown and counted. It starts as the same list object as connections and is
   * replaced by each filter result.
   */
  private List<ConnectionDO> mFilteredData;

  private boolean showSimpleListWithOutMessageCounter;

  /**
   * The given list is used as is, without sorting; only setConnections orders rows.
   */
  public MessagesAdapter(Context context, List<ConnectionDO> connections) {
    this.connections = connections;
    this.mFilteredData = connections;
    this.context = context;
    showSimpleListWithOutMessageCounter = false;
    this.doNotAttachOnClick = false;
  }

  public void setConnections(List<ConnectionDO> connection) {

    // Sorts the caller's list in place, so the caller sees the new order too. Rows with a
    // last-activity time come first, in descending string order of those times. Rows without one
    // follow: those with a new-message count come before those without, higher counts first. Rows
    // with neither are ordered by name in reverse alphabetical order.
    Collections.sort(connection, new Comparator() {
      public int compare(Object o1, Object o2) {

        if (((ConnectionDO) o1).getLastActivityDatetime() != null && ((ConnectionDO) o2).getLastActivityDatetime() != null) {
          String dateTime1 = ((ConnectionDO) o1).getLastActivityDatetime();
          String dateTime2 = ((ConnectionDO) o2).getLastActivityDatetime();
          return dateTime2.compareTo(dateTime1);
        } else if (((ConnectionDO) o1).getLastActivityDatetime() != null || ((ConnectionDO) o2).getLastActivityDatetime() != null) {
          return ((ConnectionDO) o1).getLastActivityDatetime() != null ? -1 : 1;
        } else if (((ConnectionDO) o1).getTotalNewMessages() != null && ((ConnectionDO) o2).getTotalNewMessages() != null) {
          // Counts are parsed as numbers, so "12" sorts ahead of "5", the reverse of plain string
          // order. A non-numeric count makes Long.valueOf throw NumberFormatException.
          Long totalnewMessage1 = Long.valueOf(((ConnectionDO) o1).getTotalNewMessages());
          Long totalnewMessage2 = Long.valueOf(((ConnectionDO) o2).getTotalNewMessages());
          return totalnewMessage2.compareTo(totalnewMessage1);

        } else if (((ConnectionDO) o1).getTotalNewMessages() != null || ((ConnectionDO) o2).getTotalNewMessages() != null) {
          return ((ConnectionDO) o1).getTotalNewMessages() != null ? -1 : 1;
        } else {
          String uname1 = ((ConnectionDO) o1).getName();
          String uname2 = ((ConnectionDO) o2).getName();
          return uname2.compareTo(uname1);
        }
      }
    });
    this.connections = connection;
    this.mFilteredData = connection;
  }

  @Override
  public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context).inflate(R.layout.item_user_message, parent, false);
    return new MessageViewHolder(itemView);
  }

  /**
   * When true, rows bound afterwards get no click handlers from onBindViewHolder.
   */
  public void setDoNotAttachOnClick(boolean doNotAttachOnClick) {
    this.doNotAttachOnClick = doNotAttachOnClick;
  }

  public void setShowSimpleListWithOutMessageCounter(boolean showSimpleListWithOutMessageCounter) {
    this.showSimpleListWithOutMessageCounter = showSimpleListWithOutMessageCounter;
  }

  @Override
  public void onBindViewHolder(final MessageViewHolder holder, final int position) {
    // Position indexes the filtered list, which is also the list getItemCount counts.
    final ConnectionDO connectionDO = mFilteredData.get(position);
    holder.nameTextView.setText(connectionDO.getName());
    // The subtitle falls back in order: last message text, then a non-empty connection title, then
    // the raw type. A "kid" type then overrides all of these with "My Kid".
    if (connectionDO.getText() == null || "".equalsIgnoreCase(connectionDO.getText())) {
      if (connectionDO.getConnectionTitle() != null && !"".equals(connectionDO.getConnectionTitle())) {
        holder.connectionTitleTextView.setText(connectionDO.getConnectionTitle());
      } else {
        holder.connectionTitleTextView.setText(connectionDO.getType());
      }
    } else {
      holder.connectionTitleTextView.setText(connectionDO.getText());
    }
    if ("kid".equalsIgnoreCase(connectionDO.getType())) {
      holder.connectionTitleTextView.setText("My Kid");
    }

    // This relative time is replaced below for kid and group types.
    holder.identifier.setText(Helper.userFriendlyTimeInListItem(connectionDO.getLastActivityDatetime()));


    // The badge shows only for a non-null, non-empty count other than "0". INVISIBLE rather than
    // GONE keeps the row layout the same either way.
    if (!("0").equals(connectionDO.getTotalUpdates()) && connectionDO.getTotalUpdates() != null
            && !("").equals(connectionDO.getTotalUpdates())) {
      Log.d("newmsg3", connectionDO.getName());
      holder.totalNewMessagesTextView.setVisibility(View.VISIBLE);
      holder.totalNewMessagesTextView.setText(connectionDO.getTotalUpdates());
    } else {
      Log.d("newmsg2", connectionDO.getName());
      holder.totalNewMessagesTextView.setVisibility(View.INVISIBLE);
    }

    // Any type containing "kid" (such as "friend_kid" or "group_kid"), or equal to "group", skips
    // the online dot. For those rows the time label is replaced by the type with underscores
    // turned into spaces, so "family_kid" reads "family kid".
    if (connectionDO.getType().indexOf("kid") == -1 && !"group".equalsIgnoreCase(connectionDO.getType())) {
      holder.connectionType.setVisibility(View.GONE);
      holder.onlineStatusTextView.setVisibility(View.VISIBLE);
      // A null or "0" online value is drawn as offline, and any other value as online.
      if (connectionDO.getOnline() != null && !"0".equalsIgnoreCase(connectionDO.getOnline())) {
        holder.onlineStatusTextView.setBackground(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.user_online_indicator_background));
      } else {
        holder.onlineStatusTextView.setBackground(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.user_offline_indicator_background));
      }
    } else {
      holder.identifier.setText(connectionDO.getType().replaceAll("_", " "));
      holder.onlineStatusTextView.setVisibility(View.INVISIBLE);
    }

    // Group kid rows override both the identifier and the title set above.
    if ("group_kid".equalsIgnoreCase(connectionDO.getType())) {
      String kidId = connectionDO.getGroupId();
      if (kidId!=null) {
        // a classmate group id has three "__"-separated parts
        String[] grpArr = kidId.split("__");
        // Example: an id "a__b__c" splits into three parts, giving identifier CLASSMATE and title
        // "b (c)". Any other part count falls back to the group title.
        if (grpArr.length == 3) {
          holder.identifier.setText("CLASSMATE");
          holder.connectionTitleTextView.setText(grpArr[1] + " (" + grpArr[2] + ")");
        } else {
          holder.identifier.setText("GROUP KID");
          holder.connectionTitleTextView.setText(connectionDO.getConnectionTitle());
          // A null connection title falls back to the plain title.
          if (connectionDO.getConnectionTitle() == null) {
            holder.connectionTitleTextView.setText(connectionDO.getTitle());
          }
        }
      }else {
        holder.identifier.setText("GROUP KID");
        holder.connectionTitleTextView.setText(connectionDO.getConnectionTitle());
        if (connectionDO.getConnectionTitle() == null) {
          holder.connectionTitleTextView.setText(connectionDO.getTitle());
        }
      }
    }


    // A half-size thumbnail loads first, and both the source image and the transformed image are
    // cached on disk.
    GlideApp.with(context)
        .load(connectionDO.getProfilePic())
        .centerCrop()
        .thumbnail(0.5f)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(holder.profilePicImageView);

    if (!doNotAttachOnClick) {
      holder.options.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The popup is anchored to this row's options icon.
          PopupMenu popup = new PopupMenu(context, holder.options);
          //inflating menu from xml resource
          popup.inflate(R.menu.menu_kid_list_options);
          //adding click listener
          popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
              switch (item.getItemId()) {
                default:
                  return false;
              }
            }
          });
          //displaying the popup
          popup.show();
        }
      });

      holder.itemLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // "group" and "hive" are matched case-sensitively, while the remaining types ignore
          // case.
          if ("group".equals(connectionDO.getType())) {
            Intent chatIntent = new Intent(context, ChatActivity.class);
            // MESSAGES_CHILD carries the database path of the group's messages, built from the
            // group id.
            chatIntent.putExtra("MESSAGES_CHILD", "groupChats/" + connectionDO.getGroupId());
            chatIntent.putExtra("GROUP_ID", connectionDO.getGroupId());
            context.startActivity(chatIntent);
          } else if ("hive".equals(connectionDO.getType())) {
            Intent chatIntent = new Intent(context, ChatActivity.class);
            chatIntent.putExtra("MESSAGES_CHILD", "hiveChats/" + connectionDO.getUid() + "/chats");
            chatIntent.putExtra("HIVE_ID", connectionDO.getUid());
            context.startActivity(chatIntent);
          } else if ("family".equalsIgnoreCase(connectionDO.getType()) || "friend".equalsIgnoreCase(connectionDO.getType())) {


            // The current Firebase user must be signed in here, since getCurrentUser() returns
            // null otherwise.
            String buyer = connectionDO.getUid();
            String seller = FirebaseAuth.getInstance().getCurrentUser().getUid();
            if (buyer != null && seller != null) {
              // the smaller user id comes first so both users share one chat path
              String path = null;
              // Example: ids "u2" and "u1" give the path "u1/u2", whichever of the two users taps.
              if (buyer.compareTo(seller) < 0) {
                path = buyer + "/" + seller;
              } else {
                path = seller + "/" + buyer;
              }

              Intent chatIntent = new Intent(context, ChatActivity.class);
              chatIntent.putExtra("MESSAGES_CHILD", "chats/" + path);
              // USER_ID is always the other party. Seller is the current uid, so the first branch
              // applies only when the connection's uid matches it ignoring case.
              if (FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(buyer)) {
                chatIntent.putExtra("USER_ID", seller);
              } else {
                chatIntent.putExtra("USER_ID", buyer);
              }
              context.startActivity(chatIntent);
            }

          } else if ("family_kid".equalsIgnoreCase(connectionDO.getType())) {
            // Kid types open the kid's home screen. CONNECTION_TYPE tells that screen how the
            // viewer relates to the kid: family, friend, mykid or group.
            Intent kidDetail = new Intent(context, KidHomeActivity.class);
            kidDetail.putExtra("KID_ID", connectionDO.getUid());
            kidDetail.putExtra("CONNECTION_TYPE", "family");
            context.startActivity(kidDetail);
          } else if ("friend_kid".equalsIgnoreCase(connectionDO.getType())) {
            Intent kidDetail = new Intent(context, KidHomeActivity.class);
            kidDetail.putExtra("KID_ID", connectionDO.getUid());
            kidDetail.putExtra("CONNECTION_TYPE", "friend");
            context.startActivity(kidDetail);
          } else if ("kid".equalsIgnoreCase(connectionDO.getType())) {
            Intent kidDetail = new Intent(context, KidHomeActivity.class);
            kidDetail.putExtra("KID_ID", connectionDO.getUid());
            kidDetail.putExtra("CONNECTION_TYPE", "mykid");
            context.startActivity(kidDetail);
          } else if ("group_kid".equalsIgnoreCase(connectionDO.getType())) {
            Intent kidDetail = new Intent(context, KidHomeActivity.class);
            kidDetail.putExtra("KID_ID", connectionDO.getUid());
            kidDetail.putExtra("CONNECTION_TYPE", "group");
            context.startActivity(kidDetail);
          }
        }
      });
    }
  }


  @Override
  public int getItemCount() {
    // Counts the filtered list, so filtering shrinks the list without touching the source list.
    return mFilteredData.size();
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        // Android runs this on a worker thread. An empty query hands back the unfiltered list
        // object itself.
        String charString = constraint.toString().toLowerCase();
        List<ConnectionDO> result;
        if (charString.isEmpty()) {
          result = connections;
        } else {
          List<ConnectionDO> filteredList = new ArrayList<>();
          int counter = 0;
          for (ConnectionDO connection : connections) {
            counter++;
            Log.e("search_text_data", connection.getName());
            // match on name or connection title

            if (connection.getName().toLowerCase().contains(charString)
                    || (connection.getConnectionTitle() != null
                    && connection.getConnectionTitle().toLowerCase().contains(charString))) {
              Log.e("search_text_found", connection.getName());
              filteredList.add(connection);
            }
          }

          result = filteredList;
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = result;
        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the main thread; it swaps the displayed list and redraws every row.
        mFilteredData = (List<ConnectionDO>) results.values;
        notifyDataSetChanged();
      }
    };
  }

  /**
   * Looks up each row's views once, so binding does not search the layout again.
   */
  public class MessageViewHolder extends RecyclerView.ViewHolder {
    TextView nameTextView;
    TextView connectionTitleTextView;
    TextView identifier;
    TextView totalNewMessagesTextView;
    TextView onlineStatusTextView;
    PolygonImageView profilePicImageView;
    ImageView options;
    ImageView connectionType;
    RelativeLayout itemLayout;

    public MessageViewHolder(View v) {
      super(v);
      nameTextView = (TextView) v.findViewById(R.id.nameTextView);
      connectionTitleTextView = (TextView) v.findViewById(R.id.connectionTitleTextView);
      totalNewMessagesTextView = (TextView) v.findViewById(R.id.totalNewMessagesTextView);
      onlineStatusTextView = (TextView) v.findViewById(R.id.onlineStatusTextView);
      profilePicImageView = (PolygonImageView) v.findViewById(R.id.profilePicImageView);
      options = (ImageView) v.findViewById(R.id.chat_options);
      connectionType = (ImageView) v.findViewById(R.id.connection_type);
      itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
      identifier = (TextView) v.findViewById(R.id.identifier);
    }
  }
}
