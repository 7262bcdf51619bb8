/*
 * Sends a request through the configured proxy channel, choosing the HTTPS or HTTP poster from the
 * configured base URL that the request targets.
 */
package com.symetor.sdk.aes.service;

import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.bean.SDKRequestHead;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * 代理通道：经配置的代理(PROXY_IP、PROXY_PORT)发送请求，按请求所去的地址（文件服务地址或接入地址）选择http或https
 */
public class ChannelRequestHandler {

    public static byte[] handle(String url, byte[] data, SDKRequestHead head) throws Exception {
        boolean file = url.startsWith("fileinfo") || url.startsWith("DownloadFile") || url.startsWith("QueryFileStatus");
        if ((file ? SdkConfig.fileServerUrl : SdkConfig.publicUrl).startsWith("https")) {
            return HttpsPoster.post(url, data, head);
        } else {
            return HttpPoster.post(url, data, head);
        }
    }

    /**
     * 配置的代理
     */
    static Proxy proxy() {
        // A new HTTP proxy is built on each call from the current SdkConfig.proxyIp and proxyPort.
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(SdkConfig.proxyIp, SdkConfig.proxyPort));
    }
}
