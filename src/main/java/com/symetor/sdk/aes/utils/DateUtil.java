/*
 * Builds date and time strings from the system clock, plus the trace id sent in request headers.
 * getSysTraceId joins ParamConstants.sdkSystemCode, the first three characters of
 * SdkConfig.appKey, a 10-digit seconds timestamp from getTimestamp and six random digits from
 * generateRandomNum.
 */
package com.symetor.sdk.aes.utils;

import com.symetor.sdk.aes.param.ParamConstants;
import com.symetor.sdk.aes.param.SdkConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Random;

/**
 * 日期转换类
 */
public class DateUtil {

	/**
	 * 随机数
	 */
	private static final String ALPHANUMERIC_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public static String[] getDateTime() {
		long tm = System.currentTimeMillis();
		DateFormat format = new SimpleDateFormat("yyyyMMdd HHmmssSSS");
		String time = format.format(tm);
		// Splitting on the single space gives a two-element array: index 0 is yyyyMMdd and index 1
		// is HHmmssSSS, including milliseconds.
		return time.split(" ");
	}

	public static String getDate() {
		long tm = System.currentTimeMillis();
		DateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(tm);
	}

	public static String getTime() {
		long tm = System.currentTimeMillis();
		DateFormat format = new SimpleDateFormat("HHmmss");
		return format.format(tm);
	}

	/**
	 * 生成10位时间戳(不足10位,补零)
	 * @return
	 */
	private static String getTimestamp() {
		String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
		if (currentTime.length() < 10) {
			return String.format("%010d", currentTime);
		}
		// Seconds since the epoch; only the last 10 digits are kept if the count ever grows
		// longer.
		return currentTime.substring(currentTime.length() - 10);
	}

	/**
	 * 生成25位唯一标识
	 *
	 * @return 25位系统唯一标识
	 */
	public static String getSysTraceId() {
		StringBuffer sbBuffer = new StringBuffer();
		// SdkConfig.appKey must have at least three characters, or substring throws.
		sbBuffer.append(ParamConstants.sdkSystemCode)
				.append(SdkConfig.appKey.substring(0, 3))
				.append(getTimestamp()).append(generateRandomNum(6));
		return sbBuffer.toString();
	}

	public static String getSysReqTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Returns len decimal digits, each 0-9 and leading zeros allowed; a len of 0 or less gives "".
	 */
	public static String generateRandomNum(int len) {
		StringBuffer sb = new StringBuffer();
		Random random = new Random();
		for (int index = 0; index < len; index++) {
			sb.append(String.valueOf(random.nextInt(10)));
		}
		return sb.toString();
	}

	/**
	 * 时间转换
	 * 
	 * @param lTimes
	 * @return
	 */
	public static String long2StringDate(Long lTimes) {
		String sDate = null;
		// Null and 0 both yield null rather than a formatted epoch time.
		if (lTimes != null && lTimes != 0L) {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sDate = format.format(lTimes);
		}
		return sDate;
	}

}
