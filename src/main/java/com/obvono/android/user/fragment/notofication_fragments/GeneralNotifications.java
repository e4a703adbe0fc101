/*
 * Loads the signed-in user's most recent notification messages from Firestore and shows them in a
 * vertical list, with a no-data text when none come back. onCreateView builds the adapter over the
 * current list and starts a one-time query. The completion callback builds a new list, hands it to
 * the adapter and sets the empty text. Nothing listens for later changes, so new messages appear
 * only when the view is created again.
 */
package com.obvono.android.user.fragment.notofication_fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.obvono.android.R;
import com.obvono.android.dataobject.NotificationDO;
import com.obvono.android.user.adapter.NotiificationAdapter;
import com.obvono.android.utility.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * "Notifications" tab of NotificationsActivity: the signed-in user's notifications, newest first,
 * loaded with the same query as NotificationsActivity.
 */
public class GeneralNotifications extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * newInstance stores two strings under these keys, and onCreate copies them into mParam1 and
     * mParam2.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RecyclerView mNotificationRecyclerView;
    private TextView noDataTextView;
    private NotiificationAdapter mNotificationAdapter;
    private List<NotificationDO> notifications = new ArrayList<>();

    public GeneralNotifications() {
        // Required empty public constructor
    }

    public static GeneralNotifications newInstance(String param1, String param2) {
        GeneralNotifications fragment = new GeneralNotifications();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_general_notifications, container, false);
        RelativeLayout parentLayout = (RelativeLayout) rootView.findViewById(R.id.general_notifications_layout);
        noDataTextView = (TextView) rootView.findViewById(R.id.general_notifications_no_data);
        mNotificationRecyclerView = (RecyclerView) rootView.findViewById(R.id.general_notifications_recycler_view);
        mNotificationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mNotificationAdapter = new NotiificationAdapter(getContext(), notifications, parentLayout);
        mNotificationRecyclerView.setAdapter(mNotificationAdapter);

        // The query runs each time the view is created, so returning to a tab whose view was
        // destroyed fetches the list again.
        loadNotificationData();
        return rootView;
    }

    /**
     * Up to 20 notifications, newest first by createDatetime.
     */
    private void loadNotificationData() {
        // Reads notifications/{uid}/messages, which requires a signed-in user because
        // getCurrentUser() is used without a check.
        Helper.getFirestoreInstance().collection("notifications")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("messages")
                .orderBy("createDatetime", Query.Direction.DESCENDING)
                .limit(20)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // isAdded() drops results that arrive after the fragment has left its
                        // activity. A failed task leaves the list and empty text as they were.
                        if (task.isSuccessful() && isAdded()) {
                            notifications = new ArrayList<>();
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                notifications.add(document.toObject(NotificationDO.class));
                            }
                            mNotificationAdapter.setConnections(notifications);
                            mNotificationAdapter.notifyDataSetChanged();
                            // With zero documents, for example for a user who has no messages yet,
                            // the no-data text is shown.
                            noDataTextView.setVisibility(notifications.size() == 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }
}
