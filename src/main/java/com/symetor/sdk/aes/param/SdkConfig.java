/*
 * Loads SDK settings from a properties file into public static fields, then builds a lazily
 * created singleton from them. The private constructor, run by the first getInstance, decodes the
 * Base64 public and private key strings into RSA key objects and builds a TLS SSLContext trusting
 * the CA certificate at caPath. load, and any direct assignment to privateKey, which load does not
 * set, must therefore come before the first getInstance; later changes to the statics do not reach
 * an instance already built. The session map starts null and is filled later through
 * setSessionParams.
 */
package com.symetor.sdk.aes.param;

import cn.com.infosec.cobp.util.Base64;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 该类加载 config.properties 配置文件中的参数。
 * <p>其单例持有本地证书和密钥初始化的结果：建行公钥、商户私钥、信任CA证书的SSLContext，以及开发者认证后的会话参数
 */
public class SdkConfig {

    public static Log log = LogFactory.getLog(SdkConfig.class);
    public static String publicUrl = "";
    public static String appKey = "";
    public static String publicKey = "";
    public static String clientPwd = "";
    public static String keyPath = "";
    public static String type = "";
    /**
     * Defaults in milliseconds; load overwrites both and requires them in the file.
     */
    public static int connectTimeout = 10 * 1000;
    public static int readTimeout = 20 * 1000;
    public static String caPath = "";
    public static String privateKey = "";
    public static String fileServerUrl = "";
    public static String proxyIp = "";
    public static int proxyPort = 0;
    
    // 连接池
    public static int poolConnection = 1;
    public static int poolMaxTotal = 200;   
    public static int poolDefaultMaxPerRoute = 200;
    public static int poolIsBypass = 0;


