package com.symetor.sdk.aes.service;

import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.bean.SDKRequestHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 按配置选择请求发送方式
 */
public class FileUploadDispatcher {

    private static Log log = LogFactory.getLog(FileUploadDispatcher.class);

    public static byte[] uploadFile(String url, byte[] sendData, SDKRequestHead header) throws Exception {
        // proxyIp must be non-null. The proxy path is taken only with a non-empty address
        // and a positive port; otherwise plain HTTP is used.
        if (!SdkConfig.proxyIp.isEmpty() && SdkConfig.proxyPort > 0) {
            return ChannelRequestHandler.handle(url, sendData, header);
        } else {
            return HttpSender.post(url, sendData, header);
        }
    }
}
