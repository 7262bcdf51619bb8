/*
 * Carries one call's state: the header values sent with a request, the request and response in
 * both plain and encrypted form, and a status flag. It is a mutable holder with no logic of its
 * own, and values are read and written only through its getters and setters.
 */
package com.symetor.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DataContext {

	/**
	 * 随机数
	 * */
	private String Rndm_Num = null;

	/**
	 * Like Rndm_Num this starts as null, while the other String fields start empty, so a check for
	 * an unset value must test null for these two and an empty string for the rest.
	 */
	private String CntrKey = null;

	/**
	 * 应用密钥
	 * */
	private String APP_Key = "";
	/**
	 * 应用令牌
	 * */
	private String APP_Token = "";
	/**
	 * 终端 IP 地址
	 * */
	private String IP_Adr = "";
	/**
	 * 终端 MAC 地址
	 * */
	private String MAC_Adr = "";
	/**
	 * 交易模式描述
	 * */
	private String Txn_ModDsc = "";

	/**
	 * 请求URI
	 * */
	private String URI = "";

	/**
	 * HTTP的 请求ContentType
	 * */
	private String CONTENT_TYPE = "";

	/**请求明文*/
	private String reqPlainMsg = "";

	/**请求密文*/
	private String reqCipherMsg = "";

	/**
	 * 响应明文
	 * */
	private String respPlainMsg = "";
	/**
	 * 响应密文
	 * */
	private String respCipherMsg = "";

	/**
	 * 请求状态
	 * */
	private boolean status = false;

	@JSONField(name = "Rndm_Num")
	public String getRndm_Num() {
		return this.Rndm_Num;
	}

	public void setRndm_Num(String value) {
		this.Rndm_Num = value;
	}

	@JSONField(name = "APP_Key")
	public String getAPP_Key() {
		return this.APP_Key;
	}

	public void setAPP_Key(String value) {
		this.APP_Key = value;
	}

	@JSONField(name = "APP_Token")
	public String getAPP_Token() {
		return this.APP_Token;
	}

	public void setAPP_Token(String value) {
		this.APP_Token = value;
	}

	@JSONField(name = "IP_Adr")
	public String getIP_Adr() {
		return this.IP_Adr;
	}

	public void setIP_Adr(String value) {
		this.IP_Adr = value;
	}

	@JSONField(name = "MAC_Adr")
	public String getMAC_Adr() {
		return this.MAC_Adr;
	}

	public void setMAC_Adr(String value) {
		this.MAC_Adr = value;
	}

	@JSONField(name = "Txn_ModDsc")
	public String getTxn_ModDsc() {
		return this.Txn_ModDsc;
	}

	public void setTxn_ModDsc(String value) {
		this.Txn_ModDsc = value;
	}

	@JSONField(name = "URI")
	public String getURI() {
		return this.URI;
	}

	public void setURI(String value) {
		this.URI = value;
	}

	@JSONField(name = "CONTENT_TYPE")
	public String getCONTENT_TYPE() {
		return this.CONTENT_TYPE;
	}

	public void setCONTENT_TYPE(String value) {
		this.CONTENT_TYPE = value;
	}

	/**
	 * 请求明文
	 * 
	 * @return
	 */
	public String getReqPlainMsg() {
		// The plain and cipher message fields all start empty, so an empty value cannot tell a
		// message that was never filled from one that is really empty.
		return reqPlainMsg;
	}

	public void setReqPlainMsg(String reqPlainMsg) {
		this.reqPlainMsg = reqPlainMsg;
	}

	/**
	 * 请求密文
	 * 
	 * @return
	 */
	public String getReqCipherMsg() {
		return reqCipherMsg;
	}

	public void setReqCipherMsg(String reqCipherMsg) {
		this.reqCipherMsg = reqCipherMsg;
	}

	/**
	 * 响应明文
	 * 
	 * @return
	 */
	public String getRespPlainMsg() {
		return respPlainMsg;
	}

	public void setRespPlainMsg(String respPlainMsg) {
		this.respPlainMsg = respPlainMsg;
	}

	/**
	 * 响应密文
	 * 
	 * @return
	 */
	public String getRespCipherMsg() {
		return respCipherMsg;
	}

	public void setRespCipherMsg(String respCipherMsg) {
		this.respCipherMsg = respCipherMsg;
	}

	/**
	 * 请求状态
	 * 
	 * @return
	 */
	public boolean isStatus() {
		// Starts false and only becomes true through setStatus; nothing in this class changes it.
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getCntrKey() {
		return this.CntrKey;
	}

	public void setCntrKey(String value) {
		this.CntrKey = value;
	}
}
