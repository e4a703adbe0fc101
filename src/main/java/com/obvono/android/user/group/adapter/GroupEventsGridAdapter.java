/*
 * Turns a list of EventDO into grid cells that show an event title, a photo-count label and a
 * cover image, and routes a tap on a cell to one of two places. getView inflates a cell only when
 * no recycled view is offered, and keeps its child views in a ViewHolder stored as the view's tag.
 * The cover comes from a web URL, from a path in Firebase Storage, or from SetupConfig.EVENT_PHOTO
 * when the event has no photo. A tap opens EventDetailActivity when the event carries both a group
 * id and an event id; otherwise it falls back to the kid album fragment and activity supplied
 * through the setters.
 */
package com.obvono.android.user.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.obvono.android.R;
import com.obvono.android.dataobject.EventDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.kid.fragment.KidAlbumFragment;
import com.obvono.android.user.group.event.EventDetailActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.SetupConfig;

import java.util.List;

public class GroupEventsGridAdapter  extends BaseAdapter {

    private final Context mContext;
    /**
     * Backing list for getCount and getView, read in place rather than copied.
     */
    private List<EventDO> events;
    /**
     * Read only in the click fallback, together with kidAlbumFragment, so it must be set whenever
     * kidAlbumFragment is set.
     */
    private KidHomeActivity activity;
    private String kidFirstName;
    private KidAlbumFragment kidAlbumFragment;

    public void setKidAlbumFragment(KidAlbumFragment kidAlbumFragment) {
        this.kidAlbumFragment = kidAlbumFragment;
    }

    public void setActivity(KidHomeActivity activity) {
        this.activity = activity;
    }

    public void setKidFirstNme(String kidFirstName) {
        this.kidFirstName = kidFirstName;
    }

    public GroupEventsGridAdapter(Context context, List<EventDO> events) {
        this.mContext = context;
        this.events = events;
    }

    /**
     * Swaps the list reference without notifying. BaseAdapter only redraws after
     * notifyDataSetChanged, so the caller has to call it after this.
     */
    public void setData(List<EventDO> events) {
        this.events = events;
    }

    @Override
    public int getCount() {
        // The list must not be null by the time the grid asks for a count.
        return events.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // The event is fetched before the recycling branch so the click listener below can capture
        // the event bound at this position.
        final EventDO event = events.get(position);
        // A null convertView means the grid has no recycled cell to offer. The child views are
        // looked up once here and then reached through the tag on later binds.
        if(convertView == null)  {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_event_album, null);
            final TextView totalEventPhotos = (TextView)convertView.findViewById(R.id.totalEventPhotos);
            final ImageView eventImage = (ImageView)convertView.findViewById(R.id.event_image);
            final TextView eventTitle = (TextView)convertView.findViewById(R.id.event_title);
            final TextView numberOfLikes = (TextView)convertView.findViewById(R.id.number_of_likes);
            final TextView numberOfComments = (TextView)convertView.findViewById(R.id.number_of_comments);
            final LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);

            ViewHolder viewHolder = new ViewHolder(totalEventPhotos, eventImage, eventTitle, numberOfLikes, numberOfComments, itemLayout);
            convertView.setTag(viewHolder);
        }

        // Both fresh and recycled cells carry a ViewHolder at this point, because each inflated
        // cell gets its tag set just above.
        final ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        // Every branch sets visibility explicitly because a recycled cell may still show the
        // previous event's label. A count of 0 hides the label with INVISIBLE, which keeps its
        // space in the layout. A count of 1 shows "1 photo" and a count of 5 shows "5 photos".
        if(event.getTotalPhotos() == 0) {
            viewHolder.totalEventPhotos.setVisibility(View.INVISIBLE);
        }else if(event.getTotalPhotos() == 1) {
            viewHolder.totalEventPhotos.setVisibility(View.VISIBLE);
            viewHolder.totalEventPhotos.setText(event.getTotalPhotos() + " photo");
        }else {
            viewHolder.totalEventPhotos.setVisibility(View.VISIBLE);
            viewHolder.totalEventPhotos.setText(event.getTotalPhotos() + " photos");
        }
        FirebaseStorage storage = Helper.getFirebaseStorage();
        StorageReference storageRef = storage.getReference();

        viewHolder.eventTitle.setText(event.getEventName());
        if(event.getEventPhoto() != null) {
            String albumPic = event.getEventPhoto();
            System.out.println("--- >> albumPic "+albumPic);
            if(albumPic != null && (albumPic.indexOf("http://") >= 0 || albumPic.indexOf("https://") >= 0)) {
                GlideApp.with(mContext)
                        .load(albumPic)
                        .centerCrop()
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.eventImage);
            }else {

                // The stored value is resolved as a child path of the bucket root reference
                // obtained above.
                GlideApp.with(mContext)
                        .load(storageRef.child(event.getEventPhoto()))
                        .centerCrop()
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.eventImage);
            }

        } else {
            GlideApp.with(mContext)
                    .load(SetupConfig.EVENT_PHOTO)
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.eventImage);
        }

        // A new listener replaces the one left on a recycled cell, so each tap acts on the event
        // bound last.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both ids travel as extras "GROUP_ID" and "EVENT_ID". FLAG_ACTIVITY_NEW_TASK is
                // needed because mContext may not be an Activity.
                if(event.getGroupId() != null && event.getEventId() != null) {
                    Intent intent = new Intent(mContext, EventDetailActivity.class);
                        intent.putExtra("GROUP_ID", event.getGroupId());
                        intent.putExtra("EVENT_ID", event.getEventId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                }else if(kidAlbumFragment != null) {
                    kidAlbumFragment.initPhotosList(event.getEventName(), kidFirstName);
                    activity.setAlbumName(event.getEventName());
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private final TextView totalEventPhotos;
        private final ImageView eventImage;
        private final TextView eventTitle;
        private final LinearLayout itemLayout;
        private final TextView numberOfLikes;
        private final TextView numberOfComments;

        public ViewHolder(TextView totalEventPhotos, ImageView eventImage, TextView eventTitle, TextView numberOfLikes, TextView numberOfComments, LinearLayout itemLayout) {
            this.totalEventPhotos = totalEventPhotos;
            this.eventImage = eventImage;
            this.eventTitle = eventTitle;
            this.itemLayout = itemLayout;
            this.numberOfLikes = numberOfLikes;
            this.numberOfComments = numberOfComments;
        }
    }
}
