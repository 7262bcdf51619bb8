/*
 * Converts between objects and JSON with fastjson, and appends key/value pairs to a JSON string by
 * hand. The append helpers write no opening brace and escape nothing. The caller therefore writes
 * "{" first and passes append=false on the last pair to close the object.
 */
package com.symetor.sdk.aes.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.symetor.sdk.aes.exception.SDKException;

import java.util.Map;

/**
 * json工具类
 */
public class JsonUtils {

	/**
	 * 将对象转换为json字符串
	 * 
	 * @param model
	 * @return
	 * @throws Exception
	 */
	public static String objToJSON(Object model) throws Exception {
        return JSON.toJSONString(model);
	}

	/**
	 * 将json字符串转换为对象
	 *
	 * @param jsonStr
	 * @param className
	 * @return
	 * @throws Exception
	 */
	public static <T> T jsonToObj(String jsonStr, Class<T> className)
			throws Exception {
		return JSON.parseObject(jsonStr, className);
	}

	public static Map<String,String> getMapObj(String jsonStr)
					throws SDKException {
		// The anonymous TypeReference keeps the Map<String, String> type arguments at runtime, so
		// fastjson knows the target map type.
		return JSON.parseObject(jsonStr, new TypeReference<Map<String, String>>(){});
	}

	/**
	 * 拼装json字符串，结构类型数据
	 * 
	 * @param sb
	 * @param key
	 * @param value
	 * @param append
	 */
	public static void appendStruct(StringBuilder sb, String key,
			String value, boolean append) {
		// The value goes in unquoted, so it must already be valid JSON. For example, after "{",
		// appendField(sb,"a","1",true) then appendStruct(sb,"b","{\"c\":2}",false) gives
		// {"a":"1","b":{"c":2}}.
		sb.append("\"").append(key).append("\":").append(value);
		if (append) {
			sb.append(",");
		} else {
			sb.append("}");
		}
	}

	/**
	 * 拼装json字符串 字段类型数据
	 * 
	 * @param sb
	 * @param key
	 * @param value
	 * @param append
	 */

	public static void appendField(StringBuilder sb, String key, String value,
			boolean append) {
		sb.append("\"").append(key).append("\":\"").append(value).append("\"");
		if (append) {
			sb.append(",");
		} else {
			sb.append("}");
		}
	}

	/**
	 * Produces the same output as the StringBuilder overloads, for callers that build with a
	 * StringBuffer.
	 */
	public static void appendStruct(StringBuffer sb, String key, String value,
			boolean append) {
		sb.append("\"").append(key).append("\":").append(value);
		if (append) {
			sb.append(",");
		} else {
			sb.append("}");
		}
	}

	public static void appendField(StringBuffer sb, String key, String value,
			boolean append) {
		sb.append("\"").append(key).append("\":\"").append(value).append("\"");
		if (append) {
			sb.append(",");
		} else {
			sb.append("}");
		}
	}

}
