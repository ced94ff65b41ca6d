package com.melvevio.wp2android.games;

import java.security.MessageDigest;

/**
 * The lower-case hex MD5 of a string, as the Gravatar URL expects of an email.
 */
public class MD5Util {
    public static String md5Hex(String message) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(message.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
