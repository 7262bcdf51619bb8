package com.symetor.sdk.aes.service;

import org.apache.http.Header;
import org.apache.http.client.config.RequestConfig;
import com.arronlong.httpclientutil.HttpClientUtil;
import com.arronlong.httpclientutil.common.HttpConfig;
import com.arronlong.httpclientutil.common.HttpHeader;
import com.arronlong.httpclientutil.common.HttpMethods;
import com.arronlong.httpclientutil.common.HttpResult;
import com.arronlong.httpclientutil.exception.HttpProcessException;
import com.symetor.sdk.CCBSDK;
import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.aes.utils.DateUtil;
import com.symetor.sdk.bean.SDKRequestHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * httpclient通讯实现类
 * 
 */
public class HttpClientSender { 
	private static Log log = LogFactory.getLog(HttpClientSender.class);

	/**
	 * http post方法
	 */
	public static byte[] post(String urls, byte[] request, SDKRequestHead sdkRequestHead) throws Exception {

		if (log.isDebugEnabled()) {
			log.debug("url=[" + urls + "]");
			log.debug("请求报文=[" + new String(request) + "]");
		}

		Header[] headers = null;
		// 请求地址
		String URL = "";
		// Only paths starting with fileinfo, DownloadFile or QueryFileStatus use
		// SdkConfig.fileServerUrl. All others use publicUrl, and a slash is always inserted.
		if (urls.startsWith("fileinfo") || urls.startsWith("DownloadFile") || urls.startsWith("QueryFileStatus")) {
			URL = SdkConfig.fileServerUrl + "/" + urls;
		} else {
			URL = SdkConfig.publicUrl + "/" + urls;
		}

		String result = null;
		try {
			// The branch is chosen from the address the request goes to, and "https" is tested
			// before "http" because it also matches "http". Only the https branch sends
			// user-agent, accept and keep-alive. Both branches replace null optional fields with
			// "" but pass APP_Key as it is. Redirects are disabled, so a 3xx response counts as a
			// failure.
			if (URL.startsWith("https")) {
				/* 设置请求头 */
				headers = HttpHeader.custom()// 其他类型
						.userAgent("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)").accept("*/*")// 接收任意类型
						.keepAlive("true").cacheControl("no-cache")
						.other("APP_Key", sdkRequestHead.getAPP_Key())
						.other("APP_Token", sdkRequestHead.getAPP_Token()==null?"":sdkRequestHead.getAPP_Token())
						.other("IP_Adr", sdkRequestHead.getIP_Adr()==null?"":sdkRequestHead.getIP_Adr())
						.other("MAC_Adr", sdkRequestHead.getMAC_Adr()==null?"":sdkRequestHead.getMAC_Adr())
						.other("Function_ID", sdkRequestHead.getFUNCTION_ID()==null?"":sdkRequestHead.getFUNCTION_ID())
						.other("Eqmt_ID_No", sdkRequestHead.getEqmt_ID_No()==null?"":sdkRequestHead.getEqmt_ID_No())
						.other("Txn_ModDsc", sdkRequestHead.getTxn_ModDsc()==null?"":sdkRequestHead.getTxn_ModDsc())
						.other("URI", URL)
						.other("Content-Type", "application/json")
						.other("Sys_Evt_Trace_Id", DateUtil.getSysTraceId())
						.other("SYS_REQ_TIME", DateUtil.getSysReqTime())
						.build();

				/* 设置超时 */
				RequestConfig config = RequestConfig.custom().setConnectTimeout(SdkConfig.connectTimeout).setSocketTimeout(SdkConfig.readTimeout)
						.setRedirectsEnabled(false).build();

				// 发送报文请求
				result = sendRequest(HttpConfig.custom().headers(headers)// 设置headers
						.timeout(config)// 配置超时
						.url(URL)// 设置URL
						.encoding("UTF-8")// 设置请求和返回编码
						.client(CCBSDK.poolClient)// 设置请求的client对象
						.method(HttpMethods.POST)// 以POST方式发送json报文
						.json(new String(request)));
			} else if (URL.startsWith("http")) {
				/* 设置请求头 */
				headers = HttpHeader.custom()
						.cacheControl("no-cache")
						.other("APP_Key", sdkRequestHead.getAPP_Key())
						.other("APP_Token", sdkRequestHead.getAPP_Token()==null?"":sdkRequestHead.getAPP_Token())
						.other("IP_Adr", sdkRequestHead.getIP_Adr()==null?"":sdkRequestHead.getIP_Adr())
						.other("MAC_Adr", sdkRequestHead.getMAC_Adr()==null?"":sdkRequestHead.getMAC_Adr())
						.other("Function_ID", sdkRequestHead.getFUNCTION_ID()==null?"":sdkRequestHead.getFUNCTION_ID())
						.other("Eqmt_ID_No", sdkRequestHead.getEqmt_ID_No()==null?"":sdkRequestHead.getEqmt_ID_No())
						.other("Txn_ModDsc", sdkRequestHead.getTxn_ModDsc()==null?"":sdkRequestHead.getTxn_ModDsc())
						.other("URI", URL)
						.other("Content-Type", "application/json")
						.other("Sys_Evt_Trace_Id", DateUtil.getSysTraceId())
						.other("SYS_REQ_TIME", DateUtil.getSysReqTime())
						.build();

				/* 设置超时 */
				RequestConfig config = RequestConfig.custom().setConnectTimeout(SdkConfig.connectTimeout).setSocketTimeout(SdkConfig.readTimeout)
						.setRedirectsEnabled(false).build();

				// 发送报文请求
				result = sendRequest(HttpConfig.custom().headers(headers)// 设置headers
						.timeout(config)// 配置超时
						.url(URL)// 设置URL
						.encoding("UTF-8")// 设置请求和返回编码
						.client(CCBSDK.poolClient)// 设置请求的client对象
						.method(HttpMethods.POST)// 以POST方式发送json报文
						.json(new String(request)));
			}

			// If the address matches neither scheme, no request is sent and null is returned. The
			// request body and the returned bytes both use the platform default charset, while the
			// client is set to UTF-8.
			return toBytes(result); // 报文转字节输出
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("通讯模块异常,通讯地址=[" + URL + "]", e);
			}
			if (e instanceof SDKException) {// 抛出超时异常和证书异常
				// These strings are the messages sendRequest carries into SDKException. They map
				// to the POST_ERROR code with a retry message or to a certificate error, and any
				// other message falls through to POST_ERROR.
				if ("ConnectException".equals(e.getMessage())) {
					throw new SDKException(SDKExceptionEnums.POST_CONNECT_TIMEOUT);
				} else if ("SocketTimeoutException".equals(e.getMessage())) {
					throw new SDKException(SDKExceptionEnums.POST_READ_TIMEOUT);
				} else if ("SocketException".equals(e.getMessage())) {
					throw new SDKException(SDKExceptionEnums.POST_CONNECTION_RESET);
				} else if ("SSLHandshakeException".equals(e.getMessage())) {
					// This branch also covers an HTTP 400 response, because sendRequest reports
					// status 400 as SSLHandshakeException.
					throw new SDKException(SDKExceptionEnums.INITIALIZE_CER_ERROR);
				} else {
					throw new SDKException(SDKExceptionEnums.POST_ERROR);
				}
			} else {
				// Exceptions from sendAndGetResp other than HttpProcessException reach this point
				// without being wrapped and become POST_ERROR.
				throw new SDKException(SDKExceptionEnums.POST_ERROR);
			}
		}
	}

	/**
	 * 根据请求头发送请求
	 * 
	 * 状态码错误或返回结果为null抛出异常
	 */
	private static String sendRequest(HttpConfig config) throws Exception {
		HttpResult httpResult = null;
		try {

			// 发送请求
			httpResult = HttpClientUtil.sendAndGetResp(config);

			// A null result is treated as a failure, so post never continues without a status
			// code.
			if (null == httpResult) {
				if (log.isDebugEnabled()) {
					log.debug("响应httpResult是null");
				}
				throw new HttpProcessException("http response null");
			}
            
			if (200 != httpResult.getStatusCode()) { // 状态码输出
				if (log.isErrorEnabled()) {
					log.error("HTTP 响应异常 ,ResponseCode=[" + httpResult.getStatusCode() + "]");
				}
				
				if (log.isDebugEnabled()) {
					log.debug("响应报文=[" + httpResult.getResult() + "]");
				}
				// Status 400 becomes INITIALIZE_CER_ERROR in post. Every other non-200 status ends
				// as POST_ERROR.
				if (400 == httpResult.getStatusCode()) { //抛出证书异常
					throw new HttpProcessException("SSLHandshakeException"); 
				} else {
					throw new HttpProcessException("PLEASE CHECK IF THE PUBLIC_URL IS CORRECT");
				}
			}
        
		} catch (HttpProcessException e) {
			if (log.isErrorEnabled()) {
				log.error("HTTP响应异常", e);
			}
			// Only the message is kept, and post matches on it. The original exception is logged
			// here and not chained.
			throw new SDKException(e.getMessage());
		}

		return httpResult.getResult();
	}

	private static byte[] toBytes(String result) {
		byte[] ret = null;
		// The result is null only when no branch ran in post; otherwise sendRequest has already
		// checked it.
		if (null != result) {
			ret = result.getBytes();
		}
		return ret;

	}
}
