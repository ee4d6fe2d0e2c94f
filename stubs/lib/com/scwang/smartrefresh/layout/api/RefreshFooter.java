/*
 * Stand-in for the SmartRefreshLayout 1.x library: the view shown below the content while
 * pulling up and loading more.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();

    void onStateChanged(int state, boolean noMoreData);

    void setPrimaryColors(int... colors);
}
