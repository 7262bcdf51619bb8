/*
 * Entry point of the SDK, made of static methods only. One of the two init overloads fills the
 * static SdkConfig fields, checks the key and CA files, and builds the local certificate context.
 * It may also build a shared pooled HttpClient, and only then marks the class initialized. Each
 * business call runs the same chain: validateAndGenerateToken renews the cached token through
 * approveDev when it is missing or expired, a 16-character random key is drawn, the cache supplies
 * token, cntrKey and syncKey, the request is encrypted and routed, and the reply is decrypted with
 * that same random key. Upload and download first send an encrypted request through sendTransfer,
 * then hand its keys and response to FileTransferService. SDKException failures become error
 * responses; other exceptions reach the caller.
 */
package com.symetor.sdk;

import cn.com.infosec.cobp.Random;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import com.arronlong.httpclientutil.builder.HCB;
import com.arronlong.httpclientutil.common.SSLs;
import com.arronlong.httpclientutil.exception.HttpProcessException;
import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.param.SdkConfig;
import com.symetor.sdk.aes.service.ErrorResponseBuilder;
import com.symetor.sdk.aes.service.FileTransferService;
import com.symetor.sdk.aes.service.FileUploadDispatcher;
import com.symetor.sdk.aes.service.MessageCipher;
import com.symetor.sdk.aes.service.RequestAssembler;
import com.symetor.sdk.aes.service.RequestChecker;
import com.symetor.sdk.aes.service.RequestHeadFactory;
import com.symetor.sdk.aes.service.RequestRouter;
import com.symetor.sdk.aes.service.TokenValidator;
import com.symetor.sdk.aes.utils.DateUtil;
import com.symetor.sdk.aes.utils.FileUtils;
import com.symetor.sdk.aes.utils.JsonUtils;
import com.symetor.sdk.aes.utils.LocalAddressUtil;
import com.symetor.sdk.bean.AbstractBussinessBean;
import com.symetor.sdk.bean.FileInformation;
import com.symetor.sdk.bean.SDKRequestHead;
import com.symetor.sdk.bean.StringWrapper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 建行SDK初始化、调用
 */
public class CCBSDK {

    private static Log logger = LogFactory.getLog(CCBSDK.class);

    /**
     * Guarded by double-checked locking in both init overloads; volatile makes the write done
     * inside the lock visible to threads that read it without locking. It is set only after every
     * step succeeds, so a failed init leaves it false and a later call runs the whole sequence
     * again.
     */
    private static volatile Boolean initialized = false;

    //连接池模式下共用的httpclient
    public static HttpClient poolClient = null;

    /***
     *SDK初始化
     *@param fileName SDK配置文件的名称路径
     *@param privateKey 商户私钥
     * */
    public static boolean init(String fileName, String privateKey) {

        // The unlocked check lets calls after a successful init return without taking the class
        // lock; the second check inside the lock returns true when another thread completed init
        // while this one waited.
        if (!initialized) {
            synchronized (CCBSDK.class) {
                if (initialized) {
                    return true;
                }
                try {
                    // Loading must come first, because the file checks below read
                    // SdkConfig.keyPath and caPath, which this call fills from the named file.
                    SdkConfig.load(fileName);
                    // 检查1、检查诸多证书是否存在
                    FileUtils.isExist(SdkConfig.keyPath);
                    FileUtils.isExist(SdkConfig.caPath);
                    // 检查2、赋值商户私钥
                    SdkConfig.privateKey = privateKey;
                    // 检查3、本地证书和密钥初始化
                    SdkConfig.getInstance();
                    //如果是长连接默认初始化httpclient
                    initPoolClient();
                    // Sets fastjson's static TypeUtils.compatibleWithJavaBean switch; being
                    // global, it affects every fastjson use in the process, not only this SDK.
                    TypeUtils.compatibleWithJavaBean = true;
                    initialized = true;
                } catch (Exception e) {
                    if (logger.isErrorEnabled()) {
                        logger.error("初始化失败", e);
                    }
                    // Any failure, such as a missing file or a pool client that cannot be built,
                    // is logged and reported as false; initialized stays false, so init may be
                    // called again.
                    return false;
                }
                logger.info("初始化成功...");
            }
        }

        return initialized;
    }

