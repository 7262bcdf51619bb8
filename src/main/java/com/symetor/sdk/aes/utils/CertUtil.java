/*
 * Reads the subject common name from the X.509 certificate at SdkConfig.keyPath and caches it in
 * the public static certNo. getSubjectCN returns the cached value while it is non-empty. Otherwise
 * it loads the certificate through getX509Certificate, splits the subject name with
 * transStringToMap and stores the "CN" entry. Any failure along that path, including a subject
 * with no CN entry, surfaces as SDKException with INITIALIZE_KEYSTORE_ERROR.
 */
package com.symetor.sdk.aes.utils;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.param.SdkConfig;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 证书信息获取工具
 * 
 */
public class CertUtil {

	/**
	 * LOGGER
	 */
	private static Log log = LogFactory.getLog(CertUtil.class);

	/**
	 * 证书编号
	 */
	public static String certNo = "";

	/**
	 * 获取证书信息
	 * 
	 * @param keyPath
	 * @return
	 */
	private static X509Certificate getX509Certificate(String keyPath)
			throws Exception {
		// The file at keyPath must hold a certificate that CertificateFactory can parse as X.509,
		// in either DER or PEM encoding.
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		InputStream inputStream = new FileInputStream(keyPath);
		X509Certificate cert = (X509Certificate) cf
				.generateCertificate(inputStream);
		inputStream.close();
		return cert;
	}

	/**
	 * 解析证书信息成Map
	 * 
	 * @param subject
	 * @param delimiter
	 * @param equalSign
	 * @return
	 */
	private static Map<String, Object> transStringToMap(String subject,
			String delimiter, String equalSign) {
		Map<String, Object> map = new HashMap<String, Object>();
		String[] fieldAndValue = subject.split(delimiter);
		for (int idx = 0; idx < fieldAndValue.length; ++idx) {
			if (fieldAndValue[idx] == null || fieldAndValue[idx].length() == 0) {
				continue;
			}
			// The key is the text before the first equalSign match, trimmed. The value is
			// everything after the first '=', untrimmed, so "CN=ab=c" maps CN to "ab=c". An entry
			// with no '=' uses the whole entry as its value.
			String[] fv = fieldAndValue[idx].split(equalSign);
			String value = fieldAndValue[idx].substring(
					fieldAndValue[idx].indexOf('=') + 1,
					fieldAndValue[idx].length());
			map.put(fv[0].trim(), value);
		}
		return map;
	}

	/**
	 * 获取证书编号
	 * 
	 * @return
	 */
	public static String getSubjectCN() throws SDKException {
		// The empty string marks "not loaded yet"; once certNo is set, later calls skip reading
		// the file entirely.
		if (!"".equals(certNo)) {
			log.debug("certNo : " + certNo);
			return certNo;
		}
		String subject = "";
		try {
			X509Certificate cert = getX509Certificate(SdkConfig.keyPath);
			if (null != cert) {
				subject = cert.getSubjectDN().getName();
			}
			Map<String, Object> map = transStringToMap(subject, ",", "=");
			if (null != map) {
				certNo = map.get("CN").toString();
			}
		} catch (Exception e) {
			log.error("获取证书编号失败");
			throw new SDKException(SDKExceptionEnums.INITIALIZE_KEYSTORE_ERROR);
		}
		return certNo;
	}
}
