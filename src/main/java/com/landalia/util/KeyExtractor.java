/*
 * Computes the key that GroupedList groups each value under.
 */
package com.landalia.util;

public interface KeyExtractor<K,V> {
    K extractKey(V v);
}
