/*
 * Hands a pager a fixed set of five fragments. Each one is created once, when the adapter is
 * built, and stored in a list in tab order. The pager then gets them back by index, so the list
 * order decides which page each position shows.
 */
package com.obvono.android.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obvono.android.user.fragment.CheckInFragment;
import com.obvono.android.user.fragment.GroupsFragment;
import com.obvono.android.user.fragment.HivesFragment;
import com.obvono.android.user.fragment.MessageFragment;
import com.obvono.android.user.fragment.MyselfFragment;
import com.obvono.android.user.fragment.feed.KidsFeedFragment;

import java.util.ArrayList;

public class BottomTabViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();


    /**
     * Field initializers run before the constructor body, so these instances already exist when
     * the constructor adds them to the list.
     */
    Fragment kidFragment = KidsFeedFragment.newInstance(null,null);;
    Fragment networkFragment = MessageFragment.newInstance();
    Fragment groupsFragment = GroupsFragment.newInstance("parents");
    Fragment hiveFragment = HivesFragment.newInstance(null,null);
    Fragment checkInFragment = CheckInFragment.newInstance();
    Fragment settingsFragment = MyselfFragment.newInstance("param1","param1");

    private Fragment currentFragment;

    public BottomTabViewPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments.clear();

        // Insertion order sets the page index: 0 groups (created with "parents"), 1 kid feed, 2
        // hive, 3 message, 4 check-in. Reordering these lines reorders the pages.
        fragments.add(groupsFragment);
        fragments.add(kidFragment);
        fragments.add(hiveFragment);
        fragments.add(networkFragment);
        fragments.add(checkInFragment);
    }

    @Override
    public Fragment getItem(int position) {
        // The same instance comes back for a position on every call, because the list is never
        // rebuilt after construction.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
