/*
 * Horizontal progress bar that draws its label right after the filled part. The setters store the
 * value and call invalidate. onDraw reserves the label width plus 8 px, scales the filled length
 * to the rest of the width, and draws the gray track, the green fill and the text from that one
 * reached value.
 */
package com.lanrevik.sp.view.progBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条，进度后面画出给定的文字
 */
public class MeProgBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;
    private String mCurrentDrawText = "";

    public MeProgBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text size of 12 scaled pixels, so it follows the user's font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setmCurrentDrawText(String text) {
        mCurrentDrawText = text;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textWidth = paint.measureText(mCurrentDrawText) + 8;
        float barWidth = getWidth() - textWidth;
        // Example: width 300 and a 40 px label give textWidth 48 and barWidth 252. progress 50 of
        // max 100 gives reached 126. progress above max is clamped, and max ≤ 0 draws no fill.
        float reached = max > 0 ? barWidth * Math.min(progress, max) / max : 0;
        float cy = getHeight() / 2f;
        paint.setColor(Color.parseColor("#CCCCCC"));
        // The 4 px gray track starts after the label gap, so it never runs under the text.
        canvas.drawRect(reached + textWidth, cy - 2, getWidth(), cy + 2, paint);
        paint.setColor(Color.parseColor("#3F9D00"));
        // The fill is 6 px tall, 2 px more than the track, and runs from 0 to reached.
        canvas.drawRect(0, cy - 3, reached, cy + 3, paint);
        // The text starts 4 px after the fill. Subtracting half of descent plus ascent centers the
        // glyphs vertically on cy.
        canvas.drawText(mCurrentDrawText, reached + 4, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