    /**
     * properties配置文件加载.
     *
     * @param propertiesPath 路径
     * @throws SDKException SDKException 异常
     */
    public static void load(String propertiesPath) throws SDKException, IOException {
        Properties properties = new Properties();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(propertiesPath);
            properties.load(inputStream);
            // getProperty yields null for absent keys; validate below rejects the five required
            // ones, while CLIENT_PWD and TYPE may stay null.
            caPath = properties.getProperty("CA_PATH");
            publicKey = properties.getProperty("PUBLIC_KEY");
            clientPwd = properties.getProperty("CLIENT_PWD");
            appKey = properties.getProperty("APP_KEY");
            type = properties.getProperty("TYPE");
            keyPath = properties.getProperty("KEY_PATH");
            publicUrl = properties.getProperty("PUBLIC_URL");
            // An absent or non-numeric timeout makes parseInt throw NumberFormatException, which
            // none of the catches below handle, so it leaves load unwrapped after the finally
            // closes the file.
            connectTimeout = Integer.parseInt(properties.getProperty("CONNECT_TIMEOUT"));
            readTimeout = Integer.parseInt(properties.getProperty("READ_TIMEOUT"));
            String tmp = properties.getProperty("FILE_SERVER_URL");
            // An absent or empty value falls back to a fixed URL; otherwise one trailing slash is
            // removed, so "a/b/" becomes "a/b" while "x//" keeps one slash.
            if (null == tmp || "".equals(tmp)) {
                fileServerUrl = "https://file.open.example";
            } else {
                fileServerUrl = tmp.endsWith("/") ? tmp.substring(0, tmp.length() - 1) : tmp;
            }
            proxyIp = properties.getProperty("PROXY_IP") == null ? "" : properties.getProperty("PROXY_IP");
            // Presence is tested with get, so a key present with an empty value still reaches
            // parseInt and throws NumberFormatException.
            proxyPort = properties.get("PROXY_PORT") == null ? 0 : Integer.parseInt(properties.getProperty("PROXY_PORT"));
            
            //长连接资源池相关配置
            poolConnection = properties.get("POOL_CONNECTION") == null ? 1 : Integer.parseInt(properties.getProperty("POOL_CONNECTION"));
            poolMaxTotal = properties.get("POOL_MAXTOTAL") == null ? 200 : Integer.parseInt(properties.getProperty("POOL_MAXTOTAL"));
            poolDefaultMaxPerRoute = properties.get("POOL_DEFAULTMAXPERROUTE") == null ? 200 : Integer.parseInt(properties.getProperty("POOL_DEFAULTMAXPERROUTE"));
            poolIsBypass = properties.get("POOL_ISBYPASS") == null ? 0 : Integer.parseInt(properties.getProperty("POOL_ISBYPASS"));
            
            // A failed check is raised as NullPointerException carrying the missing key name, so
            // the catch below logs that name and maps it to PARAMTER_ERROR.
            String validateMessage = validate();
            if (!validateMessage.equalsIgnoreCase("ok")) {
                throw new NullPointerException(validateMessage);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException subclasses IOException, so this catch must stay ahead of the
            // next one to keep its own error code.
            log.error("properties文件找不到", e);
            throw new SDKException(SDKExceptionEnums.INITIALIZE_PROPERTIES_ERROR);
        } catch (IOException e) {
            log.error("properties文件读取失败", e);
            throw new SDKException(SDKExceptionEnums.INITIALIZE_PROPERTIES_READ_ERROR);
        } catch (NullPointerException e) {
            log.error("config.properties 配置文件中参数[" + e.getMessage() + "]为空！");
            throw new SDKException(SDKExceptionEnums.PARAMTER_ERROR);
        } finally {
            // The stream is closed on every path; an IOException from close propagates as is,
            // which is why load also declares IOException.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * 验证config配置文件的有效性.
     *
     * @return 返回信息
     */
    public static String validate() {
        // Checks run in a fixed order and only the first empty or null key is reported: with both
        // PUBLIC_KEY and APP_KEY empty the result is "PUBLIC_KEY"; load compares the result with
        // "ok" ignoring case.
        String returnValue = "ok";
        if (SdkConfig.publicKey == null || SdkConfig.publicKey.equals("")) {
            returnValue = "PUBLIC_KEY";
        } else if (SdkConfig.caPath == null || SdkConfig.caPath.equals("")) {
            returnValue = "CA_PATH";
        } else if (SdkConfig.appKey == null || SdkConfig.appKey.equals("")) {
            returnValue = "APP_KEY";
        } else if (SdkConfig.keyPath == null || SdkConfig.keyPath.equals("")) {
            returnValue = "KEY_PATH";
        } else if (SdkConfig.publicUrl == null || SdkConfig.publicUrl.equals("")) {
            returnValue = "PUBLIC_URL";
        }
        return returnValue;
    }

    private static SdkConfig instance = null;

    private PublicKey rsaPublicKey;
    private PrivateKey rsaPrivateKey;
    private SSLContext sslContext;
    private byte[] cntrKey;
    private byte[] syncKey;

    // 会话参数：token、cntrKey、syncKey、expirein，开发者认证之前为null
    private Map<String, String> tokenCache = null;

    /**
     * Key failures and certificate failures are reported with different SDKException codes, so
     * callers can tell which setup step failed.
     */
    private SdkConfig() throws SDKException {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ParamConstants.rsaAlgorithm);
            // The public key must be Base64 of a DER X.509 SubjectPublicKeyInfo and the private
            // key Base64 of a DER PKCS#8 structure, both for RSA.
            rsaPublicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(SdkConfig.publicKey)));
            rsaPrivateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(SdkConfig.privateKey)));
        } catch (Exception e) {
            log.error("建行公钥或商户私钥初始化失败", e);
            throw new SDKException(e, SDKExceptionEnums.INITIALIZE_KEYSTORE_ERROR);
        }
        try (InputStream in = new FileInputStream(SdkConfig.caPath)) {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls creates an empty in-memory keystore to which the CA certificate
            // is then added.
            trustStore.load(null, null);
            // Only one certificate is read from the file, stored under the alias "ca"; it is the
            // only entry in this trust store.
            trustStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            sslContext = SSLContext.getInstance(ParamConstants.tlsProtocol);
            // Null key managers mean no client key material comes from this class, and a null
            // SecureRandom leaves the default source in place.
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            log.error("CA证书初始化失败[" + SdkConfig.caPath + "]", e);
            throw new SDKException(e, SDKExceptionEnums.INITIALIZE_CER_ERROR);
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance; if the constructor throws,
     * instance stays null and the next call tries again.
     */
    public static synchronized SdkConfig getInstance() throws SDKException {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public PublicKey getPublicKey() {
        return rsaPublicKey;
    }

    public PrivateKey getPrivateKey() {
        return rsaPrivateKey;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    public void setCntrKey(byte[] cntrKey) {
        this.cntrKey = cntrKey;
    }

    public void setSyncKey(byte[] syncKey) {
        this.syncKey = syncKey;
    }

    /**
     * Returns the stored map itself, or null before setSessionParams; serviceEncry reads its
     * token, cntrKey and syncKey entries.
     */
    public Map<String, String> getTokenCache() {
        return tokenCache;
    }

    public void setSessionParams(Map<String, String> sessionParams) {
        this.tokenCache = sessionParams;
    }
}
