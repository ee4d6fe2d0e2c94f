/*
 * Builds one ViewPager page per relative URL in pageUrls. Each page inflates item_student and
 * loads ApiManager.WEB_URL plus that path into its TWebView. Each created view is recorded in the
 * JazzyViewPager by position. destroyItem uses that record to find the view again by position and
 * ignores the object argument.
 */
package com.lanrevik.sp.ui.index.student.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.view.TWebView;
import com.lanrevik.sp.view.viewPage.JazzyViewPager;

import java.util.List;

/**
 * 学习页面，每页一个 TWebView 加载该页
 */
public class StudentAdapter extends PagerAdapter {

    private Context context;
    private JazzyViewPager viewPager;
    private List<String> pageUrls;

    public StudentAdapter(Context context, JazzyViewPager viewPager, List<String> pageUrls) {
        this.context = context;
        this.viewPager = viewPager;
        this.pageUrls = pageUrls;
    }

    @Override
    public int getCount() {
        return pageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The inflated view is itself the key object returned by instantiateItem, so identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_student, container, false);
        // The view must be added to the container before it is returned; ViewPager expects
        // instantiateItem to attach the page itself.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((TWebView) view.findViewById(R.id.student_web)).loadHtml(ApiManager.WEB_URL + pageUrls.get(position));
        // Registers the page so JazzyViewPager.findViewFromObject can later match it among the
        // pager's children.
        viewPager.setObjectForPosition(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks up the view by position through the pager's record, not through the object
        // argument.
        container.removeView(viewPager.findViewFromObject(position));
    }
}
