// Part of the Android-PickerView stand-in: the wheel columns (NumberPickers) shared by WheelTime and h.
package com.bigkoo.pickerview.lib;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

final class Wheels {
    private Wheels() {
    }

    /** Empties the host and returns it; the wheels go into it side by side. */
    static ViewGroup host(View view) {
        ViewGroup group = (ViewGroup) view;
        group.removeAllViews();
        if (group instanceof LinearLayout) {
            ((LinearLayout) group).setOrientation(LinearLayout.HORIZONTAL);
        }
        return group;
    }

    /** A wheel of the given labels (or of min..max when labels is null), added to the host with equal width. */
    static NumberPicker add(ViewGroup host, int min, int max, String[] labels) {
        NumberPicker wheel = new NumberPicker(host.getContext());
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        set(wheel, min, max, labels);
        if (host instanceof LinearLayout) {
            host.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        } else {
            host.addView(wheel);
        }
        return wheel;
    }

    /** Text size from the screen width (a 24th of it), where NumberPicker can set it (API 29 on). */
    static void textSize(NumberPicker wheel, int screenWidth) {
        if (screenWidth > 0 && Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(screenWidth / 24f);
        }
    }

    /** Changes the range of a wheel, keeping its value inside it. */
    static void set(NumberPicker wheel, int min, int max, String[] labels) {
        int value = wheel.getValue();
        wheel.setDisplayedValues(null);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(min, Math.min(max, value)));
        wheel.setWrapSelectorWheel(false);
    }
}
