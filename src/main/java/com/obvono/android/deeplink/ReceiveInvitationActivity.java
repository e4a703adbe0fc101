/*
 * Routes an incoming deep link by the query part of its data URI, then finishes at once. A query
 * starting with "group_" opens the group detail screen. A "user_" query with a signed-in user goes
 * through processInvitation. A "user_" query without a signed-in user stores the id in shared
 * preferences and opens phone sign-in. A missing or unmatched query opens nothing and just closes.
 */
package com.obvono.android.deeplink;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.user.DoYouKnowThisUserActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.utility.SignInWithPhoneNumberActivity;

public class ReceiveInvitationActivity extends AppCompatActivity{

    private FirebaseAuth auth;
    private ValueEventListener connectionListner;
    private String inviteeId;
    private RelativeLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_invitation);

        auth = FirebaseAuth.getInstance();

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);

        // The link is https://www.links.example/?user_<uid> or https://www.app-invite.example/?user_<uid>
        // (My Profile's) or https://www.groups.example/?group_<g>.
        String link = getIntent().getData() == null ? null : getIntent().getData().getQuery();
        // The group check comes first, so group links open whether or not anyone is signed in; for
        // the query "group_abc" the substring after the 6-character prefix is "abc".
        if (link != null && link.startsWith("group_")) {
            gotoGroup(link.substring("group_".length()));
        } else if (link != null && link.startsWith("user_") && auth.getCurrentUser() != null) {
            processInvitation(link.substring("user_".length()));
        } else if (link != null && link.startsWith("user_")) {
            // Not signed in yet: home opens the inviter once sign-in has led there.
            getSharedPreferences("lilhive_pref", 0).edit().putString("INVITATION_ID", link.substring("user_".length())).commit();
            startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));
        }
        // Runs on every path, after any startActivity, so this screen never stays on the back
        // stack.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only reached with a signed-in user. A link to one's own id goes home. Any other id is saved
     * under INVITATION_ID and then opens DoYouKnowThisUserActivity with INVITEE_ID, or sign-in
     * when the id is empty.
     */
    private void processInvitation(String invitationId) {
        if (invitationId.equals(auth.getCurrentUser().getUid())) {
            startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));
        }
        else {
            SharedPreferences pref = getApplicationContext().getSharedPreferences("lilhive_pref", 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("INVITATION_ID", invitationId);
            editor.commit();

            // The id comes from substring, so it is never null here; it is empty when the query
            // was exactly "user_".
            if (invitationId!=null && !"".equals(invitationId)) {
                Intent intent = new Intent(getApplicationContext(), DoYouKnowThisUserActivity.class);
                intent.putExtra("INVITEE_ID", invitationId);
                startActivity(intent);
            }
            else {
                startActivity(new Intent(getApplicationContext(), SignInWithPhoneNumberActivity.class));
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only stores the intent; routing happens in onCreate alone, so a link delivered here is
        // not acted on.
        setIntent(intent);
    }

    private void gotoGroup(String groupId) {
        Intent intent = new Intent(getApplicationContext(), GroupDetailActivity.class);
        intent.putExtra("GROUP_ID",groupId);
        startActivity(intent);
    }

}
