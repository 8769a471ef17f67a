/*
 * putExtra and fromString are used as a pair: Java serialization to bytes, then Base64 without
 * line breaks stored as a String extra, and the reverse.
 */
package com.pelvirex.plugin.util;

import android.content.Intent;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Carries a Serializable in an Intent as Base64 text.
 */
public final class SerializeUtil {
    public static void putExtra(Intent intent, String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ObjectOutputStream flushes it, so the byte array is only complete once this
        // try block has ended.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            Logger.error("SerializeUtil", e.getMessage(), e);
            // On failure the intent gets no extra under this key at all.
            return;
        }
        intent.putExtra(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * The object that putExtra wrote, or null when the text can't be read.
     */
    public static Serializable fromString(String text) {
        // Catching Exception means bad Base64, null text, corrupt data and unknown classes all
        // give null.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return (Serializable) in.readObject();
        } catch (Exception e) {
            Logger.error("SerializeUtil", e.getMessage(), e);
            return null;
        }
    }
}
