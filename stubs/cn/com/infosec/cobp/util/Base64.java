/*
 * Stand-in for the vendor crypto library's Base64 (cn.com.infosec.cobp.util.Base64), which no
 * registry serves. Only the members the SDK calls, on java.util.Base64.
 */
package cn.com.infosec.cobp.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static byte[] decode(byte[] data) {
        return decode(new String(data, StandardCharsets.US_ASCII));
    }
}
