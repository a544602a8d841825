/*
 * Paints a translucent black mask over the whole view, then a faint white circle at the position
 * given by setCirclePos, which the guide popups use to single out one spot on screen.
 */
package com.calbenex.diapersapp.view.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class GuideBackgroundView extends View{

	private Context context;

	private Paint paint;
	
	/**
	 * The radius stays zero until setCirclePos is called, so at first only the mask is visible.
	 */
	private float radius = 0;
	private float centerX = 0;
	private float centerY = 0;
	
	
	public GuideBackgroundView(Context context) {
		this(context, null);
	}

	public GuideBackgroundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuideBackgroundView(Context con, AttributeSet attrs, int defStyle) {
		super(con, attrs, defStyle);
		context = con;

		paint = new Paint();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.BLACK);
		
		// Alpha 130 of 255 leaves the content beneath partly visible through the mask.
		paint.setAlpha(130);
		        
		//半透明遮罩铺满整个画布
		        canvas.drawPaint(paint);
		     
		        paint.setColor(Color.WHITE);
		        paint.setAlpha(50);
		        // SRC makes the circle's translucent white replace the mask pixels inside it
		        // instead of blending over the dark layer.
		        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		     
		        paint.setStrokeWidth(1f);
		        paint.setStyle(Paint.Style.FILL);
		        paint.setAntiAlias(true);
		     
		        canvas.drawCircle(centerX, centerY, radius, paint);
	}
	
	public void setCirclePos(float x, float y, float radius) {
		this.radius = radius;
		this.centerX = x;
		this.centerY = y;
		// postInvalidate lets callers set the circle from any thread.
		postInvalidate();
	}
}
