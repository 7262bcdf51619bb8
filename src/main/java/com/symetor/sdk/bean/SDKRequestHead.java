/*
 * Holds the plain request header that AbstractBussinessBean.getRequestHead returns for each
 * business call: app and SDK identity, device and network details, journal number, date and time,
 * and the payer, payee, amount and merchant of a transaction. Every field is a String that starts
 * as null, and every getter is annotated with the field's own name as its JSON key, so serialized
 * keys match the field names exactly. TransferRequestHead extends it with file-transfer fields.
 */
package com.symetor.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SDKRequestHead {
	 //应用密钥
    private String APP_Key;
    //随机数
    private String Rndm_Num;
    //应用令牌
    private String APP_Token;
    //设备编号
    private String Eqmt_ID_No;
    //终端 MAC 地址
    private String MAC_Adr;
    //终端 IP 地址
    private String IP_Adr;
    //应用版本号
    private String APP_VNo;
    //应用签名
    private String APP_Sgn;
    //交易模式描述
    private String Txn_ModDsc;
    //SDK 版本号
    private String SDK_VNo;
    //SDK 签名
    private String SDK_Sgn;
    //接口版本号
    private String API_VNo;
    //产品包版本号
    private String PD_VNo;
    //报文签名
    private String Sgn;
    //请求流水号
    private String Rqs_Jrnl_No;
    //请求日期
    private String Rqs_Dt;
    //请求时间
    private String Rqs_Tm;
    //收款方账（卡）号
    private String RcvPrt_AccNo;
    //付款方账（卡）号
    private String Pyr_AccNo;
    //收付款金额
    private String RcvPy_Amt;
    //商户编号
    private String Mrch_ID;
    
    private String FUNCTION_ID;
    
	@JSONField(name = "FUNCTION_ID")
    public String getFUNCTION_ID() {
        return FUNCTION_ID;
    }

    public void setFUNCTION_ID(String value) {
        this.FUNCTION_ID = value;
    }
    
	/**
	 * APP_Key, Rndm_Num, APP_Token, MAC_Adr, IP_Adr and Txn_ModDsc use the same JSON key names as
	 * the matching DataContext fields, but nothing in this class copies values between the two.
	 */
	@JSONField(name = "APP_Key")
    public String getAPP_Key() {
        return APP_Key;
    }

    public void setAPP_Key(String value) {
        this.APP_Key = value;
    }
    
	@JSONField(name = "Rndm_Num")
    public String getRndm_Num() {
        return Rndm_Num;
    }

    public void setRndm_Num(String value) {
        this.Rndm_Num = value;
    }
	@JSONField(name = "APP_Token")
    public String getAPP_Token() {
        return APP_Token;
    }

    public void setAPP_Token(String value) {
        this.APP_Token = value;
    }
	@JSONField(name = "Eqmt_ID_No")
    public String getEqmt_ID_No() {
        return Eqmt_ID_No;
    }

    public void setEqmt_ID_No(String value) {
        this.Eqmt_ID_No = value;
    }
	@JSONField(name = "MAC_Adr")
    public String getMAC_Adr() {
        return MAC_Adr;
    }

    public void setMAC_Adr(String value) {
        this.MAC_Adr = value;
    }
	@JSONField(name = "IP_Adr")
    public String getIP_Adr() {
        return IP_Adr;
    }

    public void setIP_Adr(String value) {
        this.IP_Adr = value;
    }
	@JSONField(name = "APP_VNo")
    public String getAPP_VNo() {
        return APP_VNo;
    }

    public void setAPP_VNo(String value) {
        this.APP_VNo = value;
    }
	@JSONField(name = "APP_Sgn")
    public String getAPP_Sgn() {
        return APP_Sgn;
    }

    public void setAPP_Sgn(String value) {
        this.APP_Sgn = value;
    }
	@JSONField(name = "Txn_ModDsc")
    public String getTxn_ModDsc() {
        return Txn_ModDsc;
    }

    public void setTxn_ModDsc(String value) {
        this.Txn_ModDsc = value;
    }
	@JSONField(name = "SDK_VNo")
    public String getSDK_VNo() {
        return SDK_VNo;
    }

    public void setSDK_VNo(String value) {
        this.SDK_VNo = value;
    }
	/**
	 * SDK_Sgn, APP_Sgn and Sgn are plain strings; this class neither computes nor checks any
	 * signature.
	 */
	@JSONField(name = "SDK_Sgn")
    public String getSDK_Sgn() {
        return SDK_Sgn;
    }

    public void setSDK_Sgn(String value) {
        this.SDK_Sgn = value;
    }
	@JSONField(name = "API_VNo")
    public String getAPI_VNo() {
        return API_VNo;
    }

    public void setAPI_VNo(String value) {
        this.API_VNo = value;
    }
	@JSONField(name = "PD_VNo")
    public String getPD_VNo() {
        return PD_VNo;
    }

    public void setPD_VNo(String value) {
        this.PD_VNo = value;
    }
	@JSONField(name = "Sgn")
    public String getSgn() {
        return Sgn;
    }

    public void setSgn(String value) {
        this.Sgn = value;
    }
	/**
	 * Shares its key name with the field of the same name in CommonResponse; nothing here compares
	 * the two values.
	 */
	@JSONField(name = "Rqs_Jrnl_No")
    public String getRqs_Jrnl_No() {
        return Rqs_Jrnl_No;
    }

    public void setRqs_Jrnl_No(String value) {
        this.Rqs_Jrnl_No = value;
    }
	/**
	 * Date and time are separate Strings with no format enforced; whatever text is set is written
	 * out as it is.
	 */
	@JSONField(name = "Rqs_Dt")
    public String getRqs_Dt() {
        return Rqs_Dt;
    }

    public void setRqs_Dt(String value) {
        this.Rqs_Dt = value;
    }
	@JSONField(name = "Rqs_Tm")
    public String getRqs_Tm() {
        return Rqs_Tm;
    }

    public void setRqs_Tm(String value) {
        this.Rqs_Tm = value;
    }
	@JSONField(name = "RcvPrt_AccNo")
    public String getRcvPrt_AccNo() {
        return RcvPrt_AccNo;
    }

    public void setRcvPrt_AccNo(String value) {
        this.RcvPrt_AccNo = value;
    }
	@JSONField(name = "Pyr_AccNo")
    public String getPyr_AccNo() {
        return Pyr_AccNo;
    }

    public void setPyr_AccNo(String value) {
        this.Pyr_AccNo = value;
    }
	/**
	 * The amount is a String, so it is serialized exactly as set, for example "10.50" stays
	 * "10.50", with no parsing, rounding or currency handling.
	 */
	@JSONField(name = "RcvPy_Amt")
    public String getRcvPy_Amt() {
        return RcvPy_Amt;
    }

    public void setRcvPy_Amt(String value) {
        this.RcvPy_Amt = value;
    }
	@JSONField(name = "Mrch_ID")
    public String getMrch_ID() {
        return Mrch_ID;
    }

    public void setMrch_ID(String value) {
        this.Mrch_ID = value;
    }
}
