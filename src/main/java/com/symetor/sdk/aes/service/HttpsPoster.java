/*
 * Sends a request body as an HTTPS POST and returns the whole response body as bytes. post builds
 * the address from SdkConfig, opens an HttpsURLConnection through ChannelRequestHandler's proxy,
 * and hands it to configureConnection. configureConnection sets the timeouts, the header fields
 * and the socket factory. The body is then written and the reply is collected by readAll, non-200
 * and other failures become SDKException, and the streams and connection are released in finally.
 */
package com.symetor.sdk.aes.service;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.param.ParamConstants;
import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.aes.utils.DateUtil;
import com.symetor.sdk.bean.SDKRequestHead;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.net.www.protocol.https.Handler;

/**
 * https通讯实现类
 * 
 */
public class HttpsPoster {
	private static Log log = LogFactory.getLog(HttpsPoster.class);

	/**
	 * https post方法
	 */
	public static byte[] post(String urls, byte[] request, SDKRequestHead sdkRequestHead) throws Exception {

		if (log.isDebugEnabled()) {
			log.debug("url=[" + urls + "]");
			log.debug("请求报文=[" + new String(request) + "]");
		}

		// 请求地址
		String URL = "";
		// Only paths starting with fileinfo, DownloadFile or QueryFileStatus go to
		// SdkConfig.fileServerUrl. All others go to publicUrl, with a slash always inserted between
		// them.
		if (urls.startsWith("fileinfo") || urls.startsWith("DownloadFile") || urls.startsWith("QueryFileStatus")) {
			URL = SdkConfig.fileServerUrl + "/" + urls;
		} else {
			URL = SdkConfig.publicUrl + "/" + urls;
		}

		HttpsURLConnection con = null;
		InputStream is = null;
		OutputStream os = null;
		byte[] bytes = null;

		try {
			/* 使用指定的协议处理器创建URL */
			URL constantUrl = new URL(null, URL, new Handler());

			// The https handler is passed explicitly when the URL is built, so the protocol lookup
			// is skipped. The cast expects the connection that handler produces.
			con = (HttpsURLConnection) constantUrl.openConnection(ChannelRequestHandler.proxy());
			
			// Must come before connect(), because the request method, the header fields and the
			// socket factory have to be in place when the TLS connection opens.
			configureConnection(URL, sdkRequestHead, con);

			// 发送请求
			con.connect();
			os = con.getOutputStream();
			os.write(request);
			os.flush();

			// 获取返回响应
			int status = con.getResponseCode();
			is = con.getInputStream();

			// A 4xx or 5xx status makes getInputStream throw IOException, which ends as
			// POST_ERROR. Only other non-200 statuses with a readable body reach HTTPCONN_ERROR.
			bytes = readAll(is);

			if (200 != status) {
				if (log.isErrorEnabled()) {
					log.error("HTTP 响应异常 ,ResponseCode=[" + status + "]");
				}
				throw new SDKException(SDKExceptionEnums.HTTPCONN_ERROR);
			}

			if (log.isDebugEnabled()) {
				log.debug("响应报文=[" + new String(bytes) + "]");
			}

		} catch (Exception e) {
			// The SDKException from the status check passes through. Other failures, such as
			// handshake, timeout or connection errors, are logged with the address and collapse to
			// POST_ERROR.
			if (e instanceof SDKException) {
				throw e;
			}
			if (log.isErrorEnabled()) {
				log.error("通讯模块异常,通讯地址=[" + URL + "]", e);
			}
			throw new SDKException(SDKExceptionEnums.POST_ERROR);

		} finally {
			// Close errors are only logged, so neither the result nor an exception in flight is
			// replaced.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					if (log.isErrorEnabled()) {
						log.error("关闭输出流异常", e);
					}
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					if (log.isErrorEnabled()) {
						log.error("关闭输入流异常", e);
					}
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}

		return (bytes);
	}

	/**
	 * The timeouts come from SdkConfig, setDoOutput allows the body to be written, and caching is
	 * turned off. URI holds the full address, and the trace id and request time are generated on
	 * each call.
	 */
	private static void configureConnection(String urls, SDKRequestHead sdkRequestHead, HttpsURLConnection conn)
			throws Exception {
		conn.setDoOutput(true);
		conn.setDoInput(true);
		// 设置连接超时
		conn.setConnectTimeout(SdkConfig.connectTimeout);
		// 设置读取数据超时
		conn.setReadTimeout(SdkConfig.readTimeout);
		// 设置连接请求方式
		conn.setRequestMethod("POST");
		// 不使用缓存
		conn.setUseCaches(false);

		// 报文头增加信息
		conn.addRequestProperty("APP_Key", sdkRequestHead.getAPP_Key());
		conn.addRequestProperty("APP_Token", sdkRequestHead.getAPP_Token());
		conn.addRequestProperty("IP_Adr", sdkRequestHead.getIP_Adr());
		conn.addRequestProperty("MAC_Adr", sdkRequestHead.getMAC_Adr());
		conn.addRequestProperty("Eqmt_ID_No", sdkRequestHead.getEqmt_ID_No());
		conn.addRequestProperty("Txn_ModDsc", sdkRequestHead.getTxn_ModDsc());
		conn.addRequestProperty("URI", urls);

		conn.addRequestProperty("Content-Type", "application/json");
		// 报文头增加追踪ID和请求时间
		conn.addRequestProperty("Sys_Evt_Trace_Id", DateUtil.getSysTraceId());
		conn.addRequestProperty("SYS_REQ_TIME", DateUtil.getSysReqTime());

		// Every request shares the socket factory of the single SdkConfig context, so key
		// and trust material come from that one place.
		conn.setSSLSocketFactory(SdkConfig.getInstance().getSslContext().getSocketFactory());

	}

	/**
	 * read all
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		// Reads until read returns -1, in ParamConstants.bufferSize chunks held in memory. An
		// empty body gives an empty array.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		int count;
		byte buffer[] = new byte[ParamConstants.bufferSize];
		while ((count = in.read(buffer)) > 0) {
			bout.write(buffer, 0, count);
		}
		return bout.toByteArray();
	}

}
