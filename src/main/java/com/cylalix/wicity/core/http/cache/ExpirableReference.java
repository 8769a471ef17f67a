/*
 * Holds a non-null value together with an absolute expiry time in milliseconds since the epoch,
 * compared against System.currentTimeMillis. Equality and hashing use the value alone, so lookups
 * by value ignore expiry. get hides an expired value by returning null.
 */
package com.cylalix.wicity.core.http.cache;

public class ExpirableReference<T> {

    /**
     * With 0, currentTimeMillis is always at least the timestamp, so the value is expired from the
     * moment it is created.
     */
    public static final long ALWAYS_EXPIRE = 0;
    public static final long NEVER_EXPIRE = -1;

    private final T mValue;
    private long mExpiredTimestamp;

    public ExpirableReference(T value) {
        this(value, NEVER_EXPIRE);
    }

    public ExpirableReference(T value, long expiredTimestamp) {
        if (value == null) {
            throw new IllegalArgumentException("value may not be null.");
        }
        // -1 is the only negative timestamp accepted. For example, -5 throws an exception.
        if (expiredTimestamp < 0 && NEVER_EXPIRE != expiredTimestamp) {
            throw new IllegalArgumentException(
                    "expirationTime must be postivie or zero.");
        }
        mValue = value;
        mExpiredTimestamp = expiredTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o != null && o instanceof ExpirableReference) {
            ExpirableReference<?> r = (ExpirableReference<?>) o;

            // The expiry time is deliberately left out, so two references to equal values match
            // whatever their timestamps are. This agrees with hashCode.
            result = mValue.equals(r.mValue);
        }

        return result;
    }

    public void expandBy(long duration) {
        // Adds to the stored absolute timestamp. expandTo replaces it.
        mExpiredTimestamp += duration;
    }

    public void expandTo(long expiredTimestamp) {
        mExpiredTimestamp = expiredTimestamp;
    }

    public T get() {
        if (isExpired()) {
            return null;
        }

        return mValue;
    }

    @Override
    public int hashCode() {
        return mValue.hashCode();
    }

    public boolean isExpired() {
        // An entry is expired once the current time reaches the timestamp; the comparison is
        // inclusive.
        return NEVER_EXPIRE != mExpiredTimestamp
                && System.currentTimeMillis() >= mExpiredTimestamp;
    }

}
