/*
 * Feeds a pager a fixed list of fragments with tab titles; the page count comes from the fragment
 * list, and each title is read at the same index, so the title list must be at least as long.
 */
package com.android.openstar.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 家谱成员资料页：详细资料、配偶、父母
 */
public class GenealogyDataPagerAdapter extends FragmentPagerAdapter {
    private List<String> mTitles;
    private List<Fragment> mFragments;

    public GenealogyDataPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexed by the same position as getItem, so title i labels fragment i.
        return mTitles.get(position);
    }
}
