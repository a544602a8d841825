// Stand-in for InfiniteIndicator's default slide (obfuscated name slideview.f): one image, loaded from its URL.
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class f extends BaseSliderView {

    public f(Context context) {
        super(context);
    }

    /** An ImageView showing the placeholder at once and the image once it has loaded. */
    @Override
    public View getView() {
        final ImageView image = new ImageView(context);
        // Fit, the one scale type, stretches the image over the slide.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        if (placeholderRes != 0) {
            image.setImageResource(placeholderRes);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSliderClick(f.this);
                }
            }
        });
        final String source = url;
        if (source != null && source.length() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = load(source);
                    if (bitmap != null) {
                        image.post(new Runnable() {
                            @Override
                            public void run() {
                                image.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }, "slide-image").start();
        }
        return image;
    }

    /** The decoded image, or null when it cannot be read. */
    private static Bitmap load(String source) {
        InputStream in = null;
        try {
            in = new URL(source).openStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception ex) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
