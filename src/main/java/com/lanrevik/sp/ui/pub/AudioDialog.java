/*
 * Dialog that shows a one-line recording hint, starting with the swipe-up-to-cancel text. It
 * cannot be dismissed by back or outside touch. setTitle changes the hint only after onCreate has
 * created the text view. startAnim and stopAnim have empty bodies.
 */
package com.lanrevik.sp.ui.pub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.lanrevik.sp.R;

public class AudioDialog extends Dialog {


    private TextView title;

    public AudioDialog(@NonNull Context context) {
        super(context);
    }

    public AudioDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AudioDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audio);
        title = findViewById(R.id.dialog_audio_tit);
        title.setText("向上滑动 取消发送");
        // Not cancelable: back and outside touches do nothing, so the owner must call dismiss.
        setCancelable(false);

    }

    /**
     * This overloads Dialog.setTitle(CharSequence) and does not override it; a String argument
     * selects this version. Before the first show, title is null, the text is dropped, and
     * onCreate later sets the default hint.
     */
    public void setTitle(String text) {
        if (title != null) {
            title.setText(text);
        }
    }

    public void startAnim() {
    }

    public void stopAnim() {
    }


}
