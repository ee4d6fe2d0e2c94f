/*
 * Shows a confirmation screen and, when the next button is tapped, passes the "mac" extra it was
 * started with on to ChangeBabyInfoActivity, then closes itself.
 */
package com.lanrevik.sp.ui.login.set;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.ui.BaseActivity;

public class DevNetOkActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netok);
        App.taskActivitys.add(this);
        // Read once here and captured by the click listener; if the starting intent had no "mac"
        // extra, null is forwarded unchanged.
        String mac = getIntent().getStringExtra("mac");

        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevNetOkActivity.this, ChangeBabyInfoActivity.class);
                intent.putExtra("mac",mac);
                startActivity(intent);
                // Finishing drops this screen from the back stack, so back in the next screen does
                // not return here.
                finish();
            }
        });
    }

}
