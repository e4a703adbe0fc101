/*
 * Shows upcoming kids events from the Firestore collection kids_events, filtered to a chosen city,
 * with a row of city chips and a strip of events the user has marked as interested. onCreateView
 * sets up the three lists and loads the interested events. When that load completes it calls
 * populateView, which picks the city and either reuses the static events and cities caches or
 * queries Firestore again. Events already in the interested strip are left out of the main list,
 * which is why the interested load runs first. setSelectedTopic saves the chosen city in
 * SharedPreferences and clears the events cache so the next populateView fetches again.
 */
package com.obvono.android.user.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.obvono.android.R;
import com.obvono.android.dataobject.TagDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.feed.KidEventDO;
import com.obvono.android.user.adapter.EventAdapter;
import com.obvono.android.user.adapter.EventCityAdapter;
import com.obvono.android.user.adapter.EventsInterestedAdapter;
import com.obvono.android.utility.Helper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Months;

public class EventsFragment extends Fragment {

    private EventCityAdapter eventCityAdapter;
    private EventAdapter eventAdapter;
    private RecyclerView city_recycler_view;
    private RecyclerView events_recycle_view;
    private TextView eventLabel;

    private RecyclerView interestedRecyclerView;
    private LinearLayout events_interested;
    private ImageView topImageViewSeperator;
    private LinearLayout interestedRecyclerViewContainer;
    private UserDO loggedInUserDO;
    private ProgressBar mProgressBar;

    /**
     * Must be called before onCreateView for EventAdapter to receive the user. The interested
     * adapter is also given it after each load.
     */
    public void setLoggedInUserDO(UserDO loggedInUserDO) {
        this.loggedInUserDO = loggedInUserDO;
    }

    /**
     * Saves the city under LAST_EVENT_CITY with commit, which writes synchronously, so the choice
     * is restored by populateView on the next visit. Setting events to null forces populateView to
     * query again, and that query rebuilds both the events and the cities.
     */
    public void setSelectedTopic(String selectedTopic) {
        SharedPreferences pref = getContext().getSharedPreferences("lilhive_pref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LAST_EVENT_CITY", selectedTopic);
        editor.commit();
        this.selectedTopic = selectedTopic;
        events = null;
        populateView();
    }

    private String selectedTopic;

    Query query;

    private DocumentSnapshot lastVisible;

    /**
     * Static, so the cached cities and events are shared by every instance of this fragment and
     * survive the view being recreated. This is what lets populateView skip the query.
     */
    private static List<TagDO> cities =  new ArrayList<>();

    private static List<KidEventDO> events = new ArrayList<>();

    /**
     * Per instance. It is refilled on each interested load and used to leave those events out of
     * the main list.
     */
    private List<KidEventDO> eventsIAmInterested = new ArrayList<>();
    private EventsInterestedAdapter eventsInterestedAdapter;




    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The user is set on the instance, not in the arguments bundle, so only this object holds it.
     */
    public static EventsFragment newInstance(UserDO loggedInUserDO) {
        Bundle args = new Bundle();
        EventsFragment fragment = new EventsFragment();
        fragment.setLoggedInUserDO(loggedInUserDO);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores two strings that onCreate reads back from the arguments.
     */
    public static EventsFragment newInstance(String param1, String param2) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EventsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Builds all three lists against the current cached data, then starts the interested load,
     * which in turn fills the city and event lists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);

        events_interested = (LinearLayout) rootView.findViewById( R.id.events_interested);
        interestedRecyclerView = (RecyclerView) rootView.findViewById(R.id.interestedRecyclerView);
        topImageViewSeperator = (ImageView) rootView.findViewById(R.id.topImageViewSeperator);
        interestedRecyclerViewContainer = (LinearLayout) rootView.findViewById(R.id.interestedRecyclerViewContainer);

        interestedRecyclerView.setHasFixedSize(true);
        interestedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        eventsInterestedAdapter = new EventsInterestedAdapter(getContext(), eventsIAmInterested);
        interestedRecyclerView.setAdapter(eventsInterestedAdapter);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        eventLabel = (TextView) rootView.findViewById(R.id.eventLabel);
        city_recycler_view = (RecyclerView) rootView.findViewById(R.id.city_recycler_view);
        city_recycler_view.setHasFixedSize(true);

        city_recycler_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // The city adapter is handed this fragment, so the fragment is reachable from the city
        // row.
        eventCityAdapter = new EventCityAdapter(getContext(), cities);
        eventCityAdapter.setEventsFragment(this);
        city_recycler_view.setAdapter(eventCityAdapter);

        events_recycle_view = (RecyclerView) rootView.findViewById(R.id.events_recycle_view);
        events_recycle_view.setHasFixedSize(true);
        events_recycle_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // The static events list is shared with the adapter until setEvents swaps in a new one.
        eventAdapter = new EventAdapter(getContext(), events);
        eventAdapter.setEventsFragment(this);
        eventAdapter.setLoggedInUserDO(loggedInUserDO);
        events_recycle_view.setAdapter(eventAdapter);

