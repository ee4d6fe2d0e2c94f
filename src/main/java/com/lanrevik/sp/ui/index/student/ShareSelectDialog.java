/*
 * Dialog offering two share choices that shows the user's avatar and gives both buttons one
 * caller-supplied listener, which must tell them apart by view id. Only the three-argument
 * constructor stores that listener; with the other constructors both buttons get a null listener.
 */
package com.lanrevik.sp.ui.index.student;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShareSelectDialog extends Dialog {

    private View.OnClickListener onClickListener;
    public ShareSelectDialog(@NonNull Context context) {
        super(context);
    }

    public ShareSelectDialog(@NonNull Context context, int themeResId, View.OnClickListener onClickListener) {
        super(context, themeResId);
        this.onClickListener=onClickListener;
    }

    protected ShareSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_select);
        setCancelable(true);
        // The avatar is loaded only when the user has a head image URL; any exception from the
        // loader is printed and the dialog still opens.
        if(!TextUtils.isEmpty(App.user.getHeadImg()))
        try{
            ImageLoader.getInstance().displayImage(App.user.getHeadImg(),( (ImageView)findViewById(R.id.dialog_share_select_img)));
        }catch(Exception e){
            e.printStackTrace();
        }
        findViewById(R.id.dialog_share_select_right).setOnClickListener(onClickListener);
        findViewById(R.id.dialog_share_select_left).setOnClickListener(onClickListener);
    }
}
