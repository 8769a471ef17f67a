/*
 * Maps int keys to values that expire at an absolute millisecond timestamp by wrapping each value
 * in an ExpirableReference inside a SparseArray. Expired entries are never removed automatically:
 * they still count in size and keyAt, and the reads return null or the default for them.
 * Timestamps follow ExpirableReference's rules, so a null value or a negative timestamp other than
 * -1 is rejected.
 */
package com.cylalix.wicity.core.http.cache;

import android.util.SparseArray;

public class ExpirableArray<T> {

    private SparseArray<ExpirableReference<T>> mContainer;

    public ExpirableArray() {
        this(10);
    }

    public ExpirableArray(int initialCapacity) {
        mContainer = new SparseArray<ExpirableReference<T>>(initialCapacity);
    }

    /**
     * SparseArray.append is optimised for keys larger than every stored key; for any other key it
     * behaves like put.
     */
    public void append(int key, T value, long expiredTimestamp) {
        mContainer.append(key, new ExpirableReference<T>(value,
                expiredTimestamp));
    }

    public void clear() {
        mContainer.clear();
    }

    public void delete(int key) {
        mContainer.delete(key);
    }

    /**
     * Returns null for an expired entry, and throws NullPointerException when the key is absent.
     * Use get(key, default) when the key may be missing.
     */
    public T get(int key) {
        return mContainer.get(key).get();
    }

    public T get(int key, T defaultValue) {
        ExpirableReference<T> container = mContainer.get(key);

        if (container == null || container.isExpired()) {
            return defaultValue;
        }

        return container.get();
    }

    public int indexOfKey(int key) {
        return mContainer.indexOfKey(key);
    }

    public int indexOfValue(T value) {
        // The probe uses the never-expire constructor only to reuse equals, which compares values
        // alone. A null value throws IllegalArgumentException here.
        ExpirableReference<T> wanted = new ExpirableReference<T>(value);
        int index = -1;

        // SparseArray.indexOfValue compares with ==; references match by equals, on their value.
        for (int i = 0; i < mContainer.size() && index < 0; i++) {
            if (mContainer.valueAt(i).equals(wanted)) {
                index = i;
            }
        }

        // The loop stops at the first equal value, so only that entry's expiry is checked. If that
        // entry has expired, the result is -1 even when a later entry is equal and still live.
        if (index >= 0) {
            if (!mContainer.valueAt(index).isExpired()) {
                return index;
            } else {
                return -1;
            }
        }

        return index;
    }

    public int keyAt(int index) {
        return mContainer.keyAt(index);
    }

    public void put(int key, T value, long expiredTimestamp) {
        mContainer.put(key, new ExpirableReference<T>(value, expiredTimestamp));
    }

    public void remove(int key) {
        delete(key);
    }

    public void setValueAt(int index, T value, long expiredTimestamp) {
        mContainer.setValueAt(index, new ExpirableReference<T>(value,
                expiredTimestamp));
    }

    public int size() {
        return mContainer.size();
    }

    /**
     * Returns null when the entry at this index has expired.
     */
    public T valueAt(int index) {
        return mContainer.valueAt(index).get();
    }

}
