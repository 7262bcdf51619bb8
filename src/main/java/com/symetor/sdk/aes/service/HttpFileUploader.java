/*
 * Posts file data to the file server over plain HTTP, one request per call, and returns the
 * response body. uploadBlock and sendBlock both put SdkConfig.fileServerUrl in front of the
 * relative url and pass the work to doPost. doPost opens an HttpURLConnection and has
 * configureConnection set the method, the timeouts and the header fields taken from the
 * TransferRequestHead. It then writes the body, checks the Status response header and the HTTP
 * code, and reads the whole response through readAll. doPost reports its outcome in a map under
 * "status" and "respValue"; uploadBlock turns a failed status into an exception, while sendBlock
 * leaves that check to its caller.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HTTP 文件上传
 */
public class HttpFileUploader {

    private static Log log = LogFactory.getLog(HttpFileUploader.class);

    /**
     * HTTP网络块上传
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
        // Joins with one slash, so a fileServerUrl that already ends in "/" produces a double slash in
        // the path.
        final String postUrl = String.format("%s/%s", SdkConfig.fileServerUrl, url);
        // offset and length pick the slice of buff that becomes the request body, e.g. offset 8192
        // and length 4096 send bytes 8192 to 12287 only.
        Map<String, Object> resultMap = doPost(postUrl, buff, head, offset, length);
        // A Status header other than "000000" fails the block, so the caller sends it again.
        if ("BLOCK_FAILED".equals(resultMap.get("status"))) {
            throw new SDKException(SDKExceptionEnums.BLOCK_STREAM_ERROR);
        }
        // Reached only when the Status header was "000000" and the HTTP code was 200, since doPost
        // throws for any other code.
        byte[] rs = (byte[]) resultMap.get("respValue");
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
        // The -1 length tells doPost to send all of buff and flush; the map is returned unchecked,
        // so a "BLOCK_FAILED" status does not become an exception here.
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
    private static void configureConnection(String url, TransferRequestHead head, HttpURLConnection connection)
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
        // Request properties can only be added before connect(), which is why doPost calls this
        // method before connecting.
        connection.addRequestProperty("APP_Key", head.getAPP_Key());
        connection.addRequestProperty("APP_Token", head.getAPP_Token());
        connection.addRequestProperty("IP_Adr", head.getIP_Adr());
        connection.addRequestProperty("MAC_Adr", head.getMAC_Adr());
        connection.addRequestProperty("Content-Type", "application/json");
        connection.addRequestProperty("Eqmt_ID_No", head.getEqmt_ID_No());
        connection.addRequestProperty("Txn_ModDsc", head.getTxn_ModDsc());
        // URI carries the full post URL, server prefix included, not only the relative path the
        // caller passed in.
        connection.addRequestProperty("URI", url);

        // Trace id and request time are produced anew on each call, so every block and every
        // resend carries its own values.
        connection.addRequestProperty("Sys_Evt_Trace_Id", DateUtil.getSysTraceId());
        connection.addRequestProperty("SYS_REQ_TIME", DateUtil.getSysReqTime());
        connection.addRequestProperty("File_Enc", head.getFile_Enc());
        // Block_Index is sent as its decimal text, while File_Enc, File_Id, Session_Id and
        // Block_Size go out as the head returns them.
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
        // Reads in chunks of ParamConstants.bufferSize until read returns -1 at end of stream; the
        // whole body is held in memory, and an empty body yields a zero-length array.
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
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        Map<String, Object> rs = new HashMap<>();
        byte[] respValue = null;
        // Starts as failed and becomes "BLOCK_SUCCESS" only when the Status header matches, so a
        // missing header also counts as a failure.
        String status = "BLOCK_FAILED";
        try {
            // 创建连接
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 配置连接参数
            configureConnection(url, head, connection);

            // 连接服务器
            connection.connect();

            // 通过输出流将请求包体写出
            out = connection.getOutputStream();
            // length -1 is the whole-buffer marker from sendBlock; any other length writes that
            // slice, and bounds past the end of buff throw, which the catch below turns into
            // POST_ERROR.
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
            // A mismatch is only logged here, not thrown; the body is still read, and the failure
            // reaches the caller through the status entry.
            if (!"000000".equals(statusHeaderField)) {
                if (log.isErrorEnabled()) {
                    log.error("文件服务端响应异常 ,ResponseCode=[" + statusHeaderField + "]");
                }
            } else {
                status = "BLOCK_SUCCESS";
            }
            // 通过输入流读取响应包体
            in = connection.getInputStream();
            // For HTTP codes of 400 and above, getInputStream throws an IOException before this
            // line, so those requests end as POST_ERROR rather than HTTPCONN_ERROR.
            respValue = readAll(in);

            // Codes below 400 other than 200, such as 201 or 204, reach this check only after the
            // body has been read, and they fail here.
            if (HttpURLConnection.HTTP_OK != responseCode) {
                if (log.isErrorEnabled()) {
                    log.error("HTTP 响应异常 ,ResponseCode=[" + responseCode + "]");
                }
                throw new SDKException(SDKExceptionEnums.HTTPCONN_ERROR);
            }

        } catch (Exception e) {
            // SDKException is rethrown as it is, so the HTTPCONN_ERROR above keeps its code
            // instead of becoming POST_ERROR.
            if (e instanceof SDKException) {
                throw e;
            }
            if (log.isErrorEnabled()) {
                log.error("通讯模块异常,通讯地址=[" + url + "]", e);
            }
            throw new SDKException(SDKExceptionEnums.POST_ERROR);
        } finally {
            // Close failures are only logged, so they never replace the result or the exception
            // coming out of the try block.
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
            if (connection != null) {
                // disconnect runs after both streams are closed, and it also runs when opening or
                // configuring the connection failed part way.
                connection.disconnect();
            }
        }
        // Reached only when the try block finished without throwing, so respValue here is always
        // the array read from the response.
        rs.put("status", status);
        rs.put("respValue", respValue);
        return rs;
    }
}
