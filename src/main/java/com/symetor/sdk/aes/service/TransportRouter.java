package com.symetor.sdk.aes.service;

import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.bean.TransferRequestHead;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件通信适配器 Transport Adapter<br>
 * 上传路由，根据URL的地址前缀（http,https）选择不同的通信模块.
 */
public class TransportRouter {

    private static Log log = LogFactory.getLog(TransportRouter.class);


    /**
     * 路由-发送文件分片的二进制输出流
     * @param url 服务端地址
     * @param head 请求头
     * @param data 待发送的二进制数据
     * @param off 二进制的偏移
     * @param len 二进制长度
     * @return 服务端应答，无法识别通讯方式时为null
     * @throws Exception
     */
    public static byte[] sendBlock(String url,TransferRequestHead head,byte[] data,int off,int len) throws Exception {
        byte[] respByte = null;
        if(SdkConfig.fileServerUrl.startsWith("https")){
            respByte = HttpsFileUploader.uploadBlock(url, head,data, off, len);
        }else if(SdkConfig.fileServerUrl.startsWith("http")){
            respByte = HttpFileUploader.uploadBlock(url, head, data, off, len);
        }else if (log.isErrorEnabled()) {
            log.error("不能识别的通讯方式，url=["+url+"]");
        }
        return respByte;
    }

    /**
     * 路由-发送业务请求
     * @param url 服务端地址
     * @param data 二进制数据
     * @param head 请求头
     * @return 服务端应答，无法识别通讯方式时为null
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static Map<String,Object> sendRequest(String url, byte[] data,TransferRequestHead head) throws Exception {
        Map<String,Object> respenseMap = null;
        if(SdkConfig.fileServerUrl.startsWith("https")){
            respenseMap = HttpsFileUploader.sendBlock(url, data,head);
        }else if(SdkConfig.fileServerUrl.startsWith("http")){
            respenseMap = HttpFileUploader.sendBlock(url, data, head);
        }else if (log.isErrorEnabled()) {
            log.error("不能识别的通讯方式，url=["+url+"]");
        }
        return respenseMap;
    }

}
