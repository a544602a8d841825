/*
 * Draws a clock-style dial as a custom view: two thin concentric circles joined by 24 tick lines,
 * eight numeric labels, a thick coloured ring between the circles, optional centre text, and one
 * coloured arc per data entry laid over that ring. The three-argument constructor reads the
 * styling from the RoundClockBar XML attributes and shrinks the shared ring inset on low-density
 * screens. pointsOnArc supplies the evenly spaced positions for ticks and labels. setDatas and
 * clearDatas replace the data list while holding this view's monitor and then request a redraw.
 * onDraw reads the list under the same monitor, so it never sees an update half-done.
 */
package com.calbenex.diapersapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.DataTimesEntity;
import com.calbenex.lib.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class RoundClockBar extends View {

    private Context context;
    private int circleColor; // 圆环的颜色
    private float roundWidth; // 圆环的宽度
    private String centerText; // 中间显示的字符串
    private float textSize; // 文字的字体大小
    private int textColor; // 文字的颜色
    private boolean showText; // 是否显示中间的字符串
    /**
     * Sum of timeLen over the current entries, rebuilt by setDatas and zeroed by clearDatas;
     * drawing does not use it.
     */
    private int totalTime = 0; // 总共的时间
    private List<DataTimesEntity> datas = new ArrayList<DataTimesEntity>(); // 画圆弧的数据源
    private int divideNum;
    private int lineColor; // 时间刻度线的颜色
    private float lineWidth; // 时间刻度线的宽度
    private Paint paint = new Paint();
    private Point center = new Point();
    private RectF arcBounds = new RectF();
    private int circleDistance; // 线条与圆环之间的距离
    /**
     * Margin in pixels between the view edge and the outer tick circle; labels sit at half of it.
     * It is static, so every instance shares the value last set by any constructor.
     */
    private static int ringInset = 60;
    
    public RoundClockBar(Context context) {
        this(context, null);
    }

    public RoundClockBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundClockBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        this.context = context;
        // 获取自定义属性和默认值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundClockBar);

        // Attributes are read by index within the RoundClockBar styleable, with the literal second
        // argument used when the attribute is absent.
        this.circleColor = mTypedArray.getColor(0, 0xFFFF0000);
        this.textColor = mTypedArray.getColor(2, 0xFF00FF00);
        this.textSize = mTypedArray.getDimension(5, 15);
        this.roundWidth = mTypedArray.getDimension(1, 5);
        this.showText = mTypedArray.getBoolean(6, true);
        this.lineColor = mTypedArray.getInt(3, Color.GRAY);
        this.lineWidth = mTypedArray.getInt(4, 1);
        this.circleDistance = DensityUtils.dip2px(context, 8f);
        
        // The context must be an Activity, since its window manager supplies the display density;
        // any other Context fails with a ClassCastException here.
        DisplayMetrics dm = new DisplayMetrics();  
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
        float density  = dm.density;  
        if(density < 2) {
        	ringInset = 30;
        }
        
        mTypedArray.recycle();
    }
    
	/**
	 * Returns num points spaced by equal path length along the arc, with angles in degrees
	 * clockwise from the positive x axis as Path.addArc uses them.
	 */
	private CirclePoint[] pointsOnArc(Point center, int radius, int startAngle, int endAngle, int num) {
		CirclePoint[] rets = new CirclePoint[num];
		RectF oval = new RectF(center.x - radius, center.y - radius,
				center.x + radius, center.y + radius);
		Path path = new Path();
		path.addArc(oval, startAngle, endAngle - startAngle);
		PathMeasure pathMeasure = new PathMeasure(path, false);
		// 增量设置为总长度/切分的份数；整圆首尾重合，不需要减一
		int divide = 0;
		// For a full circle the step is length/num, so the last point stops one step short of the
		// start: num 24 gives 15-degree steps at 0..345. A partial arc uses length/(num-1), so
		// both endpoints are included.
		if(Math.abs(endAngle - startAngle) >= 360) {
			divide = num;
		} else {
			divide = num - 1;
		}
		for (int i = 0; i < num; i++) {
			float[] pos = { 0, 0 };
			pathMeasure.getPosTan((i * pathMeasure.getLength()) / divide,pos, null);
			rets[i] = new CirclePoint(pos[0], pos[1]);
		}
		return rets;
	}
	
	private class CirclePoint {
		float x;
		float y;
		
		public CirclePoint(float x, float y) {
			super();
			this.x = x;
			this.y = y;
		}
	}
	
	/**
	 * Empties the data and the total, then posts a redraw that shows the plain ring.
	 */
	public synchronized void clearDatas() {
		datas.clear();
		this.totalTime = 0;
		postInvalidate();
	}
	
    public int getCircleDistance() {
		return circleDistance;
	}

	public int getCricleColor() {
        return circleColor;
    }

    /**
     * Returns the live list, not a copy; onDraw iterates it while holding this view's monitor.
     */
    public synchronized List<DataTimesEntity> getDatas() {
        return datas;
    }
    
    public int getDivideNum() {
        return divideNum;
    }

    public int getLineColor() {
        return lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * 获取进度文字颜色
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * 获取进度文字大小
     */
    public float getTextSize() {
        return textSize;
    }

    public int getTotalTime() {
        return totalTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        // Centre and radius come from the width alone: width 400 gives centre (200, 200) and
        // radius 200.
        int radius = width / 2;

        center.set(radius, radius);
        // Radius of the inner tick circle, which is the outer one minus room for the ring and a
        // circleDistance gap on each side. With radius 200, roundWidth 5, circleDistance 16 and
        // ringInset 60, the tick circles sit at 140 and 103.
        int lineRadius = (int) (radius - roundWidth - circleDistance * 2);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(radius, radius, radius - ringInset, paint);
		canvas.drawCircle(radius, radius, lineRadius - ringInset, paint);

		// Both arrays hold 24 points at matching 15-degree angles, so index i pairs into radial
		// tick i.
		CirclePoint[] outerPoints = pointsOnArc(center, radius - ringInset, 0, 360, 24);
		CirclePoint[] innerPoints = pointsOnArc(center, lineRadius - ringInset, 0, 360, 24);
		
		for (int i = 0; i < outerPoints.length; i++) {
			canvas.drawLine(outerPoints[i].x, outerPoints[i].y, innerPoints[i].x, innerPoints[i].y, paint);
		}
		
		// 画注释
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setStyle(Paint.Style.FILL);
		
		CirclePoint[] textPoints = pointsOnArc(center, radius - ringInset/2, 0, 360, 8);
		// Labels run clockwise from the right in steps of 3. i*3+6 gives 6 at the right, 12 at the
		// bottom and 18 at the left, and the last two are overridden to 0 at the top and 3 between
		// top and right.
		for(int i = 0 ; i < textPoints.length; i++) {
			String text = i * 3 + 6 + "";
			if(i == 6) {
				text = "0";
			} else if(i==7) {
				text = "3";
			}
			// Half the text width shifts the label left to centre it, and the same value serves as
			// a rough downward offset toward its vertical centre.
			float f2 = paint.measureText(text) / 2;
			canvas.drawText(text, textPoints[i].x - f2, textPoints[i].y + f2, paint);
		}
		
        /** 画最外层的大圆环 */
        int circleR = (int) (radius - roundWidth / 2 - circleDistance - ringInset);
        // circleR lies midway between the two tick circles. With the numbers above, 200-2.5-16-60
        // truncates to 121, the middle of 140 and 103, so the ring of width roundWidth leaves a
        // circleDistance gap to each.
        paint.setColor(circleColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true);
        canvas.drawCircle(radius, radius, circleR, paint);

        /** 画字 */
        paint.setStrokeWidth(0);
        // The stroke width was reset to zero just before, so the bold centre text is not stroked
        // at ring width.
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
        if (showText && centerText != null) {
            float textWidth = paint.measureText(centerText); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            // Putting the baseline at the centre plus half the text size roughly centres the text
            // vertically.
            canvas.drawText(centerText, radius - textWidth / 2, radius + textSize/2, paint); // 画出中间的字符串
        }
        // 画圆弧颜色
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setStyle(Paint.Style.STROKE);
        // Arcs use the same circle and stroke width as the ring, so each entry recolours its slice
        // of it.
        arcBounds.set(radius  - circleR, radius - circleR, radius + circleR, radius + circleR);  //用于定义的圆弧的形状和大小的界限
		synchronized (this) {
		if (datas != null && datas.size() > 0) {
			for (DataTimesEntity data : datas) {
				// Each entry's angles are drawn as given, in degrees clockwise from the right;
				// overlapping entries are painted in list order, with later ones on top.
				paint.setColor(data.getColor(context));
				canvas.drawArc(arcBounds, data.startAngle, data.sweepAngle,
						false, paint); // 根据数据画圆弧
			}
		} else {
			/** 画最外层的大圆环 */
			int lineInset = (int) (radius - roundWidth / 2 - circleDistance - ringInset);
			// With no data the ring is drawn again in circleColor at the same radius.
			paint.setColor(circleColor); // 设置圆环的颜色
			canvas.drawCircle(radius, radius, lineInset, paint);
		}
		}
    }

    /**
     * Like the other plain setters here, this only stores the value; it shows after the next
     * redraw, which it does not request.
     */
    public void setCircleDistance(int circleDistance) {
		this.circleDistance = circleDistance;
	}

	public void setCricleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * Replaces the entries and recomputes totalTime, and null or empty input just clears. The
     * input is copied before this.datas is cleared, so passing the list returned by getDatas keeps
     * its entries instead of being emptied first.
     */
    public synchronized void setDatas(List<DataTimesEntity> datas) {
    	totalTime = 0;
    	if(datas == null || datas.size() == 0) {
    		this.datas.clear();
    		postInvalidate();
    		return;
    	}
        List<DataTimesEntity> source = new ArrayList<DataTimesEntity>(datas);
        this.datas.clear();
        for (DataTimesEntity data : source) {
            this.datas.add(data);
            this.totalTime = totalTime + data.timeLen;
        }
        postInvalidate();
    }

    public void setDivideNum(int divideNum) {
        this.divideNum = divideNum;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * 设置进度文字（没有此文字则传入null）
     */
    public void setText(String text) {
        this.centerText = text;
    }

    /**
     * 设置进度文字颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置进度文字大小
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
    
}
