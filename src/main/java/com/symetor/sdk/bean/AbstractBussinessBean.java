package com.symetor.sdk.bean;

import com.symetor.sdk.aes.utils.JsonUtils;

/**
 * 业务接口业务bean 父类
 *
 */
public abstract class AbstractBussinessBean {

	/**
	 * 获取对应业务的明文请求
	 * 
	 * @return CommonRequest实体类
	 */
	abstract public CommonRequest getReq();

	/**
	 * 获取对应业务的解密后返回结果
	 * 
	 * @return CommonResponse实体类
	 */
	abstract public CommonResponse getResp();

	/**
	 * 设置对应业务解密后的返回结果
	 */
	abstract public void setResp(CommonResponse cr);

	/**
	 * 获取对应接口名称
	 * 
	 * @return 接口名称
	 */
	abstract public String getUrl(String serverURLPrix);

	/**
	 * 获取对应业务报文的头文件
	 * 
	 * @return 报文头CHEAD
	 */
	abstract public SDKRequestHead getRequestHead();

	/**
	 * 将请求转为json串
	 * 
	 * @return 请求json串
	 * @throws Exception
	 */
	public String ReqToJsonString() throws Exception {
		// Keys and layout follow the annotations on the concrete request class that getReq()
		// returns, so each subclass decides its own request body.
		return JsonUtils.objToJSON(this.getReq());
	};

	/**
	 * 解析返回报文json
	 * 
	 * @throws Exception
	 */
	public void parseReponseJson(final String strReqData) throws Exception {
		/*
		 * 根据不同的业务类型解析返回值
		 */
		setResp(JsonUtils.jsonToObj(strReqData, this.getResp().getClass()));
	}
}
