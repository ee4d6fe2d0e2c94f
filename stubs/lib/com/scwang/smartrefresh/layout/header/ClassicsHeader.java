/*
 * Stand-in for the unserved SmartRefreshLayout 1.x library: the classic header, a spinner and
 * "下拉可以刷新"-style texts, with the time of the last refresh below unless disabled.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassicsHeader extends ClassicsView implements RefreshHeader {
    private final TextView lastTime;

    public ClassicsHeader(Context context) {
        super(context, "下拉可以刷新", "释放立即刷新", "正在刷新...", "刷新完成");
        lastTime = new TextView(context);
        lastTime.setVisibility(GONE);
        texts.addView(lastTime);
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        lastTime.setTag(enable ? null : "off");
        lastTime.setVisibility(enable && lastTime.length() > 0 ? VISIBLE : GONE);
        return this;
    }

    @Override
    public void onStateChanged(int state, boolean noMoreData) {
        super.onStateChanged(state, noMoreData);
        if (state == SmartRefreshLayout.STATE_DONE && lastTime.getTag() == null) {
            lastTime.setText("上次更新 " + new SimpleDateFormat("M-d HH:mm", Locale.CHINA).format(new Date()));
            lastTime.setVisibility(VISIBLE);
        }
    }
}
