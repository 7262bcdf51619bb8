/*
 * Wraps each exchange with the server in an encrypt step and a decrypt step that share one
 * DataContext. approveEncry and serviceEncry draw a 16-character random string, build a request
 * head through RequestHeadFactory and encrypt through MessageCipher. They return the cipher text
 * plus header values, and the caller sends the HTTP request itself. The response body and that
 * same DataContext then go to approveDecry or serviceDecry, which read the random string back out
 * of the context. Failures are logged and reported as status false rather than thrown.
 */
package com.symetor.sdk;

import cn.com.infosec.cobp.Random;

import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.aes.service.MessageCipher;
import com.symetor.sdk.aes.service.RequestAssembler;
import com.symetor.sdk.aes.service.RequestHeadFactory;
import com.symetor.sdk.bean.DataContext;
import com.symetor.sdk.bean.SDKRequestHead;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 该类作为 CCBSDK 通信参数加解密的工具类，对外暴露2套加密解密方法：
 * <p>1、approveEncry、approveDecry
 * <p>2、serviceEncry、serviceDecry
 */
public class CCBSDKTools {
	
    private static Log log = LogFactory.getLog(CCBSDKTools.class);
    
    public static Boolean enabled = false;

    /**
     * 请求报文加密接口
     * @return DataContext 返回一个DataContext对象，以便于下一步调用发送http请求，以及解密返回报文
     * <type> DataContext :接口出入参对象</type>
     */
    public static DataContext approveEncry(){
        // Created before the try so it is returned even on failure; callers must check its status
        // before reading any other field.
        DataContext dataContext = new DataContext();
        String reqCipherMsg = "";
        // 本次交易的随机数，用于每次和服务器交互加解密使用。
        String rndmNum = Random.nextString(16);
        // Starts as null so the check after the try can report status false if no head was
        // produced.
        SDKRequestHead head = null ;
        
        try {
            // 创建一个封装公共入参SDKRequestHead的对象head。
            head = RequestHeadFactory.createRequestHead(null, null, null);
            // 将本次请求随机数和请求头封装成一个报文并加密，返回加密后的报文密文。
            reqCipherMsg = MessageCipher.buildEncryptedRequest(head, rndmNum);

        } catch (Exception e) {
        	// Any exception from head building or encryption ends here: the context comes back
        	// with status false and without the random string or cipher text.
        	log.error("approveEncry error",e);
        	dataContext.setStatus(false);
        	return dataContext;
		}

        // 保留字段，实际是本次交易的随机数，用于每次和服务器交互加解密使用。
        dataContext.setRndm_Num(rndmNum);
        // 请求加密后报文，需要调用方将该报文作为要发送给服务器请求的body体。
        dataContext.setReqCipherMsg(reqCipherMsg);
        // 以下构建发送请求的http请求头，可根据情况，自行发送请求。
        if(null != head){
            dataContext.setAPP_Key(head.getAPP_Key());
            dataContext.setAPP_Token(head.getAPP_Token());
            dataContext.setIP_Adr(head.getIP_Adr());
            dataContext.setMAC_Adr(head.getMAC_Adr());
            dataContext.setTxn_ModDsc(head.getTxn_ModDsc());
            dataContext.setCONTENT_TYPE("application/json");
            dataContext.setStatus(true);
        } else {
            dataContext.setStatus(false);
        }
		return dataContext ;
    }

    /**
     * 响应报文解密接口
     * @param respCipherMsg 服务器响应的报文
     * @param dataContext approveEncry接口返回的DataContext对象
     * @return DataContext 返回一个DataContext对象，可以在接口出入参对象里面获取明文数据，以便于后续对服务器响应数据的处理
     * <type> respCipherMsg :发起请求后，服务器响应的报文</type>
     * <type> DataContext :接口出入参对象</type>
     */
    public static DataContext approveDecry(String respCipherMsg, DataContext dataContext){
    	String respPlainMsg;
    	
    	// Must be the random string stored by approveEncry in this same context, since decryption
    	// uses it; a null dataContext throws here, outside the try, instead of yielding status
    	// false.
    	String rndmNum = dataContext.getRndm_Num();
        try {
            // 取得第一步中的随机数，用于解密本次报文
        	respPlainMsg = MessageCipher.decryptResponse(respCipherMsg, rndmNum);
        } catch (Exception e) {
			// On failure the context is returned with status false and its previous respPlainMsg
			// left untouched.
			log.error("approveDecry error",e);
        	dataContext.setStatus(false);
        	return dataContext;
        }
        // 解密后报文明文
        dataContext.setRespPlainMsg(respPlainMsg);
        dataContext.setStatus(true);
		return dataContext ;
    }

