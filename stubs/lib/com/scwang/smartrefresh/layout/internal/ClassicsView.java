/*
 * Stand-in for the SmartRefreshLayout 1.x library: the common part of ClassicsHeader and
 * ClassicsFooter, a spinner beside a text that follows the layout's state.
 */
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public abstract class ClassicsView extends LinearLayout {
    protected final ProgressBar progress;
    protected final TextView title;
    private final String[] words;
    /** Set once a text colour was chosen directly; the layout's colours then leave it alone. */
    protected boolean accentSet;

    /** words: the texts for pulling, released past the threshold, working and done. */
    protected ClassicsView(Context context, String... words) {
        super(context);
        this.words = words;
        setGravity(Gravity.CENTER);
        int dp = (int) getResources().getDisplayMetrics().density;
        setMinimumHeight(60 * dp);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(20 * dp, 20 * dp));
        title = new TextView(context);
        title.setPadding(10 * dp, 0, 0, 0);
        addView(title);
    }

    public View getView() {
        return this;
    }

    public void onStateChanged(int state, boolean noMoreData) {
        progress.setVisibility(state == SmartRefreshLayout.STATE_WORKING ? VISIBLE : GONE);
        title.setText(words[state - 1]);
    }

    /** The first colour is the background, the second the text. */
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) setBackgroundColor(colors[0]);
        if (colors.length > 1 && !accentSet) title.setTextColor(colors[1]);
    }
}
