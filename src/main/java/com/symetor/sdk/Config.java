/*
 * Holds SDK settings as process-wide static fields, each with a static getter and setter, with
 * defaults of empty strings, 10000 and 20000 millisecond timeouts and proxy port 0. Setters store
 * values as given, and SdkConfig fills its own static fields from a properties file rather than
 * reading these.
 */
package com.symetor.sdk;

/**
 * Config类用于设置SDK参数
 */
public class Config {

    /**
     * 服务地址
     */
    private static String MPUBLICURL = "";

    /**
     * APP_Key值
     */
    private static String APPKEY = "";

    /**
     * 建行公钥
     */
    private static String PUBLICKEY = "";

    /**
     * 请放置证书文件目录，结尾不需要文件路径连接符
     */
    private static String KEYPATH = "";

    /**
     * HTTP连接超时时间（单位为毫秒）
     */
    private static int CONNECT_TIMEOUT = 10000;

    /**
     * HTTP等待响应超时时间（单位为毫秒）
     */
    private static int READ_TIMEOUT = 20000;

    /**
     * CA 证书路径
     */
    private static String CAPATH = "";
    /**
     * 私钥
     */
    private static String PRIVATEKEY = "";
    /**
     * 文件存储服务地址，只有文件类接口使用
     */
    private static String FILESERVERURL = "";
    /**
     * 代理服务IP
     */
    private static String PROXYIP = "";
    /**
     * 代理服务PORT
     */
    private static int PROXYPORT = 0;

    public static String getMPUBLICURL() {
        return MPUBLICURL;
    }

    /**
     * No check is made here; null or empty strings are stored and returned as is.
     */
    public static void setMPUBLICURL(String mPUBLICURL) {
        MPUBLICURL = mPUBLICURL;
    }

    public static String getAPPKEY() {
        return APPKEY;
    }

    public static void setAPPKEY(String aPPKEY) {
        APPKEY = aPPKEY;
    }

    public static String getPUBLICKEY() {
        return PUBLICKEY;
    }

    public static void setPUBLICKEY(String pUBLICKEY) {
        PUBLICKEY = pUBLICKEY;
    }

    public static String getKEYPATH() {
        return KEYPATH;
    }

    public static void setKEYPATH(String kEYPATH) {
        KEYPATH = kEYPATH;
    }

    public static int getCONNECT_TIMEOUT() {
        return CONNECT_TIMEOUT;
    }

    /**
     * Any int is accepted, including zero or negative values.
     */
    public static void setCONNECT_TIMEOUT(int cONNECT_TIMEOUT) {
        CONNECT_TIMEOUT = cONNECT_TIMEOUT;
    }

    public static int getREAD_TIMEOUT() {
        return READ_TIMEOUT;
    }

    public static void setREAD_TIMEOUT(int rEAD_TIMEOUT) {
        READ_TIMEOUT = rEAD_TIMEOUT;
    }

    public static String getCAPATH() {
        return CAPATH;
    }

    /**
     * The parameter shares the field's name, so the field is reached through the class name; the
     * same holds for the setters below.
     */
    public static void setCAPATH(String CAPATH) {
        Config.CAPATH = CAPATH;
    }

    public static String getPRIVATEKEY() {
        return PRIVATEKEY;
    }

    public static void setPRIVATEKEY(String PRIVATEKEY) {
        Config.PRIVATEKEY = PRIVATEKEY;
    }

    public static String getFILESERVERURL() {
        return FILESERVERURL;
    }

    public static void setFILESERVERURL(String FILESERVERURL) {
        Config.FILESERVERURL = FILESERVERURL;
    }

    public static String getPROXYIP() {
        return PROXYIP;
    }

    public static void setPROXYIP(String PROXYIP) {
        Config.PROXYIP = PROXYIP;
    }

    public static int getPROXYPORT() {
        return PROXYPORT;
    }

    /**
     * No range check is applied to the port.
     */
    public static void setPROXYPORT(int PROXYPORT) {
        Config.PROXYPORT = PROXYPORT;
    }
}