    /**
     * 微服务类请求报文加密接口。
     * @param requestPlainMsg 要加密的明文JSON串
     * @return DataContext 返回一个DataContext对象，以便于下一步调用发送http请求，以及解密返回报文
     * <type> DataContext :接口出入参对象</type>
     */
    public static DataContext serviceEncry(String requestPlainMsg){
    	DataContext dataContext = new DataContext();
        String reqCipherMsg = "";
        // 本次交易的随机数，用于每次和服务器交互加解密使用。
        String rndmNum = Random.nextString(16);
        SDKRequestHead head = null ;
        // An empty URI is passed to the head factory for every service request.
        String uri = "";
        try {
        	// 读取 token 与密钥
        	Map map = SdkConfig.getInstance().getTokenCache();
        	String token = map.get("token").toString();
        	String cntrKey = map.get("cntrKey").toString();
        	String syncKey = map.get("syncKey").toString();
            // 创建一个封装公共入参SDKRequestHead的对象head。
        	head = RequestHeadFactory.createRequestHeadFromJson(uri, requestPlainMsg, token);

			// The head and plain JSON are assembled into one envelope, which is encrypted with
			// this call's random string plus the session cntrKey and syncKey.
			reqCipherMsg = MessageCipher.encryptJsonToString(RequestAssembler.buildRequestEnvelope(head, requestPlainMsg), rndmNum, cntrKey, syncKey);
			// cntrKey is kept in the context because serviceDecry needs it; syncKey is not stored,
			// so decryption uses only cntrKey and the random string.
			dataContext.setCntrKey(cntrKey);
        } catch (Exception e) {
        	log.error("serviceEncry error",e);
        	dataContext.setStatus(false);
        	return dataContext;
		}
        
        // 保留字段，实际是本次交易的随机数，用于每次和服务器交互加解密使用。
        dataContext.setRndm_Num(rndmNum);
        // 请求加密后报文，需要调用方将该报文作为要发送给服务器请求的body体。
        dataContext.setReqCipherMsg(reqCipherMsg);
        // 以下构建发送请求的http请求头，可根据情况，自行发送请求。
        if(null != head){
            dataContext.setAPP_Key(head.getAPP_Key());
            dataContext.setAPP_Token(head.getAPP_Token());
            dataContext.setIP_Adr(head.getIP_Adr());
            dataContext.setMAC_Adr(head.getMAC_Adr());
            dataContext.setTxn_ModDsc(head.getTxn_ModDsc());
            dataContext.setCONTENT_TYPE("application/json");
            dataContext.setStatus(true);
        } else {
            dataContext.setStatus(false);
        }
        return dataContext ;
    }

    /**
     * 微服务类响应报文解密接口。
     * @param respCipherMsg 服务器响应的报文
     * @param dataContext serviceEncry接口返回的DataContext对象
     * @return DataContext 返回一个DataContext对象，可以在接口出入参对象里面获取明文数据，以便于后续对服务器响应数据的处理
     * <type> respCipherMsg :发起请求后，服务器响应的报文</type>
     * <type> DataContext :接口出入参对象</type>
     */
    public static DataContext serviceDecry(String respCipherMsg, DataContext dataContext){
    	String respPlainMsg;
    	// Both the random string and cntrKey come from the context serviceEncry returned;
    	// approveEncry does not set cntrKey, so its context does not fit here.
    	String rndmNum = dataContext.getRndm_Num();
    	
    	try {
    		// 取得第一步中的随机数，用于解密本次报文
    		respPlainMsg = MessageCipher.getRespValue(respCipherMsg, rndmNum, dataContext.getCntrKey());
			
		} catch (Exception e) {
			log.error("serviceDecry error",e);
        	dataContext.setStatus(false);
        	return dataContext;
		}
    	
    	// 解密后报文明文
        dataContext.setRespPlainMsg(respPlainMsg);
        // Status true replaces whatever the encrypt step left, so it reflects only the decryption.
        dataContext.setStatus(true);
		return dataContext ;
    }
}
