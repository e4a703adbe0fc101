/*
 * Lists the events the user marked as interesting as image tiles, each with its title and
 * days-to-go text. Tapping a tile opens InterestedEventDetailActivity. The tap passes the event's
 * postId, a flag to load the post from the database, and the user given to setLoggedInUserDO,
 * which is still null if that setter was never called. The postId is the id that EventAdapter
 * stores on an event when it records interest.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.feed.KidEventDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.post.InterestedEventDetailActivity;

import java.util.List;

public class EventsInterestedAdapter extends RecyclerView.Adapter<EventsInterestedAdapter.ViewHolder> {

    private List<KidEventDO> events;
    private UserDO loggedInUserDO;
    static Typeface robotoLight;
    static Typeface robotoRegular;
    private Context context;
    AssetManager am;
    String roboto_l, roboto_r;

    public EventsInterestedAdapter(Context context, List<KidEventDO> events) {

        this.events = events;
        this.context = context;

        // font asset
        am = context.getApplicationContext().getAssets();

        roboto_l = "fonts/Roboto-Light.ttf";
        robotoLight = Typeface.createFromAsset(am, roboto_l);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);

    }

    /**
     * Only swaps the reference; the caller must notify the adapter.
     */
    public void setEvents(List<KidEventDO> events) {
        this.events = events;
    }

    /**
     * Must be called before tiles are tapped, or the detail screen receives a null user.
     */
    public void setLoggedInUserDO(UserDO loggedInUserDO) {
        this.loggedInUserDO = loggedInUserDO;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_featured_photo, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final KidEventDO event = events.get(position);
        holder.kid_name.setText(event.getTitle());
        // Forced visible on every bind; a null days-to-go value just leaves the subtitle empty.
        holder.topItemSubTitle.setVisibility(View.VISIBLE);
        holder.topItemSubTitle.setText(event.getDaysToGo());
        // Same Glide setup as the event cards: centre crop, half-size thumbnail, full disk
        // caching.
        GlideApp.with(context).load(event.getImage_url()).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.KidImage);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InterestedEventDetailActivity.class);
                // POST_ID together with GET_POST_FROM_DB set to true hands the detail screen an id
                // to fetch rather than a post object.
                intent.putExtra("POST_ID", event.getPostId());
                intent.putExtra("GET_POST_FROM_DB", true);
                intent.putExtra("LOGGED_IN_USER", EventsInterestedAdapter.this.loggedInUserDO);
                System.out.println("EVENT_POST_ID"+event.getPostId());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the current list, which must not be null.
        return events.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView kid_name, topItemSubTitle;
        ImageView KidImage;
        LinearLayout itemLayout;

        public ViewHolder(View v) {
            super(v);
            kid_name = (TextView) v.findViewById(R.id.topItemTitle);
            topItemSubTitle = (TextView) v.findViewById(R.id.topItemSubTitle);
            KidImage = (ImageView) v.findViewById(R.id.tsImageView);
            itemLayout = (LinearLayout) v.findViewById(R.id.item_layout);

        }
    }



}
