/*
 * Tests developer approval, bean and JSON business calls, token renewal, response sealing checks
 * and error-JSON building against the gateway stub. Session state lives in SdkConfig's token
 * cache, so tests clear or inspect it there. MessageCipher tests use fixed 16-character keys to
 * build or tamper with sealed answers directly, and each rejection must surface as CHERSA_ERROR.
 */
package com.symetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import cn.com.infosec.cobp.AESUtil;
import cn.com.infosec.cobp.RSAUtil;
import cn.com.infosec.cobp.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.aes.service.ErrorResponseBuilder;
import com.symetor.sdk.aes.service.MessageCipher;

import java.io.StringWriter;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

import org.junit.Test;

public class GatewayJobsTest extends StartedGateway {

    static JSONObject head(String json) {
        return JSON.parseObject(json).getJSONObject("Head");
    }

    static JSONObject data(String json) {
        return JSON.parseObject(json).getJSONObject("Data");
    }

    static String token() throws Exception {
        // The session token is read from the SdkConfig token cache under the key "token".
        return SdkConfig.getInstance().getTokenCache().get("token");
    }

    @Test
    public void approveDev() throws Exception {
        // Status 0 means approval succeeded.
        assertEquals(0, CCBSDK.approveDev().get("status"));
        Map<String, String> session = SdkConfig.getInstance().getTokenCache();
        assertNotNull(session.get("token"));
        // Approval stores a 16-character cntrKey and syncKey next to the token.
        assertEquals(16, session.get("cntrKey").length());
        assertEquals(16, session.get("syncKey").length());

        // Registering a fresh public key for the merchant makes the gateway's check fail, giving
        // status 1. The finally block restores the shared MERCHANTS entry so other tests still
        // pass.
        Platform.MERCHANTS.put(Platform.APP_KEY, Platform.rsa().getPublic());
        try {
            assertEquals(1, CCBSDK.approveDev().get("status"));
        } finally {
            Platform.MERCHANTS.put(Platform.APP_KEY, Platform.MERCHANT_KEYS.getPublic());
        }
    }

    @Test
    public void sendBean() throws Exception {
        EchoBean bean = new EchoBean("ABC123");
        // The bean path returns 0 and fills EchoBean.Resp from the echoed Cust_No and head fields.
        assertEquals(0, CCBSDK.send("biz", bean));
        assertEquals("ABC123", ((EchoBean.Resp) bean.getResp()).custNo);
        assertEquals("000000", bean.getResp().getTxn_Rsp_Cd_Dsc());
        assertEquals("J001", bean.getResp().getRqs_Jrnl_No());

        EchoBean invalid = new EchoBean("abc");
        // "abc" fails the CheckValue pattern. send returns 1 and writes CHECK_FAIL's code
        // (SDK0100004) into the response instead of throwing.
        assertEquals(1, CCBSDK.send("biz", invalid));
        assertEquals(SDKExceptionEnums.CHECK_FAIL.getCode(), invalid.getResp().getTxn_Rsp_Cd_Dsc());

        EchoBean missing = new EchoBean(null);
        assertEquals(1, CCBSDK.send("biz", missing));
        assertEquals(SDKExceptionEnums.CHECK_FAIL.getCode(), missing.getResp().getTxn_Rsp_Cd_Dsc());
    }

