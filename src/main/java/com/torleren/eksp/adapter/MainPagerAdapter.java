/*
 * Feeds a caller-built list of fragments to a view pager, where the page position indexes the list
 * and the page count is the list size. Position lookup and page teardown go straight to the
 * FragmentPagerAdapter defaults.
 */
package com.torleren.eksp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fragmentManager,
                            List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();

    }


    @Override
    public int getItemPosition(Object object) {

        // The inherited result treats every page as unchanged, so the pager keeps pages it has
        // already created even if the list changes.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }


}
