/*
 * Stand-in for the SmartRefreshLayout 1.x library: the classic footer, a spinner and
 * "上拉加载更多"-style texts, "没有更多数据了" once there is no more data.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

public class ClassicsFooter extends ClassicsView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context, "上拉加载更多", "释放立即加载", "正在加载...", "加载完成");
    }

    /** Size of the spinner, in dp. */
    public ClassicsFooter setDrawableSize(float size) {
        int px = (int) (size * getResources().getDisplayMetrics().density);
        progress.getLayoutParams().width = px;
        progress.getLayoutParams().height = px;
        progress.requestLayout();
        return this;
    }

    public ClassicsFooter setAccentColorId(int colorId) {
        title.setTextColor(getResources().getColor(colorId));
        accentSet = true;
        return this;
    }

    @Override
    public void onStateChanged(int state, boolean noMoreData) {
        super.onStateChanged(state, noMoreData);
        if (noMoreData) title.setText("没有更多数据了");
    }
}