    //初始化HttpClient建立连接池
    public static void initPoolClient() throws HttpProcessException, SDKException {
        // Nothing happens unless poolConnection is exactly 1; in that case poolClient keeps its
        // current value, which is null unless an earlier call built it.
        if (SdkConfig.poolConnection == 1) {
            // With poolIsBypass equal to 1, HCB's own SSL setup is used; any other value builds
            // HTTPS on the SSLContext that SdkConfig.getInstance() holds.
            if (SdkConfig.poolIsBypass == 1) {
                // An empty proxyIp means no proxy; the Config-based init stores a null proxy
                // address as the empty string so this comparison holds.
                if (!"".equals(SdkConfig.proxyIp)) {
                    poolClient = HCB.custom()
                            .proxy(SdkConfig.proxyIp, SdkConfig.proxyPort)
                            .sslpv(SSLs.SSLProtocolVersion.SSL).ssl().build();
                } else {
                    // 先设置协议版本，连接池注册https时才会使用它
                    poolClient = HCB.custom().sslpv(SSLs.SSLProtocolVersion.SSL)
                            .pool(SdkConfig.poolMaxTotal, SdkConfig.poolDefaultMaxPerRoute)
                            .ssl().build();
                }
            } else {
                // https 使用本地证书初始化的SSLContext校验服务端
                SSLConnectionSocketFactory ssl = new SSLConnectionSocketFactory(
                        SdkConfig.getInstance().getSslContext());
                if (!"".equals(SdkConfig.proxyIp)) {
                    poolClient = HCB.custom()
                            .proxy(SdkConfig.proxyIp, SdkConfig.proxyPort)
                            .setSSLSocketFactory(ssl).build();
                } else {
                    // Registers plain sockets for http and the certificate-backed factory for
                    // https, so both schemes share one pool. maxTotal caps all connections and
                    // defaultMaxPerRoute caps those to one route; for example, 200 and 20 allow
                    // ten routes at full use.
                    PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager(
                            RegistryBuilder.<ConnectionSocketFactory>create()
                                    .register("http", PlainConnectionSocketFactory.INSTANCE)
                                    .register("https", ssl).build());
                    pool.setMaxTotal(SdkConfig.poolMaxTotal);
                    pool.setDefaultMaxPerRoute(SdkConfig.poolDefaultMaxPerRoute);
                    poolClient = HCB.custom().setConnectionManager(pool).build();
                }
            }
        }
    }

    /**
     * SDKjar包初始化
     *
     * @return 初始化结果
     */
    public static boolean init(Config config) {

        // Same double-checked locking as the file-based init, but the values come from Config
        // getters instead of SdkConfig.load.
        if (!initialized) {
            synchronized (CCBSDK.class) {
                if (initialized) {
                    return true;
                }
                try {
                    //CA公钥路径
                    SdkConfig.caPath = Config.getCAPATH();
                    //公钥
                    SdkConfig.publicKey = Config.getPUBLICKEY();
                    //检查公钥是否存在
                    if (null == SdkConfig.publicKey || SdkConfig.publicKey.isEmpty()) {
                        logger.error("SDK0100004 PUBLICKEY为空");
                        throw new SDKException(SDKExceptionEnums.CHECK_FAIL);
                    }
                    //APP_KEY
                    SdkConfig.appKey = Config.getAPPKEY();
                    //检查app_key是否存在
                    if (null == SdkConfig.appKey || SdkConfig.appKey.isEmpty()) {
                        logger.error("SDK0100004 APPKEY为空");
                        throw new SDKException(SDKExceptionEnums.CHECK_FAIL);
                    }
                    //私钥证书路径
                    SdkConfig.keyPath = Config.getKEYPATH();
                    //接入地址
                    SdkConfig.publicUrl = Config.getMPUBLICURL();
                    //检查接入地址是否存在
                    if (null == SdkConfig.publicUrl || SdkConfig.publicUrl.isEmpty()) {
                        logger.error("SDK0100004 MPUBLICURL为空");
                        throw new SDKException(SDKExceptionEnums.CHECK_FAIL);
                    }
                    SdkConfig.privateKey = Config.getPRIVATEKEY();
                    //检查商户私钥是否存在
                    if (null == SdkConfig.privateKey || SdkConfig.privateKey.isEmpty()) {
                        logger.error("SDK0100004 PRIVATEKEY为空");
                        throw new SDKException(SDKExceptionEnums.CHECK_FAIL);
                    }
                    String fileserverurl = Config.getFILESERVERURL();
                    if (null != fileserverurl && !"".equals(fileserverurl)) {
                        // Removes one trailing slash so later paths can be appended with their own
                        // separator; for example, "srv/" becomes "srv", and only a single slash is
                        // removed.
                        SdkConfig.fileServerUrl = fileserverurl.endsWith("/")
                                ? fileserverurl.substring(0, fileserverurl.length() - 1)
                                : fileserverurl;
                    } else {
                        // A null or empty file server setting falls back to a fixed default
                        // address.
                        SdkConfig.fileServerUrl = "https://file.open.symetor.com";
                    }
                    // A null proxy address is stored as the empty string, which initPoolClient
                    // reads as no proxy.
                    SdkConfig.proxyIp = Config.getPROXYIP() == null ? "" : Config.getPROXYIP();
                    SdkConfig.proxyPort = Config.getPROXYPORT() == 0 ? 0 : Config.getPROXYPORT();
                    SdkConfig.connectTimeout = Config.getCONNECT_TIMEOUT();
                    SdkConfig.readTimeout = Config.getREAD_TIMEOUT();

                    // 检查配置项是否齐全
                    String unReadItem = SdkConfig.validate();
                    // validate returns "ok" (in any case) when every item is present; otherwise it
                    // returns text naming the unread items. That text is thrown as a
                    // NullPointerException, which the catch logs before returning false.
                    if (!unReadItem.equalsIgnoreCase("ok")) {
                        throw new NullPointerException(unReadItem);
                    }
                    // 检查1、检查诸多证书是否存在
                    FileUtils.isExist(SdkConfig.keyPath);
                    FileUtils.isExist(SdkConfig.caPath);

                    // 检查3、本地证书和密钥初始化
                    SdkConfig.getInstance();
                    //如果是长连接默认初始化httpclient
                    initPoolClient();
                    TypeUtils.compatibleWithJavaBean = true;
                    initialized = true;
                } catch (Exception e) {
                    if (logger.isErrorEnabled()) {
                        logger.error("初始化失败", e);
                    }
                    return false;
                }
                logger.info("初始化成功...");
            }
        }
        return initialized;
    }

