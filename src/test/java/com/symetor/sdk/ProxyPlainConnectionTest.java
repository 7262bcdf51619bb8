/*
 * Routes approval and a JSON call through a proxy with the pool off, where the proxy address is
 * the stub itself.
 */
package com.symetor.sdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import openplatform.GatewayStub;

/** POOL_CONNECTION=0 经代理发送：ChannelRequestHandler → HttpPoster */
public class ProxyPlainConnectionTest {

    @Test
    public void approveAndSendThroughProxy() throws Exception {
        GatewayStub gateway = Platform.gateway(null);
        try {
            // The .invalid host cannot resolve, so requests can only reach the stub through
            // PROXY_IP and PROXY_PORT.
            assertTrue(Platform.init("http://gateway.invalid", "POOL_CONNECTION", "0", "PROXY_IP", "127.0.0.1",
                    "PROXY_PORT", String.valueOf(gateway.port())));
            Platform.approveAndSend();
        } finally {
            gateway.stop();
        }
    }
}
