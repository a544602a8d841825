package com.calbenex.diapersapp.util;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Text measures for drawing labels on a canvas.
 */
public class FontUtils {

    /**
     * Offset from a centre y to the baseline: added to y it centres the text on y.
     */
    public static float getFontHalfHeight(Paint.FontMetrics fontMetrics) {
        return (-fontMetrics.ascent - fontMetrics.descent) / 2;
    }

    /**
     * Height of the ink of text drawn with paint.
     */
    public static float getTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }
}
