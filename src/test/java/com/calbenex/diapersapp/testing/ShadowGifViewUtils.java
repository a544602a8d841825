package com.calbenex.diapersapp.testing;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * android-gif-drawable decodes with a native library that exists for phones only: on the JVM the first GifDrawable
 * fails with ExceptionInInitializerError. GifImageView asks GifViewUtils to decode its resource and shows it as a
 * plain image when that fails (as a phone does for a picture that is no GIF): in tests it always fails.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
