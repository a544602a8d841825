// Stand-in for InfiniteIndicator's BaseSliderView: one slide (image url, scale, placeholder, click, extras), obfuscated names as called.
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseSliderView {
    public enum ScaleType {
        Fit
    }

    protected final Context context;
    protected String url;
    protected ScaleType scaleType = ScaleType.Fit;
    /** Drawable shown while the image loads and when it cannot be loaded; 0 for none. */
    protected int placeholderRes;
    protected e listener;
    private final Bundle bundle = new Bundle();

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    /** The image to show, by URL. */
    public BaseSliderView a(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView a(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /** The placeholder drawable. */
    public BaseSliderView a(int placeholderRes) {
        this.placeholderRes = placeholderRes;
        return this;
    }

    /** The click listener of this slide. */
    public BaseSliderView a(e listener) {
        this.listener = listener;
        return this;
    }

    /** Extras that travel with this slide. */
    public Bundle f() {
        return bundle;
    }

    /** The view of this slide, made by the indicator layout when the slide is added. */
    public abstract View getView();
}
