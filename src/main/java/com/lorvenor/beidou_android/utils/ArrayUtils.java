package com.lorvenor.beidou_android.utils;

import java.util.Collection;

/** Emptiness checks; null counts as empty. */
public class ArrayUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }
}
