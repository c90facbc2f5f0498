/*
 * Pager adapter for a fixed list of MyFragment pages; the page, the count and the tab text are all
 * read from that list by position.
 */
package com.alnora.scqcs.total.download;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alnora.scqcs.total.fragment.MyFragment;

import java.util.List;

/**
 * 下载界面的两页 (下载中 / 已下载), 标签文字取各 Fragment 的 title
 */
public class DownloadFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * The caller's list is held, not copied, so later changes to it change the pages and must be
     * followed by a notify call.
     */
    private List<MyFragment> fragments;

    public DownloadFragmentPagerAdapter(FragmentManager fm, List<MyFragment> fragments) {
        super(fm);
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
    public CharSequence getPageTitle(int position) {
        // The tab shows null text if setTitle was never called on that fragment.
        return fragments.get(position).getTitle();
    }
}
