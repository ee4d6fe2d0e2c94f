/*
 * Stand-in for the SmartRefreshLayout 1.x library: the classic header, a spinner and
 * "下拉可以刷新"-style texts. It shows no time of the last refresh (the app turns that off).
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

public class ClassicsHeader extends ClassicsView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context, "下拉可以刷新", "释放立即刷新", "正在刷新...", "刷新完成");
    }

    /** The app only turns the last-refresh time off, which this header never shows. */
    public ClassicsHeader setEnableLastTime(boolean enable) {
        return this;
    }
}
