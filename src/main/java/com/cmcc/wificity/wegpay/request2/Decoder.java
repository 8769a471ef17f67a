package com.cmcc.wificity.wegpay.request2;

import android.util.Base64;

public final class Decoder {
    /** Base64 text of bytes. */
    public static final class Encoder {
        public String encode(byte[] bytes) {
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
    }
}
