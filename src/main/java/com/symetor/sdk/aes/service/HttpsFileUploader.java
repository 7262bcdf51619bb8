/*
 * Posts file data to the file server over HTTPS and returns the response body, using the same flow
 * as the plain HTTP uploader. uploadBlock and sendBlock join SdkConfig.fileServerUrl with the
 * relative url and pass it to doPost. doPost opens an HttpsURLConnection, and configureConnection
 * sets the headers, the timeouts and the SSL socket factory of the shared SdkConfig instance.
 * doPost then writes the body, checks the Status header and the HTTP code, and reads the response
 * through readAll. The result map carries "status" and "respValue"; uploadBlock throws when the
 * status failed, while sendBlock returns the map for its caller to check.
 */
package com.symetor.sdk.aes.service;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.param.ParamConstants;
import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.aes.utils.DateUtil;
import com.symetor.sdk.bean.TransferRequestHead;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HTTPS 文件上传
 */
public class HttpsFileUploader {

    private static Log log = LogFactory.getLog(HttpsFileUploader.class);

    /**
     * HTTPS网络块上传
     *
     * @param url 请求地址
     * @param head 头域参数
     * @param buff 上传数据
     * @param offset 偏移量
     * @param length 块大小
     * @return 上传结果
     * @throws Exception 未能上传
     */
    protected static byte[] uploadBlock(String url, TransferRequestHead head, byte[] buff, int offset, int length)
            throws Exception {
        // Same join as the HTTP uploader: one slash between fileServerUrl and url, doubled if
        // fileServerUrl ends in "/".
        Map<String, Object> resultMap = doPost(SdkConfig.fileServerUrl + "/" + url, buff, head, offset, length);
        // A Status header other than "000000" fails the block, so the caller sends it again.
        if ("BLOCK_FAILED".equals(resultMap.get("status"))) {
            // Thrown even when the HTTP code was 200, because doPost only records a Status
            // mismatch; an HTTP failure has already been thrown by doPost instead.
            throw new SDKException(SDKExceptionEnums.BLOCK_STREAM_ERROR);
        }
        byte[] rs = (byte[]) resultMap.get("respValue");
        // The progress line is written at info level, but only while debug logging is enabled, so
        // with debug off nothing is logged per block.
        if (log.isDebugEnabled()) {
            log.info(String.format("\n当前上传总体进度 = %d/%d", head.getBLOCK_INDEX(), head.getBLOCK_NUMS()));
        }
        return rs;
    }

    /**
     * 发送上传协议包
     *
     * @param url 请求地址
     * @param buff 上传数据
     * @param head 头域参数
     * @return 发送结果
     * @throws Exception 未能上传
     */
    protected static Map<String, Object> sendBlock(String url, final byte[] buff, TransferRequestHead head)
            throws Exception {
        final String postUrl = String.format("%s/%s", SdkConfig.fileServerUrl, url);
        // Passing -1 for offset and length makes doPost write the entire buff and flush; a
        // "BLOCK_FAILED" status comes back in the map rather than as an exception.
        return doPost(postUrl, buff, head, -1, -1);
    }

    /**
     * 配置连接
     *
     * @param url 请求地址
     * @param head 头域参数
     * @param connection 连接实例
     * @throws Exception 连接异常
     */
    private static void configureConnection(String url, TransferRequestHead head, HttpsURLConnection connection)
            throws Exception {
        // 是否从httpUrlConnection读入，默认情况下是true;
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // 设定连接的超时时间
        connection.setConnectTimeout(SdkConfig.connectTimeout);
        // 从主机读取数据的超时时间
        connection.setReadTimeout(SdkConfig.readTimeout);
        // 设定请求的方法为"POST"，默认是GET
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        // Every header must be added before connect(), which is why doPost calls this method
        // before opening the link.
        connection.addRequestProperty("APP_Key", head.getAPP_Key());
        connection.addRequestProperty("APP_Token", head.getAPP_Token());
        connection.addRequestProperty("IP_Adr", head.getIP_Adr());
        connection.addRequestProperty("MAC_Adr", head.getMAC_Adr());
        connection.addRequestProperty("Eqmt_ID_No", head.getEqmt_ID_No());
        connection.addRequestProperty("Txn_ModDsc", head.getTxn_ModDsc());
        // URI holds the full post URL with the server prefix, not only the relative path given to
        // sendBlock or uploadBlock.
        connection.addRequestProperty("URI", url);
        connection.addRequestProperty("Content-Type", "application/json");

        // Both values are generated on each call, so a resent block gets a new trace id and
        // request time.
        connection.addRequestProperty("Sys_Evt_Trace_Id", DateUtil.getSysTraceId());
        connection.addRequestProperty("SYS_REQ_TIME", DateUtil.getSysReqTime());

        // 设置SSL套接字工厂
        connection.setSSLSocketFactory(SdkConfig.getInstance().getSslContext().getSocketFactory());

        // The SSL socket factory above also has to be set before connect(). It is taken from the
        // shared SdkConfig context on every call.
        connection.addRequestProperty("File_Enc", head.getFile_Enc());
        // The block index is turned into decimal text; the other block fields are sent as the head
        // returns them.
        connection.addRequestProperty("Block_Index", head.getBLOCK_INDEX() + "");

        connection.addRequestProperty("File_Id", head.getFile_ID());
        connection.addRequestProperty("Session_Id", head.getSession_ID());
        connection.addRequestProperty("Block_Size", head.getBlock_Size());
    }

