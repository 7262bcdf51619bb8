/*
 * Builds the error form of a gateway reply when an SDKException ends a call, either by filling a
 * business bean's CommonResponse in place or by returning a {"Head":…,"Data":{}} JSON string.
 * fillErrorResponse and buildErrorJson read the reply's Head when one is given. A Txn_Rsp_Cd_Dsc
 * of "000000" makes them use SYS_RESP_CODE and ERR_DESCRIPTION when SYS_RESP_CODE is not also
 * "000000", and any other code makes them use Txn_Rsp_Cd_Dsc and Txn_Rsp_Inf. buildFileErrorJson
 * always keeps the exception's code and takes only message text and trace fields from the reply.
 * Without a reply, the JSON builders fill the Head from the exception and take the date and time
 * from DateUtil.
 */
package com.symetor.sdk.aes.service;

import com.symetor.sdk.aes.exception.ExceptionEnums;
import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.utils.DateUtil;
import com.symetor.sdk.aes.utils.JsonUtils;
import com.symetor.sdk.bean.AbstractBussinessBean;
import com.symetor.sdk.bean.CommonResponse;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 错误响应报文构造组件
 * 
 */
public class ErrorResponseBuilder {
	private static Log log = LogFactory.getLog(ErrorResponseBuilder.class);
	
	/**
	 * 异常对象里填充错误码和错误信息
	 * 
	 * @param se  SDK异常
	 * @param resultBean 返回结果
	 */
	public static void fillErrorResponse(SDKException se, AbstractBussinessBean resultBean, String plainRsp) {
		
		// The bean's existing CommonResponse is changed in place and nothing is returned.
		CommonResponse commResp = resultBean.getResp();
		ExceptionEnums exceptionEnums = se.getExceptionEnums();
		String error = "";
		// This is the default code, replaced below when the reply's Head carries its own; if
		// parsing throws, this code stays and Txn_Rsp_Inf is left untouched.
		commResp.setTxn_Rsp_Cd_Dsc(exceptionEnums.getCode());
		if(plainRsp != null){
			try {
				Map<String, String> respMapTmp = JsonUtils.getMapObj(plainRsp);
				String plainHead = respMapTmp.get("Head");
				Map<String, String> headTmp = JsonUtils.getMapObj(plainHead);
				String rspCode = headTmp.get("Txn_Rsp_Cd_Dsc");
				
				
				// Example: Head
				// {"Txn_Rsp_Cd_Dsc":"000000","SYS_RESP_CODE":"E1","ERR_DESCRIPTION":"d"} sets code
				// E1 and info "d@<exception message>@". If SYS_RESP_CODE is also "000000", the
				// exception code stays and info becomes "@<exception message>@".
				if("000000".equals(rspCode)){
					String total = headTmp.get("SYS_RESP_CODE");
					if(!"000000".equals(total)){
						error = headTmp.get("ERR_DESCRIPTION");
						commResp.setTxn_Rsp_Cd_Dsc(total);
					}
				}else{
					commResp.setTxn_Rsp_Cd_Dsc(rspCode);
					error = headTmp.get("Txn_Rsp_Inf");
				}
				// The reply text comes first and the exception message second, the reverse of the
				// order used in buildErrorJson.
				commResp.setTxn_Rsp_Inf(error + "@" + exceptionEnums.getMessage() + "@");
				commResp.setSys_Evt_Trace_Id(headTmp.get("Sys_Evt_Trace_Id"));
			} catch (SDKException e1) {
				e1.printStackTrace();
			}
		}else{
			// With no reply, only the exception message is set and the trace id is left as it was.
			commResp.setTxn_Rsp_Inf(exceptionEnums.getMessage());
		}
		
	}
	
