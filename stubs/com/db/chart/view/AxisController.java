// Stand-in for williamchart's AxisController: where axis labels go.
package com.db.chart.view;

public final class AxisController {
    private AxisController() {
    }

    public enum LabelPosition {
        /** No labels. */
        NONE,
        /** Labels outside the chart area, beside the axis. */
        OUTSIDE
    }
}
