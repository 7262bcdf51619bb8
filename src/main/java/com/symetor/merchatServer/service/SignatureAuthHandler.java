/*
 * Handles a signature request from a merchant mobile client, whose JSON carries an RSA-encrypted
 * random key (ScrtKey) and AES-encrypted data (ScrtData). The handler recovers the key with the
 * merchant private key from SdkConfig and decrypts the data with that key. It signs the decrypted
 * data with the same private key and AES-encrypts the signature under the random key.
 * buildResponse then wraps a result code, a message and the encrypted signature into a JSON
 * response, and the catch block builds an error response from whatever values were obtained before
 * the failure.
 */
package com.symetor.merchatServer.service;

import cn.com.infosec.cobp.AESUtil;
import cn.com.infosec.cobp.Base64;
import cn.com.infosec.cobp.RSAUtil;

import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.aes.utils.JsonUtils;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 商户服务端SDK：处理商户移动端发来的签名认证请求
 */
public class SignatureAuthHandler {

	private static Log logger = LogFactory
			.getLog(SignatureAuthHandler.class);
	
	
	/**
	 * 商户服务端接到商户移动端请求
	 *  解密随机数和签名原文，用商户私钥加签
	 *  再用随机数加密后组装响应报文
	 *  
	 */
	public static byte[] handleAuthRequest(byte[] requestData) {
		// Stays null, and is returned as null, if even the error response cannot be built.
		byte[] res = null;
		// Starts as an empty array so the error path can still pass it to buildResponse when a
		// failure comes before the signature exists.
		byte[] scrtSgn = new byte[] {};
		byte[] randomKey = new byte[] {};
		
		try {

			Map<String, String> reqMap = JsonUtils.getMapObj(new String(requestData,"UTF-8"));
			
			//请求报文
			String scrtData = reqMap.get("ScrtData");//密文
			if (logger.isDebugEnabled()) {
				logger.debug("收到的scrtData=[" + scrtData+ "]\r");// 手机APP发过来的请求电文密文
			}
			
			String scrtKey = reqMap.get("ScrtKey");//密钥密文
			if (logger.isDebugEnabled()) {
				logger.debug("收到的scrtKey=[" + scrtKey+ "]\r");// 手机APP发过来的我们商户侧和手机侧的会话密钥密文
			}
			
			
			// 使用商户的私钥解析出随机数
			randomKey = RSAUtil.decryptByPrivateKey(Base64.decode(scrtKey), SdkConfig.getInstance().getPrivateKey());
			// Only the key length is logged, never the key itself.
			if (logger.isDebugEnabled()) {
				logger.debug("收到的randomKey，长度=[" + randomKey.length + "]\r");// 会话密钥本身不写入日志
			}
			
			// 此处AES解密是利用商户移动端发卡行提供的随机数据进行解密。不是利用原有通讯协议的会话密钥。
			byte[] hashStr = AESUtil.decrypt(Base64.decode(scrtData),new String(randomKey, "UTF-8"));
			// The recovered key bytes are read as UTF-8 text, and that text is the AES key for
			// decrypting here and for encrypting the signature and response below.
			if (logger.isDebugEnabled()) {
				logger.debug("收到的hashStr，用base64处理一下=[" + Base64.encode(hashStr)+ "]\r"); //签名
			}
			
			// 使用商户RSA私钥加签
			byte[] signBytes = Base64.decode(new String(RSAUtil.sign(hashStr, SdkConfig.getInstance().getPrivateKey()).getBytes()));//RSA签名
			// RSAUtil.sign returns a string that is Base64-decoded here to raw signature bytes.
			if (logger.isDebugEnabled()) {
				logger.debug("用商户私钥 RSA加密加签串    特殊要求：base64处理一下=[" + Base64.encode(signBytes) + "]\r");
			}
			
			// 利用商户移动端发卡行提供的随机数据进行加密
			scrtSgn = AESUtil.encrypt(signBytes,new String(randomKey, "UTF-8"));
			if (logger.isDebugEnabled()) {
				logger.debug("用随机key AES加密  上一步 RAS加密后的加签串=[" + Base64.encode(scrtSgn) + "]\r");
			}
			
			// "000000" is the success code.
			res = buildResponse("000000", "商户服务端认证成功", scrtSgn, randomKey);
			if (logger.isDebugEnabled()) {
				logger.debug("响应报文=[" + new String(res)+ "]\r");
			}
			 
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"商户服务端要认证移动SDK发送的签名请求，认证失败", e);
			}

			
			try {
				// scrtSgn and randomKey may still be the empty arrays set at the start.
				res = buildResponse(SDKExceptionEnums.MerchantAuthSDK_ERROR.getCode(), SDKExceptionEnums.MerchantAuthSDK_ERROR.getMessage(), scrtSgn, randomKey);
				if (logger.isDebugEnabled()) {
					logger.debug("响应报文=[" + new String(res)+ "]\r");
				}
			} catch (Exception ee) {
			}
		}
		return res;
	}

	

	/*
	  响应报文：
	  {
		"ScrtData": base64(用随机数AES加密的 {"Txn_Rsp_Cd_Dsc": 响应代码, "Txn_Rsp_Inf": 响应信息}),
		"ScrtSgn": base64(加签串)
	  }
	 */

	private static byte[] buildResponse(String code, String message,
			byte[] scrtSgn, byte[] randomKey) throws Exception {

		// Code and message are encrypted under the random key, so only the key holder can read
		// them.
		StringBuilder body = new StringBuilder("{");
		JsonUtils.appendField(body, "Txn_Rsp_Cd_Dsc", code, true); // 处理码
		JsonUtils.appendField(body, "Txn_Rsp_Inf", message, false);// 响应信息

		byte[] headBodyBytes = AESUtil.encrypt(body.toString().getBytes("UTF-8"),
				new String(randomKey, "UTF-8"));
		
		StringBuilder responseData = new StringBuilder("{");

		JsonUtils.appendField(responseData, "ScrtData", Base64.encode(headBodyBytes), true); //base64的密文
		JsonUtils.appendField(responseData, "ScrtSgn", Base64.encode(scrtSgn), false); //base64的加签串

		return responseData.toString().getBytes();
	}
}
