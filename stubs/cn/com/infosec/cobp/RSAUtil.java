/*
 * Stand-in for the vendor crypto library's cn.com.infosec.cobp.RSAUtil, which no registry serves:
 * SHA256withRSA signatures and RSA/ECB/PKCS1Padding encryption on the JDK's JCE.
 */
package cn.com.infosec.cobp;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Cipher;

public class RSAUtil {

    /**
     * @return the signature as Base64 text
     */
    public static String sign(byte[] data, PrivateKey key) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(data);
        return Base64.encode(signature.sign());
    }

    public static boolean verify(byte[] data, PublicKey key, byte[] sign) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(sign);
    }

    public static byte[] encryptByPublicKey(byte[] data, PublicKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static byte[] decryptByPrivateKey(byte[] data, PrivateKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
