// Stand-in for MVPArms (me.jessyan:arms, not served by any registry): only the members this app calls.
package com.jess.arms.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * A ViewPager adapter over a fixed list of fragments.
 */
public class AdapterViewPager extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments;

    public AdapterViewPager(FragmentManager fragmentManager, List<Fragment> fragments) {
        // Only the current page is resumed here; MVPArms passes just the fragment manager, so
        // every page the pager keeps is resumed.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
