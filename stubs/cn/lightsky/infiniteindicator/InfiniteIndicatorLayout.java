// Stand-in for InfiniteIndicator's InfiniteIndicatorLayout: an endless slide carousel with auto scroll and page dots, obfuscated names as called.
package cn.lightsky.infiniteindicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides sit side by side, wrapping round: after the last comes the first. A horizontal swipe or
 * the auto scroll (c() starts, d() stops) moves one slide on; taps reach the slide's own listener.
 * Page dots are drawn once setIndicatorPosition has placed them.
 */
public class InfiniteIndicatorLayout extends FrameLayout {
    public enum IndicatorPosition {
        Center_Bottom
    }

    private static final long SCROLL_MS = 250;
    private static final long INTERVAL_MS = 2500;

    private final List<BaseSliderView> sliders = new ArrayList<BaseSliderView>();
    /** Position of the view port in slides; fractional while moving. */
    private float position;
    private ValueAnimator scroller;
    private double scrollFactor = 1;
    private boolean autoScroll;
    private IndicatorPosition indicatorPosition;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downPosition;
    private boolean dragging;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (sliders.size() > 1) {
                scrollTo(Math.round(position) + 1);
            }
            postDelayed(this, INTERVAL_MS);
        }
    };

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /** Removes all slides. */
    public void a() {
        if (scroller != null) {
            scroller.cancel();
        }
        sliders.clear();
        removeAllViews();
        position = 0;
        invalidate();
    }

    /** Adds a slide at the end. */
    public void a(BaseSliderView slider) {
        sliders.add(slider);
        addView(slider.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        placeSlides();
    }

    /** Starts moving on one slide every few seconds. */
    public void c() {
        autoScroll = true;
        removeCallbacks(next);
        postDelayed(next, INTERVAL_MS);
    }

    /** Stops the auto scroll. */
    public void d() {
        autoScroll = false;
        removeCallbacks(next);
    }

    /** Slows (above 1) or speeds up the move from one slide to the next. */
    public void setScrollDurationFactor(double factor) {
        scrollFactor = factor;
    }

    public void setIndicatorPosition(IndicatorPosition position) {
        indicatorPosition = position;
        invalidate();
    }

    private int current() {
        int n = sliders.size();
        return n == 0 ? 0 : ((Math.round(position) % n) + n) % n;
    }

    /** Puts each slide at its offset from the view port, taking the shorter way round. */
    private void placeSlides() {
        int n = sliders.size();
        int width = getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            float d = i - position;
            d -= n * (float) Math.floor(d / n + 0.5f);
            getChildAt(i).setTranslationX(d * width);
        }
        invalidate();
    }

    private void scrollTo(final float target) {
        if (scroller != null) {
            scroller.cancel();
        }
        scroller = ValueAnimator.ofFloat(position, target);
        scroller.setDuration((long) (SCROLL_MS * scrollFactor));
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                placeSlides();
            }
        });
        scroller.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeSlides();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (sliders.size() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downPosition = position;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (sliders.size() < 2 || getWidth() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downPosition = position;
                return true;
            case MotionEvent.ACTION_MOVE:
                removeCallbacks(next);
                if (scroller != null) {
                    scroller.cancel();
                }
                position = downPosition - (ev.getX() - downX) / getWidth();
                placeSlides();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = position - downPosition;
                scrollTo(Math.abs(moved) > 0.2f ? downPosition + Math.signum(moved) : downPosition);
                dragging = false;
                if (autoScroll) {
                    c();
                }
                return true;
            default:
                return true;
        }
    }

    /** Page dots, the current one filled, when a position is set. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int n = sliders.size();
        if (indicatorPosition == null || n < 2) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 10 * density;
        float y = getHeight() - 10 * density;
        float x = getWidth() / 2f - gap * (n - 1) / 2f;
        int current = current();
        for (int i = 0; i < n; i++) {
            dotPaint.setColor(i == current ? 0xffffffff : 0x88ffffff);
            canvas.drawCircle(x + i * gap, y, radius, dotPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
