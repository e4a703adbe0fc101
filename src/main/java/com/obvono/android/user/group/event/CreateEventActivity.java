/*
 * Android screen for adding a dated event album to a group. onCreate binds the input fields and
 * reads the group id from the launching intent, closing the screen if that id is absent.
 * createEvent then validates the input, writes a new event document to Firestore under the group,
 * appends an announcement to the group's chat and opens the event detail screen. onCreate must run
 * first because createEvent depends on the views and group id it sets, and each lifecycle method
 * records its start time for the performance trace.
 */
package com.obvono.android.user.group.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;
import com.obvono.android.dataobject.ChatMessageDO;
import com.obvono.android.dataobject.EventDO;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.LilHiveParentActivity;

import java.util.UUID;

import org.apache.commons.lang3.text.WordUtils;

public class CreateEventActivity extends LilHiveParentActivity {

    /**
     * Bound in onCreate and read as plain text in createEvent.
     */
    private EditText eventNameEditText, startDateEditText;
    /**
     * Set only from the GROUP_ID extra; every write in createEvent is keyed by it.
     */
    private String groupId;
    private TextView createEventTitleTextView;
    RelativeLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.group.event.CreateEventActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);

        // Root view, also used as the anchor for every validation snackbar in createEvent.
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        initLilhive(parentLayout, CreateEventActivity.this);

        eventNameEditText = (EditText) findViewById(R.id.eventNameEditText);
        startDateEditText = (EditText) findViewById(R.id.startDateEditText);
        createEventTitleTextView = (TextView) findViewById(R.id.createGroupTitleTextView);

        Intent eventObj = getIntent();
        // A missing extras bundle or an empty GROUP_ID closes the screen, but finish() does not
        // return, so the layout calls below still run.
        if (eventObj.getExtras() != null) {
            groupId = eventObj.getExtras().getString("GROUP_ID");
            if(groupId == null || "".equals(groupId)) {
                finish();
            }
        } else {
            finish();
        }

        setFullScreenLayout();
        changeStatusBarColor();
    }

    /**
     * Closes the screen without creating anything.
     */
    public void skip(View view) {
        finish();
    }

    /**
     * Checks group id, then name, then date, and shows a snackbar for the first empty one. The
     * date is stored exactly as typed, while a name such as "summer trip" becomes "Summer Trip".
     */
    public void createEvent(View v) {
        String eventName = eventNameEditText.getText().toString();
        String strtDate = startDateEditText.getText().toString();
        if (groupId != null && !"".equals(groupId)) {
            if (eventName != null && !"".equals(eventName)) {

                if (strtDate != null && !"".equals(strtDate)) {
                    eventName = WordUtils.capitalize(eventName);   // Capitalize first letter of each word

                    EventDO eventDO = new EventDO();
                    eventDO.setGroupId(groupId);
                    // Relies on a signed-in user, read from the parent's auth instance.
                    eventDO.setCreatedByUserId(auth.getCurrentUser().getUid());
                    eventDO.setCreatedDatetime(Helper.getCurrentDatetime());
                    eventDO.setEventName(eventName);
                    eventDO.setStartDate(strtDate);
                    eventDO.setTotalPhotos(0);
                    eventDO.setTotalComments(0);
                    eventDO.setTotalLikes(0);
                    // The same random id names the Firestore document, goes into the chat message
                    // and is passed to the detail screen, so all three refer to one event.
                    String uuid = UUID.randomUUID().toString();
                    eventDO.setEventId(uuid);
                    eventDO.setEventPhoto(getmFirebaseRemoteConfig().getString("default_group_event_photo"));   //Replacing With the default event photo

                    System.out.println("=== group event " + groupId);
                    final DocumentReference eventRef = Helper.getFirestoreInstance().collection("groups").document(groupId)
                            .collection("events").document(eventDO.getEventId());
                    // The write is not awaited, so the chat post and navigation go ahead without
                    // its result.
                    eventRef.set(eventDO);


                    ChatMessageDO chatMessageDO = new ChatMessageDO();
                    // typeId carries the event id and typeId1 the group id, so an "event" chat
                    // entry holds both keys needed to find the event document.
                    chatMessageDO.setTypeId(eventDO.getEventId());
                    chatMessageDO.setTypeId1(groupId);
                    chatMessageDO.setCreateDatetime(Helper.getCurrentDatetime());
                    chatMessageDO.setType("event");
                    chatMessageDO.setText("Created an Event Album <" + eventName + ">. " + "Click here to view it and upload your photos.");
                    chatMessageDO.setUserId(auth.getCurrentUser().getUid());

                    // push() creates a new child key, so each announcement is a separate entry
                    // under groupChats/groupId.
                    Helper.getInstance().getReference().child("groupChats").child(groupId).push().setValue(chatMessageDO);

                    // This screen is not finished, so going back from the detail screen returns to
                    // the form.
                    Intent intent=new Intent(getApplicationContext(),EventDetailActivity.class);
                    intent.putExtra("GROUP_ID",groupId);
                    intent.putExtra("EVENT_ID",eventDO.getEventId());
                    startActivity(intent);
                }
                else {
                    Helper.showSnackBar(parentLayout, "Please enter event date!");
                }
            } else {
                Helper.showSnackBar(parentLayout, "Please enter event name!");
            }
        }
        else {
            Helper.showSnackBar(parentLayout, "Group is not set!");
        }
    }

    @Override
    protected void onResume() {
        // Records the resume time before the superclass call, as onCreate and onStart do for their
        // stages.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.group.event.CreateEventActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.group.event.CreateEventActivity");
        super.onStart();
    }

}
