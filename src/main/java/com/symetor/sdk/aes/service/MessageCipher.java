/*
 * Encrypts gateway requests and decrypts replies in two schemes. For developer authentication,
 * buildEncryptedRequest RSA-signs selected Head fields, AES-encrypts the message with a caller key
 * and RSA-encrypts that key. Its reply passes through parseResponse(byte[], String) and
 * decryptResponse(String, String), which verify an RSA signature and store the returned token and
 * keys as SdkConfig session params. Transaction messages are wrapped by encryptBean and the
 * encryptJson methods into AES-only ScrtSgn, ScrtData and ScrtKey fields, and their replies are
 * opened by decryptEnvelope. Either reply path accepts an unencrypted reply only when checkPlain
 * finds no success code in its Head.
 */
package com.symetor.sdk.aes.service;

import cn.com.infosec.cobp.AESUtil;
import cn.com.infosec.cobp.HashUtil;
import cn.com.infosec.cobp.Random;
import cn.com.infosec.cobp.RSAUtil;
import cn.com.infosec.cobp.util.Base64;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.aes.utils.JsonUtils;
import com.symetor.sdk.bean.AbstractBussinessBean;
import com.symetor.sdk.bean.CommonResponse;
import com.symetor.sdk.bean.SDKRequestHead;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 报文加密服务组件
 * <p>报文处理
 *
 */
public class MessageCipher {

    private static Log log = LogFactory.getLog(MessageCipher.class);

    /**
     * 初始化对称密钥CntrKey和同步密钥SyncKey
     * 
     * @throws Exception
     */
    public static void initKeys() throws Exception {

        // initKeys stores two random 16-character strings as bytes, in the platform default
        // charset, in the SdkConfig singleton.
        String cntrKey = Random.nextString(16);
        String syncKey = Random.nextString(16);

        SdkConfig.getInstance().setCntrKey(cntrKey.getBytes());
        SdkConfig.getInstance().setSyncKey(syncKey.getBytes());
    }

    /**
     * 加密请求报文
     * 
     * @param sdkRequestHead
     *            请求头
     * @param aesKey
     *            用于加密报文的对称密钥
     */
    public static byte[] encryptRequestBytes(SDKRequestHead sdkRequestHead,
            String aesKey) throws Exception {

        // The envelope text from buildEncryptedRequest is sent as UTF-8 bytes.
        return buildEncryptedRequest(sdkRequestHead, aesKey).getBytes(
                "UTF-8");
    }

