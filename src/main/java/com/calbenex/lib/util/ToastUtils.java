package com.calbenex.lib.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one short toast at a time: a new one replaces the one still showing.
 */
public class ToastUtils {
    private static Toast toast;

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        cancel();
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Hides the toast showing, if any.
     */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
