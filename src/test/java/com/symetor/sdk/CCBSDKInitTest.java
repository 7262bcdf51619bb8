/*
 * Checks that init from a properties file rejects bad input by returning false, then succeeds with
 * a complete file.
 */
package com.symetor.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

public class CCBSDKInitTest {

    @Test
    public void initFromPropertiesFile() throws Exception {
        String privateKey = Platform.b64(Platform.MERCHANT_KEYS.getPrivate());
        assertFalse(CCBSDK.init(Platform.DIR + "/missing.properties", privateKey));
        Properties noAppKey = Platform.config("http://127.0.0.1:1");
        // An empty APP_KEY counts as missing.
        noAppKey.setProperty("APP_KEY", "");
        assertFalse(CCBSDK.init(Platform.write(noAppKey), privateKey));

        Properties notCertificate = Platform.config("http://127.0.0.1:1");
        // CA_PATH points at a properties file, not a certificate, so certificate loading must
        // fail.
        notCertificate.setProperty("CA_PATH", Platform.write(noAppKey));
        assertFalse(CCBSDK.init(Platform.write(notCertificate), privateKey));

        Properties badPool = Platform.config("http://127.0.0.1:1");
        badPool.setProperty("POOL_MAXTOTAL", "0");
        assertFalse(CCBSDK.init(Platform.write(badPool), privateKey));
        // A second attempt with the same bad pool setting still fails, so the first failure leaves
        // nothing that lets it through.
        assertFalse(CCBSDK.init(Platform.write(badPool), privateKey));

        assertTrue(CCBSDK.init(Platform.write(Platform.config("http://127.0.0.1:1")), privateKey));
    }
}
