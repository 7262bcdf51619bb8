/*
 * Runs approval, a call, an upload and a download over HTTPS to a TLS gateway stub trusted through
 * CA_PATH. It then points the file service at a separate plain-HTTP stub to show that file
 * requests follow fileServerUrl's scheme.
 */
package com.symetor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symetor.sdk.aes.param.SdkConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import openplatform.GatewayStub;

/** https：连接池、HttpSender 与 HttpsFileUploader 都以 CA_PATH 的证书校验服务端；HttpSender 按请求地址选择协议 */
public class HttpsTest {

    @Test
    public void approveSendUploadDownloadOverHttps() throws Exception {
        GatewayStub gateway = Platform.gateway(Platform.serverContext("server"));
        try {
            // PUBLIC_URL and FILE_SERVER_URL both use https with the stub's port.
            assertTrue(Platform.init("https://127.0.0.1:" + gateway.port()));
            Platform.approveAndSend();

            File file = FileJobsTest.file(FileJobsTest.dir(), Platform.BLOCK_SIZE + 10);
            com.alibaba.fastjson.JSONObject data = FileJobsTest.upload(file);
            File dir = FileJobsTest.dir();
            CCBSDK.download(data.getString("File_Id"), data.getString("Auth_Code"), dir.getPath(), "copy.bin");
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(dir, "copy.bin").toPath()));

            // http 的文件服务地址经 http 访问：它不认本会话的token
            GatewayStub files = Platform.gateway(null);
            // The file service URL is switched to a plain-HTTP stub, so file requests use HTTP
            // while business calls stay on HTTPS.
            SdkConfig.fileServerUrl = "http://127.0.0.1:" + files.port();
            String resp = CCBSDK.upload(file.getPath());
            // The stub is stopped before the assertion, so it shuts down even if the check fails.
            files.stop();
            // The second stub never issued this session's token, so the upload is answered with
            // OPN0100003.
            assertEquals(resp, "OPN0100003", GatewayJobsTest.head(resp).getString("Txn_Rsp_Cd_Dsc"));
        } finally {
            gateway.stop();
        }
    }
}
