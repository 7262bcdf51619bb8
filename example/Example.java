/*
 * Runs the SDK end to end from the command line. It reads the merchant private key, initialises
 * from example/config.properties, approves the developer and sends one JSON call. It then uploads
 * the file named by the first argument and downloads it into the directory given as the second.
 */
import com.symetor.sdk.CCBSDK;

import com.alibaba.fastjson.JSON;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 商户程序示例：初始化、开发者认证、一次JSON业务调用、上传文件，再把它下载到指定目录。
 * 用法: Example <要上传的文件> <下载目录>
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // trim() drops surrounding whitespace, such as a trailing newline in the key file, before
        // the key is passed to init.
        String privateKey = new String(Files.readAllBytes(Paths.get("example/merchant_private.key"))).trim();
        System.out.println("init: " + CCBSDK.init("example/config.properties", privateKey));
        System.out.println("approveDev: " + CCBSDK.approveDev().get("status"));
        System.out.println("send: " + CCBSDK.send("api", "P001", "F001",
                "{\"Head\":{\"Rqs_Jrnl_No\":\"0001\"},\"Data\":{\"Amt\":\"12.50\"}}"));
        String uploaded = CCBSDK.upload(args[0]);
        System.out.println("upload: " + uploaded);
        // The upload answer's Data supplies the File_Id and Auth_Code that download needs.
        com.alibaba.fastjson.JSONObject data = JSON.parseObject(uploaded).getJSONObject("Data");
        System.out.println("download: " + CCBSDK.download(data.getString("File_Id"), data.getString("Auth_Code"), args[1]));
    }
}
