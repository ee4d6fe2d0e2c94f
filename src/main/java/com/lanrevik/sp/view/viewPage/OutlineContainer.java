/*
 * A FrameLayout with only the Context constructor, so it can be created in code but not inflated
 * from XML.
 */
package com.lanrevik.sp.view.viewPage;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 包住一页的容器，第一个子 View 为页面本身
 */
public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }
}
