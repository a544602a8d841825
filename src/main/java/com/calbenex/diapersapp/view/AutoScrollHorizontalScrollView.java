/*
 * Scrolls a bitmap sideways by itself inside a HorizontalScrollView. The setters store the content
 * and options, and setup builds a row of ImageViews showing the bitmap: two in cycle mode,
 * otherwise one. startScroll posts scrollTask, which moves the view a few pixels each frame and
 * reposts itself until stopScroll. Call setup after setShowContent and setShowWay, and call
 * setAutoPlay(true) before startScroll.
 */
package com.calbenex.diapersapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 自动横向滚动的背景图
 */
public class AutoScrollHorizontalScrollView extends HorizontalScrollView {

    /**
     * Pixels moved per frame.
     */
    public enum Speed {
        fast(4);

        final int step;

        Speed(int step) {
            this.step = step;
        }
    }

    /**
     * cycle: the picture is shown twice side by side and the scroll wraps round without a seam.
     */
    public enum ShowWay {
        cycle
    }

    /**
     * About 60 frames a second; with Speed.fast that is 4 px per 16 ms, roughly 250 px a second.
     */
    private static final long FRAME_MS = 16;

    private Bitmap content;
    private Speed speed = Speed.fast;
    private ShowWay showWay = ShowWay.cycle;
    private boolean autoPlay = false;
    private boolean scrolling = false;
    private LinearLayout container;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Lets stopScroll end the loop: a run after the flag is cleared does not repost.
            if (!scrolling) {
                return;
            }
            int x = getScrollX() + speed.step;
            // Width of the first image copy, which is 0 before layout, so no wrap happens then.
            int width = (container != null && container.getChildCount() > 0) ? container.getChildAt(0).getWidth() : 0;
            // Wrap example: width 1000, scroll at 998 and step 4 give 1002, which is set back to
            // 2; the second copy shows the same pixels, so the jump is not visible.
            if (showWay == ShowWay.cycle && width > 0 && x >= width) {
                x -= width;
            }
            scrollTo(x, 0);
            postDelayed(this, FRAME_MS);
        }
    };

    public AutoScrollHorizontalScrollView(Context context) {
        super(context);
    }

    public AutoScrollHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowContent(Bitmap bitmap) {
        this.content = bitmap;
    }

    public void setSpeed(Speed speed) {
        this.speed = speed;
    }

    public void setShowWay(ShowWay showWay) {
        this.showWay = showWay;
    }

    /**
     * Only with auto play does startScroll move the picture by itself.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Builds the row of pictures from the content set before; call after setShowContent.
     */
    public void setup() {
        removeAllViews();
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Only cycle mode adds the second copy that the wrap in scrollTask lands on.
        int copies = showWay == ShowWay.cycle ? 2 : 1;
        for (int i = 0; i < copies; i++) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            // Height matches the view, and adjustViewBounds lets the width follow the bitmap's
            // aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageBitmap(content);
            container.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void startScroll() {
        // The scrolling check stops a second call from posting a second task, which would double
        // the speed.
        if (!autoPlay || scrolling) {
            return;
        }
        scrolling = true;
        post(scrollTask);
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(scrollTask);
    }
}
