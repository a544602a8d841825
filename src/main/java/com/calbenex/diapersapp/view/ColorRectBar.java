/*
 * Draws a bordered bar split into equal columns, one per ColorItem. The top half of each column is
 * filled with the item's color, and the bottom half shows its label centred. Style attributes set
 * the text color, text size and line color. setColorList stores the items and asks for a redraw,
 * and onDraw lays out every column from the current width and height.
 */
package com.calbenex.diapersapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.calbenex.diapersapp.R;

import java.util.List;

//每项的颜色对应的数字刻度
public class ColorRectBar extends View {
	private Paint paint = new Paint();
	private Rect rect = new Rect();
	private int textColor; // 字体颜色
	private float textSize; // 字体大小
	private int lineColor; // 分隔线颜色
	private int lineWidth; // 分隔线宽度

	private List<ColorItem> colorList;
	private int colorNum;

	public ColorRectBar(Context context) {
		this(context, null);
	}

	public ColorRectBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorRectBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attributes are read by index within the ColorRectBar styleable. Defaults are black text,
		// a 40 px text size and red lines, and the line width is always 2 px.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ColorRectBar);
		textColor = typedArray.getColor(1,
				Color.BLACK);
		textSize = typedArray.getDimension(2,
				40);
		lineColor = typedArray.getColor(0,
				Color.RED);
		lineWidth = 2;

		// The TypedArray must be recycled once it has been read.
		typedArray.recycle();
	}

	public List<ColorItem> getColorList() {
		return colorList;
	}

	public int getColorNum() {
		return colorNum;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();

		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		paint.setAntiAlias(true);

		rect.set(0, 0, w, h);
		canvas.drawRect(rect, paint);
		canvas.drawLine(0, h / 2, w, h / 2, paint);
		// With no items, only the border and the middle line are drawn.
		if (null == colorList || colorList.size() <= 0) {
			return;
		}

		int size = colorList.size();
		for (int i = 0; i < size; i++) {
			// Column i starts at i*w/size in integer math; for w=300 and size=3, dividers fall at
			// 0, 100 and 200.
			canvas.drawLine(i * w / size, 0, i * w / size, h, paint);
		}

		Paint.FontMetrics fontMetrics;
		ColorItem it;
		int halfH = h / 2;

		for (int i = 0; i < size; i++) {
			it = colorList.get(i);
			paint.setColor(it.color);
			// A line halfH-lineWidth thick, centred at h/4, fills the top half inside the border;
			// for h=100 it is 48 px thick and covers y 1 to 49. The first and last segments are
			// pulled in by lineWidth to stay clear of the outer border.
			paint.setStrokeWidth(halfH - lineWidth);
			if (i == 0) {
				canvas.drawLine(i * w / size + lineWidth, h / 4, (i + 1) * w
						/ size, h / 4, paint);
			} else if (i == (size - 1)) {
				canvas.drawLine(i * w / size, h / 4, (i + 1) * w / size
						- lineWidth, h / 4, paint);
			} else {// 所有的开区间
				canvas.drawLine(i * w / size, h / 4, (i + 1) * w / size, h / 4,
						paint);
			}

			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			fontMetrics = paint.getFontMetrics();
			float fontTotalHeight = (fontMetrics.descent - fontMetrics.ascent);
			float offY = fontTotalHeight / 3;

			float offX = paint.measureText(it.label) / 2;
			// x is the column centre (2i+1)w/(2size) minus half the text width, which gives 50,
			// 150 and 250 for w=300 and size=3. y is 3h/4 plus a third of the font height, which
			// places the text roughly in the middle of the bottom half.
			canvas.drawText(it.label, (2 * i + 1) * w / (2 * size) - offX,
					3 * h / 4 + offY, paint);
		}
	}

	/**
	 * Rejects a null or empty list. postInvalidate lets this be called off the UI thread, and
	 * colorNum caches the size.
	 */
	public synchronized void setColorList(List<ColorItem> colorList) {
		if (null == colorList || colorList.size() == 0) {
			throw new IllegalArgumentException("data size not less than 0");
		}
		this.colorList = colorList;
		this.colorNum = colorList.size();
		this.postInvalidate();
	}

	public static class ColorItem {
		public int color;
		public String label;

		public ColorItem(int color, String label) {
			this.color = color;
			this.label = label;
		}
	}
}