    /**
     * 构建经过加密的请求报文
     * 
     * @param sdkRequestHead
     * @param aesKey
     * @return
     * @throws Exception
     */
    public static String buildEncryptedRequest(SDKRequestHead sdkRequestHead,
            String aesKey) throws Exception {

        // 生成同步密钥和对称密钥
        String cntrKey = Random.nextString(16);
        String syncKey = Random.nextString(16);

        // These keys are local to this request: they are sent Base64-encoded in Data and are not
        // written to SdkConfig, unlike the ones from initKeys.
        byte[] cntrKeybyte = cntrKey.getBytes();
        byte[] syncKeybyte = syncKey.getBytes();

        /*
         * 用Json框架来构造包体 其中包体分为报文头(Head)和报文体(Data)两大部分, 报文头的值为对象SDKRequestHead
         * 报文体的值为包含CntrKey和SyncKey的Json对象
         */
        StringBuilder requestKeysBuilder = new StringBuilder("{");

        // 使用签名密钥对报文头进行签名
        String tmpHeadSgnContent = new StringBuilder().append(
                sdkRequestHead.getAPP_Key()).append(sdkRequestHead.getRndm_Num())
                .append(sdkRequestHead.getMAC_Adr()).append(
                        sdkRequestHead.getIP_Adr()).toString();

        // The signed content is the plain concatenation APP_Key + Rndm_Num + MAC_Adr + IP_Adr with
        // no separators. HashUtil.hash yields the SHA-256 digest as Base64, so it is decoded to
        // raw bytes before RSA signing with the private key.
        byte[] tmpHeadSgnContentSha = Base64.decode(
                HashUtil.hash(tmpHeadSgnContent.getBytes(
                        "UTF-8"), "SHA256"));

        // 使用签名密钥进行RSA签名
        String tmpHeadSgnval = RSAUtil.sign(tmpHeadSgnContentSha,
                SdkConfig.getInstance().getPrivateKey());

        // The Base64 signature is decoded and re-encoded before it is stored in Sgn. This must
        // happen before objToJSON below, or the serialized Head would not carry it.
        sdkRequestHead.setSgn(Base64
                .encode(Base64.decode(new String(tmpHeadSgnval
                        .getBytes()))));

        String requestHead = JsonUtils.objToJSON(sdkRequestHead);

        // Data holds the two fresh keys, and only the last field gets false.
        JsonUtils.appendField(requestKeysBuilder, "CntrKey", Base64.encode(cntrKeybyte),
                true);
        JsonUtils.appendField(requestKeysBuilder, "SyncKey", Base64.encode(syncKeybyte),
                false);
        String requestKeys = requestKeysBuilder.toString();

        // 此处用Json框架就完成了包体的转成字符串
        StringBuilder requestMessageBuilder = new StringBuilder("{");
        JsonUtils.appendStruct(requestMessageBuilder, "Head", requestHead, true);
        JsonUtils.appendStruct(requestMessageBuilder, "Data", requestKeys,
                false);

        // Only the Head is logged; the Data with the keys is not.
        if (log.isDebugEnabled()) {
            log.debug("开发者认证加密前的请求报文=["
                    + requestHead + "]");
        }

        // The plaintext {"Head":…,"Data":{…}} is fixed as UTF-8 bytes before the builder is reused
        // for the outer envelope.
        byte[] requestMsgBytes = requestMessageBuilder.toString().getBytes(
                "UTF-8");

        // ScrtData is the AES encryption of those bytes under aesKey. ScrtKey is aesKey itself
        // encrypted with the public key, so only the holder of the matching private key can
        // recover aesKey.
        requestMessageBuilder = new StringBuilder("{");

        // 用传入的对称密钥加密报文
        JsonUtils.appendField(requestMessageBuilder, "ScrtData", Base64
                .encode(AESUtil.encrypt(requestMsgBytes, aesKey)), true);
        // 用公钥加密对称密钥
        JsonUtils.appendField(requestMessageBuilder,
                "ScrtKey",
                Base64.encode(RSAUtil.encryptByPublicKey(aesKey.getBytes(),
                        SdkConfig.getInstance().getPublicKey())), false);
        return requestMessageBuilder.toString();
    }

    /**
     * 解析网关返回的响应报文
     * 
     * @param resp
     * @param sgnKey
     * @return
     * @throws Exception
     */
    public static Map<String, Object> parseResponse(byte[] resp, String sgnKey)
            throws Exception {

        int responseStatus = 0;

        Map<String, Object> respMap = new HashMap<String, Object>();

        // decryptResponse also saves session params when Data carries CntrKey and SyncKey, so this
        // call can change SdkConfig state.
        String strResp = decryptResponse(new String(resp, "UTF-8"), sgnKey);

        // 解析返回的response
        // 返回的包体由Head和Data构成
        String responseHeadAsString = JsonUtils.getMapObj(strResp)
                .get("Head");

        Map<String, String> respHeadMap = JsonUtils
                .getMapObj(responseHeadAsString);
        String respCode = respHeadMap.get("Txn_Rsp_Cd_Dsc");
        String respCodeTotal = respHeadMap.get("SYS_RESP_CODE");
        // status is 0 only when both Txn_Rsp_Cd_Dsc and SYS_RESP_CODE are "000000". For example,
        // "000000" with SYS_RESP_CODE "E01" gives 1, and any other Txn_Rsp_Cd_Dsc gives 1.
        if ("000000".equals(respCode)) {
            if ("000000".equals(respCodeTotal)) {
                responseStatus = 0;
                if (log.isInfoEnabled()) {
                    log.info("开发者认证成功！");
                    log.info("开发者认证收到网关的响应报文=[" + responseHeadAsString + "]");
                }
            } else {
                responseStatus = 1;
                if (log.isErrorEnabled()) {
                    log.error("开发者认证失败！");
                    log.error("开发者认证收到网关的响应报文=[" + responseHeadAsString + "]");
                }
            }
        } else {
            responseStatus = 1;
            if (log.isErrorEnabled()) {
                log.error("开发者认证失败！");
                log.error("开发者认证收到网关的响应报文=[" + responseHeadAsString + "]");
            }
        }

        // The caller gets the status as an Integer under "status" and the decrypted plain text
        // under "respValue".
        respMap.put("status", responseStatus);
        respMap.put("respValue", strResp);
        return respMap;
    }

