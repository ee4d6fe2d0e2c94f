/*
 * Shows the power-on instructions for network setup, and its next button opens NetConfigActivity.
 */
package com.lanrevik.sp.ui.login.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.ui.pub.NetConfigActivity;

/**
 * 配网前：打开点读笔电源，进入配网状态
 */
public class PowerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power);
        // Registers this screen in the shared App.taskActivitys collection. It never finishes
        // itself, so it stays in the back stack under NetConfigActivity.
        App.taskActivitys.add(this);
        findViewById(R.id.power_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PowerActivity.this, NetConfigActivity.class));
            }
        });
    }
}
