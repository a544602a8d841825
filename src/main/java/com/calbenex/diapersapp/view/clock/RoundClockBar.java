/*
 * Draws a square 24-hour clock dial: an outer and inner circle joined by 24 tick lines, eight hour
 * labels around the outside, and a coloured band between the circles on which each stored entry
 * and the current entry are painted as arcs at their own start and sweep angles. onMeasure fixes
 * the size from the attributes and computes the label width and centre that onDraw relies on, so
 * drawing assumes a measure pass has run. Stored entries are replaced or cleared under the view's
 * lock, which onDraw also takes while iterating them. The count and total-time getters combine the
 * stored entries with the single current one.
 */
package com.calbenex.diapersapp.view.clock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.DataTimesEntity;
import com.calbenex.diapersapp.util.FontUtils;
import com.calbenex.lib.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class RoundClockBar extends View {

    /**
     * Default width of the dial's empty middle, in dp; measureSize converts it to pixels.
     */
    private static int DEFAULT_CENTER_SPACE = 100;

    private Context context;
    
    private int centerSpace = DEFAULT_CENTER_SPACE;
    /**
     * Sum of timeLen over the entries accepted by setDatas, reset by clear and setDatas;
     * currentData is not included.
     */
    private int completedTime = 0;
    private int bgColor;// 背景色
    private int textColor;// 文字颜色

    private int lineColor;// 线条颜色

    private float textSize;// 文本大小

    private float ringWidth;// 圆环厚薄
    private float lineWidth;// 线条粗细

    /**
     * ringGap is the pixel padding on each side of the coloured band, between it and the outer and
     * inner circles; tickGap separates the outer circle from the label zone.
     */
    private int ringGap, tickGap;

    /**
     * Width of "12" at textSize, set in measureSize and read by onDraw to keep the outer circle
     * clear of the labels.
     */
    private float textWidth;

    /**
     * Finished entries drawn as arcs; read and replaced only while holding this view's lock.
     */
    private List<DataTimesEntity> dataList = new ArrayList<DataTimesEntity>();

    /**
     * Entry still in progress, drawn after the stored arcs; it is not guarded by the lock.
     */
    private DataTimesEntity currentData;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Point center = new Point();

    /**
     * Reused bounds for the band's arcs, so no rectangle is allocated per draw.
     */
    private RectF arcBounds = new RectF();

    public RoundClockBar(Context context) {
        this(context, null);
    }

    public RoundClockBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads styled attributes, with fallbacks given in sp or dp and converted to pixels; the two
     * gaps are fixed at 8 dp and 3 dp. recycle runs after every read, since the TypedArray cannot
     * be used once returned.
     */
    public RoundClockBar(Context con, AttributeSet attrs, int defStyle) {
        super(con, attrs, defStyle);
        context = con;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundClockBar);
        bgColor = ta.getColor(R.styleable.RoundClockBar_bgColor, 0xffff0000);
        textColor = ta.getColor(R.styleable.RoundClockBar_textColor, 0xff00ff00);
        textSize = ta.getDimensionPixelSize(R.styleable.RoundClockBar_textSize, DensityUtils.sp2px(context, 12));
        ringWidth = ta.getDimensionPixelSize(R.styleable.RoundClockBar_ringWidth,
                        DensityUtils.dip2px(context, 40));
        lineColor = ta.getInt(R.styleable.RoundClockBar_lineColor, 0xff888888);
        lineWidth = ta.getDimensionPixelSize(R.styleable.RoundClockBar_lineWidth,
                        DensityUtils.dip2px(context, 0.5f));

        ringGap = DensityUtils.dip2px(con, 8);
        tickGap = DensityUtils.dip2px(con, 3);

        ta.recycle();
    }

    /**
     * 计算等间距点
     * 
     * @param center 圆心
     * @param radius 半径
     * @param startAngle 起始角度
     * @param endAngle 结束角度
     * @param tickCount 点个数
     * @return 圆弧上的等间距点
     */
    private TickPoint[] computeTickPoints(Point center, int radius, int startAngle, int endAngle,
                    int tickCount) {
        TickPoint[] results = new TickPoint[tickCount];

        RectF rect =
                        new RectF(center.x - radius, center.y - radius, center.x + radius, center.y
                                        + radius);
        Path path = new Path();
        path.addArc(rect, startAngle, endAngle - startAngle);

        // Angles are in degrees, clockwise from the 3 o'clock direction as Android arcs are, and
        // points are sampled by distance along the arc, so spacing is even.
        PathMeasure pathMeasure = new PathMeasure(path, false);
        // A full turn divides by tickCount, so 24 ticks on 0..360 fall every 15 degrees and the
        // last does not repeat the first; a partial arc divides by tickCount - 1 so both ends get
        // a point.
        int div = Math.abs(endAngle - startAngle) >= 360 ? tickCount : tickCount - 1;
        for (int iLoop = 0; iLoop < tickCount; iLoop++) {
            float[] pos = {0, 0};
            pathMeasure.getPosTan(iLoop * pathMeasure.getLength() / div, pos, null);
            results[iLoop] = new TickPoint(pos[0], pos[1]);
        }
        return results;
    }

    /**
     * Plain x/y pair in pixels, as returned by computeTickPoints.
     */
    private class TickPoint {
        float x;
        float y;

        TickPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Returns the square side in pixels: the centre space plus, on each side, the band, its two
     * gaps, the tick gap, the label width and two line widths. With the centre space at 200 px,
     * ringWidth 80, ringGap 16, tickGap 6, textWidth 30 and lineWidth 1, that is 200 + 2 * 150 =
     * 500. It also sets textWidth, which onDraw reads.
     */
    private int measureSize() {
        paint.setTextSize(textSize);
        int allSpace = DensityUtils.dip2px(context, centerSpace);
        textWidth = paint.measureText("12");
        return (int) (allSpace + 2
                        * (ringWidth + 2 * ringGap + tickGap + textWidth + 2 * lineWidth));
    }

    /**
     * Drops all stored entries and the current one and zeroes the total; postInvalidate lets this
     * run off the UI thread.
     */
    public synchronized void clear() {
        dataList.clear();
        completedTime = 0;
        currentData = null;
        postInvalidate();
    }

    /**
     * 设置当前数据
     * 
     * @param data 当前数据
     */
    public void setCurrentData(DataTimesEntity data) {
        // No lock is taken for currentData; the redraw is posted, so callers need not be on the UI
        // thread.
        this.currentData = data;
        postInvalidate();
    }

    /**
     * 更新时间
     */
    public void updateCurrentTime() {
        // Passes the entry's own start time and the wall clock in milliseconds to updateTime. No
        // redraw is posted here, so the change shows on the next draw.
        if (currentData != null)
            currentData.updateTime(currentData.getStartTime(), System.currentTimeMillis());
    }

    /**
     * 返回当前数据
     */
    public DataTimesEntity getRealTimeData() {
        return currentData;
    }

    /**
     * 返回“屎次数”
     */
    public synchronized int getShitTimes() {
        // Counts stored and current entries whose isUrine flag is false, so this and getUrineTimes
        // together count each entry once.
        int times = 0;
        if (dataList != null) {
            for (DataTimesEntity e : dataList) {
                if (!e.isUrine)
                    times++;
            }
        }
        if (currentData != null && !currentData.isUrine) {
            times++;
        }
        return times;
    }

    /**
     * 获取总时间
     */
    public int getTotalTime() {
        // Adds the running entry's timeLen to the precomputed total of stored entries; this read
        // of currentData is not under the lock.
        return completedTime + (currentData == null ? 0 : currentData.timeLen);
    }

    /**
     * 返回“尿次数”
     */
    public synchronized int getUrineTimes() {
        // Mirror of getShitTimes, counting entries whose isUrine is true.
        int times = 0;
        if (dataList != null) {
            for (DataTimesEntity e : dataList) {
                if (e.isUrine)
                    times++;
            }
        }

        if (currentData != null && currentData.isUrine) {
            times++;
        }
        return times;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outer circle leaves room for the labels and tickGap outside it. With width 500,
        // textWidth 30 and tickGap 6 its radius is 214, the inner circle is 214 - 16 * 2 - 80 =
        // 102, and the ticks span the gap between the two.
        int ring_radius = (int) (getWidth() / 2 - textWidth - tickGap);
        TickPoint[] outPoints, inPoints;
        int tickCount = 24;

        // draw tick
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        canvas.drawCircle(center.x, center.x, ring_radius, paint);
        canvas.drawCircle(center.x, center.x, ring_radius - ringGap * 2 - ringWidth, paint);
        // Both point sets start at 0 degrees with the same count, so index i of each lies on the
        // same ray and joining them draws radial ticks.
        outPoints = computeTickPoints(center, ring_radius, 0, 360, tickCount);
        inPoints =
                        computeTickPoints(center, (int) (ring_radius - ringGap * 2 - ringWidth), 0,
                                        360, tickCount);
        for (int iLoop = 0; iLoop < outPoints.length; iLoop++) {
            canvas.drawLine(outPoints[iLoop].x, outPoints[iLoop].y, inPoints[iLoop].x,
                            inPoints[iLoop].y, paint);
        }

        // draw text
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        // Eight labels every 45 degrees clockwise from 3 o'clock. The formula gives 6, 9, 12 … 27
        // for indices 0 to 7, so indices 6 and 7 are rewritten to 0 and 3, putting 6 at the right,
        // 12 at the bottom, 18 at the left and 0 at the top.
        tickCount = 8;
        outPoints =
                        computeTickPoints(center, (int) (getWidth() / 2 - textWidth - lineWidth), 0,
                                        360, tickCount);
        for (int iLoop = 0; iLoop < outPoints.length; iLoop++) {
            String text = "" + (iLoop * (24 / tickCount) + 6);
            if (iLoop == 6)
                text = "0";
            else if (iLoop == 7)
                text = "3";
            float textwidth = paint.measureText(text);
            float dx = 0, dy = 0;
            // Text is centre-aligned, so labels on the right (indices 7, 0, 1) move right by half
            // their width and those on the left (3, 4, 5) move left, keeping them off the ring.
            // The upper diagonals 7 and 5 move by half the width over root 2, and the top and
            // bottom labels 6 and 2 stay centred.
            if (iLoop > 6 || iLoop < 2) {
                dx = textwidth / 2;
                if (iLoop == 7)
                    dx = (float) Math.sqrt(dx * dx / 2);
            } else if (iLoop > 2 && iLoop < 6) {
                dx = -textwidth / 2;
                if (iLoop == 5)
                    dx = -(float) Math.sqrt(dx * dx / 2);
            }

            // Side labels 0 and 4 drop by FontUtils.getFontHalfHeight of the font metrics, lower
            // labels 1 to 3 drop by the text height so they hang below the point, and upper labels
            // 5 to 7 keep their baseline on it.
            if (iLoop == 0 || iLoop == 4)
                dy = FontUtils.getFontHalfHeight(paint.getFontMetrics());
            else if (iLoop == 2 || iLoop == 1 || iLoop == 3)
                dy = FontUtils.getTextHeight(paint, text);

            canvas.drawText(text, outPoints[iLoop].x + dx, outPoints[iLoop].y + dy, paint);
        }

        // draw ring
        int ringLayerRadius = (int) (ring_radius - ringGap - ringWidth / 2);
        // The band is stroked on the midline between the circles: a radius of ring_radius -
        // ringGap - ringWidth / 2 with stroke ringWidth leaves ringGap on both sides. With
        // ring_radius 214, ringGap 16 and ringWidth 80 the midline is 158, so the band covers 118
        // to 198 between circles at 102 and 214.
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(center.x, center.y, ringLayerRadius, paint);

        paint.setStrokeWidth(ringWidth);
        paint.setStyle(Paint.Style.STROKE);

        // The square around the band's midline, so each arc lies exactly over the background band
        // just drawn.
        arcBounds.set(
                        getWidth() / 2 - ringLayerRadius,
                        getWidth() / 2 - ringLayerRadius,
                        getWidth() / 2 + ringLayerRadius,
                        getWidth() / 2 + ringLayerRadius);

        // Same lock as setDatas and clear, so the list is never replaced mid-iteration; each
        // entry's angles are in degrees, as drawArc takes them.
        synchronized (this) {
            if (dataList != null && dataList.size() > 0) {
                for (DataTimesEntity l : dataList) {
                    paint.setColor(l.getColor(context));
                    canvas.drawArc(arcBounds, l.startAngle, l.sweepAngle, false, paint);
                }
            }
        }

        // The current entry is drawn after the stored ones, so it covers them where they overlap.
        if (currentData != null) {
            paint.setColor(currentData.getColor(context));
            canvas.drawArc(arcBounds, currentData.startAngle, currentData.sweepAngle, false, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes a square of measureSize; the centre
        // that onDraw uses is set here, so it holds only after a measure pass.
        int size = measureSize();
        setMeasuredDimension(size, size);
        center.set(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
    }

    public void setCenterSpace(int centerSpace) {
        this.centerSpace = centerSpace;
        // requestLayout rather than a plain redraw, because measureSize depends on centerSpace.
        requestLayout();
    }

    public synchronized void setDatas(List<DataTimesEntity> dataList) {
        // Keeps only entries whose start time is not after their end time and sums their timeLen
        // into completedTime; a null or empty list leaves the view empty. The caller's list itself
        // is not kept, only its entries.
        completedTime = 0;
        this.dataList.clear();
        if (dataList != null && dataList.size() > 0) {
            for (DataTimesEntity l : dataList) {
                if (l.getStartTime() <= l.getEndTime()) {
                    this.dataList.add(l);
                    completedTime += l.timeLen;
                }
            }
        }
        postInvalidate();
    }

    public void setUrine(boolean isUrine) {
        // Changes the flag on the current entry only, which moves it between the two counters; no
        // redraw is posted.
        if (currentData != null)
            currentData.isUrine = isUrine;
    }

}
