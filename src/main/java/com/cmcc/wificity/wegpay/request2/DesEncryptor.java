/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding, Base64-encodes the ciphertext without
 * line breaks, and then turns each Base64 character into its hex code. encrypt is the entry point
 * and toHex is its last step. A failure inside the cipher steps is printed and returns null
 * instead of throwing.
 */
package com.cmcc.wificity.wegpay.request2;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

//des加密
public final class DesEncryptor {
    /**
     * Each char becomes Integer.toHexString of its code with no padding, so 'A' (65) gives "41".
     * Every Base64 character is at least 0x2B, so each one yields exactly two hex digits and the
     * result is twice the Base64 length.
     */
    private static String toHex(String input){
        StringBuffer buff = new StringBuffer();
        for(int i = 0; i < input.length(); ++i) {
            char data = input.charAt(i);
            if((data!='\n') && (data!='\r')){
                buff.append(Integer.toHexString(data));
            }
        }
        return buff.toString();
    }
    //加密
    public static String encrypt(String message, String keyString) {
        // The key bytes use the platform default charset, while the message below is encoded as
        // UTF-8.
        SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "DES");
        try{
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] bytes = cipher.doFinal(message.getBytes("UTF-8"));
            return toHex(Base64.encodeToString(bytes, Base64.NO_WRAP));
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }
}
