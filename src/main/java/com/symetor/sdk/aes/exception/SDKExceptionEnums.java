/*
 * Error codes with default messages for the SDK, used by SDKException and compared against the
 * Txn_Rsp_Cd_Dsc values that the SDK reports. Each constant pairs a fixed code with a message.
 * Enum constants are singletons, so setMessage changes the message seen by every later exception
 * built from that constant.
 */
package com.symetor.sdk.aes.exception;

/**
 * SDK异常码枚举
 */
public enum SDKExceptionEnums implements ExceptionEnums {

    APPROVEDEV_FAIL("SDK0100001", "开发者认证失败"),
    PARAM_NULL("SDK0100002", "参数不能为空"),
    TRANSFER_HTTPCONN_ERROR("SDK0100003", "文件传输请求通讯异常"),
    CHECK_FAIL("SDK0100004", "数据校验不通过"),
    INITIALIZE_PROPERTIES_ERROR("SDK0100005", "properties文件找不到"),
    INITIALIZE_PROPERTIES_READ_ERROR("SDK0100006", "properties文件读取失败"),
    PARAMTER_ERROR("SDK0100007", "配置文件参数为空"),
    OAUTH_TOKEN_ERROR("SDK0100008", "token失效，已重新验证开发者"),
    MerchantAuthSDK_ERROR("SDK0100009", "商户服务端认证失败"),
    SECURITY_ERROR("SDK0100010", "执行安全策略异常"),
    CHERSA_ERROR("SDK0100011", "响应报文验签失败"),
    HTTPCONN_ERROR("SDK0100012", "HTTP响应异常"),
    POST_ERROR("SDK0100013", "通讯模块异常"),
    /**
     * POST_ERROR and the three timeout or reset entries share code SDK0100013. Only the text after
     * "@" in the message tells them apart.
     */
    POST_CONNECT_TIMEOUT("SDK0100013", "网络连接异常，请您稍后重试@ConnetionTimeout"),
    POST_READ_TIMEOUT("SDK0100013", "网络连接异常，请您稍后重试@ReadTimeout"),
    POST_CONNECTION_RESET("SDK0100013", "网络连接异常，请您稍后重试@ConnectionReset"),
    INITIALIZE_CER_ERROR("SDK0100014", "证书初始化失败"),
    INITIALIZE_KEYSTORE_ERROR("SDK0100015", "密钥初始化失败"),
    FILE_NOT_FOUND_EXCEPTION("SDK0100050", "文件不存在"),
    FILE_READ_FAIL_EXCEPTION("SDK0100051", "文件读取失败"),
    FILE_WIRTE_FAIL_EXCEPTION("SDK0100052", "文件写入失败"),
    MD5_ERROR("SDK0100053", "文件MD5计算失败"),
    BLOCK_STREAM_ERROR("SDK0100054", "文件分片传输异常"),
    THREAD_ERROR("SDK0100056", "文件下载线程异常"),
    MERGE_FILE_ERROR("SDK0100057", "文件合并失败");

    private final String code;

    /**
     * The field is not final because setMessage may overwrite it, and the change is shared across
     * all users of the constant.
     */
    private String message;

    SDKExceptionEnums(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