    @Test
    public void sendJsonFetchesTokenItself() throws Exception {
        // Clearing the session forces send to approve by itself first.
        SdkConfig.getInstance().setSessionParams(null);
        StringWriter info = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), info);
        appender.setThreshold(Level.INFO);
        Logger.getRootLogger().addAppender(appender);
        String resp = CCBSDK.send("biz", "P001", "F001",
                "{\"Head\":{\"Rqs_Jrnl_No\":\"J002\"},\"Data\":{\"Amt\":\"12.50\"}}");
        Logger.getRootLogger().removeAppender(appender);
        // The INFO log must not contain the amount 12.50, so the plain request body is not logged
        // at that level.
        assertFalse(info.toString(), info.toString().contains("12.50"));
        assertEquals("000000", head(resp).getString("Txn_Rsp_Cd_Dsc"));
        assertEquals("J002", head(resp).getString("Rqs_Jrnl_No"));
        assertEquals("12.50", data(resp).getString("Amt"));
        assertNotNull(token());
    }

    @Test
    public void sendJsonWithHead() throws Exception {
        String resp = CCBSDK.send("biz", "P001", "F001", "{\"Function_ID\":\"FX9\"}", "{\"Amt\":\"1\"}");
        assertEquals("1", data(resp).getString("Amt"));
        // A Function_ID in the caller's head shows up as FUNCTION_ID in the answer.
        assertEquals("FX9", head(resp).getString("FUNCTION_ID"));
        resp = CCBSDK.send("biz", "P001", "F001", "{\"Mrch_ID\":\"M1\"}", "{\"Amt\":\"2\"}");
        // With no Function_ID in the head, the answer carries P001Fcn instead.
        assertEquals("P001Fcn", head(resp).getString("FUNCTION_ID"));
        try {
            // An empty first argument throws CHECK_FAIL instead of returning JSON.
            CCBSDK.send("", "P001", "F001", "{}", "{\"Amt\":\"1\"}");
            fail();
        } catch (SDKException e) {
            assertEquals(SDKExceptionEnums.CHECK_FAIL, e.getExceptionEnums());
        }
    }

    @Test
    public void tokenRenewedAfterGatewayDropsSession() throws Exception {
        String req = "{\"Head\":{},\"Data\":{\"Amt\":\"3\"}}";
        assertEquals("000000", head(CCBSDK.send("biz", "P001", "F001", req)).getString("Txn_Rsp_Cd_Dsc"));
        String before = token();
        gateway.dropSessions();
        // The first call after the gateway drops its sessions returns OPN0100003. The SDK then
        // fetches a new token, so the next call succeeds.
        assertEquals("OPN0100003", head(CCBSDK.send("biz", "P001", "F001", req)).getString("Txn_Rsp_Cd_Dsc"));
        assertNotEquals(before, token());
        assertEquals("000000", head(CCBSDK.send("biz", "P001", "F001", req)).getString("Txn_Rsp_Cd_Dsc"));

        EchoBean bean = new EchoBean("ABC1");
        gateway.dropSessions();
        CCBSDK.send("biz", bean);
        // The bean path behaves the same way: its first call reports OPN0100003, and the following
        // call succeeds.
        assertEquals("OPN0100003", bean.getResp().getTxn_Rsp_Cd_Dsc());
        bean = new EchoBean("ABC2");
        assertEquals(0, CCBSDK.send("biz", bean));
        assertEquals("ABC2", ((EchoBean.Resp) bean.getResp()).custNo);
    }

    @Test
    public void tamperedBusinessSignatureRejected() throws Exception {
        String rnd = "rrrrrrrrrrrrrrrr", cntr = "cccccccccccccccc", sync = "ssssssssssssssss";
        JSONObject sealed = JSON.parseObject(MessageCipher.encryptJsonToString("{\"Head\":{},\"Data\":{}}", rnd, cntr, sync));
        // The signature comes from a different body, so it does not match ScrtData and
        // verification must fail.
        sealed.put("ScrtSgn", JSON.parseObject(MessageCipher.encryptJsonToString("{\"Head\":{},\"Data\":{\"A\":\"1\"}}",
                rnd, cntr, sync)).getString("ScrtSgn"));
        try {
            MessageCipher.getRespValue(sealed.toJSONString(), rnd, cntr);
            fail();
        } catch (SDKException e) {
            assertEquals(SDKExceptionEnums.CHERSA_ERROR, e.getExceptionEnums());
        }
    }

    @Test
    public void plainSuccessAnswerRejected() throws Exception {
        // An answer that is plain JSON, even with success codes, is rejected by both getRespValue
        // and decryptResponse.
        String plain = "{\"Head\":{\"Txn_Rsp_Cd_Dsc\":\"000000\",\"SYS_RESP_CODE\":\"000000\"},\"Data\":{\"Amt\":\"1\"}}";
        try {
            MessageCipher.getRespValue(plain, "rrrrrrrrrrrrrrrr", "cccccccccccccccc");
            fail();
        } catch (SDKException e) {
            assertEquals(SDKExceptionEnums.CHERSA_ERROR, e.getExceptionEnums());
        }
        try {
            MessageCipher.decryptResponse(plain, "rrrrrrrrrrrrrrrr");
            fail();
        } catch (SDKException e) {
            assertEquals(SDKExceptionEnums.CHERSA_ERROR, e.getExceptionEnums());
        }
    }

    @Test
    public void errorAnswersAreJsonWithCode() throws Exception {
        SDKException se = new SDKException(SDKExceptionEnums.POST_ERROR);
        // buildErrorJson reports the exception's code, SDK0100013, whether the raw answer is not
        // JSON or carries success codes.
        assertEquals("SDK0100013", head(ErrorResponseBuilder.buildErrorJson(se, "not json")).getString("Txn_Rsp_Cd_Dsc"));
        assertEquals("SDK0100013", head(ErrorResponseBuilder.buildErrorJson(se,
                "{\"Head\":{\"Txn_Rsp_Cd_Dsc\":\"000000\",\"SYS_RESP_CODE\":\"000000\"}}")).getString("Txn_Rsp_Cd_Dsc"));
        String refused = "{\"Head\":{\"Txn_Rsp_Cd_Dsc\":\"XDCFT1001005\",\"Txn_Rsp_Inf\":\"鉴权码错误\"}}";
        // buildFileErrorJson joins the POST_ERROR message, then "@网关", the gateway's Txn_Rsp_Inf
        // and a closing "@".
        assertEquals("通讯模块异常@网关鉴权码错误@",
                head(ErrorResponseBuilder.buildFileErrorJson(se, refused, 0)).getString("Txn_Rsp_Inf"));
    }

    @Test
    public void approveAnswerSignedByOtherKeyRejected() throws Exception {
        String rnd = "rrrrrrrrrrrrrrrr";
        byte[] json = "{\"Head\":{\"Txn_Rsp_Cd_Dsc\":\"000000\"},\"Data\":{}}".getBytes("UTF-8");
        JSONObject answer = new JSONObject();
        answer.put("ScrtData", Base64.encode(AESUtil.encrypt(json, rnd)));
        // The body is encrypted with the right key but signed with a fresh RSA key instead of the
        // platform key, so verification fails.
        answer.put("ScrtSgn", Base64.encode(AESUtil.encrypt(
                RSAUtil.sign(json, Platform.rsa().getPrivate()).getBytes("UTF-8"), rnd)));
        try {
            MessageCipher.decryptResponse(answer.toJSONString(), rnd);
            fail();
        } catch (SDKException e) {
            assertEquals(SDKExceptionEnums.CHERSA_ERROR, e.getExceptionEnums());
        }
    }
}
