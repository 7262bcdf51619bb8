/*
 * Builds request headers for outgoing SDK calls by filling a head object with the configured app
 * key, a new random value, an access token, the local MAC and IP addresses, fixed client
 * descriptors and the current request date and time. createRequestHead fills the head carried by a
 * business bean. The two JSON variants start from a new head and first copy business fields from
 * the Head object of a raw JSON message. The transfer variant also copies Slice_ID.
 */
package com.symetor.sdk.aes.service;

import cn.com.infosec.cobp.Random;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.aes.utils.DateUtil;
import com.symetor.sdk.aes.utils.JsonUtils;
import com.symetor.sdk.aes.utils.LocalAddressUtil;
import com.symetor.sdk.bean.AbstractBussinessBean;
import com.symetor.sdk.bean.SDKRequestHead;
import com.symetor.sdk.bean.TransferRequestHead;

import java.util.Map;

/**
 * 装配请求头
 *
 */
public class RequestHeadFactory {

    /**
     * 创建请求头
     *
     * @param txnItem 交易信息
     * @param request 请求
     * @param tokenValue token
     * @return SDKRequestHead
     * @throws Exception
     */
    public static SDKRequestHead createRequestHead(String txnItem, AbstractBussinessBean request,  String tokenValue) throws Exception {

        // With no bean, a blank SDKRequestHead is used; otherwise the setters below write onto the
        // object returned by request.getRequestHead(), so fields already set there and not
        // overwritten here are kept.
        SDKRequestHead requestHead = null;
        if (null == request) {
            requestHead = new SDKRequestHead();
        } else {
            requestHead = request.getRequestHead();
        }

        requestHead.setAPP_Key(SdkConfig.appKey);
        // A new random value is drawn on every call rather than reused across heads.
        String rndm_Num = Random.nextString(16);
        requestHead.setRndm_Num(rndm_Num);
        // An explicit token wins; with null, the token comes from the "token" entry of the
        // SdkConfig token cache, and if that cache is null, APP_Token ends up null.
        if(null == tokenValue){
            Map<String, String> hashMap = SdkConfig.getInstance().getTokenCache();
            tokenValue = null == hashMap ? null : hashMap.get("token");
            requestHead.setAPP_Token(tokenValue);
        }else {
            requestHead.setAPP_Token(tokenValue);
        }

        requestHead.setMAC_Adr(LocalAddressUtil.getMacAddress());

        requestHead.setIP_Adr(LocalAddressUtil.getIpAddress());

        requestHead.setTxn_ModDsc("java");

        requestHead.setSDK_VNo("Java-SDK-1.3.2");

        // Index 0 goes to the request date and index 1 to the request time, both read from a
        // single call.
        String[] dateTime = DateUtil.getDateTime();

        requestHead.setRqs_Dt(dateTime[0]);

        requestHead.setRqs_Tm(dateTime[1]);

        return requestHead;
    }

    /**
     * 根据报文原文的 Head 创建请求头
     *
     * @param txnItem 交易信息
     * @param json    json原文
     * @param tokenValue    token
     * @return SDKRequestHead
     * @throws Exception
     */
    public static SDKRequestHead createRequestHeadFromJson(String txnItem, String json, String tokenValue) throws Exception {

        // Always starts from a new head, so only the seven Head fields copied below and the SDK
        // fields set afterwards are filled in.
        SDKRequestHead requestHead =  new SDKRequestHead() ;

        // The Head value is taken from the outer JSON as a string and parsed again into a flat
        // map; if that map is null, the business fields are skipped but the app key, token,
        // addresses and timestamps are still set.
        String reqHead = JsonUtils.getMapObj(json).get("Head");

        Map<String, String> readHeadMap = JsonUtils.getMapObj(reqHead);

        if(null != readHeadMap){

            requestHead.setAPI_VNo(readHeadMap.get("API_VNo"));

            requestHead.setMrch_ID(readHeadMap.get("Mrch_ID"));

            requestHead.setRcvPrt_AccNo(readHeadMap.get("RcvPrt_AccNo"));

            requestHead.setPD_VNo(readHeadMap.get("PD_VNo"));

            requestHead.setPyr_AccNo(readHeadMap.get("Pyr_AccNo"));

            requestHead.setRcvPy_Amt(readHeadMap.get("RcvPy_Amt"));

            requestHead.setRqs_Jrnl_No(readHeadMap.get("Rqs_Jrnl_No"));

        }

        requestHead.setAPP_Key(SdkConfig.appKey);
        String rndm_Num = Random.nextString(16);
        requestHead.setRndm_Num(rndm_Num);
        // Unlike createRequestHead, a null token is not looked up in the cache; APP_Token is then
        // simply null.
        requestHead.setAPP_Token(tokenValue);

        requestHead.setMAC_Adr(LocalAddressUtil.getMacAddress());

        requestHead.setIP_Adr(LocalAddressUtil.getIpAddress());

        requestHead.setTxn_ModDsc("java");

        requestHead.setSDK_VNo("Java-SDK-1.3.2");

        String[] dateTime = DateUtil.getDateTime();

        requestHead.setRqs_Dt(dateTime[0]);

        requestHead.setRqs_Tm(dateTime[1]);

        return requestHead;
    }

    /**
     * 根据报文原文的 Head 创建转账请求头
     *
     * @param txnItem 交易信息
     * @param json    json原文
     * @param tokenValue    token
     * @return TransferRequestHead
     * @throws SDKException
     */
    public static TransferRequestHead createTransferHead(String txnItem, String json, String tokenValue) throws SDKException {

        // Same steps as createRequestHeadFromJson but on a TransferRequestHead, with Slice_ID
        // copied as an eighth field.
        TransferRequestHead requestHead = new TransferRequestHead();

        String reqHead = JsonUtils.getMapObj(json).get("Head");

        Map<String, String> readHeadMap = JsonUtils.getMapObj(reqHead);

        if(null != readHeadMap){

            requestHead.setAPI_VNo(readHeadMap.get("API_VNo"));

            requestHead.setMrch_ID(readHeadMap.get("Mrch_ID"));

            requestHead.setRcvPrt_AccNo(readHeadMap.get("RcvPrt_AccNo"));

            requestHead.setPD_VNo(readHeadMap.get("PD_VNo"));

            requestHead.setPyr_AccNo(readHeadMap.get("Pyr_AccNo"));

            requestHead.setRcvPy_Amt(readHeadMap.get("RcvPy_Amt"));

            requestHead.setRqs_Jrnl_No(readHeadMap.get("Rqs_Jrnl_No"));

            requestHead.setSlice_ID(readHeadMap.get("Slice_ID"));

        }

        requestHead.setAPP_Key(SdkConfig.appKey);
        String rndm_Num = Random.nextString(16);
        requestHead.setRndm_Num(rndm_Num);
        requestHead.setAPP_Token(tokenValue);

        requestHead.setMAC_Adr(LocalAddressUtil.getMacAddress());

        requestHead.setIP_Adr(LocalAddressUtil.getIpAddress());

        requestHead.setTxn_ModDsc("java");

        // Transfer heads report "1.0.3" here, not the "Java-SDK-1.3.2" set by the other two
        // methods.
        requestHead.setSDK_VNo("1.0.3");

        String[] dateTime = DateUtil.getDateTime();

        requestHead.setRqs_Dt(dateTime[0]);

        requestHead.setRqs_Tm(dateTime[1]);

        return requestHead;
    }
}
