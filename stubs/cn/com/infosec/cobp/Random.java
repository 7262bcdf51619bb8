/*
 * Stand-in for the vendor crypto library's cn.com.infosec.cobp.Random, which no registry serves:
 * random alphanumeric strings from SecureRandom.
 */
package cn.com.infosec.cobp;

import java.security.SecureRandom;

public class Random {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String nextString(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
