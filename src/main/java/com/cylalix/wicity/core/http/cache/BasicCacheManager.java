/*
 * Stores values in an Android SparseArray keyed by int, with no expiry and no size limit. The base
 * class's get(key) reaches get(key, null) here.
 */
package com.cylalix.wicity.core.http.cache;

import android.util.SparseArray;

public class BasicCacheManager<T> extends AbstractCacheManager<T> {

    private final SparseArray<T> mContainer = new SparseArray<>();

    @Override
    public void clear() {
        mContainer.clear();
    }

    @Override
    public boolean contains(int key) {
        return mContainer.get(key) != null;
    }

    @Override
    public T get(int key, T defaultValue) {
        return mContainer.get(key, defaultValue);
    }

    @Override
    public void put(int key, T value) {
        mContainer.put(key, value);
    }

    @Override
    public T remove(int key) {
        // The value is read before the delete so that it can be returned; an absent key gives
        // null.
        T result = mContainer.get(key);

        mContainer.delete(key);

        return result;
    }

}
