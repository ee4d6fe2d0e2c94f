/*
 * Stand-in for the SmartRefreshLayout 1.x library: the view shown above the content while
 * pulling down and refreshing.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    /** Called with RefreshLayout's state: pulling, released past the threshold, refreshing, done. */
    void onStateChanged(int state, boolean noMoreData);

    void setPrimaryColors(int... colors);
}
