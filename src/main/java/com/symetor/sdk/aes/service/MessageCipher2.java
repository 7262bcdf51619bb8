package com.symetor.sdk.aes.service;

import cn.com.infosec.cobp.AESUtil;
import cn.com.infosec.cobp.HashUtil;
import cn.com.infosec.cobp.util.Base64;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.utils.JsonUtils;
import com.symetor.sdk.bean.AbstractBussinessBean;
import com.symetor.sdk.bean.CommonResponse;
import com.symetor.sdk.bean.SDKRequestHead;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 报文处理
 *
 */
public class MessageCipher2 {

    private static Log log = LogFactory.getLog(MessageCipher2.class);


    public static byte[] encryptBean(AbstractBussinessBean request, SDKRequestHead head, String dateKey, String dataKeyCirc, String tokenMd5) throws SDKException {
        String encryptedJson = null;
        try {
            StringBuilder str = new StringBuilder("{");

            JsonUtils.appendStruct(str, "Head", JsonUtils.objToJSON(head), true);

            JsonUtils.appendStruct(str, "Data", request.ReqToJsonString(), false);

            return  encryptToBytes(str.toString().getBytes("UTF-8"), dateKey, dataKeyCirc, tokenMd5);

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
        boolean result = false;
        // 获取返回报文内容
        String json = decryptBytes(respMsg, contentAESKey, dataKeyTokenMd5);
        Map<String, String> params = JsonUtils.getMapObj(json);
        String head = (String) params.get("Head");
        String data = (String) params.get("Data");

        response.parseReponseJson(data);
        CommonResponse commonResponse = JsonUtils.jsonToObj(head, CommonResponse.class);

        CommonResponse resp = response.getResp();

        // 响应信息

        String Txn_Rsp_Cd_Dsc = commonResponse.getTxn_Rsp_Cd_Dsc();
        String Txn_Rsp_Inf = commonResponse.getTxn_Rsp_Inf();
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
        String decryptJason = decryptEnvelope(respMsg, contentAESKey, dataKeyTokenMd5);
        Map<String, String> params = JsonUtils.getMapObj(decryptJason);
        String head = (String) params.get("Head");
        String data = (String) params.get("Data");
        boolean dev = false;
        Map<String, String> headMap = JsonUtils.getMapObj(head);
        String Txn_Rsp_Cd_Dsc = (String)headMap.get("Txn_Rsp_Cd_Dsc");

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

        headMap.remove("SYS_RESP_CODE");
        headMap.remove("SYS_RESP_DESC");
        String head2 = JsonUtils.objToJSON(headMap);
        StringBuilder str = new StringBuilder("{");
        JsonUtils.appendStruct(str, "Head", head2, true);
        JsonUtils.appendStruct(str, "Data", data, false);

        if (log.isDebugEnabled()) {
            log.debug("SDK返回给调用者的报文:"+str.toString());
        }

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

        String decryptJason = decryptEnvelope(new String(respMsg, "UTF-8"), dataKeyRandom, dataKeyTokenMd5);

        return decryptJason;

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
        if (!hasNoHead(respMsg)) {
            return checkPlain(respMsg);
        }else {
            Map<String, String> params = JsonUtils.getMapObj(respMsg);
            String body = (String) params.get("ScrtData");
            String scrtSgn = (String) params.get("ScrtSgn");

            byte[] data = AESUtil.decrypt(Base64.decode(body), dataKeyRandom);
            String json = new String(data, "UTF-8");
            if (log.isDebugEnabled()) {
                log.debug("解密后的响应报文=[" + new String(data, "UTF-8") + "]");
            }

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
        String code = JsonUtils.getMapObj(JsonUtils.getMapObj(content).get("Head")).get("Txn_Rsp_Cd_Dsc");
        if ("000000".equals(code) || "000000000000".equals(code) || "OPN0100014".equals(code)) {
            throw new SDKException(SDKExceptionEnums.CHERSA_ERROR);
        }
        return content;
    }

    private static boolean isTokenInvalid(String content){
        try {
            String head = (String) JsonUtils.getMapObj(content).get("Head");
            if(null ==head || "".equals(head)){
                return false;
            }

            Map<String, String> headMap = JsonUtils.getMapObj(head);
            String Txn_Rsp_Cd_Dsc= (String)headMap.get("Txn_Rsp_Cd_Dsc");
            if(Txn_Rsp_Cd_Dsc.equals("OPN0100003")){
                return true;
            }
        }catch (Exception e){
            log.error("token inval error");
        }
        return false;
    }

    private static boolean hasNoHead(String content){
        try {
            String head = (String) JsonUtils.getMapObj(content).get("Head");
            if(null ==head || "".equals(head)){
                return true;
            }
        }catch (Exception e){
            log.error("转换json格式异常！异常报文是=[" + content + "]");
        }
        return false;
    }
}
