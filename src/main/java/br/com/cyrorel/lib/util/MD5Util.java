/*
 * Hashes text to lower-case hex MD5; CachedLoader uses it to name cache files.
 */
package br.com.cyrorel.lib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * @return lower-case hex MD5 of the UTF-8 bytes of text
     */
    public static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // %02x keeps leading zeros, so the result is always 32 characters; e.g. byte 0x0a
            // gives 0a.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
