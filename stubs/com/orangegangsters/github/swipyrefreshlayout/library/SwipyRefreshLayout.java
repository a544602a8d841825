// Stand-in for SwipyRefreshLayout: pull-to-refresh from the top and/or the bottom of one scrolling child, drawn plainly.
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A drag that starts where the child cannot scroll further (a() false for a pull down at its top,
 * b() false for a pull up at its bottom) pulls a spinner in; released past the trigger distance it
 * starts refreshing and calls the listener with the pulled side, until setRefreshing(false).
 * A disabled layout passes all touches to the child.
 */
public class SwipyRefreshLayout extends ViewGroup {
    private static final float TRIGGER_DP = 64;
    private static final float SPINNER_DP = 40;

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private OnRefreshListener listener;
    private boolean refreshing;
    /** The side being pulled or refreshed; null when idle. */
    private SwipyRefreshLayoutDirection pulling;
    private float downY;
    private float pullDistance;
    private final int touchSlop;
    private final float density;
    private int[] colors = {0xff33b5e5};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private long refreshStart;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        setWillNotDraw(false);
    }

    /** Whether the child can scroll further up (toward its top). */
    public boolean a() {
        View child = getTarget();
        return child != null && child.canScrollVertically(-1);
    }

    /** Whether the child can scroll further down (toward its bottom). */
    public boolean b() {
        View child = getTarget();
        return child != null && child.canScrollVertically(1);
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Spinner colours, turned through one after another while refreshing. */
    public void setColorSchemeResources(int... colorResIds) {
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = getResources().getColor(colorResIds[i]);
        }
    }

    /** Shows or hides the spinner; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            if (pulling == null) {
                pulling = direction == SwipyRefreshLayoutDirection.BOTTOM
                        ? SwipyRefreshLayoutDirection.BOTTOM : SwipyRefreshLayoutDirection.TOP;
            }
            refreshStart = System.currentTimeMillis();
        } else {
            pulling = null;
        }
        pullDistance = 0;
        invalidate();
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean allows(SwipyRefreshLayoutDirection side) {
        return direction == SwipyRefreshLayoutDirection.BOTH || direction == side;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        View child = getTarget();
        if (child != null) {
            child.measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getTarget();
        if (child != null) {
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = null;
            pullDistance = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startPull(ev.getY());
        }
        return pulling != null;
    }

    /** Starts a pull once the finger has moved past the slop on a side the child cannot scroll to. */
    private void startPull(float y) {
        float dy = y - downY;
        if (dy > touchSlop && allows(SwipyRefreshLayoutDirection.TOP) && !a()) {
            pulling = SwipyRefreshLayoutDirection.TOP;
            downY += touchSlop;
        } else if (dy < -touchSlop && allows(SwipyRefreshLayoutDirection.BOTTOM) && !b()) {
            pulling = SwipyRefreshLayoutDirection.BOTTOM;
            downY -= touchSlop;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = null;
                pullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling == null) {
                    startPull(ev.getY());
                }
                if (pulling != null) {
                    float dy = ev.getY() - downY;
                    pullDistance = Math.max(0, pulling == SwipyRefreshLayoutDirection.TOP ? dy : -dy);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                SwipyRefreshLayoutDirection side = pulling;
                if (side != null && pullDistance >= TRIGGER_DP * density) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh(side);
                    }
                } else {
                    setRefreshing(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setRefreshing(false);
                break;
            default:
                break;
        }
        return true;
    }

    /** Draws the spinner over the child: an arc growing with the pull, turning while refreshing. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pulling == null || colors.length == 0) {
            return;
        }
        float size = SPINNER_DP * density;
        float trigger = TRIGGER_DP * density;
        float progress = refreshing ? 1f : Math.min(1f, pullDistance / trigger);
        float offset = refreshing ? trigger : Math.min(pullDistance, trigger);
        float cx = getWidth() / 2f;
        float cy = pulling == SwipyRefreshLayoutDirection.TOP
                ? offset - size / 2 : getHeight() - offset + size / 2;
        arcBounds.set(cx - size / 3, cy - size / 3, cx + size / 3, cy + size / 3);
        long elapsed = System.currentTimeMillis() - refreshStart;
        paint.setColor(refreshing ? colors[(int) (elapsed / 700 % colors.length)] : colors[0]);
        float start = refreshing ? (elapsed % 1000) * 0.36f : -90;
        canvas.drawArc(arcBounds, start, 300 * progress, false, paint);
        if (refreshing) {
            postInvalidateOnAnimation();
        }
    }
}
