/*
 * Draws a tab badge: a rounded rectangle filled with the background colour, with the count centred
 * on it in white. Its intrinsic size follows the text size, and update swaps the colour and count
 * and asks for a redraw.
 */
package com.alderia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Badge of a bottom tab: the count in white on a rounded patch of the given colour.
 */
class BadgeDrawable extends Drawable {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String text;

    BadgeDrawable(Context context, int count, int color, int textSizePx) {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSizePx);
        textPaint.setTextAlign(Paint.Align.CENTER);
        update(color, count);
    }

    /**
     * New colour and count.
     */
    void update(int color, int count) {
        backgroundPaint.setColor(color);
        text = String.valueOf(count);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicHeight() {
        // Height is 1.6 times the text size, e.g. 20 px text gives 32 px.
        return (int) (textPaint.getTextSize() * 1.6f);
    }

    @Override
    public int getIntrinsicWidth() {
        // Width is the text's width plus one text size of padding, never less than the height:
        // with 20 px text a "5" 11 px wide gives 31, raised to 32 (a circle), while "128" 33 px
        // wide gives 53.
        return Math.max(getIntrinsicHeight(), (int) (textPaint.measureText(text) + textPaint.getTextSize()));
    }

    @Override
    public void draw(Canvas canvas) {
        bounds.set(getBounds());
        // Half the height as radius turns both ends into semicircles.
        float radius = bounds.height() / 2;
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean centres the glyphs
        // vertically: ascent -18 and descent 5 put the baseline 6.5 px below the centre.
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
