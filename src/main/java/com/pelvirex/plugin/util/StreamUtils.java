/*
 * Unpacks the .so entries from an APK stream into one flat folder.
 */
package com.pelvirex.plugin.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class StreamUtils {

    /**
     * Writes the native libraries of an APK (its lib/ABI/*.so entries) into dir, and closes the
     * stream.
     */
    public static void extract(InputStream apkStream, String dir) {
        new File(dir).mkdirs();
        try (ZipInputStream zip = new ZipInputStream(apkStream)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                String name = entry.getName();
                // Only the file name is kept, so a library of the same name under several ABI
                // folders is overwritten by whichever comes last in the archive.
                if (name.startsWith("lib/") && name.endsWith(".so")) {
                    try (OutputStream out = new FileOutputStream(new File(dir, new File(name).getName()))) {
                        // Reads from a ZipInputStream stop at the end of the current entry, so
                        // only this library is copied.
                        FileUtils.copy(zip, out);
                    }
                }
            }
        } catch (IOException e) {
            // An I/O error stops extraction part way through; files already written stay.
            Logger.error("StreamUtils", e.getMessage(), e);
        }
    }
}
