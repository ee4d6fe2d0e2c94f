/*
 * Shows the first step of the share guide. A click on its only button opens ShareSelectTwo and
 * finishes this screen, so pressing back from step two does not return here.
 */
package com.lanrevik.sp.ui.index.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrevik.sp.R;
import com.lanrevik.sp.ui.BaseActivity;

/**
 * 首次分享引导第一步，下一步进入 ShareSelectTwo
 */
public class ShareSelectOne extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_select_one);
        findViewById(R.id.share_dialog_hint_btn_one).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, ShareSelectTwo.class));
        finish();
    }
}
