// Stand-in for williamchart's BarSet (obfuscated com.db.chart.b.b, as the app calls it): labelled values and a colour.
package com.db.chart.b;

public class b {
    final String[] labels;
    final float[] values;
    int color = 0xff000000;

    /** Takes a copy of labels and values as they are now. */
    public b(String[] labels, float[] values) {
        this.labels = labels.clone();
        this.values = values.clone();
    }

    /** The bar colour. */
    public void a(int color) {
        this.color = color;
    }

    public int size() {
        return values.length;
    }

    public String label(int i) {
        return labels[i];
    }

    public float value(int i) {
        return values[i];
    }

    public int color() {
        return color;
    }
}
