/*
 * Shows one mail: the date comes straight from the mail passed in the intent, and the content is
 * fetched from the server by that mail's id and filled in when the reply arrives. show is the way
 * in, since it stores the mail under the key that onCreate reads.
 */
package com.lanrevik.sp.ui.index.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.ui.index.email.entity.Mail;

public class MailInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sendmail);
        //退出
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the activity was started without a mail under "key", this returns null and the next
        // line throws.
        Mail mail = (Mail) getIntent().getSerializableExtra("key");
        ((TextView) findViewById(R.id.sendmail_date)).setText(mail.getCreateTime());

        // Until this reply arrives, the content view keeps whatever the layout gives it; on
        // failure it is never filled.
        ApiManager.getInstance().getMainApiInterface().mailInfo(mail.getId()).enqueue(new NetResultCallBack<Mail>() {
            @Override
            public void onSuccess(Mail response) {
                ((TextView) findViewById(R.id.mail_txt)).setText(response.getContext());
            }
        });
    }

    /**
     * Stores the mail as an extra under "key", the name onCreate reads back, and starts the
     * activity from the given context.
     */
    public static void show(Context context, Mail mail) {
        Intent intent = new Intent(context, MailInfoActivity.class);
        intent.putExtra("key", mail);
        context.startActivity(intent);
    }
}
