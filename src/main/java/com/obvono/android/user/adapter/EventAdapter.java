/*
 * Shows a list of kid events as cards and lets the user mark an event as interesting, which shares
 * it as a post. The owner builds the adapter with a context and an event list. It must call
 * setLoggedInUserDO before any card with venue coordinates is bound, and before any "Yes" tap,
 * because both read the user's fields. Each bind fills the title, venue, dates, distance, image,
 * up to three category tags and a days-to-go label, resetting the optional views first because
 * holders are reused. Confirming the dialog writes a post to Firestore and, on success, records
 * the event and asks the optional EventsFragment to reload its interested list.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.obvono.android.R;
import com.obvono.android.dataobject.PostingDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.feed.KidEventDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.fragment.EventsFragment;
import com.obvono.android.utility.Helper;

import java.util.List;
import java.util.UUID;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {

    private List<KidEventDO> events;
    private UserDO loggedInUserDO;
    static Typeface robotoLight;
    static Typeface robotoRegular;
    private Context context;
    private EventsFragment eventsFragment;
    AssetManager am;
    String roboto_l, roboto_r;
    /**
     * Shared by all cards: the Cancel and Yes listeners read this field when clicked, so they act
     * on whichever dialog was created most recently.
     */
    private AlertDialog dialog;
    public void setLoggedInUserDO(UserDO loggedInUserDO) {
        this.loggedInUserDO = loggedInUserDO;
    }


    /**
     * May stay null; a successful share then just skips the list reload.
     */
    public void setEventsFragment(EventsFragment eventsFragment) {
        this.eventsFragment = eventsFragment;
    }


    public EventAdapter(Context context, List<KidEventDO> events) {

        this.events = events;
        this.context = context;

        // font asset
        am = context.getApplicationContext().getAssets();

        roboto_l = "fonts/Roboto-Light.ttf";
        // The typefaces are static, so every new adapter reloads them and replaces the shared
        // instances.
        robotoLight = Typeface.createFromAsset(am, roboto_l);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);

    }

    /**
     * Only swaps the reference; the caller has to notify the adapter for rows to change.
     */
    public void setEvents(List<KidEventDO> events) {
        this.events = events;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_kid_event, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final KidEventDO event = events.get(position);

        holder.eventTitle.setText(event.getTitle());
        // Html.fromHtml parses the venue text, so any markup in the address is rendered rather
        // than shown literally.
        holder.event_detail.setText(Html.fromHtml("Venue: "+event.getVenue_address()));

        // The human-readable dates are used only when both are present; otherwise the raw start
        // and end dates are shown, and the raw start date must then be non-null because
        // equalsIgnoreCase is called on it.
        if (event.getStart_date_human_readable()!=null && event.getEnd_date_human_readable()!=null){
            // A single-day event shows one "Date:" line (compared ignoring case); otherwise the
            // "<br/>" puts the end date on a second line once the HTML is parsed.
            if (event.getStart_date_human_readable().equalsIgnoreCase(event.getEnd_date_human_readable())){
                holder.event_date.setText(Html.fromHtml("Date: "+event.getStart_date_human_readable()));
            } else {
                holder.event_date.setText(Html.fromHtml("Start Date: " + event.getStart_date_human_readable()+ "<br/>" + "End Date: " +event.getEnd_date_human_readable()));
            }
        } else {
            if (event.getStart_date().equalsIgnoreCase(event.getEnd_date())){
                holder.event_date.setText(Html.fromHtml("Date: "+event.getStart_date()));
            } else {
                holder.event_date.setText(Html.fromHtml("Start Date: " + event.getStart_date()+ "<br/>" + "End Date: " +event.getEnd_date()));
            }
        }

        // Cleared first so a recycled holder doesn't keep the previous event's distance when this
        // event has no coordinates.
        holder.distance_from_my_location.setText("");
        // Distance is shown only when both venue coordinates are non-zero.
        if (event.getVenue_lat()!=0d && event.getVenue_lng()!=0d){
            // The user's latitude and longitude are strings parsed with Double.parseDouble, so
            // they must be numeric and non-null or the bind throws; the 'K' unit flag asks
            // Helper.distance for the kilometre result.
            double distanceInKm = Helper.distance(event.getVenue_lat(), event.getVenue_lng(), Double.parseDouble(loggedInUserDO.getLatitude()), Double.parseDouble(loggedInUserDO.getLongitude()), 'K');
            // Scales by 1.1 and rounds to a whole number, e.g. 10.0 becomes 11.0 and 4.3 becomes
            // 4.73 then 5.0; the value stays a double, so the label reads "11.0 km".
            distanceInKm = Math.round(110*distanceInKm/100d);
            holder.distance_from_my_location.setText(distanceInKm+" km");
        }

        // Glide centre-crops the image, shows a half-size thumbnail first and caches both the
        // source and the transformed result on disk.
        GlideApp.with(context).load(event.getImage_url()).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.event_image);

        // All three tags are hidden before filling, so a recycled card never shows stale tags.
        holder.tag1.setVisibility(View.GONE);
        holder.tag2.setVisibility(View.GONE);
        holder.tag3.setVisibility(View.GONE);

        String cats = event.getCats();
        if (cats != null){
            // Split on commas with no trimming, e.g. "Art, Music,Kids,Food" gives "#Art", "#
            // Music" and "#Kids", and the fourth entry is ignored.
            String[] catsArr = cats.split(",");
            System.out.println("---99 "+catsArr.length);
            if (catsArr.length >= 1){
                holder.tag1.setText("#"+catsArr[0]);
                holder.tag1.setVisibility(View.VISIBLE);
            }
            if (catsArr.length >= 2){
                holder.tag2.setText("#"+catsArr[1]);
                holder.tag2.setVisibility(View.VISIBLE);
            }
            if (catsArr.length >= 3){
                holder.tag3.setText("#"+catsArr[2]);
                holder.tag3.setVisibility(View.VISIBLE);
            }
        }


        holder.days_to_do.setVisibility(View.GONE);
        // The days label appears only when the event has a value.
        if (event.getDaysToGo()!=null){
            holder.days_to_do.setText(event.getDaysToGo());
            holder.days_to_do.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind and captures this bind's event.
        holder.interested_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder;
                mBuilder = new AlertDialog.Builder(context);
                // Reuses the delete-confirmation layout by relabelling its text and proceed
                // button.
                View mView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirmation, null);
                TextView deleteDesc = (TextView)mView.findViewById(R.id.deleteDesc);
                deleteDesc.setText("Are you interested in going to this event?");
                Button proceedBtn = (Button)mView.findViewById(R.id.proceed_btn);
                proceedBtn.setText("Yes");
                Button cancelButton = (Button)mView.findViewById(R.id.cancel_btn);
                mBuilder.setView(mView);
                dialog = mBuilder.create();
                // The transparent window background lets the layout's own background show instead
                // of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                proceedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The post carries the whole event, the user's name and picture, zero
                        // comment and like counts, and is open to both family and friends.
                        final PostingDO postDO = new PostingDO();
                        postDO.setCreatedDatetime(Helper.getCurrentDatetime());
                        postDO.setKidEventDO(event);
                        postDO.setPostId(UUID.randomUUID().toString());
                        postDO.setType("interested_in_event");
                        postDO.setPostId(UUID.randomUUID().toString());
                        postDO.setAllowFamily("1");
                        postDO.setAllowFriend("1");
                        // A signed-in Firebase user is required; getCurrentUser returns null
                        // otherwise.
                        postDO.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        postDO.setPostedByTitle(loggedInUserDO.getTitle());
                        postDO.setPostedByTitle("Interested in going to this event");
                        postDO.setKidProfilePic(loggedInUserDO.getProfilePic());
                        postDO.setTotalComments(0);
                        postDO.setTotalLikes(0);
                        postDO.setUserProfilePic(loggedInUserDO.getProfilePic());
                        postDO.setKidName(loggedInUserDO.getName());
                        // Written to users/{uid}/posts/{postId}; set replaces any document already
                        // at that id.
                        Helper.getFirestoreInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("posts").document(postDO.getPostId()).set(postDO).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    Toast.makeText(context, "Successfully Shared with Friends and Family!", Toast.LENGTH_LONG).show();
                                    // The post id stored on the event links the saved interest
                                    // back to this post; EventsInterestedAdapter passes it on as
                                    // POST_ID.
                                    event.setPostId(postDO.getPostId());
                                    // Saved under events_i_am_interested/{uid}/events/{event_id};
                                    // this write's completion isn't awaited before the reload
                                    // below.
                                    Helper.getFirestoreInstance().collection("events_i_am_interested").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("events").document(event.getEvent_id()).set(event);
                                    if (eventsFragment!=null){
                                        eventsFragment.populateEventsIAmInterested("1");
                                    }
                                } else {
                                    Toast.makeText(context, "Error while sharing!", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        // The dialog closes as soon as the write starts; the outcome arrives later
                        // as a toast.
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the current list, which must not be null.
        return events.size();
    }


    /**
     * Looks up the card's views once so that binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView days_to_do, eventTitle, event_detail, event_date, distance_from_my_location, tag1, tag2, tag3;
        ImageView event_image;
        LinearLayout event_layout, interested_layout;

        public ViewHolder(View v) {
            super(v);

            event_image = (ImageView) v.findViewById(R.id.event_image);
            event_detail = (TextView) v.findViewById(R.id.event_detail);
            distance_from_my_location = (TextView) v.findViewById(R.id.distance_from_my_location);
            days_to_do = (TextView) v.findViewById(R.id.days_to_do);
            eventTitle = (TextView) v.findViewById(R.id.event_title);
            event_date = (TextView) v.findViewById(R.id.event_date);
            tag1 = (TextView) v.findViewById(R.id.tag1);
            tag2 = (TextView) v.findViewById(R.id.tag2);
            tag3 = (TextView) v.findViewById(R.id.tag3);
            event_layout = (LinearLayout) v.findViewById(R.id.event_layout);
            interested_layout = (LinearLayout) v.findViewById(R.id.interested_layout);

        }
    }



}
