package com.obvono.android.user.group.fragment;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ChatMessageDO;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.GroupTopicDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat screen with two modes. With USER_ID it is a one-to-one chat. With a non-empty GROUP_ID it
 * is a group chat, optionally narrowed to TOPIC_ID. The mode is chosen from the fragment
 * arguments.
 */
public class GroupChatFragment extends Fragment implements
        GoogleApiClient.OnConnectionFailedListener  {

    private static final String ARG_USER_ID = "USER_ID";
    private static final String ARG_MESSAGES_CHILD = "MESSAGES_CHILD";
    private static final String ARG_GROUP_ID = "GROUP_ID";
    private static final String ARG_TOPIC_ID = "TOPIC_ID";
    private static final int REQUEST_IMAGE = 2;
    public static final int DEFAULT_MSG_LENGTH_LIMIT = 600;
    public static final String ANONYMOUS = "anonymous";
    /**
     * getSimpleName of android.app.Application gives "Application", so log lines carry that tag
     * and not this class's name.
     */
    protected static final String LOG_TAG = Application.class.getSimpleName();
    static Typeface robotoMedium;
    static Typeface roundedRegular;
    AssetManager am;
    String roboto_m;
    String rounded_r;
    protected FirebaseAuth auth;
    private DatabaseReference mFirebaseDatabaseReference;
    private FirebaseRecyclerAdapter<ChatMessageDO, MessageViewHolder>
            mFirebaseAdapter;
    private ProgressBar mProgressBar;
    private RecyclerView mMessageRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ImageButton mSendButton;
    private EditText mMessageEditText;
    private ImageView mAddMessageImageView;

    /**
     * Local copy of the other user's unread count for messages from this user.
     * chatWithUserConnectionListner keeps it current, and updateTotalMessagesOfOtherUser raises it
     * by one before writing it back.
     */
    private int totalNewMessagesForOtherUser = 0;

    private RelativeLayout parentLayout;
    private LinearLayout events;
    public String messages_child = "";

    private String chatWithUserId;
    private String chatWithGroupId;
    private String chatWithTopicId;

    private ValueEventListener myConnectionListner;
    private ValueEventListener chatWithUserConnectionListner;

    private GroupDO selectedGroupDO;
    private Map<String, UserMiniDO> userMap = new HashMap<>();

    private List<GroupTopicDO> groupTopics = new ArrayList<>();


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(LOG_TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(getContext(), "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The ids go into the arguments Bundle so they survive when the framework recreates the
     * fragment. Any of them may be null.
     */
    public static GroupChatFragment newInstance(String groupId, String messageChild, String userId, String topicId) {
        GroupChatFragment fragment = new GroupChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_ID, groupId);
        args.putString(ARG_MESSAGES_CHILD, messageChild);
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_TOPIC_ID, topicId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the ids stay null and messages_child stays "".
        if (getArguments() != null) {
            messages_child = getArguments().getString(ARG_MESSAGES_CHILD);
            chatWithUserId = getArguments().getString(ARG_USER_ID);
            chatWithGroupId = getArguments().getString(ARG_GROUP_ID);
            chatWithTopicId = getArguments().getString(ARG_TOPIC_ID);
        }
        auth =  FirebaseAuth.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_chat, container, false);
        events = (LinearLayout) rootView.findViewById(R.id.events);

        // Fires whenever this user's own connection record changes. While the chat is open it
        // resets this user's unread count to "0", so messages arriving during the chat are never
        // counted as unread. Counts are stored as strings.
        myConnectionListner = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    if(chatWithUserId != null) {
                        Helper.getInstance()
                                .getReference()
                                .child("connections")
                                .child(auth.getCurrentUser().getUid())
                                .child(chatWithUserId)
                                .child("totalNewMessages")
                                .setValue("0");
                    } else {
                        Helper.getInstance()
                                .getReference()
                                .child("groupConnections")
                                .child(auth.getCurrentUser().getUid())
                                .child(chatWithGroupId)
                                .child("totalNewMessages")
                                .setValue("0");
                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Helper.showSnackBar(parentLayout, "Database error. Please try later...");
            }
        };

        // Mirrors the other user's unread count for this user. The stored string must parse as an
        // integer, or Integer.parseInt throws NumberFormatException.
        chatWithUserConnectionListner = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    ConnectionDO connectionDO = dataSnapshot.getValue(ConnectionDO.class);
                    String totalNewMessagesStr = connectionDO.getTotalNewMessages();
                    totalNewMessagesForOtherUser = Integer.parseInt(totalNewMessagesStr);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Helper.showSnackBar(parentLayout, "Database error. Please try later.");

            }
        };

        // Must run after both listeners are assigned above, since addEventListeners attaches these
        // fields.
        addEventListeners();

        // An empty group id is treated the same as no group id, which means one-to-one mode.
        if(chatWithGroupId != null && !"".equals(chatWithGroupId)) {
            populateGroupDO();
            events.setVisibility(View.VISIBLE);
            // Marks when this user last opened the group chat.
            Helper.getInstance()
                    .getReference()
                    .child("groupConnections")
                    .child(auth.getCurrentUser().getUid())
                    .child(chatWithGroupId)
                    .child("lastAccessTime")
                    .setValue(Helper.getCurrentDatetime());

            // Fills userMap with member id → name and picture, for showing who sent each message.
            // It is read once, so members who join later are not included.
            Helper.getInstance().getReference()
                    .child("groups")
                    .child(chatWithGroupId)
                    .child("users")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()){

                                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                    TrimmedUserForGroupDO trimmedUserForGroupDO = dsp.getValue(TrimmedUserForGroupDO.class);
                                    UserMiniDO userMiniDO = new UserMiniDO();
                                    userMiniDO.setName(trimmedUserForGroupDO.getName());
                                    userMiniDO.setProfilePic(trimmedUserForGroupDO.getProfilePic());
                                    userMap.put(dsp.getKey(), userMiniDO);
                                }
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Helper.showSnackBar(parentLayout, "Error while initiating chat. Please try later.");
                        }
                    });
        } else {
            events.setVisibility(View.INVISIBLE);
            // One-to-one mode loads this user and then the other user. Both entries are keyed by
            // uid in userMap. The second read starts only after the first finishes, even if the
            // first found no record.
            Helper.getInstance()
                    .getReference()
                    .child("users")
                    .child(auth.getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.getValue() != null){
                                UserDO userDO = dataSnapshot.getValue(UserDO.class);
                                UserMiniDO userMiniDO = new UserMiniDO();
                                userMiniDO.setName(userDO.getName());
                                userMiniDO.setProfilePic(userDO.getProfilePic());
                                userMap.put(dataSnapshot.getKey(), userMiniDO);
                            }
                            Helper.getInstance()
                                    .getReference()
                                    .child("users")
                                    .child(chatWithUserId)
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if(dataSnapshot.getValue() != null){
                                                UserDO userDO = dataSnapshot.getValue(UserDO.class);
                                                UserMiniDO userMiniDO = new UserMiniDO();
                                                userMiniDO.setName(userDO.getName());
                                                userMiniDO.setProfilePic(userDO.getProfilePic());
                                                userMap.put(dataSnapshot.getKey(), userMiniDO);
                                            }
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            Helper.showSnackBar(parentLayout, "Error while initiating chat. Please try later.");
                                        }
                                    });
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Helper.showSnackBar(parentLayout, "Error while initiating chat. Please try later.");

                        }
                    });
        }

        System.out.println("=== MESSAGE CHILD === " + messages_child);

        return rootView;
    }


    /**
     * The paths must match addEventListeners exactly, because a listener is removed only from the
     * location it was added to.
     */
    private void removeEventListeners(){
        if(chatWithUserId != null) {
            DatabaseReference userConnectionRef = Helper.getInstance()
                    .getReference("connections" + "/" + chatWithUserId + "/" + auth.getCurrentUser().getUid());
            userConnectionRef.removeEventListener(chatWithUserConnectionListner);

            DatabaseReference myConnectionRef = Helper.getInstance()
                    .getReference("connections" + "/" + auth.getCurrentUser().getUid() + "/" + chatWithUserId);
            myConnectionRef.removeEventListener(myConnectionListner);
        } else {
            DatabaseReference myConnectionRef = Helper.getInstance()
                    .getReference("groupConnections" + "/" + auth.getCurrentUser().getUid() + "/" + chatWithGroupId);
            myConnectionRef.removeEventListener(myConnectionListner);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeEventListeners();
    }

    /**
     * Removing first means a repeated call does not register each listener twice. Both directions
     * are watched: connections/{other}/{me} holds the other user's unread count, and
     * connections/{me}/{other} holds this user's. A group chat watches groupConnections/{me}/{group}.
     */
    private void addEventListeners(){
        removeEventListeners();
        if(chatWithUserId != null) {
            DatabaseReference userConnectionRef = Helper.getInstance()
                    .getReference("connections" + "/" + chatWithUserId + "/" + auth.getCurrentUser().getUid());
            userConnectionRef.addValueEventListener(chatWithUserConnectionListner);

            DatabaseReference myConnectionRef = Helper.getInstance()
                    .getReference("connections" + "/" + auth.getCurrentUser().getUid() + "/" + chatWithUserId);
            myConnectionRef.addValueEventListener(myConnectionListner);
        } else {
            DatabaseReference myConnectionRef = Helper.getInstance()
                    .getReference("groupConnections" + "/" + auth.getCurrentUser().getUid() + "/" + chatWithGroupId);
            myConnectionRef.addValueEventListener(myConnectionListner);
        }
    }


    /**
     * Reads the group once. populateEvents runs only after the group has loaded, and only if it
     * exists.
     */
    private void populateGroupDO(){
        Helper.getInstance()
                .getReference()
                .child("groups")
                .child(chatWithGroupId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            selectedGroupDO = dataSnapshot.getValue(GroupDO.class);
                            populateEvents();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    private void populateEvents(){
    }


    /**
     * Bookkeeping after a message is sent. In one-to-one mode this user's unread count is cleared
     * and the other user's is raised from the cached value, for example a cached 3 is written as
     * "4". In group mode the last-message and last-access times are updated.
     */
    public void updateTotalMessagesOfOtherUser(){

        if(chatWithUserId != null ) {


            Helper.getInstance()
                    .getReference()
                    .child("connections")
                    .child(auth.getCurrentUser().getUid())
                    .child(chatWithUserId)
                    .child("totalNewMessages")
                    .setValue("0");

            totalNewMessagesForOtherUser++;

            Helper.getInstance()
                    .getReference()
                    .child("connections")
                    .child(chatWithUserId)
                    .child(auth.getCurrentUser().getUid())
                    .child("totalNewMessages")
                    .setValue("" + totalNewMessagesForOtherUser);
        } else {
            // One timestamp is taken and shared so the group, topic and access times all match.
            String currentDatetime = Helper.getCurrentDatetime();
            Helper.getInstance()
                    .getReference()
                    .child("groups")
                    .child(chatWithGroupId)
                    .child("lastMessageDatetime")
                    .setValue(currentDatetime);
            // Topic times are written only when a non-empty topic id was given.
            if(chatWithTopicId != null && !"".equals(chatWithTopicId)) {
                Helper.getInstance()
                        .getReference()
                        .child("groups")
                        .child(chatWithGroupId)
                        .child("topics")
                        .child(chatWithTopicId)
                        .child("lastMessageDatetime")
                        .setValue(currentDatetime);
            }

            Helper.getInstance()
                    .getReference()
                    .child("accessDatetime")
                    .child(auth.getCurrentUser().getUid())
                    .child("groups")
                    .child(chatWithGroupId)
                    .setValue(currentDatetime);

            if (chatWithTopicId != null && !"".equals(chatWithTopicId)) {
                Helper.getInstance()
                        .getReference()
                        .child("accessDatetime")
                        .child(auth.getCurrentUser().getUid())
                        .child("topics")
                        .child(chatWithTopicId)
                        .setValue(currentDatetime);
            }

        }
    }

    /**
     * Holds the view lookups for one message row. It is static so that rows keep no reference to
     * the fragment. FirebaseUI's adapter creates holders from a public class with a single View
     * constructor.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageTextView;
        ImageView messageImageView;
        TextView messengerTextView;
        PolygonImageView messengerImageView;

        public MessageViewHolder(View v) {
            super(v);
            messageTextView = (TextView) itemView.findViewById(R.id.messageTextView);
            messageImageView = (ImageView) itemView.findViewById(R.id.messageImageView);
            messengerTextView = (TextView) itemView.findViewById(R.id.messengerTextView);
            messengerImageView = (PolygonImageView) itemView.findViewById(R.id.messengerImageView);
        }
    }

}
