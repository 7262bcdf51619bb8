/*
 * With CA_PATH set to a certificate that the server does not present, approval fails. A later JSON
 * call then returns the approval error code as JSON instead of throwing.
 */
package com.symetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symetor.sdk.aes.exception.SDKExceptionEnums;

import org.junit.Test;

import openplatform.GatewayStub;

/** CA_PATH 指向另一张证书：服务端校验不通过，调用以SDK的错误结束 */
public class HttpsOtherCaTest {

    @Test
    public void serverNotTrustedFails() throws Exception {
        GatewayStub gateway = Platform.gateway(Platform.serverContext("server"));
        try {
            assertTrue(Platform.init("https://127.0.0.1:" + gateway.port(),
                    "CA_PATH", Platform.certificate("other").getPath()));
            // Status 1 means approval failed because the server certificate was not trusted.
            assertEquals(1, CCBSDK.approveDev().get("status"));
            String resp = CCBSDK.send("biz", "P001", "F001", "{\"Head\":{},\"Data\":{\"Amt\":\"5\"}}");
            // send tries to approve first and reports APPROVEDEV_FAIL (SDK0100001) in the answer's
            // head.
            assertEquals(SDKExceptionEnums.APPROVEDEV_FAIL.getCode(),
                    GatewayJobsTest.head(resp).getString("Txn_Rsp_Cd_Dsc"));
        } finally {
            gateway.stop();
        }
    }
}