    /**
     * 解密并验签网关返回的响应报文
     * 
     * @param strResp
     * @param sgnKey
     * @return
     * @throws Exception
     */
    public static String decryptResponse(String strResp, String sgnKey)
            throws Exception {

        // 未加密的包体只能是错误应答，校验后直接返回
        if (!isEncryptedBody(strResp)) {
            // A reply with a non-empty Head is unencrypted. checkPlain throws on a success code
            // and otherwise returns the reply as is, with no decryption and no session update.
            return checkPlain(strResp);
        }

        // 此处用Json框架就完成了包体的转成字符串
        Map<String, String> encryptedResp = JsonUtils.getMapObj(strResp);
        // sgnKey is the AES key for both ScrtData and ScrtSgn.
        String scrtData = encryptedResp.get("ScrtData");
        String scrtSgn = encryptedResp.get("ScrtSgn");
        // 用对称密钥解密报文和签名，并用公钥验签

        byte[] plainData = AESUtil.decrypt(
                Base64.decode(scrtData), sgnKey);

        String plainResp = new String(plainData, "UTF-8");

        byte[] plainSgn = AESUtil.decrypt(Base64
                .decode(scrtSgn), sgnKey);

        // ScrtSgn decrypts to the Base64 text of an RSA signature over the plaintext bytes,
        // checked with the public key. A mismatch throws CHERSA_ERROR before anything is stored.
        if (!RSAUtil.verify(plainData, SdkConfig.getInstance().getPublicKey(),
                Base64.decode(plainSgn))) {
            throw new SDKException(SDKExceptionEnums.CHERSA_ERROR);
        }

        // 此处用Json框架就完成了包体的转成字符串
        Map<String, String> respMapTmp = JsonUtils.getMapObj(plainResp);
        String responseDataAsString = respMapTmp.get("Data");
        Map<String, String> respConfNewKeyMap = JsonUtils
                .getMapObj(responseDataAsString);

        String apptoken = respConfNewKeyMap.get("APP_Token");
        String expirein = respConfNewKeyMap.get("Expirein");
        // Session params are replaced only when Data has both CntrKey and SyncKey; otherwise the
        // decrypted reply is returned and SdkConfig is untouched.
        if (respConfNewKeyMap.containsKey("CntrKey")
                && respConfNewKeyMap.containsKey("SyncKey")) {
            byte[] cntrKey = Base64.decode(respConfNewKeyMap
                    .get("CntrKey"));
            byte[] syncKey = Base64.decode(respConfNewKeyMap
                    .get("SyncKey"));

            Map<String, String> sessionParams = new HashMap<String, String>();
            // expirein is left out when it is missing or empty, while token is put even if
            // APP_Token is absent.
            if (expirein != null && !"".equals(expirein)) {
                sessionParams.put("expirein", expirein);
            }
            sessionParams.put("token", apptoken);
            // The keys arrive Base64-encoded and are stored as UTF-8 strings of the decoded bytes.
            sessionParams.put("cntrKey", new String(cntrKey, "UTF-8"));
            sessionParams.put("syncKey", new String(syncKey, "UTF-8"));
            SdkConfig.getInstance().setSessionParams(sessionParams);
        }
        return plainResp;
    }