    /**
     * 执行开发者认证操作
     *
     * @return 开发者认证结果
     * @throws Exception
     */
    public static Map<String, Object> approveDev() throws Exception {

        Map<String, Object> result = null;
        try {
            //获取16位随机数
            String randomKey = Random.nextString(16);
            // All three arguments are null here, unlike the business calls, which pass a URI or
            // product, a payload and the cached token.
            SDKRequestHead sdkHead = RequestHeadFactory.createRequestHead(null, null, null);
            byte[] msg = MessageCipher.encryptRequestBytes(sdkHead, randomKey);
            byte[] respBytes = RequestRouter
                    .routeRequest("approveDev", msg, sdkHead);
            // The randomKey used for encryption must also be passed for decryption;
            // validateAndGenerateToken reads the status and respValue entries of the returned map.
            result = MessageCipher.parseResponse(respBytes, randomKey);
        } catch (Exception e) {
            // Any failure yields a map holding only status 1 and no respValue, so the caller sees
            // a failed status instead of an exception.
            result = new HashMap<>();
            result.put("status", 1);
            if (logger.isErrorEnabled()) {
                logger.error("执行开发者认证异常", e);
            }
        }
        return result;
    }

    /**
     * Renews the token when the cache lacks it or it has expired, and leaves the renewal's
     * respValue in appTokenBuffer for error responses built later; a failed renewal surfaces only
     * as the thrown APPROVEDEV_FAIL.
     */
    public static void validateAndGenerateToken(int status, StringWrapper appTokenBuffer)
            throws Exception {
        Map hmTmp = SdkConfig.getInstance().getTokenCache();
        Object cache = hmTmp == null ? null : hmTmp.get("token");
        String token = cache == null ? null : (String) cache;
        cache = hmTmp == null ? null : hmTmp.get("expirein");
        String expirein = cache == null ? null : (String) cache;
        // expirein is parsed as milliseconds and compared with the current time, so nowTm is the
        // time left. For example, expirein 5000 ms after now gives 5000 and isDev 0; a past or
        // missing expirein gives 0 or less and isDev 1, which forces renewal. A non-numeric string
        // throws NumberFormatException.
        Long nowTm = expirein == null ? 0 : Long.parseLong(expirein) - System.currentTimeMillis();
        int isDev = nowTm > 0 ? 0 : 1;

        // Renewal runs when the token is null or empty, or when it has expired; the two warnings
        // below only tell first use apart from expiry.
        if ((null == token || "".equals(token)) || (isDev != 0)) {
            if (null == token || "".equals(token)) {
                logger.warn("token初始化，开始验证开发者阶段");
            }

            if (null != token && !"".equals(token) && isDev != 0) {
                logger.warn("token失效，开始验证开发者阶段");
            }
            Map<String, Object> appInfo = CCBSDK.approveDev();
            // approveDev reports failure as status 1 instead of throwing, so this check is where a
            // failed renewal becomes an exception.
            status = (Integer) appInfo.get("status");
            appTokenBuffer.setVal((String) appInfo.get("respValue"));
            if (status != 0) {
                throw new SDKException(SDKExceptionEnums.APPROVEDEV_FAIL);
            }
        }
    }