	/**
	 * 返回错误报文
	 * 
	 * @param se 异常
	 * @param rspjson 正常请求返回的json
	 * @return
	 */
	public static String buildErrorJson(SDKException se, String rspjson) {
		String error = "";
		ExceptionEnums exceptionEnums = se.getExceptionEnums();
		// The Head object is built field by field, and appendField is given false only for the
		// final field, Sys_Evt_Trace_Id, in every branch.
		StringBuilder responseHeadBuilder = new StringBuilder("{");
		if(rspjson != null){
			try {
				Map<String, String> respMapTmp = JsonUtils.getMapObj(rspjson);
				String plainHead = respMapTmp.get("Head");
				Map<String, String> headTmp = JsonUtils.getMapObj(plainHead);
				String rspCode = headTmp.get("Txn_Rsp_Cd_Dsc");
				// This uses the same code choice as fillErrorResponse, except that a fully
				// successful pair ("000000" and "000000") falls back to the exception's code.
				if("000000".equals(rspCode)){
					String total = headTmp.get("SYS_RESP_CODE");
					if(!"000000".equals(total)){
						error = headTmp.get("ERR_DESCRIPTION");
						JsonUtils.appendField(responseHeadBuilder, "Txn_Rsp_Cd_Dsc",
								total, true);
					}else{
						JsonUtils.appendField(responseHeadBuilder, "Txn_Rsp_Cd_Dsc",
								exceptionEnums.getCode(), true);
					}
				}else{
					JsonUtils.appendField(responseHeadBuilder, "Txn_Rsp_Cd_Dsc",
							rspCode, true);
					error = headTmp.get("Txn_Rsp_Inf");
				}
				// The message order here is the exception message, then the reply text, each
				// followed by "@".
				JsonUtils.appendField(responseHeadBuilder, "Txn_Rsp_Inf", exceptionEnums.getMessage() + "@" + error + "@",
						true);	
				JsonUtils.appendField(responseHeadBuilder, "Rqs_Jrnl_No", headTmp.get("Rqs_Jrnl_No"), true);
				JsonUtils.appendField(responseHeadBuilder, "Rsp_Dt", headTmp.get("Rsp_Dt"), true);
				JsonUtils.appendField(responseHeadBuilder, "Rsp_Tm", headTmp.get("Rsp_Tm"), true);
				JsonUtils.appendField(responseHeadBuilder, "Sys_Evt_Trace_Id", headTmp.get("Sys_Evt_Trace_Id"), false);
			} catch (Exception e1) {
				e1.printStackTrace();
				// 应答无法解析时，按SDK自身的异常组装报文头
				responseHeadBuilder.setLength(1);
				rspjson = null;
			}
		}
		// In the fallback Head no journal number or trace id is known, so they are empty, and the
		// reply date and time are the local ones from DateUtil.
		if(rspjson == null){
			JsonUtils.appendField(responseHeadBuilder, "Txn_Rsp_Cd_Dsc",
					exceptionEnums.getCode(), true);
			JsonUtils.appendField(responseHeadBuilder, "Txn_Rsp_Inf", exceptionEnums.getMessage(),
					true);
			JsonUtils.appendField(responseHeadBuilder, "Rqs_Jrnl_No", "", true);
			JsonUtils.appendField(responseHeadBuilder, "Rsp_Dt", DateUtil.getDate(), true);
			JsonUtils.appendField(responseHeadBuilder, "Rsp_Tm", DateUtil.getTime(), true);
			JsonUtils.appendField(responseHeadBuilder, "Sys_Evt_Trace_Id", "", false);
		}

		String plainHead = responseHeadBuilder.toString();

		// Data is always an empty object in these error replies.
		StringBuilder plainMsgBuilder = new StringBuilder("{");
		JsonUtils.appendStruct(plainMsgBuilder, "Head", plainHead, true);
		JsonUtils.appendStruct(plainMsgBuilder, "Data", "{}", false);

		return plainMsgBuilder.toString();
	}
	
