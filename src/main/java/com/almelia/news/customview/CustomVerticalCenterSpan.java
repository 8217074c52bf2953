/*
 * A span that redraws the text it covers at a fixed size and color, centered vertically in the
 * line rather than sitting on the shared baseline. getSize and draw both measure with a resized
 * copy of the line's paint from getCustomTextPaint. The reported width therefore matches what is
 * drawn, and the caller's paint is not modified.
 */
package com.almelia.news.customview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

public class CustomVerticalCenterSpan extends ReplacementSpan {
    /**
     * The value is passed unchanged to TextPaint.setTextSize, which takes pixels.
     */
    private int fontSizeSp;
    private int color;

    public CustomVerticalCenterSpan(int fontSizeSp,int color){
        super();
        this.fontSizeSp = fontSizeSp;
        this.color = color;
    }


    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        CharSequence sequence = text.subSequence(start, end);
        TextPaint textPaint_ = getCustomTextPaint(paint);
        return (int) textPaint_.measureText(sequence.toString());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        CharSequence sequence = text.subSequence(start, end);
        TextPaint textPaint_ = getCustomTextPaint(paint);
        textPaint_.setColor(color);

        Paint.FontMetricsInt fm = textPaint_.getFontMetricsInt();
        // For example, with top 0, bottom 40, y 30, ascent -20 and descent 5, mid is 20. The
        // text's own center is (5+30+30-20)/2 = 22, so the baseline becomes 30 - (22-20) = 28 and
        // the text moves up 2 px.
        int mid = (bottom + top) / 2;
        // Shift the baseline so the text is vertically centered in the line
        int baseline = y - ((fm.descent + y + y + fm.ascent) / 2 - mid);
        canvas.drawText(sequence.toString(), x, baseline, textPaint_);
    }

    private TextPaint getCustomTextPaint(Paint srcPaint) {
        TextPaint textPaint = new TextPaint(srcPaint);
        textPaint.setTextSize(fontSizeSp);
        return textPaint;
    }
}
