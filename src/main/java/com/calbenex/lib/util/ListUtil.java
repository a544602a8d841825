package com.calbenex.lib.util;

import java.util.Collection;

/**
 * List helpers.
 */
public class ListUtil {

    /**
     * True for null and for an empty collection.
     */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