    /**
     * Returns 0 on success, and 1 when an SDKException has been written into requestBean as an
     * error response; any other exception is logged and rethrown.
     */
    public static int send(String requestUri, AbstractBussinessBean requestBean) throws Exception {
        // Disables ASM code generation in fastjson's global ParserConfig on every call; the
        // setting applies to all fastjson parsing in the process.
        ParserConfig.getGlobalInstance().setAsmEnable(false);
        int isDev = 0, status = 0;
        StringWrapper str = new StringWrapper();
        try {
            // Must run before the cache reads below, so that the token is current; a missing
            // token, cntrKey or syncKey entry throws NullPointerException at toString, which is
            // rethrown instead of being converted.
            validateAndGenerateToken(isDev, str);

            RequestChecker.checkBean(requestBean);

            // A fresh key for each request; the same value goes to encryption and to response
            // parsing, and a mismatch would make the reply undecryptable.
            String randomKey = Random.nextString(16);
            Map hmTmp = SdkConfig.getInstance().getTokenCache();
            String appToken = hmTmp.get("token").toString();
            String cntrK = hmTmp.get("cntrKey").toString();
            String syncK = hmTmp.get("syncKey").toString();
            //初始化报文头
            SDKRequestHead sdkRequestHead = RequestHeadFactory
                    .createRequestHead(requestUri, requestBean, appToken);
            //加密报文体
            byte[] message = MessageCipher
                    .encryptBean(requestBean, sdkRequestHead, randomKey, cntrK, syncK);
            // The final path is whatever requestBean.getUrl builds from requestUri, so the bean
            // decides where the request goes.
            byte[] respBytes = RequestRouter
                    .routeRequest(requestBean.getUrl(requestUri), message, sdkRequestHead);
            // 解密响应
            boolean dev = MessageCipher
                    .parseResponse(requestBean, respBytes, randomKey, cntrK);
            TokenValidator.approveDevIf(dev);
        } catch (Exception e) {
            status = 1;
            if (logger.isErrorEnabled()) {
                logger.error("执行业务调用异常", e);
            }
            // str holds the respValue of any renewal made during this call, and it is passed into
            // the error response.
            if (e instanceof SDKException) {
                ErrorResponseBuilder
                        .fillErrorResponse((SDKException) e, requestBean, str.getVal());
            } else {
                throw e;
            }
        }

        return status;
    }

    /**
     * Sends a caller-built JSON body and returns the decrypted respValue, which may be null; on
     * SDKException it returns an error JSON string instead, and other exceptions propagate.
     */
    public static String send(String respUri, String prodId, String funcId, String reqData)
            throws Exception {
        ParserConfig.getGlobalInstance().setAsmEnable(false);
        int isDev = 0;
        String respStr = "";
        StringWrapper str = new StringWrapper();
        try {
            validateAndGenerateToken(isDev, str);

            String randomKey = Random.nextString(16);

            Map hmTmp = SdkConfig.getInstance().getTokenCache();
            String appToken = hmTmp.get("token").toString();
            String cntrK = hmTmp.get("cntrKey").toString();
            String syncK = hmTmp.get("syncKey").toString();
            //初始化报文头
            SDKRequestHead sdkRequestHead = RequestHeadFactory
                    .createRequestHeadFromJson(prodId, reqData, appToken);
            String reqValue = RequestAssembler.buildRequestEnvelope(sdkRequestHead, reqData);
            //加密报文体
            byte[] message = MessageCipher
                    .encryptJson(reqValue, randomKey, cntrK, syncK);
            // The path joins the three parts with slashes; for example, "pay", "P1" and "F1" give
            // "pay/P1/F1". A null part becomes the text "null" through string concatenation.
            byte[] respBytes = RequestRouter
                    .routeRequest(
                            respUri + "/" + prodId + "/" + funcId, message, sdkRequestHead);
            // 解密响应
            Map<String, Object> appInfo = MessageCipher.decryptToMap(respBytes, randomKey, cntrK);
            Object cache = appInfo.get("respValue");
            respStr = cache == null ? null : (String) cache;
            TokenValidator.approveDevIf((Boolean) appInfo.get("dev"));
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("执行业务调用异常", e);
            }
            if (e instanceof SDKException) {
                respStr = ErrorResponseBuilder.buildErrorJson((SDKException) e, str.getVal());
            } else {
                throw e;
            }
        }

