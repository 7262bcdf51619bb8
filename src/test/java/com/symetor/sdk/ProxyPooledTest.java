package com.symetor.sdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import openplatform.GatewayStub;

/** 连接池经代理发送：接入地址无法直连，替身充当http代理 */
public class ProxyPooledTest {

    @Test
    public void approveAndSendThroughProxy() throws Exception {
        GatewayStub gateway = Platform.gateway(null);
        try {
            assertTrue(Platform.init("http://gateway.invalid", "PROXY_IP", "127.0.0.1",
                    "PROXY_PORT", String.valueOf(gateway.port())));
            Platform.approveAndSend();
        } finally {
            // In finally so the listener is stopped even when init or the send fails.
            gateway.stop();
        }
    }
}
