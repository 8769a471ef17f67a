package com.cylalix.wicity.core;

import android.os.Environment;

public class StorageUtil {

    /**
     * "mounted" when the external storage can be read and written.
     */
    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }
}
