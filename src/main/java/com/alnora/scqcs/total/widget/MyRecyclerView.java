/*
 * Adds paging to RecyclerView. When a downward scroll shows the last item, onScrolled sets
 * isLoading and calls the listener's loadMore once. isLoading blocks further calls until
 * loadFinish clears it. The loader must therefore call loadFinish after every page, whether it
 * succeeded or not, or paging stops.
 */
package com.alnora.scqcs.total.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滑到底部时回调 loadMore 加载下一页; 加载期间不再回调, 直到调用 loadFinish
 */
public class MyRecyclerView extends RecyclerView implements LoadFinishCallBack {

    public interface onLoadMoreListener {
        void loadMore();
    }

    private onLoadMoreListener loadMoreListener;
    private boolean isLoading = false;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadMoreListener(onLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // dy <= 0 skips upward and purely horizontal scrolls. Without a listener nothing is
        // tracked.
        if (loadMoreListener == null || isLoading || dy <= 0) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager 也是 LinearLayoutManager
        if (layoutManager instanceof LinearLayoutManager) {
            // Only LinearLayoutManager and its subclasses can report a last visible position. With
            // any other layout manager, loadMore is never called.
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // Example: with 20 items, last visible position 19 triggers a load and 18 does not.
            // With 0 items the position is -1, and -1 >= -1 also triggers.
            if (lastVisible >= layoutManager.getItemCount() - 1) {
                isLoading = true;
                loadMoreListener.loadMore();
            }
        }
    }

    // 一页加载结束, 允许再次触发加载
    @Override
    public void loadFinish(Object obj) {
        isLoading = false;
    }
}
