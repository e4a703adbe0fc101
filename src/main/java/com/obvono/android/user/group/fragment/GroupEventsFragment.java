/*
 * Shows a group's events in a grid that stays in step with a Firestore collection. newInstance
 * stores the group id in the arguments, and onCreate reads it back. onCreateView binds the adapter
 * to the events list. onResume attaches a snapshot listener that rebuilds the list on every change
 * and pushes it to the adapter, and onPause detaches that listener. The listener uses views made
 * in onCreateView, so it relies on onResume coming after onCreateView.
 */
package com.obvono.android.user.group.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.obvono.android.R;
import com.obvono.android.dataobject.EventDO;
import com.obvono.android.user.group.adapter.GroupEventsGridAdapter;
import com.obvono.android.utility.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Albums tab of a group: the group's events from Firestore groups/{groupId}/events (the
 * store EventDetailActivity reads and the "create album" dialog writes) as a grid. A cell opens
 * EventDetailActivity {GROUP_ID, EVENT_ID} through GroupEventsGridAdapter. The list is kept live
 * only while the fragment is resumed.
 */
public class GroupEventsFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the group id and onCreate reads it back.
     */
    private static final String ARG_GROUP_ID = "GROUP_ID";

    private String groupId;
    /**
     * Starts empty so the adapter built in onCreateView has a list before the first snapshot
     * arrives. The listener replaces it with a new list rather than changing it in place.
     */
    private List<EventDO> events = new ArrayList<>();
    private GridView eventsGridView;
    private TextView noAlbumsTextView;
    private GroupEventsGridAdapter eventsGridAdapter;
    /**
     * Set in onResume and removed in onPause. It is null while the fragment is paused.
     */
    private ListenerRegistration eventsListener;

    public static GroupEventsFragment newInstance(String groupId) {
        GroupEventsFragment fragment = new GroupEventsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_ID, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    public GroupEventsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the empty constructor is used instead of
        // newInstance, groupId stays null and that null reaches document() in onResume.
        if (getArguments() != null) {
            groupId = getArguments().getString(ARG_GROUP_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_events, container, false);
        noAlbumsTextView = (TextView) rootView.findViewById(R.id.no_albums_text);
        eventsGridView = (GridView) rootView.findViewById(R.id.events_gridview);
        eventsGridAdapter = new GroupEventsGridAdapter(getContext(), events);
        eventsGridView.setAdapter(eventsGridAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each snapshot carries the whole collection rather than only the changes, so the handler
        // rebuilds the list from scratch every time.
        eventsListener = Helper.getFirestoreInstance().collection("groups").document(groupId).collection("events")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
                        // On an error or a missing snapshot, the grid keeps showing what it showed
                        // last.
                        if (error != null || snapshot == null) {
                            return;
                        }
                        events = new ArrayList<>();
                        for (DocumentSnapshot document : snapshot) {
                            EventDO eventDO = document.toObject(EventDO.class);
                            // The cell opens the event by these two ids.
                            if (eventDO.getGroupId() == null) {
                                eventDO.setGroupId(groupId);
                            }
                            if (eventDO.getEventId() == null) {
                                eventDO.setEventId(document.getId());
                            }
                            events.add(eventDO);
                        }
                        // The adapter gets the new list before notifyDataSetChanged, so the redraw
                        // reads the current documents.
                        eventsGridAdapter.setData(events);
                        eventsGridAdapter.notifyDataSetChanged();
                        // With 0 documents the empty-albums text becomes VISIBLE, and with 3
                        // documents it becomes GONE.
                        noAlbumsTextView.setVisibility(events.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (eventsListener != null) {
            eventsListener.remove();
            // Clearing the field makes a second onPause do nothing, and the next onResume
            // registers a fresh listener.
            eventsListener = null;
        }
    }
}