    /**
     * 全部读入内存
     *
     * @param input 输入流
     * @throws IOException IO异常
     */
    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buff = new byte[ParamConstants.bufferSize];
        int len = 0;
        // Loops until read reports end of stream with -1, buffering the full body in memory; an
        // empty response gives a zero-length array.
        while ((len = input.read(buff)) > 0) {
            bos.write(buff, 0, len);
        }
        return bos.toByteArray();
    }

    /**
     * POST请求
     */
    private static Map<String, Object> doPost(String url, byte[] buff, TransferRequestHead head, int offset, int length)
            throws Exception {
        // Declared as HttpsURLConnection, so the cast after openConnection throws
        // ClassCastException when fileServerUrl is not an https URL, and the catch turns that into
        // POST_ERROR.
        HttpsURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        Map<String, Object> rs = new HashMap<>();
        byte[] respValue = null;
        // Stays "BLOCK_FAILED" unless the Status header is exactly "000000", so an absent header
        // also counts as a failed block.
        String status = "BLOCK_FAILED";
        try {
            // 创建连接
            connection = (HttpsURLConnection) new URL(url).openConnection();
            // 配置连接参数
            configureConnection(url, head, connection);

            // 连接服务器
            connection.connect();

            // 通过输出流将请求包体写出
            out = connection.getOutputStream();
            // A length of -1 means the whole array, as sent by sendBlock; otherwise only
            // buff[offset, offset+length) is written, and out-of-range bounds end as POST_ERROR.
            if (length > -1) {
                out.write(buff, offset, length);
            } else {
                out.write(buff);
                out.flush();
            }

            // 获取响应状态码
            final int responseCode = connection.getResponseCode();
            //获取头响应域
            final String statusHeaderField = connection.getHeaderField("Status");
            // A Status mismatch is logged and recorded but not thrown, so the body is still read
            // before the HTTP code is checked.
            if (!"000000".equals(statusHeaderField)) {
                if (log.isErrorEnabled()) {
                    log.error("文件服务端响应异常 ,ResponseCode=[" + statusHeaderField + "]");
                }
            } else {
                status = "BLOCK_SUCCESS";
            }
            // 通过输入流读取响应包体
            in = connection.getInputStream();
            // For response codes of 400 and above, getInputStream throws IOException first, so
            // such responses surface as POST_ERROR, not HTTPCONN_ERROR.
            respValue = readAll(in);

            // Only codes below 400 other than 200 fail at this point, after their body has already
            // been read.
            if (HttpsURLConnection.HTTP_OK != responseCode) {
                if (log.isErrorEnabled()) {
                    log.error("HTTP 响应异常 ,ResponseCode=[" + responseCode + "]");
                }
                throw new SDKException(SDKExceptionEnums.HTTPCONN_ERROR);
            }

        } catch (Exception e) {
            // Rethrowing SDKException unchanged keeps HTTPCONN_ERROR from being rewrapped as the
            // generic POST_ERROR below.
            if (e instanceof SDKException) {
                throw e;
            }
            if (log.isErrorEnabled()) {
                log.error("通讯模块异常,通讯地址=[" + url + "]", e);
            }
            throw new SDKException(SDKExceptionEnums.POST_ERROR);
        } finally {
            // Errors while closing the streams are logged and swallowed, so they cannot hide the
            // outcome of the try block.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    if (log.isErrorEnabled()) {
                        log.error("关闭输出流异常", e);
                    }
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    if (log.isErrorEnabled()) {
                        log.error("关闭输入流异常", e);
                    }
                }
            }
            // Runs on every path once the connection object exists, including failures during
            // configuration, handshake or writing.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after a clean try block, so respValue is the array read from the response
        // and never null here.
        rs.put("status", status);
        rs.put("respValue", respValue);
        return rs;
    }
}
