// Stand-in for SwipyRefreshLayout's pull direction: from the top, from the bottom, or both.
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