        return respStr;
    }

    /**
     * Variant in which the caller supplies the request head as JSON in sconfid, instead of having
     * it derived from reqData.
     */
    public static String send(String respUri, String prodId, String funcId, String sconfid,
            String reqData) throws Exception {
        // These checks run before the try, so an empty productType, productID or serviceID reaches
        // the caller as an SDKException instead of being turned into error JSON.
        checking(respUri, "productType");
        checking(prodId, "productID");
        checking(funcId, "serviceID");
        ParserConfig.getGlobalInstance().setAsmEnable(false);
        int isDev = 0;
        String respStr = "";
        StringWrapper str = new StringWrapper();
        try {
            validateAndGenerateToken(isDev, str);
            String randomKey = Random.nextString(16);
            Map hmTmp = SdkConfig.getInstance().getTokenCache();
            String appToken = hmTmp.get("token").toString();
            String cntrK = hmTmp.get("cntrKey").toString();
            String syncK = hmTmp.get("syncKey").toString();
            //初始化报文头
            SDKRequestHead sdkRequestHead = packReqHeadByJson(prodId, sconfid, appToken);
            String reqValue = cover(sdkRequestHead, reqData); //生成合法的报文结构
            //加密报文体
            byte[] message = MessageCipher
                    .encryptJson(reqValue, randomKey, cntrK, syncK);
            byte[] respBytes = RequestRouter
                    .routeRequest(
                            respUri + "/" + prodId + "/" + funcId, message, sdkRequestHead);
            // 解密响应
            Map<String, Object> appInfo = MessageCipher.decryptToMap(respBytes, randomKey, cntrK);
            Object cache = appInfo.get("respValue");
            respStr = cache == null ? null : (String) cache;
            TokenValidator.approveDevIf((Boolean) appInfo.get("dev"));
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("执行业务调用异常", e);
            }
            if (e instanceof SDKException) {
                respStr = ErrorResponseBuilder.buildErrorJson((SDKException) e, str.getVal());
            } else {
                throw e;
            }
        }

        return respStr;
    }

    /**
     * 请求文件上传/下载
     *
     * @return 随机密钥、密钥、token及响应内容
     * @throws Exception
     */
    private static Map<String, String> sendTransfer(String prodId, String funcId,
            String periodParam, String reqData) throws Exception {
        ParserConfig.getGlobalInstance().setAsmEnable(false);
        int isDev = 0;
        String respStr = "";
        StringWrapper str = new StringWrapper();
        String respUri = "fileinfo/noUrl"; //默认值
        Map<String, String> swap = new HashMap<String, String>();

        // periodParam picks the path: "reqUpLoad" and "reqDownLoad" map to their fileinfo paths,
        // and any other value keeps "fileinfo/noUrl".
        if ("reqUpLoad".equals(periodParam)) {
            respUri = "fileinfo/reqUpLoad";
        } else if ("reqDownLoad".equals(periodParam)) {
            respUri = "fileinfo/reqDownLoad";
        }

        // Token renewal runs outside the try, so its exceptions reach the caller without the
        // transfer log below.
        validateAndGenerateToken(isDev, str);
        try {
            String randomKey = Random.nextString(16);
            Map hmTmp = SdkConfig.getInstance().getTokenCache();
            String appToken = hmTmp.get("token").toString();
            String cntrK = hmTmp.get("cntrKey").toString();
            String syncK = hmTmp.get("syncKey").toString();
            //初始化报文头
            SDKRequestHead sdkRequestHead = RequestHeadFactory
                    .createRequestHeadFromJson("", reqData, appToken);
            // The equipment ID in the head is overwritten with a fixed value for every transfer
            // request.
            sdkRequestHead.setEqmt_ID_No("000000");
            String reqValue = RequestAssembler.buildRequestEnvelope(sdkRequestHead, reqData);
            //加密报文体
            byte[] message = MessageCipher
                    .encryptJson(reqValue, randomKey, cntrK, syncK);

            // Transfer requests, downloads as well as uploads, are sent through
            // FileUploadDispatcher instead of RequestRouter.
            byte[] respBytes = FileUploadDispatcher
                    .uploadFile(respUri, message, sdkRequestHead);

            // 解密响应
            Map<String, Object> appInfo = MessageCipher.decryptToMap(respBytes, randomKey, cntrK);
            Object cache = appInfo.get("respValue");
            respStr = cache == null ? null : (String) cache;
            TokenValidator.approveDevIf((Boolean) appInfo.get("dev"));
            // The random key, both cached keys and the token are returned with the response so
            // that upload and download can pass them on to FileTransferService.
            swap.put("randomKey", randomKey);
            swap.put("cntrKey", cntrK);
            swap.put("syncKey", syncK);
            swap.put("respValue", respStr);
            swap.put("token", appToken);
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("请求上传/下载 失败", e);
            }
            // Every failure is rethrown, so callers get an exception; the map is filled only after
            // the whole exchange has succeeded.
            throw e;
        }
        return swap;
    }

    /**
     * 上传文件
     *
     * @param fileName 文件路径
     * @return 上传结果
     * @throws Exception
     */
    public static String upload(String fileName) throws Exception {

        String msg;
        // A null path is rejected; an empty string is not checked here and goes on to
        // FileUtils.getFileInformation.
        if (fileName == null || fileName.equals(null)) {
            throw new SDKException(SDKExceptionEnums.PARAM_NULL);
        }
        FileInformation fileInfo = FileUtils.getFileInformation(fileName);
        StringBuffer fileInfoStr = new StringBuffer();
        // Builds {"Head":{},"Data":{...}} by hand. The last boolean is false only on the final
        // entry of each object, and no closing brace is appended here. Request_Type "01" marks
        // this as an upload, against "02" in download.
        fileInfoStr.append("{");
        JsonUtils.appendField(fileInfoStr, "File_Name", fileInfo.getFileName(), true);
        JsonUtils.appendField(fileInfoStr, "File_Type", fileInfo.getFileType(), true);
        JsonUtils.appendField(fileInfoStr, "File_MD5", fileInfo.getFileMD5(), true);
        JsonUtils.appendField(fileInfoStr, "File_Size", fileInfo.getFileSize().toString(), true);
        JsonUtils.appendField(fileInfoStr, "Request_Type", "01", true);
        JsonUtils.appendField(fileInfoStr, "File_Option", "00", true);
        JsonUtils.appendField(fileInfoStr, "File_Enc", "01", false);
        StringBuffer requestStr = new StringBuffer();
        requestStr.append("{");
        JsonUtils.appendStruct(requestStr, "Head", "{}", true);
        JsonUtils.appendStruct(requestStr, "Data", fileInfoStr.toString(), false);

        // Empty product and function IDs are passed because sendTransfer picks its path from
        // periodParam alone.
        Map<String, String> appInfo = sendTransfer("", "", "reqUpLoad", requestStr.toString());
        if (null == appInfo) {
            throw new SDKException(SDKExceptionEnums.TRANSFER_HTTPCONN_ERROR);
        }
        msg = appInfo.get("respValue");
        String rndm = appInfo.get("randomKey");
        String cntrKey = appInfo.get("cntrKey");
        String appToken = appInfo.get("token");
        Map<String, String> userMsg = JsonUtils.getMapObj(msg);
        String sysHead = userMsg.get("Head");
        String sysData = userMsg.get("Data");
        Map<String, String> userHead = JsonUtils.getMapObj(sysHead);
        // Continues only when Txn_Rsp_Cd_Dsc equals one of the two codes accepted here; any other
        // code returns the raw response unchanged. A head without that field throws
        // NullPointerException.
        if (!userHead.get("Txn_Rsp_Cd_Dsc").equals("000000000000")
                && !userHead.get("Txn_Rsp_Cd_Dsc").equals("000000")) {
            return msg;
        }
        // The response's Sys_Evt_Trace_Id is stored on fileInfo before fileInfo is handed to
        // FileTransferService.
        fileInfo.setFileOriTraceId(userHead.get("Sys_Evt_Trace_Id"));
        // From here userMsg holds the Data object, whose File_Option picks the branch below and
        // which is passed whole to FileTransferService.
        userMsg = JsonUtils.getMapObj(sysData);

        if (logger.isInfoEnabled()) {
            // The size is shown in whole KB by integer division; for example, 2047 prints 1.
            logger.info(
                    String.format("需要上传的文件：%s, 文件MD5：%s， 总大小：%d KB",
                            fileInfo.getFileName(),
                            fileInfo.getFileMD5(),
                            fileInfo.getFileSize() / 1024)
                         );
        }

        String uploadOption = userMsg.get("File_Option"); // 00: 新文件上传，01：文件已存在， 02断点续传
        if ("00".equals(uploadOption)) { //新文件上传
            return FileTransferService.startUpload(fileInfo, rndm, cntrKey, userMsg, appToken);
        } else if ("01".equals(uploadOption)) { //文件已存在
            return msg;
        } else if ("02".equals(uploadOption)) { //断点续传
            return FileTransferService.resumeUpload(fileInfo, rndm, cntrKey, userMsg, appToken);
        } else {
            return msg;
        }
    }

    /**
     * 根据文件ID下载文件
     *
     * @param fileId 文件ID
     * @return 下载结果
     * @throws Exception
     */
    public static String download(String fileId, String key, String fileDir, String fileName)
            throws Exception {
        String msg;
        // fileId, key and fileDir must be non-null and non-empty; fileName is not checked.
        if (fileId == null || fileDir == null || key == null
                || fileId.equals("") || fileDir.equals("") || key.equals("")) {
            throw new SDKException(SDKExceptionEnums.PARAM_NULL);
        }
        StringBuffer fileInfoStr = new StringBuffer();
        fileInfoStr.append("{");
        JsonUtils.appendField(fileInfoStr, "Request_Type", "02", true);
        JsonUtils.appendField(fileInfoStr, "File_Id", fileId, true);
        JsonUtils.appendField(fileInfoStr, "Auth_Code", key, false);

        StringBuffer requestStr = new StringBuffer();
        requestStr.append("{");
        JsonUtils.appendStruct(requestStr, "Head", "{}", true);
        JsonUtils.appendStruct(requestStr, "Data", fileInfoStr.toString(), false);
        Map<String, String> appInfo = sendTransfer("", "", "reqDownLoad", requestStr.toString());
        if (null == appInfo) {
            throw new SDKException(SDKExceptionEnums.TRANSFER_HTTPCONN_ERROR);
        }

        msg = appInfo.get("respValue");
        String rndm = appInfo.get("randomKey");
        String cntrKey = appInfo.get("cntrKey");
        String syncKey = appInfo.get("syncKey");
        String appToken = appInfo.get("token");

        Map<String, String> userMsg = JsonUtils.getMapObj(msg);
        String sysHead = userMsg.get("Head");
        String sysData = userMsg.get("Data");
        Map<String, String> userHead = JsonUtils.getMapObj(sysHead);
        // Same success check as in upload: any other code returns the raw response, and a missing
        // field throws NullPointerException.
        if (!userHead.get("Txn_Rsp_Cd_Dsc").equals("000000000000")
                && !userHead.get("Txn_Rsp_Cd_Dsc").equals("000000")) {
            return msg;
        }

        String sysEvtTracId = userHead.get("Sys_Evt_Trace_Id");
        String dataStr = sysData;
        Map<String, String> dataMap = JsonUtils.getMapObj(dataStr);

        // Block_Size and File_Size arrive as strings; a missing or non-numeric value throws
        // NumberFormatException, which reaches the caller.
        Integer blocksize = Integer.parseInt(dataMap.get("Block_Size"));
        Long fileSize = Long.parseLong(dataMap.get("File_Size"));
        String fileNameTmp = dataMap.get("File_Name");
        String fileType = dataMap.get("File_Type");
        String fileMD5 = dataMap.get("File_MD5");
        String traceId = dataMap.get("Sys_Evt_Trace_Id");
        String currentId = dataMap.get("Session_Id");

        // The first constructor argument is null here. The random key, both cached keys and the
        // token from sendTransfer are copied onto fileInfo, along with the session and trace IDs,
        // so the block download uses the same keys as this request.
        FileInformation fileInfo = new FileInformation(null, fileNameTmp, fileType, fileMD5,
                fileSize);
        fileInfo.setBlockSize(blocksize);
        fileInfo.setRandomKey(rndm);
        fileInfo.setCntrKey(cntrKey);
        fileInfo.setSyncKey(syncKey);
        fileInfo.setFileId(fileId);
        fileInfo.setAuthCode(key);
        fileInfo.setCurrentSessionId(currentId);
        fileInfo.setFileOriTraceId(sysEvtTracId);
        fileInfo.setToken(appToken);
        return FileTransferService
                .downloadFile("fileinfo/fileDownLoad", fileDir, fileName, fileInfo);
    }

    public static String download(String fileId, String key, String fileDir) throws Exception {

        return download(fileId, key, fileDir, "@UNDEFINED_NAME@");
    }

    /**
     * 报文头打包
     * <p>
     * 识别json格式;
     */
    private static SDKRequestHead packReqHeadByJson(String prodId, String head, String appToken)
            throws Exception {
        SDKRequestHead rh;
        // head is the caller's sconfid JSON; a null or empty one throws CHECK_FAIL before any
        // parsing.
        if (null == head || head.isEmpty()) {
            throw new SDKException(new Exception("报文头不能为空！"), SDKExceptionEnums.CHECK_FAIL);
        }
        rh = new SDKRequestHead();
        Map<String, String> mapHead = JsonUtils.getMapObj(head);
        // When head parses to null, only FUNCTION_ID is set, to prodId plus "Fcn"; for example,
        // "P01" becomes "P01Fcn". The same default applies when Function_ID is absent or empty.
        if (null != mapHead) {
            rh.setAPI_VNo(mapHead.get("API_VNo"));
            rh.setMrch_ID(mapHead.get("Mrch_ID"));
            rh.setRcvPrt_AccNo(mapHead.get("RcvPrt_AccNo"));
            rh.setPD_VNo(mapHead.get("PD_VNo"));
            rh.setPyr_AccNo(mapHead.get("Pyr_AccNo"));
            rh.setRcvPy_Amt(mapHead.get("RcvPy_Amt"));
            rh.setRqs_Jrnl_No(mapHead.get("Rqs_Jrnl_No"));

            if (null == mapHead.get("Function_ID") || "".equals(mapHead
                    .get("Function_ID"))) {
                rh.setFUNCTION_ID(prodId + "Fcn");
            } else {
                rh.setFUNCTION_ID(mapHead.get("Function_ID"));
            }
        } else {
            rh.setFUNCTION_ID(prodId + "Fcn");
        }
        // These fields are filled by the SDK whatever the JSON holds: app key, a new 16-character
        // random number separate from the message key, the token, local MAC and IP, and the
        // request date and time.
        rh.setAPP_Key(SdkConfig.appKey);
        rh.setRndm_Num(Random.nextString(16));
        rh.setAPP_Token(appToken);
        rh.setMAC_Adr(LocalAddressUtil.getMacAddress());
        rh.setIP_Adr(LocalAddressUtil.getIpAddress());
        rh.setTxn_ModDsc("java");
        rh.setSDK_VNo("Java-SDK-1.3.2");

        // getDateTime is used as a pair: index 0 gives the request date and index 1 the time.
        String[] date = DateUtil.getDateTime();
        rh.setRqs_Dt(date[0]);
        rh.setRqs_Tm(date[1]);
        return rh;
    }

    /**
     * 生成包含Head和Data的报文结构
     */
    private static String cover(SDKRequestHead rh, String body) throws Exception {
        String reqBuf;
        String tempJson;
        // An empty body throws CHECK_FAIL here, before the head is serialized.
        if (null == body || body.isEmpty()) {
            throw new SDKException(new Exception("报文体不能为空！"), SDKExceptionEnums.CHECK_FAIL);
        }
        // The head object is serialized with JsonUtils.objToJSON, while the body is placed as the
        // Data value as passed, without being parsed here.
        tempJson = JsonUtils.objToJSON(rh);
        StringBuilder sfhead = new StringBuilder();
        sfhead.append("{");
        JsonUtils.appendStruct(sfhead, "Head", tempJson, true);
        JsonUtils.appendStruct(sfhead, "Data", body, false);
        reqBuf = sfhead.toString();
        return reqBuf;
    }

    private static void checking(String varb, String name) throws Exception {
        // Throws CHECK_FAIL with the item's name in the message; for example, a null prodId names
        // productID.
        if (null == varb || varb.isEmpty()) {
            throw new SDKException(new Exception("数据项" + name + "不能为空！"),
                    SDKExceptionEnums.CHECK_FAIL);
        }
    }
}