	/**
	 * state selects where the Head comes from: 0 means responseJson is a gateway reply, and any
	 * other value means it is the file server's reply or null. The code field is the exception's
	 * in all cases.
	 */
	public static String buildFileErrorJson(SDKException se, String responseJson, int state) {
		ExceptionEnums exceptionEnums = se.getExceptionEnums();
		StringBuilder responseHeadBuilder = new StringBuilder("{");
		JsonUtils.appendField(responseHeadBuilder, "Txn_Rsp_Cd_Dsc",
				exceptionEnums.getCode(), true);
		switch (state) {
		case 1:
			break;
		case 2:
			break;
		case 0:
			// If either parse throws, the Head keeps only the code field.
			try {
				Map<String, String> respMapTmp = JsonUtils.getMapObj(responseJson);
				Map<String, String> headTmp = JsonUtils.getMapObj(respMapTmp.get("Head"));
				JsonUtils.appendField(responseHeadBuilder, "Txn_Rsp_Inf", exceptionEnums.getMessage() + "@网关" + headTmp.get("Txn_Rsp_Inf") + "@",
						true);
				JsonUtils.appendField(responseHeadBuilder, "Rqs_Jrnl_No", headTmp.get("Rqs_Jrnl_No"),
						true);
				JsonUtils.appendField(responseHeadBuilder, "Rsp_Dt", headTmp.get("Rsp_Dt"), true);
				JsonUtils.appendField(responseHeadBuilder, "Rsp_Tm", headTmp.get("Rsp_Tm"), true);
				JsonUtils.appendField(responseHeadBuilder, "Sys_Evt_Trace_Id", headTmp.get("Sys_Evt_Trace_Id"), false);
			} catch (SDKException e1) {
				e1.printStackTrace();
			}
			break;
		}
		
		// State 0 was fully handled in the switch; other states fill the same fields here,
		// wrapping the exception message and the reply's Txn_Rsp_Inf in fixed text.
		if(state == 0){
			// 报文头已按网关应答组装
		}else if(responseJson != null){
			try {
				Map<String, String> respMapTmp = JsonUtils.getMapObj(responseJson);
				Map<String, String> headTmp = JsonUtils.getMapObj(respMapTmp.get("Head"));
				JsonUtils.appendField(responseHeadBuilder, "Txn_Rsp_Inf", "文件传输服务器" + exceptionEnums.getMessage() + "@验证开发者" + headTmp.get("Txn_Rsp_Inf") + "@",
						true);
				JsonUtils.appendField(responseHeadBuilder, "Rqs_Jrnl_No", headTmp.get("Rqs_Jrnl_No"),
						true);
				JsonUtils.appendField(responseHeadBuilder, "Rsp_Dt", headTmp.get("Rsp_Dt"), true);
				JsonUtils.appendField(responseHeadBuilder, "Rsp_Tm", headTmp.get("Rsp_Tm"), true);
				JsonUtils.appendField(responseHeadBuilder, "Sys_Evt_Trace_Id", headTmp.get("Sys_Evt_Trace_Id"), false);
			} catch (SDKException e1) {
				e1.printStackTrace();
			}
		}else{
			// With no reply, the journal number and trace id are empty and the date and time are
			// local.
			JsonUtils.appendField(responseHeadBuilder, "Txn_Rsp_Inf", exceptionEnums.getMessage(),
					true);
			JsonUtils.appendField(responseHeadBuilder, "Rqs_Jrnl_No", "", true);
			JsonUtils.appendField(responseHeadBuilder, "Rsp_Dt", DateUtil.getDate(), true);
			JsonUtils.appendField(responseHeadBuilder, "Rsp_Tm", DateUtil.getTime(), true);
			JsonUtils.appendField(responseHeadBuilder, "Sys_Evt_Trace_Id", "", false);
		}
		

		String responseHead = responseHeadBuilder.toString();

		StringBuilder responseDataBuilder = new StringBuilder("{");
		JsonUtils.appendStruct(responseDataBuilder, "Head", responseHead, true);
		JsonUtils.appendStruct(responseDataBuilder, "Data", "{}", false);

		return responseDataBuilder.toString();
	}
}
