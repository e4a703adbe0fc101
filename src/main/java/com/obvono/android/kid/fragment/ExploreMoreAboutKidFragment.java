/*
 * Lists a kid's achievements in a ListView. The kid id comes from setKidId or, after the fragment
 * is recreated, from its saved state. onCreateView sets an empty adapter at once and, when an id
 * is known, populateAchievements reads the node once and swaps in a new adapter built from the
 * results, choosing one photo per row.
 */
package com.obvono.android.kid.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvono.android.R;
import com.obvono.android.dataobject.AchievementDO;
import com.obvono.android.kid.fragment.aboutKid.adapters.KidAchievementsAdapter;
import com.obvono.android.kid.fragment.aboutKid.models.Achievements;
import com.obvono.android.utility.BaseFragment;
import com.obvono.android.utility.Helper;

import java.util.ArrayList;

/**
 * Second page of a group kid's profile: the kid's achievements, read from
 * users/{kidId}/achievements (written by CreateAchievementActivity). setKidId must be called
 * before the view is created.
 */
public class ExploreMoreAboutKidFragment extends BaseFragment {

    private String kidId;
    private ListView achievementsList;
    private TextView noAchievements;

    public ExploreMoreAboutKidFragment() {
        // Required empty public constructor
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment, which is built through the empty constructor and
        // gets no setKidId call, can recover the id in onCreateView.
        outState.putString("kidId", kidId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A value from setKidId takes priority over saved state; when neither supplies an id, no
        // read runs and the list stays empty.
        if (kidId == null && savedInstanceState != null) {
            kidId = savedInstanceState.getString("kidId");
        }
        View rootView = inflater.inflate(R.layout.fragment_explore_more_about_kid, container, false);
        achievementsList = (ListView) rootView.findViewById(R.id.achievements_list);
        noAchievements = (TextView) rootView.findViewById(R.id.no_achievements_text);
        // An empty adapter is set right away so the list has one while the read is in flight.
        achievementsList.setAdapter(new KidAchievementsAdapter(getContext(), new Achievements[0]));
        if (kidId != null) {
            populateAchievements();
        }
        return rootView;
    }

    /**
     * One read of the achievements node. Each record becomes a row titled with its description
     * and showing its first photo (certificate, then trophy, then event).
     */
    private void populateAchievements() {
        Helper.getInstance().getReference().child("users").child(kidId).child("achievements")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<Achievements> achievements = new ArrayList<>();
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                // Each child is mapped to an AchievementDO, and its description
                                // becomes the row title unchanged.
                                AchievementDO achievementDO = dsp.getValue(AchievementDO.class);
                                Achievements achievement = new Achievements();
                                achievement.setAchievementTitle(achievementDO.getDescription());
                                // A photo that was not picked is stored as "".
                                String imageUrl = achievementDO.getCertificatePhotoURL();
                                // TextUtils.isEmpty treats null and "" alike, so a certificate of
                                // "" with a trophy photo gives the trophy photo; when all three
                                // are empty the row gets the event value, which is itself empty.
                                if (TextUtils.isEmpty(imageUrl)) {
                                    imageUrl = achievementDO.getTrophyPhotoURL();
                                }
                                if (TextUtils.isEmpty(imageUrl)) {
                                    imageUrl = achievementDO.getEventPhotoURL();
                                }
                                achievement.setImageUrl(imageUrl);
                                achievements.add(achievement);
                            }
                        }
                        // The read can finish after the fragment has been detached; with no
                        // context the adapter cannot be built, so the result is dropped.
                        if (getContext() == null) {
                            return;
                        }
                        // Each read builds a fresh adapter rather than updating the old one, and
                        // the rows keep the node's child order.
                        achievementsList.setAdapter(new KidAchievementsAdapter(getContext(),
                                achievements.toArray(new Achievements[achievements.size()])));
                        noAchievements.setVisibility(achievements.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    // A cancelled read leaves the empty list from onCreateView in place.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }
}
