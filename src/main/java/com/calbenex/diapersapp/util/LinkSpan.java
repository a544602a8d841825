/*
 * A clickable text span that passes clicks to a View.OnClickListener and always draws its text
 * underlined.
 */
package com.calbenex.diapersapp.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可以点击的链接
 */
public class LinkSpan extends ClickableSpan {

    private final View.OnClickListener clickListener;

    public LinkSpan(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View widget) {
        // The listener is called directly, so a null listener throws on click.
        clickListener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the link colour first; the underline is then forced on.
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }
}
