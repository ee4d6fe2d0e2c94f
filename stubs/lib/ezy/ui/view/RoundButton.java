/*
 * Stand-in for the RoundButton library (ezy.ui.view): a text button with a rounded
 * background that greys out while disabled.
 */
package ezy.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class RoundButton extends AppCompatTextView {

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The library's corner and colour attributes are not read here; radius and both colours
        // are fixed.
        if (getBackground() == null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(20 * getResources().getDisplayMetrics().density);
            bg.setColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                    new int[]{0xFFBDBDBD, 0xFF2196F3}));
            setBackground(bg);
            setTextColor(Color.WHITE);
        }
    }
}
