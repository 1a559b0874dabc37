/*
 * Provides a ViewPager with a fixed list of fragments, one page per entry, and takes the page
 * count from the list's size. instantiateItem writes each fragment the pager actually uses back
 * into that same list.
 */
package eu.welvilio.ctrll.lib.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the teacher's main screen. getItem returns the list's own fragment, so callers can
 * reach the page they built.
 */
public class AdapterViewPager extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    /**
     * The caller's list is stored without copying, so it sees the fragments that instantiateItem
     * writes back.
     */
    public AdapterViewPager(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    // After the activity is recreated the pager shows the fragments the system restored. The list
    // takes them over, so getItem still reaches the page on screen.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The position must already exist in the list; set replaces an entry but never adds one.
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
