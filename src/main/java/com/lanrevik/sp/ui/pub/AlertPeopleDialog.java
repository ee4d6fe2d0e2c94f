/*
 * Shows a short message in a dialog that closes itself two seconds after it is created. The
 * message comes only through the three-argument constructor. The other constructors leave text
 * null, so the title view ends up empty.
 */
package com.lanrevik.sp.ui.pub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.lanrevik.sp.R;

public class AlertPeopleDialog extends Dialog {


    private TextView title;
    private String text;

    public AlertPeopleDialog(@NonNull Context context) {
        super(context);
    }

    public AlertPeopleDialog(@NonNull Context context, int themeResId,String text) {
        super(context, themeResId);
        this.text=text;
    }

    protected AlertPeopleDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_people);
        setCancelable(true);
        title = findViewById(R.id.dialog_people_titstat);
        title.setText(text);

        // The Handler binds to the looper of the thread running onCreate, so dismiss runs there
        // after 2000 ms. If the user has already closed the dialog, that later dismiss has no
        // effect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2000);

    }
}
