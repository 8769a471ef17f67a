/*
 * A Context wrapper that caches values by int key in a supplied CacheManager and removes each one
 * after a period of inactivity. Keys come from a CRC32 of a "method(args,)" string. cacheValue and
 * getCachedValue (re)schedule a delayed Handler message per key, and when the message fires it
 * calls removeCache. The other accessors leave the timer alone.
 */
package com.cylalix.wicity.core.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import com.cylalix.wicity.core.http.cache.CacheManager;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public abstract class AbstractWebCacheManager extends ContextWrapper {

    private static final int STACK_CALLER_METHOD_INDEX = 1;

    private final CacheManager<Object> mCacheManager;
    private final ExpirationHandler mHandler = new ExpirationHandler();

    protected AbstractWebCacheManager(Context base,
            CacheManager<Object> cacheManager) {
        super(base);
        mCacheManager = cacheManager;
    }

    /**
     * The key is the CRC32 of the UTF-8 bytes, truncated to int. Different inputs can therefore
     * give the same key.
     */
    protected static int calculateKey(String input) {
        int result;

        try {
            byte[] bytes = input.getBytes("UTF-8");
            CRC32 crc32 = new CRC32();
            crc32.update(bytes);

            result = (int) crc32.getValue();
        } catch (UnsupportedEncodingException e) {
            // Not expected in practice, since UTF-8 is always supported; String.hashCode is used
            // as the fallback key.
            result = input.hashCode();
        }

        return result;
    }

    /**
     * generate caching key by calling method name and arguments
     *
     * @return generated key
     */
    public static int generateCacheKey(Object... args) {
        // The key depends on the calling method, frame index 1 of this trace, so calling this
        // through a helper method produces a different key.
        StackTraceElement[] traces = new Throwable().getStackTrace();
        String methodName = traces[STACK_CALLER_METHOD_INDEX].getMethodName();
        StringBuilder builder = new StringBuilder();

        // For example, a caller named load with arguments 3 and "a" builds "load(3,a,)". A null
        // argument is appended as "null".
        builder.append(methodName).append('(');

        for (Object arg : args) {
            builder.append(arg).append(',');
        }

        builder.append(')');

        return calculateKey(builder.toString());
    }

    /**
     * The expiry is scheduled for the default one minute, replacing any timer already pending for
     * this key.
     */
    public final <T> void cacheValue(int key, T value) {
        mCacheManager.put(key, value);
        mHandler.queue(key);
    }

    public final <T> void cacheValue(int key, T value, long duration) {
        mCacheManager.put(key, value);
        mHandler.queue(key, duration);
    }

    public final void clearCache() {
        mCacheManager.clear();
    }

    public final CacheManager<Object> getCacheManager() {
        return mCacheManager;
    }

    public final <T> T getCachedValue(int key) {
        // Each read restarts the key's expiry timer, so an entry that keeps being read stays
        // cached. The call below queues the timer again, which simply replaces it.
        mHandler.queue(key);

        return getCachedValue(key, null);
    }

    public final <T> T getCachedValue(int key, T defaultValue) {
        mHandler.queue(key);

        @SuppressWarnings("unchecked")
        T result = (T) mCacheManager.get(key, defaultValue);

        return result;
    }

    /**
     * This only checks for the key and does not restart the expiry timer.
     */
    public final boolean isCached(int key) {
        return mCacheManager.contains(key);
    }

    /**
     * No expiry is scheduled here. However, a timer still pending for this key will remove this
     * value when it fires.
     */
    protected final void putCacheValue(int key, Object value) {
        mCacheManager.put(key, value);
    }

    /**
     * Any pending expiry message stays queued. When it fires, it removes whatever is stored under
     * the key at that moment.
     */
    public final <T> T removeCache(int key) {
        @SuppressWarnings("unchecked")
        T result = (T) mCacheManager.remove(key);
        return result;
    }

    /**
     * A Handler built with no Looper binds to the Looper of the constructing thread. The manager
     * must therefore be created on a thread that has a Looper, and removals run on that thread.
     */
    public class ExpirationHandler extends Handler {

        protected static final int MSG_EXPIRE = 0x1;

        /**
         * 1000 * 60 ms gives one minute.
         */
        protected static final long DEFAULT_EXPIRATE_DURATION = 1000 * 60;

        protected ExpirationHandler() {
            super();
        }

        protected void clear() {
            removeMessages(MSG_EXPIRE);
        }

        protected void dequeue(int key) {
            // removeMessages matches the object by identity: an interned string is one object per key
            removeMessages(MSG_EXPIRE, String.valueOf(key).intern());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_EXPIRE:
                // The key travels as its decimal string, so it is parsed back into an int here.
                int key = Integer.parseInt((String) msg.obj);
                AbstractWebCacheManager.this.removeCache(key);

                break;
            }
        }

        protected void queue(int key) {
            queue(key, DEFAULT_EXPIRATE_DURATION);
        }

        protected void queue(int key, long duration) {
            // Removing the old message first keeps at most one pending expiry per key, so the
            // timer restarts from now.
            dequeue(key);

            Message msg = obtainMessage(MSG_EXPIRE, String.valueOf(key).intern());
            sendMessageDelayed(msg, duration);
        }

    }

}
