// Stand-in for williamchart's Animation (obfuscated com.db.chart.view.a.a_2, as the app calls it): entries grow in turn.
package com.db.chart.view.a;

public class a_2 {
    /** Whole run in ms. */
    public final long duration = 1000;
    float overlap = 1;
    int[] order;
    Runnable endAction;

    /**
     * Entries grow one after another in this order; overlap 1 grows all at once, 0 starts each
     * when the one before has finished, 0.5 half-way through it.
     */
    public a_2 a(float overlap, int[] order) {
        this.overlap = overlap;
        this.order = order.clone();
        return this;
    }

    /** Runs when the animation has ended. */
    public a_2 a(Runnable endAction) {
        this.endAction = endAction;
        return this;
    }

    public Runnable endAction() {
        return endAction;
    }

    /**
     * Grown share (0..1) of the entry at index of count entries, fraction (0..1) through the
     * run. Entries missing from the order are shown whole.
     */
    public float progress(int index, int count, float fraction) {
        if (order == null) {
            return fraction;
        }
        int step = -1;
        for (int k = 0; k < order.length; k++) {
            if (order[k] == index) {
                step = k;
            }
        }
        if (step < 0) {
            return 1;
        }
        float each = 1f / (1 + (order.length - 1) * (1 - overlap));
        float start = step * each * (1 - overlap);
        return Math.max(0, Math.min(1, (fraction - start) / each));
    }
}
