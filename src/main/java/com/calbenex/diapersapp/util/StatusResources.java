/*
 * Maps a status or relation to app resources found by name at runtime, picks a random caption from
 * a per-status string array, and caches a drawable as a file. Each name is built from a fixed
 * prefix plus the status or relation value and resolved with Resources.getIdentifier, which yields
 * 0 when no such resource exists. In the icon lookup and the caption-with-default lookup,
 * BLUETOOTH_OFF is sent to the resources for status 1.
 */
package com.calbenex.diapersapp.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.diapersapp.entity.Relation;
import com.calbenex.lib.util.BitmapDecoder;

import java.io.File;
import java.util.Random;

public class StatusResources {
    /**
     * Shared by both caption pickers.
     */
    private static Random random = new Random();

    public static int getStatusIconId(Context context, ActivityStatus state){
        Resources resources = context.getResources();

        // Example: a status value of 2 resolves drawable ic_state_2, and the id is 0 if that
        // drawable is absent.
        String iconName = "ic_state_" + state.status;
        int id = resources.getIdentifier(iconName, "drawable", context.getPackageName());

        // Replaces the lookup result with ic_state_1 for BLUETOOTH_OFF.
        if (state == ActivityStatus.BLUETOOTH_OFF){
            return R.drawable.ic_state_1;
        }

        return id;
    }

    public static int getHeadIconId(Context context, Relation relation){
        Resources resources = context.getResources();

        String iconName = "ic_head_" + relation.getEnInfo();
        int id = resources.getIdentifier(iconName, "mipmap", context.getPackageName());

        return id;
    }

    public static String getCachedDrawableFile(Context context, String iconName, int drawableId){
        // An existing file is returned as it is, without checking it against the resource.
        String iconPath = context.getFilesDir() + "/" + iconName;
        if (new File(iconPath).exists()){
            return iconPath;
        }

        // copy from resources
        Drawable drawable = context.getResources().getDrawable(drawableId);
        Bitmap bmp = BitmapDecoder.drawableToBitmap(drawable);
        // Saved in the files directory under iconName, which matches iconPath; the method returns
        // null when saving fails.
        if (BitmapDecoder.saveBitmap(bmp, context.getFilesDir().getPath(), iconName)){
            return iconPath;
        }

        return null;
    }

    public static int getStatusDrawableId(Context context, ActivityStatus state){
        Resources resources = context.getResources();

        String iconName = "ic_state_" + state.status;
        // Same lookup as getStatusIconId, but without the BLUETOOTH_OFF override.
        int id = resources.getIdentifier(iconName, "drawable", context.getPackageName());

        return id;
    }

    public static String getRandomStatusText(Context context, ActivityStatus state){
        Resources resources = context.getResources();

        String arrayName = "baby_str_" + state.status;
        int arrayId = resources.getIdentifier(arrayName, "array", context.getPackageName());

        // A status with no matching baby_str_ array gives id 0, and getStringArray then throws
        // Resources.NotFoundException.
        String[] strings = context.getResources().getStringArray(arrayId);
        // An empty array gives an empty string, and a single entry skips the random pick.
        if (strings.length > 0){
            if (strings.length == 1){
                return strings[0];
            }

            int index = random.nextInt(strings.length);
            return strings[index];
        }

        return "";
    }

    public static String getRandomStatusTextWithDefault(Context context, ActivityStatus state){
        Resources resources = context.getResources();

        String arrayName = "baby_str_" + state.status;
        int arrayId = resources.getIdentifier(arrayName, "array", context.getPackageName());

        // BLUETOOTH_OFF reads the status-1 array, so it never depends on a baby_str_ array of its
        // own.
        if (state == ActivityStatus.BLUETOOTH_OFF){
            arrayId = R.array.baby_str_1;
        }

        String[] strings = context.getResources().getStringArray(arrayId);
        if (strings.length > 0){
            if (strings.length == 1){
                return strings[0];
            }

            int index = random.nextInt(strings.length);
            return strings[index];
        }

        return "";
    }
}
