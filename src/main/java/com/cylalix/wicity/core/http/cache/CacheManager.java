package com.cylalix.wicity.core.http.cache;

/**
 * A cache of values under int keys.
 */
public interface CacheManager<T> {

    void clear();

    boolean contains(int key);

    T get(int key);

    T get(int key, T defaultValue);

    void put(int key, T value);

    /**
     * Returns the removed value, or null when the key was absent.
     */
    T remove(int key);
}
