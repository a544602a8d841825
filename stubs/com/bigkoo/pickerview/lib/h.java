// Stand-in for Android-PickerView's options wheels (obfuscated name lib.h, as the app calls it): up to three linked columns.
package com.bigkoo.pickerview.lib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Column 1 shows options1. Linked, column 2 shows options2.get(choice 1) and column 3
 * options3.get(choice 1).get(choice 2); not linked, columns 2 and 3 show options2.get(0) and
 * options3.get(0).get(0). A null list leaves its column out. The host view must be a ViewGroup.
 */
public class h {
    /** Screen width in pixels, set by the caller; the wheel text is sized by it. */
    public int a;

    private final ViewGroup host;
    private ArrayList<String> options1;
    private ArrayList<ArrayList<String>> options2;
    private ArrayList<ArrayList<ArrayList<String>>> options3;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private NumberPicker wheel3;

    public h(View view) {
        this.host = Wheels.host(view);
    }

    public void a(ArrayList<String> options1, ArrayList<ArrayList<String>> options2,
            ArrayList<ArrayList<ArrayList<String>>> options3, boolean linkage) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        host.removeAllViews();
        wheel1 = column(options1);
        wheel2 = options2 == null ? null : column(options2.isEmpty() ? null : options2.get(0));
        wheel3 = options3 == null ? null
                : column(options3.isEmpty() || options3.get(0).isEmpty() ? null : options3.get(0).get(0));
        if (linkage) {
            NumberPicker.OnValueChangeListener relink = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    relink();
                }
            };
            wheel1.setOnValueChangedListener(relink);
            if (wheel2 != null) {
                wheel2.setOnValueChangedListener(relink);
            }
        }
    }

    /** The chosen index of each column, 0 for a column left out. */
    public int[] a() {
        return new int[]{value(wheel1), value(wheel2), value(wheel3)};
    }

    private NumberPicker column(List<String> items) {
        NumberPicker wheel = Wheels.add(host, 0, 0, null);
        fill(wheel, items);
        Wheels.textSize(wheel, a);
        return wheel;
    }

    /** Shows the items, or one empty row for none. */
    private static void fill(NumberPicker wheel, List<String> items) {
        String[] labels = items == null || items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        Wheels.set(wheel, 0, labels.length - 1, labels);
    }

    /** Refills columns 2 and 3 from the choices to their left. */
    private void relink() {
        int i1 = value(wheel1);
        if (wheel2 != null) {
            fill(wheel2, i1 < options2.size() ? options2.get(i1) : null);
        }
        if (wheel3 != null) {
            int i2 = value(wheel2);
            List<String> items = null;
            if (i1 < options3.size() && i2 < options3.get(i1).size()) {
                items = options3.get(i1).get(i2);
            }
            fill(wheel3, items);
        }
    }

    private static int value(NumberPicker wheel) {
        return wheel == null ? 0 : wheel.getValue();
    }
}
