/*
 * Holds a loader's id, its state flags and at most one listener, all as public fields.
 * unregisterListener demands the exact registered listener and clears it. toString yields the
 * class-name text from DebugUtils followed by the id and a closing brace.
 */
package com.pelvirex.plugin.support.v4.content;

import com.pelvirex.plugin.support.v4.util.DebugUtils;

public final class ContentLoader<D> {
    public boolean abandoned;
    public boolean contentChanged;
    public int loaderId;
    public LoadListener<D> listener;
    public boolean processingChange;
    public boolean reset;
    public boolean started;

    /**
     * Throws IllegalStateException when no listener is set, and IllegalArgumentException for any
     * other instance, even an equal one, because the check compares references.
     */
    public final void unregisterListener(LoadListener<D> listener) {
        if (this.listener == null) {
            throw new IllegalStateException("No listener register");
        } else if (this.listener != listener) {
            throw new IllegalArgumentException("Attempting to unregister the wrong listener");
        } else {
            this.listener = null;
        }
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder(64);
        DebugUtils.appendClassName(this, stringBuilder);
        // For id 3, the tail of the string reads " id=3}".
        stringBuilder.append(" id=").append(this.loaderId);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
