/*
 * Holds the decrypted response fields shared by every business call.
 * AbstractBussinessBean.parseReponseJson deserializes the reply into the runtime class of
 * getResp(), so subclasses inherit these fields, and getResp() must return a non-null instance
 * before parsing. Each field is a String with a getter and a setter and no other logic.
 */
package com.symetor.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 公用响应
 * */
public class CommonResponse {
	// 交易结果状态
    private String Txn_Rsp_Cd_Dsc;
    // 交易响应信息
    private String Txn_Rsp_Inf;
    // 报文签名
    private String Sgn;
    // 请求流水号
    private String Rqs_Jrnl_No;
    // 响应日期
    private String Rsp_Dt;
    // 响应时间
    private String Rsp_Tm;
    // 网关交易状态
	private String SYS_TX_STATUS;
    // 网关响应状态
    private String SYS_RESP_CODE;
    // 网关返回信息
    private String SYS_RESP_DESC;
    // 系统事件追踪号
	private String Sys_Evt_Trace_Id;

	@JSONField(name = "Txn_Rsp_Cd_Dsc")
    public String getTxn_Rsp_Cd_Dsc() {
        return Txn_Rsp_Cd_Dsc;
    }

    public void setTxn_Rsp_Cd_Dsc(String value) {
        this.Txn_Rsp_Cd_Dsc = value;
    }
    
	@JSONField(name = "Txn_Rsp_Inf")
    public String getTxn_Rsp_Inf() {
        return Txn_Rsp_Inf;
    }

    public void setTxn_Rsp_Inf(String value) {
        this.Txn_Rsp_Inf = value;
    }
    
	/**
	 * Sgn holds the message signature as it arrives; nothing in this class verifies it.
	 */
	@JSONField(name = "Sgn")
    public String getSgn() {
        return Sgn;
    }

    public void setSgn(String value) {
        this.Sgn = value;
    }

	@JSONField(name = "Rsp_Dt")
    public String getRsp_Dt() {
        return Rsp_Dt;
    }

    public void setRsp_Dt(String value) {
        this.Rsp_Dt = value;
    }

	@JSONField(name = "Rsp_Tm")
    public String getRsp_Tm() {
        return Rsp_Tm;
    }

    public void setRsp_Tm(String value) {
        this.Rsp_Tm = value;
    }
    
	/**
	 * The gateway code and description are kept apart from the transaction result in
	 * Txn_Rsp_Cd_Dsc and Txn_Rsp_Inf; this class neither combines nor checks any of them.
	 */
	@JSONField(name = "SYS_RESP_CODE")
    public String getSYS_RESP_CODE() {
        return SYS_RESP_CODE;
    }

    public void setSYS_RESP_CODE(String value) {
        this.SYS_RESP_CODE = value;
    }
    
	@JSONField(name = "SYS_RESP_DESC")
    public String getSYS_RESP_DESC() {
        return SYS_RESP_DESC;
    }

    public void setSYS_RESP_DESC(String value) {
        this.SYS_RESP_DESC = value;
    }
	@JSONField(name = "Rqs_Jrnl_No")
    public String getRqs_Jrnl_No() {
        return this.Rqs_Jrnl_No;
    }

    public void setRqs_Jrnl_No(String value) {
        this.Rqs_Jrnl_No = value;
    }
	@JSONField(name = "SYS_TX_STATUS")
    public String getSYS_TX_STATUS() {
        return this.SYS_TX_STATUS;
    }

    public void setSYS_TX_STATUS(String value) {
        this.SYS_TX_STATUS = value;
    }
	@JSONField(name = "Sys_Evt_Trace_Id")
    public String getSys_Evt_Trace_Id() {
        return this.Sys_Evt_Trace_Id;
    }

    public void setSys_Evt_Trace_Id(String value) {
        this.Sys_Evt_Trace_Id = value;
    }
}
