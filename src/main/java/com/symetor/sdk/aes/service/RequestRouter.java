/*
 * Picks the HTTP sender for an already-built request body from static SdkConfig settings and
 * returns whatever that sender returns.
 */
package com.symetor.sdk.aes.service;

import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.bean.SDKRequestHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 请求路由服务组件
 */
public class RequestRouter {

   private static Log log = LogFactory.getLog(RequestRouter.class);

	public static byte[] routeRequest(String url, byte[] data,
			SDKRequestHead reqHead) throws Exception {
	      // poolConnection 1 takes precedence over any proxy settings. Otherwise the proxy handler
	      // is used only when proxyIp is non-empty and proxyPort is positive.
	      if(SdkConfig.poolConnection == 1){
	    	  return HttpClientSender.post(url, data,reqHead);
	      }
	      else{
		      if (!SdkConfig.proxyIp.isEmpty() && SdkConfig.proxyPort > 0) {
		         return ChannelRequestHandler.handle(url, data, reqHead);
		      } else {
		    	  return HttpSender.post(url, data,reqHead);
		      }  
	      }   
    }
}
