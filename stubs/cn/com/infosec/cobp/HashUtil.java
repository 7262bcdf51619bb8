/*
 * Stand-in for the vendor crypto library's cn.com.infosec.cobp.HashUtil, which no registry serves:
 * a message digest returned as Base64 text.
 */
package cn.com.infosec.cobp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * @param algorithm "SHA256" or any JCA digest name
     */
    public static String hash(byte[] data, String algorithm) throws NoSuchAlgorithmException {
        String name = "SHA256".equalsIgnoreCase(algorithm) ? "SHA-256" : algorithm;
        return Base64.encode(MessageDigest.getInstance(name).digest(data));
    }
}