        // A null reload keeps the static caches, so returning to this screen can reuse them
        // without a query.
        populateEventsIAmInterested(null);
        return rootView;
    }

    /**
     * Runs from async callbacks, so it does nothing if the fragment is no longer attached to a
     * context.
     */
    private void populateView() {

        if (getContext() != null) {
            SharedPreferences pref = getContext().getSharedPreferences("lilhive_pref", 0);
            String lastEventCity = "";
            if(pref != null) {
                lastEventCity = pref.getString("LAST_EVENT_CITY", "");
            }
            // The city is resolved only when none is set. The saved city comes first, and its chip
            // is highlighted if the cached cities contain it, compared case-insensitively.
            // Otherwise the first cached city is used, else the fixed default. For example, a
            // saved "pune" with cities [Mumbai, Pune] gives the topic "pune" and highlights index
            // 1.
            if(this.selectedTopic == null) {
                if (!"".equalsIgnoreCase(lastEventCity)) {
                    this.selectedTopic = lastEventCity;
                    for (int i = 0; cities != null && i < cities.size(); i++) {
                        if (lastEventCity.equalsIgnoreCase(cities.get(i).getName())) {
                            eventCityAdapter.setRowIndex(i);
                            break;
                        }
                    }
                } else if (selectedTopic == null && cities != null && cities.size() > 0) {
                    this.selectedTopic = cities.get(0).getName();
                    eventCityAdapter.setRowIndex(0);
                } else {
                    this.selectedTopic = "Bangalore";
                }
            }

            // The cache is used only when both lists are non-empty. A city with no upcoming events
            // leaves events empty, so every later call queries again.
            if ((events != null && events.size() > 0) && (cities != null && cities.size() > 0)) {
                eventAdapter.setEvents(events);
                eventAdapter.notifyDataSetChanged();
                eventCityAdapter.setTags(cities);
                eventCityAdapter.notifyDataSetChanged();
                eventLabel.setText("Events in");
            } else {

                // Asks for events whose start_date is not before Helper.getCurrentDate(), sorted
                // by start date ascending. That order also sets the order in which cities are
                // first seen.
                Helper.getFirestoreInstance().collection("kids_events").whereGreaterThanOrEqualTo("start_date", Helper.getCurrentDate()).orderBy("start_date", Query.Direction.ASCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The label is set whether or not the query succeeds.
                        eventLabel.setText("Events in");
                        if (task.isSuccessful()) {
                            // Fresh lists replace the static caches, so the result never mixes
                            // with older data.
                            events = new ArrayList<>();
                            cities = new ArrayList<>();
                            for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                                try {
                                    KidEventDO kidEventDO = doc.toObject(KidEventDO.class);
                                    String startDate = kidEventDO.getStart_date();
                                    if (startDate != null) {
                                        // start_date is read as year-month-day separated by "-". A
                                        // missing or malformed part throws, and the catch below
                                        // skips the whole document.
                                        String startDateArr[] = startDate.split("-");
                                        LocalDate eventDate = new LocalDate(Integer.parseInt(startDateArr[0]), Integer.parseInt(startDateArr[1]), Integer.parseInt(startDateArr[2]));
                                        LocalDate now = new LocalDate();
                                        // Measured from the event to today, so future events give
                                        // negative counts, which is why each check uses the
                                        // absolute value. For example, an event three days ahead
                                        // gives -3, which shows as "3 days to go".
                                        Days days = Days.daysBetween(eventDate, now);
                                        if (Math.abs(days.getDays()) == 0) {
                                            kidEventDO.setDaysToGo("Today");
                                        } else if (Math.abs(days.getDays()) == 1) {
                                            kidEventDO.setDaysToGo("Tomorrow");
                                        } else if (Math.abs(days.getDays()) < 30 || Months.monthsBetween(now, eventDate).getMonths() == 0) {
                                            kidEventDO.setDaysToGo(Math.abs(days.getDays()) + " days to go");
                                        } else {
                                            // From 30 days out and at least one whole month ahead, whole months are shown instead,
                                            // e.g. 45 days ahead gives "1 month to go" and 70 days
                                            // gives "2 months to go".
                                            Months months = Months.monthsBetween(now, eventDate);
                                            // Exactly one month gets the singular word.
                                            if (months.getMonths() == 1) {
                                                kidEventDO.setDaysToGo(Math.abs(months.getMonths()) + " month to go");
                                            } else {
                                                kidEventDO.setDaysToGo(Math.abs(months.getMonths()) + " months to go");
                                            }

                                        }
                                    }


                                    // skip events i am already interested in
                                    System.out.println("--- event fragment " + selectedTopic);
                                    // With no city chosen, every event is kept except those
                                    // already in the interested strip.
                                    if(selectedTopic == null) {
                                        boolean found = false;
                                        for (int i = 0; i < eventsIAmInterested.size(); i++) {
                                            // Interested events are matched by event_id,
                                            // case-insensitively. The check scans the whole
                                            // interested list for each event.
                                            if (eventsIAmInterested.get(i).getEvent_id().equalsIgnoreCase(kidEventDO.getEvent_id())) {
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (!found) {
                                            events.add(kidEventDO);
                                        }
                                    }else if(selectedTopic.equalsIgnoreCase(kidEventDO.getVenue_city())) {
                                        boolean found = false;
                                        for (int i = 0; i < eventsIAmInterested.size(); i++) {
                                            if (eventsIAmInterested.get(i).getEvent_id().equalsIgnoreCase(kidEventDO.getEvent_id())) {
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (!found && selectedTopic.equalsIgnoreCase(kidEventDO.getVenue_city())) {
                                            events.add(kidEventDO);
                                        }
                                    }

                                    // Cities come from every returned event, not only the filtered
                                    // ones, so the chips list each city with upcoming events. They
                                    // are kept once each, compared case-insensitively, in order of
                                    // first appearance.
                                    boolean found = false;
                                    for (int i = 0; i < cities.size(); i++) {
                                        if (cities.get(i).getName().equalsIgnoreCase(kidEventDO.getVenue_city())) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        // A chip needs only the name, taken as stored on the
                                        // event.
                                        TagDO city = new TagDO();
                                        city.setName(kidEventDO.getVenue_city());
                                        cities.add(city);
                                    }
                                } catch (Exception e) {
                                    System.out.println("-- -- -- Exception : " + doc.getId());
                                }
                            }
                            // Both adapters get the new lists. The highlighted chip index set
                            // earlier is not changed here.
                            eventAdapter.setEvents(events);
                            eventAdapter.notifyDataSetChanged();
                            eventCityAdapter.setTags(cities);
                            eventCityAdapter.notifyDataSetChanged();
                        } else {
                            // On failure the adapters keep whatever they showed before.
                            System.out.println("______ " + task.getException().getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Passing "1" clears both static caches, so the populateView call at the end must query
     * Firestore. Any other value, including null, keeps the caches. Reads
     * events_i_am_interested/<uid>/events, so a signed-in user is required.
     */
    public void populateEventsIAmInterested(String reload) {
        if(reload != null && "1".equalsIgnoreCase(reload)) {
            events = null;
            cities = null;
        }
        Helper.getFirestoreInstance().collection("events_i_am_interested").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("events").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull com.google.android.gms.tasks.Task<QuerySnapshot> task) {
                // A failed query leaves the previous interested list and strip
                // visibility unchanged.
                if(task.isSuccessful()) {
                    // Replaced only on success. The main-list filter then uses this new list.
                    eventsIAmInterested = new ArrayList<>();
                    for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                        KidEventDO kidEventDO = doc.toObject(KidEventDO.class);
                        String endDate = kidEventDO.getEnd_date();
                        // Keeps events whose end_date is today or later, counted from today to the
                        // end date. For example, an event ending today gives 0 and is kept, while
                        // one that ended yesterday gives -1 and is dropped. Events with no
                        // end_date are dropped.
                        if(endDate != null) {
                            String endDateArr[] = endDate.split("-");
                            LocalDate eventDate = new LocalDate(Integer.parseInt(endDateArr[0]), Integer.parseInt(endDateArr[1]), Integer.parseInt(endDateArr[2]));
                            LocalDate now = new LocalDate();
                            Days days = Days.daysBetween(now, eventDate);
                            if(days.getDays() >= 0) {
                                eventsIAmInterested.add(kidEventDO);
                            }
                        }
                    }
                    eventsInterestedAdapter.setEvents(eventsIAmInterested);
                    eventsInterestedAdapter.setLoggedInUserDO(loggedInUserDO);
                    eventsInterestedAdapter.notifyDataSetChanged();
                    // The whole interested section, with its header, list and container, is shown
                    // only when at least one event is still running or upcoming.
                    if(eventsIAmInterested.size() > 0) {
                        events_interested.setVisibility(View.VISIBLE);
                        interestedRecyclerView.setVisibility(View.VISIBLE);
                        interestedRecyclerViewContainer.setVisibility(View.VISIBLE);
                    } else {
                        events_interested.setVisibility(View.GONE);
                        interestedRecyclerView.setVisibility(View.GONE);
                        interestedRecyclerViewContainer.setVisibility(View.GONE);
                    }
                }
                // Runs whether or not the query succeeded, so the city and event lists are always
                // filled after this load. Running it after the interested list is built lets the
                // main list leave those events out.
                populateView();
            }
        });
    }

}
