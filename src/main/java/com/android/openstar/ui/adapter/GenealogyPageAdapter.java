/*
 * Pages through a replaceable list of fragments with FragmentStatePagerAdapter. setFragments swaps
 * in a whole new list, and because getItemPosition always returns POSITION_NONE,
 * notifyDataSetChanged makes the pager drop every current page and request fresh ones from
 * getItem.
 */
package com.android.openstar.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 册谱翻页：封面、目录、索引、标题页、正文、照片、图片各页
 */
public class GenealogyPageAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mFragments;

    public GenealogyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    /**
     * 换成重新分页后的一组页面
     */
    public void setFragments(List<Fragment> fragments) {
        mFragments = fragments;
        // Comes after the assignment so the pager reads the new list's size and items when it
        // refreshes.
        notifyDataSetChanged();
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
    public int getItemPosition(Object object) {
        // 页面是整组替换的，旧页面都要重建
        return POSITION_NONE;
    }
}
