/*
 * Tests upload and download against the gateway stub started by StartedGateway. Random files sized
 * around Platform.BLOCK_SIZE (1000) exercise chunking. The stub's refuseBlock, forgetBlocks and
 * blocksReceived hooks simulate refused and lost blocks and count resent blocks. upload() asserts
 * success and returns the Data object used by later steps.
 */
package com.symetor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class FileJobsTest extends StartedGateway {

    /** 给定长度的随机文件 */
    static File file(File dir, int size) throws Exception {
        byte[] content = new byte[size];
        // Random content makes every file distinct, so a match against the gateway's bytes cannot
        // be a coincidence.
        new Random().nextBytes(content);
        File file = File.createTempFile("upload", ".bin", dir);
        Files.write(file.toPath(), content);
        return file;
    }

    static File dir() throws Exception {
        // Each call creates a fresh directory under Platform.DIR, so download directories start
        // empty.
        return Files.createTempDirectory(Platform.DIR.toPath(), "dir").toFile();
    }

    static JSONObject upload(File file) throws Exception {
        String resp = CCBSDK.upload(file.getPath());
        // The full response is used as the assertion message, so a failure prints it. Success is
        // the code 000000000000.
        assertEquals(resp, "000000000000", GatewayJobsTest.head(resp).getString("Txn_Rsp_Cd_Dsc"));
        return GatewayJobsTest.data(resp);
    }

    @Test
    public void uploadNewFile() throws Exception {
        // 3 × 1000 + 123 = 3123 bytes, so the last block is partial.
        File file = file(dir(), 3 * Platform.BLOCK_SIZE + 123);
        JSONObject data = upload(file);
        assertFalse(data.getString("Auth_Code").isEmpty());
        assertArrayEquals(Files.readAllBytes(file.toPath()), gateway.fileBytes(data.getString("File_Id")));
    }

    /** 被拒的分片（应答头Status非成功，或Status成功而报文为错误码）重传后上传成功 */
    @Test
    public void refusedBlocksSentAgain() throws Exception {
        File file = file(dir(), 3 * Platform.BLOCK_SIZE + 5);
        // One block is refused with an error code and one with the success code 000000, covering
        // the two refusal kinds named above.
        gateway.refuseBlock(2, "XDCFT1001006");
        gateway.refuseBlock(3, "000000");
        JSONObject data = upload(file);
        assertArrayEquals(Files.readAllBytes(file.toPath()), gateway.fileBytes(data.getString("File_Id")));
    }

    @Test
    public void uploadExistingFile() throws Exception {
        File file = file(dir(), Platform.BLOCK_SIZE + 1);
        String fileId = upload(file).getString("File_Id");
        String resp = CCBSDK.upload(file.getPath());
        // Uploading identical content again yields File_Option "01" and the earlier File_Id.
        assertEquals("01", GatewayJobsTest.data(resp).getString("File_Option"));
        assertEquals(fileId, GatewayJobsTest.data(resp).getString("File_Id"));
    }

    @Test
    public void resumeUpload() throws Exception {
        File file = file(dir(), 4 * Platform.BLOCK_SIZE + 7);
        String fileId = upload(file).getString("File_Id");
        gateway.forgetBlocks(fileId, 2, 5);
        // With two blocks forgotten, the gateway holds no complete file.
        assertEquals(null, gateway.fileBytes(fileId));
        int received = gateway.blocksReceived();
        String authCode = upload(file).getString("Auth_Code");
        // 4007 bytes give five blocks numbered 1 to 5. The count rising by exactly 2 shows that
        // only blocks 2 and 5 were resent.
        assertEquals(received + 2, gateway.blocksReceived());
        assertArrayEquals(Files.readAllBytes(file.toPath()), gateway.fileBytes(fileId));

        File dir = dir();
        // The Auth_Code from the resumed upload must still allow the download.
        CCBSDK.download(fileId, authCode, dir.getPath(), "copy.bin");
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(dir, "copy.bin").toPath()));

        // 续传中被拒的分片不中断续传，应答列出它们
        gateway.forgetBlocks(fileId, 1, 3, 5);
        gateway.refuseBlock(1, "XDCFT1001006");
        gateway.refuseBlock(3, "000000");
        received = gateway.blocksReceived();
        String resp = CCBSDK.upload(file.getPath());
        // Blocks 1, 3 and 5 are missing, and 1 and 3 are refused, so only block 5 is received.
        assertEquals(received + 1, gateway.blocksReceived());
        // The refused block numbers are listed in exactly this "[1 ,3 ]" format.
        assertEquals(resp, "[1 ,3 ]", GatewayJobsTest.data(resp).getString("Failed_Block_List"));
    }

    @Test
    public void download() throws Exception {
        File file = file(dir(), 2 * Platform.BLOCK_SIZE);
        JSONObject data = upload(file);
        String fileId = data.getString("File_Id"), authCode = data.getString("Auth_Code");

        File dir = dir();
        String resp = CCBSDK.download(fileId, authCode, dir.getPath());
        assertEquals(resp, "000000000000", GatewayJobsTest.head(resp).getString("Txn_Rsp_Cd_Dsc"));
        assertEquals(authCode, GatewayJobsTest.data(resp).getString("Auth_Code"));
        // Without a name argument, the download keeps the uploaded file's name.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(dir, file.getName()).toPath()));
        CCBSDK.download(fileId, authCode, dir.getPath(), "copy.bin");
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(dir, "copy.bin").toPath()));

        File empty = dir();
        // A wrong auth code returns code XDCFT1001005 as JSON and writes nothing into the
        // directory.
        resp = CCBSDK.download(fileId, "wrong", empty.getPath());
        assertEquals("XDCFT1001005", GatewayJobsTest.head(resp).getString("Txn_Rsp_Cd_Dsc"));
        assertEquals(0, empty.list().length);
        try {
            // A null file id throws PARAM_NULL instead of returning error JSON.
            CCBSDK.download(null, authCode, empty.getPath());
            fail();
        } catch (SDKException e) {
            assertEquals(SDKExceptionEnums.PARAM_NULL, e.getExceptionEnums());
        }
        File merge = dir();
        // Merging a list that names a part file which does not exist returns false.
        assertFalse(FileUtils.saveMergeFile(Arrays.asList(new File(merge, "1").getPath()), new File(merge, "m").getPath()));
    }
}
