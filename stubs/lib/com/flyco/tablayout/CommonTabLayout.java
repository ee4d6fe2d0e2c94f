/*
 * Stand-in for the FlycoTabLayout 2.x library: a bottom bar with one tab (icon, title,
 * red dot) per entity; a tap or setCurrentTab shows that tab's fragment in the container and hides
 * the others.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {
    private ArrayList<CustomTabEntity> tabs;
    private ArrayList<Fragment> fragments;
    private FragmentActivity activity;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * An empty tab list is not checked here, unlike FlycoTabLayout, which throws
     * IllegalStateException.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntitys, FragmentActivity activity, int containerViewId, ArrayList<Fragment> fragments) {
        this.tabs = tabEntitys;
        this.fragments = fragments;
        this.activity = activity;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        for (Fragment f : fragments) {
            ft.add(containerViewId, f).hide(f);
        }
        ft.commit();
        removeAllViews();
        for (int i = 0; i < tabEntitys.size(); i++) {
            addView(tabView(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(0);
    }

    private View tabView(final int i) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        FrameLayout iconBox = new FrameLayout(getContext());
        iconBox.addView(new ImageView(getContext()), new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        View dot = new View(getContext());
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(Color.RED);
        dot.setBackground(red);
        dot.setVisibility(GONE);
        iconBox.addView(dot, new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.END));
        tab.addView(iconBox, new LayoutParams(dp(32), dp(26)));
        TextView title = new TextView(getContext());
        title.setText(tabs.get(i).getTabTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.addView(title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(i);
            }
        });
        return tab;
    }

    public void setCurrentTab(int currentTab) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == currentTab) ft.show(fragments.get(i));
            else ft.hide(fragments.get(i));
        }
        ft.commit();
        for (int i = 0; i < getChildCount(); i++) {
            boolean sel = i == currentTab;
            TabViews views = new TabViews((LinearLayout) getChildAt(i));
            views.icon.setImageResource(sel ? tabs.get(i).getTabSelectedIcon() : tabs.get(i).getTabUnselectedIcon());
            // The colors are fixed here, where FlycoTabLayout reads them from its
            // tl_textSelectColor and tl_textUnselectColor attributes.
            views.title.setTextColor(sel ? 0xFF2196F3 : 0xFF888888);
        }
    }

    public void showDot(int position) {
        new TabViews((LinearLayout) getChildAt(position)).dot.setVisibility(VISIBLE);
    }

    public void hideMsg(int position) {
        new TabViews((LinearLayout) getChildAt(position)).dot.setVisibility(GONE);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    /** The views of one tab. */
    private static class TabViews {
        final ImageView icon;
        final View dot;
        final TextView title;

        TabViews(LinearLayout tab) {
            FrameLayout box = (FrameLayout) tab.getChildAt(0);
            icon = (ImageView) box.getChildAt(0);
            dot = box.getChildAt(1);
            title = (TextView) tab.getChildAt(1);
        }
    }
}
