/*
 * Lists either the likes or the comments of an item in a RecyclerView, depending on whether
 * likeOrComment is "likes" or "comments". Comment rows show the commenter's name, text, relative
 * time and picture; like rows show the user's name, title and picture. Tapping a row opens that
 * user's mini profile, but only when the context is a UserHomeNavigationActivity. setConnections
 * swaps in new lists, sorting the comments by creation time first, and addComment puts a new
 * comment at the top.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.CommentDO;
import com.obvono.android.dataobject.LikeDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LikesAndCommentsAdapter extends RecyclerView.Adapter<LikesAndCommentsAdapter.LikesAndCommentsViewHolder>  {
    private boolean addKidToHive;
    private String hiveAddedKidId;
    /**
     * The mode is checked against the literals "comments" and "likes". Any other value binds no
     * row content, and getItemCount then counts likes.
     */
    private String likeOrComment;
    private List<LikeDO> likesData;
    private List<CommentDO> commentsData = new ArrayList<>();
    private Context context;

    public LikesAndCommentsAdapter(Context context, List<LikeDO> likesData, List<CommentDO> commentsData, boolean addKidToHive, String likeOrComment) {
        this.likesData=likesData;
        this.commentsData=commentsData;
        this.context = context;
        this.addKidToHive=addKidToHive;
        this.likeOrComment=likeOrComment;
    }

    /**
     * Sorts only when likesData is null and there are comments, so commentsData must be non-null
     * in that case because its size is read. Collections.sort puts the caller's list in ascending
     * createdDatetime order in place, and a pair with any null date compares as equal. No change
     * notification is sent.
     */
    public void setConnections(List<LikeDO> likesData, List<CommentDO> commentsData) {

        // comments are ordered by creation time
        if (likesData==null  && commentsData.size() > 0) {
            Collections.sort(commentsData, new Comparator<CommentDO>(){
                public int compare(CommentDO obj1, CommentDO obj2) {
                    if (obj1.getCreatedDatetime() != null && obj2.getCreatedDatetime() != null)
                        return obj1.getCreatedDatetime().compareTo(obj2.getCreatedDatetime());
                    else {
                        return 0;
                    }
                }
            });

        }

        this.likesData = likesData;
        this.commentsData = commentsData;
    }

    /**
     * Inserts into the same list object the caller supplied, so that list must be mutable.
     * notifyItemInserted(0) animates only the new row instead of rebinding all of them.
     */
    public void addComment(CommentDO comment) {
        this.commentsData.add(0,comment);
        notifyItemInserted(0);
    }


    public  class LikesAndCommentsViewHolder extends RecyclerView.ViewHolder {

        TextView userName,userTitle,time,userComment;
        PolygonImageView userImage;
        LinearLayout commentLayout;
        Button postCommentButton;
        EditText commentEditText;
        RelativeLayout itemLayout;

        public LikesAndCommentsViewHolder(View v) {
            super(v);
            userName = (TextView) v.findViewById(R.id.user_name);
            userTitle = (TextView) v.findViewById(R.id.user_title);
            time = (TextView) v.findViewById(R.id.time);
            userComment = (TextView) v.findViewById(R.id.user_comment);
            userImage = (PolygonImageView) v.findViewById(R.id.user_profile_pic);
            itemLayout= (RelativeLayout) v.findViewById(R.id.item_layout);
        }
    }

    @Override
    public LikesAndCommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_like_and_comment, parent, false);
       LikesAndCommentsViewHolder holder = new LikesAndCommentsViewHolder(itemView);
        holder=  new LikesAndCommentsViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(LikesAndCommentsViewHolder holder, final int position) {
        // A recycled holder keeps the visibility from its last bind, which may have been in the
        // other mode, so both optional views start hidden and each branch shows what it needs.
        holder.userTitle.setVisibility(View.GONE);
        holder.userComment.setVisibility(View.GONE);

        if ("comments".equals(likeOrComment)) {
            final CommentDO commentDO = commentsData.get(position);
               holder.userComment.setVisibility(View.VISIBLE);
            holder.userName.setText(commentDO.getUserName());
            holder.userComment.setText(commentDO.getCommentText());
            holder.time.setVisibility(View.VISIBLE);
             // Only comments show a time; the likes branch hides this view.
             holder.time.setText(Helper.userFriendlyTimeInListItem(commentDO.getCreatedDatetime()));
             GlideApp.with(context).load(commentDO.getUserProfilePic()).centerCrop().thumbnail(0.5f)
                     .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.userImage);

            // The click needs the host to be UserHomeNavigationActivity; in any other context,
            // tapping a row does nothing.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("USER_NAME  : " + commentDO.getUserName());
                    if (context instanceof UserHomeNavigationActivity) {
                        ((UserHomeNavigationActivity) context).displayUserMiniProfile(commentDO.getUserId());

                    }
                }
            });
        }
        else if ("likes".equals(likeOrComment)) {
            final LikeDO likeDO = likesData.get(position);
               holder.userTitle.setVisibility(View.VISIBLE);
            holder.userName.setText(likeDO.getUserName());
            holder.userTitle.setText(likeDO.getTitle());
             holder.time.setVisibility(View.GONE);
            GlideApp.with(context).load(likeDO.getUserProfilePic()).centerCrop().thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.userImage);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("USER_NAME  : " + likeDO.getUserName());
                    if (context instanceof UserHomeNavigationActivity) {
                        ((UserHomeNavigationActivity) context).displayUserMiniProfile(likeDO.getUserId());

                    }
                }
            });
        }

    }




    @Override
    public int getItemCount() {
        // The count must use the same list that onBindViewHolder reads for the current mode,
        // otherwise a bind could index past the end of that list.
        return ("comments".equals(likeOrComment))?commentsData.size():likesData.size();
    }

}
