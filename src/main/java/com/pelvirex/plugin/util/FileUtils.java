/*
 * Copies files and streams and empties folders; copyFile logs I/O errors and returns false instead
 * of throwing.
 */
package com.pelvirex.plugin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    /**
     * Copies a file, making the target's folder. False when the source is missing or the copy fails.
     */
    public static boolean copyFile(String source, String target) {
        if (!new File(source).isFile()) {
            return false;
        }
        new File(target).getParentFile().mkdirs();
        // Try-with-resources closes both streams even when the copy fails; in that case the target
        // may be left partly written.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.error("FileUtils", e.getMessage(), e);
            return false;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Moves data in 8 KB chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Deletes everything inside dir, keeping dir.
     */
    public static void cleanDir(File dir) {
        // listFiles returns null for a plain file or an unreadable folder, and that is where the
        // recursion stops.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Each child is emptied before it is deleted, because File.delete fails on a
                // folder that still has contents.
                cleanDir(child);
                child.delete();
            }
        }
    }
}
