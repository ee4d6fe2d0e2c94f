/*
 * Shows a full-width dialog where the user types a suggestion and submits it. onCreate inflates
 * the layout and routes the close and submit views to onClick. Submit trims the text and rejects
 * empty input with a toast. Otherwise it sends the text asynchronously through the main API's
 * addFeed call, and the dialog closes only when that call reports success.
 */
package com.lanrevik.sp.ui.me.opinion;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;

import es.dmoral.toasty.Toasty;

public class DialogOpinion extends Dialog implements View.OnClickListener {

    public DialogOpinion(@NonNull Context context) {
        super(context);
    }

    public DialogOpinion(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DialogOpinion(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_opinion);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the width is forced to fill the parent; the height keeps whatever the layout gives
        // it.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // The back key closes the dialog, but a tap outside it does not, so a stray touch cannot
        // discard typed text.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.opinion_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.opinion_btn:
                EditText editText = findViewById(R.id.opinion_edit);
                // Trimming makes whitespace-only input count as empty, so it never reaches the
                // server.
                String opinion = editText.getText().toString().trim();
                if (TextUtils.isEmpty(opinion)) {
                    Toasty.info(getContext(), "请输入建议后提交").show();
                    return;
                }
                // The call is asynchronous, and only onSuccess is overridden. If the request
                // fails, the dialog stays open with the text still in place.
                ApiManager.getInstance().getMainApiInterface().addFeed(opinion).enqueue(new NetResultCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Toasty.info(DialogOpinion.this.getContext(), "我们已收到您的宝贵建议！").show();
                        DialogOpinion.this.dismiss();
                    }
                });
                break;
            // Closes without sending anything.
            case R.id.close:
                dismiss();
                break;
        }
    }
}
