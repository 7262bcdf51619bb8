package com.symetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.infosec.cobp.AESUtil;
import cn.com.infosec.cobp.RSAUtil;
import cn.com.infosec.cobp.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.symetor.merchatServer.service.SignatureAuthHandler;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.bean.DataContext;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.junit.Test;

public class ToolsJobsTest extends StartedGateway {

    /** 调用方自行发送请求 */
    static String post(String path, DataContext context) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + gateway.port() + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", context.getCONTENT_TYPE());
        con.setRequestProperty("APP_Key", context.getAPP_Key());
        con.setRequestProperty("APP_Token", context.getAPP_Token());
        con.setRequestProperty("IP_Adr", context.getIP_Adr());
        con.setRequestProperty("MAC_Adr", context.getMAC_Adr());
        con.setRequestProperty("Txn_ModDsc", context.getTxn_ModDsc());
        // Closing the output stream before getInputStream completes the request body.
        try (OutputStream out = con.getOutputStream()) {
            out.write(context.getReqCipherMsg().getBytes("UTF-8"));
        }
        return new String(con.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void approveEncryDecry() throws Exception {
        DataContext context = CCBSDKTools.approveEncry();
        assertTrue(context.isStatus());
        String response = post("/approveDev", context);

        // Decrypting with a second, freshly built approval context must fail, which shows the
        // reply can only be opened with the context that produced the request.
        assertFalse(CCBSDKTools.approveDecry(response, CCBSDKTools.approveEncry()).isStatus());
        DataContext result = CCBSDKTools.approveDecry(response, context);
        assertTrue(result.isStatus());
        String token = GatewayJobsTest.data(result.getRespPlainMsg()).getString("APP_Token");
        // A successful decrypt is expected to store the new token in the SDK's token cache under
        // the key token.
        assertEquals(token, SdkConfig.getInstance().getTokenCache().get("token"));
    }

    @Test
    public void serviceEncryDecry() throws Exception {
        // Clearing the session parameters makes serviceEncry run with no approved session, which
        // the next assertion expects to fail.
        SdkConfig.getInstance().setSessionParams(null);
        String plain = "{\"Head\":{\"Rqs_Jrnl_No\":\"J009\"},\"Data\":{\"Amt\":\"9.90\"}}";
        assertFalse(CCBSDKTools.serviceEncry(plain).isStatus());

        // The full SDK approval (status 0) re-establishes the session before the business message
        // is built.
        assertEquals(0, CCBSDK.approveDev().get("status"));
        DataContext context = CCBSDKTools.serviceEncry(plain);
        assertTrue(context.isStatus());
        DataContext result = CCBSDKTools.serviceDecry(post("/biz/P001/F001", context), context);
        assertTrue(result.isStatus());
        assertEquals("000000", GatewayJobsTest.head(result.getRespPlainMsg()).getString("Txn_Rsp_Cd_Dsc"));
        assertEquals("9.90", GatewayJobsTest.data(result.getRespPlainMsg()).getString("Amt"));
    }

    @Test
    public void signatureAuthHandler() throws Exception {
        // This plays the calling side: a random key AES-encrypts the SHA-256 digest, and the key
        // itself travels RSA-encrypted under the merchant public key.
        String rnd = cn.com.infosec.cobp.Random.nextString(16);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("order 42".getBytes("UTF-8"));
        JSONObject request = new JSONObject();
        request.put("ScrtData", Base64.encode(AESUtil.encrypt(digest, rnd)));
        request.put("ScrtKey", Base64.encode(RSAUtil.encryptByPublicKey(rnd.getBytes(), Platform.MERCHANT_KEYS.getPublic())));

        // The answer is expected to carry ScrtData and ScrtSgn, both of which can be decrypted
        // with the same random key.
        JSONObject answer = JSON.parseObject(new String(SignatureAuthHandler.handleAuthRequest(request.toJSONString().getBytes())));
        JSONObject body = JSON.parseObject(new String(AESUtil.decrypt(Base64.decode(answer.getString("ScrtData")), rnd)));
        assertEquals("000000", body.getString("Txn_Rsp_Cd_Dsc"));
        byte[] sign = AESUtil.decrypt(Base64.decode(answer.getString("ScrtSgn")), rnd);
        // The decrypted ScrtSgn must verify against the merchant public key over the original
        // digest, showing the handler signed exactly what it received.
        assertTrue(RSAUtil.verify(digest, Platform.MERCHANT_KEYS.getPublic(), sign));

        // Twenty bytes are not a whole number of 16-byte AES blocks, so this ScrtData cannot be
        // decrypted. The handler must still answer under the same key, this time with the
        // MerchantAuthSDK_ERROR code.
        request.put("ScrtData", Base64.encode(new byte[20]));
        answer = JSON.parseObject(new String(SignatureAuthHandler.handleAuthRequest(request.toJSONString().getBytes())));
        body = JSON.parseObject(new String(AESUtil.decrypt(Base64.decode(answer.getString("ScrtData")), rnd)));
        assertEquals(SDKExceptionEnums.MerchantAuthSDK_ERROR.getCode(), body.getString("Txn_Rsp_Cd_Dsc"));
    }
}
