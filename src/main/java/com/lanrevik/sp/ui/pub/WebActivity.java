/*
 * Full-screen page that loads a URL into a TWebView with a back-button title. getIntent puts the
 * url and title extras that onCreate reads back.
 */
package com.lanrevik.sp.ui.pub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrevik.sp.R;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.view.TWebView;

/**
 * 网页
 */
public class WebActivity extends BaseActivity {

    public static Intent getIntent(Context context, String url, boolean b, boolean b1, int i, String title) {
        return new Intent(context, WebActivity.class).putExtra("url", url).putExtra("title", title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initBackUp(getIntent().getStringExtra("title"));
        ((TWebView) findViewById(R.id.web_webview)).loadUrl(getIntent().getStringExtra("url"));
    }
}
