// Stand-in for williamchart's StackBarChartView: one bar per entry, the sets stacked bottom-up, drawn on a Canvas.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

public class StackBarChartView extends ChartView {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private float barSpacing;
    private float roundCorners;

    public StackBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Free space between neighbouring bars, in pixels. */
    public void setBarSpacing(float spacing) {
        barSpacing = spacing;
    }

    /** Corner radius of each bar piece, in pixels. */
    public void setRoundCorners(float radius) {
        roundCorners = radius;
    }

    @Override
    protected void drawSets(Canvas canvas, float left, float upper, float right, float bottom, float top) {
        int count = sets.get(0).size();
        float column = (right - left) / Math.max(1, count);
        float width = Math.max(1, column - barSpacing);
        regions = new Rect[sets.size()][count];
        for (int i = 0; i < count; i++) {
            float x = left + column * i + (column - width) / 2;
            float base = bottom;
            float grown = progress(i);
            for (int s = 0; s < sets.size(); s++) {
                com.db.chart.b.b set = sets.get(s);
                float value = i < set.size() ? set.value(i) : 0;
                float height = (bottom - upper) * value / top * grown;
                if (height <= 0) {
                    continue;
                }
                bar.set(x, base - height, x + width, base);
                barPaint.setColor(set.color());
                canvas.drawRoundRect(bar, roundCorners, roundCorners, barPaint);
                regions[s][i] = new Rect((int) bar.left, (int) bar.top, (int) bar.right, (int) bar.bottom);
                base -= height;
            }
        }
    }
}
