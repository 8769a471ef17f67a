/*
 * Returns the first signing certificate of the host app or of an APK file, as text from
 * Signature.toCharsString.
 */
package com.pelvirex.plugin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class SignatureHelper {
    public static SignatureHelper instance;

    /**
     * The first signature of an APK file, or of the host when archivePath is null; null when there
     * is none.
     */
    public String getSignature(Context context, String archivePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Looking up the installed package can throw NameNotFoundException, while the archive
            // lookup returns null for a file it can't read.
            info = archivePath == null
                    ? pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    : pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("SignatureHelper", e.getMessage(), e);
        }
        Signature[] signatures = info == null ? null : info.signatures;
        // Only signatures[0] is used; any further signers are ignored.
        return signatures == null || signatures.length == 0 ? null : signatures[0].toCharsString();
    }
}
