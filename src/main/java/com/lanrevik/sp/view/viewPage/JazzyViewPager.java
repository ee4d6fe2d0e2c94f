/*
 * ViewPager that records the object created for each position, so a page's view can be found again
 * by position. The adapter fills the map through setObjectForPosition. findViewFromObject searches
 * the current children with the adapter's isViewFromObject. setTransitionEffect accepts only
 * Standard and changes nothing.
 */
package com.lanrevik.sp.view.viewPage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager 记住每个位置的页面对象，可按位置找回页面的 View
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard
    }

    /**
     * Entries are added or overwritten per position and are not removed here.
     */
    private HashMap<Integer, Object> objs = new HashMap<>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 只有 Standard：普通翻页，不加动画
    public void setTransitionEffect(TransitionEffect effect) {
    }

    public void setObjectForPosition(Object obj, int position) {
        objs.put(position, obj);
    }

    /**
     * Returns null when nothing was recorded for the position, no adapter is set, or the recorded
     * page is no longer a child.
     */
    public View findViewFromObject(int position) {
        Object o = objs.get(position);
        if (o == null || getAdapter() == null) return null;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (getAdapter().isViewFromObject(v, o)) return v;
        }
        return null;
    }
}
