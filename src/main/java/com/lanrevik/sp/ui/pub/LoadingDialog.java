/*
 * Non-cancelable dialog with a single line of loading text. The text is kept in a field, so
 * setTitle works both before and after the dialog is shown.
 */
package com.lanrevik.sp.ui.pub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.lanrevik.sp.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    private TextView title;
    /**
     * Holds the latest requested text so onCreate can apply it when the view is first created.
     */
    private String text = "加载中...";

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        title = findViewById(R.id.dialog_loading_tit);
        // Applies whatever setTitle stored before the first show.
        title.setText(text);
        setCancelable(false);
    }

    // show 之前调用也有效
    public void setTitle(String text) {
        // The text is stored first, so a call made before onCreate still takes effect when the
        // layout is created.
        this.text = text;
        if (title != null) {
            title.setText(text);
        }
    }
}