    /**
     * 判断网关返回的包体是否为加密包体（不含Head或无法解析）
     * 
     * @param content
     * @return
     */
    private static boolean isEncryptedBody(String content) {
        // Text that fails to parse counts as encrypted, so decryptResponse tries to decrypt it
        // instead of passing it to checkPlain.
        try {
            String head = JsonUtils.getMapObj(content).get("Head");
            if (null == head || "".equals(head)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            log.error("转换json格式异常！异常报文是=[" + content + "]");
            return true;
        }
    }


    public static byte[] encryptBean(AbstractBussinessBean request, SDKRequestHead head, String dateKey, String dataKeyCirc, String tokenMd5) throws SDKException {
        try {
            // The plaintext is {"Head":<head JSON>,"Data":<request JSON>}, encrypted by the same
            // routine as encryptJson.
            StringBuilder str = new StringBuilder("{");

            JsonUtils.appendStruct(str, "Head", JsonUtils.objToJSON(head), true);

            JsonUtils.appendStruct(str, "Data", request.ReqToJsonString(), false);

            return  encryptToBytes(str.toString().getBytes("UTF-8"), dateKey, dataKeyCirc, tokenMd5);

        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("执行安全策略异常", e);
            }
            // Any failure, including encoding or JSON errors, is logged and rethrown as
            // SECURITY_ERROR, so the cause appears only in the log.
            throw new SDKException(SDKExceptionEnums.SECURITY_ERROR);
        }
    }

