package com.cylara.utils;

import java.security.SecureRandom;

public final class StringUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final String ALPHANUM = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    private StringUtils() {
    }

    /**
     * Lower-case hex of the bytes.
     */
    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    /**
     * The code keeps some of its strings hidden as byte arrays. They are not decoded: each stands
     * for itself under an opaque name, the hex of its bytes.
     */
    public static String scramble(byte[] hidden) {
        return toHex(hidden);
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUM.charAt(random.nextInt(ALPHANUM.length())));
        }
        return sb.toString();
    }
}
