package com.symetor.sdk.aes.service;

import cn.com.infosec.cobp.AESUtil;
import cn.com.infosec.cobp.RSAUtil;
import cn.com.infosec.cobp.util.Base64;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.aes.utils.JsonUtils;
import com.symetor.sdk.bean.SDKRequestHead;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 报文加密服务组件
 */
public class MessageCipher {

	private static Log log = LogFactory.getLog(MessageCipher.class);

	/**
	 * 初始化对称密钥CntrKey和同步密钥SyncKey
	 * 
	 * @throws Exception
	 */
	public static void initKeys() throws Exception {

		String cntrKey = cn.com.infosec.cobp.Random.nextString(16);
		String syncKey = cn.com.infosec.cobp.Random.nextString(16);

		SdkConfig.getInstance().setCntrKey(cntrKey.getBytes());
		SdkConfig.getInstance().setSyncKey(syncKey.getBytes());
	}

	/**
	 * 加密请求报文
	 * 
	 * @param sdkRequestHead
	 *            请求头
	 * @param aesKey
	 *            用于加密报文的对称密钥
	 */
	public static byte[] encryptRequestBytes(SDKRequestHead sdkRequestHead,
			String aesKey) throws Exception {

		return buildEncryptedRequest(sdkRequestHead, aesKey).getBytes(
				"UTF-8");
	}

	/**
	 * 构建经过加密的请求报文
	 * 
	 * @param sdkRequestHead
	 * @param aesKey
	 * @return
	 * @throws Exception
	 */
	public static String buildEncryptedRequest(SDKRequestHead sdkRequestHead,
			String aesKey) throws Exception {

		// 生成同步密钥和对称密钥
		String cntrKey = cn.com.infosec.cobp.Random.nextString(16);
		String syncKey = cn.com.infosec.cobp.Random.nextString(16);

		byte[] cntrKeybyte = cntrKey.getBytes();
		byte[] syncKeybyte = syncKey.getBytes();

		/*
		 * 用Json框架来构造包体 其中包体分为报文头(Head)和报文体(Data)两大部分, 报文头的值为对象SDKRequestHead
		 * 报文体的值为包含CntrKey和SyncKey的Json对象
		 */
		StringBuilder requestHeadBuilder = new StringBuilder("{");

		// 使用签名密钥对报文头进行签名
		String tmpHeadSgnContent = new StringBuilder().append(
				sdkRequestHead.getAPP_Key()).append(sdkRequestHead.getRndm_Num())
				.append(sdkRequestHead.getMAC_Adr()).append(
						sdkRequestHead.getIP_Adr()).toString();

		byte[] tmpHeadSgnContentSha = null;
		tmpHeadSgnContentSha = cn.com.infosec.cobp.util.Base64.decode(
				cn.com.infosec.cobp.HashUtil.hash(tmpHeadSgnContent.getBytes(
						"UTF-8"), "SHA256"));

		// 使用签名密钥进行RSA签名
		String tmpHeadSgnval = RSAUtil.sign(tmpHeadSgnContentSha,
				SdkConfig.getInstance().getPrivateKey());

		sdkRequestHead.setSgn(cn.com.infosec.cobp.util.Base64
				.encode(cn.com.infosec.cobp.util.Base64.decode(new String(tmpHeadSgnval
						.getBytes()))));

		String requestHead = JsonUtils.objToJSON(sdkRequestHead);

		JsonUtils.appendField(requestHeadBuilder, "CntrKey", Base64.encode(cntrKeybyte),
				true);
		JsonUtils.appendField(requestHeadBuilder, "SyncKey", Base64.encode(syncKeybyte),
				false);
		String requestCioaKey = requestHeadBuilder.toString();

		// 此处用Json框架就完成了包体的转成字符串
		StringBuilder requestMessageBuilder = new StringBuilder("{");
		JsonUtils.appendStruct(requestMessageBuilder, "Head", requestHead, true);
		JsonUtils.appendStruct(requestMessageBuilder, "Data", requestCioaKey,
				false);

		if (log.isDebugEnabled()) {
			log.debug("开发者认证加密前的请求报文=["
					+ requestHead + "]");
		}

		byte[] requestMsgBytes = requestMessageBuilder.toString().getBytes(
				"UTF-8");

		requestMessageBuilder = new StringBuilder("{");

		// 用传入的对称密钥加密报文
		JsonUtils.appendField(requestMessageBuilder, "ScrtData", Base64
				.encode(AESUtil.encrypt(requestMsgBytes, aesKey)), true);
		// 用公钥加密对称密钥
		JsonUtils.appendField(requestMessageBuilder,
				"ScrtKey",
				Base64.encode(RSAUtil.encryptByPublicKey(aesKey.getBytes(),
						SdkConfig.getInstance().getPublicKey())), false);
		return requestMessageBuilder.toString();
	}

