/*
 * A TextView whose two-argument setTypeface swaps in the shared static App.typeface when it is
 * set, so text uses the app font while keeping the requested style.
 */
package com.lanrevik.sp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanrevik.sp.App;

@SuppressLint("AppCompatCustomView")
public class FontText extends TextView {

    public FontText(Context context) {
        super(context);
    }

    public FontText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FontText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FontText(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        Typeface appTypeface = App.typeface;
        // A null App.typeface falls back to the typeface passed in; the style argument is always
        // forwarded unchanged, so bold stays bold over the app font.
        super.setTypeface(appTypeface != null ? appTypeface : tf, style);
    }
}
