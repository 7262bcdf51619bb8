/*
 * Sends a request body as an HTTP or HTTPS POST and returns the whole response body as bytes. The
 * scheme of the built address selects a JDK protocol handler and the connection type. The https
 * path installs an SSLSocketFactory and browser-like header fields, while RequestHeadUtil adds the
 * SDK header fields on both paths. Both paths open direct connections without a proxy argument,
 * then share readAll, the status check, the error mapping and the cleanup in finally.
 */
package com.symetor.sdk.aes.service;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.param.ParamConstants;
import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.aes.utils.RequestHeadUtil;
import com.symetor.sdk.bean.SDKRequestHead;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.net.www.protocol.https.Handler;

/**
 * http通讯实现类
 * 
 */
public class HttpSender {
	private static Log log = LogFactory.getLog(HttpSender.class);

	/**
	 * http post方法
	 */
	public static byte[] post(String urls, byte[] request, SDKRequestHead sdkRequestHead) throws Exception {

		if (log.isDebugEnabled()) {
			log.debug("url=[" + urls + "]");
			log.debug("请求报文=[" + new String(request) + "]");
		}

		byte[] bytes = null;
		// 请求地址
		String URL = "";
		// The match is case-sensitive and a slash is always inserted, so with "fileinfo/1" the
		// address becomes fileServerUrl + "/fileinfo/1".
		if (urls.startsWith("fileinfo") || urls.startsWith("DownloadFile") || urls.startsWith("QueryFileStatus")) {
			URL = SdkConfig.fileServerUrl + "/" + urls;
		} else {
			URL = SdkConfig.publicUrl + "/" + urls;
		}

		int status = 0;
		// http 连接
		HttpURLConnection con = null;
		InputStream is = null;
		OutputStream os = null;
		// https 连接
		HttpsURLConnection connection = null;
		
		try {
			
			// The protocol is chosen from the address the request goes to, publicUrl or fileUrl.
			// The https test must come first because "https" also starts with "http". If the
			// address matches neither, is stays null and readAll fails with
			// NullPointerException, which is reported as POST_ERROR.
			if (URL.startsWith("https")) {
			/* 使用指定的协议处理器创建URL */
			URL constantUrl = new URL(null, URL, new Handler());
			connection = (HttpsURLConnection) constantUrl.openConnection();

			// 创建SSLContext对象，使用默认的信任管理器初始化
			SSLContext sslContext = SSLContext.getInstance("SSL");
			// Null key and trust managers make init fall back to the installed default factories,
			// and the SecureRandom seeds the context.
			sslContext.init(null, null, new SecureRandom());
			// 从上述SSLContext对象中得到SSLSocketFactory对象
			SSLSocketFactory ssf = sslContext.getSocketFactory();
			// A new SSLContext and factory are built on every call. RequestHeadUtil then
			// replaces the factory with the one of SdkConfig's context.
			connection.setSSLSocketFactory(ssf);

			// These three fields are set only on the https path, before RequestHeadUtil adds the
			// SDK header fields.
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

			RequestHeadUtil.addHttpsRequestHead(URL, sdkRequestHead, connection);

			// All setup above must stay before connect(), because header fields cannot be set on a
			// connection that is already open.
			connection.connect();
			os = connection.getOutputStream();
			os.write(request);
			os.flush();

			// 获取返回响应
			status = connection.getResponseCode();
			is = connection.getInputStream();

			} else if (URL.startsWith("http")) {
				/* 使用指定的协议处理器创建URL */
				URL constantUrl = new URL(null, URL, new sun.net.www.protocol.http.Handler());
				con = (HttpURLConnection) constantUrl.openConnection();
				
				RequestHeadUtil.addHttpRequestHead(URL, sdkRequestHead, con);

				// 发送请求
				con.connect();
				os = con.getOutputStream();
				os.write(request);
				os.flush();

				// 获取返回响应
				status = con.getResponseCode();
				is = con.getInputStream();
		
			} 
			
			
			// HttpURLConnection.getInputStream throws IOException for 4xx and 5xx statuses, so
			// those end as POST_ERROR. HTTPCONN_ERROR is reached only for other non-200 statuses
			// that return a body.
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
			// The SDKException from the status check is rethrown as it is. Every other exception
			// is logged with the full address and becomes POST_ERROR.
			if (e instanceof SDKException) {
				throw e;
			}
			if (log.isErrorEnabled()) {
				log.error("通讯模块异常,通讯地址=[" + URL + "]", e);
			}
			throw new SDKException(SDKExceptionEnums.POST_ERROR);

		} finally {
			// Close failures are only logged, so they never replace the returned bytes or an
			// exception that is already being thrown.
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
			
			// The branches are exclusive, so at most one of the two connections is set, and both
			// are checked so that cleanup does not depend on the scheme.
			if (connection != null) {
				connection.disconnect();
			}
			if (con != null) {
				con.disconnect();
			}
		}

		return (bytes);
	}

	private static class AllowAllHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String host, SSLSession session) {
			return true;
		}
	}

	/**
	 * read all
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		// Reads the stream into memory in ParamConstants.bufferSize chunks until read returns -1.
		// An empty body yields an empty array.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		int count;
		byte buffer[] = new byte[ParamConstants.bufferSize];
		while ((count = in.read(buffer)) > 0) {
			bout.write(buffer, 0, count);
		}
		return bout.toByteArray();
	}

}
