package com.symetor.sdk.aes.param;

import cn.com.infosec.cobp.util.Base64;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 本地证书和密钥初始化：建行公钥、商户私钥、信任CA证书的SSLContext，以及开发者认证后的会话参数
 */
public class SdkConfig2 {

    private static Log log = LogFactory.getLog(SdkConfig2.class);

    private static SdkConfig2 instance = null;

    private PublicKey publicKey;
    private PrivateKey privateKey;
    private SSLContext sslContext;
    private byte[] cntrKey;
    private byte[] syncKey;

    // 会话参数：token、cntrKey、syncKey、expirein，开发者认证之前为null
    private Map<String, String> tokenCache = null;

    private SdkConfig2() throws SDKException {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ParamConstants.rsaAlgorithm);
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(SdkConfig.publicKey)));
            privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(SdkConfig.reservedText)));
        } catch (Exception e) {
            log.error("建行公钥或商户私钥初始化失败", e);
            throw new SDKException(e, SDKExceptionEnums.INITIALIZE_KEYSTORE_ERROR);
        }
        try (InputStream in = new FileInputStream(SdkConfig.caPath)) {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            trustStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            sslContext = SSLContext.getInstance(ParamConstants.tlsProtocol);
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            log.error("CA证书初始化失败[" + SdkConfig.caPath + "]", e);
            throw new SDKException(e, SDKExceptionEnums.INITIALIZE_CER_ERROR);
        }
    }

    public static synchronized SdkConfig2 getInstance() throws SDKException {
        if (instance == null) {
            instance = new SdkConfig2();
        }
        return instance;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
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

    public Map<String, String> getTokenCache() {
        return tokenCache;
    }

    public void setSessionParams(Map<String, String> sessionParams) {
        this.tokenCache = sessionParams;
    }
}
