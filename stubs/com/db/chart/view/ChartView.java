// Stand-in for williamchart's ChartView: data sets, axes, labels, show/dismiss animation and entry clicks, obfuscated names as called.
package com.db.chart.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.db.chart.view.a.a_2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing until shown (a() or a(animation)). Subclasses draw the sets inside the area left
 * by the axis labels and record each entry's area in regions, which taps are matched against.
 */
public abstract class ChartView extends View {
    protected final List<com.db.chart.b.b> sets = new ArrayList<com.db.chart.b.b>();
    /** regions[set][entry]: the drawn area of each entry, for clicks. */
    protected Rect[][] regions = new Rect[0][];
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint axisPaint = new Paint();
    protected boolean xAxis;
    protected boolean yAxis;
    protected AxisController.LabelPosition xLabels = AxisController.LabelPosition.NONE;
    protected AxisController.LabelPosition yLabels = AxisController.LabelPosition.NONE;
    protected DecimalFormat format = new DecimalFormat();
    protected int step = 1;
    private boolean shown;
    private a_2 animation;
    private ValueAnimator animator;
    private float fraction = 1;
    private boolean dismissing;
    private com.db.chart.a.a entryListener;
    private float downX;
    private float downY;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        labelPaint.setColor(0xff000000);
        axisPaint.setColor(0xff000000);
        axisPaint.setStrokeWidth(com.db.chart.a_2.a(1));
    }

    /** Adds a data set, stacked on (or beside) the ones added before. */
    public void a(com.db.chart.b.b set) {
        sets.add(set);
    }

    /** Shows the data at once. */
    public void a() {
        stop();
        shown = true;
        animation = null;
        fraction = 1;
        invalidate();
    }

    /** Shows the data, growing it by the animation. */
    public void a(a_2 anim) {
        shown = true;
        play(anim, false);
    }

    /** Removes the data; with an animation it shrinks away first. */
    public void b(a_2 anim) {
        if (anim == null || !shown) {
            stop();
            sets.clear();
            shown = false;
            invalidate();
            if (anim != null && anim.endAction() != null) {
                anim.endAction().run();
            }
            return;
        }
        play(anim, true);
    }

    private void stop() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private void play(final a_2 anim, final boolean dismiss) {
        stop();
        animation = anim;
        dismissing = dismiss;
        final ValueAnimator run = ValueAnimator.ofFloat(0, 1);
        animator = run;
        run.setDuration(anim.duration);
        run.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                fraction = (Float) va.getAnimatedValue();
                invalidate();
            }
        });
        run.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (animator != run) {
                    return;
                }
                animator = null;
                animation = null;
                fraction = 1;
                if (dismiss) {
                    sets.clear();
                    shown = false;
                }
                invalidate();
                if (anim.endAction() != null) {
                    anim.endAction().run();
                }
            }
        });
        fraction = 0;
        run.start();
    }

    /** The grown share (0..1) of this entry now. */
    protected float progress(int entry) {
        int count = sets.isEmpty() ? 0 : sets.get(0).size();
        float p = animation == null ? fraction : animation.progress(entry, count, fraction);
        return dismissing && animation != null ? 1 - p : p;
    }

    public void setOnEntryClickListener(com.db.chart.a.a listener) {
        entryListener = listener;
    }

    /** Draws the X axis line. */
    public ChartView a(boolean show) {
        xAxis = show;
        return this;
    }

    /** Draws the Y axis line. */
    public ChartView b(boolean show) {
        yAxis = show;
        return this;
    }

    /** Colour of the axes and their labels. */
    public ChartView b(int color) {
        labelPaint.setColor(color);
        axisPaint.setColor(color);
        return this;
    }

    /** Format of the Y (value) labels. */
    public ChartView a(DecimalFormat format) {
        this.format = format;
        return this;
    }

    /** Distance between Y labels; the Y axis ends at the next multiple above the largest value. */
    public ChartView c(int step) {
        this.step = step;
        return this;
    }

    /** Where the X labels (the entry labels) go. */
    public ChartView a(AxisController.LabelPosition position) {
        xLabels = position;
        return this;
    }

    /** Where the Y labels (the values) go. */
    public ChartView b(AxisController.LabelPosition position) {
        yLabels = position;
        return this;
    }

    /** Top of the Y axis: a multiple of step at or above the largest stacked value. */
    protected float top() {
        float max = 0;
        int count = sets.isEmpty() ? 0 : sets.get(0).size();
        for (int i = 0; i < count; i++) {
            float sum = 0;
            for (com.db.chart.b.b set : sets) {
                sum += i < set.size() ? set.value(i) : 0;
            }
            max = Math.max(max, sum);
        }
        int unit = Math.max(1, step);
        return Math.max(unit, (float) Math.ceil(max / unit) * unit);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown || sets.isEmpty()) {
            regions = new Rect[0][];
            return;
        }
        float top = top();
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float gap = com.db.chart.a_2.a(6);
        float left = getPaddingLeft();
        if (yLabels == AxisController.LabelPosition.OUTSIDE) {
            left += labelPaint.measureText(format.format(top)) + gap;
        }
        float bottom = getHeight() - getPaddingBottom()
                - (xLabels == AxisController.LabelPosition.OUTSIDE ? textHeight + gap : 0);
        float upper = getPaddingTop() + textHeight / 2;
        float right = getWidth() - getPaddingRight();
        if (yLabels == AxisController.LabelPosition.OUTSIDE) {
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            int unit = Math.max(1, step);
            for (float v = 0; v <= top; v += unit) {
                float y = bottom - (bottom - upper) * v / top;
                canvas.drawText(format.format(v), left - gap, y - (fm.ascent + fm.descent) / 2, labelPaint);
            }
        }
        if (xAxis) {
            canvas.drawLine(left, bottom, right, bottom, axisPaint);
        }
        if (yAxis) {
            canvas.drawLine(left, upper, left, bottom, axisPaint);
        }
        com.db.chart.b.b first = sets.get(0);
        float column = (right - left) / Math.max(1, first.size());
        if (xLabels == AxisController.LabelPosition.OUTSIDE) {
            labelPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < first.size(); i++) {
                canvas.drawText(first.label(i), left + column * (i + 0.5f), bottom + gap - fm.ascent, labelPaint);
            }
        }
        drawSets(canvas, left, upper, right, bottom, top);
    }

    /** Draws the sets inside the given area, whose height stands for 0..top, and fills regions. */
    protected abstract void drawSets(Canvas canvas, float left, float upper, float right, float bottom, float top);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (entryListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            for (int s = 0; s < regions.length; s++) {
                for (int e = 0; e < regions[s].length; e++) {
                    Rect r = regions[s][e];
                    if (r != null && r.contains((int) downX, (int) downY) && r.contains((int) event.getX(), (int) event.getY())) {
                        performClick();
                        entryListener.a(s, e, new Rect(r));
                        return true;
                    }
                }
            }
        }
        return true;
    }
}
