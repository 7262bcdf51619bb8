package com.symetor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import openplatform.GatewayStub;

/** https：连接池、HttpSender 与 HttpsFileUploader 都以 CA_PATH 的证书校验服务端 */
public class HttpsTest {

    @Test
    public void approveSendUploadDownloadOverHttps() throws Exception {
        GatewayStub gateway = Platform.gateway(Platform.serverContext("server"));
        try {
            assertTrue(Platform.init("https://127.0.0.1:" + gateway.port()));
            Platform.approveAndSend();

            File file = FileJobsTest.file(FileJobsTest.dir(), Platform.BLOCK_SIZE + 10);
            com.alibaba.fastjson.JSONObject data = FileJobsTest.upload(file);
            File dir = FileJobsTest.dir();
            CCBSDK.download(data.getString("File_Id"), data.getString("Auth_Code"), dir.getPath(), "copy.bin");
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(dir, "copy.bin").toPath()));
        } finally {
            gateway.stop();
        }
    }
}
