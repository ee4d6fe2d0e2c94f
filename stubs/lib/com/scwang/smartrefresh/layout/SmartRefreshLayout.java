/*
 * Stand-in for the SmartRefreshLayout 1.x library: wraps its one content view between a
 * header and a footer made by the default creators. Pulling down past 60 dp where the content is
 * at its top (or autoRefresh) starts a refresh; pulling up past 60 dp where it is at its bottom
 * starts loading more, unless disabled or there is no more data. finish* end those states.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Shows and hides the header and footer by visibility only, with no content offset or animation;
 * the library moves the content with the finger and animates the header and footer in and out.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    /**
     * Plain int states are passed to onStateChanged here, where the library passes RefreshState
     * values.
     */
    public static final int STATE_PULL = 1, STATE_RELEASE = 2, STATE_WORKING = 3, STATE_DONE = 4;

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private int[] primaryColors;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing, loading, noMoreData, dragging;
    private boolean enableLoadMore = true;
    private float downY;
    private final float threshold;
    private final int slop;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = 60 * getResources().getDisplayMetrics().density;
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // The creators are called without a null check, so both static setters must run before
        // inflation; the library falls back to a default header and footer when none is set.
        header = headerCreator.createRefreshHeader(getContext(), this);
        footer = footerCreator.createRefreshFooter(getContext(), this);
        if (primaryColors != null) {
            header.setPrimaryColors(primaryColors);
            footer.setPrimaryColors(primaryColors);
        }
        header.getView().setVisibility(GONE);
        footer.getView().setVisibility(GONE);
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Called by the header creator; the colours go to the header and footer once both are made. */
    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        // The colours are only stored here and reach the header and footer in onFinishInflate, so
        // a call after inflation changes nothing; the library passes them to an existing header
        // and footer at once.
        primaryColors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++) {
            primaryColors[i] = getResources().getColor(primaryColorId[i]);
        }
        return this;
    }

    /** Starts a refresh on the next turn of the main loop, as if the user had pulled. */
    @Override
    public boolean autoRefresh() {
        if (refreshing || loading) return false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!refreshing && !loading) startRefresh();
            }
        });
        return true;
    }

    private void startRefresh() {
        refreshing = true;
        show(header.getView(), true);
        header.onStateChanged(STATE_WORKING, noMoreData);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        loading = true;
        show(footer.getView(), true);
        footer.onStateChanged(STATE_WORKING, noMoreData);
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
    }

    /** Ends a refresh; a finished refresh also clears "no more data". */
    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            noMoreData = false;
            header.onStateChanged(STATE_DONE, false);
            show(header.getView(), false);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        footer.onStateChanged(STATE_DONE, noMoreData);
        show(footer.getView(), false);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadMore();
    }

    private void show(View v, boolean shown) {
        v.setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loading) {
            float dy = e.getY() - downY;
            if (dy > slop && !content.canScrollVertically(-1)) dragging = true;
            if (dy < -slop && enableLoadMore && !content.canScrollVertically(1)) dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dy = e.getY() - downY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                drag(dy, false);
                break;
            case MotionEvent.ACTION_UP:
                drag(dy, true);
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                drag(0, true);
                dragging = false;
                break;
        }
        return true;
    }

    /** Shows the pull state while the finger moves; on release past the threshold starts the work. */
    private void drag(float dy, boolean released) {
        if (refreshing || loading) return;
        boolean past = Math.abs(dy) >= threshold;
        if (dy > 0) {
            if (released && past) {
                startRefresh();
            } else {
                show(header.getView(), !released);
                header.onStateChanged(past ? STATE_RELEASE : STATE_PULL, noMoreData);
            }
        } else if (dy < 0 && enableLoadMore) {
            if (released && past && !noMoreData) {
                startLoadMore();
            } else {
                show(footer.getView(), !released);
                footer.onStateChanged(past && !noMoreData ? STATE_RELEASE : STATE_PULL, noMoreData);
            }
        }
        if (released && dy == 0) {
            show(header.getView(), false);
            show(footer.getView(), false);
        }
    }
}
