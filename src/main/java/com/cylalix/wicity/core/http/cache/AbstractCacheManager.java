/*
 * Supplies the one-argument get by delegating to the two-argument get with a null default.
 */
package com.cylalix.wicity.core.http.cache;

public abstract class AbstractCacheManager<T> implements CacheManager<T> {

    @Override
    public T get(int key) {
        return get(key, null);
    }

}
