/*
 * Stand-in for the Toasty library: a Toast holding the text on a coloured rounded
 * background (normal grey, info blue, warning the configured colour, error red) at the configured
 * text size.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    private static int warningColor = 0xFFFFA900;
    private static int textSize = 16;

    public static Toast normal(Context context, CharSequence message) {
        return custom(context, message, 0xFF353A3E, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message) {
        return custom(context, message, 0xFF3F51B5, Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, CharSequence message) {
        return warning(context, message, Toast.LENGTH_SHORT, true);
    }

    /**
     * withIcon is ignored here and no icon is drawn, unlike Toasty, which adds its warning icon
     * when withIcon is true.
     */
    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, warningColor, duration);
    }

    public static Toast error(Context context, CharSequence message) {
        return custom(context, message, 0xFFD50000, Toast.LENGTH_SHORT);
    }

    private static Toast custom(Context context, CharSequence message, int color, int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(pad);
        bg.setColor(color);
        text.setBackground(bg);
        toast.setView(text);
        return toast;
    }

    /** Settings kept for every later toast once applied. */
    public static class Config {
        private int warning = warningColor;
        private int size = textSize;

        public static Config getInstance() {
            return new Config();
        }

        public Config setWarningColor(int warningColor) {
            warning = warningColor;
            return this;
        }

        public Config setTextSize(int sizeInSp) {
            size = sizeInSp;
            return this;
        }

        public void apply() {
            warningColor = warning;
            textSize = size;
        }
    }
}
