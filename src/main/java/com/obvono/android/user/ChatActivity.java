/*
 * Shows one chat thread and lets the signed-in user post to it. The database path arrives as the
 * MESSAGES_CHILD extra. onCreate builds a value listener on that path, which onStart attaches and
 * onStop removes, and each change reloads the whole thread into the messages list that
 * ChatMessageAdapter draws. populateChatMembers makes one-shot reads of the group, users or hive
 * to fill userMap and the action-bar fields, and for a group topic populateTopic decides whether
 * the review button appears. sendMessage pushes a new child under the same path and relies on the
 * listener to display it; the GroupChatFragment, added only for user and group chats, is told of
 * each message sent.
 */
package com.obvono.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.ChatMessageDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.GroupTopicDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.hive.AddReviewToHiveActivity;
import com.obvono.android.kid.SlideshowDialogFragment;
import com.obvono.android.user.adapter.ChatMessageAdapter;
import com.obvono.android.user.group.GroupDetailTabsActivity;
import com.obvono.android.user.group.fragment.GroupChatFragment;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat on the node named by MESSAGES_CHILD: chats/{a}/{b} with USER_ID (the other user),
 * groupChats/{g} with GROUP_ID, topicChats/{g}/{t} with GROUP_ID and TOPIC_ID, or
 * hiveChats/{hive}/chats with HIVE_ID. GroupChatFragment keeps the unread counters and access
 * times of user and group chats; the messages are listed with ChatMessageAdapter, and what the
 * user types is pushed to the same node.
 */
public class ChatActivity extends LilHiveParentActivity {

    private RelativeLayout parentLayout;
    private RecyclerView messagesList;
    private LinearLayoutManager linearLayoutManager;
    private EditText messageInput;
    private Button sendButton;
    private Button reviewTopicBtn;

    /**
     * Database path of the chat node, relative to the root. The listener reads this path,
     * sendMessage writes to it, and it is also passed to the adapter and the fragment.
     */
    private String messagesChild;
    /**
     * populateChatMembers tries the group id first, then the user id, then the hive id. When more
     * than one is set, the first non-empty one decides which names and pictures load.
     */
    private String chatWithUserId;
    private String chatWithGroupId;
    private String chatWithHiveId;
    private String chatWithTopicId;
    /**
     * Latitude and longitude are only forwarded to GroupDetailTabsActivity when the header is
     * tapped.
     */
    private String latitude;
    private String longitude;
    /**
     * Used as the fallback action-bar picture and forwarded to the group details screen.
     */
    private String groupProfilePic;

    // What the action bar shows. Extras come first; the loaded user, group or hive fills the gaps.
    private String actionBarTitle;
    private String actionBarSubtitle;
    private String actionBarPic;

    /**
     * Handed to ChatMessageAdapter at construction. The listener clears and refills this same
     * instance rather than assigning a new list, so the list given to the adapter is the one that
     * changes.
     */
    private List<ChatMessageDO> messages = new ArrayList<>();
    /**
     * Keyed by user id, or by "HIVE_ADMIN" in a hive chat. It is filled asynchronously after the
     * adapter exists, which is why every fill ends with notifyDataSetChanged.
     */
    private Map<String, UserMiniDO> userMap = new HashMap<>();
    private ChatMessageAdapter chatMessageAdapter;
    /**
     * Stays null when onCreate returns early for a missing node, and onStart and onStop check for
     * that.
     */
    private DatabaseReference messagesRef;
    private ValueEventListener messagesListener;

