/*
 * Hashes strings with MD5 into lower-case hex text.
 */
package com.android.jalnoren.utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * The 32-character lower-case hex MD5 of the string's UTF-8 bytes.
     */
    public static String convert32(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0 to 255 and %02x pads to two
                // digits, e.g. byte -1 becomes ff and 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
