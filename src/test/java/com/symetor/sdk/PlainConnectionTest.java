/*
 * With POOL_CONNECTION=0, approval and a JSON call succeed over plain HTTP against the stub.
 */
package com.symetor.sdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import openplatform.GatewayStub;

/** POOL_CONNECTION=0：经 HttpSender 发送 */
public class PlainConnectionTest {

    @Test
    public void approveAndSendOverHttpURLConnection() throws Exception {
        GatewayStub gateway = Platform.gateway(null);
        try {
            // "0" turns the connection pool off for this init.
            assertTrue(Platform.init("http://127.0.0.1:" + gateway.port(), "POOL_CONNECTION", "0"));
            Platform.approveAndSend();
        } finally {
            gateway.stop();
        }
    }
}
