/*
 * Acts only as a redirect: on creation it sets its layout, starts BTBluetoothActivity and finishes
 * itself, so pressing back skips past it.
 */
package com.lanrevik.sp.ui.pub;

import android.content.Intent;
import android.os.Bundle;

import com.lanrevik.sp.R;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.ui.login.set.BTBluetoothActivity;

public class NetConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_config);
        startActivity(new Intent(this, BTBluetoothActivity.class));
        finish();
    }
}
