/*
 * Renders a chat conversation as a RecyclerView list, placing the signed-in user's messages in a
 * right-hand bubble and everyone else's in a left-hand bubble. Every row inflates one layout
 * holding both sides, and onBindViewHolder switches pieces on and off: the photo grid for one to
 * five or more photos, text or a single image, read ticks, and the sender name and avatar looked
 * up in userMap. Binding also writes a read receipt to the realtime database for non-group chats
 * and stamps each message with its database node. Long-pressing an own message deletes it remotely
 * and hides it locally through deletedMessages. Taps open a photo slideshow in ChatActivity, or
 * the event, event photo, topic chat or topic review screen that a typed message links to.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.obvono.android.R;
import com.obvono.android.dataobject.ChatMessageDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.ReviewByDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.hive.VerifyHiveReviewActivity;
import com.obvono.android.user.ChatActivity;
import com.obvono.android.user.group.event.EventDetailActivity;
import com.obvono.android.user.group.event.EventPhotoDetailActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.SquaredFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses a single view type. The left or right choice is made per bind by comparing the message's
 * user id with the signed-in user's uid, not by separate layouts.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageViewHolder> {

    /**
     * Used for dialogs, Glide loads, toasts and starting activities. The long-press handler casts
     * it to ChatActivity without a check, while the tap handlers test instanceof first.
     */
    private Context context;
    /**
     * Backing list; adapter positions index straight into it, and getItemCount reports its size.
     */
    private List<ChatMessageDO> messages = new ArrayList<>();
    /**
     * Reassigned on every bind to the sender of the row just bound, so it follows scroll order
     * rather than list order.
     */
    private String previousMessengerId = "";
    /**
     * A non-empty value marks a one-to-one chat. It hides the sender names up front, and it keeps
     * the right-hand status icon from being forced to GONE.
     */
    private String chatWithUserId;
    /**
     * Non-null means a group chat. Deletion then targets groupChats/<id>/<messageId>, read ticks
     * are hidden for text messages, and no read receipts are written.
     */
    private String chatWithGroupId;
    /**
     * A non-empty value lets messages from senders missing in userMap fall back to the profile
     * stored under "HIVE_ADMIN".
     */
    private String chatWithHiveId;
    /**
     * getCurrentUser() is dereferenced on every bind without a null check, so a signed-in user is
     * a precondition for binding any row.
     */
    private FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Image loaded into both avatar views whenever the sender has no resolvable profile picture.
     */
    private String zuzuLogoMini;
    /**
     * When non-null, its group id builds the chat node stamped on each message; otherwise
     * MESSAGES_CHILD is used.
     */
    private GroupDO selectedGroupDO;
    /**
     * Database path of the message list for non-group chats. Deletion, read receipts and the chat
     * node all append the message id to it.
     */
    private String MESSAGES_CHILD;
    FirebaseStorage storage = Helper.getFirebaseStorage();
    /**
     * Root of the storage bucket. Photo thumbnail paths are resolved as children of it before
     * Glide loads them.
     */
    StorageReference storageRef = storage.getReference();
    /**
     * Maps a sender's user id to their mini profile. The key "HIVE_ADMIN" is the fallback used in
     * hive chats.
     */
    private Map<String,UserMiniDO> userMap = new HashMap<>();
    /**
     * Ids of messages deleted in this session. Only the presence of a key matters, so the value
     * "1" is just a marker, and a hit makes the row INVISIBLE, which keeps its space.
     */
    private HashMap<String,String> deletedMessages = new HashMap<>();
    /**
     * One field shared by every row. Whichever dialog was created last is the one both buttons
     * dismiss.
     */
    private AlertDialog dialog;
    /**
     * Overwritten with the photo list of whichever message with photos was bound most recently, so
     * it reflects bind order, not the list.
     */
    List<PhotoDO> chatImages;

    /**
     * Keeps the caller's list and map by reference, so later changes the caller makes to them show
     * up on the next bind without calling setMessages.
     */
    public ChatMessageAdapter(Context context, List<ChatMessageDO> messages, String chatWithUserId, String chatWithGroupId,String chatWithHiveId, Map<String,UserMiniDO> userMap,String zuzuLogoMini, GroupDO selectedGroupDO, String MESSAGES_CHILD) {
        this.context = context;
        this.messages = messages;
        this.chatWithUserId = chatWithUserId;
        this.chatWithGroupId = chatWithGroupId;
        this.chatWithHiveId = chatWithHiveId;
        this.userMap = userMap;
        this.zuzuLogoMini = zuzuLogoMini;
        this.selectedGroupDO = selectedGroupDO;
        this.MESSAGES_CHILD = MESSAGES_CHILD;
    }

    /**
     * Only swaps the reference. The caller has to call one of the notify methods afterwards, or
     * the RecyclerView keeps showing stale rows and counts.
     */
    public void setMessages(List<ChatMessageDO> messages){
        this.messages = messages;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false);
        return new MessageViewHolder(view);
    }

    /**
     * Holds views for both sides of the bubble. The field initializers run after super(v) has set
     * itemView, so their lookups see the inflated row. The photo grid fields are looked up in the
     * constructor body instead.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder{

        LinearLayout item_chat_layout  = (LinearLayout) itemView.findViewById(R.id.item_chat_layout);

        TextView messageTextView = (TextView) itemView.findViewById(R.id.messageTextView);
        ImageView messageImageView = (ImageView) itemView.findViewById(R.id.messageImageView);

        TextView messengerTextView = (TextView) itemView.findViewById(R.id.messengerTextView);
        TextView messageTime = (TextView) itemView.findViewById(R.id.messageTime);

        PolygonImageView messengerImageView = (PolygonImageView) itemView.findViewById(R.id.messengerImageView);
        LinearLayout leftChatContent = (LinearLayout) itemView.findViewById(R.id.left_chat_content);
        LinearLayout rightChatContent = (LinearLayout) itemView.findViewById(R.id.right_chat_content);
        RelativeLayout leftPicLayout = (RelativeLayout) itemView.findViewById(R.id.left_pic_layout);
        RelativeLayout rightPicLayout = (RelativeLayout) itemView.findViewById(R.id.right_pic_layout);

        TextView right_messageTextView = (TextView) itemView.findViewById(R.id.right_messageTextView);
        ImageView right_messageImageView = (ImageView) itemView.findViewById(R.id.right_messageImageView);

        TextView right_messengerTextView = (TextView) itemView.findViewById(R.id.right_messengerTextView);
        TextView right_messageTime = (TextView) itemView.findViewById(R.id.right_messageTime);
        ImageView right_messageStatus = (ImageView) itemView.findViewById(R.id.right_messageStatus);

        PolygonImageView right_messengerImageView = (PolygonImageView) itemView.findViewById(R.id.right_messengerImageView);
        LinearLayout leftChatBubble = (LinearLayout) itemView.findViewById(R.id.left_chat_layout);
        LinearLayout rightChatBubble = (LinearLayout) itemView.findViewById(R.id.right_chat_layout);

        LinearLayout leftTwoPhotosLayout;
        ImageView leftTwoPhoto1;
        ImageView leftTwoPhoto2;

        SquaredFrameLayout leftThreePhotosLayout;
        ImageView leftThreePhoto1;
        ImageView leftThreePhoto2;
        ImageView leftThreePhoto3;

        SquaredFrameLayout leftFourPhotosLayout;
        ImageView leftFourPhoto1;
        ImageView leftFourPhoto2;
        ImageView leftFourPhoto3;
        ImageView leftFourPhoto4;

        LinearLayout leftFivePhotosLayout;
        ImageView leftFivePhoto1;
        ImageView leftFivePhoto2;
        ImageView leftFivePhoto3;
        ImageView leftFivePhoto4;
        ImageView leftFivePhoto5;

        RelativeLayout leftMorePhotosNumberLayout;
        TextView leftMorePhotosNumber;



        LinearLayout rightTwoPhotosLayout;
        ImageView rightTwoPhoto1;
        ImageView rightTwoPhoto2;

        SquaredFrameLayout rightThreePhotosLayout;
        ImageView rightThreePhoto1;
        ImageView rightThreePhoto2;
        ImageView rightThreePhoto3;

        SquaredFrameLayout rightFourPhotosLayout;
        ImageView rightFourPhoto1;
        ImageView rightFourPhoto2;
        ImageView rightFourPhoto3;
        ImageView rightFourPhoto4;

        LinearLayout rightFivePhotosLayout;
        ImageView rightFivePhoto1;
        ImageView rightFivePhoto2;
        ImageView rightFivePhoto3;
        ImageView rightFivePhoto4;
        ImageView rightFivePhoto5;

        RelativeLayout rightMorePhotosNumberLayout;
        TextView rightMorePhotosNumber;

        /**
         * Looks up the two-, three-, four- and five-photo grids and the "+N" overlay for each
         * side. These feed the photo-count switch in onBindViewHolder.
         */
        public MessageViewHolder(View v) {
            super(v);
            leftTwoPhotosLayout = (LinearLayout) v.findViewById(R.id.left_two_photo_layout);
            leftTwoPhoto1 = (ImageView) v.findViewById(R.id.left_two_photo_1);
            leftTwoPhoto2 = (ImageView) v.findViewById(R.id.left_two_photo_2);

            leftThreePhotosLayout = (SquaredFrameLayout) v.findViewById(R.id.left_three_photo_layout);
            leftThreePhoto1 = (ImageView) v.findViewById(R.id.left_three_photo_1);
            leftThreePhoto2 = (ImageView) v.findViewById(R.id.left_three_photo_2);
            leftThreePhoto3 = (ImageView) v.findViewById(R.id.left_three_photo_3);

            leftFourPhotosLayout = (SquaredFrameLayout) v.findViewById(R.id.left_four_photo_layout);
            leftFourPhoto1 = (ImageView) v.findViewById(R.id.left_four_photo_1);
            leftFourPhoto2 = (ImageView) v.findViewById(R.id.left_four_photo_2);
            leftFourPhoto3 = (ImageView) v.findViewById(R.id.left_four_photo_3);
            leftFourPhoto4 = (ImageView) v.findViewById(R.id.left_four_photo_4);

            leftFivePhotosLayout = (LinearLayout) v.findViewById(R.id.left_five_photo_layout);
            leftFivePhoto1 = (ImageView) v.findViewById(R.id.left_five_photo_1);
            leftFivePhoto2 = (ImageView) v.findViewById(R.id.left_five_photo_2);
            leftFivePhoto3 = (ImageView) v.findViewById(R.id.left_five_photo_3);
            leftFivePhoto4 = (ImageView) v.findViewById(R.id.left_five_photo_4);
            leftFivePhoto5 = (ImageView) v.findViewById(R.id.left_five_photo_5);

            leftMorePhotosNumberLayout = (RelativeLayout) v.findViewById(R.id.left_more_photos_number_layout);
            leftMorePhotosNumber = (TextView) v.findViewById(R.id.left_more_photos_number);

            rightTwoPhotosLayout = (LinearLayout) v.findViewById(R.id.right_two_photo_layout);
            rightTwoPhoto1 = (ImageView) v.findViewById(R.id.right_two_photo_1);
            rightTwoPhoto2 = (ImageView) v.findViewById(R.id.right_two_photo_2);

            rightThreePhotosLayout = (SquaredFrameLayout) v.findViewById(R.id.right_three_photo_layout);
            rightThreePhoto1 = (ImageView) v.findViewById(R.id.right_three_photo_1);
            rightThreePhoto2 = (ImageView) v.findViewById(R.id.right_three_photo_2);
            rightThreePhoto3 = (ImageView) v.findViewById(R.id.right_three_photo_3);

            rightFourPhotosLayout = (SquaredFrameLayout) v.findViewById(R.id.right_four_photo_layout);
            rightFourPhoto1 = (ImageView) v.findViewById(R.id.right_four_photo_1);
            rightFourPhoto2 = (ImageView) v.findViewById(R.id.right_four_photo_2);
            rightFourPhoto3 = (ImageView) v.findViewById(R.id.right_four_photo_3);
            rightFourPhoto4 = (ImageView) v.findViewById(R.id.right_four_photo_4);

            rightFivePhotosLayout = (LinearLayout) v.findViewById(R.id.right_five_photo_layout);
            rightFivePhoto1 = (ImageView) v.findViewById(R.id.right_five_photo_1);
            rightFivePhoto2 = (ImageView) v.findViewById(R.id.right_five_photo_2);
            rightFivePhoto3 = (ImageView) v.findViewById(R.id.right_five_photo_3);
            rightFivePhoto4 = (ImageView) v.findViewById(R.id.right_five_photo_4);
            rightFivePhoto5 = (ImageView) v.findViewById(R.id.right_five_photo_5);

            rightMorePhotosNumberLayout = (RelativeLayout) v.findViewById(R.id.right_more_photos_number_layout);
            rightMorePhotosNumber = (TextView) v.findViewById(R.id.right_more_photos_number);
        }
    }

    @Override
    public int getItemCount() {
        // Follows the current backing list, including any list swapped in by setMessages.
        return messages.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder viewHolder, int position) {
        final ChatMessageDO friendlyMessage = messages.get(position);
        // Hiding with INVISIBLE keeps the row's height, so the list layout does not jump after a
        // delete. A recycled holder is made visible again in the else branch.
        if(deletedMessages.get(friendlyMessage.getId()) != null){
            viewHolder.item_chat_layout.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.item_chat_layout.setVisibility(View.VISIBLE);
        }
        // Four parameter sets are rebuilt on every bind. Rows with photos stretch to MATCH_PARENT
        // so the grid fills the width; text-only rows WRAP_CONTENT. Margins are in pixels.
        LinearLayout.LayoutParams rightItemWithImagesParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        rightItemWithImagesParam.setMargins
                (0, 0, 5, 0);
        // Only the right-hand sets get Gravity.RIGHT, which pushes own messages to the far edge of
        // the row.
        rightItemWithImagesParam.gravity = Gravity.RIGHT;


        LinearLayout.LayoutParams rightItemWithoutImagesParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        rightItemWithoutImagesParam.setMargins
                (0, 0, 5, 0);
        rightItemWithoutImagesParam.gravity = Gravity.RIGHT;


        LinearLayout.LayoutParams leftItemWithImagesParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        leftItemWithImagesParam.setMargins
                (5, 0, 0, 0);


        LinearLayout.LayoutParams leftItemWithoutImagesParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        leftItemWithoutImagesParam.setMargins
                (5, 0, 0, 0);


        // Replaced on every bind, so a recycled holder never keeps a previous message's handler.
        // The captured friendlyMessage is the message for this position at bind time.
        viewHolder.item_chat_layout.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Only the sender can delete. The user id is compared case-insensitively,
                        // and a message with a null user id never opens the dialog.
                        if(friendlyMessage.getUserId() != null && friendlyMessage.getUserId().equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(context,R.style.MyDialogTheme);
                            // Inflated through ChatActivity's inflater with a null parent, since
                            // the dialog supplies the window.
                            View mView = ((ChatActivity)context).getLayoutInflater().inflate(R.layout.dialog_delete_confirmation, null);
                            TextView deleteDesc = (TextView)mView.findViewById(R.id.deleteDesc);
                            deleteDesc.setText("Do you want to delete this message?");
                            Button proceedBtn = (Button)mView.findViewById(R.id.proceed_btn);
                            Button cancelButton = (Button)mView.findViewById(R.id.cancel_btn);
                            proceedBtn.setText("Yes");
                            cancelButton.setText("No");

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Closes the dialog held in the shared field, which is the one
                                    // created by the most recent long-press.
                                    dialog.dismiss();
                                }
                            });
                            proceedBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Recorded locally before the remote call finishes. If the
                                    // removal fails, only a toast appears and the id stays in the
                                    // map, so the row stays hidden.
                                    deletedMessages.put(friendlyMessage.getId(),"1");
                                    // Group chats keep messages under
                                    // groupChats/<groupId>/<messageId>; other chats under
                                    // MESSAGES_CHILD/<messageId>. For example, a group id "g1" and
                                    // message id "m9" remove groupChats/g1/m9.
                                    if(chatWithGroupId != null) {
                                        System.out.println("--- CHAT MESSAGE >> groupChats/"+chatWithGroupId+"/"+friendlyMessage.getId());
                                        Helper.getInstance()
                                                .getReference()
                                                .child("groupChats")
                                                .child(chatWithGroupId)
                                                .child(friendlyMessage.getId())
                                                .removeValue()
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        // Only failures are reported. Success relies on the
                                                        // database listener elsewhere to refresh the list.
                                                        if(!task.isSuccessful()){
                                                            Toast.makeText(context,"Error while deleting message! ",Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                    }else{
                                        Helper.getInstance()
                                                .getReference()
                                                .child(MESSAGES_CHILD)
                                                .child(friendlyMessage.getId())
                                                .removeValue()
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if(!task.isSuccessful()){
                                                            Toast.makeText(context,"Error while deleting message! ",Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                    }
                                    // Dismissed right away, without waiting for the removal to
                                    // complete.
                                    dialog.dismiss();
                                }
                            });
                            mBuilder.setView(mView);
                            dialog = mBuilder.create();
                            // A transparent window background lets the rounded shape of the
                            // inflated layout show instead of the default dialog frame.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }
                        // Returning false reports the long press as not consumed to the view
                        // system.
                        return false;
                    }
                });


        // Holders are recycled, so every photo container on both sides is reset to GONE before the
        // branch for this message turns the right one back on.
        viewHolder.messageImageView.setVisibility(View.GONE);
        viewHolder.leftTwoPhotosLayout.setVisibility(View.GONE);
        viewHolder.leftThreePhotosLayout.setVisibility(View.GONE);
        viewHolder.leftFourPhotosLayout.setVisibility(View.GONE);
        viewHolder.leftFivePhotosLayout.setVisibility(View.GONE);
        viewHolder.leftMorePhotosNumberLayout.setVisibility(View.GONE);

        viewHolder.right_messageImageView.setVisibility(View.GONE);
        viewHolder.rightTwoPhotosLayout.setVisibility(View.GONE);
        viewHolder.rightThreePhotosLayout.setVisibility(View.GONE);
        viewHolder.rightFourPhotosLayout.setVisibility(View.GONE);
        viewHolder.rightFivePhotosLayout.setVisibility(View.GONE);
        viewHolder.rightMorePhotosNumberLayout.setVisibility(View.GONE);

        // Overwritten unconditionally, so after a bind it always holds the sender of the row bound
        // last.
        previousMessengerId = friendlyMessage.getUserId();

        HashMap<String, PhotoDO> photoMap;
        List<PhotoDO> photoList;


        // Own messages use the right-hand bubble; the mirrored block below handles everyone else.
        if(auth.getCurrentUser().getUid().equals(friendlyMessage.getUserId())) {

            viewHolder.leftChatBubble.setVisibility(View.GONE);
            viewHolder.rightChatBubble.setVisibility(View.VISIBLE);


            photoMap = friendlyMessage.getPhotos();
            if(photoMap == null){
                photoMap = friendlyMessage.getPhotos();
            }
            // Rebuilt for each message, so photos from a previously bound message never leak into
            // this one.
            photoList = new ArrayList<>();

            // A message without a photo map gets the wrap-content parameters, which keeps short
            // text bubbles narrow.
            if (photoMap == null) {
                viewHolder.right_messageImageView.setVisibility(View.GONE);
                viewHolder.rightChatContent.setLayoutParams(rightItemWithoutImagesParam);
            } else {
                viewHolder.rightChatContent.setLayoutParams(rightItemWithImagesParam);

                int totalPhotos = 0;
                // The photo order, and so which photos land in which grid cells, follows the map's
                // iteration order. A missing thumbnail path is filled from the full photo URL on
                // the PhotoDO itself, so the fix persists on the message for later binds.
                for (Map.Entry<String, PhotoDO> entry : photoMap.entrySet()) {
                    PhotoDO photoDO = entry.getValue();
                    if(photoDO.getThumbPhotoURL() == null){
                        photoDO.setThumbPhotoURL(photoDO.getPhotoURL());
                    }
                    totalPhotos++;
                    photoList.add(photoDO);
                }

                chatImages = photoList;

                System.out.println("===>> totalPhotos : "+totalPhotos);
                for(PhotoDO ph: photoList){
                    System.out.println("image_url" + ph.getThumbPhotoURL());
                }

                // Chooses a layout by photo count. 0 shows nothing, 1 uses the single image view,
                // 2 to 4 use the matching grid, and anything larger fills the five-cell grid. For
                // example, 3 photos show the three-cell grid loaded from indices 0, 1 and 2.
                switch (totalPhotos) {
                    case 0:
                        viewHolder.right_messageImageView.setVisibility(View.GONE);
                        break;
                    case 1:
                        viewHolder.right_messageImageView.setVisibility(View.VISIBLE);
                        PhotoDO photo1 = photoList.get(0);

                        // The loop above has already copied the full URL into any missing
                        // thumbnail, so this branch is reached only when both paths were null.
                        if(photo1.getThumbPhotoURL() == null){
                            GlideApp.with(context)
                                    .load(photo1.getPhotoURL())
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(viewHolder.right_messageImageView);
                        }else{
                            // The thumbnail is treated as a path relative to the bucket root and
                            // loaded as a storage reference; results are cached on disk in every
                            // form.
                            GlideApp.with(context)
                                    .load(storageRef.child(photo1.getThumbPhotoURL()))
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(viewHolder.right_messageImageView);
                        }

                        break;
                    case 2:
                        // In the grid cases each thumbnail goes straight to storageRef.child(), so
                        // every path must be a non-null relative storage path.
                        viewHolder.rightTwoPhotosLayout.setVisibility(View.VISIBLE);
                        PhotoDO twoPhoto1 = photoList.get(0);
                        GlideApp.with(context)
                                .load(storageRef.child(twoPhoto1.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightTwoPhoto1);

                        PhotoDO twoPhoto2 = photoList.get(1);
                        GlideApp.with(context)
                                .load(storageRef.child(twoPhoto2.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightTwoPhoto2);
                        break;
                    case 3:
                        viewHolder.rightThreePhotosLayout.setVisibility(View.VISIBLE);
                        PhotoDO threePhoto1 = photoList.get(0);
                        GlideApp.with(context)
                                .load(storageRef.child(threePhoto1.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightThreePhoto1);

                        PhotoDO threePhoto2 = photoList.get(1);
                        GlideApp.with(context)
                                .load(storageRef.child(threePhoto2.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightThreePhoto2);

                        PhotoDO threePhoto3 = photoList.get(2);
                        GlideApp.with(context)
                                .load(storageRef.child(threePhoto3.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightThreePhoto3);
                        break;

                    case 4:
                        viewHolder.rightFourPhotosLayout.setVisibility(View.VISIBLE);
                        PhotoDO fourPhoto1 = photoList.get(0);
                        GlideApp.with(context)
                                .load(storageRef.child(fourPhoto1.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightFourPhoto1);

                        PhotoDO fourPhoto2 = photoList.get(1);
                        GlideApp.with(context)
                                .load(storageRef.child(fourPhoto2.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightFourPhoto2);

                        PhotoDO fourPhoto3 = photoList.get(2);
                        GlideApp.with(context)
                                .load(storageRef.child(fourPhoto3.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightFourPhoto3);

                        PhotoDO fourPhoto4 = photoList.get(3);
                        GlideApp.with(context)
                                .load(storageRef.child(fourPhoto4.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightFourPhoto4);
                        break;

                    default:
                        // Five or more photos: only indices 0 to 4 are loaded into the five-cell
                        // grid.
                        viewHolder.rightFivePhotosLayout.setVisibility(View.VISIBLE);
                        PhotoDO fivePhoto1 = photoList.get(0);
                        GlideApp.with(context)
                                .load(storageRef.child(fivePhoto1.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightFivePhoto1);

                        PhotoDO fivePhoto2 = photoList.get(1);
                        GlideApp.with(context)
                                .load(storageRef.child(fivePhoto2.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightFivePhoto2);

                        PhotoDO fivePhoto3 = photoList.get(2);
                        GlideApp.with(context)
                                .load(storageRef.child(fivePhoto3.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightFivePhoto3);

                        PhotoDO fivePhoto4 = photoList.get(3);
                        GlideApp.with(context)
                                .load(storageRef.child(fivePhoto4.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightFivePhoto4);

                        PhotoDO fivePhoto5 = photoList.get(4);
                        GlideApp.with(context)
                                .load(storageRef.child(fivePhoto5.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.rightFivePhoto5);

                        // The overlay counts the photos beyond the first five. For example, 8
                        // photos show "+3".
                        if(photoList.size() > 5){
                            viewHolder.rightMorePhotosNumberLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightMorePhotosNumber.setText("+"+(photoList.size() - 5));
                        }
                        break;

                }
            }


        }

        // Written as the negated test rather than an else, so exactly one of the two blocks runs
        // for any message.
        if(!auth.getCurrentUser().getUid().equals(friendlyMessage.getUserId())) {
            viewHolder.leftChatBubble.setVisibility(View.VISIBLE);
            viewHolder.rightChatBubble.setVisibility(View.GONE);

            // Mirrors the right-hand block, but targets the left-side views and the left parameter
            // sets without right gravity.
            photoMap = friendlyMessage.getPhotos();
            if(photoMap == null){
                photoMap = friendlyMessage.getPhotos();
            }
            photoList = new ArrayList<>();

            if (photoMap == null) {
                viewHolder.messageImageView.setVisibility(View.GONE);
                viewHolder.leftChatContent.setLayoutParams(leftItemWithoutImagesParam);
            } else {
                viewHolder.leftChatContent.setLayoutParams(leftItemWithImagesParam);

                int totalPhotos = 0;
                // Same thumbnail fallback as the right side, again updating the PhotoDO held by
                // the message.
                for (Map.Entry<String, PhotoDO> entry : photoMap.entrySet()) {
                    PhotoDO photoDO = entry.getValue();
                    if(photoDO.getThumbPhotoURL() == null){
                        photoDO.setThumbPhotoURL(photoDO.getPhotoURL());
                    }
                    totalPhotos++;
                    photoList.add(photoDO);
                }

                chatImages = photoList;

                System.out.println("===>> totalPhotos : "+totalPhotos);
                for(PhotoDO ph: photoList){
                    System.out.println("image_url" + ph.getThumbPhotoURL());
                }

                // Same count-to-layout mapping as the right side. For example, 4 photos show the
                // four-cell grid.
                switch (totalPhotos) {
                    case 0:
                        viewHolder.messageImageView.setVisibility(View.GONE);
                        break;
                    case 1:
                        viewHolder.messageImageView.setVisibility(View.VISIBLE);
                        PhotoDO photo1 = photoList.get(0);

                        if(photo1.getThumbPhotoURL() == null){
                            GlideApp.with(context)
                                    .load(photo1.getPhotoURL())
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(viewHolder.messageImageView);
                        }else{
                            // Thumbnail loaded as a storage reference under the bucket root,
                            // cached on disk in every form.
                            GlideApp.with(context)
                                    .load(storageRef.child(photo1.getThumbPhotoURL()))
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(viewHolder.messageImageView);
                        }

                        break;
                    case 2:
                        // Grid thumbnails are resolved through storageRef.child() with no null
                        // fallback.
                        viewHolder.leftTwoPhotosLayout.setVisibility(View.VISIBLE);
                        PhotoDO twoPhoto1 = photoList.get(0);
                        GlideApp.with(context)
                                .load(storageRef.child(twoPhoto1.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftTwoPhoto1);

                        PhotoDO twoPhoto2 = photoList.get(1);
                        GlideApp.with(context)
                                .load(storageRef.child(twoPhoto2.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftTwoPhoto2);
                        break;
                    case 3:
                        viewHolder.leftThreePhotosLayout.setVisibility(View.VISIBLE);
                        PhotoDO threePhoto1 = photoList.get(0);
                        GlideApp.with(context)
                                .load(storageRef.child(threePhoto1.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftThreePhoto1);

                        PhotoDO threePhoto2 = photoList.get(1);
                        GlideApp.with(context)
                                .load(storageRef.child(threePhoto2.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftThreePhoto2);

                        PhotoDO threePhoto3 = photoList.get(2);
                        GlideApp.with(context)
                                .load(storageRef.child(threePhoto3.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftThreePhoto3);
                        break;

                    case 4:
                        viewHolder.leftFourPhotosLayout.setVisibility(View.VISIBLE);
                        PhotoDO fourPhoto1 = photoList.get(0);
                        GlideApp.with(context)
                                .load(storageRef.child(fourPhoto1.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftFourPhoto1);

                        PhotoDO fourPhoto2 = photoList.get(1);
                        GlideApp.with(context)
                                .load(storageRef.child(fourPhoto2.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftFourPhoto2);

                        PhotoDO fourPhoto3 = photoList.get(2);
                        GlideApp.with(context)
                                .load(storageRef.child(fourPhoto3.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftFourPhoto3);

                        PhotoDO fourPhoto4 = photoList.get(3);
                        GlideApp.with(context)
                                .load(storageRef.child(fourPhoto4.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftFourPhoto4);
                        break;

                    default:
                        // Five or more photos: the first five fill the grid and the rest are only
                        // counted.
                        viewHolder.leftFivePhotosLayout.setVisibility(View.VISIBLE);
                        PhotoDO fivePhoto1 = photoList.get(0);
                        GlideApp.with(context)
                                .load(storageRef.child(fivePhoto1.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftFivePhoto1);

                        PhotoDO fivePhoto2 = photoList.get(1);
                        GlideApp.with(context)
                                .load(storageRef.child(fivePhoto2.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftFivePhoto2);

                        PhotoDO fivePhoto3 = photoList.get(2);
                        GlideApp.with(context)
                                .load(storageRef.child(fivePhoto3.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftFivePhoto3);

                        PhotoDO fivePhoto4 = photoList.get(3);
                        GlideApp.with(context)
                                .load(storageRef.child(fivePhoto4.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftFivePhoto4);

                        PhotoDO fivePhoto5 = photoList.get(4);
                        GlideApp.with(context)
                                .load(storageRef.child(fivePhoto5.getThumbPhotoURL()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.leftFivePhoto5);

                        // For example, 6 photos show "+1" on the left overlay.
                        if(photoList.size() > 5){
                            viewHolder.leftMorePhotosNumberLayout.setVisibility(View.VISIBLE);
                            viewHolder.leftMorePhotosNumber.setText("+"+(photoList.size() - 5));
                        }
                        break;

                }
            }


        }

        // One-to-one chats hide sender names here. The name block further down sets visibility
        // again, so this only holds when the sender has no name available.
        if (chatWithUserId != null && !"".equals(chatWithUserId)){
            viewHolder.messengerTextView.setVisibility(View.GONE);
            viewHolder.right_messengerTextView.setVisibility(View.GONE);
        }


        // Outside one-to-one chats the status icon starts hidden; the text branch below can still
        // show it.
        if (chatWithUserId == null || "".equalsIgnoreCase(chatWithUserId) ){
            viewHolder.right_messageStatus.setVisibility(View.GONE);
        }

        // A non-null text means a text message. The else branch handles image-URL messages.
        if (friendlyMessage.getText() != null) {
            viewHolder.right_messageStatus.setVisibility(View.VISIBLE);
            // Keys are user ids and values are timestamps, as written by the read-receipt step at
            // the end of this method.
            Map<String, String> read = friendlyMessage.getRead();
            // Starts as "delivered" and is upgraded to "seen" below only in non-group chats.
            viewHolder.right_messageStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_delivered));

            if (chatWithGroupId == null) {
                int totalRead = 0;
                if (read != null) {

                    // Readers other than the signed-in user are counted. For example, {me: t1}
                    // gives 0 and keeps the delivered tick, while {me: t1, other: t2} gives 1 and
                    // shows the seen tick.
                    for (Map.Entry<String, String> entry : read.entrySet()) {
                        if (!entry.getKey().equals(auth.getCurrentUser().getUid())) {
                            totalRead++;
                        }
                    }
                }

                //show the seen tick once someone other than the current user has read it
                if (totalRead > 0) {
                    viewHolder.right_messageStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_seen));
                }

            }else{
                // Group chats never show a status icon on text messages.
                viewHolder.right_messageStatus.setVisibility(View.GONE);
            }

            // The left text is parsed as HTML, while the right text below is set as plain text
            // unless it is the deletion marker.
            viewHolder.messageTextView.setText(Html.fromHtml(friendlyMessage.getText()));
            viewHolder.messageTime.setText(Helper.userFriendlyTimeInListItem(friendlyMessage.getCreateDatetime()));
            viewHolder.messageTextView.setVisibility(View.VISIBLE);
            viewHolder.messageImageView.setVisibility(View.GONE);

            viewHolder.right_messageTextView.setText(friendlyMessage.getText());

            // The literal "Message Deleted!", matched case-insensitively, is shown as grey
            // "Message deleted!" in the right bubble.
            if (friendlyMessage.getText() != null && "Message Deleted!".equalsIgnoreCase(friendlyMessage.getText())) {
                viewHolder.right_messageTextView.setText(Html.fromHtml("<span style='color:#999999'>Message deleted!</span>"));
            }

            viewHolder.right_messageTime.setText(Helper.userFriendlyTimeInListItem(friendlyMessage.getCreateDatetime()));
            viewHolder.right_messageTextView.setVisibility(View.VISIBLE);
            // Text messages hide the single image views on both sides even if the photo block
            // above showed one.
            viewHolder.right_messageImageView.setVisibility(View.GONE);

        } else {

            // Image-URL message. The seen tick is computed here whether or not it is a group chat,
            // and the icon's visibility is left at whatever the earlier check or the recycled row
            // set.
            int totalRead = 0;
            Map<String, String> read = friendlyMessage.getRead();
            if (read != null) {

                for (Map.Entry<String, String> entry : read.entrySet()) {
                    if (!entry.getKey().equals(auth.getCurrentUser().getUid())) {
                        totalRead++;
                    }
                }
            }

            //show the seen tick once someone other than the current user has read it
            if (totalRead > 0) {
                viewHolder.right_messageStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_seen));
            }

            viewHolder.messageTime.setText(Helper.userFriendlyTimeInListItem(friendlyMessage.getCreateDatetime()));
            viewHolder.right_messageTime.setText(Helper.userFriendlyTimeInListItem(friendlyMessage.getCreateDatetime()));
            // Applied to both bubbles, because only one of them is visible for this row.
            String imageUrl = friendlyMessage.getImageUrl();
            System.out.println("___ ___ "+imageUrl);
            if (imageUrl != null && !imageUrl.startsWith("gs://")) {
                viewHolder.messageImageView.setVisibility(View.VISIBLE);
                viewHolder.right_messageImageView.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(friendlyMessage.getImageUrl())
                        .into(viewHolder.messageImageView);

                Glide.with(context)
                        .load(friendlyMessage.getImageUrl())
                        .into(viewHolder.right_messageImageView);
            }
            // Image-URL messages carry no text, so both text views are hidden.
            viewHolder.messageTextView.setVisibility(View.GONE);

            viewHolder.right_messageTextView.setVisibility(View.GONE);


        }

        // Sender lookup by user id. A null id or a missing entry leaves userMiniDO null.
        final String uid = friendlyMessage.getUserId();
        UserMiniDO userMiniDO = userMap.get(uid);
        if (userMiniDO != null) {
            // Copies the map key into the profile object, so the avatar tap handlers can pass the
            // user id back to ChatActivity.
            userMiniDO.setUserId(uid);
        }

        // In hive chats an unknown sender is shown with the "HIVE_ADMIN" profile, if one is
        // present in the map.
        if (chatWithHiveId != null && !"".equals(chatWithHiveId)) {
            if (userMiniDO == null) {
                userMiniDO = userMap.get("HIVE_ADMIN");
            }
        }

        // A known name is shown on both sides, overriding the one-to-one hiding above. Otherwise
        // both name views are cleared and hidden, so a recycled row never shows a stale name.
        if (userMiniDO != null && userMiniDO.getName() != null) {
            viewHolder.messengerTextView.setText(userMiniDO.getName());
            viewHolder.right_messengerTextView.setText(userMiniDO.getName());
            viewHolder.messengerTextView.setVisibility(View.VISIBLE);
            viewHolder.right_messengerTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.messengerTextView.setText("");
            viewHolder.right_messengerTextView.setText("");
            viewHolder.messengerTextView.setVisibility(View.GONE);
            viewHolder.right_messengerTextView.setVisibility(View.GONE);
        }

        // With a profile picture, both avatars load it and tapping opens the sender's mini
        // profile; without one, the fallback image is used and the taps are cleared.
        if (userMiniDO != null && userMiniDO.getProfilePic() != null) {
            Glide.with(context)
                    .load(userMiniDO.getProfilePic())
                    .into(viewHolder.messengerImageView);

            Glide.with(context)
                    .load(userMiniDO.getProfilePic())
                    .into(viewHolder.right_messengerImageView);


            // Final copy for the anonymous listeners, since userMiniDO is reassigned above.
            final UserMiniDO userMiniDOFinal = userMiniDO;
            viewHolder.messengerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The instanceof check keeps taps harmless when the adapter runs under another
                    // context.
                    if (context instanceof ChatActivity) {
                        ((ChatActivity)context).displayUserMiniProfileFromChat(userMiniDOFinal.getUserId());
                    }
                }
            });

            viewHolder.right_messengerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof ChatActivity) {
                        ((ChatActivity)context).displayUserMiniProfileFromChat(userMiniDOFinal.getUserId());
                    }
                }
            });

        } else {
            Glide.with(context)
                    .load(zuzuLogoMini)
                    .into(viewHolder.messengerImageView);

            Glide.with(context)
                    .load(zuzuLogoMini)
                    .into(viewHolder.right_messengerImageView);

            // Cleared so a recycled row does not keep a previous sender's profile handler.
            viewHolder.messengerImageView.setOnClickListener(null);
            viewHolder.right_messengerImageView.setOnClickListener(null);

        }

        // Binding counts as reading: every non-group message bound on screen, the user's own
        // included, gets the current uid added to its read map.
        if (chatWithGroupId == null) {
            if (friendlyMessage.getRead() == null) {

                // With no read map yet, the "read" child is written as a new map holding only the
                // current uid and time.
                Map<String, String> map = new HashMap<>();
                map.put(auth.getCurrentUser().getUid(), Helper.getCurrentDatetime());
                Helper.getInstance()
                        .getReference()
                        .child(MESSAGES_CHILD)
                        .child(friendlyMessage.getId())
                        .child("read")
                        .setValue(map);

            } else {

                final Map<String, String> read = friendlyMessage.getRead();
                // Writes only when the current uid is absent. read.put also updates the message's
                // own map, so binding the same object again skips the write.
                if (read.get(auth.getCurrentUser().getUid()) == null) {

                    read.put(auth.getCurrentUser().getUid(), Helper.getCurrentDatetime());
                    Helper.getInstance()
                            .getReference()
                            .child(MESSAGES_CHILD)
                            .child(friendlyMessage.getId())
                            .child("read")
                            .setValue(read);

                }

            }
        }


        // The node path is chosen by selectedGroupDO, not by chatWithGroupId. For example, group
        // "g1" and message "m9" give groupChats/g1/m9; otherwise MESSAGES_CHILD/m9.
        if (selectedGroupDO != null) {
            friendlyMessage.setChatNode("groupChats/" + selectedGroupDO.getGroupId() + "/" + friendlyMessage.getId());
        } else {
            friendlyMessage.setChatNode(MESSAGES_CHILD + "/" + friendlyMessage.getId());
        }

        // Every photo container on both sides opens the same slideshow for the whole message,
        // whatever cell was tapped. The listeners are reset on each bind.
        viewHolder.right_messageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ChatActivity) {
                    ((ChatActivity)context).showPhotoSlideShow(friendlyMessage);
                }

            }
        });

        viewHolder.rightTwoPhotosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ChatActivity) {
                    ((ChatActivity)context).showPhotoSlideShow(friendlyMessage);
                }

            }
        });

        viewHolder.rightThreePhotosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ChatActivity) {
                    ((ChatActivity)context).showPhotoSlideShow(friendlyMessage);
                }

            }
        });

        viewHolder.rightFourPhotosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ChatActivity) {
                    ((ChatActivity)context).showPhotoSlideShow(friendlyMessage);
                }

            }
        });

        viewHolder.rightFivePhotosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ChatActivity) {
                    ((ChatActivity)context).showPhotoSlideShow(friendlyMessage);
                }

            }
        });

        // On the left the single image view is the same view used by image-URL messages, so those
        // open the slideshow too.
        viewHolder.messageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ChatActivity) {
                    ((ChatActivity)context).showPhotoSlideShow(friendlyMessage);
                }

            }
        });

        viewHolder.leftTwoPhotosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ChatActivity) {
                    ((ChatActivity)context).showPhotoSlideShow(friendlyMessage);
                }

            }
        });

        viewHolder.leftThreePhotosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ChatActivity) {
                    ((ChatActivity)context).showPhotoSlideShow(friendlyMessage);
                }

            }
        });

        viewHolder.leftFourPhotosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ChatActivity) {
                    ((ChatActivity)context).showPhotoSlideShow(friendlyMessage);
                }

            }
        });

        viewHolder.leftFivePhotosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ChatActivity) {
                    ((ChatActivity)context).showPhotoSlideShow(friendlyMessage);
                }

            }
        });


        // Typed messages link to another screen through typeId, typeId1 and typeId2. Untyped
        // messages get their text listeners cleared in the else branch.
        if(friendlyMessage.getType() != null) {
            viewHolder.messageTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("===>> .... }} "+friendlyMessage.getType());
                    // The type strings are distinct, so at most one of these independent ifs
                    // matches. For "event", typeId is the event and typeId1 the group.
                    if("event".equals(friendlyMessage.getType())) {
                        Intent i = new Intent(context, EventDetailActivity.class);
                        i.putExtra("EVENT_ID", friendlyMessage.getTypeId());
                        i.putExtra("GROUP_ID", friendlyMessage.getTypeId1());
                        context.startActivity(i);
                    }
                    // "event_photo" adds typeId2 as the photo id on top of the event and group
                    // ids.
                    if("event_photo".equals(friendlyMessage.getType())) {
                        Intent i = new Intent(context, EventPhotoDetailActivity.class);
                        i.putExtra("EVENT_ID", friendlyMessage.getTypeId());
                        i.putExtra("GROUP_ID", friendlyMessage.getTypeId1());
                        i.putExtra("PHOTO_ID", friendlyMessage.getTypeId2());
                        context.startActivity(i);
                    }
                    // Opens a nested ChatActivity on the topic's own node. For example, typeId1
                    // "g1" and typeId "t7" give MESSAGES_CHILD "topicChats/g1/t7".
                    if("topic".equals(friendlyMessage.getType())) {
                        Intent i = new Intent(context, ChatActivity.class);
                        i.putExtra("MESSAGES_CHILD", "topicChats/" + friendlyMessage.getTypeId1() + "/" + friendlyMessage.getTypeId());
                        i.putExtra("GROUP_ID", friendlyMessage.getTypeId1());
                        i.putExtra("TOPIC_ID", friendlyMessage.getTypeId());
                        i.putExtra("TOPIC_TITLE", friendlyMessage.getTopicName());
                        context.startActivity(i);
                    }
                    System.out.println("===>> checking here ...");
                    // Unlike the other types, "topic_review" is matched case-insensitively. Here
                    // typeId is the review, typeId1 the group and typeId2 the topic.
                    if("topic_review".equalsIgnoreCase(friendlyMessage.getType())){
                        final String reviewId = friendlyMessage.getTypeId();
                        final String groupId = friendlyMessage.getTypeId1();
                        final String topicId = friendlyMessage.getTypeId2();

                        System.out.println(reviewId+"::"+groupId+"::"+ topicId);
                        // All three ids must be present, because each one names a Firestore
                        // document in the path below.
                        if(reviewId != null && groupId != null && topicId != null){
                            System.out.println("===>> topicReviews/"+groupId+"/topics/"+topicId +"/reviews/"+reviewId);
                            // Reads topicReviews/{groupId}/topics/{topicId}/reviews/{reviewId} to
                            // get the topic and hive details the verify screen needs.
                            Helper.getFirestoreInstance()
                                    .collection("topicReviews")
                                    .document(groupId)
                                    .collection("topics")
                                    .document(topicId)
                                    .collection("reviews")
                                    .document(reviewId)
                                    .get()
                                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            // The screen opens only when the read succeeds and the
                                            // document exists; any other outcome does nothing.
                                            if(task.isSuccessful() && task.getResult().exists()) {
                                                // Maps the document's fields onto ReviewByDO,
                                                // supplying the topic name, hive id and hive name
                                                // extras.
                                                ReviewByDO reviewByDO = task.getResult().toObject(ReviewByDO.class);

                                                Intent i = new Intent(context, VerifyHiveReviewActivity.class);
                                                i.putExtra("REVIEW_ID", reviewId);
                                                i.putExtra("TOPIC_ID", topicId);
                                                i.putExtra("TOPIC_NAME", reviewByDO.getTopicName());
                                                i.putExtra("GROUP_ID", groupId);
                                                i.putExtra("HIVE_ID", reviewByDO.getHiveId());
                                                i.putExtra("HIVE_NAME", reviewByDO.getHiveName());

                                                context.startActivity(i);

                                            }
                                        }
                                    });
                        }
                    }
                }
            });

            // Same type routing as the left text view, repeated for the right bubble, since each
            // side has its own text view.
            viewHolder.right_messageTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("===>> .... "+friendlyMessage.getType());
                    if("event".equals(friendlyMessage.getType())) {
                        Intent i = new Intent(context, EventDetailActivity.class);
                        i.putExtra("EVENT_ID", friendlyMessage.getTypeId());
                        i.putExtra("GROUP_ID", friendlyMessage.getTypeId1());
                        context.startActivity(i);
                    }
                    if("event_photo".equals(friendlyMessage.getType())) {
                        Intent i = new Intent(context, EventPhotoDetailActivity.class);
                        i.putExtra("EVENT_ID", friendlyMessage.getTypeId());
                        i.putExtra("GROUP_ID", friendlyMessage.getTypeId1());
                        i.putExtra("PHOTO_ID", friendlyMessage.getTypeId2());
                        context.startActivity(i);
                    }
                    if("topic".equals(friendlyMessage.getType())) {
                        Intent i = new Intent(context, ChatActivity.class);
                        i.putExtra("MESSAGES_CHILD", "topicChats/" + friendlyMessage.getTypeId1() + "/" + friendlyMessage.getTypeId());
                        i.putExtra("GROUP_ID", friendlyMessage.getTypeId1());
                        i.putExtra("TOPIC_ID", friendlyMessage.getTypeId());
                        i.putExtra("TOPIC_TITLE", friendlyMessage.getTopicName());
                        context.startActivity(i);
                    }
                    // Same case-insensitive match and id roles as on the left side.
                    if("topic_review".equalsIgnoreCase(friendlyMessage.getType())){
                        final String reviewId = friendlyMessage.getTypeId();
                        final String groupId = friendlyMessage.getTypeId1();
                        final String topicId = friendlyMessage.getTypeId2();
                        System.out.println(reviewId+"::"+groupId+"::"+ topicId);

                        // The same three ids are needed to build the Firestore document path.
                        if(reviewId != null && groupId != null && topicId != null){
                            System.out.println("===>> 11");
                            Helper.getFirestoreInstance()
                                    .collection("topicReviews")
                                    .document(groupId)
                                    .collection("topics")
                                    .document(topicId)
                                    .collection("reviews")
                                    .document(reviewId)
                                    .get()
                                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            // A missing document or a failed read opens nothing
                                            // and shows no message.
                                            if(task.isSuccessful() && task.getResult().exists()) {
                                                ReviewByDO reviewByDO = task.getResult().toObject(ReviewByDO.class);
                                                Intent i = new Intent(context, VerifyHiveReviewActivity.class);
                                                i.putExtra("REVIEW_ID", reviewId);
                                                i.putExtra("TOPIC_ID", topicId);
                                                i.putExtra("TOPIC_NAME", reviewByDO.getTopicName());
                                                i.putExtra("GROUP_ID", groupId);
                                                i.putExtra("HIVE_ID", reviewByDO.getHiveId());
                                                i.putExtra("HIVE_NAME", reviewByDO.getHiveName());

                                                context.startActivity(i);

                                            }
                                        }
                                    });
                        }


                    }
                }
            });
        } else {
            // Cleared so a recycled row that once showed a typed message does not keep opening its
            // target.
            viewHolder.messageTextView.setOnClickListener(null);
            viewHolder.right_messageTextView.setOnClickListener(null);
        }


    }


}
