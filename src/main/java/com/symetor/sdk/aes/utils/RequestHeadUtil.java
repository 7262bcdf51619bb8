/*
 * Prepares an HTTP or HTTPS connection for a JSON POST and fills in its request headers from an
 * SDKRequestHead. Both methods set the same flags, timeouts and headers. The HTTPS method also
 * installs the socket factory from the SSL context held by the SdkConfig singleton. Each call
 * generates a new Sys_Evt_Trace_Id through DateUtil and a SYS_REQ_TIME in epoch milliseconds, so
 * the methods should run once per connection and before it connects.
 */
package com.symetor.sdk.aes.utils;

import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.bean.SDKRequestHead;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * 请求HTTP Head 工具类
 */
public class RequestHeadUtil {


    /**
     * 添加https请求头
     *
     * @param reqUrl
     * @param requestHead
     * @param httpsConn
     * @throws Exception
     */
    public static void addHttpsRequestHead(String reqUrl,
                                           SDKRequestHead requestHead, HttpsURLConnection httpsConn)
            throws Exception {


        // setDoOutput lets the caller write the JSON body. These setters and addRequestProperty
        // throw IllegalStateException once the connection is open.
        httpsConn.setDoOutput(true);
        httpsConn.setDoInput(true);
        httpsConn.setConnectTimeout(SdkConfig.connectTimeout);
        httpsConn.setReadTimeout(SdkConfig.readTimeout);
        httpsConn.setRequestMethod("POST");
        httpsConn.setUseCaches(false);
        //请求头数据
        httpsConn.addRequestProperty("APP_Key", requestHead.getAPP_Key());
        httpsConn.addRequestProperty("APP_Token",
                requestHead.getAPP_Token() == null ? "" : requestHead
                        .getAPP_Token());
        httpsConn.addRequestProperty("IP_Adr",
                requestHead.getIP_Adr() == null ? "" : requestHead.getIP_Adr());
        httpsConn.addRequestProperty("MAC_Adr",
                requestHead.getMAC_Adr() == null ? "" : requestHead.getMAC_Adr());
        httpsConn
                .addRequestProperty("Function_ID",
                        requestHead.getFUNCTION_ID() == null ? ""
                                : requestHead.getFUNCTION_ID());
        // 设备号，非必输项
        httpsConn.addRequestProperty("Eqmt_ID_No",
                requestHead.getEqmt_ID_No() == null ? ""
                        : requestHead.getEqmt_ID_No());
        httpsConn.addRequestProperty("Txn_ModDsc",
                requestHead.getTxn_ModDsc() == null ? ""
                        : requestHead.getTxn_ModDsc());
        // URI carries reqUrl exactly as given, separately from the URL the connection itself
        // targets.
        httpsConn.addRequestProperty("URI", reqUrl);
        httpsConn.addRequestProperty("Content-Type", "application/json");
        // addRequestProperty appends rather than replaces, so calling this method twice on one
        // connection gives each header two values.
        httpsConn.addRequestProperty("Sys_Evt_Trace_Id", DateUtil.getSysTraceId());
        httpsConn.addRequestProperty("SYS_REQ_TIME", DateUtil.getSysReqTime());
        //设置SSL套接字工厂
        httpsConn.setSSLSocketFactory(SdkConfig.getInstance().getSslContext().getSocketFactory());
    }

    /**
     * 添加http请求头
     *
     * @param reqUrl
     * @param requestHead
     * @param httpConn
     * @throws Exception
     */
    public static void addHttpRequestHead(String reqUrl,
                                          SDKRequestHead requestHead, HttpURLConnection httpConn)
            throws Exception {
        // Applies the same settings and headers as addHttpsRequestHead, in a slightly different
        // order and without an SSL socket factory; the order does not change which values are
        // sent.
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setConnectTimeout(SdkConfig.connectTimeout);
        httpConn.setReadTimeout(SdkConfig.readTimeout);
        httpConn.setRequestMethod("POST");
        httpConn.setUseCaches(false);
        //请求头数据
        httpConn.addRequestProperty("APP_Key", requestHead.getAPP_Key());
        httpConn.addRequestProperty("APP_Token",
                requestHead.getAPP_Token() == null ? "" : requestHead
                        .getAPP_Token());
        httpConn.addRequestProperty("IP_Adr",
                requestHead.getIP_Adr() == null ? "" : requestHead.getIP_Adr());
        httpConn.addRequestProperty("MAC_Adr",
                requestHead.getMAC_Adr() == null ? "" : requestHead.getMAC_Adr());
        httpConn
                .addRequestProperty("Function_ID",
                        requestHead.getFUNCTION_ID() == null ? ""
                                : requestHead.getFUNCTION_ID());
        httpConn.addRequestProperty("Content-Type", "application/json");

        // 设备号，非必输项
        httpConn.addRequestProperty("Eqmt_ID_No",
                requestHead.getEqmt_ID_No() == null ? ""
                        : requestHead.getEqmt_ID_No());
        httpConn.addRequestProperty("Txn_ModDsc",
                requestHead.getTxn_ModDsc() == null ? ""
                        : requestHead.getTxn_ModDsc());
        httpConn.addRequestProperty("URI", reqUrl);
        // Each call builds a new trace id from the system code, three appKey characters, a seconds
        // timestamp and six random digits. Two calls within the same second therefore differ only
        // in the random part.
        httpConn.addRequestProperty("Sys_Evt_Trace_Id", DateUtil.getSysTraceId());
        httpConn.addRequestProperty("SYS_REQ_TIME", DateUtil.getSysReqTime());
    }


}
