/*
 * Base fragment that stores a tab title for the pager that holds it and offers display-metric
 * helpers, which are only usable while the fragment is attached.
 */
package com.alnora.scqcs.total.fragment;

import android.support.v4.app.Fragment;

/**
 * 世界版 (total) 所有 Fragment 的基类; title 为所在 ViewPager 的标签文字
 */
public class MyFragment extends Fragment {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int dp2Px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3dp at density 1.5 gives 5 px.
        return (int) (dp * scale + 0.5f);
    }

    public int screenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }
}
