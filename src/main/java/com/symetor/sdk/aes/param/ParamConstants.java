/*
 * Collects the literal names shared across the SDK: JSON and header field names, root keys of the
 * request and response envelopes, response codes and messages, Java crypto algorithm and keystore
 * names, and the keys and status values of the file interface. There are only constants, with no
 * methods or state.
 */
package com.symetor.sdk.aes.param;

/**
 * 常量类，定义了一些常用的常量，如加密算法名称、请求参数名称、响应参数名称等
 */
public class ParamConstants {

    // HTTP请求头参数字段
    public static final String appKeyField = "APP_Key";
    /**
     * Same value as appTokenKey below; this one is listed among header fields, the other as a form
     * body key.
     */
    public static final String appTokenField = "APP_Token";
    public static final String ipAdrField = "IP_Adr";
    public static final String txnModDscField = "Txn_ModDsc";
    public static final String uriField = "URI";
    /**
     * An HTTP method name rather than a field name.
     */
    public static final String postMethod = "POST";

    // 通用入参字段
    public static final String macAdrField = "MAC_Adr";
    public static final String eqmtIdNoField = "Eqmt_ID_No";

    // 响应
    public static final String txnRspCdDscField = "Txn_Rsp_Cd_Dsc";
    public static final String txnRspInfField = "Txn_Rsp_Inf";
    public static final String errDescriptionField = "ERR_DESCRIPTION";

    // 入参字段
    public static final String pdVNoField = "PD_VNo";
    public static final String apiVNoField = "API_VNo";
    public static final String rcvPrtAccNoField = "RcvPrt_AccNo";
    public static final String mrchIdField = "Mrch_ID";
    public static final String pyrAccNoField = "Pyr_AccNo";
    public static final String rcvPyAmtField = "RcvPy_Amt";
    public static final String functionIdField = "Function_ID";

    public static final String rspDtField = "Rsp_Dt";
    public static final String rspTmField = "Rsp_Tm";
    public static final String rqsJrnlNoField = "Rqs_Jrnl_No";

    // 字符集
    public static final String utf8Charset = "UTF-8";

    // HTTP报文头
    public static final String contentTypeHeader = "Content-Type";
    /**
     * Equal to the content type CCBSDKTools writes into DataContext as a literal.
     */
    public static final String jsonContentType = "application/json";
    public static final String multipartContentType = "multipart/form-data";

    // 根节点
    public static final String headKey = "Head";
    public static final String dataKey = "Data";
    public static final String scrtDataKey = "ScrtData";
    public static final String scrtKeyKey = "ScrtKey";
    public static final String scrtSgnKey = "ScrtSgn";
    public static final String cntrKeyKey = "CntrKey";
    public static final String syncKeyKey = "SyncKey";

    // Form body
    public static final String appTokenKey = "APP_Token";

    // 响应码
    public static final String successCode = "000000";
    public static final String authSuccessMessage = "商户服务端认证成功";
    public static final String tokenExpiredMessage = "token失效";

    // 过期时间及系统响应
    public static final String expireInKey = "Expirein";
    public static final String sysRespCodeKey = "SYS_RESP_CODE";
    public static final String sysRespDescKey = "SYS_RESP_DESC";

    // 加密
    public static final String sslProtocol = "SSL";
    /**
     * SdkConfig passes tlsProtocol to SSLContext.getInstance.
     */
    public static final String tlsProtocol = "TLS";
    /**
     * Keystore type names for KeyStore.getInstance, and an algorithm name for
     * KeyManagerFactory.getInstance.
     */
    public static final String pkcs12Type = "PKCS12";
    public static final String jksType = "JKS";
    public static final String sunX509Type = "SunX509";
    /**
     * Transformation string for javax.crypto.Cipher.getInstance: AES in CBC mode with PKCS5
     * padding, which needs a 16-byte IV and pads input to 16-byte blocks.
     */
    public static final String aesCbcPaddingTransform = "AES/CBC/PKCS5Padding";
    /**
     * Signature algorithm for java.security.Signature, while sha256Algorithm names the plain
     * digest for MessageDigest.
     */
    public static final String sha256WithRsaAlgorithm = "SHA256withRSA";
    public static final String sha256Algorithm = "SHA-256";
    public static final String aesAlgorithm = "AES";
    /**
     * SdkConfig uses this name for the KeyFactory that parses both RSA keys.
     */
    public static final String rsaAlgorithm = "RSA";

    // 其它
    public static final String openCodeOne = "OPN0100003";
    public static final String openCodeTwo = "OPN0100014";
    /**
     * zeroCode, zeroCodeAlt and zeroCodeThird hold the same six-zero value as successCode, so
     * comparing against any of them gives the same result.
     */
    public static final String zeroCode = "000000";
    public static final String zeroCodeAlt = "000000";
    public static final String sysEvtTraceIdKey = "Sys_Evt_Trace_Id";
    public static final String sysReqTimeKey = "SYS_REQ_TIME";
    public static final String sdkSystemCode = "908056";
    
    // 文件接口 -- Start --
    // 参数
    public static final String fileNameKey = "File_Name";
    public static final String filePathKey = "File_Path";
    public static final String fileTypeKey = "File_Type";
    public static final String fileMd5Key = "File_MD5";
    public static final String fileSizeKey = "File_Size";
    public static final String requestTypeKey = "Request_Type";
    public static final String fileOptionKey = "File_Option";
    public static final String fileEncKey = "File_Enc";
    public static final String fileIdKey = "File_Id";
    public static final String blockSizeKey = "Block_Size";
    public static final String blockIndexKey = "Block_Index";
    public static final int maxBlockCount = 100;
    public static final String failedBlockListKey = "Failed_Block_List";
    public static final String sessionIdKey = "Session_Id";
    public static final String fileDownloadStatusKey = "File_Download_Status";
    public static final String authCodeKey = "Auth_Code";
    public static final int bufferSize = 1024;
    public static final String sdkErrorCode = "SDK0100058";
    /**
     * Twelve zeros, twice the width of the six-zero codes above.
     */
    public static final String zeroTwelveCode = "000000000000";
    public static final String ftCode = "XDCFT1001011";
    /**
     * Literal marker text, kept verbatim including its @ delimiters.
     */
    public static final String undefinedNameMarker = "@UNDEFINED_NAME@";
    public static final String zeroCodeThird = "000000";

    // 响应
    public static final String blockSuccessStatus = "BLOCK_SUCCESS";
    public static final String blockFailedStatus = "BLOCK_FAILED";
    
    // 文件接口 -- End --
}
