/*
 * Test platform shared by all SDK tests. It holds RSA key pairs generated once per JVM, the
 * merchant key registry read by gateway stubs, and a temporary directory. It builds self-signed
 * certificates with keytool, server TLS contexts and complete properties files. init writes a
 * config pointing both URLs at a stub and calls CCBSDK.init, and approveAndSend then checks that
 * the configured channel works.
 */
package com.symetor.sdk;

import cn.com.infosec.cobp.util.Base64;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import openplatform.GatewayStub;

/**
 * 测试用的平台：密钥、证书、配置文件，以及回环地址上的网关替身
 */
public class Platform {

    public static final String APP_KEY = "APP1000";
    /**
     * This is the block size handed to every gateway stub, and file tests size their files from
     * it.
     */
    public static final int BLOCK_SIZE = 1000;
    /**
     * The platform private key goes to the stub, and its public key becomes PUBLIC_KEY in the
     * config.
     */
    public static final KeyPair PLATFORM_KEYS = rsa();
    /**
     * The merchant private key is passed to init, and its public key is registered in MERCHANTS
     * for the stub.
     */
    public static final KeyPair MERCHANT_KEYS = rsa();
    /**
     * A concurrent map, because tests swap entries in it while stubs may be reading.
     */
    public static final Map<String, PublicKey> MERCHANTS = new ConcurrentHashMap<>();
    public static final File DIR;

    static {
        MERCHANTS.put(APP_KEY, MERCHANT_KEYS.getPublic());
        try {
            // A failure here becomes IllegalStateException, so the class fails to initialise.
            DIR = Files.createTempDirectory("sdk").toFile();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static KeyPair rsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String b64(Key key) {
        // Base64 of the key's encoded form, which is X.509 for the public keys and PKCS#8 for the
        // private keys here.
        return Base64.encode(key.getEncoded());
    }

    public static GatewayStub gateway(SSLContext ssl) throws Exception {
        // Callers pass a null SSL context for plain-HTTP stubs and serverContext(...) for HTTPS
        // ones.
        return new GatewayStub(0, PLATFORM_KEYS.getPrivate(), MERCHANTS, 600000, BLOCK_SIZE, ssl);
    }

    /** keytool 生成 localhost/127.0.0.1 的自签名证书，返回PEM证书文件 */
    public static File certificate(String name) throws Exception {
        File pem = new File(DIR, name + ".pem");
        // Certificates are cached by name for the JVM, so "server" is the same certificate for the
        // stub and for CA_PATH, while "other" differs.
        if (!pem.exists()) {
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            String store = new File(DIR, name + ".p12").getPath();
            run(keytool, "-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit");
            // -rfc exports the certificate in PEM form.
            run(keytool, "-exportcert", "-rfc", "-alias", name, "-keystore", store, "-storepass", "changeit",
                    "-file", pem.getPath());
        }
        return pem;
    }

    /** 网关替身使用的TLS上下文 */
    public static SSLContext serverContext(String name) throws Exception {
        // This makes sure the .p12 store exists before it is loaded.
        certificate(name);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, name + ".p12"))) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are supplied, because the server presents a certificate but checks
        // none.
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** 完整的 config.properties 配置项，PUBLIC_URL 与 FILE_SERVER_URL 指向 url */
    public static Properties config(String url) throws Exception {
        Properties p = new Properties();
        p.setProperty("CA_PATH", certificate("server").getPath());
        p.setProperty("KEY_PATH", certificate("server").getPath());
        p.setProperty("PUBLIC_KEY", b64(PLATFORM_KEYS.getPublic()));
        p.setProperty("APP_KEY", APP_KEY);
        p.setProperty("PUBLIC_URL", url);
        // Both URLs point at the same stub unless a test overrides them.
        p.setProperty("FILE_SERVER_URL", url);
        p.setProperty("CONNECT_TIMEOUT", "5000");
        p.setProperty("READ_TIMEOUT", "10000");
        return p;
    }

    public static String write(Properties p) throws Exception {
        // Each call writes a new file, so configs never overwrite one another.
        File file = File.createTempFile("config", ".properties", DIR);
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
        }
        return file.getPath();
    }

    /** 以 url 的配置初始化SDK，extra 为追加的键值对 */
    public static boolean init(String url, String... extra) throws Exception {
        Properties p = config(url);
        // extra is read as key/value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extra.length; i += 2) {
            p.setProperty(extra[i], extra[i + 1]);
        }
        return CCBSDK.init(write(p), b64(MERCHANT_KEYS.getPrivate()));
    }

    /** 开发者认证与一次JSON业务调用都经所配置的通道成功 */
    public static void approveAndSend() throws Exception {
        assertEquals(0, CCBSDK.approveDev().get("status"));
        String resp = CCBSDK.send("biz", "P001", "F001", "{\"Head\":{},\"Data\":{\"Amt\":\"5\"}}");
        // resp is the assertion message, so a failure shows the whole answer.
        assertEquals(resp, "5", JSON.parseObject(resp).getJSONObject("Data").getString("Amt"));
    }

    private static void run(String... command) throws Exception {
        // stderr is merged into stdout and read fully before waitFor, so the process cannot stall
        // on a full pipe. A nonzero exit throws with that output.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IllegalStateException(out);
        }
    }
}
