/*
 * With POOL_ISBYPASS=1, approval and a call succeed even though CA_PATH holds a different
 * certificate from the one the server presents.
 */
package com.symetor.sdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import openplatform.GatewayStub;

/** POOL_ISBYPASS=1：连接池不校验服务端证书 */
public class HttpsBypassTest {

    @Test
    public void bypassGoesThroughWithOtherCa() throws Exception {
        GatewayStub gateway = Platform.gateway(Platform.serverContext("server"));
        try {
            // The "other" certificate does not match the server's "server" certificate.
            assertTrue(Platform.init("https://127.0.0.1:" + gateway.port(), "POOL_ISBYPASS", "1",
                    "CA_PATH", Platform.certificate("other").getPath()));
            Platform.approveAndSend();
        } finally {
            gateway.stop();
        }
    }
}
