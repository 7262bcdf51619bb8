package com.symetor.sdk;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import openplatform.GatewayStub;

/**
 * 测试类的公共前提：http 网关替身已启动，SDK 以它的地址初始化
 */
public abstract class StartedGateway {

    protected static GatewayStub gateway;

    @BeforeClass
    public static void start() throws Exception {
        gateway = Platform.gateway(null);
        assertTrue(Platform.init("http://127.0.0.1:" + gateway.port() + "/api"));
    }

    @AfterClass
    public static void stop() {
        gateway.stop();
    }
}
