package com.symetor.sdk.aes.param;

/**
 * SDK版本和语言常量
 */
public class SdkConstants {
	
	// SDK build 版本
	public static final String sdkVersion = "Java-SDK-1.3.2";
	
	// 语言
	public static final String language = "java"; 

}