    /**
     * 加密
     *
     * @param str         明文报文
     * @param dateKey     报文体密钥
     * @param dataKeyCirc 签名密钥
     * @param tokenMd5    用于加密报文体密钥的密钥
     * @return  请求
     * @throws SDKException SDK异常
     */
    public static byte[] encryptJson(String str, String dateKey, String dataKeyCirc, String tokenMd5
    ) throws SDKException {
        try {

            return encryptToBytes(str.getBytes("UTF-8"), dateKey, dataKeyCirc, tokenMd5);

        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("执行安全策略异常", e);
            }
            throw new SDKException(SDKExceptionEnums.SECURITY_ERROR);
        }
    }

    /**
     * 加密
     *
     * @return  请求
     * @throws SDKException SDK异常
     */
    public static byte[] encryptJsonEnvelope(String str, String dateKeyRandom, String dataKeyCirc, String tokenMd5
    ) throws SDKException {
        try {

            // These are the same steps as encryptJson, but through encryptToEnvelopeString.
            return encryptToEnvelopeBytes(str.getBytes("UTF-8"), dateKeyRandom, dataKeyCirc, tokenMd5);

        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("执行安全策略异常", e);
            }
            throw new SDKException(SDKExceptionEnums.SECURITY_ERROR);
        }
    }
    /**
     * 加密
     *
     * @return  请求
     * @throws SDKException SDK异常
     */
    public static String encryptJsonToString(String str, String dateKeyRandom, String dataKeyCirc, String tokenMd5
    ) throws SDKException {
        try {

            // This returns the envelope JSON as text instead of UTF-8 bytes.
            return encryptToString(str.getBytes("UTF-8"), dateKeyRandom, dataKeyCirc, tokenMd5);

        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("执行安全策略异常", e);
            }
            throw new SDKException(SDKExceptionEnums.SECURITY_ERROR);
        }
    }

    private static byte[] encryptToBytes(byte[] bytes, String dataKeyRandom, String dataKeyCirc, String dataKeyTokenMd5 ) throws Exception {

        String str = encryptToString(bytes, dataKeyRandom, dataKeyCirc, dataKeyTokenMd5 );
        return str.getBytes("UTF-8");
    }

    private static byte[] encryptToEnvelopeBytes(byte[] bytes, String dataKeyRandom, String dataKeyCirc, String dataKeyTokenMd5 ) throws Exception {

        String str = encryptToEnvelopeString(bytes, dataKeyRandom, dataKeyCirc, dataKeyTokenMd5 );
        return str.getBytes("UTF-8");
    }

    private static String encryptToString(byte[] bytes, String dataKeyRandom, String dataKeyCirc, String dataKeyTokenMd5 ) throws Exception {
        // Each of the three fields is Base64. ScrtSgn is the raw SHA-256 digest of the plaintext,
        // AES-encrypted under dataKeyCirc. ScrtData is the plaintext under dataKeyRandom, and
        // ScrtKey is the bytes of dataKeyRandom under dataKeyTokenMd5. decryptEnvelope checks
        // replies with the same digest-then-AES construction.
        StringBuilder encryBuilder = new StringBuilder("{");

        // 签名：明文报文的SHA256摘要，用dataKeyCirc做AES加密
        JsonUtils.appendField(encryBuilder, "ScrtSgn", Base64.encode(AESUtil.encrypt(Base64.decode(HashUtil.hash(bytes, "SHA256")),new String(dataKeyCirc))), true);

        // 报文体
        JsonUtils.appendField(encryBuilder, "ScrtData", Base64.encode(AESUtil.encrypt(bytes, dataKeyRandom)), true);

        // 报文体密钥，用dataKeyTokenMd5做AES加密
        JsonUtils.appendField(encryBuilder, "ScrtKey", Base64.encode(AESUtil.encrypt(dataKeyRandom.getBytes(),dataKeyTokenMd5)), false);

        if(log.isDebugEnabled()){
            log.debug("交易加密前的请求报文=[" + new String(bytes, "UTF-8") + "]交易加密后的请求报文=[" + encryBuilder.toString() + "]");
        }
        return encryBuilder.toString();
    }

    private static String encryptToEnvelopeString(byte[] bytes, String dataKeyRandom, String dataKeyCirc, String dataKeyTokenMd5 ) throws Exception {
        // This builds the same three fields in the same way as encryptToString. The two are
        // separate methods, so a format change must be made in each to keep them alike.
        StringBuilder encryBuilder = new StringBuilder("{");

        // 签名：明文报文的SHA256摘要，用dataKeyCirc做AES加密
        JsonUtils.appendField(encryBuilder, "ScrtSgn", Base64.encode(AESUtil.encrypt(Base64.decode(HashUtil.hash(bytes, "SHA256")),new String(dataKeyCirc))), true);

        // 报文体
        JsonUtils.appendField(encryBuilder, "ScrtData", Base64.encode(AESUtil.encrypt(bytes, dataKeyRandom)), true);

        // 报文体密钥，用dataKeyTokenMd5做AES加密
        JsonUtils.appendField(encryBuilder, "ScrtKey", Base64.encode(AESUtil.encrypt(dataKeyRandom.getBytes(),dataKeyTokenMd5)), false);

        if(log.isDebugEnabled()){
            log.debug("交易加密前的请求报文=[" + new String(bytes, "UTF-8") + "]交易加密后的请求报文=[" + encryBuilder.toString() + "]");
        }
        return encryBuilder.toString();
    }

    /**
     * 解析出返回信息 返回码，返回信息， commonResponse中返回码/返回信息得放在
     * response.getResp()里面
     *
     * @throws Exception 异常
     */
    public static boolean parseResponse(AbstractBussinessBean response, byte[] respMsg, String contentAESKey, String dataKeyTokenMd5) throws Exception {
        // The method returns true only for the gateway codes OPN0100014 and OPN0100003; every
        // other code gives false.
        boolean result = false;
        // 获取返回报文内容
        String json = decryptBytes(respMsg, contentAESKey, dataKeyTokenMd5);
        Map<String, String> params = JsonUtils.getMapObj(json);
        String head = params.get("Head");
        String data = params.get("Data");

        // Data goes to the bean's own parser before the Head is read, so the payload is filled
        // even when the code is an error.
        response.parseReponseJson(data);
        CommonResponse commonResponse = JsonUtils.jsonToObj(head, CommonResponse.class);

        CommonResponse resp = response.getResp();

        // 响应信息

        String Txn_Rsp_Cd_Dsc = commonResponse.getTxn_Rsp_Cd_Dsc();
        String Txn_Rsp_Inf = commonResponse.getTxn_Rsp_Inf();
        // Example: Head Txn_Rsp_Cd_Dsc "000000" with SYS_RESP_CODE "B1" and SYS_RESP_DESC "x" sets
        // code B1 and info x and returns false. Txn_Rsp_Cd_Dsc "OPN0100003" with info y sets those
        // directly and returns true.
        if ("000000".equals(Txn_Rsp_Cd_Dsc) || "OPN0100014".equals(Txn_Rsp_Cd_Dsc)) {
            resp.setTxn_Rsp_Cd_Dsc(commonResponse.getSYS_RESP_CODE());
            resp.setTxn_Rsp_Inf(commonResponse.getSYS_RESP_DESC());
            if ("OPN0100014".equals(Txn_Rsp_Cd_Dsc)) {
                result = true;
            }
        } else {
            if ("OPN0100003".equals(Txn_Rsp_Cd_Dsc)) {
                result = true;
            }
            resp.setTxn_Rsp_Cd_Dsc(Txn_Rsp_Cd_Dsc);
            resp.setTxn_Rsp_Inf(Txn_Rsp_Inf);
        }


        // These fields are copied whatever the code.
        resp.setRqs_Jrnl_No(commonResponse.getRqs_Jrnl_No());
        resp.setRsp_Dt(commonResponse.getRsp_Dt());
        resp.setRsp_Tm(commonResponse.getRsp_Tm());
        resp.setSys_Evt_Trace_Id(commonResponse.getSys_Evt_Trace_Id());
        resp.setSYS_TX_STATUS(commonResponse.getSYS_TX_STATUS());

        response.setResp(resp);

        return result;
    }

    /**
     * 解析响应
     *
     * @return 响应map
     * @throws Exception 异常
     */
    public static Map<String,Object> decryptToMap(byte[] respMsg, String contentAESKey,String dataKeyTokenMd5) throws Exception {
        // The bytes are decoded as UTF-8 before the string overload runs.
        String respValue = new String(respMsg, "UTF-8");
        return decryptResponse(respValue, contentAESKey,dataKeyTokenMd5);
    }

    /**
     * 解析响应
     *
     * @return 响应JOSN字符串
     * @throws Exception 异常
     */
    public static String getRespValue(String respMsg, String contentAESKey,String dataKeyTokenMd5) throws Exception {
        String respValue = "";
        // Only the rewritten message text is kept and the dev flag is dropped; "" is returned if
        // no map comes back.
        Map<String,Object> respMap = decryptResponse(respMsg, contentAESKey,dataKeyTokenMd5);
        if(null !=respMap){
            respValue = (String)respMap.get("respValue");
        }
        return respValue;
    }

    /**
     * 解析响应
     *
     * @return 响应map
     * @throws Exception 异常
     */
    public static Map<String,Object> decryptResponse(String respMsg, String contentAESKey,String dataKeyTokenMd5) throws Exception {
        Map<String,Object> map = new HashMap<>();
        String decryptJson = decryptEnvelope(respMsg, contentAESKey, dataKeyTokenMd5);
        Map<String, String> params = JsonUtils.getMapObj(decryptJson);
        String head = params.get("Head");
        String data = params.get("Data");
        boolean dev = false;
        Map<String, String> headMap = JsonUtils.getMapObj(head);
        String Txn_Rsp_Cd_Dsc = headMap.get("Txn_Rsp_Cd_Dsc");

        // This applies the same code mapping as the bean overload of parseResponse to the Head
        // map. For example, {"Txn_Rsp_Cd_Dsc":"000000","SYS_RESP_CODE":"X1","SYS_RESP_DESC":"d"}
        // becomes {"Txn_Rsp_Cd_Dsc":"X1","Txn_Rsp_Inf":"d"}, with dev false.
        if ("000000".equals(Txn_Rsp_Cd_Dsc) || "OPN0100014".equals(Txn_Rsp_Cd_Dsc)) {
            headMap.put("Txn_Rsp_Cd_Dsc", headMap.get("SYS_RESP_CODE"));
            headMap.put("Txn_Rsp_Inf", headMap.get("SYS_RESP_DESC"));
            if ("OPN0100014".equals(Txn_Rsp_Cd_Dsc)) {
               dev = true;
            }
        } else {
            if ("OPN0100003".equals(Txn_Rsp_Cd_Dsc)) {
                dev = true;
            }
        }

        // The SYS_RESP pair is removed in every case, so callers see only Txn_Rsp_Cd_Dsc and
        // Txn_Rsp_Inf. For non-success codes those values are dropped without being used.
        headMap.remove("SYS_RESP_CODE");
        headMap.remove("SYS_RESP_DESC");
        String newHead = JsonUtils.objToJSON(headMap);
        // Data is copied back as received; only the Head is rebuilt.
        StringBuilder str = new StringBuilder("{");
        JsonUtils.appendStruct(str, "Head", newHead, true);
        JsonUtils.appendStruct(str, "Data", data, false);

        if (log.isDebugEnabled()) {
            log.debug("SDK返回给调用者的报文:"+str.toString());
        }

        // dev is true for OPN0100014 and OPN0100003, matching the boolean returned by the bean
        // overload of parseResponse.
        map.put("respValue",str.toString());
        map.put("dev",dev);
        return map;
    }

    /**
     * 解密
     *
     * @param respMsg        返回的加密报文response
     * @param dataKeyRandom  AES密钥
     * @param dataKeyTokenMd5 签名校验密钥
     * @throws Exception 异常
     * @return  请求
     */
    private static String decryptBytes(byte[] respMsg, String dataKeyRandom,String dataKeyTokenMd5) throws Exception {

        return decryptEnvelope(new String(respMsg, "UTF-8"), dataKeyRandom, dataKeyTokenMd5);

    }

    /**
     * 解密
     *
     * @param respMsg        返回的加密报文response
     * @param dataKeyRandom  AES密钥
     * @param dataKeyTokenMd5 签名校验密钥
     * @throws Exception 异常
     * @return  请求
     */
    private static String decryptEnvelope(String respMsg,String dataKeyRandom,String dataKeyTokenMd5) throws Exception {
        // A message with a Head is plain and goes to checkPlain; only a Head-less message is
        // decrypted.
        if (!hasNoHead(respMsg)) {
            return checkPlain(respMsg);
        }else {
            Map<String, String> params = JsonUtils.getMapObj(respMsg);
            String body = params.get("ScrtData");
            String scrtSgn = params.get("ScrtSgn");

            byte[] data = AESUtil.decrypt(Base64.decode(body), dataKeyRandom);
            String json = new String(data, "UTF-8");
            if (log.isDebugEnabled()) {
                log.debug("解密后的响应报文=[" + new String(data, "UTF-8") + "]");
            }

            // The plaintext is hashed with SHA-256, and the digest is AES-encrypted under
            // dataKeyTokenMd5 and Base64-encoded; the result must equal ScrtSgn exactly. Because
            // this is a string comparison, it holds only if AESUtil.encrypt gives the same output
            // for the same digest and key.
            if (!(Base64.encode (AESUtil.encrypt(Base64.decode(HashUtil.hash(data, "SHA256")),dataKeyTokenMd5)).equals(scrtSgn))) {
                throw new SDKException(SDKExceptionEnums.CHERSA_ERROR);
            }

            return json;
        }
    }

    /**
     * 明文报文只能是网关的错误应答：带成功应答码的明文报文未经加密和签名，不可信
     *
     * @param content 含Head的明文报文
     * @return 明文报文
     * @throws Exception 成功应答码的明文报文
     */
    static String checkPlain(String content) throws Exception {
        // This reads Head.Txn_Rsp_Cd_Dsc, and any exception from parsing reaches the caller.
        String code = JsonUtils.getMapObj(JsonUtils.getMapObj(content).get("Head")).get("Txn_Rsp_Cd_Dsc");
        // Three success-looking codes are refused with CHERSA_ERROR; any other code, including a
        // missing one, returns the text unchanged.
        if ("000000".equals(code) || "000000000000".equals(code) || "OPN0100014".equals(code)) {
            throw new SDKException(SDKExceptionEnums.CHERSA_ERROR);
        }
        return content;
    }

    private static boolean isTokenInvalid(String content){
        // The method returns true only when the Head parses and its Txn_Rsp_Cd_Dsc is OPN0100003.
        // No Head, a parse error, or a missing code (which throws inside the try) yields false.
        try {
            String head = JsonUtils.getMapObj(content).get("Head");
            if(null ==head || "".equals(head)){
                return false;
            }

            Map<String, String> headMap = JsonUtils.getMapObj(head);
            String Txn_Rsp_Cd_Dsc= headMap.get("Txn_Rsp_Cd_Dsc");
            if(Txn_Rsp_Cd_Dsc.equals("OPN0100003")){
                return true;
            }
        }catch (Exception e){
            log.error("token inval error");
        }
        return false;
    }

    private static boolean hasNoHead(String content){
        // Unlike isEncryptedBody, a parse failure returns false here, so decryptEnvelope hands
        // unparseable text to checkPlain, whose identical parse then throws.
        try {
            String head = JsonUtils.getMapObj(content).get("Head");
            if(null ==head || "".equals(head)){
                return true;
            }
        }catch (Exception e){
            log.error("转换json格式异常！异常报文是=[" + content + "]");
        }
        return false;
    }
}
