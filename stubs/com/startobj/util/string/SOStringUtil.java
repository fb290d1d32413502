// Stand-in for the SDK's utility library (com.startobj.util), written from this project's calls.
package com.startobj.util.string;

import java.security.MessageDigest;
import java.util.Random;

public class SOStringUtil {

    private static final Random RANDOM = new Random();

    /** {name, password}: the prefix and eight digits, and eight letters and digits. */
    public static String[] creatRandomAccount(String prefix) {
        StringBuilder name = new StringBuilder(prefix == null ? "" : prefix);
        for (int i = 0; i < 8; i++) {
            name.append(RANDOM.nextInt(10));
        }
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return new String[] { name.toString(), password.toString() };
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String Md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
