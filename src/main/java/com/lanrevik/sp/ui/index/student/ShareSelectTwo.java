/*
 * Activity whose single button marks the user as having shared, saves the user object, closes
 * itself and posts SHOW_SHAREDIALOG, which StudentActivity answers by opening ShareSelectDialog.
 */
package com.lanrevik.sp.ui.index.student;

import android.os.Bundle;
import android.view.View;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.constant.Signal;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.utils.ObjectStreamUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareSelectTwo extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_select_two);
        findViewById(R.id.share_dialog_hint_btn_two).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        App.user.setShare(true);
        // Writing the user out keeps the flag beyond the in-memory App.user.
        ObjectStreamUtils.saveObject(App.user);
        finish();
        EventBus.getDefault().post(Signal.SHOW_SHAREDIALOG);
    }
}
