package com.lorvenor.live.utils;

import java.util.ArrayList;
import java.util.Map;

public class ObjectUtils {

    /** The map's values as a new list, in the map's order. */
    public static <K, V> ArrayList<V> map2List(Map<K, V> map) {
        return new ArrayList<>(map.values());
    }
}
