/*
 * A vertical, non-reversed LinearLayoutManager with auto-measure turned on, so a RecyclerView
 * using it can size itself to its content.
 */
package com.alnora.scqcs.total.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 嵌在可滚动页面里的竖直列表: 高度随内容 (wrap_content), 自身不滚动, 由外层页面滚动
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

    public SyLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        // Refusing vertical scroll leaves every vertical drag to the enclosing scroll container.
        return false;
    }
}