    /**
     * Set only by the group read in populateChatMembers. It stays null for user and hive chats and
     * until that read returns, which showPhotoSlideShow checks.
     */
    private GroupDO selectedGroupDO;
    /**
     * populateTopic makes the review button visible only after this holds a non-null topic, and
     * the button's click handler reads its name.
     */
    private GroupTopicDO selectedTopicDO;
    /**
     * Starts as the HIVE_ID extra. For a kid-safety topic without one, populateTopic takes the
     * group's hive id.
     */
    private String hiveId;
    /**
     * populateTopic sets this to the group name first; a later hive read may replace it with the
     * hive's own name.
     */
    private String hiveName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, this);

        Intent intent = getIntent();
        // Without a node there is no chat to show.
        if (intent.getExtras() == null || Helper.isEmpty(intent.getExtras().getString("MESSAGES_CHILD"))) {
            finish();
            return;
        }
        Bundle extras = intent.getExtras();
        messagesChild = extras.getString("MESSAGES_CHILD");
        chatWithUserId = extras.getString("USER_ID");
        chatWithGroupId = extras.getString("GROUP_ID");
        chatWithHiveId = extras.getString("HIVE_ID");
        chatWithTopicId = extras.getString("TOPIC_ID");
        latitude = extras.getString("LOC_LATITUDE");
        longitude = extras.getString("LOC_LONGITUDE");
        groupProfilePic = extras.getString("GROUP_PROFILE_PIC");
        // Kept apart from chatWithHiveId so populateTopic can fill it from the group without
        // changing the id already given to the adapter.
        hiveId = chatWithHiveId;

        // A topic chat is titled with the topic; the other chats with the name the caller shows.
        actionBarTitle = !Helper.isEmpty(extras.getString("TOPIC_TITLE")) ? extras.getString("TOPIC_TITLE") : extras.getString("INPUT_TITLE");
        actionBarSubtitle = extras.getString("INPUT_SUBTITLE");
        // With INPUT_PROFILE_PIC empty and GROUP_PROFILE_PIC set, the group picture is used. With
        // both empty, actionBarPic stays empty until a loader fills it.
        actionBarPic = !Helper.isEmpty(extras.getString("INPUT_PROFILE_PIC")) ? extras.getString("INPUT_PROFILE_PIC") : groupProfilePic;

        // Replaces the standard title with the custom layout. The back button, header and title
        // views looked up next belong to actionbar_chat_window.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_chat_window);
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_action_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The header leads to the group, or to the other user's mini profile.
        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group id is checked first, so a topic chat, which also carries GROUP_ID,
                // opens its group rather than a user profile.
                if (!Helper.isEmpty(chatWithGroupId)) {
                    Intent groupIntent = new Intent(getApplicationContext(), GroupDetailTabsActivity.class);
                    groupIntent.putExtra("GROUP_ID", chatWithGroupId);
                    groupIntent.putExtra("LOC_LATITUDE", latitude);
                    groupIntent.putExtra("LOC_LONGITUDE", longitude);
                    groupIntent.putExtra("GROUP_PROFILE_PIC", groupProfilePic);
                    startActivity(groupIntent);
                } else if (!Helper.isEmpty(chatWithUserId)) {
                    displayUserMiniProfile(chatWithUserId);
                }
            }
        });
        // First draw uses only the extras; each loader in populateChatMembers and populateTopic
        // redraws once it has filled a gap.
        updateActionBar();

        messagesList = (RecyclerView) findViewById(R.id.chat_messages_list);
        messageInput = (EditText) findViewById(R.id.chat_message_input);
        sendButton = (Button) findViewById(R.id.chat_send_button);
        reviewTopicBtn = (Button) findViewById(R.id.review_topic_btn);

        // The cap comes from GroupChatFragment's constant, so typing stops at the same limit the
        // fragment uses.
        messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GroupChatFragment.DEFAULT_MSG_LENGTH_LIMIT)});

        linearLayoutManager = new LinearLayoutManager(this);
        // A short thread sits at the bottom of the list, and together with scrollToPosition in the
        // listener the newest message stays in view.
        linearLayoutManager.setStackFromEnd(true);
        messagesList.setLayoutManager(linearLayoutManager);
        chatMessageAdapter = new ChatMessageAdapter(this, messages, chatWithUserId, chatWithGroupId, chatWithHiveId,
                userMap, getmFirebaseRemoteConfig().getString("zuzu_logo"), null, messagesChild);
        messagesList.setAdapter(chatMessageAdapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        // The click handler reads selectedTopicDO. That field is set by populateTopic just before
        // it makes this button visible.
        reviewTopicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent reviewIntent = new Intent(getApplicationContext(), AddReviewToHiveActivity.class);
                reviewIntent.putExtra("GROUP_ID", chatWithGroupId);
                reviewIntent.putExtra("TOPIC_ID", chatWithTopicId);
                reviewIntent.putExtra("TOPIC_NAME", selectedTopicDO.getTopicName());
                reviewIntent.putExtra("HIVE_ID", hiveId);
                reviewIntent.putExtra("HIVE_NAME", hiveName);
                startActivity(reviewIntent);
            }
        });

        // The fragment serves one-to-one and group (or topic) chats; a hive chat has neither id.
        if (savedInstanceState == null && (!Helper.isEmpty(chatWithUserId) || !Helper.isEmpty(chatWithGroupId))) {
            // Only on a fresh start: after recreation the fragment manager restores the fragment
            // it already holds, so adding it again would stack a second one in the container.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.chat_fragment_container, GroupChatFragment.newInstance(chatWithGroupId, messagesChild, chatWithUserId, chatWithTopicId));
            ft.commit();
        }

        // The listener is only built here; it is attached in onStart, so it starts receiving data
        // once the activity becomes visible.
        messagesRef = Helper.getInstance().getReference(messagesChild);
        // Each callback carries the whole node, so the list is rebuilt from scratch rather than
        // patched.
        messagesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Push keys sort in time order, so the children come oldest first.
                messages.clear();
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    // Children that do not map to a ChatMessageDO are skipped. Each kept message
                    // gets its push key as its id.
                    ChatMessageDO chatMessageDO = dsp.getValue(ChatMessageDO.class);
                    if (chatMessageDO != null) {
                        chatMessageDO.setId(dsp.getKey());
                        messages.add(chatMessageDO);
                    }
                }
                chatMessageAdapter.notifyDataSetChanged();
                // Skipped for an empty thread, where the target would be -1. With 5 messages it
                // scrolls to position 4.
                if (messages.size() > 0) {
                    messagesList.scrollToPosition(messages.size() - 1);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Helper.showSnackBar(parentLayout, "Error while loading messages. Please try later.");
            }
        };

        // Starts the asynchronous member and header loads; their results can arrive before or
        // after the first message snapshot.
        populateChatMembers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaching delivers the current node at once, so returning to the activity redraws the
        // full thread. Removing the listener in onStop means no updates are handled while the
        // activity is hidden.
        if (messagesRef != null) {
            messagesRef.addValueEventListener(messagesListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (messagesRef != null) {
            messagesRef.removeEventListener(messagesListener);
        }
    }

    /**
     * Redraws the header from the three action-bar fields and shows a null title or subtitle as
     * empty text. A picture is loaded only when actionBarPic is non-empty, otherwise the view
     * keeps what it had.
     */
    private void updateActionBar() {
        TextView title = (TextView) findViewById(R.id.myActionBarTitle);
        TextView subTitle = (TextView) findViewById(R.id.myActionBarSubTitle);
        title.setText(actionBarTitle != null ? actionBarTitle : "");
        subTitle.setText(actionBarSubtitle != null ? actionBarSubtitle : "");
        if (!Helper.isEmpty(actionBarPic)) {
            PolygonImageView profilePic = (PolygonImageView) findViewById(R.id.actionbar_profile_pic);
            Glide.with(getApplicationContext())
                    .load(actionBarPic)
                    .into(profilePic);
        }
    }

    /**
     * Fills userMap with the names and pictures the adapter shows next to each message, and the
     * action bar where the caller gave no title or picture. A hive chat's messages come from the
     * hive itself, under the "HIVE_ADMIN" entry.
     */
    private void populateChatMembers() {
        // A topic chat also has a group id, so it takes this branch and reaches populateTopic from
        // the group read.
        if (!Helper.isEmpty(chatWithGroupId)) {
            Helper.getInstance().getReference().child("groups").child(chatWithGroupId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                selectedGroupDO = dataSnapshot.getValue(GroupDO.class);
                                // The group's users map is keyed by user id, and each entry is
                                // reduced to the name and picture the adapter needs.
                                if (selectedGroupDO.getUsers() != null) {
                                    for (Map.Entry<String, TrimmedUserForGroupDO> entry : selectedGroupDO.getUsers().entrySet()) {
                                        UserMiniDO userMiniDO = new UserMiniDO();
                                        userMiniDO.setName(entry.getValue().getName());
                                        userMiniDO.setProfilePic(entry.getValue().getProfilePic());
                                        userMap.put(entry.getKey(), userMiniDO);
                                    }
                                }
                                // A topic chat names its group under the topic.
                                if (!Helper.isEmpty(chatWithTopicId)) {
                                    if (Helper.isEmpty(actionBarSubtitle)) {
                                        actionBarSubtitle = selectedGroupDO.getName();
                                    }
                                } else if (Helper.isEmpty(actionBarTitle)) {
                                    actionBarTitle = selectedGroupDO.getName();
                                }
                                if (Helper.isEmpty(actionBarPic)) {
                                    actionBarPic = selectedGroupDO.getProfilePic();
                                }
                                updateActionBar();
                                chatMessageAdapter.notifyDataSetChanged();
                                // Called only here, after selectedGroupDO has been set, because
                                // populateTopic reads the group's topics and hive id.
                                populateTopic();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Helper.showSnackBar(parentLayout, "Error while initiating chat. Please try later.");
                        }
                    });
        } else if (!Helper.isEmpty(chatWithUserId)) {
            // Two independent reads, one for the current user and one for the other user. Each
            // callback updates userMap and the adapter by itself, so their order does not matter.
            addUserToMap(auth.getCurrentUser().getUid());
            addUserToMap(chatWithUserId);
        } else if (!Helper.isEmpty(chatWithHiveId)) {
            // A hive chat loads a single record and files it under "HIVE_ADMIN" instead of
            // per-user entries.
            Helper.getInstance().getReference().child("hives").child(chatWithHiveId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                HiveDO hiveDO = dataSnapshot.getValue(HiveDO.class);
                                UserMiniDO userMiniDO = new UserMiniDO();
                                userMiniDO.setName(hiveDO.getName());
                                userMiniDO.setProfilePic(hiveDO.getProfilePic());
                                userMap.put("HIVE_ADMIN", userMiniDO);
                                if (Helper.isEmpty(actionBarTitle)) {
                                    actionBarTitle = hiveDO.getName();
                                }
                                if (Helper.isEmpty(actionBarPic)) {
                                    actionBarPic = hiveDO.getProfilePic();
                                }
                                updateActionBar();
                                chatMessageAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Helper.showSnackBar(parentLayout, "Error while initiating chat. Please try later.");
                        }
                    });
        }
    }

    /**
     * One-shot read of users/{uid} into userMap. Only the other user's record may fill the title
     * and picture, so the header never takes the current user's name.
     */
    private void addUserToMap(final String uid) {
        Helper.getInstance().getReference().child("users").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            UserDO userDO = dataSnapshot.getValue(UserDO.class);
                            UserMiniDO userMiniDO = new UserMiniDO();
                            userMiniDO.setName(userDO.getName());
                            userMiniDO.setProfilePic(userDO.getProfilePic());
                            userMap.put(uid, userMiniDO);
                            if (uid.equals(chatWithUserId)) {
                                if (Helper.isEmpty(actionBarTitle)) {
                                    actionBarTitle = userDO.getName();
                                }
                                if (Helper.isEmpty(actionBarPic)) {
                                    actionBarPic = userDO.getProfilePic();
                                }
                                updateActionBar();
                            }
                            chatMessageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Helper.showSnackBar(parentLayout, "Error while initiating chat. Please try later.");
                    }
                });
    }

    /**
     * A kid-safety topic (created with the hive group) can be reviewed: the review button opens
     * AddReviewToHiveActivity, which posts the review into this topic chat.
     */
    private void populateTopic() {
        // Returns for plain group chats and for groups with no topics map.
        if (Helper.isEmpty(chatWithTopicId) || selectedGroupDO.getTopics() == null) {
            return;
        }
        // Topics are keyed by topic id. An id missing from the map leaves selectedTopicDO null and
        // the review button hidden.
        selectedTopicDO = selectedGroupDO.getTopics().get(chatWithTopicId);
        if (selectedTopicDO == null) {
            return;
        }
        // The topic name is used only when neither TOPIC_TITLE nor INPUT_TITLE was given.
        if (Helper.isEmpty(actionBarTitle)) {
            actionBarTitle = selectedTopicDO.getTopicName();
            updateActionBar();
        }
        // Only kid-safety topics go on to get the review button and the hive lookup.
        if (selectedTopicDO.getKidSafetyTopic() == null) {
            return;
        }
        // A HIVE_ID extra takes precedence over the group's hive id.
        if (Helper.isEmpty(hiveId)) {
            hiveId = selectedGroupDO.getHiveId();
        }
        // The group name is the fallback. If the button is tapped before the hive read returns, or
        // the hive has no name, the review screen gets this name.
        hiveName = selectedGroupDO.getName();
        reviewTopicBtn.setVisibility(View.VISIBLE);
        if (!Helper.isEmpty(hiveId)) {
            Helper.getInstance().getReference().child("hives").child(hiveId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists() && dataSnapshot.getValue(HiveDO.class).getName() != null) {
                                hiveName = dataSnapshot.getValue(HiveDO.class).getName();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
        }
    }

    /**
     * Pushes the typed text as a new message under the chat node. Blank text is not sent.
     */
    private void sendMessage() {
        // Text made only of spaces trims to "" and is not sent. "hi " is sent as "hi".
        String text = messageInput.getText().toString().trim();
        if ("".equals(text)) {
            return;
        }
        ChatMessageDO chatMessageDO = new ChatMessageDO();
        chatMessageDO.setText(text);
        chatMessageDO.setUserId(auth.getCurrentUser().getUid());
        chatMessageDO.setCreateDatetime(Helper.getCurrentDatetime());
        // push() creates a new time-ordered key. Nothing is added to messages here; the value
        // listener picks up the new child and redraws the thread.
        Helper.getInstance().getReference(messagesChild).push().setValue(chatMessageDO);
        // No fragment is found in a hive chat, because onCreate adds it only when there is a user
        // or group id.
        GroupChatFragment chatFragment = (GroupChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container);
        if (chatFragment != null) {
            chatFragment.updateTotalMessagesOfOtherUser();
        }
        // The input is cleared as soon as the write is started.
        messageInput.setText("");
    }

    /**
     * Called by ChatMessageAdapter when a message's photo is tapped. chat_node lets the slide show
     * delete a photo from this message.
     */
    public void showPhotoSlideShow(ChatMessageDO chatMessageDO) {
        ArrayList<PhotoDO> images = new ArrayList<>();
        // A photos map takes precedence over a single imageUrl, and its values are listed in the
        // order the map yields them.
        if (chatMessageDO.getPhotos() != null) {
            images.addAll(chatMessageDO.getPhotos().values());
        } else if (chatMessageDO.getImageUrl() != null) {
            PhotoDO photoDO = new PhotoDO();
            photoDO.setPhotoURL(chatMessageDO.getImageUrl());
            images.add(photoDO);
        }
        // A message with neither photos nor an image URL opens nothing.
        if (images.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("images", images);
        // The slide show always starts at the first image.
        bundle.putInt("position", 0);
        bundle.putString("chat_node", chatMessageDO.getChatNode());
        bundle.putString("group_topic_id", chatWithTopicId);
        bundle.putString("hide_comment_like", "1");
        // The users map is attached only in group chats, after the group read has returned.
        if (selectedGroupDO != null && selectedGroupDO.getUsers() != null) {
            bundle.putSerializable("usersMap", selectedGroupDO.getUsers());
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
        newFragment.setArguments(bundle);
        newFragment.show(ft, "slideshow");
    }

    /**
     * Called by ChatMessageAdapter when a sender's picture is tapped.
     */
    public void displayUserMiniProfileFromChat(String uid) {
        // Taps on a message with an empty sender id are ignored.
        if (!Helper.isEmpty(uid)) {
            displayUserMiniProfile(uid);
        }
    }
}
