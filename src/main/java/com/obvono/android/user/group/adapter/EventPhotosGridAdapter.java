/*
 * Feeds a grid of photo thumbnails and, when one is tapped, opens a SlideshowDialogFragment over
 * the whole set starting at that photo. getView recycles item views through a tag-held ViewHolder
 * and loads either a web URL or a Firebase Storage path with Glide. On a tap, shoePhotoSlideShow
 * rebuilds a trimmed copy of every photo, packs a Bundle, and picks a route from the album-type
 * flags in a fixed order: group album, then check-in, then kid album. The group-album and
 * kid-album routes first make a one-time Firebase Realtime Database read before showing the
 * dialog. The dialog is attached to the fragment manager of whichever Activity type mContext is
 * expected to be on that route, so the caller must set the matching flag and pass that Activity.
 */
package com.obvono.android.user.group.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidAlbumDetailActivity;
import com.obvono.android.kid.SlideshowDialogFragment;
import com.obvono.android.post.CheckInDetailActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.event.EventDetailActivity;
import com.obvono.android.utility.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter showing photo thumbnails; tapping a photo opens a fullscreen slide show.
 */

public class EventPhotosGridAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The photos shown in the grid; getCount, getView and the slideshow copy all read this list as
     * it stands at the moment of the call.
     */
    private List<PhotoDO> photos;
    /**
     * Working list that is cleared and refilled on every tap, then handed to the dialog's
     * arguments as the "images" entry.
     */
    private List<PhotoDO> images;
    /**
     * The check-in values are put into the Bundle only on the check-in route; the caller sets them
     * through the setters below before any tap.
     */
    private String groupId, eventId, checkInByWhichUser, checkInId, checkInByUserId, isMyCheckIn;
    private List<PhotoDO> photosList;
    /**
     * Used on the kid-album route both as the "kid_id" argument and as the child key of the
     * connection record that is read.
     */
    private String kidId;
    /**
     * When several of these flags are true, shoePhotoSlideShow takes the group-album route first,
     * then check-in, then kid album. If none of the three is set, a tap rebuilds the copies but
     * shows nothing.
     */
    private boolean isCheckinImageData = false;
    private boolean isLatestImageData = false;
    private boolean isGroupAlbumImageData = false;
    private boolean isKidAlbumImageData = false;

    public EventPhotosGridAdapter(Context context, List<PhotoDO> photos, String groupId, String eventId, List<PhotoDO> photosList, String kidId) {
        this.mContext = context;
        this.photos = photos;
        this.groupId = groupId;
        this.eventId = eventId;
        this.photosList = photosList;
        this.kidId = kidId;
        images = new ArrayList<>();
    }

    public void setCheckInByWhichUser(String checkInByWhichUser) {
        this.checkInByWhichUser = checkInByWhichUser;
    }

    public void setCheckInId(String checkInId) {
        this.checkInId = checkInId;
    }

    public void setCheckInByUserId(String checkInByUserId) {
        this.checkInByUserId = checkInByUserId;
    }

    public void setIsMyCheckIn(String isMyCheckIn) {
        this.isMyCheckIn = isMyCheckIn;
    }

    /**
     * Replaces only the reference; the caller must call notifyDataSetChanged for the grid to
     * redraw.
     */
    public void setData(List<PhotoDO> photos) {
        this.photos = photos;
    }

    public void setIsCheckinImageData(boolean isCheckinImageData) {
        this.isCheckinImageData = isCheckinImageData;
    }

    public void setIsLatestImageData(boolean isLatestImageData) {
        this.isLatestImageData = isLatestImageData;
    }

    public void setIsGroupAlbumImageData(boolean isGroupAlbumImageData) {
        this.isGroupAlbumImageData = isGroupAlbumImageData;
    }

    public void setIsKidAlbumImageData(boolean isKidAlbumImageData) {
        this.isKidAlbumImageData = isKidAlbumImageData;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int location) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Final so the click listener below and the index it captures refer to this call's item.
        final PhotoDO photoDO = photos.get(position);

        FirebaseStorage storage = Helper.getFirebaseStorage();
        StorageReference storageRef = storage.getReference();

        if (convertView == null) {
            // With a null parent, the layout root's own layout_ attributes are not applied, and
            // the grid supplies default layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_event_photo, null);

            // get the references of the item views
            ImageView eventImage = (ImageView) convertView.findViewById(R.id.event_image);
            TextView eventTitle = (TextView) convertView.findViewById(R.id.event_title);
            TextView numberOfLikes = (TextView) convertView.findViewById(R.id.number_of_likes);
            TextView numberOfComments = (TextView) convertView.findViewById(R.id.number_of_comments);
            LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);

            LinearLayout eventInfoLayout = (LinearLayout) convertView.findViewById(R.id.album_info_layout);
            ImageView imageFrameView = (ImageView) convertView.findViewById(R.id.image_frame_view);
            holder = new ViewHolder(eventImage, eventTitle, numberOfLikes, numberOfComments, itemLayout, eventInfoLayout, imageFrameView);
            // Storing the holder on the view lets the else branch reuse the looked-up children
            // when the grid recycles this view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind hides the info block and the frame overlay, so each cell shows the image
        // alone, whether it was freshly inflated or recycled.
        holder.eventInfoLayout.setVisibility(View.GONE);
        holder.imageFrameView.setVisibility(View.GONE);

        // Loading photo, thumbnail preferred
        String photoURL = photoDO.getThumbPhotoURL();
        // The full-size URL is used only when the thumbnail URL is null.
        if (photoURL == null) {
            photoURL = photoDO.getPhotoURL();
        }

        // checking if it is a web URL or a firebase storage path
        if (photoURL != null && (photoURL.indexOf("http://") >= 0 || photoURL.indexOf("https://") >= 0)) {
            GlideApp
                    .with(mContext)
                    .load(photoURL)
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.eventImage);
        } else {
            // Any other non-null value is treated as a path under the default storage bucket's
            // root, so "photos/x.jpg" becomes storageRef.child("photos/x.jpg"). A null URL passes
            // null to Glide.
            GlideApp
                    .with(mContext)
                    .load(photoURL != null ? storageRef.child(photoURL) : null)
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.eventImage);
        }

        // image item click event
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is captured at bind time but applied at tap time, so it points into
                // whatever photos list is current when the user taps.
                shoePhotoSlideShow(position);
            }
        });
        return convertView;
    }

    /**
     * class to hold views
     */
    private class ViewHolder {
        private final ImageView eventImage;
        private final TextView eventTitle;
        private final TextView numberOfLikes;
        private final TextView numberOfComments;
        private final LinearLayout itemLayout;
        private final LinearLayout eventInfoLayout;
        private final ImageView imageFrameView;


        public ViewHolder(ImageView eventImage, TextView eventTitle, TextView numberOfLikes, TextView numberOfComments, LinearLayout itemLayout, LinearLayout eventInfoLayout, ImageView imageFrameView) {
            this.eventImage = eventImage;
            this.eventTitle = eventTitle;
            this.itemLayout = itemLayout;
            this.numberOfLikes = numberOfLikes;
            this.numberOfComments = numberOfComments;
            this.eventInfoLayout = eventInfoLayout;
            this.imageFrameView = imageFrameView;
        }
    }

    /**
     * view photos in a fullscreen slide show, fragment dialog
     *
     * @param position index of the photo shown first
     */
    private void shoePhotoSlideShow(final int position) {
        // Rebuilt from photos on every tap, so data replaced through setData since the last tap is
        // picked up.
        images.clear();
        for (PhotoDO photo : photos) {
            PhotoDO image = new PhotoDO();

            image.setPhotoId(photo.getPhotoId());
            image.setPostId(photo.getPostId());
            image.setTag(photo.getTag());
            image.setMessage(photo.getMessage());
            image.setKidAge(photo.getKidAge());

            image.setPhotoURL(photo.getPhotoURL());
            // The copies carry zero likes and zero comments, whatever the source photo holds.
            image.setTotalComments(0);
            image.setTotalLikes(0);

            image.setUploadedByUserId("");
            image.setUploadedDatetime("");
            // This overwrites the value set two lines above, so each copy keeps the source photo's
            // uploader id.
            image.setUploadedByUserId(photo.getUploadedByUserId());
            image.setThumbPhotoURL(photo.getThumbPhotoURL());
            images.add(image);
        }

        if (isGroupAlbumImageData) {
            // Reads groups/<groupId> once, and the dialog opens only after the reply arrives.
            Helper.getInstance().getReference().child("groups").child(groupId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot dataSnapshot) {
                            Bundle bundle = new Bundle();
                            if (dataSnapshot.exists()) {
                                // The group's users map is added only when the group record
                                // exists; otherwise the dialog opens without "usersMap".
                                bundle.putSerializable("usersMap", dataSnapshot.getValue(GroupDO.class).getUsers());
                            }
                            bundle.putSerializable("images", (Serializable) images);
                            bundle.putInt("position", position);
                            bundle.putString("group_id", groupId);
                            bundle.putString("event_id", eventId);

                            // open the dialog fragement
                            FragmentTransaction ft = null;
                            // mContext must be a CheckInDetailActivity when the check-in flag is
                            // also set, otherwise the cast throws a ClassCastException.
                            if (isCheckinImageData) {
                                bundle.putBoolean("feedDisplay", true);
                                ft = ((CheckInDetailActivity) mContext)
                                        .getSupportFragmentManager()
                                        .beginTransaction();
                            } else {
                                //checking fragment class, here we are using same fragment - using different parents to load here
                                if (mContext.getClass().equals(UserHomeNavigationActivity.class)) {
                                    ft = ((UserHomeNavigationActivity) mContext)
                                            .getSupportFragmentManager()
                                            .beginTransaction();
                                } else {
                                    ft = ((EventDetailActivity) mContext)
                                            .getSupportFragmentManager()
                                            .beginTransaction();
                                }
                            }

                            // Create and show the dialog fragement
                            SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                            newFragment.setArguments(bundle);
                            newFragment.show(ft, "slideshow");

                        }

                        // A cancelled read is ignored, so that tap shows no dialog.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        } else if (isCheckinImageData) {
            // The check-in route makes no database read and opens the dialog at once, adding the
            // check-in ids and the is_my_checkin value.
            Bundle bundle = new Bundle();

            System.out.println("===>> totalPhotos : " + images);
            for (PhotoDO ph : images) {
                System.out.println("image_url" + ph.getPhotoURL());
            }

            bundle.putSerializable("images", (Serializable) images);
            bundle.putInt("position", position);
            bundle.putString("group_id", groupId);
            bundle.putString("event_id", eventId);
            bundle.putString("is_my_checkin", isMyCheckIn);
            bundle.putString("checkin_id", checkInId);
            bundle.putString("checkin_by_user_id", checkInByUserId);

            System.out.println("=== --- " + images.get(position).getUploadedByUserId() + " // " + images.get(position).getPhotoURL());

            // open the dialog fragement
            FragmentTransaction ft = null;

            if (isCheckinImageData) {
                bundle.putBoolean("feedDisplay", true);
                // This route requires mContext to be a CheckInDetailActivity, or the cast throws a
                // ClassCastException.
                ft = ((CheckInDetailActivity) mContext)
                        .getSupportFragmentManager()
                        .beginTransaction();
            } else {
                //checking fragment class, here we are using same fragment - using different parents to load here
                if (mContext.getClass().equals(UserHomeNavigationActivity.class)) {
                    ft = ((UserHomeNavigationActivity) mContext)
                            .getSupportFragmentManager()
                            .beginTransaction();
                } else {
                    ft = ((EventDetailActivity) mContext)
                            .getSupportFragmentManager()
                            .beginTransaction();
                }
            }

            // Create and show the dialog fragement
            SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
            newFragment.setArguments(bundle);
            newFragment.show(ft, "slideshow");

        } else if (isKidAlbumImageData) {
            // Final so the listener below can add "is_my_kid" to it before the dialog is shown.
            final Bundle bundle = new Bundle();
            bundle.putSerializable("images", (Serializable) images);
            bundle.putInt("position", position);
            bundle.putBoolean("feedDisplay", true);
            bundle.putString("kid_id", kidId);

            // Reads connections/<current uid>/<kidId> once; this needs a signed-in user, since
            // getCurrentUser returns null when no one is signed in.
            Helper.getInstance().getReference().child("connections")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child(kidId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Without a connection record for this kid, no dialog opens.
                            if (dataSnapshot.exists()) {
                                ConnectionDO connectionDO = (ConnectionDO) dataSnapshot.getValue(ConnectionDO.class);
                                // The "is_my_kid" flag is set to "1" only when the connection type
                                // equals "kid", ignoring case; otherwise the key is absent.
                                if (connectionDO.getType() != null && "kid".equalsIgnoreCase(connectionDO.getType())) {
                                    bundle.putString("is_my_kid", "1");
                                }
                                // This route requires mContext to be a KidAlbumDetailActivity, or
                                // the cast throws a ClassCastException.
                                FragmentTransaction ft = ((KidAlbumDetailActivity) mContext)
                                        .getSupportFragmentManager()
                                        .beginTransaction();

                                // Create and show the dialog fragement
                                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                                newFragment.setArguments(bundle);
                                newFragment.show(ft, "slideshow");
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

        }
    }
}
