/*
 * Shared parent activity; initBackUp needs a layout with back_up and, when a title is given,
 * title_title, so it must be called after setContentView.
 */
package com.lanrevik.sp.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lanrevik.sp.R;

/**
 * 页面基类
 */
public class BaseActivity extends AppCompatActivity {

    // 标题栏：返回键关闭页面，title 为 null 时不改标题
    public void initBackUp(String title) {
        findViewById(R.id.back_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (title != null) {
            ((TextView) findViewById(R.id.title_title)).setText(title);
        }
    }
}