	/**
	 * 解析网关返回的响应报文
	 * 
	 * @param resp
	 * @param sgnKey
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Object> parseResponse(byte[] resp, String sgnKey)
			throws Exception {

		int responseStatus = 0;

		Map<String, Object> respMap = new HashMap<String, Object>();

		String strResp = decryptResponse(new String(resp, "UTF-8"), sgnKey);

		// 解析返回的response
		// 返回的包体由Head和Data构成
		String responseHeadAsString = (String) JsonUtils.getMapObj(strResp)
				.get("Head");

		Map<String, String> respHeadMap = JsonUtils
				.getMapObj(responseHeadAsString);
		String respCode = (String) respHeadMap.get("Txn_Rsp_Cd_Dsc");
		String respCodeTotal = (String) respHeadMap.get("SYS_RESP_CODE");
		if ("000000".equals(respCode)) {
			if ("000000".equals(respCodeTotal)) {
				responseStatus = 0;
				if (log.isInfoEnabled()) {
					log.info("开发者认证成功！");
					log.info("开发者认证收到网关的响应报文=[" + responseHeadAsString + "]");
				}
			} else {
				responseStatus = 1;
				if (log.isErrorEnabled()) {
					log.error("开发者认证失败！");
					log.error("开发者认证收到网关的响应报文=[" + responseHeadAsString + "]");
				}
			}
		} else {
			responseStatus = 1;
			if (log.isErrorEnabled()) {
				log.error("开发者认证失败！");
				log.error("开发者认证收到网关的响应报文=[" + responseHeadAsString + "]");
			}
		}

		respMap.put("status", responseStatus);
		respMap.put("respValue", strResp);
		return respMap;
	}

	/**
	 * 解密并验签网关返回的响应报文
	 * 
	 * @param strResp
	 * @param sgnKey
	 * @return
	 * @throws Exception
	 */
	public static String decryptResponse(String strResp, String sgnKey)
			throws Exception {

		// 未加密的包体只能是错误应答，校验后直接返回
		if (!isEncryptedBody(strResp)) {
			return MessageCipher2.checkPlain(strResp);
		}

		// 此处用Json框架就完成了包体的转成字符串
		Map<String, String> resputationResp = JsonUtils.getMapObj(strResp);
		String scrtData = resputationResp.get("ScrtData");
		String scrtSgn = resputationResp.get("ScrtSgn");
		// 用对称密钥解密报文和签名，并用公钥验签

		byte[] scrtData_ret = AESUtil.decrypt(
				Base64.decode(scrtData), sgnKey);

		String strResp1 = new String(scrtData_ret, "UTF-8");

		byte[] scrtSgn_ret = AESUtil.decrypt(Base64
				.decode(scrtSgn), sgnKey);

		if (!RSAUtil.verify(scrtData_ret, SdkConfig.getInstance().getPublicKey(),
				Base64.decode(scrtSgn_ret))) {
			throw new SDKException(SDKExceptionEnums.CHERSA_ERROR);
		}

		// 此处用Json框架就完成了包体的转成字符串
		Map<String, String> respMapTmp = JsonUtils.getMapObj(strResp1);
		String responseDataAsString = (String) respMapTmp.get("Data");
		Map<String, String> respConfNewKeyMap = JsonUtils
				.getMapObj(responseDataAsString);

		String apptoken = (String) respConfNewKeyMap.get("APP_Token");
		String expirein = (String) respConfNewKeyMap.get("Expirein");
		if (respConfNewKeyMap.containsKey("CntrKey")
				&& respConfNewKeyMap.containsKey("SyncKey")) {
			byte[] cntrKey = Base64.decode((String) respConfNewKeyMap
					.get("CntrKey"));
			byte[] syncKey = Base64.decode((String) respConfNewKeyMap
					.get("SyncKey"));

			Map<String, String> sessionParams = new HashMap<String, String>();
			if (expirein != null && !"".equals(expirein)) {
				sessionParams.put("expirein", expirein);
			}
			sessionParams.put("token", apptoken);
			sessionParams.put("cntrKey", new String(cntrKey, "UTF-8"));
			sessionParams.put("syncKey", new String(syncKey, "UTF-8"));
			SdkConfig.getInstance().setSessionParams(sessionParams);
		}
		return strResp1;
	}

	/**
	 * 判断网关返回的包体是否为加密包体（不含Head或无法解析）
	 * 
	 * @param content
	 * @return
	 */
	private static boolean isEncryptedBody(String content) {
		try {
			String head = (String) JsonUtils.getMapObj(content).get("Head");
			if (null == head || "".equals(head)) {
				return true;
			}
			return false;
		} catch (Exception e) {
			log.error("转换json格式异常！异常报文是=[" + content + "]");
			return true;
		}
	}
}
