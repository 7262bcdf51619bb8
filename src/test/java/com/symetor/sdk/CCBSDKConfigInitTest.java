/*
 * Checks initialising from the static Config setters: it fails while APPKEY is unset, then
 * succeeds, including when run concurrently.
 */
package com.symetor.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symetor.sdk.aes.param.SdkConfig;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class CCBSDKConfigInitTest {

    @Test
    public void initFromConfig() throws Exception {
        // The setters are static, so the values persist across every new Config() below.
        Config.setCAPATH(Platform.certificate("server").getPath());
        Config.setKEYPATH(Platform.certificate("server").getPath());
        Config.setPUBLICKEY(Platform.b64(Platform.PLATFORM_KEYS.getPublic()));
        Config.setMPUBLICURL("http://127.0.0.1:1");
        Config.setPRIVATEKEY(Platform.b64(Platform.MERCHANT_KEYS.getPrivate()));
        Config.setREAD_TIMEOUT(1234);
        // Everything except APPKEY is set, so init must return false.
        assertFalse(CCBSDK.init(new Config()));

        Config.setAPPKEY(Platform.APP_KEY);
        Callable<Boolean> init = () -> CCBSDK.init(new Config());
        // Four threads call init at the same time, and each call must return true.
        for (Future<Boolean> result : Executors.newFixedThreadPool(4).invokeAll(Collections.nCopies(4, init))) {
            assertTrue(result.get());
        }
        assertTrue(CCBSDK.init(new Config()));
        // READ_TIMEOUT set through Config must reach SdkConfig.readTimeout.
        assertTrue(SdkConfig.readTimeout == 1234);
    }
}
